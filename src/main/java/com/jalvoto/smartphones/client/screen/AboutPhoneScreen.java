/*
 * Builds the phone's About page from the current ClientPhoneState snapshot. It shows a device card
 * with an activation pill, a two-by-two information grid with owner, number, model and system, and
 * an identity hint card. Below these sit a back button to SettingsScreen and an action button to
 * ReleaseNotesScreen, both added in m_7856_. Each card is placed at a fixed offset from phoneY:
 * device 54–140, section label 150, grid 164–260, identity 269–309, action button 314–342.
 * Together these stack without overlap, so moving one card means shifting the ones below. Colours
 * and accent are recomputed from settings on each render call.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.network.PhoneSnapshot;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class AboutPhoneScreen extends PhoneScreen {
    AboutPhoneScreen() {
        super(Component.m_237115_("screen.jalvoto_smartphones.about.title"));
    }

    @Override
    protected void m_7856_() {
        // super.m_7856_ runs first because phoneX, phoneY and phoneWidth used for placement come
        // from the base screen.
        super.m_7856_();
        this.m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> this.f_96541_.m_91152_(new SettingsScreen())).bounds(this.phoneX + 10, this.appBarButtonY(), 24, 20).build());

        // The action button spans the same 16-pixel side margins as the cards above it.
        this.m_142416_(new AboutPhoneActionButton(this.phoneX + 16, this.phoneY + 314, this.phoneWidth - 32, 28, Component.m_237115_("screen.jalvoto_smartphones.release_notes.open"), Component.m_237113_("v0.44.59-forge-1.20.1"), () -> this.f_96541_.m_91152_(new ReleaseNotesScreen())));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(g, mouseX, mouseY, partialTick);
        this.renderHeader(g);

        PhoneSnapshot state = ClientPhoneState.get();
        // A null or blank owner name falls back to the translated unclaimed text, so the owner
        // cell is never empty.
        String owner = state.phoneOwnerName() != null && !state.phoneOwnerName().isBlank() ? state.phoneOwnerName() : Component.m_237115_("screen.jalvoto_smartphones.about.unclaimed").getString();
        // Only positive numbers count as assigned; zero or negative shows a dash, and the same
        // test sets the activated flag for the device card.
        String number = state.phoneNumber() > 0 ? "#" + state.phoneNumber() : "—";

        this.renderDeviceCard(g, state.phoneNumber() > 0);

        PhoneTextRenderer.drawString(g, this.f_96547_, Component.m_237115_("screen.jalvoto_smartphones.about.device_info"), this.phoneX + 18, this.phoneY + 150, this.secondaryTextColor(), false);
        this.renderInformationCard(g, owner, number);
        this.renderIdentityCard(g);
    }

    private void renderDeviceCard(GuiGraphics g, boolean activated) {
        int left = this.phoneX + 16;
        int top = this.phoneY + 54;
        int right = this.phoneX + this.phoneWidth - 16;
        int bottom = top + 86;
        int card = PhoneThemePalette.surface(ClientPhoneState.get().settings(), false);
        int border = PhoneThemePalette.divider(ClientPhoneState.get().settings());
        fillPixelRounded(g, left, top, right, bottom, card);
        // A 3-pixel accent band along the top, inset 4 pixels so it stays clear of the stepped
        // corners.
        g.m_280509_(left + 4, top, right - 4, top + 3, this.visualAccent());
        // The outline is inset one pixel sideways and two vertically to sit inside the rounded
        // fill.
        g.m_280637_(left + 1, top + 2, right - left - 2, bottom - top - 4, border);

        this.renderDeviceIllustration(g, left + 13, top + 13);

        int textX = left + 75;
        PhoneTextRenderer.drawString(g, this.f_96547_, Component.m_237113_("ORBITEL"), textX, top + 13, this.visualAccent(), false);
        PhoneTextRenderer.drawString(g, this.f_96547_, Component.m_237113_("np-01"), textX, top + 29, this.contentTextColor(), false);
        PhoneTextRenderer.drawString(g, this.f_96547_, Component.m_237115_("screen.jalvoto_smartphones.about.device"), textX, top + 43, this.secondaryTextColor(), false);

        int pillColor = this.isDarkTheme() ? 0xFF1D3426 : 0xFFDDEEE2;
        fillPixelRounded(g, textX, top + 61, right - 12, top + 77, pillColor);
        int statusColor = activated ? this.successTextColor() : this.warningTextColor();
        renderStatusDot(g, textX + 10, top + 69, statusColor);
        String status = Component.m_237115_(activated ? "screen.jalvoto_smartphones.about.activated" : "screen.jalvoto_smartphones.about.unclaimed").getString();
        // Text is trimmed so it ends 36 pixels before the card's right edge: 19 for the dot and
        // left gap, plus 12 for the pill's right inset and a little padding.
        status = this.f_96547_.m_92834_(status, PhoneTextRenderer.availableWidth(right - textX - 36));
        PhoneTextRenderer.drawString(g, this.f_96547_, status, textX + 19, top + 65, statusColor, false);
    }

    private void renderDeviceIllustration(GuiGraphics g, int x, int y) {
        int accent = this.visualAccent();
        int screen = this.isDarkTheme() ? 0xFF202925 : 0xFFF0F3EF;
        // The shadow is drawn first, offset 4 right and 3 down, so the body drawn over it leaves
        // only a dark edge showing.
        g.m_280509_(x + 4, y + 3, x + 46, y + 65, 0x33000000);
        fillPixelRounded(g, x, y, x + 43, y + 62, 0xFF090C11);
        g.m_280509_(x + 4, y + 6, x + 39, y + 53, screen);
        g.m_280509_(x + 4, y + 6, x + 39, y + 12, accent);
        g.m_280509_(x + 8, y + 18, x + 35, y + 20, this.isDarkTheme() ? 0xFF56645E : 0xFFB7C2BC);
        g.m_280509_(x + 8, y + 24, x + 29, y + 26, this.isDarkTheme() ? 0xFF46544E : 0xFFC7D0CB);
        g.m_280509_(x + 7, y + 42, x + 36, y + 50, this.isDarkTheme() ? 0xAA121916 : 0xAADCE4DF);
        g.m_280509_(x + 11, y + 44, x + 16, y + 48, accent);
        g.m_280509_(x + 20, y + 44, x + 25, y + 48, accent);
        g.m_280509_(x + 29, y + 44, x + 34, y + 48, accent);
        g.m_280509_(x + 15, y + 2, x + 28, y + 4, 0xFF56606C);
        g.m_280509_(x + 18, y + 56, x + 25, y + 58, 0xFF737C88);
    }

    private void renderInformationCard(GuiGraphics g, String owner, String number) {
        int left = this.phoneX + 16;
        int top = this.phoneY + 164;
        int right = this.phoneX + this.phoneWidth - 16;
        int bottom = top + 96;
        // The grid splits at the phone's horizontal centre and 48 pixels down. The right and
        // bottom cells start one pixel past the divider lines so text never sits on them.
        int middleX = this.phoneX + this.phoneWidth / 2;
        int middleY = top + 48;
        int card = PhoneThemePalette.surface(ClientPhoneState.get().settings(), false);
        int divider = PhoneThemePalette.divider(ClientPhoneState.get().settings());

        fillPixelRounded(g, left, top, right, bottom, card);
        g.m_280509_(middleX, top + 8, middleX + 1, bottom - 8, divider);
        g.m_280509_(left + 8, middleY, right - 8, middleY + 1, divider);

        // The fourth argument chooses the icon drawn by renderInformationIcon; the last two cells
        // get fixed text rather than snapshot data.
        this.drawInformationCell(g, left, top, middleX - left, 0, "screen.jalvoto_smartphones.about.owner", owner);
        this.drawInformationCell(g, middleX + 1, top, right - middleX - 1, 1, "screen.jalvoto_smartphones.about.number", number);
        this.drawInformationCell(g, left, middleY + 1, middleX - left, 2, "screen.jalvoto_smartphones.about.model", "np-01");
        this.drawInformationCell(g, middleX + 1, middleY + 1, right - middleX - 1, 3, "screen.jalvoto_smartphones.about.system", "Orbitel OS 1.0");
    }

    private void drawInformationCell(GuiGraphics g, int x, int y, int width, int icon, String labelKey, String value) {
        renderInformationIcon(g, x + 9, y + 10, icon);
        int textX = x + 29;
        // Text starts 29 pixels into the cell and 36 is subtracted, leaving a 7-pixel right
        // margin; both label and value are clipped to it.
        int available = width - 36;
        String label = PhoneTextRenderer.clip(this.f_96547_, Component.m_237115_(labelKey).getString(), available);
        String clippedValue = PhoneTextRenderer.clip(this.f_96547_, value, available);
        PhoneTextRenderer.drawString(g, this.f_96547_, label, textX, y + 8, this.secondaryTextColor(), false);
        PhoneTextRenderer.drawString(g, this.f_96547_, clippedValue, textX, y + 24, this.contentTextColor(), false);
    }

    private void renderInformationIcon(GuiGraphics g, int x, int y, int type) {
        int color = this.visualAccent();
        // Values 0, 1 and 2 get their own shapes, and any other value, including 3, draws the
        // four-square icon.
        if (type == 0) {
            g.m_280509_(x + 4, y, x + 10, y + 6, color);
            g.m_280509_(x + 2, y + 7, x + 12, y + 13, color);
            g.m_280509_(x, y + 10, x + 14, y + 14, color);
        } else if (type == 1) {
            g.m_280637_(x + 1, y, 12, 15, color);
            g.m_280509_(x + 4, y + 4, x + 10, y + 6, color);
            g.m_280509_(x + 4, y + 9, x + 10, y + 11, color);
        } else if (type == 2) {
            g.m_280509_(x + 2, y, x + 12, y + 15, color);
            // The inner panel is filled with the card surface colour, so the icon reads as a frame
            // around a screen.
            g.m_280509_(x + 4, y + 2, x + 10, y + 11, PhoneThemePalette.surface(ClientPhoneState.get().settings(), false));
            g.m_280509_(x + 6, y + 13, x + 8, y + 14, 0xFFE8ECE9);
        } else {
            g.m_280509_(x, y + 1, x + 6, y + 7, color);
            g.m_280509_(x + 8, y + 1, x + 14, y + 7, color);
            g.m_280509_(x, y + 9, x + 6, y + 15, color);
            g.m_280509_(x + 8, y + 9, x + 14, y + 15, color);
        }
    }

    private void renderIdentityCard(GuiGraphics g) {
        int left = this.phoneX + 16;
        int top = this.phoneY + 269;
        int right = this.phoneX + this.phoneWidth - 16;
        int bottom = top + 40;
        int card = PhoneThemePalette.surface(ClientPhoneState.get().settings(), true);
        fillPixelRounded(g, left, top, right, bottom, card);
        renderChipIcon(g, left + 10, top + 8);
        PhoneTextRenderer.drawString(g, this.f_96547_, Component.m_237115_("screen.jalvoto_smartphones.about.identity_title"), left + 41, top + 6, this.contentTextColor(), false);
        // The hint wraps to the card width less the 41-pixel text indent and a right margin. Only
        // the first two lines are drawn, 9 pixels apart, and any further lines are dropped to fit
        // the 40-pixel card.
        List<FormattedCharSequence> hintLines = this.f_96547_.m_92923_(Component.m_237115_("screen.jalvoto_smartphones.about.owner_hint"), PhoneTextRenderer.availableWidth(right - left - 50));
        for (int index = 0; index < Math.min(2, hintLines.size()); index++) {
            PhoneTextRenderer.drawString(g, this.f_96547_, hintLines.get(index), left + 41, top + 20 + index * 9, this.secondaryTextColor(), false);
        }
    }

    private void renderChipIcon(GuiGraphics g, int x, int y) {
        int color = this.visualAccent();
        // Two crossing rectangles give the chip body its clipped corners; the core and four side
        // pads use readableTextOn so they contrast with the accent.
        g.m_280509_(x + 3, y, x + 18, y + 21, color);
        g.m_280509_(x, y + 3, x + 21, y + 18, color);
        int core = PhoneThemePalette.readableTextOn(color);
        g.m_280509_(x + 6, y + 5, x + 15, y + 16, core);
        g.m_280509_(x + 3, y + 7, x + 6, y + 9, core);
        g.m_280509_(x + 15, y + 7, x + 18, y + 9, core);
        g.m_280509_(x + 3, y + 12, x + 6, y + 14, core);
        g.m_280509_(x + 15, y + 12, x + 18, y + 14, core);
    }

    private static void renderStatusDot(GuiGraphics g, int x, int y, int color) {
        // A 4×6 and a 6×4 rectangle centred on (x, y) combine into a small rounded dot.
        g.m_280509_(x - 2, y - 3, x + 2, y + 3, color);
        g.m_280509_(x - 3, y - 2, x + 3, y + 2, color);
    }

    private int visualAccent() {
        // Same accent rule as AboutPhoneActionButton, so the button and cards share one accent
        // colour in either theme.
        return this.isDarkTheme() ? PhoneThemePalette.buttonHighlight(ClientPhoneState.get().settings(), false) : ClientPhoneState.get().settings().accentColor();
    }

    /**
     * Same stepped-corner fill as in AboutPhoneActionButton; changing one without the other makes
     * the button and cards look different.
     */
    private static void fillPixelRounded(GuiGraphics g, int left, int top, int right, int bottom, int color) {
        g.m_280509_(left + 3, top, right - 3, bottom, color);
        g.m_280509_(left + 1, top + 2, right - 1, bottom - 2, color);
        g.m_280509_(left, top + 3, right, bottom - 3, color);
    }
}
