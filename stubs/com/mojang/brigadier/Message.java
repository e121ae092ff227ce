// Stand-in for the Minecraft/Forge host (stubs/): brigadier's message text (Component implements it).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
