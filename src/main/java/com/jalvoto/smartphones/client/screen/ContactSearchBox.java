/*
 * Provides a search text field that paints its own cut-corner panel, a theme-colored border and a
 * magnifier icon, then lets the inherited text field draw inside a clipped area. The constructor
 * passes the inherited field an area inset from the panel: 25 pixels from the left to clear the
 * icon and 6 from the top. The original panel bounds are kept separately so the drawing code can
 * paint the full frame around that inner area.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

final class ContactSearchBox extends EditBox {
    /**
     * Outer panel bounds as given by the caller, while the inherited position and size describe
     * only the inset editing area.
     */
    private final int panelX;
    private final int panelY;
    private final int panelWidth;
    private final int panelHeight;

    ContactSearchBox(Font font, int x, int y, int width, int height, Component label) {
        super(font, x + 25, y + 6, width - 29, height - 7, label);
        this.panelX = x;
        this.panelY = y;
        this.panelWidth = width;
        this.panelHeight = height;
        this.m_94182_(false);
        // These colors are only initial values, because every draw sets them again for the current
        // theme.
        this.m_94202_(0xFFF0F3F1);
        this.m_94205_(0xFF9AA39F);
    }

    @Override
    public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        boolean dark = ClientPhoneState.get().settings().themeMode().equals("dark");
        int y = panelY;
        int bottom = panelY + panelHeight;
        int background = dark ? 0xFF151D1A : 0xFFE4E7E1;
        // The border takes the accent color when m_93696_() is true and a neutral theme color
        // otherwise.
        int border = m_93696_()
                ? ClientPhoneState.get().settings().accentColor()
                : (dark ? 0xFF3B4741 : 0xFFC8D0CA);
        // Two overlapping rectangles, one inset 3 pixels horizontally and one inset 3 vertically,
        // form a panel with cut corners, and the four border lines below stop 4 pixels short of
        // each corner to follow that shape.
        graphics.m_280509_(panelX + 3, y, panelX + panelWidth - 3, bottom, background);
        graphics.m_280509_(panelX, y + 3, panelX + panelWidth, bottom - 3, background);
        graphics.m_280509_(panelX + 4, y, panelX + panelWidth - 4, y + 1, border);
        graphics.m_280509_(panelX + 4, bottom - 1, panelX + panelWidth - 4, bottom, border);
        graphics.m_280509_(panelX, y + 4, panelX + 1, bottom - 4, border);
        graphics.m_280509_(panelX + panelWidth - 1, y + 4, panelX + panelWidth, bottom - 4, border);
        renderSearchIcon(graphics, panelX + 9, y + 6, dark ? 0xFF9EAAA4 : 0xFF536158);
        // Colors are reapplied on each draw so a theme change takes effect without recreating the
        // box.
        this.m_94202_(dark ? 0xFFF0F3F1 : 0xFF26362E);
        this.m_94205_(dark ? 0xFF9AA39F : 0xFF536158);
        // Clip the text field to the area right of the search icon
        graphics.m_280588_(panelX + 23, y + 2, panelX + panelWidth - 3, bottom - 2);
        super.m_87963_(graphics, mouseX, mouseY, partialTick);
        // This call pairs with the clip call above and must follow the inherited draw so the
        // clipping does not affect anything drawn afterwards.
        graphics.m_280618_();
    }

    /**
     * Four bars form a 9x9 ring, and two squares step diagonally from its lower-right corner to
     * form the handle, all in one color.
     */
    private static void renderSearchIcon(GuiGraphics graphics, int x, int y, int color) {
        graphics.m_280509_(x + 2, y, x + 7, y + 2, color);
        graphics.m_280509_(x, y + 2, x + 2, y + 7, color);
        graphics.m_280509_(x + 7, y + 2, x + 9, y + 7, color);
        graphics.m_280509_(x + 2, y + 7, x + 7, y + 9, color);
        graphics.m_280509_(x + 8, y + 8, x + 10, y + 10, color);
        graphics.m_280509_(x + 10, y + 10, x + 13, y + 13, color);
    }
}
