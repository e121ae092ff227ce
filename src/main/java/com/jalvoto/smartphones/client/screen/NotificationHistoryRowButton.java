/*
 * Draws one 52-pixel row of the notification center: an icon or avatar, a clipped title, a
 * right-aligned age label, a clipped preview line and a red count badge when more than one
 * notification was grouped. The type string is turned into flags once in the constructor, and
 * those flags choose both which icon is drawn and whether a PlayerAvatar is built. Colors are
 * picked per frame from the phone settings, so theme changes apply without rebuilding the row, and
 * a click just runs the Runnable passed in.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.app.SmartphoneApps;
import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.PhoneSettings;
import com.jalvoto.smartphones.network.PhoneSnapshot;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class NotificationHistoryRowButton extends PhoneAbstractButton {
    /**
     * The four flags are mutually exclusive; all false means a player conversation row with an
     * avatar.
     */
    private final boolean group;
    private final boolean call;
    private final boolean bank;
    private final boolean marketplace;
    private final UUID sourceId;
    private final Component preview;
    private final Component timeLabel;
    private final int count;
    private final Runnable action;
    private final PlayerAvatar avatar;

    NotificationHistoryRowButton(int x, int y, int width, String type, UUID sourceId,
                                 Component title, Component preview, Component timeLabel, int count, Runnable action) {
        super(x, y, width, 52, title);
        this.group = type.equals("group");
        this.call = type.equals("call");
        this.bank = type.equals("bank");
        this.marketplace = type.equals("marketplace");
        this.sourceId = sourceId;
        this.preview = preview;
        this.timeLabel = timeLabel;
        this.count = count;
        this.action = action;
        // An avatar is created only when no flag is set, matching the else branch in the draw
        // method, which is the only place it is used.
        this.avatar = !group && !call && !bank && !marketplace ? new PlayerAvatar(sourceId, title.getString()) : null;
        // The tooltip wraps the title in a translated "open" message.
        m_257544_(Tooltip.m_257550_(Component.m_237110_("screen.jalvoto_smartphones.notifications.open", new Object[]{title})));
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
        Minecraft minecraft = Minecraft.m_91087_();
        PhoneSettings settings = ClientPhoneState.get().settings();
        boolean dark = settings.themeMode().equals("dark");
        boolean contrast = settings.highContrast();
        // High contrast overrides the m_198029_() shading and uses pure black or white
        // backgrounds; otherwise m_198029_() selects a second, shaded tone for the current theme.
        int background = contrast
                ? dark ? 0xFF050706 : 0xFFFFFFFF
                : m_198029_()
                ? dark ? 0xFF34403B : 0xFFE5EEE7
                : dark ? 0xFF272F2C : 0xFFF7F5EE;
        int primary = contrast ? dark ? 0xFFFFFFFF : 0xFF050706 : dark ? 0xFFF1F4F2 : 0xFF25372F;
        // In high contrast the secondary text uses the primary color, keeping all text at full
        // contrast.
        int secondary = contrast ? primary : dark ? 0xFFABB4AF : 0xFF536158;

        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, background);
        // The one-pixel divider at the bottom starts 46 pixels in, to the right of the icon
        // column.
        graphics.m_280509_(m_252754_() + 46, m_252907_() + f_93619_ - 1, m_252754_() + f_93618_, m_252907_() + f_93619_,
                dark ? 0xFF46504B : 0xFFD4DCD6);
        if (contrast) {
            graphics.m_280637_(m_252754_(), m_252907_(), f_93618_, f_93619_, primary);
        }
        if (m_198029_()) {
            // While m_198029_() is true, a 3-pixel stripe in the user's accent color is drawn on
            // the left edge.
            graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + 3, m_252907_() + f_93619_, settings.accentColor());
        }
        if (group) {
            // The group's icon name is read from current state each frame, and "people" is used if
            // the group is no longer present.
            String icon = ClientPhoneState.get().groups().stream()
                    .filter(candidate -> candidate.id().equals(sourceId))
                    .map(PhoneSnapshot.Group::icon)
                    .findFirst()
                    .orElse("people");
            GroupIconRenderer.render(graphics, m_252754_() + 7, m_252907_() + 10, 32, icon, dark ? 0xFF111512 : 0xFFDCE5DE);
        } else if (call || bank || marketplace) {
            // Call, bank and marketplace rows all draw their app's 32x32 icon texture.
            graphics.m_280411_((bank ? SmartphoneApps.BANK : marketplace ? SmartphoneApps.MARKETPLACE : SmartphoneApps.PHONE).icon(),
                    m_252754_() + 7, m_252907_() + 10, 32, 32, 0.0F, 0.0F, 32, 32, 32, 32);
        } else {
            graphics.m_280509_(m_252754_() + 6, m_252907_() + 9, m_252754_() + 40, m_252907_() + 43, 0xFF111512);
            avatar.render(graphics, m_252754_() + 8, m_252907_() + 11, 30);
        }
        int textRight = m_252754_() + f_93618_ - 10;
        // The title is clipped to leave 100 pixels free for the icon column and the age label.
        String title = minecraft.f_91062_.m_92834_(m_6035_().getString(), PhoneTextRenderer.availableWidth(f_93618_ - 100));
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, title, m_252754_() + 47, m_252907_() + 8, primary, false);
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, timeLabel, textRight - minecraft.f_91062_.m_92852_(timeLabel), m_252907_() + 8, secondary, false);
        // The badge takes 20 more pixels, so the preview width shrinks from width minus 74 to
        // width minus 94 when count is above 1.
        String previewText = minecraft.f_91062_.m_92834_(preview.getString(), PhoneTextRenderer.availableWidth(f_93618_ - (count > 1 ? 94 : 74)));
        if (previewText.length() < preview.getString().length() && previewText.length() > 2) {
            // When clipping cut text off, the last two kept characters are replaced by an
            // ellipsis: "Hello there" clipped to "Hello th" becomes "Hello …".
            previewText = previewText.substring(0, previewText.length() - 2) + "…";
        }
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, previewText, m_252754_() + 47, m_252907_() + 28, secondary, false);

        if (count > 1) {
            // Counts above 99 are capped as "99+" so the badge keeps a bounded width.
            String countText = count > 99 ? "99+" : Integer.toString(count);
            // The badge is at least 14 pixels wide, or the text width plus 8.
            int badgeWidth = Math.max(14, minecraft.f_91062_.m_92895_(countText) + 8);
            int badgeX = m_252754_() + f_93618_ - badgeWidth - 8;
            int badgeY = m_252907_() + 27;
            graphics.m_280509_(badgeX + 2, badgeY, badgeX + badgeWidth - 2, badgeY + 14, 0xFFE04B4B);
            // Two overlapping rectangles, one inset 2 pixels horizontally and one inset 2 pixels
            // vertically, make a badge with notched corners.
            graphics.m_280509_(badgeX, badgeY + 2, badgeX + badgeWidth, badgeY + 12, 0xFFE04B4B);
            PhoneTextRenderer.drawCenteredString(graphics, minecraft.f_91062_, Component.m_237113_(countText),
                    badgeX + badgeWidth / 2, badgeY + 3, 0xFFFFFFFF);
        }
    }

}
