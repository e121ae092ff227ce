// Stand-in for the Minecraft/Forge host (stubs/): collects a mod's entries and registers them on the matching RegisterEvent.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Keeps entries in insertion order and, on the matching RegisterEvent, creates each one and binds
 * its RegistryObject. Unlike Forge, this stub matches that event by registry instance instead of
 * registry key, and it has no makeRegistry for new custom registries.
 */
public class DeferredRegister<T> {
    private final Supplier<Registry<?>> target;
    private final String modid;
    private final Map<RegistryObject<? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean registeredOnBus;
    private boolean seenRegisterEvent;

    private DeferredRegister(Supplier<Registry<?>> target, String modid) {
        this.target = target;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry::registry, modid);
    }

    /** The registry is looked up by key when registration happens. */
    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        return new DeferredRegister<>(() -> {
            Registry<?> registry = BuiltInRegistries.byKey(key);
            if (registry == null) {
                throw new IllegalStateException("No registry for key " + key.location());
            }
            return registry;
        }, modid);
    }

    /** The supplier runs when the registry's RegisterEvent fires, not now. */
    public synchronized <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        if (seenRegisterEvent) {
            throw new IllegalStateException("Cannot add entries to a DeferredRegister after its RegisterEvent: " + name);
        }
        ResourceLocation id = new ResourceLocation(modid, name);
        for (RegistryObject<? extends T> existing : entries.keySet()) {
            if (existing.getId().equals(id)) {
                throw new IllegalArgumentException("Duplicate registration " + id);
            }
        }
        RegistryObject<I> object = new RegistryObject<>(id);
        entries.put(object, supplier);
        return object;
    }

    /** Hooks this register to the mod bus, whose RegisterEvents create the entries. */
    public synchronized void register(IEventBus bus) {
        if (registeredOnBus) {
            throw new IllegalStateException("DeferredRegister for " + modid + " added to a bus twice");
        }
        registeredOnBus = true;
        bus.addListener((RegisterEvent event) -> onRegister(event));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private synchronized void onRegister(RegisterEvent event) {
        Registry<?> registry = target.get();
        if (event.getRegistry() != registry) {
            return;
        }
        seenRegisterEvent = true;
        for (Map.Entry<RegistryObject<? extends T>, Supplier<? extends T>> entry : entries.entrySet()) {
            RegistryObject object = entry.getKey();
            Object value = event.register((Registry) registry, object.getId(), (Supplier) entry.getValue());
            object.bind(value);
        }
    }
}
