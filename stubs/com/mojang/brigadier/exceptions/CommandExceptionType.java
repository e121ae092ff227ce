// Stand-in for the Minecraft/Forge host (stubs/): marker for a kind of command error.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
