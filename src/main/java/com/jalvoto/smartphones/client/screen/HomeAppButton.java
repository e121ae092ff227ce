/*
 * Draws one app tile on the home screen and runs its action when clicked. Each frame it reads the
 * theme and contrast settings from ClientPhoneState, applies an entrance animation (a scale and a
 * downward offset driven by entranceProgress), then draws the tile, border, icon, an optional
 * unread badge and an optional label. Unread counts come from PhoneNotificationOverlay, but only
 * for the messages app or for a tile whose icon matches the marketplace app.
 */
package com.jalvoto.smartphones.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;
import com.jalvoto.smartphones.app.SmartphoneApps;
import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.PhoneSettings;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

final class HomeAppButton extends PhoneAbstractButton {
    private final ResourceLocation icon;
    private final int accentColor;
    private final boolean showLabel;
    private final boolean messageApp;
    private final boolean marketplaceApp;
    private final Runnable action;
    private final BooleanSupplier selected;
    private final Supplier<Float> entranceProgress;

    HomeAppButton(int x, int y, int width, int height, Component title, ResourceLocation icon, int accentColor, boolean showLabel, boolean messageApp, Runnable action) {
        // Short form: the tile is never shown as selected, and its entrance is always complete.
        this(x, y, width, height, title, icon, accentColor, showLabel, messageApp, () -> false, () -> 1.0F, action);
    }

    HomeAppButton(
            int x,
            int y,
            int width,
            int height,
            Component title,
            ResourceLocation icon,
            int accentColor,
            boolean showLabel,
            boolean messageApp,
            BooleanSupplier selected,
            Supplier<Float> entranceProgress,
            Runnable action
    ) {
        super(x, y, width, height, title);
        this.icon = icon;
        this.accentColor = accentColor;
        this.showLabel = showLabel;
        this.messageApp = messageApp;
        // The marketplace tile is recognised by comparing its icon with the marketplace app's
        // icon, since no flag is passed in for it.
        this.marketplaceApp = icon.equals(SmartphoneApps.MARKETPLACE.icon());
        this.selected = selected;
        this.entranceProgress = entranceProgress;
        this.action = action;
        this.m_257544_(Tooltip.m_257550_(title));
    }

