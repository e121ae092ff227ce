/*
 * Draws a 42-pixel-tall clickable row for one contact and runs the caller's action when the row is
 * activated. The row shows an avatar, the display name, a subtitle that can be prefixed by a
 * presence-colored dot, and an optional trailing label at the right edge. Theme, high-contrast and
 * accent colors are read from ClientPhoneState settings on every draw, so a settings change shows
 * on the next frame without rebuilding the row. Horizontal space for the name and subtitle shrinks
 * when trailing text is present.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.PhoneSettings;
import com.jalvoto.smartphones.network.PhoneSnapshot;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class ContactRowButton extends PhoneAbstractButton {
    private final PhoneSnapshot.Contact contact;
    private final Component subtitle;
    private final boolean presenceColor;
    private final Component trailing;
    private final Runnable action;
    /**
     * Built once from the contact's id and name, so the avatar stays tied to this contact for the
     * row's whole lifetime.
     */
    private final PlayerAvatar avatar;

    ContactRowButton(
            int x,
            int y,
            int width,
            PhoneSnapshot.Contact contact,
            Component subtitle,
            boolean presenceColor,
            Component trailing,
            Runnable action
    ) {
        // The label is the resolved display name, and the height of 42 leaves a 6-pixel margin
        // below the avatar frame, which runs from y+6 to y+36.
        super(x, y, width, 42, Component.m_237113_(ClientPhoneState.displayName(contact)));
        this.contact = contact;
        this.subtitle = subtitle;
        this.presenceColor = presenceColor;
        this.trailing = trailing;
        this.action = action;
        this.avatar = new PlayerAvatar(contact.id(), contact.name());
        // The tooltip uses the same label that is drawn as the name, so a name shortened to fit
        // the row can still be read in full.
        this.m_257544_(Tooltip.m_257550_(m_6035_()));
    }

    @Override
    public void m_5691_() {
        // The row holds no navigation logic of its own and only runs the supplied action.
        action.run();
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        m_168802_(output);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        PhoneSettings settings = ClientPhoneState.get().settings();
        // Only the exact string "dark" selects the dark palette, and any other theme value falls
        // back to light.
        boolean dark = settings.themeMode().equals("dark");
        boolean highContrast = settings.highContrast();
        int background = highContrast
                ? (dark ? 0xFF050706 : 0xFFFFFFFF)
                : (dark ? 0xFF252D2A : 0xFFF8F6F0);
        // This shade replaces the high-contrast background as well, so when m_198029_() is true a
        // high-contrast row uses the normal highlight color.
        if (m_198029_()) {
            background = dark ? 0xFF34403B : 0xFFE7EFE8;
        }
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, background);
        // A 1-pixel divider along the bottom edge that starts at x+43, under the text column
        // rather than under the avatar.
        graphics.m_280509_(
                m_252754_() + 43,
                m_252907_() + f_93619_ - 1,
                m_252754_() + f_93618_,
                m_252907_() + f_93619_,
                highContrast ? (dark ? 0xFFFFFFFF : 0xFF050706) : (dark ? 0xFF3C4742 : 0xFFD5DCD6)
        );
        // The outline is drawn only in high-contrast mode.
        if (highContrast) {
            graphics.m_280637_(
                    m_252754_(),
                    m_252907_(),
                    f_93618_,
                    f_93619_,
                    dark ? 0xFFFFFFFF : 0xFF050706
            );
        }
        // A 3-pixel accent stripe on the left edge, drawn after the outline so it sits on top of
        // it.
        if (m_198029_()) {
            graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + 3, m_252907_() + f_93619_,
                    ClientPhoneState.get().settings().accentColor());
        }
        Minecraft minecraft = Minecraft.m_91087_();
        // The 30x30 dark frame sits behind the 26-pixel avatar drawn at offset 8, which leaves a
        // 2-pixel border on each side.
        graphics.m_280509_(m_252754_() + 6, m_252907_() + 6, m_252754_() + 36, m_252907_() + 36, 0xFF111512);
        avatar.render(graphics, m_252754_() + 8, m_252907_() + 8, 26);
        int primary = highContrast
                ? (dark ? 0xFFFFFFFF : 0xFF050706)
                : (dark ? 0xFFF0F3F1 : 0xFF24352D);
        // Space reserved to the right of the name is 52 pixels without trailing text and 78 with
        // it, so a 200-wide row with a trailing label passes availableWidth(122) to the clipping
        // call.
        int trailingWidth = trailing.getString().isEmpty() ? 52 : 78;
        String name = minecraft.f_91062_.m_92834_(
                m_6035_().getString(),
                PhoneTextRenderer.availableWidth(f_93618_ - trailingWidth)
        );
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, name, m_252754_() + 43, m_252907_() + 8, primary,
                false);
        // In high contrast the subtitle reuses the primary color, although presence coloring below
        // still overrides it.
        int secondary = highContrast
                ? primary
                : (dark ? 0xFF9AA39F : 0xFF536158);
        if (presenceColor) {
            secondary = PresenceUi.color(contact.status(), dark);
        }
        int subtitleX = m_252754_() + 43;
        if (presenceColor) {
            // Small rounded presence dot in front of the subtitle
            int dotX = m_252754_() + 47;
            int dotY = m_252907_() + 28;
            // Two overlapping rectangles, 4x6 and 6x4, approximate a 6x6 round dot centered on
            // (dotX, dotY).
            graphics.m_280509_(dotX - 2, dotY - 3, dotX + 2, dotY + 3, secondary);
            graphics.m_280509_(dotX - 3, dotY - 2, dotX + 3, dotY + 2, secondary);
            // The subtitle shifts from x+43 to x+54 so it starts past the dot, whose right edge is
            // at x+50.
            subtitleX = m_252754_() + 54;
        }
        // The subtitle reserve is 8 or 30 pixels plus the subtitle's left offset, so with a dot
        // and a trailing label it is 30 + 54 = 84, and a 200-wide row passes availableWidth(116).
        int subtitleWidth = trailing.getString().isEmpty() ? 8 : 30;
        subtitleWidth += subtitleX - m_252754_();
        String clippedSubtitle = minecraft.f_91062_.m_92834_(
                subtitle.getString(),
                PhoneTextRenderer.availableWidth(f_93618_ - subtitleWidth)
        );
        PhoneTextRenderer.drawString(
                graphics,
                minecraft.f_91062_,
                clippedSubtitle,
                subtitleX,
                m_252907_() + 23,
                secondary,
                false
        );
        // Trailing text is centered on a point 15 pixels in from the right edge and is skipped
        // when its string is empty.
        if (!trailing.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(
                    graphics,
                    minecraft.f_91062_,
                    trailing,
                    m_252754_() + f_93618_ - 15,
                    m_252907_() + 16,
                    dark ? 0xFFE8ECE9 : 0xFF395B4A
            );
        }
    }
}
