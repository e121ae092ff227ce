// Stand-in for the Minecraft/Forge host (stubs/): access to registries by key (here: the built-in ones).
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    /** Answers from BuiltInRegistries. */
    RegistryAccess BUILT_IN = BuiltInRegistries::byKey;

    /** The registry for key; IllegalArgumentException if there is none. */
    <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<T>> key);
}
