/*
 * Lets the user edit a ConversationAppearance, covering theme, wallpaper, sent-bubble colour and
 * read receipts, and shows a live preview of the result. The screen keeps its own copy in the
 * appearance field. Each edit builds a new record with one field replaced, passes a fresh label to
 * the matching button through m_93666_ and sends the whole record to the server through save().
 * The wallpaper button hands the current copy to ConversationWallpaperScreen. m_88315_ draws the
 * labels and the preview from the same copy, so changes appear at once without waiting for a
 * server reply.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.ConversationAppearance;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.SaveConversationAppearancePayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public final class ConversationAppearanceScreen extends PhoneScreen {
    /**
     * The array order is the cycle order used by cycleTheme; a theme() value missing from this
     * list maps to index 0, so the next press gives "light".
     */
    private static final String[] THEMES = {"system", "light", "dark"};
    /**
     * Opaque ARGB colours, one swatch each; a colour's array index also selects its translation
     * key, bubble_color.0 to bubble_color.3.
     */
    private static final int[] BUBBLE_COLORS = {0xFF4F8A68, 0xFF4B7FA3, 0xFF8060A8, 0xFFA96855};
    /**
     * Replaced with a new record on every edit rather than mutated, so the lambdas below always
     * read the latest value.
     */
    private ConversationAppearance appearance;
    private Button themeButton;
    private Button backgroundButton;
    private Button readReceiptsButton;
    /**
     * Empty until the first save; m_88315_ draws it only when its text is non-empty.
     */
    private Component status = Component.m_237119_();

    public ConversationAppearanceScreen() {
        // The appearance is read from ClientPhoneState once, when the screen is constructed.
        this(ClientPhoneState.get().conversationAppearance());
    }

    ConversationAppearanceScreen(ConversationAppearance appearance) {
        super(Component.m_237115_("screen.jalvoto_smartphones.conversation_appearance"));
        this.appearance = appearance;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        m_142416_(PhoneButton.builder(Component.m_237113_("\u2039"), button -> f_96541_.m_91152_(new MessageSettingsScreen()))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20).build());
        themeButton = m_142416_(PhoneButton.builder(themeLabel(), button -> cycleTheme())
                .bounds(phoneX + 126, phoneY + 58, 96, 20).build());
        // The lambda reads the appearance field at click time, so the wallpaper screen receives
        // any theme, colour or receipt edits made before the click.
        backgroundButton = m_142416_(PhoneButton.builder(backgroundLabel(),
                button -> f_96541_.m_91152_(new ConversationWallpaperScreen(appearance))).bounds(phoneX + 126, phoneY + 94, 96, 20).build());
        // Swatches are 24 px apart from phoneX + 126, so index 3 starts at +198 and its 18 px
        // square ends at +216, inside the 96 px column (126 to 222) used by the other buttons.
        for (int index = 0; index < BUBBLE_COLORS.length; index++) {
            int color = BUBBLE_COLORS[index];
            m_142416_(new ColorSwatchButton(phoneX + 126 + index * 24, phoneY + 139, 18, color,
                    Component.m_237115_("screen.jalvoto_smartphones.bubble_color." + index), this::setBubbleColor,
                    () -> appearance.sentBubbleColor()));
        }
        readReceiptsButton = m_142416_(PhoneButton.builder(readReceiptsLabel(), button -> toggleReadReceipts())
                .bounds(phoneX + 170, phoneY + 166, 52, 20).build());
    }

    private void cycleTheme() {
        // Worked example: "dark" is index 2, so (2 + 1) % 3 = 0 and the next theme is "system".
        String next = THEMES[(indexOf(THEMES, appearance.theme()) + 1) % THEMES.length];
        appearance = new ConversationAppearance(next, appearance.background(), appearance.sentBubbleColor(), appearance.readReceipts());
        themeButton.m_93666_(themeLabel());
        save();
    }

    private void setBubbleColor(int color) {
        // No label to refresh here, because the swatches read the colour through their supplier.
        appearance = new ConversationAppearance(appearance.theme(), appearance.background(), color, appearance.readReceipts());
        save();
    }

    private void toggleReadReceipts() {
        appearance = new ConversationAppearance(appearance.theme(), appearance.background(), appearance.sentBubbleColor(),
                !appearance.readReceipts());
        readReceiptsButton.m_93666_(readReceiptsLabel());
        save();
    }

    private void save() {
        // The status is set as soon as the payload is sent and does not depend on any server
        // response.
        status = Component.m_237115_("screen.jalvoto_smartphones.appearance_saved");
        PacketDistributor.sendToServer(new SaveConversationAppearancePayload(appearance));
    }

    private Component themeLabel() {
        return Component.m_237115_("screen.jalvoto_smartphones.conversation_theme." + appearance.theme());
    }

    private Component backgroundLabel() {
        return Component.m_237115_("screen.jalvoto_smartphones.wallpaper." + appearance.background());
    }

    private Component readReceiptsLabel() {
        return Component.m_237115_(appearance.readReceipts()
                ? "screen.jalvoto_smartphones.on" : "screen.jalvoto_smartphones.off");
    }

    /**
     * Returns 0 when there is no match, including for null, because equals(null) is false for
     * every array entry.
     */
    private static int indexOf(String[] values, String value) {
        for (int index = 0; index < values.length; index++) {
            if (values[index].equals(value)) {
                return index;
            }
        }
        return 0;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        int labelColor = contentTextColor();
        PhoneTextRenderer.drawString(graphics, f_96547_, Component.m_237115_("screen.jalvoto_smartphones.conversation_theme"),
                phoneX + 18, phoneY + 64, labelColor, false);
        PhoneTextRenderer.drawString(graphics, f_96547_, Component.m_237115_("screen.jalvoto_smartphones.conversation_background"),
                phoneX + 18, phoneY + 100, labelColor, false);
        PhoneTextRenderer.drawString(graphics, f_96547_, Component.m_237115_("screen.jalvoto_smartphones.sent_bubble_color"),
                phoneX + 18, phoneY + 144, labelColor, false);
        PhoneTextRenderer.drawString(graphics, f_96547_, Component.m_237115_("screen.jalvoto_smartphones.read_receipts"),
                phoneX + 18, phoneY + 172, labelColor, false);
        ReadReceiptRenderer.renderEye(graphics, phoneX + 153, phoneY + 171, appearance.readReceipts());
        PhoneTextRenderer.drawString(graphics, f_96547_, Component.m_237115_("screen.jalvoto_smartphones.preview"),
                phoneX + 18, phoneY + 204, labelColor, false);
        renderPreview(graphics);
        if (!status.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, status, phoneX + phoneWidth / 2, phoneY + 302, successTextColor());
        }
    }

    /**
     * The preview box spans phoneY + 216 to phoneY + 286, 70 px tall, inset 18 px on both sides.
     */
    private void renderPreview(GuiGraphics graphics) {
        int left = phoneX + 18;
        int top = phoneY + 216;
        int right = phoneX + phoneWidth - 18;
        int bottom = phoneY + 286;
        // Combines the chosen appearance with the phone-wide isDarkTheme() result; the outcome
        // picks the outline, received-bubble and received-text colours.
        boolean dark = ConversationAppearanceRenderer.isDark(appearance, isDarkTheme());
        ConversationAppearanceRenderer.renderBackground(graphics, left, top, right, bottom, appearance, dark);
        graphics.m_280637_(left, top, right - left, bottom - top, dark ? 0xFF69736F : 0xFFBFC5C0);
        drawBubble(graphics, left + 8, top + 8, 68, 22, dark ? 0xFF39413E : 0xFFE4E7E3,
                Component.m_237115_("screen.jalvoto_smartphones.preview_received"), dark ? 0xFFF1F4F2 : 0xFF24352D);
        // right - 76 with width 68 leaves an 8 px right margin, mirroring the received bubble's
        // left + 8.
        drawBubble(graphics, right - 76, top + 39, 68, 22, appearance.sentBubbleColor(),
                Component.m_237115_("screen.jalvoto_smartphones.preview_sent"), 0xFFFFFFFF);
        // The eye sits at top + 54, within the sent bubble's vertical span (top + 39 to top + 61).
        ReadReceiptRenderer.renderEye(graphics, right - 20, top + 54, appearance.readReceipts());
    }

    /**
     * Two overlapping fills give cut corners: one is 3 px narrower on each side at full height,
     * the other full width but 3 px shorter at top and bottom.
     */
    private void drawBubble(GuiGraphics graphics, int x, int y, int width, int height, int color, Component text, int textColor) {
        graphics.m_280509_(x + 3, y, x + width - 3, y + height, color);
        graphics.m_280509_(x, y + 3, x + width, y + height - 3, color);
        PhoneTextRenderer.drawCenteredString(graphics, f_96547_, text, x + width / 2, y + 6, textColor);
    }
}
