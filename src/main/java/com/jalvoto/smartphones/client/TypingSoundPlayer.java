/*
 * Plays key-click sounds for phone input, scaled by the button-sound volume in the
 * ClientPhoneState settings. Keystrokes and button clicks respect the enabled flag and a zero
 * volume, while previews skip both checks. Every path funnels into one play method that keeps a
 * single reference in active, handing the previous instance to the sound manager before starting
 * the next.
 */
package com.jalvoto.smartphones.client;

import com.jalvoto.smartphones.data.PhoneSettings;
import com.jalvoto.smartphones.registry.ModSounds;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.util.RandomSource;

/** Plays local, volume-aware key-click sounds for phone input. */
public final class TypingSoundPlayer {
    /**
     * Keystrokes closer than 45 ms to the last played one are dropped: presses 10 ms and 40 ms
     * after a play are silent, and the next one at 45 ms or later plays.
     */
    private static final long MIN_INTERVAL_MILLIS = 45L;
    private static final RandomSource RANDOM = RandomSource.m_216327_();
    private static SimpleSoundInstance active;
    /**
     * -1 marks that no keystroke has played yet, so the first keystroke skips the interval check;
     * button clicks and previews never update it.
     */
    private static long lastPlayedAt = -1L;

    private TypingSoundPlayer() {}

    public static void playKeystroke() {
        if (!canPlay()) return;
        long now = Util.m_137550_();
        if (lastPlayedAt >= 0L && now - lastPlayedAt < MIN_INTERVAL_MILLIS) return;
        lastPlayedAt = now;
        // Slightly randomized pitch for each keystroke.
        play(1.12F + RANDOM.m_188501_() * 0.10F, 0.60F);
    }

    public static void playButtonClick() {
        if (!canPlay()) return;
        play(0.88F + RANDOM.m_188501_() * 0.06F, 0.28F, ClientPhoneState.get().settings().buttonSoundVolume());
    }

    /** Slider preview; bypasses the enabled and volume checks used by the other sounds. */
    public static void playPreview(int volume) {
        if (volume <= 0) return;
        play(1.17F, 0.60F, volume);
    }

    private static boolean canPlay() {
        PhoneSettings settings = ClientPhoneState.get().settings();
        return settings.buttonSoundsEnabled() && settings.buttonSoundVolume() > 0;
    }

    private static void play(float pitch, float volumeMultiplier) {
        play(pitch, volumeMultiplier, ClientPhoneState.get().settings().buttonSoundVolume());
    }

    private static void play(float pitch, float volumeMultiplier, int volumePercent) {
        if (active != null) Minecraft.m_91087_().m_91106_().m_120399_(active);
        // The percentage is clamped, then scaled by the multiplier: a setting of 50 with the
        // keystroke multiplier 0.60 gives 0.30, and 150 is treated as 100, giving 0.60.
        float volume = Math.max(0, Math.min(100, volumePercent)) / 100.0F * volumeMultiplier;
        active = SimpleSoundInstance.m_119755_(ModSounds.KEY_CLICK.get(), pitch, volume);
        Minecraft.m_91087_().m_91106_().m_120367_(active);
    }
}
