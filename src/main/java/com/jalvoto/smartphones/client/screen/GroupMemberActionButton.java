/*
 * Small 20-by-20 button for one action on a group member, either MODERATOR or REMOVE. A click only
 * runs the callback it was given. Drawing picks hover- and theme-dependent colors, frames REMOVE
 * in red, and hands the glyph to GroupRoleIconRenderer; the sword used for MODERATOR takes the
 * selected flag.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class GroupMemberActionButton extends PhoneAbstractButton {
    enum Action {
        MODERATOR,
        REMOVE
    }

    private final Action actionType;
    /**
     * Fixed at construction, so a changed state needs a new button instance for the sword to
     * change.
     */
    private final boolean selected;
    private final Runnable action;

    GroupMemberActionButton(int x, int y, Action actionType, boolean selected, Component tooltip, Runnable action) {
        super(x, y, 20, 20, tooltip);
        this.actionType = actionType;
        this.selected = selected;
        this.action = action;
        this.m_257544_(Tooltip.m_257550_(tooltip));
    }

    @Override
    public void m_5691_() {
        this.action.run();
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        this.m_168802_(output);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The theme is read from the client state on every draw, so a theme switch appears without
        // rebuilding. Any mode other than "dark" uses the light colors.
        boolean dark = ClientPhoneState.get().settings().themeMode().equals("dark");
        int background = this.m_198029_()
            ? (dark ? 0xFF47524D : 0xFFDCE5DE)
            : (dark ? 0xFF303936 : 0xFFF0F1EC);
        graphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, background);
        // The frame color ignores hover: it is red for REMOVE in both themes, and grey (darker or
        // lighter by theme) for MODERATOR.
        graphics.m_280637_(
            this.m_252754_(),
            this.m_252907_(),
            this.f_93618_,
            this.f_93619_,
            this.actionType == Action.REMOVE ? 0xFF9E4545 : (dark ? 0xFF69746F : 0xFF9AA39F)
        );
        if (this.actionType == Action.MODERATOR) {
            GroupRoleIconRenderer.renderSword(graphics, this.m_252754_() + 4, this.m_252907_() + 3, this.selected);
        } else {
            GroupRoleIconRenderer.renderRemove(graphics, this.m_252754_() + 5, this.m_252907_() + 5);
        }
    }
}
