/*
 * Lets the player pick a visual theme, light or dark mode and an accent colour, and restore a
 * theme's default accent and wallpaper. The constructor copies the four values from
 * ClientPhoneState. Theme cards, swatches and buttons edit those copies and call save, which sends
 * the current settings with only the theme fields replaced through withTheme. Choosing a theme
 * card resets accent and wallpaper to that theme's defaults, so a custom accent chosen earlier is
 * lost.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.PhoneSettings;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.SaveSettingsPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public final class ThemeScreen extends PhoneScreen {
    /**
     * Swatch colours in display order. Index i also picks the translation key accent.i and the x
     * offset 30 + i*20, so the nine entries span from phoneX+30 to phoneX+206.
     */
    private static final int[] ACCENTS = {0xFF23352D, 0xFF395B64, 0xFF6A4C73, 0xFF8A3F32, 0xFF4CDD2E, 0xFF5A9FC7, 0xFFC77B9F, 0xFF8A5A44, 0xFF405D44};

    private String visualTheme;
    private String themeMode;
    private int accentColor;
    private String wallpaper;
    private Button modeButton;
    private Component status = Component.m_237119_();

    ThemeScreen() {
        super(Component.m_237115_("screen.jalvoto_smartphones.settings.theme_page"));
        PhoneSettings settings = ClientPhoneState.get().settings();
        // Normalised before use, because each ThemeOptionButton compares this value with its own
        // id using equals.
        this.visualTheme = PhoneSettings.normalizeVisualTheme(settings.visualTheme());
        this.themeMode = settings.themeMode();
        this.accentColor = settings.accentColor();
        this.wallpaper = settings.wallpaper();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.m_142416_(PhoneButton.builder(Component.m_237113_("‹"), b -> this.f_96541_.m_91152_(new SettingsScreen(SettingsScreen.PAGE_DISPLAY)))
                .bounds(this.phoneX + 10, this.appBarButtonY(), 24, 20).build());
        this.modeButton = this.m_142416_(PhoneButton.builder(this.modeValue(), b -> {
            // Dark becomes light and any other value becomes dark.
            this.themeMode = this.themeMode.equals("dark") ? "light" : "dark";
            b.m_93666_(this.modeValue());
            this.save();
        }).bounds(this.phoneX + 130, this.phoneY + 57, 92, 20).build());

        // Six cards in a grid of two columns by three rows.
        this.addTheme("classic", 0, 0);
        this.addTheme("redstone", 1, 0);
        this.addTheme("ender", 0, 1);
        this.addTheme("allcmenes", 1, 1);
        this.addTheme("sky", 0, 2);
        this.addTheme("blush", 1, 2);

        for (int i = 0; i < ACCENTS.length; i++) {
            int color = ACCENTS[i];
            // The supplier reads accentColor on each call, so the swatch state follows later
            // clicks and the restore button.
            this.m_142416_(new ColorSwatchButton(this.phoneX + 30 + i * 20, this.phoneY + 290, 16, color,
                    Component.m_237115_("screen.jalvoto_smartphones.accent." + i), chosen -> {
                this.accentColor = chosen;
                this.save();
            }, () -> this.accentColor));
        }

        this.m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.settings.theme_restore"), b -> {
            // Restore uses the current visualTheme's defaults and leaves themeMode alone.
            this.accentColor = PhoneThemePalette.defaultAccent(this.visualTheme);
            this.wallpaper = PhoneThemePalette.defaultWallpaper(this.visualTheme);
            this.save();
        }).bounds(this.phoneX + 58, this.phoneY + 316, this.phoneWidth - 116, 20).build());
    }

    /**
     * Worked example: if phoneWidth were 240, cardWidth is (240 - 34) / 2 = 103. Column 1 then
     * sits at phoneX+123, and row 2 at phoneY+210. Rows are 57 tall with a 4-pixel gap, so the
     * last row ends at phoneY+267, above the accent label at 275.
     */
    private void addTheme(String theme, int column, int row) {
        int gap = 6;
        int cardWidth = (this.phoneWidth - 28 - gap) / 2;
        int x = this.phoneX + 14 + column * (cardWidth + gap);
        int y = this.phoneY + 88 + row * 61;
        this.m_142416_(new ThemeOptionButton(x, y, cardWidth, 57, theme,
                Component.m_237115_("screen.jalvoto_smartphones.visual_theme." + theme),
                Component.m_237115_("screen.jalvoto_smartphones.visual_theme." + theme + ".description"),
                () -> this.visualTheme,
                () -> {
                    this.visualTheme = theme;
                    this.accentColor = PhoneThemePalette.defaultAccent(theme);
                    this.wallpaper = PhoneThemePalette.defaultWallpaper(theme);
                    this.save();
                }));
    }

    private Component modeValue() {
        return Component.m_237115_("screen.jalvoto_smartphones.theme." + this.themeMode);
    }

    /**
     * The status is set before the payload is sent. withTheme keeps every setting apart from the
     * four theme values.
     */
    private void save() {
        this.status = Component.m_237115_("screen.jalvoto_smartphones.settings.theme_applied");
        PhoneSettings current = ClientPhoneState.get().settings();
        PacketDistributor.sendToServer(new SaveSettingsPayload(
                current.withTheme(this.visualTheme, this.themeMode, this.accentColor, this.wallpaper)));
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        this.renderHeader(guiGraphics);
        PhoneTextRenderer.drawString(guiGraphics, this.f_96547_, Component.m_237115_("screen.jalvoto_smartphones.settings.theme_mode"), this.phoneX + 18, this.phoneY + 63, this.contentTextColor(), false);
        PhoneTextRenderer.drawString(guiGraphics, this.f_96547_, Component.m_237115_("screen.jalvoto_smartphones.settings.theme_style"), this.phoneX + 18, this.phoneY + 79, this.secondaryTextColor(), false);
        PhoneTextRenderer.drawString(guiGraphics, this.f_96547_, Component.m_237115_("screen.jalvoto_smartphones.settings.accent"), this.phoneX + 18, this.phoneY + 275, this.contentTextColor(), false);
        // Nothing is drawn until a save has set the status.
        if (!this.status.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(guiGraphics, this.f_96547_, this.status, this.phoneX + this.phoneWidth / 2, this.phoneY + 341, successTextColor());
        }
    }
}
