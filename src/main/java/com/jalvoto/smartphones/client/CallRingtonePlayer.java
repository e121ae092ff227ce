/*
 * Plays at most one call ringtone sound on the client at a time and tells callers how long to wait
 * before playing it again.
 */
package com.jalvoto.smartphones.client;

import com.jalvoto.smartphones.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

/** Starts and stops the dedicated ringtone for the currently ringing call. */
public final class CallRingtonePlayer {
    private static SoundInstance active;

    private CallRingtonePlayer() {
    }

    public static void play(String ringtone, int volume) {
        float normalizedVolume = Math.max(0, Math.min(100, volume)) / 100.0F;
        // Stopping before replacing ensures a new ring never overlaps the previous sound instance.
        stop();
        active = SimpleSoundInstance.m_119755_(ModSounds.callRingtone(ringtone), 1.0F, normalizedVolume);
        Minecraft.m_91087_().m_91106_().m_120367_(active);
    }

    public static void stop() {
        if (active == null) {
            return;
        }
        Minecraft.m_91087_().m_91106_().m_120399_(active);
        active = null;
    }

    /**
     * Delay in milliseconds before the ringtone should be replayed. Two named ringtones get their
     * own delays, and every other normalized name gets 5000.
     */
    public static long repeatDelay(String ringtone) {
        return ModSounds.normalizeCallRingtone(ringtone).equals("kim_possible") ? 1500L
                : ModSounds.normalizeCallRingtone(ringtone).equals("haikyuu") ? 6200L : 5000L;
    }
}
