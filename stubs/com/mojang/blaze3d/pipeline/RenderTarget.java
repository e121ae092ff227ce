// Stand-in for the Minecraft/Forge host (stubs/): a frame buffer of a given size; nothing is drawn into it.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int width;
    public int height;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Plain: follows a window resize. */
    public void resize(int width, int height) {
        // Only stores the size; the game's RenderTarget also recreates its GL buffers.
        this.width = width;
        this.height = height;
    }
}
