/*
 * A 40-pixel-tall row for one group member, showing avatar, name, a role icon and a subtitle, with
 * the owner or moderator role shown ahead of presence. A click runs the action supplied by the
 * caller. When controls is set, clicks in the row's rightmost 70 pixels are refused, so the
 * separate member action buttons placed there receive them. The theme is read from
 * ClientPhoneState on every draw rather than stored.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.network.PhoneSnapshot;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class GroupParticipantRowButton extends PhoneAbstractButton {
    private final PhoneSnapshot.Contact member;
    private final PlayerAvatar avatar;
    private final boolean owner;
    private final boolean moderator;
    /**
     * When set, the row gives up its trailing 70 pixels to clicks elsewhere and narrows the name
     * column.
     */
    private final boolean controls;
    private final Runnable action;

    GroupParticipantRowButton(int x, int y, int width, PhoneSnapshot.Contact member, boolean owner,
                              boolean moderator, boolean controls, Runnable action) {
        super(x, y, width, 40, Component.m_237113_(member.name()));
        this.member = member;
        this.avatar = new PlayerAvatar(member.id(), member.name());
        this.owner = owner;
        this.moderator = moderator;
        this.controls = controls;
        this.action = action;
    }

    @Override
    public void m_5691_() {
        action.run();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Clicks on the trailing action area belong to the member action buttons
        if (controls && mouseX >= m_252754_() + f_93618_ - 70) {
            // Returning false reports the click as unhandled here, leaving it to the action
            // buttons over that area.
            return false;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        m_168802_(output);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Only the exact mode string "dark" selects the dark palette; any other value uses the
        // light one.
        boolean dark = ClientPhoneState.get().settings().themeMode().equals("dark");
        int background = dark ? -14077650 : -461072;
        if (m_198029_()) {
            background = dark ? -13352901 : -1380117;
        }

        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, background);
        // One-pixel divider along the bottom edge, starting at x+42 so it lines up with the text
        // column rather than the avatar.
        graphics.m_280509_(m_252754_() + 42, m_252907_() + f_93619_ - 1, m_252754_() + f_93618_,
                m_252907_() + f_93619_, dark ? -12826814 : -2761514);
        graphics.m_280509_(m_252754_() + 5, m_252907_() + 5, m_252754_() + 35, m_252907_() + 35, -15657710);
        avatar.render(graphics, m_252754_() + 7, m_252907_() + 7, 26);

        // 112 pixels are reserved with controls and 58 without: a 200-wide row leaves 88 or 142
        // before availableWidth is applied.
        int availableNameWidth = controls ? f_93618_ - 112 : f_93618_ - 58;
        String name = minecraft.f_91062_.m_92834_(member.name(),
                PhoneTextRenderer.availableWidth(availableNameWidth));
        int nameX = m_252754_() + 42;
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, name, nameX, m_252907_() + 7,
                dark ? -986127 : -14404307, false);
        // The drawn name width is multiplied by PhoneTextRenderer.scale() before the 4-pixel gap.
        // For example, a width of 50 at scale 0.8 puts the icon at nameX + 44.
        int roleIconX = nameX + Math.round(minecraft.f_91062_.m_92895_(name) * PhoneTextRenderer.scale()) + 4;
        // Owner takes precedence: an owner who is also listed as a moderator still gets the crown
        // and the administrator subtitle.
        if (owner) {
            GroupRoleIconRenderer.renderCrown(graphics, roleIconX, m_252907_() + 7);
        } else if (moderator) {
            GroupRoleIconRenderer.renderSword(graphics, roleIconX, m_252907_() + 5, true);
        }

        Component subtitle;
        int subtitleColor;
        if (owner) {
            subtitle = Component.m_237115_("screen.jalvoto_smartphones.group.role.administrator");
            subtitleColor = -866229;
        } else if (moderator) {
            subtitle = Component.m_237115_("screen.jalvoto_smartphones.group.role.moderator");
            subtitleColor = -9653027;
        } else {
            // Members with no role show their presence label and colour instead of a role.
            subtitle = PresenceUi.label(member.status());
            subtitleColor = PresenceUi.color(member.status(), dark);
        }
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, subtitle, nameX, m_252907_() + 23,
                subtitleColor, false);
    }
}
