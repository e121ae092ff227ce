/*
 * Lets the player edit the display name and #username of their messaging profile and send them to
 * the server. The screen records ClientPhoneState.profileSaveRevision during setup. saveProfile
 * sends a SaveMessageProfilePayload and locks the save button, and each render compares the
 * revision again to detect the reply, unlock saving and show the translated result. Rendering
 * draws the base screen with the inputs and save button hidden, paints an identity card and two
 * field cards, then draws those widgets on top. The identity card previews the current input text
 * live, alongside the avatar and presence status.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.MessageProfile;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.SaveMessageProfilePayload;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

public final class MessageProfileScreen extends PhoneScreen {
    private final boolean fromHome;
    private PlayerAvatar avatar;
    private Button backButton;
    private FlatEditBox displayNameInput;
    private FlatEditBox usernameInput;
    private ProfileSaveButton saveButton;
    /**
     * The profile save revision seen last; a different value in render means a save reply has
     * arrived.
     */
    private long observedSaveRevision;
    /**
     * True from sending a save until the revision changes; it blocks repeated sends and colours
     * the status as a warning.
     */
    private boolean saving;
    private Component status = Component.m_237119_();
    private boolean success;

    public MessageProfileScreen() {
        this(false);
    }

    /** When fromHome is set, the back button returns to the home screen instead of the message settings. */
    public MessageProfileScreen(boolean fromHome) {
        super(Component.m_237115_("screen.jalvoto_smartphones.profile"));
        this.fromHome = fromHome;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        observedSaveRevision = ClientPhoneState.profileSaveRevision();
        backButton = m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button ->
                        f_96541_.m_91152_(fromHome ? new HomeScreen() : new MessageSettingsScreen()))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20)
                .build());
        MessageProfile profile = ClientPhoneState.get().messageProfile();
        // Falls back to the literal name Player when f_91074_ is null; the avatar is only created
        // when f_91074_ is present, so rendering must cope with a null avatar.
        String playerName = f_96541_.f_91074_ == null ? "Player" : f_96541_.f_91074_.m_7755_().getString();
        if (f_96541_.f_91074_ != null) {
            avatar = new PlayerAvatar(ClientPhoneState.ownerId(), playerName);
        }

        displayNameInput = new FlatEditBox(f_96547_, phoneX + 47, phoneY + 187, phoneWidth - 67, 18,
                Component.m_237115_("screen.jalvoto_smartphones.display_name"));
        styleInput(displayNameInput);
        // Display names are capped at 24 characters.
        displayNameInput.m_94199_(24);
        displayNameInput.m_94144_(profile.resolvedName(playerName));
        m_142416_(displayNameInput);

        usernameInput = new FlatEditBox(f_96547_, phoneX + 47, phoneY + 240, phoneWidth - 67, 18,
                Component.m_237115_("screen.jalvoto_smartphones.username"));
        styleInput(usernameInput);
        usernameInput.m_94199_(17);
        // Accepts only values that start with # followed by up to 16 characters from a to z, 0 to
        // 9 or underscore. An empty value fails, so the leading # cannot be deleted; #purplefox123
        // passes, while #Fox and fox fail.
        usernameInput.m_94153_(value -> value.startsWith("#")
                && value.length() <= 17
                && value.substring(1).matches("[a-z0-9_]*"));
        // A blank stored username starts as a lone # so that the text already satisfies the
        // predicate.
        usernameInput.m_94144_(profile.username().isBlank() ? "#" : profile.username());
        usernameInput.m_257771_(Component.m_237113_("#purplefox123"));
        m_142416_(usernameInput);

        saveButton = m_142416_(new ProfileSaveButton(phoneX + 38, phoneY + 292, phoneWidth - 76, 28,
                        Component.m_237115_("screen.jalvoto_smartphones.save_profile"), this::saveProfile));
        m_264313_(displayNameInput);
    }

    private void styleInput(FlatEditBox input) {
        input.m_94182_(false);
        input.m_94202_(isDarkTheme() ? 0xFFF2F5F3 : 0xFF26362E);
        input.m_94205_(isDarkTheme() ? 0xFF8E9993 : 0xFF657169);
    }

    private void saveProfile() {
        // Ignores calls while an earlier save is still waiting for its revision change.
        if (saving) {
            return;
        }
        // Stripped and lowercased with the root locale so the result does not depend on the
        // player's language settings; the normalised text is written back into the input before
        // sending.
        String username = usernameInput.m_94155_().strip().toLowerCase(Locale.ROOT);
        usernameInput.m_94144_(username);
        saving = true;
        if (saveButton != null) {
            saveButton.f_93623_ = false;
        }
        success = false;
        status = Component.m_237115_("screen.jalvoto_smartphones.profile.saving");
        // The display name is sent as typed; only the username is normalised.
        PacketDistributor.sendToServer(new SaveMessageProfilePayload(displayNameInput.m_94155_(), username));
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Enter or keypad Enter saves only while one of the two inputs reports m_93696_; the key
        // is then consumed rather than passed to the base handler.
        if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) && (displayNameInput.m_93696_() || usernameInput.m_93696_())) {
            saveProfile();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Checked before drawing so the status and button state reflect a reply in the frame it
        // arrives. Any revision change ends the saving state, whether or not this screen sent the
        // request. Success means only the result string saved, and the result picks the key
        // screen.jalvoto_smartphones.profile.result.<result>.
        if (observedSaveRevision != ClientPhoneState.profileSaveRevision()) {
            observedSaveRevision = ClientPhoneState.profileSaveRevision();
            saving = false;
            if (saveButton != null) {
                saveButton.f_93623_ = true;
            }
            String result = ClientPhoneState.profileSaveResult();
            success = result.equals("saved");
            status = Component.m_237115_("screen.jalvoto_smartphones.profile.result." + result);
        }
        // Hide the inputs and save button during the base render so they can be drawn above the cards.
        setManualWidgetsVisible(false);
        super.m_88315_(graphics, mouseX, mouseY, partialTicks);
        setManualWidgetsVisible(true);
        renderHeader(graphics);
        renderIdentityCard(graphics);
        renderProfileField(graphics, phoneY + 166, phoneY + 211, true,
                Component.m_237115_("screen.jalvoto_smartphones.display_name"), displayNameInput);
        renderProfileField(graphics, phoneY + 218, phoneY + 282, false,
                Component.m_237115_("screen.jalvoto_smartphones.username"), usernameInput);
        if (displayNameInput != null) {
            displayNameInput.m_88315_(graphics, mouseX, mouseY, partialTicks);
        }
        if (usernameInput != null) {
            usernameInput.m_88315_(graphics, mouseX, mouseY, partialTicks);
        }
        renderUsernameHint(graphics);
        if (saveButton != null) {
            saveButton.m_88315_(graphics, mouseX, mouseY, partialTicks);
        }

        if (!status.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, status, phoneX + phoneWidth / 2, phoneY + 327,
                    success ? successTextColor() : (saving ? warningTextColor() : errorTextColor()));
        }
    }

    /**
     * Toggles the two inputs through m_94194_ and the button through f_93624_; the null checks
     * allow calls before setup has created them.
     */
    private void setManualWidgetsVisible(boolean visible) {
        if (displayNameInput != null) {
            displayNameInput.m_94194_(visible);
        }
        if (usernameInput != null) {
            usernameInput.m_94194_(visible);
        }
        if (saveButton != null) {
            saveButton.f_93624_ = visible;
        }
    }

    private void renderIdentityCard(GuiGraphics graphics) {
        int left = phoneX + 10;
        int right = phoneX + phoneWidth - 10;
        int top = phoneY + 49;
        int bottom = phoneY + 160;
        int surface = isDarkTheme() ? 0xFF27302C : 0xFFF9F7F1;
        // Draws the shadow first, offset 2 right and 3 down in translucent black, then the card on
        // top.
        fillPixelRounded(graphics, left + 2, top + 3, right + 2, bottom + 3, 0x33000000);
        fillPixelRounded(graphics, left, top, right, bottom, surface);
        // Accent strip along the top of the card.
        graphics.m_280509_(left + 4, top, right - 4, top + 3, ClientPhoneState.get().settings().accentColor());

        int avatarSize = 54;
        // Centres the 54 pixel avatar; two rings are drawn behind it, a dark one 4 pixels out and
        // an accent one 2 pixels out.
        int avatarX = phoneX + phoneWidth / 2 - avatarSize / 2;
        int avatarY = phoneY + 58;
        fillPixelRounded(graphics, avatarX - 4, avatarY - 4, avatarX + avatarSize + 4, avatarY + avatarSize + 4, 0xFF101513);
        fillPixelRounded(graphics, avatarX - 2, avatarY - 2, avatarX + avatarSize + 2, avatarY + avatarSize + 2,
                ClientPhoneState.get().settings().accentColor());
        if (avatar != null) {
            avatar.render(graphics, avatarX, avatarY, avatarSize);
        }
        int presence = PresenceUi.color(ClientPhoneState.get().messageStatus(), isDarkTheme());
        int dotX = avatarX + avatarSize - 3;
        int dotY = avatarY + avatarSize - 3;
        // Presence dot on the avatar's lower right corner.
        graphics.m_280509_(dotX - 5, dotY - 5, dotX + 5, dotY + 5, 0xFF111512);
        // Two crossed rectangles, 6 by 8 and 8 by 6, form a rounded dot inside a 10 by 10 dark
        // backing.
        graphics.m_280509_(dotX - 3, dotY - 4, dotX + 3, dotY + 4, presence);
        graphics.m_280509_(dotX - 4, dotY - 3, dotX + 4, dotY + 3, presence);

        String previewName = displayNameInput == null ? "" : displayNameInput.m_94155_();
        String previewUsername = usernameInput == null ? "" : usernameInput.m_94155_();
        // Trim to the width available at the phone's text scale.
        previewName = f_96547_.m_92834_(previewName, PhoneTextRenderer.availableWidth(phoneWidth - 44));
        // The username preview gets a narrower width than the name, and it is skipped when blank.
        previewUsername = f_96547_.m_92834_(previewUsername, PhoneTextRenderer.availableWidth(phoneWidth - 90));
        PhoneTextRenderer.drawCenteredString(graphics, f_96547_, previewName, phoneX + phoneWidth / 2, phoneY + 120, contentTextColor());
        if (!previewUsername.isBlank()) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, previewUsername, phoneX + phoneWidth / 2, phoneY + 135,
                    secondaryTextColor());
        }
        Component presenceLabel = PresenceUi.label(ClientPhoneState.get().messageStatus());
        // The label's font width is multiplied by the phone text scale so it can be centred in
        // screen pixels; the 3 by 3 bullet sits 8 pixels to its left.
        int labelWidth = Math.round(f_96547_.m_92852_(presenceLabel) * PhoneTextRenderer.scale());
        int labelX = phoneX + phoneWidth / 2 - labelWidth / 2;
        // Small bullet before the presence label.
        graphics.m_280509_(labelX - 8, phoneY + 152, labelX - 5, phoneY + 155, presence);
        PhoneTextRenderer.drawString(graphics, f_96547_, presenceLabel, labelX, phoneY + 148, presence, false);
    }

    private void renderUsernameHint(GuiGraphics graphics) {
        List<FormattedCharSequence> lines = f_96547_.m_92923_(Component.m_237115_("screen.jalvoto_smartphones.username_hint"),
                PhoneTextRenderer.availableWidth(phoneWidth - 69));
        int y = phoneY + 260;
        // Draws at most two wrapped lines, 10 pixels apart; any further lines of the hint are
        // dropped.
        for (int index = 0; index < Math.min(2, lines.size()); index++) {
            PhoneTextRenderer.drawString(graphics, f_96547_, lines.get(index), phoneX + 48, y + index * 10, secondaryTextColor(), false);
        }
    }

    /**
     * Draws a field card between top and bottom with a person icon for the name field or the
     * @-like mark otherwise. It then adds a backing strip behind the input, with a 2 pixel
     * underline in the accent colour while the input reports m_93696_.
     */
    private void renderProfileField(GuiGraphics graphics, int top, int bottom, boolean nameField,
                                    Component label, FlatEditBox input) {
        int left = phoneX + 12;
        int right = phoneX + phoneWidth - 12;
        int surface = isDarkTheme() ? 0xFF29312E : 0xFFF8F6F0;
        int border = isDarkTheme() ? 0xFF46524C : 0xFFD3DBD4;
        fillPixelRounded(graphics, left + 2, top + 2, right + 2, bottom + 2, 0x26000000);
        fillPixelRounded(graphics, left, top, right, bottom, surface);
        graphics.m_280509_(left + 3, bottom - 1, right - 3, bottom, border);

        int iconColor = ClientPhoneState.get().settings().accentColor();
        if (nameField) {
            renderPersonIcon(graphics, left + 10, top + 14, iconColor);
        } else {
            renderAtIcon(graphics, left + 9, top + 17, iconColor);
        }
        PhoneTextRenderer.drawString(graphics, f_96547_, label, left + 36, top + 8, secondaryTextColor(), false);

        int inputLeft = left + 34;
        int inputRight = right - 8;
        // The backing follows the input's own position. For the display name input at phoneY + 187
        // with height 18, it spans phoneY + 182 to phoneY + 202, inside the card from phoneY + 166
        // to phoneY + 211.
        int inputTop = input.m_252907_() - 5;
        int inputBottom = input.m_252907_() + input.m_93694_() - 3;
        graphics.m_280509_(inputLeft, inputTop, inputRight, inputBottom, isDarkTheme() ? 0xFF171D1B : 0xFFE8ECE7);
        graphics.m_280509_(inputLeft, inputBottom - 2, inputRight, inputBottom,
                input.m_93696_() ? iconColor : border);
    }

    /**
     * Builds a head, a neck and two widening bands from filled rectangles in one colour, all
     * placed relative to x and y.
     */
    private static void renderPersonIcon(GuiGraphics graphics, int x, int y, int color) {
        graphics.m_280509_(x + 5, y, x + 11, y + 2, color);
        graphics.m_280509_(x + 3, y + 2, x + 13, y + 9, color);
        graphics.m_280509_(x + 5, y + 9, x + 11, y + 11, color);
        // Shoulders.
        graphics.m_280509_(x + 1, y + 12, x + 15, y + 17, color);
        graphics.m_280509_(x - 1, y + 15, x + 17, y + 19, color);
    }

    private static void renderAtIcon(GuiGraphics graphics, int x, int y, int color) {
        graphics.m_280509_(x + 3, y, x + 13, y + 2, color);
        graphics.m_280509_(x, y + 2, x + 3, y + 12, color);
        graphics.m_280509_(x + 13, y + 2, x + 16, y + 10, color);
        graphics.m_280509_(x + 3, y + 12, x + 13, y + 14, color);
        graphics.m_280509_(x + 6, y + 4, x + 12, y + 6, color);
        graphics.m_280509_(x + 5, y + 6, x + 8, y + 11, color);
        graphics.m_280509_(x + 8, y + 9, x + 15, y + 12, color);
    }

    /**
     * Fakes rounded corners with two overlapping rectangles, one inset 3 pixels horizontally and
     * one inset 3 pixels vertically, leaving a 3 by 3 notch at each corner.
     */
    private static void fillPixelRounded(GuiGraphics graphics, int left, int top, int right, int bottom, int color) {
        graphics.m_280509_(left + 3, top, right - 3, bottom, color);
        graphics.m_280509_(left, top + 3, right, bottom - 3, color);
    }
}
