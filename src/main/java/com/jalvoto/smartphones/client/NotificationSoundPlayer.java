/*
 * Plays a ringtone once through the client sound manager, turning a volume percentage into a 0.0
 * to 1.0 factor.
 */
package com.jalvoto.smartphones.client;

import com.jalvoto.smartphones.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;

/** Plays a ringtone sound at the given volume percentage. */
public final class NotificationSoundPlayer {
    private NotificationSoundPlayer() {}

    public static void play(String ringtone, int volume) {
        // Out-of-range input is clamped first, so 150 plays at 1.0, -20 at 0.0 and 75 at 0.75.
        float normalizedVolume = Math.max(0, Math.min(100, volume)) / 100.0F;
        Minecraft.m_91087_().m_91106_().m_120367_(
            SimpleSoundInstance.m_119755_(ModSounds.ringtone(ringtone), 1.0F, normalizedVolume)
        );
    }
}
