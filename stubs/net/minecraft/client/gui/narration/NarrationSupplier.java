// Stand-in for the Minecraft/Forge host (stubs/): something that can describe itself for narration.
package net.minecraft.client.gui.narration;

public interface NarrationSupplier {
    /** updateNarration */
    void m_142291_(NarrationElementOutput output);
}
