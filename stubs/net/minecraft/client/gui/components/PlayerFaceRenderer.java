// Stand-in for the Minecraft/Forge host (stubs/): draws a player's face as one recorded blit of the skin.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public final class PlayerFaceRenderer {
    private PlayerFaceRenderer() {
    }

    /** draw(graphics, skin, x, y, size) */
    public static void m_280354_(GuiGraphics graphics, ResourceLocation skin, int x, int y, int size) {
        // Blits the whole skin texture once, unlike Minecraft, which draws the face region and
        // then the hat layer over it.
        graphics.blit(skin, x, y, size, size);
    }
}
