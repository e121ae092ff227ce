// Stand-in for the Minecraft/Forge host (stubs/): the standard feature-flag sets.
package net.minecraft.world.flag;

public final class FeatureFlags {
    /** The default (vanilla) feature set. */
    public static final FeatureFlagSet f_244332_ = FeatureFlagSet.of("minecraft:vanilla");

    private FeatureFlags() {
    }
}
