// Stand-in for the Minecraft/Forge host (stubs/): mod-bus event fired once per registry so entries can be added.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    private final Registry<?> registry;

    public RegisterEvent(Registry<?> registry) {
        this.registry = registry;
    }

    /** The registry being filled by this event. */
    public Registry<?> getRegistry() {
        return registry;
    }

    /** Creates the entry and puts it in the registry if that is the one being filled; returns it, or null if not. */
    public <T> T register(Registry<T> target, ResourceLocation id, Supplier<? extends T> value) {
        if (target != registry) {
            return null;
        }
        T entry = value.get();
        if (entry == null) {
            throw new IllegalStateException("Registry entry supplier returned null: " + id);
        }
        target.register(id, entry);
        return entry;
    }
}
