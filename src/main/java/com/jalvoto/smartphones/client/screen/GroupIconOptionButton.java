/*
 * Draws one icon tile for choosing a group icon and highlights it when the value from the selected
 * supplier equals this tile's icon. The caller provides both the supplier and the action, so the
 * highlight follows whatever state the caller keeps.
 */
package com.jalvoto.smartphones.client.screen;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * One selectable group-icon tile. Its label key is "screen.jalvoto_smartphones.group.icon." plus
 * the icon, and a press hands the icon to action.
 */
final class GroupIconOptionButton extends PhoneAbstractButton {
    private final String icon;
    /**
     * Read on every draw, so the highlight changes without rebuilding the tile.
     */
    private final Supplier<String> selected;
    private final Consumer<String> action;

    GroupIconOptionButton(final int x, final int y, final int width, final int height, final String icon,
                          final Supplier<String> selected, final Consumer<String> action) {
        super(x, y, width, height, Component.m_237115_("screen.jalvoto_smartphones.group.icon." + icon));
        this.icon = icon;
        this.selected = selected;
        this.action = action;
        this.m_257544_(Tooltip.m_257550_(this.m_6035_()));
    }

    @Override public void m_5691_() {
        this.action.accept(this.icon);
    }

    @Override protected void m_168797_(final NarrationElementOutput output) {
        this.m_168802_(output);
    }

    @Override
    protected void m_87963_(final GuiGraphics graphics, final int mouseX, final int mouseY,
                                final float partialTick) {
        final int x = this.m_252754_();
        final int y = this.m_252907_();
        // equals is called on the supplied value, so the supplier must not return null.
        final boolean chosen = this.selected.get().equals(this.icon);
        final int background = chosen ? 0xFF243C31 : 0xFF171B1A;
        graphics.m_280509_(x + 1, y + 1, x + this.f_93618_ - 1, y + this.f_93619_ - 1, background);
        // The preview is at most 42 pixels and leaves 22 for the label, so a tile 60 pixels tall
        // gets a 38-pixel preview.
        final int previewSize = Math.min(42, this.f_93619_ - 22);
        // Centered horizontally, 4 pixels below the top edge.
        GroupIconRenderer.render(graphics, x + (this.f_93618_ - previewSize) / 2, y + 4, previewSize, this.icon,
            0xFF101412);
        PhoneTextRenderer.drawCenteredString(graphics, Minecraft.m_91087_().f_91062_, this.m_6035_(),
            x + this.f_93618_ / 2, y + this.f_93619_ - 12, 0xFFFFFFFF);
        // The outline color is decided first by selection, then by m_198029_.
        final int outline = chosen ? 0xFF69CF85
            : this.m_198029_() ? 0xFFC8C2BA : 0xFF5D5851;
        graphics.m_280637_(x, y, this.f_93618_, this.f_93619_, outline);
        if (chosen) {
            // An 8-pixel square with a 4-pixel square inset by 2 marks the chosen tile in its
            // top-right corner.
            graphics.m_280509_(x + this.f_93618_ - 11, y + 3, x + this.f_93618_ - 3, y + 11, 0xFF69CF85);
            graphics.m_280509_(x + this.f_93618_ - 9, y + 5, x + this.f_93618_ - 5, y + 9, 0xFF203128);
        }
    }
}
