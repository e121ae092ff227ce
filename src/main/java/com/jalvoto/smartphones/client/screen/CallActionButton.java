/*
 * A phone-style button that runs its stored Runnable when pressed and draws itself in one of two
 * layouts picked from its Icon. ANSWER, HANG_UP and BACK get a round disc with a white glyph and a
 * label under it. The other icons get a rectangular body with a 32-pixel icon over the label.
 * buttonColor, highlightColor and shadeColor choose the colors per icon, and for the other icons
 * the selected flag switches them to green. Icon, selected flag and action are final, so showing a
 * different state means building a new button.
 */
package com.jalvoto.smartphones.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class CallActionButton extends PhoneAbstractButton {
    /**
     * The icon chooses both the glyph and the layout, round or rectangular.
     */
    enum Icon {
        MICROPHONE,
        SPEAKER,
        ADD,
        ANSWER,
        HANG_UP,
        BACK
    }

    private final Icon icon;
    private final boolean selected;
    private final Runnable action;

    CallActionButton(int x, int y, int width, Component message, Icon icon, boolean selected, Runnable action) {
        // 56 is the default height. In the rectangular layout it gives contentHeight 40, an icon
        // at y+4 and the label at y+42.
        this(x, y, width, 56, message, icon, selected, action);
    }

    CallActionButton(int x, int y, int width, int height, Component message, Icon icon,
            boolean selected, Runnable action) {
        super(x, y, width, height, message);
        this.icon = icon;
        this.selected = selected;
        this.action = action;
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
    protected void m_87963_(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        // centerX is the horizontal centre that both layouts use for the glyph and the label.
        int centerX = this.m_252754_() + this.f_93618_ / 2;
        int y = this.m_252907_();
        int color = this.buttonColor();
        // When m_198029_() is true, the fill is raised by 24 per channel before either layout
        // draws it.
        if (this.m_198029_()) {
            color = brighten(color, 24);
        }

        int left = this.m_252754_();
        int right = left + this.f_93618_;
        int bottom = y + this.f_93619_;
        // These three icons take the round layout and return early, so the code after this block
        // only runs for MICROPHONE, SPEAKER and ADD.
        boolean callAction = this.icon == Icon.ANSWER || this.icon == Icon.HANG_UP || this.icon == Icon.BACK;
        if (callAction) {
            // With radius 20 the disc spans y-1 to y+39, which leaves the label at y+42 just below
            // it.
            int discY = y + 19;
            // The rim is darker than the fill, and the fill disc (radius 17) leaves a 3-pixel ring
            // of it showing.
            int ring = switch (this.icon) {
                case ANSWER -> 0xFF235E37;
                case HANG_UP -> 0xFF7D2422;
                case BACK -> 0xFF33233B;
                default -> 0xFF202625;
            };
            // Round button: drop shadow, colored rim, filled disc and a white glyph.
            fillPixelDisc(gui, centerX + 2, discY + 2, 20, 0x55000000);
            fillPixelDisc(gui, centerX, discY, 20, ring);
            fillPixelDisc(gui, centerX, discY, 17, color);
            // A 20-pixel-wide, 3-pixel-tall stripe near the top of the disc, tinted per icon.
            gui.m_280509_(centerX - 10, discY - 15, centerX + 10, discY - 12,
                    this.icon == Icon.ANSWER ? 0xFF72D884 : this.icon == Icon.HANG_UP ? 0xFFFF7068 : 0xFF9A73AD);
            if (this.icon == Icon.BACK) {
                renderBackIcon16(gui, centerX - 8, discY - 8, 0xFFFFFFFF);
            } else {
                renderHandset24(gui, centerX - 12, discY - 12, 0xFFFFFFFF);
            }
            Minecraft minecraft = Minecraft.m_91087_();
            String label = minecraft.f_91062_.m_92834_(
                this.m_6035_().getString(), PhoneTextRenderer.availableWidth(this.f_93618_));
            PhoneTextRenderer.drawCenteredString(
                gui, minecraft.f_91062_, label, centerX, y + 42, 0xFFF2F5F3);
            return;
        }

        // Rectangular button: drop shadow, pixel-rounded body, top highlight band, bottom shade.
        gui.m_280509_(left + 3, y + 3, right + 3, bottom + 3, 0x66000000);
        fillPixelButton(gui, left, y, right, bottom, color);
        int highlight = this.highlightColor();
        int shade = this.shadeColor();
        gui.m_280509_(left + 4, y + 3, right - 4, y + 7, highlight);
        gui.m_280509_(left + 4, bottom - 7, right - 4, bottom - 3, shade);
        // The outline is inset 1 pixel on every side so it sits inside the body.
        if (this.selected) {
            gui.m_280637_(left + 1, y + 1, this.f_93618_ - 2, this.f_93619_ - 2, 0xFFB7FFD0);
        }

        Minecraft minecraft = Minecraft.m_91087_();
        String label = minecraft.f_91062_.m_92834_(
            this.m_6035_().getString(), PhoneTextRenderer.availableWidth(
            this.icon == Icon.BACK ? this.f_93618_ - 46 : this.f_93618_ - 6));
        if (this.icon == Icon.BACK) {
            renderBackIcon16(gui, left + 10, y + (this.f_93619_ - 16) / 2, 0xFFFFFFFF);
            // 9 is the font's line height
            PhoneTextRenderer.drawCenteredString(gui, minecraft.f_91062_, label,
                centerX + 12, y + (this.f_93619_ - Math.round(9.0F * PhoneTextRenderer.scale())) / 2 + 1,
                0xFFFFFFFF);
        } else {
            // The icon is centred in the height above the 16 pixels kept for the label, with at
            // least 32 pixels of space. With height 40: contentHeight = max(32, 24) = 32, and
            // iconY = y + max(1, 0) = y + 1.
            int contentHeight = Math.max(32, this.f_93619_ - 16);
            int iconY = y + Math.max(1, (contentHeight - 32) / 2);
            renderIcon32(gui, centerX - 16, iconY, 0xFFFFFFFF);
            // The label baseline is 14 pixels above the bottom, inside the bottom shade band.
            PhoneTextRenderer.drawCenteredString(gui, minecraft.f_91062_, label, centerX, y + this.f_93619_ - 14,
                this.selected ? 0xFFFFFFFF : 0xFFF2F5F3);
        }
    }

    private int buttonColor() {
        return switch (this.icon) {
            case ANSWER -> 0xFF319B55;
            case HANG_UP -> 0xFFBE3935;
            case BACK -> 0xFF483653;
            // MICROPHONE, SPEAKER and ADD share this color, which turns green when selected. The
            // same holds in the two helpers below.
            default -> this.selected ? 0xFF397954 : 0xFF303638;
        };
    }

    private int highlightColor() {
        return switch (this.icon) {
            case ANSWER -> 0xFF61C67A;
            case HANG_UP -> 0xFFEB625B;
            case BACK -> 0xFF71557E;
            default -> this.selected ? 0xFF6DB68A : 0xFF596468;
        };
    }

    private int shadeColor() {
        return switch (this.icon) {
            case ANSWER -> 0xFF20763E;
            case HANG_UP -> 0xFF852522;
            case BACK -> 0xFF2A1F31;
            default -> this.selected ? 0xFF245A3A : 0xFF1E2426;
        };
    }

    private void renderIcon32(GuiGraphics gui, int x, int y, int color) {
        switch (this.icon) {
            case MICROPHONE -> {
                gui.m_280509_(x + 13, y + 2, x + 19, y + 4, color);
                gui.m_280509_(x + 10, y + 4, x + 22, y + 18, color);
                gui.m_280509_(x + 13, y + 18, x + 19, y + 21, color);
                gui.m_280509_(x + 6, y + 12, x + 9, y + 21, color);
                gui.m_280509_(x + 23, y + 12, x + 26, y + 21, color);
                gui.m_280509_(x + 8, y + 20, x + 24, y + 24, color);
                gui.m_280509_(x + 14, y + 23, x + 18, y + 28, color);
                gui.m_280509_(x + 9, y + 27, x + 23, y + 30, color);
                // For the microphone, selected adds a diagonal slash over the glyph.
                if (this.selected) {
                    slash32(gui, x, y, 0xFFFFB3B0);
                }
            }
            case SPEAKER -> {
                gui.m_280509_(x + 2, y + 12, x + 10, y + 21, color);
                gui.m_280509_(x + 9, y + 9, x + 14, y + 24, color);
                gui.m_280509_(x + 13, y + 6, x + 18, y + 27, color);
                gui.m_280509_(x + 21, y + 10, x + 24, y + 23, color);
                gui.m_280509_(x + 26, y + 13, x + 29, y + 20, color);
            }
            case ADD -> {
                gui.m_280509_(x + 6, y + 3, x + 15, y + 12, color);
                gui.m_280509_(x + 8, y + 12, x + 13, y + 17, color);
                gui.m_280509_(x + 4, y + 16, x + 17, y + 20, color);
                gui.m_280509_(x + 2, y + 20, x + 19, y + 28, color);
                gui.m_280509_(x + 24, y + 10, x + 28, y + 27, color);
                gui.m_280509_(x + 18, y + 16, x + 32, y + 21, color);
            }
            case ANSWER, HANG_UP -> {
                gui.m_280509_(x + 3, y + 8, x + 10, y + 16, color);
                gui.m_280509_(x + 7, y + 13, x + 13, y + 20, color);
                gui.m_280509_(x + 11, y + 17, x + 17, y + 24, color);
                gui.m_280509_(x + 15, y + 20, x + 23, y + 27, color);
                gui.m_280509_(x + 21, y + 17, x + 27, y + 24, color);
                gui.m_280509_(x + 25, y + 13, x + 30, y + 21, color);
            }
            case BACK -> {
                gui.m_280509_(x + 5, y + 14, x + 28, y + 19, color);
                gui.m_280509_(x + 5, y + 10, x + 12, y + 23, color);
                gui.m_280509_(x + 9, y + 6, x + 15, y + 27, color);
            }
        }
    }

    private static void renderBackIcon16(GuiGraphics gui, int x, int y, int color) {
        gui.m_280509_(x + 2, y + 7, x + 15, y + 10, color);
        gui.m_280509_(x + 2, y + 4, x + 6, y + 13, color);
        gui.m_280509_(x + 5, y + 2, x + 8, y + 15, color);
    }

    private static void renderHandset24(GuiGraphics gui, int x, int y, int color) {
        gui.m_280509_(x + 2, y + 6, x + 7, y + 12, color);
        gui.m_280509_(x + 5, y + 10, x + 10, y + 16, color);
        gui.m_280509_(x + 8, y + 14, x + 15, y + 19, color);
        gui.m_280509_(x + 13, y + 16, x + 20, y + 21, color);
        gui.m_280509_(x + 18, y + 13, x + 23, y + 19, color);
        gui.m_280509_(x + 21, y + 10, x + 24, y + 16, color);
    }

    /**
     * Stacks three boxes: a tall narrow one (inset 6 horizontally), a middle one (inset 3 on all
     * sides) and a wide short one (inset 7 vertically). For radius 20 their half-widths are 14, 17
     * and 20, with half-heights 20, 17 and 13, giving a stepped circle. A radius below 7 would
     * give boxes with swapped edges.
     */
    private static void fillPixelDisc(GuiGraphics gui, int centerX, int centerY, int radius, int color) {
        gui.m_280509_(centerX - radius + 6, centerY - radius, centerX + radius - 6, centerY + radius, color);
        gui.m_280509_(centerX - radius + 3, centerY - radius + 3, centerX + radius - 3, centerY + radius - 3, color);
        gui.m_280509_(centerX - radius, centerY - radius + 7, centerX + radius, centerY + radius - 7, color);
    }

    private static void slash32(GuiGraphics gui, int x, int y, int color) {
        // 14 overlapping 4x3 boxes, each 2 pixels down and right of the one before, running from
        // (x+2, y+2) to (x+32, y+31).
        for (int i = 0; i < 14; i++) {
            gui.m_280509_(x + 2 + i * 2, y + 2 + i * 2, x + 6 + i * 2, y + 5 + i * 2, color);
        }
    }

    private static void fillPixelButton(GuiGraphics gui, int left, int top, int right, int bottom, int color) {
        // One box is inset 3 pixels horizontally and one is inset 3 vertically. Their union leaves
        // a 3x3 notch at each corner.
        gui.m_280509_(left + 3, top, right - 3, bottom, color);
        gui.m_280509_(left, top + 3, right, bottom - 3, color);
    }

    /**
     * Adds amount to each RGB channel, caps each at 255 and keeps alpha. For example, 0xFF303638
     * brightened by 24 becomes 0xFF484E50.
     */
    private static int brighten(int color, int amount) {
        int red = Math.min(255, ((color >> 16) & 0xFF) + amount);
        int green = Math.min(255, ((color >> 8) & 0xFF) + amount);
        int blue = Math.min(255, (color & 0xFF) + amount);
        return (color & 0xFF000000) | (red << 16) | (green << 8) | blue;
    }
}
