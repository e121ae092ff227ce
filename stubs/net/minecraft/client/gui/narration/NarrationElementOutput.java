// Stand-in for the Minecraft/Forge host (stubs/): receiver of a widget's narration entries.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    /** add(type, text) */
    void m_169146_(NarratedElementType type, Component text);
}
