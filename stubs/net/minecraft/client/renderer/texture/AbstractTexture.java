// Stand-in for the Minecraft/Forge host (stubs/): a texture held by the TextureManager; no GPU upload happens.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    /**
     * Frees no GPU texture, unlike Minecraft.
     */
    @Override
    public void close() {
    }
}
