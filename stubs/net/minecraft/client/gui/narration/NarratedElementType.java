// Stand-in for the Minecraft/Forge host (stubs/): kinds of narration entries a widget reports.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    TITLE,
    POSITION,
    HINT,
    USAGE
}
