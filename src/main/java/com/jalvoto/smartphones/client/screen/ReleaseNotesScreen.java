/*
 * Static release-notes page: a bordered card with the version line, a release subtitle and three
 * bulleted notes, then a compatibility list of label and value rows and a footer line. Everything
 * is drawn in the render method from fixed offsets below phoneY. The only widget is a back button
 * that always returns to AboutPhoneScreen.
 */
package com.jalvoto.smartphones.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class ReleaseNotesScreen extends PhoneScreen {

    ReleaseNotesScreen() {
        super(Component.m_237115_("screen.jalvoto_smartphones.release_notes.title"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"),
                        button -> f_96541_.m_91152_(new AboutPhoneScreen()))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20)
                .build());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        // The card is inset 18 pixels from each phone edge and drawn 104 pixels tall from
        // phoneY+54.
        int left = phoneX + 18;
        int right = phoneX + phoneWidth - 18;
        int top = phoneY + 54;
        int cardFill = isDarkTheme() ? 0xFF27302C : 0xFFF8F6F0;
        int cardBorder = isDarkTheme() ? 0xFF47524D : 0xFFD1D8D3;
        graphics.m_280509_(left, top, right, top + 104, cardFill);
        graphics.m_280637_(left, top, right - left, 104, cardBorder);
        // Both header lines are centred and clipped to the card width minus 20, leaving 10 pixels
        // of padding per side.
        PhoneTextRenderer.drawCenteredClippedString(graphics, f_96547_,
                Component.m_237113_("v0.44.59-forge-1.20.1"), phoneX + phoneWidth / 2,
                top + 8, (right - left) - 20, contentTextColor());
        PhoneTextRenderer.drawCenteredClippedString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.release_notes.release"),
                phoneX + phoneWidth / 2, top + 21, (right - left) - 20, secondaryTextColor());
        // Notes are spaced 18 pixels apart and indented 10 into the card.
        note(graphics, "screen.jalvoto_smartphones.release_notes.admin", left + 10, top + 39);
        note(graphics, "screen.jalvoto_smartphones.release_notes.migration", left + 10, top + 57);
        note(graphics, "screen.jalvoto_smartphones.release_notes.languages", left + 10, top + 75);
        // The compatibility block starts 12 pixels below the card's bottom edge; its rows are 22
        // apart.
        int infoTop = top + 116;
        PhoneTextRenderer.drawString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.release_notes.compatibility"),
                left, infoTop, contentTextColor(), false);
        compatibility(graphics, "Minecraft", "1.20.1", left, infoTop + 20);
        compatibility(graphics, "Forge", "47.4.10 – 47.4.x", left, infoTop + 42);
        compatibility(graphics, "Simple Voice Chat", "2.6.x", left, infoTop + 64);
        // This row's label and value are translated strings, resolved to plain text for
        // compatibility.
        compatibility(graphics, Component.m_237115_("screen.jalvoto_smartphones.release_notes.dedicated").getString(),
                Component.m_237115_("screen.jalvoto_smartphones.release_notes.supported").getString(), left, infoTop + 86);
        PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.release_notes.same_version"),
                phoneX + phoneWidth / 2, phoneY + 307, secondaryTextColor());
    }

    /**
     * Draws a 5-by-5 bullet and then the text 10 pixels to its right. The text is clipped so it
     * ends at phoneX+phoneWidth-28, which for the x used here is 10 pixels inside the card's right
     * edge.
     */
    private void note(GuiGraphics graphics, String key, int x, int y) {
        graphics.m_280509_(x, y + 3, x + 5, y + 8, 0xFF9A71B4);
        String text = Component.m_237115_(key).getString();
        text = PhoneTextRenderer.clip(f_96547_, text, phoneX + phoneWidth - 28 - (x + 10));
        PhoneTextRenderer.drawString(graphics, f_96547_, text, x + 10, y, secondaryTextColor(), false);
    }

    private void compatibility(GuiGraphics graphics, String label, String value, int x, int y) {
        // Rows run from x+4 to phoneX+phoneWidth-22. With x at left, that is phoneWidth-44 wide.
        int entryWidth = (phoneX + phoneWidth - 22) - (x + 4);
        int valueWidth = Math.min(PhoneTextRenderer.availableWidth(104), f_96547_.m_92895_(value));
        String clippedValue = f_96547_.m_92834_(value, valueWidth);
        // The value gets its width first, capped by availableWidth(104). The label gets the rest
        // minus a 12-pixel gap, with a floor of 1 so the clip width is never zero or negative.
        int labelWidth = Math.max(1, PhoneTextRenderer.availableWidth(entryWidth) - valueWidth - 12);
        String clippedLabel = f_96547_.m_92834_(label, labelWidth);
        PhoneTextRenderer.drawString(graphics, f_96547_, clippedLabel, x + 4, y, secondaryTextColor(), false);
        // The value is right-aligned: its scaled width is subtracted from the row's right edge.
        PhoneTextRenderer.drawString(graphics, f_96547_, clippedValue,
                phoneX + phoneWidth - 22 - Math.round(f_96547_.m_92895_(clippedValue) * PhoneTextRenderer.scale()),
                y, contentTextColor(), false);
    }
}
