/*
 * Plays and repeats the incoming-call ringtone on each END-phase client tick, and stops it once
 * the call view is no longer INCOMING or the client's f_91074_ field is null. When sounds are
 * disabled, only the player stops. Two static fields remember which call id is ringing and when it
 * last rang. A new call id therefore starts ringing at once, and repeats wait for the ringtone's
 * repeat delay.
 */
package com.jalvoto.smartphones.client;

import com.jalvoto.smartphones.call.PhoneCallState;
import com.jalvoto.smartphones.data.PhoneSettings;

import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraftforge.event.TickEvent;

public final class ClientCallRingtoneManager {

    private static UUID ringingCall;
    /**
     * Long.MIN_VALUE means "not rung yet", so the first tick of a call plays immediately instead
     * of subtracting from a sentinel.
     */
    private static long lastRingAt = Long.MIN_VALUE;

    private ClientCallRingtoneManager() {}

    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        var call = ClientCallState.get();
        if (minecraft.f_91074_ == null || call.state() != PhoneCallState.INCOMING) {
            stop();
            return;
        }

        PhoneSettings settings = ClientPhoneState.get().settings();
        // Only the sound stops here; the remembered call and time are kept, so turning sounds back
        // on resumes the same call's cycle.
        if (!settings.soundsEnabled()) {
            CallRingtonePlayer.stop();
            return;
        }

        if (!call.callId().equals(ringingCall)) {
            ringingCall = call.callId();
            lastRingAt = Long.MIN_VALUE;
        }
        long now = Util.m_137550_();
        if (lastRingAt == Long.MIN_VALUE
                || now - lastRingAt >= CallRingtonePlayer.repeatDelay(settings.callRingtone())) {
            lastRingAt = now;
            CallRingtonePlayer.play(settings.callRingtone(), settings.soundVolume());
        }
    }

    public static void stop() {
        // Skips the player call when nothing is ringing, because this runs on every tick that has
        // no incoming call.
        if (ringingCall == null && lastRingAt == Long.MIN_VALUE) {
            return;
        }
        CallRingtonePlayer.stop();
        ringingCall = null;
        lastRingAt = Long.MIN_VALUE;
    }
}
