// Stand-in for the Minecraft/Forge host (stubs/): a texture built from a NativeImage it owns; upload does nothing.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import javax.annotation.Nullable;

public class DynamicTexture extends AbstractTexture {
    @Nullable
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
        // Uploads nothing here; Minecraft copies the pixels to a GPU texture.
        m_117985_();
    }

    /** upload: there is no GPU here. */
    public void m_117985_() {
    }

    /** getPixels */
    @Nullable
    public NativeImage m_117991_() {
        return pixels;
    }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            pixels = null;
        }
    }
}
