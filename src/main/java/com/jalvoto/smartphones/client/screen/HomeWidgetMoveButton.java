/*
 * Draws a small edit-mode handle for moving one home widget. Its label and tooltip name the
 * widget, and pressing it runs the supplied action. The icon is yellow when the selected supplier
 * reports true, white when m_198029_() is true, and translucent grey otherwise. A selected handle
 * also gets a yellow outline.
 */
package com.jalvoto.smartphones.client.screen;

import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class HomeWidgetMoveButton extends PhoneAbstractButton {
    private final Runnable action;
    /**
     * Polled twice on every draw, so the shown selection follows the owner's current state.
     */
    private final BooleanSupplier selected;

    HomeWidgetMoveButton(int x, int y, int width, int height, Component widgetName,
            Runnable action, BooleanSupplier selected) {
        super(x, y, width, height, Component.m_237110_(
                "screen.jalvoto_smartphones.home.edit.move_widget", widgetName));
        this.action = action;
        this.selected = selected;
        m_257544_(Tooltip.m_257550_(m_6035_()));
    }

    @Override
    public void m_5691_() {
        action.run();
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        m_168802_(output);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int color = selected.getAsBoolean()
                ? 0xFFFFD45C
                : (m_198029_() ? 0xFFFFFFFF : 0x99C7CFCA);
        // The icon is anchored 8 px from the right edge and 7 px from the top, and the four fills
        // are offset from that point.
        int right = m_252754_() + f_93618_ - 8;
        int top = m_252907_() + 7;
        graphics.m_280509_(right - 5, top + 3, right + 6, top + 5, color);
        graphics.m_280509_(right - 1, top, right + 2, top + 8, color);
        graphics.m_280509_(right - 7, top + 4, right - 4, top + 7, color);
        graphics.m_280509_(right + 5, top + 1, right + 8, top + 4, color);
        if (selected.getAsBoolean()) {
            graphics.m_280637_(m_252754_() + 1, m_252907_() + 1, f_93618_ - 2, f_93619_ - 2, 0xFFFFD45C);
        }
    }
}
