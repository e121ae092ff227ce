/*
 * Shows the phone's settings as a hub (page -1) plus seven sub-pages chosen by the constructor's
 * page number, and saves every change right away. The constructor copies the current client-side
 * PhoneSettings into plain fields. m_7856_ builds only the controls for the active page, and each
 * control's handler edits a field, relabels its own button and calls save(), which sends a whole
 * new PhoneSettings to the server. m_88315_ draws the page title, the labels beside those
 * controls, a status line and, on two pages, a small live preview drawn from the same fields. A
 * two-press reset with a timeout is shared by the button handler, save() and the render pass
 * through resetConfirmationUntil.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.app.HomePageLayout;
import com.jalvoto.smartphones.app.SmartphoneApp;
import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.PhoneSettings;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.SaveSettingsPayload;

import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Settings hub and its sub-pages. */
public final class SettingsScreen extends PhoneScreen {
    /**
     * Page numbers passed to the package-private constructor; -1 means the hub. m_7856_ and the
     * title choice in m_88315_ treat any value of 0 or more that is not 0 to 5 as PAGE_APPS, so 7
     * also shows the apps page.
     */
    static final int PAGE_INTERFACE = 0;
    static final int PAGE_BEHAVIOR = 1;
    static final int PAGE_HOME = 2;
    static final int PAGE_HOME_APPEARANCE = 3;
    static final int PAGE_DISPLAY = 4;
    static final int PAGE_PRIVACY = 5;
    static final int PAGE_APPS = 6;

    /**
     * Fixed for the life of the instance; moving between pages always builds a new SettingsScreen
     * rather than changing this value.
     */
    private final int page;
    /**
     * Working copies of every PhoneSettings field this screen can edit or must send back. save()
     * rebuilds the record from them, so each field missed here would be lost on the next save.
     */
    private String visualTheme; private String themeMode;
    private int accentColor; private String wallpaper;
    private boolean soundsEnabled; private int soundVolume;
    private boolean notificationsEnabled;
    private boolean twentyFourHourTime; private boolean confirmBeforeDelete;
    private boolean openLastApp; private boolean showClock; private boolean showAppLabels;
    private String homeLayout; private String messageRingtone; private String interfaceTextSize;
    private String animationMode; private boolean highContrast; private boolean leftHanded;
    private String escapeAction; private boolean pauseInSingleplayer; private boolean closeOnDamage;
    private boolean buttonSoundsEnabled; private int buttonSoundVolume;
    private boolean lockScreenEnabled;
    private String homeAppOrder;
    private boolean showHomeInfoWidget; private boolean showHomeMessagesWidget; private boolean showHomeNotesWidget;
    private boolean showHomeProfileWidget; private boolean expandHomeMessagesWidget;
    private boolean expandHomeWeatherWidget;
    private String lockPin; private String lockWallpaper;

    /**
     * Message drawn near the bottom of sub-pages. save() sets it, the reset handler sets a hint,
     * and the expiry check in m_88315_ sets it back to this starting value.
     */
    private Component status = Component.m_237119_();
    private Button soundsButton;
    /**
     * Each of these stays null unless the active page's init method assigned it;
     * refreshVisibleControls checks for null for that reason.
     */
    private Button notificationsButton; private Button timeButton; private Button confirmDeleteButton;
    private Button lastAppButton; private Button showClockButton; private Button showAppLabelsButton;
    private Button homeLayoutButton; private Button textSizeButton; private Button animationButton;
    private Button highContrastButton; private Button leftHandedButton; private Button escapeActionButton;
    private Button pauseInSingleplayerButton; private Button closeOnDamageButton;
    private Button resetButton;
    private PhoneVolumeSlider volumeSlider;
    /**
     * Time on the Util.m_137550_() clock until which a second reset press confirms the reset; 0
     * means nothing is pending.
     */
    private long resetConfirmationUntil;

    /**
     * Public entry point; -1 selects the hub.
     */
    public SettingsScreen() { this(-1); }
    SettingsScreen(int page) {
        super(Component.m_237115_("app.jalvoto_smartphones.settings"));
        this.page = page;
        // Each new instance copies whatever ClientPhoneState holds at that moment, so a page built
        // after a save starts from the state ClientPhoneState then reports, not from the previous
        // screen's fields.
        PhoneSettings settings = ClientPhoneState.get().settings();
        themeMode = settings.themeMode(); accentColor = settings.accentColor(); wallpaper = settings.wallpaper(); visualTheme = settings.visualTheme();
        soundsEnabled = settings.soundsEnabled(); soundVolume = settings.soundVolume();
        notificationsEnabled = settings.notificationsEnabled();
        twentyFourHourTime = settings.twentyFourHourTime(); confirmBeforeDelete = settings.confirmBeforeDelete();
        openLastApp = settings.openLastApp(); showClock = settings.showClock();
        showAppLabels = settings.showAppLabels(); homeLayout = settings.homeLayout();
        messageRingtone = settings.messageRingtone(); lockScreenEnabled = settings.lockScreenEnabled();
        lockPin = settings.lockPin(); lockWallpaper = settings.lockWallpaper();
        interfaceTextSize = settings.interfaceTextSize(); animationMode = settings.animationMode();
        highContrast = settings.highContrast(); leftHanded = settings.leftHanded();
        escapeAction = settings.escapeAction(); pauseInSingleplayer = settings.pauseInSingleplayer();
        closeOnDamage = settings.closeOnDamage();
        buttonSoundsEnabled = settings.buttonSoundsEnabled();
        buttonSoundVolume = settings.buttonSoundVolume();
        homeAppOrder = settings.homeAppOrder();
        showHomeInfoWidget = settings.showHomeInfoWidget();
        showHomeMessagesWidget = settings.showHomeMessagesWidget();
        showHomeNotesWidget = settings.showHomeNotesWidget();
        showHomeProfileWidget = settings.showHomeProfileWidget();
        expandHomeMessagesWidget = settings.expandHomeMessagesWidget();
        expandHomeWeatherWidget = settings.expandHomeWeatherWidget();
    }

