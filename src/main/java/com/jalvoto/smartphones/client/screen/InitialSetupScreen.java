/*
 * Runs a five-page first-time setup wizard inside the phone frame: welcome, profile, theme and
 * ringtone, PIN and notification permissions, then a closing guide. Choices live in this screen's
 * own fields, seeded in the constructor from the player's name and the current ClientPhoneState
 * settings. m_7856_ builds only the current page's controls from those fields, so each change sets
 * a field and then calls m_232761_. Page moves first copy text boxes back into the fields and
 * validate the profile and PIN pages. Finishing sends the profile, waits in m_86600_ for its
 * result, then sends the merged settings and opens HomeScreen once a snapshot with the chosen
 * values arrives.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.CallRingtonePlayer;
import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.PhoneSettings;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.SaveMessageProfilePayload;
import com.jalvoto.smartphones.network.payload.SaveSettingsPayload;
import com.jalvoto.smartphones.registry.ModSounds;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class InitialSetupScreen extends PhoneScreen {

    /**
     * Order used by cycleTheme; stepping past either end wraps around to the other end.
     */
    private static final List<String> THEMES = List.of(
            "classic", "redstone", "ender", "allcmenes", "sky", "blush");
    /**
     * Index of the guide page, so pages run 0 to 4; the default branches in m_7856_ and m_88315_
     * serve it, and nextPage clamps to it.
     */
    private static final int LAST_PAGE = 4;

    /**
     * Read once at construction; the constructor seeds the wizard from it, and finalSettings
     * starts from this copy.
     */
    private final PhoneSettings original = ClientPhoneState.get().settings();

    private int page;
    private String displayName;
    private String username;
    private String visualTheme;
    private String callRingtone;
    private boolean pinEnabled;
    private String pin = "";
    private boolean notificationsEnabled;
    private boolean notificationSoundsEnabled;
    private boolean lockPreviewEnabled;

    private EditBox displayNameInput;
    private EditBox usernameInput;
    private EditBox pinInput;

    private Component status = Component.m_237119_();
    private boolean statusError;
    /**
     * True from finishSetup until the new screen opens or the profile save fails; while set, the
     * Back, Next and Finish buttons are left out.
     */
    private boolean saving;
    /**
     * Marks the second save phase: the profile was confirmed and the settings packet has been
     * sent.
     */
    private boolean settingsSent;
    /**
     * Revision counters recorded just before each request, so m_86600_ treats any later change as
     * the reply.
     */
    private long observedProfileRevision;
    private long observedSnapshotRevision;

    public InitialSetupScreen() {
        super(Component.m_237115_("screen.jalvoto_smartphones.setup.title"));
        final var player = Minecraft.m_91087_().f_91074_;
        // With no player, the fallback name "Player" is used for both the display name and the
        // generated username.
        final var playerName = player == null ? "Player" : player.m_7755_().getString();
        displayName = playerName;
        // Lowercases and strips everything outside a-z, 0-9 and underscore, then caps it at 16
        // characters. For example "Steve_99!" becomes "#steve_99". A name like "Al" becomes "#al",
        // which is too short for validProfile, so the player must edit it.
        var generated = playerName.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9_]", "");
        if (generated.length() > 16) {
            generated = generated.substring(0, 16);
        }
        username = "#" + generated;
        visualTheme = PhoneSettings.normalizeVisualTheme(original.visualTheme());
        callRingtone = PhoneSettings.normalizeCallRingtone(original.callRingtone());
        pinEnabled = original.lockScreenEnabled();
        pin = original.lockPin();
        notificationsEnabled = original.notificationsEnabled();
        notificationSoundsEnabled = original.soundsEnabled();
        // Any privacy value other than "hidden" counts as previews on; finalSettings writes it
        // back as "full" or "hidden".
        lockPreviewEnabled = !original.lockNotificationPrivacy().equals("hidden");
    }

    @Override
    protected boolean homeButtonEnabled() {
        return false;
    }

    @Override
    protected boolean notificationCenterEnabled() {
        return false;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Cleared before building so that captureInputs only reads boxes that exist on the page
        // now shown.
        displayNameInput = null;
        usernameInput = null;
        pinInput = null;
        switch (page) {
            case 0 -> addWelcomeControls();
            case 1 -> addProfileControls();
            case 2 -> addStyleControls();
            case 3 -> addPrivacyControls();
            default -> addGuideControls();
        }
        // Page 0 has its own Start button and page 4 its own Finish button, so Next appears only
        // on pages 1 to 3 and Back on every page after the welcome page.
        if (page > 0 && !saving) {
            m_142416_(PhoneButton.builder(
                            Component.m_237115_("screen.jalvoto_smartphones.setup.back"),
                            button -> previousPage())
                    .bounds(phoneX + 14, phoneY + 319, 76, 22).build());
        }
        if (page > 0 && page < LAST_PAGE && !saving) {
            m_142416_(PhoneButton.builder(
                            Component.m_237115_("screen.jalvoto_smartphones.setup.next"),
                            button -> nextPage())
                    .bounds(phoneX + phoneWidth - 90, phoneY + 319, 76, 22).build());
        }
    }

    private void addWelcomeControls() {
        m_142416_(PhoneButton.builder(
                        Component.m_237115_("screen.jalvoto_smartphones.setup.start"),
                        button -> {
                            // The welcome page has no inputs, so it skips captureInputs and
                            // validation and goes straight to the profile page.
                            page = 1;
                            status = Component.m_237119_();
                            m_232761_();
                        })
                .bounds(phoneX + 46, phoneY + 282, phoneWidth - 92, 26).build());
    }

    private void addProfileControls() {
        displayNameInput = new EditBox(f_96547_, phoneX + 24, phoneY + 124, phoneWidth - 48, 20,
                Component.m_237115_("screen.jalvoto_smartphones.display_name"));
        styleInput(displayNameInput);
        // Matches the 24-character limit enforced in validProfile.
        displayNameInput.m_94199_(24);
        displayNameInput.m_94144_(displayName);
        m_142416_(displayNameInput);

        usernameInput = new EditBox(f_96547_, phoneX + 24, phoneY + 183, phoneWidth - 48, 20,
                Component.m_237115_("screen.jalvoto_smartphones.username"));
        styleInput(usernameInput);
        // 17 allows the leading "#" plus the 16 characters allowed by validProfile.
        usernameInput.m_94199_(17);
        // Any edit that would drop the "#" or add a character outside lowercase letters, digits
        // and underscore is refused. An empty box is therefore also refused, since it has no "#".
        usernameInput.m_94153_(value -> value.startsWith("#")
                && value.length() <= 17
                && value.substring(1).matches("[a-z0-9_]*"));
        usernameInput.m_94144_(username);
        usernameInput.m_257771_(Component.m_237113_("#steve"));
        m_142416_(usernameInput);
        m_264313_(displayNameInput);
    }

    private void addStyleControls() {
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"),
                        button -> cycleTheme(-1))
                .bounds(phoneX + 20, phoneY + 104, 28, 24).build());
        final var themeValue = m_142416_(PhoneButton.builder(
                        themeName(), button -> cycleTheme(1))
                .bounds(phoneX + 53, phoneY + 104, phoneWidth - 106, 24).build());
        themeValue.f_93623_ = !saving;
        m_142416_(PhoneButton.builder(Component.m_237113_("›"),
                        button -> cycleTheme(1))
                .bounds(phoneX + phoneWidth - 48, phoneY + 104, 28, 24).build());

        m_142416_(PhoneButton.builder(Component.m_237113_("‹"),
                        button -> cycleRingtone(-1))
                .bounds(phoneX + 20, phoneY + 187, 28, 24).build());
        m_142416_(PhoneButton.builder(ringtoneName(),
                        button -> cycleRingtone(1))
                .bounds(phoneX + 53, phoneY + 187, phoneWidth - 106, 24).build());
        m_142416_(PhoneButton.builder(Component.m_237113_("›"),
                        button -> cycleRingtone(1))
                .bounds(phoneX + phoneWidth - 48, phoneY + 187, 28, 24).build());
        // The preview uses the volume from the original settings, because this wizard never
        // changes the volume.
        m_142416_(PhoneButton.builder(
                        Component.m_237115_("screen.jalvoto_smartphones.setup.preview_ringtone"),
                        button -> CallRingtonePlayer.play(callRingtone, original.soundVolume()))
                .bounds(phoneX + 59, phoneY + 224, phoneWidth - 118, 22).build());
    }

    private void addPrivacyControls() {
        m_142416_(PhoneButton.builder(toggleLabel("setup.use_pin", pinEnabled),
                        button -> {
                            // Typed PIN digits are saved before the page is rebuilt, because the
                            // new PIN box is refilled from the pin field.
                            captureInputs();
                            pinEnabled = !pinEnabled;
                            if (!pinEnabled) {
                                // Turning the lock off discards the PIN, so turning it back on
                                // starts with an empty box.
                                pin = "";
                            }
                            status = Component.m_237119_();
                            m_232761_();
                        })
                .bounds(phoneX + 24, phoneY + 91, phoneWidth - 48, 22).build());
        if (pinEnabled) {
            pinInput = new EditBox(f_96547_, phoneX + phoneWidth / 2 - 42, phoneY + 121, 84, 20,
                    Component.m_237115_("screen.jalvoto_smartphones.setup.pin"));
            styleInput(pinInput);
            pinInput.m_94199_(4);
            pinInput.m_94153_(value -> value.matches("\\d{0,4}"));
            pinInput.m_94144_(pin);
            m_142416_(pinInput);
        }
        m_142416_(PhoneButton.builder(
                        toggleLabel("setup.notifications", notificationsEnabled),
                        button -> {
                            notificationsEnabled = !notificationsEnabled;
                            // Turning notifications off also turns sounds off. Turning them back
                            // on leaves sounds off until the player toggles them.
                            if (!notificationsEnabled) {
                                notificationSoundsEnabled = false;
                            }
                            m_232761_();
                        })
                .bounds(phoneX + 24, phoneY + 185, phoneWidth - 48, 22).build());
        final var sounds = m_142416_(PhoneButton.builder(
                        toggleLabel("setup.notification_sounds", notificationSoundsEnabled),
                        button -> {
                            notificationSoundsEnabled = !notificationSoundsEnabled;
                            m_232761_();
                        })
                .bounds(phoneX + 24, phoneY + 213, phoneWidth - 48, 22).build());
        // The sound and lock-preview toggles follow notificationsEnabled through f_93623_. Turning
        // notifications off leaves lockPreviewEnabled unchanged.
        sounds.f_93623_ = notificationsEnabled;
        final var preview = m_142416_(PhoneButton.builder(
                        toggleLabel("setup.lock_preview", lockPreviewEnabled),
                        button -> {
                            lockPreviewEnabled = !lockPreviewEnabled;
                            m_232761_();
                        })
                .bounds(phoneX + 24, phoneY + 241, phoneWidth - 48, 22).build());
        preview.f_93623_ = notificationsEnabled;
    }

    private void addGuideControls() {
        // Leaving Finish out while saving prevents a second submission while replies are pending.
        if (!saving) {
            m_142416_(PhoneButton.builder(
                            Component.m_237115_("screen.jalvoto_smartphones.setup.finish"),
                            button -> finishSetup())
                    .bounds(phoneX + phoneWidth - 112, phoneY + 319, 98, 22).build());
        }
    }

    private void styleInput(EditBox input) {
        input.m_94182_(true);
        input.m_94202_(0xFFF2F5F3);
        input.m_94205_(0xFFB8C0BC);
    }

    private void previousPage() {
        captureInputs();
        CallRingtonePlayer.stop();
        status = Component.m_237119_();
        // previousPage skips validation, so the player can leave a page with invalid input by
        // going back.
        page = Math.max(0, page - 1);
        m_232761_();
    }

    private void nextPage() {
        captureInputs();
        // Only the profile page (1) and the privacy page (3) are gated; on failure the player
        // stays on the page and validation sets the error status.
        if (page == 1 && !validProfile()) {
            return;
        }
        if (page == 3 && !validPin()) {
            return;
        }
        // Stops any ringtone preview started on the style page before the page changes.
        CallRingtonePlayer.stop();
        status = Component.m_237119_();
        page = Math.min(LAST_PAGE, page + 1);
        m_232761_();
    }

    private void captureInputs() {
        if (displayNameInput != null) {
            displayName = displayNameInput.m_94155_().strip();
        }
        if (usernameInput != null) {
            // Lowercased here as well as filtered in the box, so the stored value matches the
            // pattern checked in validProfile.
            username = usernameInput.m_94155_().strip().toLowerCase(java.util.Locale.ROOT);
        }
        if (pinInput != null) {
            pin = pinInput.m_94155_();
        }
    }

    /**
     * The display name must be 1 to 24 characters with no control characters. The username must be
     * "#" plus 3 to 16 of a-z, 0-9 or underscore. For example "#ab" fails and "#abc" passes. Each
     * failure sets its own error key.
     */
    private boolean validProfile() {
        if (displayName.isEmpty()
                || displayName.length() > 24
                || displayName.chars().anyMatch(Character::isISOControl)) {
            status = Component.m_237115_("screen.jalvoto_smartphones.profile.result.invalid_name");
            statusError = true;
            return false;
        }
        if (!username.matches("#[a-z0-9_]{3,16}")) {
            status = Component.m_237115_("screen.jalvoto_smartphones.profile.result.invalid_username");
            statusError = true;
            return false;
        }
        return true;
    }

    private boolean validPin() {
        // Passes when the lock is off. Otherwise the PIN must be exactly four digits, so "123"
        // fails even though the box accepts it while typing.
        if (!pinEnabled || pin.matches("\\d{4}")) {
            return true;
        }
        status = Component.m_237115_("screen.jalvoto_smartphones.setup.pin_error");
        statusError = true;
        return false;
    }

    private void cycleTheme(int direction) {
        final var index = THEMES.indexOf(visualTheme);
        // floorMod keeps the index in range. For example "classic" (0) with -1 gives floorMod(-1,
        // 6) = 5, which is "blush". An unknown theme has index -1, so +1 lands on "classic" and -1
        // lands on "sky".
        visualTheme = THEMES.get(Math.floorMod(index + direction, THEMES.size()));
        m_232761_();
    }

    private void cycleRingtone(int direction) {
        // Stops the old preview so it does not keep playing after the label shows a different
        // ringtone.
        CallRingtonePlayer.stop();
        // Wraps the same way as cycleTheme, but over the ringtone ids from ModSounds.
        final var index = ModSounds.CALL_RINGTONE_IDS.indexOf(callRingtone);
        callRingtone = ModSounds.CALL_RINGTONE_IDS.get(Math.floorMod(
                index + direction, ModSounds.CALL_RINGTONE_IDS.size()));
        m_232761_();
    }

    private Component themeName() {
        return Component.m_237115_("screen.jalvoto_smartphones.visual_theme." + visualTheme);
    }

    private Component ringtoneName() {
        return Component.m_237115_(
                "screen.jalvoto_smartphones.settings.call_ringtone." + callRingtone);
    }

    private Component toggleLabel(String key, boolean enabled) {
        // The on or off word is passed as an argument to the translated label, so each toggle's
        // text shows its current state.
        return Component.m_237110_(
                "screen.jalvoto_smartphones." + key,
                Component.m_237115_(enabled
                        ? "screen.jalvoto_smartphones.on"
                        : "screen.jalvoto_smartphones.off"));
    }

    /**
     * Applies the chosen theme with that theme's default accent and wallpaper, keeping the
     * original theme mode. It then sets the ringtone and the notification and lock options, and
     * calls moveHomeApp with "phone" and 14 on the original home order.
     */
    private PhoneSettings finalSettings() {
        return original
                .withTheme(visualTheme,
                        original.themeMode(),
                        PhoneThemePalette.defaultAccent(visualTheme),
                        PhoneThemePalette.defaultWallpaper(visualTheme))
                .withCallRingtone(callRingtone)
                .withInitialSetupOptions(notificationSoundsEnabled,
                        notificationsEnabled,
                        pinEnabled,
                        pin,
                        lockPreviewEnabled ? "full" : "hidden")
                .withHomeAppOrder(PhoneSettings.moveHomeApp(
                        original.homeAppOrder(), "phone", 14));
    }

    private void finishSetup() {
        captureInputs();
        // Validates again because the player may have reached the guide page and then changed
        // nothing; either failure keeps the wizard on the guide page with the error status.
        if (!validProfile() || !validPin()) {
            return;
        }
        CallRingtonePlayer.stop();
        saving = true;
        settingsSent = false;
        statusError = false;
        status = Component.m_237115_("screen.jalvoto_smartphones.setup.saving");
        // Recorded before the send, so the tick can tell the server's reply apart from the state
        // that existed before the request.
        observedProfileRevision = ClientPhoneState.profileSaveRevision();
        // Only the profile is sent now; the settings wait until m_86600_ sees this save confirmed.
        PacketDistributor.sendToServer(new SaveMessageProfilePayload(displayName, username));
        m_232761_();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        if (!saving) {
            return;
        }
        // Once the profile save is confirmed, send the settings and wait for a snapshot that reflects them.
        if (!settingsSent && observedProfileRevision != ClientPhoneState.profileSaveRevision()) {
            observedProfileRevision = ClientPhoneState.profileSaveRevision();
            // Any result other than "saved" is shown through the matching profile result key, ends
            // saving and returns to the profile page so the player can correct the fields.
            var result = ClientPhoneState.profileSaveResult();
            if (!result.equals("saved")) {
                saving = false;
                statusError = true;
                status = Component.m_237115_("screen.jalvoto_smartphones.profile.result." + result);
                page = 1;
                m_232761_();
                return;
            }
            settingsSent = true;
            // Taken before the settings are sent, so only a snapshot that arrives later is
            // checked.
            observedSnapshotRevision = ClientPhoneState.revision();
            status = Component.m_237115_("screen.jalvoto_smartphones.setup.applying");
            PacketDistributor.sendToServer(new SaveSettingsPayload(finalSettings()));
        }
        if (settingsSent && observedSnapshotRevision != ClientPhoneState.revision()) {
            final var snapshot = ClientPhoneState.get();
            // The snapshot must show the chosen username, theme, ringtone, notification flag and
            // lock flag. If it does not, nothing changes and the same check runs again on each
            // tick until one matches.
            if (snapshot.messageProfile() != null
                    && username.equals(snapshot.messageProfile().username())
                    && visualTheme.equals(snapshot.settings().visualTheme())
                    && callRingtone.equals(snapshot.settings().callRingtone())
                    && snapshot.settings().notificationsEnabled() == notificationsEnabled
                    && snapshot.settings().lockScreenEnabled() == pinEnabled) {
                f_96541_.m_91152_(new HomeScreen());
            }
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Enter or keypad enter in a profile field advances to the next page.
        if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)
                && page == 1
                && (displayNameInput != null && displayNameInput.m_93696_()
                || usernameInput != null && usernameInput.m_93696_())) {
            // Returns true so the Enter key is consumed and not passed to the focused box or the
            // superclass; all other keys go to the superclass.
            nextPage();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_280273_(GuiGraphics gui) {
        super.m_280273_(gui);

        final var trackLeft = phoneX + 18;
        final var trackRight = phoneX + phoneWidth - 18;
        // Draws the full progress track in the divider colour, then overlays the filled part in
        // the chosen theme's accent.
        gui.m_280509_(trackLeft, phoneY + 49, trackRight, phoneY + 52,
                PhoneThemePalette.divider(ClientPhoneState.get().settings()));
        // Fills (page + 1) of the five steps. On page 2 it fills 3/5 of the track, and on page 4
        // it fills the whole track.
        final var progress = trackLeft + (trackRight - trackLeft) * (page + 1) / (LAST_PAGE + 1);
        gui.m_280509_(trackLeft, phoneY + 49, progress, phoneY + 52,
                PhoneThemePalette.defaultAccent(visualTheme));
    }

    @Override
    public void m_88315_(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(gui, mouseX, mouseY, partialTick);
        renderHeader(gui);
        switch (page) {
            case 0 -> renderWelcome(gui);
            case 1 -> renderProfile(gui);
            case 2 -> renderStyle(gui);
            case 3 -> renderPrivacy(gui);
            default -> renderGuide(gui);
        }
        // A status is drawn only when its text is non-empty, in the error colour when statusError
        // is set. On page 3 it sits 4 pixels lower.
        if (!status.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(gui, f_96547_, status,
                    phoneX + phoneWidth / 2,
                    phoneY + (page == 3 ? 302 : 298),
                    statusError ? errorTextColor() : successTextColor());
        }
        renderHeaderControls(gui);
    }

    private void renderWelcome(GuiGraphics gui) {
        drawPageTitle(gui, "setup.welcome");
        final var center = phoneX + phoneWidth / 2;
        final var accent = PhoneThemePalette.defaultAccent(visualTheme);
        // Draws a small phone from three nested rounded shapes: a dark frame, an accent bezel, a
        // content-colour screen, plus a short accent bar near the bottom.
        fillPixelRounded(gui, center - 32, phoneY + 93, center + 32, phoneY + 173, 0xFF101513);
        fillPixelRounded(gui, center - 28, phoneY + 97, center + 28, phoneY + 167, accent);
        fillPixelRounded(gui, center - 23, phoneY + 102, center + 23, phoneY + 162,
                PhoneThemePalette.content(original));
        gui.m_280509_(center - 9, phoneY + 154, center + 9, phoneY + 157, accent);
        drawCenteredWrapped(gui,
                Component.m_237115_("screen.jalvoto_smartphones.setup.welcome_text"),
                phoneY + 193, phoneWidth - 58, secondaryTextColor(), 3);
    }

    private void renderProfile(GuiGraphics gui) {
        drawPageTitle(gui, "setup.profile");
        drawCenteredWrapped(gui,
                Component.m_237115_("screen.jalvoto_smartphones.setup.profile_text"),
                phoneY + 79, phoneWidth - 44, secondaryTextColor(), 2);
        PhoneTextRenderer.drawString(gui, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.display_name"),
                phoneX + 24, phoneY + 111, contentTextColor(), false);
        PhoneTextRenderer.drawString(gui, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.username"),
                phoneX + 24, phoneY + 170, contentTextColor(), false);
        drawCenteredWrapped(gui,
                Component.m_237115_("screen.jalvoto_smartphones.setup.username_help"),
                phoneY + 218, phoneWidth - 62, secondaryTextColor(), 3);
    }

    private void renderStyle(GuiGraphics gui) {
        drawPageTitle(gui, "setup.personalize");
        PhoneTextRenderer.drawString(gui, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.setup.theme"),
                phoneX + 20, phoneY + 88, contentTextColor(), false);
        drawCenteredWrapped(gui,
                Component.m_237115_("screen.jalvoto_smartphones.visual_theme."
                        + visualTheme + ".description"),
                phoneY + 137, phoneWidth - 48, secondaryTextColor(), 2);
        final var accent = PhoneThemePalette.defaultAccent(visualTheme);
        final var secondary = PhoneThemePalette.secondaryAccent(visualTheme);
        gui.m_280509_(phoneX + 72, phoneY + 159, phoneX + phoneWidth / 2,
                phoneY + 164, accent);
        gui.m_280509_(phoneX + phoneWidth / 2, phoneY + 159, phoneX + phoneWidth - 72,
                phoneY + 164, secondary);
        PhoneTextRenderer.drawString(gui, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.setup.ringtone"),
                phoneX + 20, phoneY + 171, contentTextColor(), false);
        drawCenteredWrapped(gui,
                Component.m_237115_("screen.jalvoto_smartphones.setup.ringtone_help"),
                phoneY + 259, phoneWidth - 72, secondaryTextColor(), 3);
    }

    private void renderPrivacy(GuiGraphics gui) {
        drawPageTitle(gui, "setup.security");
        PhoneTextRenderer.drawString(gui, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.setup.screen_lock"),
                phoneX + 24, phoneY + 78, contentTextColor(), false);
        if (pinEnabled) {
            drawCenteredWrapped(gui,
                    Component.m_237115_("screen.jalvoto_smartphones.setup.pin_hint"),
                    phoneY + 145, phoneWidth - 48, secondaryTextColor(), 2);
        }
        PhoneTextRenderer.drawString(gui, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.setup.permissions"),
                phoneX + 24, phoneY + 171, contentTextColor(), false);
        drawCenteredWrapped(gui,
                Component.m_237115_("screen.jalvoto_smartphones.setup.permissions_help"),
                phoneY + 273, phoneWidth - 54, secondaryTextColor(), 2);
    }

    private void renderGuide(GuiGraphics gui) {
        drawPageTitle(gui, "setup.ready");
        renderGuideCard(gui, phoneY + 86, 0xFF42B96B, "contacts", "setup.guide.contacts");
        renderGuideCard(gui, phoneY + 145, 0xFF55A7D9, "phone", "setup.guide.phone");
        renderGuideCard(gui, phoneY + 204, 0xFF8A67C4, "messages", "setup.guide.messages");
        drawCenteredWrapped(gui,
                Component.m_237115_("screen.jalvoto_smartphones.setup.ready_text"),
                phoneY + 271, phoneWidth - 40, secondaryTextColor(), 2);
    }

    private void renderGuideCard(GuiGraphics gui, int y, int color, String icon, String key) {
        final var left = phoneX + 18;
        final var right = phoneX + phoneWidth - 18;
        // The translucent copy offset by 2 pixels acts as a drop shadow under the card.
        fillPixelRounded(gui, left + 2, y + 2, right + 2, y + 48, 0x26000000);
        fillPixelRounded(gui, left, y, right, y + 46, PhoneThemePalette.surface(
                ClientPhoneState.get().settings(), false));
        fillPixelRounded(gui, left + 8, y + 8, left + 38, y + 38, color);
        renderGuideIcon(gui, left + 15, y + 15, icon);
        PhoneTextRenderer.drawString(gui, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones." + key + ".title"),
                left + 46, y + 9, contentTextColor(), false);
        drawWrapped(gui,
                Component.m_237115_("screen.jalvoto_smartphones." + key + ".text"),
                left + 46, y + 24, right - left - 54, secondaryTextColor(), 2);
    }

    /**
     * Only "contacts" and "phone" have their own shapes; any other name draws the message-bubble
     * shape.
     */
    private void renderGuideIcon(GuiGraphics gui, int x, int y, String icon) {
        final int white = 0xFFFFFFFF;
        if (icon.equals("contacts")) {
            gui.m_280509_(x + 7, y, x + 13, y + 6, white);
            gui.m_280509_(x + 3, y + 8, x + 17, y + 15, white);
        } else if (icon.equals("phone")) {
            gui.m_280509_(x + 2, y, x + 7, y + 6, white);
            gui.m_280509_(x + 5, y + 5, x + 11, y + 12, white);
            gui.m_280509_(x + 9, y + 10, x + 16, y + 16, white);
            gui.m_280509_(x + 14, y + 12, x + 19, y + 18, white);
        } else {
            gui.m_280509_(x + 1, y + 2, x + 19, y + 15, white);
            gui.m_280509_(x + 4, y + 15, x + 8, y + 19, white);
            gui.m_280509_(x + 5, y + 6, x + 15, y + 8, colorForIconLine());
            gui.m_280509_(x + 5, y + 10, x + 12, y + 12, colorForIconLine());
        }
    }

    private int colorForIconLine() {
        return 0xFF405049;
    }

    private void drawPageTitle(GuiGraphics gui, String key) {
        PhoneTextRenderer.drawCenteredString(gui, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones." + key),
                phoneX + phoneWidth / 2, phoneY + 61, contentTextColor());
    }

    private void drawCenteredWrapped(GuiGraphics gui,
                                     Component text,
                                     int y,
                                     int width,
                                     int color,
                                     int maxLines) {
        // Wraps the text to the width allowed by PhoneTextRenderer and draws at most maxLines
        // lines, 11 pixels apart. Extra lines are dropped.
        var lines = f_96547_.m_92923_(text, PhoneTextRenderer.availableWidth(width));
        for (int i = 0; i < Math.min(maxLines, lines.size()); i++) {
            PhoneTextRenderer.drawCenteredString(gui, f_96547_, lines.get(i),
                    phoneX + phoneWidth / 2, y + (i * 11), color);
        }
    }

    private void drawWrapped(GuiGraphics gui,
                             Component text,
                             int x,
                             int y,
                             int width,
                             int color,
                             int maxLines) {
        // Same as drawCenteredWrapped, but left-aligned at x with 10-pixel line spacing.
        var lines = f_96547_.m_92923_(text, PhoneTextRenderer.availableWidth(width));
        for (int i = 0; i < Math.min(maxLines, lines.size()); i++) {
            PhoneTextRenderer.drawString(gui, f_96547_, lines.get(i), x, y + (i * 10), color, false);
        }
    }

    private static void fillPixelRounded(GuiGraphics gui,
                                         int left,
                                         int top,
                                         int right,
                                         int bottom,
                                         int color) {
        // Two overlapping fills, one inset 3 pixels at the sides and one inset 3 pixels at the top
        // and bottom, leave each 3×3 corner unpainted. This gives a stepped rounded corner.
        gui.m_280509_(left + 3, top, right - 3, bottom, color);
        gui.m_280509_(left, top + 3, right, bottom - 3, color);
    }

    @Override
    public void m_7379_() {
        // Stops any ringtone preview before passing on to the superclass, so it does not outlast
        // this screen.
        CallRingtonePlayer.stop();
        super.m_7379_();
    }
}
