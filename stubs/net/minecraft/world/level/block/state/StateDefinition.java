// Stand-in for the Minecraft/Forge host (stubs/): the properties a block's states vary over.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final O owner;
    private final Map<String, Property<?>> propertiesByName;
    private final S any;

    /**
     * Creates only the one state with every property at its first value, unlike Minecraft, which
     * builds every combination of values up front.
     */
    private StateDefinition(O owner, Map<String, Property<?>> propertiesByName, Factory<O, S> factory) {
        this.owner = owner;
        this.propertiesByName = Collections.unmodifiableMap(propertiesByName);
        Map<Property<?>, Comparable<?>> first = new LinkedHashMap<>();
        for (Property<?> property : propertiesByName.values()) first.put(property, property.m_6908_().iterator().next());
        this.any = factory.create(owner, first);
    }

    public S m_61090_() { // any: first value of every property
        return any;
    }

    public O m_61091_() { // getOwner
        return owner;
    }

    public Collection<Property<?>> m_61092_() { // getProperties
        return propertiesByName.values();
    }

    @Nullable
    public Property<?> m_61081_(String name) { // getProperty
        return propertiesByName.get(name);
    }

    @FunctionalInterface
    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values);
    }

    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> m_61104_(Property<?>... added) { // add
            for (Property<?> property : added) {
                // Only duplicate names are rejected here; Minecraft also rejects malformed
                // property or value names and properties with fewer than two values.
                if (properties.containsKey(property.m_61708_())) {
                    throw new IllegalArgumentException(owner + " has property " + property.m_61708_() + " twice");
                }
                properties.put(property.m_61708_(), property);
            }
            return this;
        }

        public StateDefinition<O, S> m_61101_(Factory<O, S> factory) { // create
            return new StateDefinition<>(owner, new LinkedHashMap<>(properties), factory);
        }
    }
}
