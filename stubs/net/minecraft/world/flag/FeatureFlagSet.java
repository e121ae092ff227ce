// Stand-in for the Minecraft/Forge host (stubs/): a set of enabled feature flags.
package net.minecraft.world.flag;

import java.util.Set;

public final class FeatureFlagSet {
    private final Set<String> flags;

    private FeatureFlagSet(Set<String> flags) {
        this.flags = Set.copyOf(flags);
    }

    /**
     * Flags are plain strings here, while Minecraft uses FeatureFlag objects held as a bit mask.
     */
    public static FeatureFlagSet of(String... flags) {
        return new FeatureFlagSet(Set.of(flags));
    }

    public boolean contains(String flag) {
        return flags.contains(flag);
    }

    /** True when every flag of other is in this set. */
    public boolean isSubsetOf(FeatureFlagSet other) {
        return other.flags.containsAll(flags);
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof FeatureFlagSet set && flags.equals(set.flags);
    }

    @Override
    public int hashCode() {
        return flags.hashCode();
    }

    @Override
    public String toString() {
        return "FeatureFlagSet" + flags;
    }
}
