/*
 * Holds a phone's user settings as an immutable record and converts it to and from a CompoundTag.
 * Every with... method copies all components and swaps in one group of new values, so callers
 * always build a new instance instead of changing one. String options go through normalize helpers
 * that turn any unknown value into a fixed fallback. Home-screen placement is one string of
 * app@slot pairs, and normalizeHomeAppOrder is the parser every reader and writer of that string
 * goes through. load falls back to defaults() for absent keys, and save and load both normalize
 * several fields.
 */
package com.jalvoto.smartphones.data;

import com.jalvoto.smartphones.app.HomePageLayout;
import com.jalvoto.smartphones.app.PhoneWallpapers;

import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;

/**
 * Every with... method, defaults() and load pass all components by position, so adding, removing
 * or reordering a component means updating each of those constructor calls in the same order.
 */
public record PhoneSettings(
    String themeMode,
    int accentColor,
    String wallpaper,
    boolean soundsEnabled,
    int soundVolume,
    boolean notificationsEnabled,
    boolean twentyFourHourTime,
    boolean confirmBeforeDelete,
    boolean openLastApp,
    boolean showClock,
    boolean showAppLabels,
    String homeLayout,
    String messageRingtone,
    boolean lockScreenEnabled,
    String lockPin,
    String lockWallpaper,
    String interfaceTextSize,
    String animationMode,
    boolean highContrast,
    boolean leftHanded,
    String escapeAction,
    boolean pauseInSingleplayer,
    boolean closeOnDamage,
    boolean buttonSoundsEnabled,
    int buttonSoundVolume,
    String homeAppOrder,
    boolean showHomeInfoWidget,
    boolean showHomeMessagesWidget,
    boolean showHomeNotesWidget,
    boolean showHomeProfileWidget,
    boolean expandHomeMessagesWidget,
    boolean expandHomeWeatherWidget,
    String homeWidgetLayout,
    String lockNotificationPrivacy,
    String callRingtone,
    String visualTheme) {
  /**
   * This order sets the order of pairs in every home-order string produced here, and the order in
   * which unplaced apps claim default slots.
   */
  private static final java.util.List<String> HOME_APPS = java.util.List.of(
      "contacts", "phone", "messages", "notes", "settings", "gallery", "camera", "alarms", "calendar");
  /**
   * These apps are placed using optionalAppCandidates, which tries main-page slots from 4 upward
   * first. The other apps use systemCandidates, which tries dock slots first.
   */
  private static final Set<String> OPTIONAL_HOME_APPS = Set.of("gallery", "camera", "alarms", "calendar");

  /**
   * The home order and widget layout strings here are already in the app@slot form that
   * normalizeHomeAppOrder and the layout loader expect.
   */
  public static PhoneSettings defaults() {
    return new PhoneSettings("light", 0xFF23352D, "solid_mint", true, 100, true, true, true, false,
        true, false, "comfortable", "cute_sms", false, "", "forest", "normal", "full", false, false, "back",
        false, true, true, 60, "contacts@12,messages@13,phone@14,settings@15,notes@11,gallery@4,camera@5,alarms@7,calendar@8", true, false,
        false, false, false, true, "info@0,messages@4,notes@6,profile@8", "full", "pixel_pulse", "classic");
  }

  /**
   * The wallpaper is stored as given; only withTheme and load run it through
   * PhoneWallpapers.normalize.
   */
  public PhoneSettings withWallpaper(String nextWallpaper) {
    return new PhoneSettings(themeMode, accentColor, nextWallpaper, soundsEnabled, soundVolume, notificationsEnabled,
        twentyFourHourTime, confirmBeforeDelete, openLastApp, showClock, showAppLabels, homeLayout, messageRingtone,
        lockScreenEnabled, lockPin, lockWallpaper, interfaceTextSize, animationMode, highContrast, leftHanded,
        escapeAction, pauseInSingleplayer, closeOnDamage, buttonSoundsEnabled, buttonSoundVolume, homeAppOrder,
        showHomeInfoWidget, showHomeMessagesWidget, showHomeNotesWidget, showHomeProfileWidget,
        expandHomeMessagesWidget, expandHomeWeatherWidget, homeWidgetLayout, lockNotificationPrivacy, callRingtone,
        visualTheme);
  }

  /**
   * A null pin is stored as an empty string so save never writes a null. Unlike
   * withInitialSetupOptions, the pin is not checked for format here.
   */
  public PhoneSettings withLockScreen(boolean enabled, String pin) {
    return new PhoneSettings(themeMode, accentColor, wallpaper, soundsEnabled, soundVolume, notificationsEnabled,
        twentyFourHourTime, confirmBeforeDelete, openLastApp, showClock, showAppLabels, homeLayout, messageRingtone,
        enabled, pin == null ? "" : pin, lockWallpaper, interfaceTextSize, animationMode, highContrast, leftHanded,
        escapeAction, pauseInSingleplayer, closeOnDamage, buttonSoundsEnabled, buttonSoundVolume, homeAppOrder,
        showHomeInfoWidget, showHomeMessagesWidget, showHomeNotesWidget, showHomeProfileWidget,
        expandHomeMessagesWidget, expandHomeWeatherWidget, homeWidgetLayout, lockNotificationPrivacy, callRingtone,
        visualTheme);
  }

  /**
   * Only "small" and "large" survive; any other value, such as "huge", becomes "normal".
   */
  public static String normalizeTextSize(String value) {
    return switch (value) {
      case "small", "large" -> value;
      default -> "normal";
    };
  }

  public static String normalizeAnimationMode(String value) {
    return switch (value) {
      case "reduced", "off" -> value;
      default -> "full";
    };
  }

  /**
   * This checks for null itself, so a missing value gives "back"; only the exact string "close" is
   * kept.
   */
  public static String normalizeEscapeAction(String value) {
    return value != null && value.equals("close") ? "close" : "back";
  }

  /**
   * "sender" and "hidden" are kept; everything else collapses to "full", the least restrictive
   * value.
   */
  public static String normalizeLockNotificationPrivacy(String value) {
    return switch (value) {
      case "sender", "hidden" -> value;
      default -> "full";
    };
  }

  /**
   * Call ringtone ids are validated by ModSounds so they match the sounds it registers.
   */
  public static String normalizeCallRingtone(String value) {
    return com.jalvoto.smartphones.registry.ModSounds.normalizeCallRingtone(value);
  }

  /**
   * Unknown theme names fall back to "classic", so a saved theme that is no longer listed here
   * still loads.
   */
  public static String normalizeVisualTheme(String value) {
    return switch (value) {
      case "redstone", "ender", "allcmenes", "sky", "blush" -> value;
      default -> "classic";
    };
  }

  /**
   * Only sounds, notifications, theme mode, high contrast and clock change; all other settings are
   * carried over.
   */
  public PhoneSettings withQuickControls(boolean nextSoundsEnabled, boolean nextNotificationsEnabled,
      String nextThemeMode, boolean nextHighContrast, boolean nextShowClock) {
    return new PhoneSettings(nextThemeMode, accentColor, wallpaper, nextSoundsEnabled, soundVolume,
        nextNotificationsEnabled, twentyFourHourTime, confirmBeforeDelete, openLastApp, nextShowClock,
        showAppLabels, homeLayout, messageRingtone, lockScreenEnabled, lockPin, lockWallpaper, interfaceTextSize,
        animationMode, nextHighContrast, leftHanded, escapeAction, pauseInSingleplayer, closeOnDamage,
        buttonSoundsEnabled, buttonSoundVolume, homeAppOrder, showHomeInfoWidget, showHomeMessagesWidget,
        showHomeNotesWidget, showHomeProfileWidget, expandHomeMessagesWidget, expandHomeWeatherWidget,
        homeWidgetLayout, lockNotificationPrivacy, callRingtone, visualTheme);
  }

  /**
   * The value is normalized before storing, so an unknown string becomes "full".
   */
  public PhoneSettings withLockNotificationPrivacy(String value) {
    return new PhoneSettings(themeMode, accentColor, wallpaper, soundsEnabled, soundVolume, notificationsEnabled,
        twentyFourHourTime, confirmBeforeDelete, openLastApp, showClock, showAppLabels, homeLayout, messageRingtone,
        lockScreenEnabled, lockPin, lockWallpaper, interfaceTextSize, animationMode, highContrast, leftHanded,
        escapeAction, pauseInSingleplayer, closeOnDamage, buttonSoundsEnabled, buttonSoundVolume, homeAppOrder,
        showHomeInfoWidget, showHomeMessagesWidget, showHomeNotesWidget, showHomeProfileWidget,
        expandHomeMessagesWidget, expandHomeWeatherWidget, homeWidgetLayout,
        normalizeLockNotificationPrivacy(value), callRingtone, visualTheme);
  }

  /**
   * Parses a comma-separated list of app or app@slot entries and always returns all nine HOME_APPS
   * as app@slot, in HOME_APPS order. Entries with a slot are honoured first, bare entries are then
   * packed into the dock, and any app still unplaced gets the first free default slot.
   */
  public static String normalizeHomeAppOrder(String value) {
    var positions = new java.util.LinkedHashMap<String, Integer>();
    var usedSlots = new java.util.LinkedHashSet<Integer>();
    var legacyOrder = new java.util.ArrayList<String>();
    // A null value skips parsing, so every app is placed by the fallback loops below.
    if (value != null) {
      for (var rawEntry : value.split(",")) {
        var entry = rawEntry.strip();
        // The split limit of 2 keeps everything after the first @ as the slot text, so "notes@3@4"
        // fails to parse and notes gets a default slot.
        var parts = entry.split("@", 2);
        var app = parts[0];
        // Unknown ids are dropped, and only the first accepted entry for an app counts; a later
        // duplicate such as a second "phone@9" is ignored.
        if (HOME_APPS.contains(app) && !positions.containsKey(app) && !legacyOrder.contains(app)) {
          if (parts.length == 1) {
            legacyOrder.add(app);
          } else {
            try {
              var slot = Integer.parseInt(parts[1]);
              // usedSlots.add returns false when the slot is already claimed, so when two apps
              // name the same valid slot the first keeps it and the second is placed later.
              if (HomePageLayout.isValidSlot(slot) && usedSlots.add(slot)) {
                positions.put(app, slot);
              }
            } catch (NumberFormatException ignored) {
              // Malformed slot; the app gets a default slot further below.
            }
          }
        }
      }
    }

    // Apps listed without a slot fill dock slots from DOCK_START upward in the order they
    // appeared, skipping slots already taken by explicit entries.
    var legacySlot = HomePageLayout.DOCK_START;
    for (var app : legacyOrder) {
      while (legacySlot < HomePageLayout.DOCK_END && usedSlots.contains(legacySlot)) {
        legacySlot++;
      }
      // When the dock is full, the app is left unplaced here and receives a default slot in the
      // next loop.
      if (legacySlot < HomePageLayout.DOCK_END) {
        positions.put(app, legacySlot);
        usedSlots.add(legacySlot);
        legacySlot++;
      }
    }

    // Any app not placed so far, whether missing, malformed or squeezed out, is given a slot here
    // so the output always names every app.
    for (var app : HOME_APPS) {
      if (positions.containsKey(app))
        continue;
      var slot = OPTIONAL_HOME_APPS.contains(app)
          ? firstFreeSlot(usedSlots, optionalAppCandidates())
          : firstFreeSlot(usedSlots, systemCandidates());
      positions.put(app, slot);
      usedSlots.add(slot);
    }

    // Positions are read in HOME_APPS order rather than input order, so equal placements always
    // serialize to the same string.
    return HOME_APPS.stream().map(app -> app + "@" + positions.get(app)).collect(java.util.stream.Collectors.joining(","));
  }

  /**
   * Used only by load. It normalizes the stored order and, when it matches one exact placement,
   * moves phone to slot 14. Example: contacts@12, messages@13, notes@14, settings@15, phone@11
   * becomes phone@14 with notes swapped to 11, which matches defaults().
   */
  private static String migrateInitialDock(String value) {
    var normalized = normalizeHomeAppOrder(value);
    var positions = homeAppPositions(normalized);
    var previousDefault = positions.getOrDefault("contacts", -1) == 12
        && positions.getOrDefault("messages", -1) == 13
        && positions.getOrDefault("notes", -1) == 14
        && positions.getOrDefault("settings", -1) == 15
        && positions.getOrDefault("phone", -1) == 11;
    // moveHomeApp swaps the app already at the destination into phone's old slot, so no app is
    // lost or doubled.
    return previousDefault ? moveHomeApp(normalized, "phone", 14) : normalized;
  }

  /**
   * Returns the first candidate not in usedSlots, checked in the order the candidates are given.
   * If every candidate is taken, it returns slot 0.
   */
  private static int firstFreeSlot(Set<Integer> usedSlots, int... candidates) {
    for (var slot : candidates) {
      if (!usedSlots.contains(slot))
        return slot;
    }
    return 0;
  }

  /**
   * Candidate order is main-page slots from 4 up to MAIN_SLOTS_PER_PAGE, then 0 to 3, then main
   * slots from FIRST_EXTRA_PAGE_SLOT on, then the dock. Slots 0 to 3 come after the later
   * first-page slots.
   */
  private static int[] optionalAppCandidates() {
    var main = HomePageLayout.allMainSlots();
    var result = new int[main.length + 4];
    var index = 0;
    for (var slot = 4; slot < HomePageLayout.MAIN_SLOTS_PER_PAGE; slot++)
      result[index++] = slot;
    for (var slot = 0; slot < 4; slot++)
      result[index++] = slot;
    for (var slot : main) {
      if (slot >= HomePageLayout.FIRST_EXTRA_PAGE_SLOT)
        result[index++] = slot;
    }
    for (var slot = HomePageLayout.DOCK_START; slot < HomePageLayout.DOCK_END; slot++)
      result[index++] = slot;
    return result;
  }

  /**
   * System apps try the dock first, then every main slot in the order allMainSlots returns them.
   */
  private static int[] systemCandidates() {
    var main = HomePageLayout.allMainSlots();
    var result = new int[main.length + 4];
    var index = 0;
    for (var slot = HomePageLayout.DOCK_START; slot < HomePageLayout.DOCK_END; slot++)
      result[index++] = slot;
    for (var slot : main)
      result[index++] = slot;
    return result;
  }

  /**
   * Moves appId to destination and, if another app already sits there, gives that app appId's old
   * slot. Example: in the default order, moving phone to 12 sends contacts from 12 to 14.
   */
  public static String moveHomeApp(String value, String appId, int destination) {
    var positions = homeAppPositions(value);
    // An unknown app id or an invalid slot leaves the placement unchanged, returned in normalized
    // form.
    if (!HOME_APPS.contains(appId) || !HomePageLayout.isValidSlot(destination))
      return normalizeHomeAppOrder(value);
    var previous = positions.get(appId);
    // The value comes from homeAppPositions, so it is already normalized; this finds which other
    // app, if any, currently holds the destination.
    var displaced = positions.entrySet().stream()
        .filter(entry -> !entry.getKey().equals(appId) && entry.getValue() == destination)
        .map(Map.Entry::getKey)
        .findFirst()
        .orElse(null);
    positions.put(appId, destination);
    // If the destination was empty, nothing is displaced and the app simply moves, leaving its old
    // slot free.
    if (displaced != null && previous != null) positions.put(displaced, previous);
    return HOME_APPS.stream().map(app -> app + "@" + positions.get(app))
        .collect(java.util.stream.Collectors.joining(","));
  }

  /**
   * Reports whether a home widget covers a slot, depending on which widgets are shown and
   * expanded. Example: with the info widget on and weather expanded, slots 0 through 3 are
   * blocked.
   */
  public boolean isHomeSlotBlocked(int slot) {
    if ((slot == 0 || slot == 1) && showHomeInfoWidget) return true;
    if ((slot == 2 || slot == 3) && showHomeInfoWidget && expandHomeWeatherWidget) return true;
    if ((slot == 4 || slot == 5) && showHomeMessagesWidget) return true;
    // Slots 6-7 are covered by the notes widget or by an expanded messages widget.
    if ((slot == 6 || slot == 7) && (showHomeNotesWidget
        || (showHomeMessagesWidget && expandHomeMessagesWidget))) return true;
    // The profile widget covers slots 8 through 11; any slot outside 0 to 11 is never blocked.
    return slot >= 8 && slot <= 11 && showHomeProfileWidget;
  }

  /**
   * The order is normalized before storing, so callers may pass a partial or unordered string.
   */
  public PhoneSettings withHomeAppOrder(String value) {
    return new PhoneSettings(themeMode, accentColor, wallpaper, soundsEnabled, soundVolume, notificationsEnabled,
        twentyFourHourTime, confirmBeforeDelete, openLastApp, showClock, showAppLabels, homeLayout, messageRingtone,
        lockScreenEnabled, lockPin, lockWallpaper, interfaceTextSize, animationMode, highContrast, leftHanded,
        escapeAction, pauseInSingleplayer, closeOnDamage, buttonSoundsEnabled, buttonSoundVolume,
        normalizeHomeAppOrder(value), showHomeInfoWidget, showHomeMessagesWidget, showHomeNotesWidget,
        showHomeProfileWidget, expandHomeMessagesWidget, expandHomeWeatherWidget, homeWidgetLayout,
        lockNotificationPrivacy, callRingtone, visualTheme);
  }

  /**
   * The layout string is normalized by HomeWidgetLayout, while the two expand flags are stored
   * exactly as passed.
   */
  public PhoneSettings withHomeWidgetLayout(String value, boolean expandedMessages, boolean expandedWeather) {
    return new PhoneSettings(themeMode, accentColor, wallpaper, soundsEnabled, soundVolume, notificationsEnabled,
        twentyFourHourTime, confirmBeforeDelete, openLastApp, showClock, showAppLabels, homeLayout, messageRingtone,
        lockScreenEnabled, lockPin, lockWallpaper, interfaceTextSize, animationMode, highContrast, leftHanded,
        escapeAction, pauseInSingleplayer, closeOnDamage, buttonSoundsEnabled, buttonSoundVolume, homeAppOrder,
        showHomeInfoWidget, showHomeMessagesWidget, showHomeNotesWidget, showHomeProfileWidget,
        expandedMessages, expandedWeather, com.jalvoto.smartphones.app.HomeWidgetLayout.normalize(value),
        lockNotificationPrivacy, callRingtone, visualTheme);
  }

  /**
   * The message ringtone goes through ModSounds.normalizeRingtone, which is a separate check from
   * the call ringtone one.
   */
  public PhoneSettings withMessageRingtone(String value) {
    return new PhoneSettings(themeMode, accentColor, wallpaper, soundsEnabled, soundVolume, notificationsEnabled,
        twentyFourHourTime, confirmBeforeDelete, openLastApp, showClock, showAppLabels, homeLayout,
        com.jalvoto.smartphones.registry.ModSounds.normalizeRingtone(value), lockScreenEnabled, lockPin, lockWallpaper,
        interfaceTextSize, animationMode, highContrast, leftHanded, escapeAction, pauseInSingleplayer, closeOnDamage,
        buttonSoundsEnabled, buttonSoundVolume, homeAppOrder, showHomeInfoWidget, showHomeMessagesWidget,
        showHomeNotesWidget, showHomeProfileWidget, expandHomeMessagesWidget, expandHomeWeatherWidget,
        homeWidgetLayout, lockNotificationPrivacy, callRingtone, visualTheme);
  }

  /**
   * Only the call ringtone changes, and it is normalized through ModSounds.
   */
  public PhoneSettings withCallRingtone(String value) {
    return new PhoneSettings(themeMode, accentColor, wallpaper, soundsEnabled, soundVolume, notificationsEnabled,
        twentyFourHourTime, confirmBeforeDelete, openLastApp, showClock, showAppLabels, homeLayout, messageRingtone,
        lockScreenEnabled, lockPin, lockWallpaper, interfaceTextSize, animationMode, highContrast, leftHanded,
        escapeAction, pauseInSingleplayer, closeOnDamage, buttonSoundsEnabled, buttonSoundVolume, homeAppOrder,
        showHomeInfoWidget, showHomeMessagesWidget, showHomeNotesWidget, showHomeProfileWidget,
        expandHomeMessagesWidget, expandHomeWeatherWidget, homeWidgetLayout, lockNotificationPrivacy,
        normalizeCallRingtone(value), visualTheme);
  }

  /**
   * Applies the choices from first-time setup. The lock screen ends up on only when a PIN of
   * exactly four digits is given.
   */
  public PhoneSettings withInitialSetupOptions(boolean nextSoundsEnabled, boolean nextNotificationsEnabled,
      boolean nextLockScreenEnabled, String nextLockPin, String nextLockNotificationPrivacy) {
    // Example: "1234" is kept, while "12a4", "123" or null become "", and any PIN is dropped when
    // the lock is turned off.
    var normalizedPin = nextLockScreenEnabled && nextLockPin != null && nextLockPin.matches("\\d{4}")
        ? nextLockPin
        : "";
    // Asking for a lock with an unusable PIN turns the lock off, so the phone is never locked
    // behind an empty PIN.
    var normalizedLock = nextLockScreenEnabled && !normalizedPin.isEmpty();
    return new PhoneSettings(themeMode, accentColor, wallpaper, nextSoundsEnabled, soundVolume,
        nextNotificationsEnabled, twentyFourHourTime, confirmBeforeDelete, openLastApp, showClock,
        showAppLabels, homeLayout, messageRingtone, normalizedLock, normalizedPin, lockWallpaper, interfaceTextSize,
        animationMode, highContrast, leftHanded, escapeAction, pauseInSingleplayer, closeOnDamage,
        buttonSoundsEnabled, buttonSoundVolume, homeAppOrder, showHomeInfoWidget, showHomeMessagesWidget,
        showHomeNotesWidget, showHomeProfileWidget, expandHomeMessagesWidget, expandHomeWeatherWidget,
        homeWidgetLayout, normalizeLockNotificationPrivacy(nextLockNotificationPrivacy), callRingtone, visualTheme);
  }

  /**
   * The wallpaper and visual theme are normalized; the theme mode and accent colour are stored as
   * given.
   */
  public PhoneSettings withTheme(String nextVisualTheme, String nextThemeMode, int nextAccentColor,
      String nextWallpaper) {
    return new PhoneSettings(nextThemeMode, nextAccentColor, PhoneWallpapers.normalize(nextWallpaper),
        soundsEnabled, soundVolume, notificationsEnabled, twentyFourHourTime, confirmBeforeDelete, openLastApp,
        showClock, showAppLabels, homeLayout, messageRingtone, lockScreenEnabled, lockPin, lockWallpaper,
        interfaceTextSize, animationMode, highContrast, leftHanded, escapeAction, pauseInSingleplayer, closeOnDamage,
        buttonSoundsEnabled, buttonSoundVolume, homeAppOrder, showHomeInfoWidget, showHomeMessagesWidget,
        showHomeNotesWidget, showHomeProfileWidget, expandHomeMessagesWidget, expandHomeWeatherWidget,
        homeWidgetLayout, lockNotificationPrivacy, callRingtone, normalizeVisualTheme(nextVisualTheme));
  }

  /**
   * Returns each app's slot in HOME_APPS order, always for all nine apps, because the input is
   * normalized first.
   */
  public static java.util.Map<String, Integer> homeAppPositions(String value) {
    var result = new java.util.LinkedHashMap<String, Integer>();
    for (var entry : normalizeHomeAppOrder(value).split(",")) {
      var parts = entry.split("@", 2);
      // parseInt cannot fail here, because the normalized string holds only app@integer pairs.
      result.put(parts[0], Integer.parseInt(parts[1]));
    }
    return result;
  }

  /**
   * Returns true as soon as any of the given slots holds an app; with no slots given it returns
   * false.
   */
  public static boolean hasAppInHomeSlots(String value, int... slots) {
    var occupied = new java.util.HashSet<>(homeAppPositions(value).values());
    for (var slot : slots) {
      if (occupied.contains(slot))
        return true;
    }
    return false;
  }

  /**
   * Each component is written under a key equal to its name. The widget layout, lock notification
   * privacy, call ringtone and visual theme are normalized before writing.
   */
  public CompoundTag save() {
    var tag = new CompoundTag();
    tag.m_128359_("themeMode", themeMode);
    tag.m_128405_("accentColor", accentColor);
    tag.m_128359_("wallpaper", wallpaper);
    tag.m_128379_("soundsEnabled", soundsEnabled);
    tag.m_128405_("soundVolume", soundVolume);
    tag.m_128379_("notificationsEnabled", notificationsEnabled);
    tag.m_128379_("twentyFourHourTime", twentyFourHourTime);
    tag.m_128379_("confirmBeforeDelete", confirmBeforeDelete);
    tag.m_128379_("openLastApp", openLastApp);
    tag.m_128379_("showClock", showClock);
    tag.m_128379_("showAppLabels", showAppLabels);
    tag.m_128359_("homeLayout", homeLayout);
    tag.m_128359_("messageRingtone", messageRingtone);
    tag.m_128379_("lockScreenEnabled", lockScreenEnabled);
    tag.m_128359_("lockPin", lockPin);
    tag.m_128359_("lockWallpaper", lockWallpaper);
    tag.m_128359_("interfaceTextSize", interfaceTextSize);
    tag.m_128359_("animationMode", animationMode);
    tag.m_128379_("highContrast", highContrast);
    tag.m_128379_("leftHanded", leftHanded);
    tag.m_128359_("escapeAction", escapeAction);
    tag.m_128379_("pauseInSingleplayer", pauseInSingleplayer);
    tag.m_128379_("closeOnDamage", closeOnDamage);
    tag.m_128379_("buttonSoundsEnabled", buttonSoundsEnabled);
    tag.m_128405_("buttonSoundVolume", buttonSoundVolume);
    tag.m_128359_("homeAppOrder", homeAppOrder);
    tag.m_128379_("showHomeInfoWidget", showHomeInfoWidget);
    tag.m_128379_("showHomeMessagesWidget", showHomeMessagesWidget);
    tag.m_128379_("showHomeNotesWidget", showHomeNotesWidget);
    tag.m_128379_("showHomeProfileWidget", showHomeProfileWidget);
    tag.m_128379_("expandHomeMessagesWidget", expandHomeMessagesWidget);
    tag.m_128379_("expandHomeWeatherWidget", expandHomeWeatherWidget);
    tag.m_128359_("homeWidgetLayout", com.jalvoto.smartphones.app.HomeWidgetLayout.normalize(homeWidgetLayout));
    tag.m_128359_("lockNotificationPrivacy", normalizeLockNotificationPrivacy(lockNotificationPrivacy));
    tag.m_128359_("callRingtone", normalizeCallRingtone(callRingtone));
    tag.m_128359_("visualTheme", normalizeVisualTheme(visualTheme));
    // This marker is always written. load shows the messages, notes and profile widgets only when
    // it is set, so a tag that lacks it loads all three as hidden.
    tag.m_128379_("homeWidgetDefaultsV2", true);
    return tag;
  }

  /**
   * Each field keeps the default when its key is absent. For several booleans, the form !check ||
   * read makes an absent key load as true. The button volume is clamped to 0..100, so 140 loads as
   * 100 and -5 as 0. The home order goes through migrateInitialDock.
   */
  public static PhoneSettings load(CompoundTag tag) {
    var defaults = defaults();
    // Text size, animation mode, escape action, wallpaper, privacy, ringtone and theme are
    // normalized here, so values that are not recognized load as their fallbacks.
    return new PhoneSettings(
        tag.m_128441_("themeMode") ? tag.m_128461_("themeMode") : defaults.themeMode,
        tag.m_128441_("accentColor") ? tag.m_128451_("accentColor") : defaults.accentColor,
        PhoneWallpapers.normalize(tag.m_128441_("wallpaper") ? tag.m_128461_("wallpaper") : defaults.wallpaper),
        !tag.m_128441_("soundsEnabled") || tag.m_128471_("soundsEnabled"),
        tag.m_128441_("soundVolume") ? tag.m_128451_("soundVolume") : defaults.soundVolume,
        !tag.m_128441_("notificationsEnabled") || tag.m_128471_("notificationsEnabled"),
        !tag.m_128441_("twentyFourHourTime") || tag.m_128471_("twentyFourHourTime"),
        !tag.m_128441_("confirmBeforeDelete") || tag.m_128471_("confirmBeforeDelete"),
        tag.m_128471_("openLastApp"),
        !tag.m_128441_("showClock") || tag.m_128471_("showClock"),
        tag.m_128441_("showAppLabels") ? tag.m_128471_("showAppLabels") : defaults.showAppLabels,
        tag.m_128441_("homeLayout") ? tag.m_128461_("homeLayout") : defaults.homeLayout,
        tag.m_128441_("messageRingtone") ? tag.m_128461_("messageRingtone") : defaults.messageRingtone,
        tag.m_128471_("lockScreenEnabled"),
        tag.m_128441_("lockPin") ? tag.m_128461_("lockPin") : defaults.lockPin,
        tag.m_128441_("lockWallpaper") ? tag.m_128461_("lockWallpaper") : defaults.lockWallpaper,
        normalizeTextSize(tag.m_128441_("interfaceTextSize") ? tag.m_128461_("interfaceTextSize")
            : defaults.interfaceTextSize),
        normalizeAnimationMode(tag.m_128441_("animationMode") ? tag.m_128461_("animationMode")
            : defaults.animationMode),
        tag.m_128471_("highContrast"),
        tag.m_128471_("leftHanded"),
        normalizeEscapeAction(tag.m_128441_("escapeAction")
            ? tag.m_128461_("escapeAction") : defaults.escapeAction),
        tag.m_128471_("pauseInSingleplayer"),
        tag.m_128441_("closeOnDamage") ? tag.m_128471_("closeOnDamage") : defaults.closeOnDamage,
        tag.m_128441_("buttonSoundsEnabled") ? tag.m_128471_("buttonSoundsEnabled")
            : defaults.buttonSoundsEnabled,
        tag.m_128441_("buttonSoundVolume")
            ? Math.max(0, Math.min(100, tag.m_128451_("buttonSoundVolume")))
            : defaults.buttonSoundVolume,
        migrateInitialDock(tag.m_128441_("homeAppOrder")
            ? tag.m_128461_("homeAppOrder") : defaults.homeAppOrder),
        !tag.m_128441_("showHomeInfoWidget") || tag.m_128471_("showHomeInfoWidget"),
        tag.m_128471_("homeWidgetDefaultsV2") && tag.m_128471_("showHomeMessagesWidget"),
        tag.m_128471_("homeWidgetDefaultsV2") && tag.m_128471_("showHomeNotesWidget"),
        tag.m_128471_("homeWidgetDefaultsV2") && tag.m_128471_("showHomeProfileWidget"),
        tag.m_128471_("expandHomeMessagesWidget"),
        !tag.m_128441_("expandHomeWeatherWidget") || tag.m_128471_("expandHomeWeatherWidget"),
        com.jalvoto.smartphones.app.HomeWidgetLayout.normalize(tag.m_128441_("homeWidgetLayout")
            ? tag.m_128461_("homeWidgetLayout") : "info@0,messages@4,notes@6,profile@8"),
        normalizeLockNotificationPrivacy(tag.m_128441_("lockNotificationPrivacy")
            ? tag.m_128461_("lockNotificationPrivacy") : defaults.lockNotificationPrivacy),
        normalizeCallRingtone(tag.m_128441_("callRingtone") ? tag.m_128461_("callRingtone")
            : defaults.callRingtone),
        normalizeVisualTheme(tag.m_128441_("visualTheme") ? tag.m_128461_("visualTheme")
            : defaults.visualTheme));
  }
}