    @Override
    public void m_5691_() {
        action.run();
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        this.m_168802_(output);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        RenderSystem.enableBlend();
        // Blending lets the translucent backgrounds (alpha 0xDD or 0xEE) and the label strip mix
        // with the wallpaper.
        RenderSystem.enableDepthTest();

        // Progress is clamped to 0..1. Scale grows from 0.88 to 1.0 and the downward offset
        // shrinks from 8 to 0. For example, 0.5 gives a scale of 0.94 and an offset of 4.
        float progress = Math.max(0.0F, Math.min(1.0F, entranceProgress.get()));
        float scale = 0.88F + progress * 0.12F;
        float centerX = this.m_252754_() + this.f_93618_ / 2.0F;
        float centerY = this.m_252907_() + this.f_93619_ / 2.0F;

        // Push, translate to the centre (plus the offset), scale, then translate back, so the tile
        // scales about its own centre. The matching pop at the end of the method must stay.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(centerX, centerY + (1.0F - progress) * 8.0F, 0.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        graphics.m_280168_().m_252880_(-centerX, -centerY, 0.0F);

        PhoneSettings settings = ClientPhoneState.get().settings();
        boolean dark = settings.themeMode().equals("dark");
        boolean highContrast = settings.highContrast();
        int labelSpace = showLabel ? 12 : 0;
        // The tile is a square that fits the width and the height left after the 12-pixel label
        // band. For example, 40×50 with a label gives a size of min(40, 38) = 38, centred 1 pixel
        // in.
        int tileSize = Math.min(this.f_93618_, this.f_93619_ - labelSpace);
        int x = this.m_252754_() + (this.f_93618_ - tileSize) / 2;
        boolean selectedNow = selected.getAsBoolean();
        // A selected tile is lifted 2 pixels.
        int y = this.m_252907_() - (selectedNow ? 2 : 0);
        int background = highContrast ? (dark ? 0xFF050706 : 0xFFFFFFFF) : (dark ? 0xDD202625 : 0xDDECE9E1);
        // Hovering replaces the background even in high-contrast mode.
        if (m_198029_()) {
            background = dark ? 0xEE35403C : 0xEEF9F6ED;
        }
        graphics.m_280509_(x, y, x + tileSize, y + tileSize, background);
        // Border priority: the selected colour first, then the high-contrast colour, then white on
        // hover, otherwise the accent colour.
        graphics.m_280637_(x, y, tileSize, tileSize, selectedNow ? 0xFFFFD45C : highContrast ? (dark ? 0xFFFFFFFF : 0xFF050706) : m_198029_() ? 0xFFFFFFFF : accentColor);
        if (selectedNow) {
            graphics.m_280637_(x + 2, y + 2, tileSize - 4, tileSize - 4, 0xFFFFF0A3);
        }

        // The icon is inset 5 pixels on each side but never smaller than 12 pixels. The whole
        // 32×32 texture is scaled into that square.
        int iconSize = Math.max(12, tileSize - 10);
        int iconX = x + (tileSize - iconSize) / 2;
        int iconY = y + (tileSize - iconSize) / 2;
        graphics.m_280411_(icon, iconX, iconY, iconSize, iconSize, 0.0F, 0.0F, 32, 32, 32, 32);

        // The message badge takes precedence, so at most one badge is drawn.
        if (messageApp && PhoneNotificationOverlay.unreadMessages() > 0) {
            renderUnreadBadge(graphics, x + tileSize - 8, y - 3, PhoneNotificationOverlay.unreadMessages());
        } else if (marketplaceApp && PhoneNotificationOverlay.marketplaceUnread() > 0) {
            renderUnreadBadge(graphics, x + tileSize - 8, y - 3, PhoneNotificationOverlay.marketplaceUnread());
        }

        if (showLabel) {
            int labelTop = y + tileSize + 2;
            // A translucent dark strip behind the label keeps white text readable on any
            // wallpaper. The text is fitted between 2-pixel insets.
            graphics.m_280509_(this.m_252754_(), labelTop - 1, this.m_252754_() + this.f_93618_, labelTop + 10, 0x55000000);
            this.m_280138_(graphics, Minecraft.m_91087_().f_91062_, this.m_6035_(), this.m_252754_() + 2, labelTop, this.m_252754_() + this.f_93618_ - 2, labelTop + 9, 0xFFFFFFFF);
        }
        graphics.m_280168_().m_85849_();
    }

    private void renderUnreadBadge(GuiGraphics graphics, int x, int y, int unread) {
        int width = 16;
        int height = 12;
        int red = 0xFFE04B4B;
        // Two overlapping fills, one cut at the sides and one at the top and bottom, give a 16×12
        // badge with notched corners.
        graphics.m_280509_(x + 2, y, x + width - 2, y + height, red);
        graphics.m_280509_(x, y + 2, x + width, y + height - 2, red);
        graphics.m_280637_(x + 1, y + 1, width - 2, height - 2, 0xFFFFB0A8);

        // Counts above 9 show "9+"; otherwise a plus sign comes first, so 3 shows as "+3".
        String text = unread > 9 ? "9+" : "+" + unread;
        Font font = Minecraft.m_91087_().f_91062_;
        float textScale = 0.65F;
        float textX = x + (width - font.m_92895_(text) * textScale) / 2.0F;
        float textY = y + 2.4F;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(textScale, textScale, 1.0F);
        // Because the pose is scaled by 0.65, the target position is divided by the scale before
        // drawing. For example, textY = y + 2.4 becomes round((y + 2.4) / 0.65).
        graphics.m_280056_(font, text, Math.round(textX / textScale), Math.round(textY / textScale), 0xFFFFFFFF, false);
        graphics.m_280168_().m_85849_();
    }
}
