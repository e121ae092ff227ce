// Stand-in for the Minecraft/Forge host (stubs/): DataFixerUpper type descriptor (only ever passed as null here).
package com.mojang.datafixers.types;

/**
 * Has no members, unlike DataFixerUpper's Type.
 */
public abstract class Type<A> {
}
