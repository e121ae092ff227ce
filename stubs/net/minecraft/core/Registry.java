// Stand-in for the Minecraft/Forge host (stubs/): an id <-> value registry (insertion ordered).
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> idOf = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** Adds value under id; an id or a value can be registered only once. */
    public synchronized void register(ResourceLocation id, T value) {
        // Registration is accepted at any time here; Minecraft's MappedRegistry throws
        // IllegalStateException once the registry is frozen after startup.
        if (value == null) throw new IllegalArgumentException("Null value for " + id + " in " + key.location());
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + key.location());
        if (idOf.containsKey(value)) {
            throw new IllegalStateException("Value already registered as " + idOf.get(value) + " in " + key.location());
        }
        byId.put(id, value);
        idOf.put(value, id);
    }

    /** get(id): the value, or null when absent. */
    @Nullable
    public T m_7745_(@Nullable ResourceLocation id) {
        return id == null ? null : byId.get(id);
    }

    /** getKey(value): its id, or null when not registered. */
    @Nullable
    public ResourceLocation m_7981_(T value) {
        return idOf.get(value);
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    public Set<Map.Entry<ResourceLocation, T>> entrySet() {
        return Collections.unmodifiableMap(byId).entrySet();
    }

    public int size() {
        return byId.size();
    }

    public Stream<T> stream() {
        return byId.values().stream();
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableCollection(byId.values()).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