    @Override
    protected void m_7856_() {
        // super.m_7856_() runs first so phoneX, phoneY and the other layout values used below are
        // set before any bounds are computed.
        super.m_7856_();
        // The hub gets the inherited back button and its own rows, then stops, so it never gets
        // the ‹ button or the reset button.
        if (page < 0) {
            addBackButton();
            initHub();
            return;
        }
        // The ‹ handler picks the parent page: PAGE_HOME_APPEARANCE goes to PAGE_HOME, PAGE_HOME
        // and PAGE_INTERFACE go to PAGE_DISPLAY, and every other page, PAGE_DISPLAY included, goes
        // to a new hub SettingsScreen.
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> f_96541_.m_91152_(page == PAGE_HOME_APPEARANCE ? new SettingsScreen(PAGE_HOME) : page == PAGE_HOME || page == PAGE_INTERFACE ? new SettingsScreen(PAGE_DISPLAY) : new SettingsScreen())).bounds(phoneX + 10, appBarButtonY(), 24, 20).build());
        // Dispatch on page; the final else catches PAGE_APPS and any unknown number.
        if (page == PAGE_INTERFACE) initAppearance();
        else if (page == PAGE_BEHAVIOR) initPreferences();
        else if (page == PAGE_HOME) initHomeHub();
        else if (page == PAGE_HOME_APPEARANCE) initHomeAppearance();
        else if (page == PAGE_DISPLAY) initDisplayHub();
        else if (page == PAGE_PRIVACY) initPrivacyHub();
        else initAppsHub();
        // The reset button exists only on these two pages, so on every other page resetButton
        // stays null and reset can only be started from here.
        if (page == PAGE_INTERFACE || page == PAGE_BEHAVIOR) initResetButton();
    }

    /**
     * Five category rows 50 apart starting at phoneY + 58, with the About button below the last
     * one at phoneY + 312.
     */
    private void initHub() {
        m_142416_(new MessageSettingsOptionButton(phoneX + 14, phoneY + 58, phoneWidth - 28, Component.m_237115_("screen.jalvoto_smartphones.settings.display_and_appearance"), Component.m_237115_("screen.jalvoto_smartphones.settings.display_summary"), categoryIcon("interface"), () -> f_96541_.m_91152_(new SettingsScreen(PAGE_DISPLAY))));
        m_142416_(new MessageSettingsOptionButton(phoneX + 14, phoneY + 108, phoneWidth - 28, Component.m_237115_("screen.jalvoto_smartphones.settings.sound_notifications_title"), Component.m_237115_("screen.jalvoto_smartphones.settings.sound_notifications_summary"), categoryIcon("sound_notifications"), () -> f_96541_.m_91152_(new SoundSettingsScreen())));
        // Unlike its neighbours, this row passes a colour and false instead of an icon texture.
        m_142416_(new MessageSettingsOptionButton(phoneX + 14, phoneY + 158, phoneWidth - 28, Component.m_237115_("screen.jalvoto_smartphones.settings.privacy_security"), Component.m_237115_("screen.jalvoto_smartphones.settings.privacy_summary"), 0xFF6FAF92, false, () -> f_96541_.m_91152_(new SettingsScreen(PAGE_PRIVACY))));
        m_142416_(new MessageSettingsOptionButton(phoneX + 14, phoneY + 208, phoneWidth - 28, Component.m_237115_("screen.jalvoto_smartphones.settings.behavior"), Component.m_237115_("screen.jalvoto_smartphones.settings.behavior_summary"), categoryIcon("preferences"), () -> f_96541_.m_91152_(new SettingsScreen(PAGE_BEHAVIOR))));
        m_142416_(new MessageSettingsOptionButton(phoneX + 14, phoneY + 258, phoneWidth - 28, Component.m_237115_("screen.jalvoto_smartphones.settings.apps"), Component.m_237115_("screen.jalvoto_smartphones.settings.apps_summary"), categoryIcon("neph_store"), () -> f_96541_.m_91152_(new SettingsScreen(PAGE_APPS))));
        m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.about.open"), button -> f_96541_.m_91152_(new AboutPhoneScreen()))
                .bounds(phoneX + 34, phoneY + 312, phoneWidth - 68, 22).build());
    }

    /**
     * For example, "home" resolves to jalvoto_smartphones:textures/gui/settings/home.png.
     */
    private static ResourceLocation categoryIcon(String name) {
        return new ResourceLocation("jalvoto_smartphones", "textures/gui/settings/" + name + ".png");
    }

    /**
     * Two cycling buttons and two on/off toggles share one column that ends at phoneX + 222 (130 +
     * 92 for the cycling buttons, 150 + 72 for addToggle), with 32 pixels between rows.
     */
    private void initAppearance() {
        textSizeButton = m_142416_(PhoneButton.builder(textSizeValue(), button -> {
            // Cycles small → normal → large → small. A stored value outside these three falls to
            // default and becomes "small" on the first press.
            interfaceTextSize = switch (interfaceTextSize) {
                case "small" -> "normal"; case "normal" -> "large"; default -> "small";
            };
            // The label is rebuilt from the new field value before save() sends it, so the button
            // and the saved record always agree.
            button.m_93666_(textSizeValue()); save();
        }).bounds(phoneX + 130, phoneY + 82, 92, 20).build());
        textSizeButton.m_257544_(settingTooltip("text_size"));
        animationButton = m_142416_(PhoneButton.builder(animationValue(), button -> {
            // Cycles full → reduced → off → full; an unrecognised mode becomes "full".
            animationMode = switch (animationMode) {
                case "full" -> "reduced"; case "reduced" -> "off"; default -> "full";
            };
            button.m_93666_(animationValue()); save();
        }).bounds(phoneX + 130, phoneY + 114, 92, 20).build());
        animationButton.m_257544_(settingTooltip("animations"));
        // Each toggle gets a getter and a setter lambda over one field, so addToggle can flip that
        // field without knowing which one it is.
        highContrastButton = addToggle(phoneY + 146, "high_contrast", () -> highContrast, value -> highContrast = value);
        leftHandedButton = addToggle(phoneY + 178, "left_handed", () -> leftHanded, value -> leftHanded = value);
    }

    /**
     * The summary texts are built once here from visualTheme, themeMode, wallpaper and homeLayout,
     * so they show the values as they were when this page was built. For example visualTheme "sky"
     * looks up the key "screen.jalvoto_smartphones.visual_theme.sky", and the two looked-up
     * strings are joined with "  ·  ".
     */
    private void initDisplayHub() {
        String appearance = Component.m_237115_("screen.jalvoto_smartphones.visual_theme." + visualTheme).getString()
                + "  ·  " + Component.m_237115_("screen.jalvoto_smartphones.theme." + themeMode).getString();
        m_142416_(new MessageSettingsOptionButton(phoneX + 14, phoneY + 70, phoneWidth - 28,
                Component.m_237115_("screen.jalvoto_smartphones.settings.theme_page"), Component.m_237113_(appearance),
                categoryIcon("interface"), () -> f_96541_.m_91152_(new ThemeScreen())));
        String home = Component.m_237115_("screen.jalvoto_smartphones.wallpaper." + wallpaper).getString()
                + "  ·  " + Component.m_237115_("screen.jalvoto_smartphones.layout." + homeLayout).getString();
        m_142416_(new MessageSettingsOptionButton(phoneX + 14, phoneY + 124, phoneWidth - 28,
                Component.m_237115_("screen.jalvoto_smartphones.settings.home"), Component.m_237113_(home),
                categoryIcon("home"), () -> f_96541_.m_91152_(new SettingsScreen(PAGE_HOME))));
        m_142416_(new MessageSettingsOptionButton(phoneX + 14, phoneY + 178, phoneWidth - 28,
                Component.m_237115_("screen.jalvoto_smartphones.settings.interface_accessibility"),
                Component.m_237115_("screen.jalvoto_smartphones.settings.interface_accessibility_summary"),
                0xFF7A72A8, false, () -> f_96541_.m_91152_(new SettingsScreen(PAGE_INTERFACE))));
    }

    /**
     * Six rows 34 pixels apart from phoneY + 68. The labels drawn in m_88315_ sit 6 pixels lower
     * (74, 108, …) to line up with each 20-tall button.
     */
    private void initPreferences() {
        timeButton = addToggle(phoneY + 68, "time", () -> twentyFourHourTime, value -> twentyFourHourTime = value);
        confirmDeleteButton = addToggle(phoneY + 102, "confirm_delete", () -> confirmBeforeDelete, value -> confirmBeforeDelete = value);
        lastAppButton = addToggle(phoneY + 136, "last_app", () -> openLastApp, value -> openLastApp = value);
        escapeActionButton = m_142416_(PhoneButton.builder(escapeActionValue(), button -> {
            // Only "back" becomes "close"; any other stored value, including "close", becomes
            // "back", so an unknown value ends up as "back" after one press.
            escapeAction = escapeAction.equals("back") ? "close" : "back";
            button.m_93666_(escapeActionValue()); save();
        }).bounds(phoneX + 130, phoneY + 170, 92, 20).build());
        escapeActionButton.m_257544_(settingTooltip("escape_action"));
        pauseInSingleplayerButton = addToggle(phoneY + 204, "pause_singleplayer", () -> pauseInSingleplayer, value -> pauseInSingleplayer = value);
        closeOnDamageButton = addToggle(phoneY + 238, "close_on_damage", () -> closeOnDamage, value -> closeOnDamage = value);
    }

    /**
     * The Home page holds only navigation rows; its appearance summary joins wallpaper and layout
     * the same way initDisplayHub does.
     */
    private void initHomeHub() {
        String appearance = Component.m_237115_("screen.jalvoto_smartphones.wallpaper." + wallpaper).getString()
                + "  ·  " + Component.m_237115_("screen.jalvoto_smartphones.layout." + homeLayout).getString();
        m_142416_(new MessageSettingsOptionButton(phoneX + 14, phoneY + 70, phoneWidth - 28,
                Component.m_237115_("screen.jalvoto_smartphones.settings.home_appearance"), Component.m_237113_(appearance),
                0xFF4B7FA3, false, () -> f_96541_.m_91152_(new SettingsScreen(PAGE_HOME_APPEARANCE))));
        m_142416_(new MessageSettingsOptionButton(phoneX + 14, phoneY + 124, phoneWidth - 28,
                Component.m_237115_("screen.jalvoto_smartphones.settings.home_widgets"), Component.m_237115_("screen.jalvoto_smartphones.settings.widgets_hint"),
                0xFF6FAF92, false, () -> f_96541_.m_91152_(new HomeWidgetSettingsScreen())));
        // The organise row goes to HomeScreen built with true rather than to a settings sub-page.
        m_142416_(new MessageSettingsOptionButton(phoneX + 14, phoneY + 178, phoneWidth - 28,
                Component.m_237115_("screen.jalvoto_smartphones.settings.organize_apps"), Component.m_237115_("screen.jalvoto_smartphones.settings.organize_apps_summary"),
                categoryIcon("home"), () -> f_96541_.m_91152_(new HomeScreen(true))));
    }

    /**
     * The lock row's summary key depends on lockScreenEnabled, and the blocked-contacts count is
     * read from ClientPhoneState once, when the page is built.
     */
    private void initPrivacyHub() {
        m_142416_(new MessageSettingsOptionButton(phoneX + 14, phoneY + 70, phoneWidth - 28,
                Component.m_237115_("screen.jalvoto_smartphones.settings.screen_lock"),
                Component.m_237115_(lockScreenEnabled ? "screen.jalvoto_smartphones.settings.screen_lock_enabled" : "screen.jalvoto_smartphones.settings.screen_lock_disabled"),
                0xFF8B6AA8, false, () -> f_96541_.m_91152_(new LockScreenSettingsScreen())));
        m_142416_(new MessageSettingsOptionButton(phoneX + 14, phoneY + 124, phoneWidth - 28,
                Component.m_237115_("screen.jalvoto_smartphones.privacy.title"), Component.m_237115_("screen.jalvoto_smartphones.privacy.summary"),
                0xFF6FAF92, false, () -> f_96541_.m_91152_(new PrivacyAndSafetyScreen(true))));
        m_142416_(new MessageSettingsOptionButton(phoneX + 14, phoneY + 178, phoneWidth - 28,
                Component.m_237115_("screen.jalvoto_smartphones.blocked_contacts"),
                Component.m_237110_("screen.jalvoto_smartphones.blocked_contacts_count", ClientPhoneState.get().blockedPlayers().size()),
                0xFFB45B5B, false, () -> f_96541_.m_91152_(new BlockedContactsScreen(true, false))));
    }

    /**
     * Two rows only; apps are not listed here directly.
     */
    private void initAppsHub() {
        m_142416_(new MessageSettingsOptionButton(phoneX + 14, phoneY + 82, phoneWidth - 28,
                Component.m_237115_("screen.jalvoto_smartphones.settings.neph_store"), Component.m_237115_("screen.jalvoto_smartphones.settings.neph_store_summary"),
                categoryIcon("neph_store"), () -> f_96541_.m_91152_(new NephStoreScreen(true))));
        m_142416_(new MessageSettingsOptionButton(phoneX + 14, phoneY + 138, phoneWidth - 28,
                Component.m_237115_("screen.jalvoto_smartphones.permissions.title"), Component.m_237115_("screen.jalvoto_smartphones.settings.permissions_summary"),
                0xFF4B7FA3, false, () -> f_96541_.m_91152_(new AppPermissionsScreen(true))));
    }

    /**
     * Rows 32 pixels apart from phoneY + 66, then a wider wallpaper button whose text includes the
     * current wallpaper's name.
     */
    private void initHomeAppearance() {
        showClockButton = addToggle(phoneY + 66, "show_clock", () -> showClock, value -> showClock = value);
        showAppLabelsButton = addToggle(phoneY + 98, "app_labels", () -> showAppLabels, value -> showAppLabels = value);
        homeLayoutButton = m_142416_(PhoneButton.builder(homeLayoutValue(), button -> {
            // "compact" becomes "comfortable" and any other value becomes "compact".
            homeLayout = homeLayout.equals("compact") ? "comfortable" : "compact";
            button.m_93666_(homeLayoutValue()); save();
        }).bounds(phoneX + 130, phoneY + 130, 92, 20).build());
        homeLayoutButton.m_257544_(settingTooltip("home_layout"));
        // The wallpaper name in this label is fixed when the page is built; it is not relabelled
        // by refreshVisibleControls.
        m_142416_(PhoneButton.builder(Component.m_237110_("screen.jalvoto_smartphones.settings.choose_wallpaper",
                        Component.m_237115_("screen.jalvoto_smartphones.wallpaper." + wallpaper)), button ->
                f_96541_.m_91152_(new HomeWallpaperScreen()))
                .bounds(phoneX + 34, phoneY + 174, phoneWidth - 68, 24).build());
    }

    /**
     * Shared on/off control: a 72-wide button at phoneX + 150 whose tooltip key matches the label
     * key m_88315_ draws for the row.
     */
    private Button addToggle(int y, String key, BooleanSupplier getter, Consumer<Boolean> setter) {
        Button button = m_142416_(PhoneButton.builder(toggleValue(getter.getAsBoolean()), pressed -> {
            // The current value is read through the getter at press time rather than captured when
            // the button is built, so a reset that changes the field is respected by the next
            // press. For example, after reset sets highContrast to its default, the next press
            // inverts that default.
            boolean enabled = !getter.getAsBoolean();
            setter.accept(enabled); pressed.m_93666_(toggleValue(enabled)); save();
        }).bounds(phoneX + 150, y, 72, 20).build());
        button.m_257544_(settingTooltip(key));
        return button;
    }

    /**
     * Two-step reset: the first press only arms a confirmation window, and a second press inside
     * it replaces every edited field with PhoneSettings.defaults().
     */
    private void initResetButton() {
        resetButton = m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.settings.reset"), button -> {
            long now = Util.m_137550_();
            // Example: a first press at time 10_000 sets the deadline to 13_000. A press at 12_000
            // (or exactly 13_000, because the test is strict) falls through and resets. A press at
            // 13_500 finds the deadline passed and arms a new window instead.
            if (resetConfirmationUntil < now) {
                resetConfirmationUntil = now + 3_000L;
                button.m_93666_(Component.m_237115_("screen.jalvoto_smartphones.settings.reset_confirm"));
                status = Component.m_237115_("screen.jalvoto_smartphones.settings.reset_hint");
                // Returning here means the first press sends nothing to the server.
                return;
            }
            // All edited fields are overwritten before the labels are refreshed and before save()
            // reads them.
            applySettings(PhoneSettings.defaults());
            // Needed because the buttons on screen still show their old labels; without it the
            // page would show stale values until rebuilt.
            refreshVisibleControls();
            // save() also sets resetConfirmationUntil to 0, so a third quick press arms a new
            // window instead of resetting again.
            save(Component.m_237115_("screen.jalvoto_smartphones.settings.reset_done"));
        }).bounds(phoneX + 64, phoneY + 306, 112, 20).build());
        resetButton.m_257544_(settingTooltip("reset"));
    }

    /**
     * Copies every field the constructor copies. A new field added to one of the two places and
     * not the other would make reset and a first load disagree.
     */
    private void applySettings(PhoneSettings settings) {
        themeMode = settings.themeMode(); visualTheme = settings.visualTheme(); accentColor = settings.accentColor();
        wallpaper = settings.wallpaper(); soundsEnabled = settings.soundsEnabled();
        soundVolume = settings.soundVolume(); notificationsEnabled = settings.notificationsEnabled();
        twentyFourHourTime = settings.twentyFourHourTime(); confirmBeforeDelete = settings.confirmBeforeDelete();
        openLastApp = settings.openLastApp(); showClock = settings.showClock();
        showAppLabels = settings.showAppLabels(); homeLayout = settings.homeLayout();
        messageRingtone = settings.messageRingtone(); lockScreenEnabled = settings.lockScreenEnabled();
        lockPin = settings.lockPin(); lockWallpaper = settings.lockWallpaper(); interfaceTextSize = settings.interfaceTextSize();
        animationMode = settings.animationMode(); highContrast = settings.highContrast();
        leftHanded = settings.leftHanded(); escapeAction = settings.escapeAction();
        pauseInSingleplayer = settings.pauseInSingleplayer(); closeOnDamage = settings.closeOnDamage();
        buttonSoundsEnabled = settings.buttonSoundsEnabled(); buttonSoundVolume = settings.buttonSoundVolume();
        homeAppOrder = settings.homeAppOrder();
        showHomeInfoWidget = settings.showHomeInfoWidget(); showHomeMessagesWidget = settings.showHomeMessagesWidget();
        showHomeNotesWidget = settings.showHomeNotesWidget(); showHomeProfileWidget = settings.showHomeProfileWidget();
        expandHomeMessagesWidget = settings.expandHomeMessagesWidget(); expandHomeWeatherWidget = settings.expandHomeWeatherWidget();
    }

    /**
     * Relabels only the controls the current page created. soundsButton, notificationsButton and
     * volumeSlider are checked too, so a reset leaves them in step with the fields when they are
     * set.
     */
    private void refreshVisibleControls() {
        if (soundsButton != null) soundsButton.m_93666_(toggleValue(soundsEnabled));
        if (notificationsButton != null) notificationsButton.m_93666_(toggleValue(notificationsEnabled));
        if (timeButton != null) timeButton.m_93666_(toggleValue(twentyFourHourTime));
        if (confirmDeleteButton != null) confirmDeleteButton.m_93666_(toggleValue(confirmBeforeDelete));
        if (lastAppButton != null) lastAppButton.m_93666_(toggleValue(openLastApp));
        if (showClockButton != null) showClockButton.m_93666_(toggleValue(showClock));
        if (showAppLabelsButton != null) showAppLabelsButton.m_93666_(toggleValue(showAppLabels));
        if (homeLayoutButton != null) homeLayoutButton.m_93666_(homeLayoutValue());
        if (textSizeButton != null) textSizeButton.m_93666_(textSizeValue());
        if (animationButton != null) animationButton.m_93666_(animationValue());
        if (highContrastButton != null) highContrastButton.m_93666_(toggleValue(highContrast));
        if (leftHandedButton != null) leftHandedButton.m_93666_(toggleValue(leftHanded));
        if (escapeActionButton != null) escapeActionButton.m_93666_(escapeActionValue());
        if (pauseInSingleplayerButton != null) pauseInSingleplayerButton.m_93666_(toggleValue(pauseInSingleplayer));
        if (closeOnDamageButton != null) closeOnDamageButton.m_93666_(toggleValue(closeOnDamage));
        // The slider gets the reset volume, and the f_93623_ flag follows soundsEnabled.
        if (volumeSlider != null) {
            volumeSlider.setVolume(soundVolume); volumeSlider.f_93623_ = soundsEnabled;
        }
    }

    /**
     * Tooltip text for a settings row; for example key "reset" looks up
     * "screen.jalvoto_smartphones.settings.tooltip.reset".
     */
    private Tooltip settingTooltip(String key) {
        return Tooltip.m_257550_(Component.m_237115_("screen.jalvoto_smartphones.settings.tooltip." + key));
    }

    /**
     * Default save path used by every toggle and cycling button; only reset passes its own
     * message.
     */
    private void save() { save(Component.m_237115_("screen.jalvoto_smartphones.settings.saved")); }

    private void save(Component message) {
        // Any save cancels a pending reset confirmation and puts the reset label back, so changing
        // another setting between the two presses means the reset must be started again.
        resetConfirmationUntil = 0L;
        if (resetButton != null) resetButton.m_93666_(Component.m_237115_("screen.jalvoto_smartphones.settings.reset"));
        status = message;
        // Sends a full snapshot, not just the changed value. homeWidgetLayout,
        // lockNotificationPrivacy and callRingtone are not held in fields here, so they are read
        // from ClientPhoneState at save time. The argument order must match the PhoneSettings
        // constructor; visualTheme comes last even though it is read first elsewhere.
        PacketDistributor.sendToServer(new SaveSettingsPayload(new PhoneSettings(themeMode, accentColor, wallpaper,
                soundsEnabled, soundVolume, notificationsEnabled, twentyFourHourTime, confirmBeforeDelete,
                openLastApp, showClock, showAppLabels, homeLayout, messageRingtone, lockScreenEnabled, lockPin, lockWallpaper,
                interfaceTextSize, animationMode, highContrast, leftHanded, escapeAction,
                pauseInSingleplayer, closeOnDamage, buttonSoundsEnabled, buttonSoundVolume, homeAppOrder,
                showHomeInfoWidget, showHomeMessagesWidget, showHomeNotesWidget, showHomeProfileWidget,
                expandHomeMessagesWidget, expandHomeWeatherWidget, ClientPhoneState.get().settings().homeWidgetLayout(),
                ClientPhoneState.get().settings().lockNotificationPrivacy(), ClientPhoneState.get().settings().callRingtone(),
                visualTheme)));
    }

    /**
     * Builds a theme label from themeMode, using the same key prefix that initDisplayHub uses.
     */
    private Component themeValue() { return Component.m_237115_("screen.jalvoto_smartphones.theme." + themeMode); }
    private Component textSizeValue() {
        return Component.m_237115_("screen.jalvoto_smartphones.settings.text_size." + interfaceTextSize);
    }
    private Component animationValue() {
        return Component.m_237115_("screen.jalvoto_smartphones.settings.animations." + animationMode);
    }
    private Component escapeActionValue() {
        return Component.m_237115_("screen.jalvoto_smartphones.settings.escape_action." + escapeAction);
    }
    private Component homeLayoutValue() {
        return Component.m_237115_("screen.jalvoto_smartphones.layout." + homeLayout);
    }
    /**
     * Shared on/off label used by addToggle and refreshVisibleControls.
     */
    private Component toggleValue(boolean value) {
        return Component.m_237115_(value ? "screen.jalvoto_smartphones.on" : "screen.jalvoto_smartphones.off");
    }

    /**
     * Draws on top of the inherited phone frame. The reset expiry check also runs here, so a
     * pending confirmation lapses on the next frame after its deadline even if nothing is pressed.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        // The hub draws only a hint line and the small mark at the bottom; titles, labels and
        // status belong to sub-pages.
        if (page < 0) {
            PhoneTextRenderer.drawString(graphics, f_96547_, Component.m_237115_("screen.jalvoto_smartphones.settings.hub_hint"),
                    phoneX + 14, phoneY + 47, contentTextColor(), false);
            renderCreatorMark(graphics);
            return;
        }

        // Uses the same fallback as m_7856_: any page number not matched earlier gets the apps
        // title.
        String title = page == PAGE_INTERFACE ? "screen.jalvoto_smartphones.settings.interface_accessibility"
                : page == PAGE_BEHAVIOR ? "screen.jalvoto_smartphones.settings.behavior"
                : page == PAGE_HOME ? "screen.jalvoto_smartphones.settings.home"
                : page == PAGE_HOME_APPEARANCE ? "screen.jalvoto_smartphones.settings.home_appearance"
                : page == PAGE_DISPLAY ? "screen.jalvoto_smartphones.settings.display_and_appearance"
                : page == PAGE_PRIVACY ? "screen.jalvoto_smartphones.settings.privacy_security"
                : "screen.jalvoto_smartphones.settings.apps";
        PhoneTextRenderer.drawCenteredString(graphics, f_96547_, Component.m_237115_(title), phoneX + phoneWidth / 2, phoneY + 49, contentTextColor());
        // The > 0 check keeps the idle state (0) from clearing a status message set by an ordinary
        // save. Once an armed window has passed, the label, the deadline and the hint are all
        // cleared together.
        if (resetConfirmationUntil > 0L && resetConfirmationUntil < Util.m_137550_()) {
            resetConfirmationUntil = 0L;
            if (resetButton != null) resetButton.m_93666_(Component.m_237115_("screen.jalvoto_smartphones.settings.reset"));
            status = Component.m_237119_();
        }
        int labelColor = contentTextColor();
        // Label y values sit 6 pixels below the matching control's top y set in the init methods,
        // so a control moved there needs its label moved here too.
        if (page == PAGE_INTERFACE) {
            drawLabel(graphics, "text_size", phoneY + 88, labelColor);
            drawLabel(graphics, "animations", phoneY + 120, labelColor);
            drawLabel(graphics, "high_contrast", phoneY + 152, labelColor);
            drawLabel(graphics, "left_handed", phoneY + 184, labelColor);
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, Component.m_237115_("screen.jalvoto_smartphones.settings.preview"), phoneX + phoneWidth / 2, phoneY + 220, labelColor);
            renderPreview(graphics);
        } else if (page == PAGE_BEHAVIOR) {
            drawLabel(graphics, "time", phoneY + 74, labelColor);
            drawLabel(graphics, "confirm_delete", phoneY + 108, labelColor);
            drawLabel(graphics, "last_app", phoneY + 142, labelColor);
            drawLabel(graphics, "escape_action", phoneY + 176, labelColor);
            drawLabel(graphics, "pause_singleplayer", phoneY + 210, labelColor);
            drawLabel(graphics, "close_on_damage", phoneY + 244, labelColor);
        } else if (page == PAGE_HOME) {
            PhoneTextRenderer.drawCenteredWrappedString(graphics, f_96547_, Component.m_237115_("screen.jalvoto_smartphones.settings.home_categories_hint"), phoneX + phoneWidth / 2, phoneY + 238, phoneWidth - 30, 2, secondaryTextColor());
        } else if (page == PAGE_HOME_APPEARANCE) {
            drawLabel(graphics, "show_clock", phoneY + 72, labelColor);
            drawLabel(graphics, "app_labels", phoneY + 104, labelColor);
            drawLabel(graphics, "home_layout", phoneY + 136, labelColor);
            drawLabel(graphics, "wallpaper", phoneY + 159, labelColor);
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, Component.m_237115_("screen.jalvoto_smartphones.settings.home_preview"), phoneX + phoneWidth / 2, phoneY + 220, labelColor);
            renderHomePreview(graphics);
        } else {
            String hintKey = page == PAGE_DISPLAY ? "screen.jalvoto_smartphones.settings.display_hint"
                    : page == PAGE_PRIVACY ? "screen.jalvoto_smartphones.settings.privacy_hint" : "screen.jalvoto_smartphones.settings.apps_hint";
            PhoneTextRenderer.drawCenteredWrappedString(graphics, f_96547_, Component.m_237115_(hintKey), phoneX + phoneWidth / 2, phoneY + 250, phoneWidth - 34, 2, secondaryTextColor());
        }
        // The status line is skipped while its text is empty, which is the state it starts in and
        // returns to after the reset hint expires.
        if (!status.getString().isEmpty()) {
            // On the two preview pages the status is raised (294 and 300) so it sits above the
            // reset button at phoneY + 306 or below the preview, instead of near the bottom edge.
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, status, phoneX + phoneWidth / 2,
                    page == PAGE_INTERFACE ? phoneY + 294 : page == PAGE_HOME_APPEARANCE ? phoneY + 300 : phoneY + phoneHeight - 22, 0xFF5B806A);
        }
    }

    /**
     * Every sub-page label sits at phoneX + 18 and uses "screen.jalvoto_smartphones.settings."
     * plus the key, the same key used for the row's tooltip.
     */
    private void drawLabel(GuiGraphics graphics, String key, int y, int color) {
        PhoneTextRenderer.drawString(graphics, f_96547_, Component.m_237115_("screen.jalvoto_smartphones.settings." + key), phoneX + 18, y, color, false);
    }

    /**
     * Draws a small text mark at 0.58 scale. The target position is divided by the scale so that
     * it lands at the intended spot after scaling; for example a centre of 120 becomes round(120 /
     * 0.58) = 207, which maps back to about 120.06.
     */
    private void renderCreatorMark(GuiGraphics graphics) {
        float scale = 0.58F;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        PhoneTextRenderer.drawCenteredString(graphics, f_96547_, Component.m_237113_("jalvoto"), Math.round((phoneX + phoneWidth / 2.0F) / scale), Math.round((phoneY + phoneHeight - 15.0F) / scale), 0x668FA097);
        graphics.m_280168_().m_85849_();
    }

    /**
     * Turns two flags into one mode name: notifications off gives "do_not_disturb" whatever
     * soundsEnabled is, otherwise soundsEnabled picks "standard" or "silent".
     */
    private String notificationMode() {
        if (!notificationsEnabled) {
            return "do_not_disturb";
        }
        return soundsEnabled ? "standard" : "silent";
    }

    /**
     * Draws a 100×26 mock card that shows the current high-contrast, theme, accent, text-size and
     * handedness choices, so each press is visible at once.
     */
    private void renderPreview(GuiGraphics graphics) {
        int x = phoneX + 70, y = phoneY + 239, width = 100, height = 26;
        renderMiniPhoneShell(graphics, x, y, width, height);
        // High contrast overrides the visual theme, then the theme name picks a light/dark pair,
        // and any other theme name falls to the last pair. For example highContrast false,
        // visualTheme "sky" and themeMode "dark" give 0xFF18242B.
        int card = highContrast ? (themeMode.equals("dark") ? 0xFF050706 : 0xFFFFFFFF)
                : visualTheme.equals("redstone") ? (themeMode.equals("dark") ? 0xFF251D1A : 0xFFF5ECE2)
                : visualTheme.equals("ender") ? (themeMode.equals("dark") ? 0xFF191723 : 0xFFF0ECF6)
                : visualTheme.equals("allcmenes") ? (themeMode.equals("dark") ? 0xFF101210 : 0xFFF1F5F1)
                : visualTheme.equals("sky") ? (themeMode.equals("dark") ? 0xFF18242B : 0xFFEAF6FC)
                : visualTheme.equals("blush") ? (themeMode.equals("dark") ? 0xFF281D24 : 0xFFFFF0F6)
                : themeMode.equals("dark") ? 0xFF202625 : 0xFFF3F0E8;
        // Text bars are grey unless high contrast is on; then they follow themeMode.
        int text = highContrast ? (themeMode.equals("dark") ? 0xFFFFFFFF : 0xFF101512) : 0xFF8A908C;
        graphics.m_280509_(x, y, x + width, y + height, card);
        graphics.m_280509_(x, y, x + width, y + 8, accentColor);
        // This theme alone splits the card, repainting the right half and its top strip in its own
        // colours over the accent strip drawn just above.
        if (visualTheme.equals("allcmenes")) {
            graphics.m_280509_(x + width / 2, y, x + width, y + height, themeMode.equals("dark") ? 0xFF151113 : 0xFFFFF1F8);
            graphics.m_280509_(x + width / 2, y, x + width, y + 8, PhoneThemePalette.secondaryAccent("allcmenes"));
        }
        // A bar stands in for the title text: 19 wide for "small", 31 for "large", and 25 for
        // anything else, including "normal".
        int titleWidth = interfaceTextSize.equals("large") ? 31 : interfaceTextSize.equals("small") ? 19 : 25;
        graphics.m_280509_(x + 10, y + 11, x + 10 + titleWidth, y + 13, text);
        graphics.m_280509_(x + 10, y + 17, x + 52, y + 19, text);
        // The accent action block moves to the left edge (x + 8) when leftHanded is set, otherwise
        // it sits at x + 80.
        int action = leftHanded ? x + 8 : x + width - 20;
        graphics.m_280509_(action, y + 18, action + 12, y + 25, accentColor);
        graphics.m_280637_(x + 62, y + 11, 26, 12, highContrast ? text : 0xFF626866);
    }

    /**
     * Draws a 100×34 mock home screen: wallpaper, status strip, optional clock, widget bars and
     * app tiles placed from homeAppOrder.
     */
    private void renderHomePreview(GuiGraphics graphics) {
        int x = phoneX + 70, y = phoneY + 244, width = 100, height = 34;
        renderMiniPhoneShell(graphics, x, y, width, height);
        WallpaperRenderer.renderCover(graphics, x, y, width, height, wallpaper);
        graphics.m_280509_(x, y, x + width, y + 8, 0x66000000);
        graphics.m_280509_(x + 4, y + 3, x + 22, y + 5, 0xFFEAF2ED);
        if (showClock) graphics.m_280509_(x + width - 17, y + 3, x + width - 5, y + 5, 0xFFEAF2ED);
        // Four bars 3 pixels apart, each one pixel taller than the last: i = 0 spans y+6 to y+7
        // and i = 3 spans y+3 to y+7.
        for (int i = 0; i < 4; i++) graphics.m_280509_(x + width - 32 + i * 3, y + 6 - i, x + width - 30 + i * 3, y + 7, 0xFFEAF2ED);
        int contentTop = y + 9;
        if (showHomeInfoWidget) {
            graphics.m_280509_(x + 7, contentTop, expandHomeWeatherWidget ? x + width - 7 : x + width / 2 - 2, contentTop + 5, 0xB0F5F2E9);
            graphics.m_280509_(x + 10, contentTop, x + 32, contentTop + 1, 0xFFFFC857);
        }
        // A widget is drawn only when its setting is on and its app is installed, so switching a
        // widget on for a missing app shows nothing here.
        boolean messagesInstalled = ClientPhoneState.get().appInstalled("messages");
        boolean notesInstalled = ClientPhoneState.get().appInstalled("notes");
        boolean contactsInstalled = ClientPhoneState.get().appInstalled("contacts");
        // The outer test only groups the two half-width widgets that share the middle line; each
        // is still checked on its own inside.
        if (showHomeMessagesWidget && messagesInstalled || showHomeNotesWidget && notesInstalled) {
            int middle = x + width / 2;
            if (showHomeMessagesWidget && messagesInstalled) graphics.m_280509_(x + 7, y + 15, expandHomeMessagesWidget ? x + width - 7 : middle - 2, y + 20, 0xAAE8EEF4);
            if (showHomeNotesWidget && notesInstalled) graphics.m_280509_(middle + 2, y + 15, x + width - 7, y + 20, 0xAAF7E7A8);
        }
        if (showHomeProfileWidget && contactsInstalled) graphics.m_280509_(x + 7, y + 21, x + width - 7, y + 26, 0xAAC7E8D0);
        // Only dock apps and apps on the first home page are drawn.
        int dockTop = y + 26;
        graphics.m_280509_(x + 4, dockTop, x + width - 4, y + height, 0x88000000);
        // Slots come from the same homeAppOrder string that HomeScreen.orderedApps reads, so the
        // preview follows the stored order.
        Map<String, Integer> positions = PhoneSettings.homeAppPositions(homeAppOrder);
        for (SmartphoneApp app : HomeScreen.orderedApps(homeAppOrder)) {
            // An app missing from the positions map is given HomePageLayout.DOCK_START.
            int slot = positions.getOrDefault(app.id().m_135815_(), HomePageLayout.DOCK_START);
            boolean dock = HomePageLayout.isDockSlot(slot);
            // Non-dock slots on any page other than 0 are skipped.
            if (!dock && HomePageLayout.pageOf(slot) != 0) continue;
            int local = dock ? slot - HomePageLayout.DOCK_START : HomePageLayout.localMainSlot(slot);
            // Four columns: local slot 5 gives column 1 and row 1, and dock slots always take row
            // 3.
            int column = local % 4, row = dock ? 3 : local / 4;
            // Main rows 0 to 2 start at y+9, y+15 and y+21, and row 3 lands at y+27, the same line
            // as the dock. Slot 5 gives tileX = x + 35 and tileY = y + 15.
            int tileX = x + 16 + column * 19, tileY = row == 3 ? y + 27 : y + 9 + row * 6, size = 6;
            graphics.m_280509_(tileX - 1, tileY - 1, tileX + size + 1, tileY + size + 1, 0xCCECE9E1);
            // The 32×32 icon texture is drawn shrunk into the 6×6 tile, inside a pale border 1
            // pixel wider on each side.
            graphics.m_280411_(app.icon(), tileX, tileY, size, size, 0.0F, 0.0F, 32, 32, 32, 32);
        }
    }

    /**
     * Draws a small phone body around a preview area; the caller then draws the preview content
     * inside x, y, width and height.
     */
    private void renderMiniPhoneShell(GuiGraphics graphics, int x, int y, int width, int height) {
        // The body extends 5 pixels left and right and 7 above and below the preview area.
        int left = x - 5, top = y - 7, right = x + width + 5, bottom = y + height + 7;
        // Three overlapping dark rectangles, each inset differently at the sides and at the top
        // and bottom, step the corners to look rounded; two lighter ones inside do the same for
        // the inner face.
        graphics.m_280509_(left + 3, top, right - 3, bottom, 0xFF080B10);
        graphics.m_280509_(left + 1, top + 2, right - 1, bottom - 2, 0xFF080B10);
        graphics.m_280509_(left, top + 3, right, bottom - 3, 0xFF080B10);
        graphics.m_280509_(left + 3, top + 2, right - 3, bottom - 2, 0xFF202638);
        graphics.m_280509_(left + 2, top + 4, right - 2, bottom - 4, 0xFF202638);
        graphics.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1, 0xFF05070A);
        // A 16-wide strip centred at the top edge, and below the preview a 4-wide lighter mark,
        // both placed from width / 2.
        graphics.m_280509_(x + width / 2 - 8, top + 3, x + width / 2 + 8, top + 5, 0xFF05070A);
        graphics.m_280509_(x + width / 2 - 2, y + height + 3, x + width / 2 + 2, y + height + 6, 0xFF70778A);
    }
}
