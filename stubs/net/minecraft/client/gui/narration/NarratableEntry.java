// Stand-in for the Minecraft/Forge host (stubs/): a screen element that takes part in narration.
package net.minecraft.client.gui.narration;

public interface NarratableEntry extends NarrationSupplier {
}
