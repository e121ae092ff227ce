// Stand-in for the Minecraft/Forge host (stubs/): GL state switches; nothing is rendered, so they do nothing.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {
    }

    /**
     * The game's versions also assert that they run on the render thread; these never check.
     */
    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void defaultBlendFunc() {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }
}
