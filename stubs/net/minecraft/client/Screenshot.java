// Stand-in for the Minecraft/Forge host (stubs/): nothing is rendered, so a screenshot is a blank opaque black frame of the target's size.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

public final class Screenshot {
    private static final int OPAQUE_BLACK = 0xFF000000;

    private Screenshot() {
    }

    /** takeScreenshot */
    public static NativeImage m_92279_(RenderTarget target) {
        NativeImage image = new NativeImage(target.width, target.height, false);
        for (int y = 0; y < target.height; y++) {
            for (int x = 0; x < target.width; x++) {
                image.m_84988_(x, y, OPAQUE_BLACK);
            }
        }
        return image;
    }
}
