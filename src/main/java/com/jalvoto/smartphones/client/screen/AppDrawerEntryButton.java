/*
 * A 68-pixel-tall launcher entry that shows a round badge with either a folder drawing or an icon
 * texture, plus the title clipped below it. Clicking runs the supplied action. Theme and accent
 * colour are read from ClientPhoneState on every draw, so a settings change shows up without
 * rebuilding the button.
 */
package com.jalvoto.smartphones.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;
import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.PhoneSettings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

final class AppDrawerEntryButton extends PhoneAbstractButton {
    private final ResourceLocation icon;
    private final boolean folder;
    private final Runnable action;

    AppDrawerEntryButton(int x, int y, int width, Component title, Component tooltip, ResourceLocation icon, boolean folder, Runnable action) {
        super(x, y, width, 68, title);
        this.icon = icon;
        this.folder = folder;
        this.action = action;
        // The tooltip uses its own component, so it can say more than the clipped title.
        m_257544_(Tooltip.m_257550_(tooltip));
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
        // Blending has to be on for the translucent 0x55 shadow to mix with what lies beneath it.
        RenderSystem.enableBlend();
        Minecraft minecraft = Minecraft.m_91087_();
        PhoneSettings settings = ClientPhoneState.get().settings();
        // Only the exact value "dark" selects the dark palette; any other theme string draws
        // light.
        boolean dark = settings.themeMode().equals("dark");
        int centerX = m_252754_() + f_93618_ / 2;
        // The badge centre sits 23 pixels down. With a radius of 23 the badge spans the first 46
        // rows, which leaves room for the title at 52.
        int centerY = m_252907_() + 23;
        // When m_198029_() is true, the outline and fill both switch to brighter colours.
        int outline = m_198029_() ? brighten(settings.accentColor(), 28) : settings.accentColor();
        int fill = dark ? 0xFF28312D : 0xFFF0EEE7;
        if (m_198029_()) fill = dark ? 0xFF39463F : 0xFFFFFFFF;

        // The shadow is drawn first, offset by 2 to the lower right, so the outline disc covers
        // all of it except that edge.
        fillPixelDisc(graphics, centerX + 2, centerY + 2, 23, 0x55000000);
        fillPixelDisc(graphics, centerX, centerY, 23, outline);
        // Radius 20 inside radius 23 leaves a 3-pixel outline ring.
        fillPixelDisc(graphics, centerX, centerY, 20, fill);
        graphics.m_280509_(centerX - 10, centerY - 18, centerX + 10, centerY - 15, dark ? 0xFF526159 : 0xFFFFFFFF);
        // A folder ignores the icon. With no folder and a null icon the badge stays empty.
        if (folder) {
            renderFolder(graphics, centerX - 15, centerY - 13);
        } else if (icon != null) {
            // Samples the whole 32 by 32 texture and scales it into a 30 by 30 square centred on
            // the badge.
            graphics.m_280411_(icon, centerX - 15, centerY - 15, 30, 30, 0.0F, 0.0F, 32, 32, 32, 32);
        }

        // Trims the title to the width PhoneTextRenderer.availableWidth allows for the button
        // minus 2 pixels.
        String label = minecraft.f_91062_.m_92834_(m_6035_().getString(), PhoneTextRenderer.availableWidth(f_93618_ - 2));
        PhoneTextRenderer.drawCenteredString(graphics, minecraft.f_91062_, Component.m_237113_(label), centerX, m_252907_() + 52,
                dark ? 0xFFF0F4F2 : 0xFF28382F);
    }

    private static void renderFolder(GuiGraphics graphics, int x, int y) {
        graphics.m_280509_(x + 2, y + 5, x + 13, y + 10, 0xFFFFD05A);
        graphics.m_280509_(x + 2, y + 8, x + 28, y + 25, 0xFFE5A936);
        graphics.m_280509_(x, y + 11, x + 30, y + 25, 0xFFF3BF45);
        graphics.m_280509_(x + 4, y + 14, x + 26, y + 22, 0xFFFFD866);
    }

    // Approximates a round disc with three overlapping rectangles
    private static void fillPixelDisc(GuiGraphics graphics, int centerX, int centerY, int radius, int color) {
        graphics.m_280509_(centerX - radius + 6, centerY - radius, centerX + radius - 6, centerY + radius, color);
        graphics.m_280509_(centerX - radius + 3, centerY - radius + 3, centerX + radius - 3, centerY + radius - 3, color);
        graphics.m_280509_(centerX - radius, centerY - radius + 7, centerX + radius, centerY + radius - 7, color);
    }

    /**
     * Adds the amount to each colour channel, caps each at 255 and keeps alpha. For example,
     * 0xFF3A9EE0 plus 28 gives 0xFF56BAFC.
     */
    private static int brighten(int color, int amount) {
        int red = Math.min(255, ((color >> 16) & 0xFF) + amount);
        int green = Math.min(255, ((color >> 8) & 0xFF) + amount);
        int blue = Math.min(255, (color & 0xFF) + amount);
        return (color & 0xFF000000) | (red << 16) | (green << 8) | blue;
    }
}
