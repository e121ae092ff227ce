/*
 * Provides a Button whose frame, text colour and press sound follow the phone settings, plus a
 * Builder whose chained calls keep returning PhoneButton.Builder. Screens create these through
 * builder(...).bounds(...).build(). The build method hands PhoneButton's constructor to
 * Button.Builder, so the result is a PhoneButton. Colours are picked on each draw from the
 * ClientPhoneState settings, with fixed greys whenever f_93623_ is false.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.client.TypingSoundPlayer;
import com.jalvoto.smartphones.data.PhoneSettings;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

/**
 * Button drawn with the phone's themed frame, highlight and shadow, playing the phone click sound.
 */
final class PhoneButton extends Button {
    private PhoneButton(Button.Builder builder) {
        super(builder);
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    @Override
    public void m_7435_(SoundManager soundManager) {
        // Ignores the given sound manager and plays the phone's own click instead.
        TypingSoundPlayer.playButtonClick();
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        PhoneSettings settings = ClientPhoneState.get().settings();
        boolean highContrast = settings.highContrast();
        // Inactive buttons use fixed greys whatever the theme. High contrast replaces the outer
        // frame, highlight and shadow but keeps the theme's body colour.
        int outer = highContrast && f_93623_ ? 0xFFF1F3F2
                : (f_93623_ ? 0xFF171A1C : 0xFF202224);
        int body = !f_93623_ ? 0xFF333638
                : PhoneThemePalette.buttonBody(settings, m_198029_());
        int highlight = highContrast && f_93623_ ? 0xFFBFC5C2
                : (!f_93623_ ? 0xFF4A4D4F
                : PhoneThemePalette.buttonHighlight(settings, m_198029_()));
        int shadow = highContrast && f_93623_ ? 0xFF050706
                : (!f_93623_ ? 0xFF242628 : PhoneThemePalette.buttonShadow(settings));

        int x = m_252754_();
        int y = m_252907_();

        // Two overlapping rectangles leave the 2x2 corners empty. The body is inset 2 on each side
        // and 3 at the bottom.
        graphics.m_280509_(x + 2, y, x + f_93618_ - 2, y + this.f_93619_, outer);
        graphics.m_280509_(x, y + 2, x + f_93618_, y + this.f_93619_ - 2, outer);
        graphics.m_280509_(x + 2, y + 2, x + f_93618_ - 2, y + this.f_93619_ - 3, body);
        // On the allcmenes theme the right half of the body and of the top highlight get their own
        // colours, making a two-tone button; inactive buttons skip this.
        boolean allcmenes = f_93623_ && PhoneThemePalette.id(settings).equals("allcmenes");
        if (allcmenes) {
            graphics.m_280509_(x + f_93618_ / 2, y + 2, x + f_93618_ - 2, y + this.f_93619_ - 3,
                    PhoneThemePalette.allcmenesButtonBody(m_198029_()));
        }
        // The highlight runs along the top and left inner edges and the shadow along the bottom
        // and right.
        graphics.m_280509_(x + 3, y + 2, x + f_93618_ - 3, y + 4, highlight);
        if (allcmenes) {
            graphics.m_280509_(x + f_93618_ / 2, y + 2, x + f_93618_ - 3, y + 4,
                    PhoneThemePalette.allcmenesButtonHighlight(m_198029_()));
        }
        graphics.m_280509_(x + 2, y + 3, x + 4, y + this.f_93619_ - 4, highlight);
        graphics.m_280509_(x + 3, y + this.f_93619_ - 5, x + f_93618_ - 2, y + this.f_93619_ - 2, shadow);
        graphics.m_280509_(x + f_93618_ - 4, y + 3, x + f_93618_ - 2, y + this.f_93619_ - 3, shadow);

        Minecraft minecraft = Minecraft.m_91087_();
        // Text is clipped to the width minus 8, with a floor of 1, so very narrow buttons still
        // pass a positive width.
        String text = PhoneTextRenderer.clip(minecraft.f_91062_, this.m_6035_().getString(), Math.max(1, this.f_93618_ - 8));
        String theme = PhoneThemePalette.id(settings);
        // When active, the sky theme always uses dark text, and the allcmenes and blush themes use
        // it only while hovered. All other active cases use light text.
        boolean brightHover = m_198029_() && (theme.equals("allcmenes") || theme.equals("sky") || theme.equals("blush"));
        int textColor = !f_93623_ ? 0xFFC3C8C5
                : (theme.equals("sky") || brightHover) ? 0xFF101210 : 0xFFF1F3F2;
        // Vertical centring subtracts 9 scaled by the text scale. A 20-high button at scale 1 puts
        // the text top at (20-9)/2+1 = 6.
        PhoneTextRenderer.drawCenteredString(graphics, minecraft.f_91062_, text, x + f_93618_ / 2,
                y + (this.f_93619_ - Math.round(9 * PhoneTextRenderer.scale())) / 2 + 1, textColor);
    }

    /**
     * Each inherited setter is overridden to call a local method, and that method calls the
     * Button.Builder version through super and returns this. Because the local methods go through
     * super, the pairs do not call each other in a loop.
     */
    static final class Builder extends Button.Builder {
        Builder(Component message, OnPress onPress) {
            super(message, onPress);
        }

        public Builder pos(int x, int y) {
            super.m_252794_(x, y);
            return this;
        }

        public Builder width(int width) {
            super.m_252780_(width);
            return this;
        }

        public Builder size(int width, int height) {
            super.m_253046_(width, height);
            return this;
        }

        public Builder bounds(int x, int y, int width, int height) {
            super.m_252987_(x, y, width, height);
            return this;
        }

        public Builder tooltip(@Nullable Tooltip tooltip) {
            super.m_257505_(tooltip);
            return this;
        }

        public Builder createNarration(CreateNarration createNarration) {
            super.m_252778_(createNarration);
            return this;
        }

        /**
         * super.build is handed PhoneButton::new, so the cast always holds.
         */
        public PhoneButton build() {
            return (PhoneButton) super.build(PhoneButton::new);
        }

        /**
         * Routes the inherited build entry point to build(), so code holding a plain
         * Button.Builder still gets a PhoneButton.
         */
        @Override
        public Button m_253136_() {
            return build();
        }

        @Override
        public Button.Builder m_252778_(CreateNarration narration) {
            return createNarration(narration);
        }

        @Override
        public Button.Builder m_257505_(@Nullable Tooltip tooltip) {
            return tooltip(tooltip);
        }

        @Override
        public Button.Builder m_252987_(int x, int y, int width, int height) {
            return bounds(x, y, width, height);
        }

        @Override
        public Button.Builder m_253046_(int width, int height) {
            return size(width, height);
        }

        @Override
        public Button.Builder m_252780_(int width) {
            return width(width);
        }

        @Override
        public Button.Builder m_252794_(int x, int y) {
            return pos(x, y);
        }
    }
}
