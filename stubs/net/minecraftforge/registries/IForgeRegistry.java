// Stand-in for the Minecraft/Forge host (stubs/): a Forge registry handle wrapping a BuiltInRegistries registry.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;

/**
 * Forge's interface offers lookups instead of this registry() accessor.
 */
@FunctionalInterface
public interface IForgeRegistry<T> {
    /** The vanilla registry that holds the entries. */
    Registry<T> registry();
}
