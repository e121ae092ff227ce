// Stand-in for the Minecraft/Forge host (stubs/): a handle to a registry entry, bound when its RegisterEvent fires.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private volatile T value;

    RegistryObject(ResourceLocation id) {
        this.id = id;
    }

    /** Throws IllegalStateException before the entry is registered. */
    @Override
    public T get() {
        // Forge throws NullPointerException here, not IllegalStateException.
        T current = value;
        if (current == null) {
            throw new IllegalStateException("Registry Object not present: " + id);
        }
        return current;
    }

    public ResourceLocation getId() {
        return id;
    }

    public boolean isPresent() {
        return value != null;
    }

    void bind(T registered) {
        value = registered;
    }
}
