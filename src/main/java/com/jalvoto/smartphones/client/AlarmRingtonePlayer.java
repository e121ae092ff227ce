/*
 * Plays short alarm tunes on the client by scheduling vanilla sounds at fixed tick offsets. start
 * loads a note pattern and resets the playhead. tick must be called once per client tick: it plays
 * every note that is due, then either restarts or stops once the last note plus a gap has passed.
 * All playback state is static, so only one tune plays at a time, and a new start replaces the old
 * one.
 */
package com.jalvoto.smartphones.client;

import com.jalvoto.smartphones.registry.ModSounds;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/** Small procedural alarm tunes built only from native Minecraft sounds. */
public final class AlarmRingtonePlayer {
    /**
     * Silent ticks after the last note before the pattern repeats or ends.
     */
    private static final int LOOP_GAP_TICKS = 24;

    /**
     * An empty list means idle; tick returns at once in that state.
     */
    private static List<Note> notes = List.of();
    private static int elapsedTicks;
    private static int nextNote;
    private static float masterVolume;
    private static boolean looping;

    private AlarmRingtonePlayer() {
    }

    public static void play(String ringtone, int volume) {
        start(ringtone, volume, false);
    }

    public static void playLooping(String ringtone, int volume) {
        start(ringtone, volume, true);
    }

    private static void start(String ringtone, int volume, boolean repeat) {
        notes = pattern(ModSounds.normalizeAlarmRingtone(ringtone));
        elapsedTicks = 0;
        nextNote = 0;
        // Volume is clamped to 0..100 and scaled to 0..1, so 150 becomes 1.0F and 45 becomes
        // 0.45F.
        masterVolume = Math.max(0, Math.min(100, volume)) / 100.0F;
        looping = repeat;
    }

    public static void stop() {
        notes = List.of();
        elapsedTicks = 0;
        nextNote = 0;
        looping = false;
    }

    public static void tick() {
        if (notes.isEmpty()) {
            return;
        }

        // A while loop rather than an if, so notes sharing a tick, or notes skipped after a stall,
        // all play in the same tick.
        while (nextNote < notes.size() && notes.get(nextNote).tick() <= elapsedTicks) {
            Note note = notes.get(nextNote++);
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(
                    note.sound(), note.pitch(), masterVolume * note.volume()));
        }

        elapsedTicks++;
        if (nextNote < notes.size()) {
            return;
        }

        // For the default tune, the last note is at tick 56, so the pattern ends at 56 + 24 = 80
        // ticks before looping or stopping.
        int patternEnd = notes.get(notes.size() - 1).tick() + LOOP_GAP_TICKS;
        if (elapsedTicks < patternEnd) {
            return;
        }
        if (looping) {
            elapsedTicks = 0;
            nextNote = 0;
        } else {
            stop();
        }
    }

    /**
     * Ringtone names not matched below, including unrecognised normalized values, get the default
     * bell pattern.
     */
    private static List<Note> pattern(String ringtone) {
        SoundEvent bell = SoundEvents.f_12210_.m_203334_();
        SoundEvent chime = SoundEvents.f_12211_.m_203334_();
        SoundEvent bit = SoundEvents.f_12170_.m_203334_();
        return switch (ringtone) {
            case "daybreak" -> List.of(
                    note(0, chime, 0.72F, 0.72F), note(6, chime, 0.90F, 0.78F),
                    note(12, chime, 1.08F, 0.84F), note(18, bell, 1.34F, 0.92F),
                    note(31, chime, 0.90F, 0.72F), note(37, chime, 1.08F, 0.78F),
                    note(43, chime, 1.34F, 0.86F), note(49, bell, 1.62F, 1.00F));
            case "digital_signal" -> List.of(
                    note(0, bit, 1.65F, 0.88F), note(4, bit, 1.65F, 0.88F),
                    note(8, bit, 1.95F, 1.00F), note(23, bit, 1.42F, 0.88F),
                    note(27, bit, 1.42F, 0.88F), note(31, bit, 1.82F, 1.00F),
                    note(46, bit, 1.65F, 0.90F), note(50, bit, 1.95F, 1.00F));
            default -> List.of(
                    note(0, bell, 1.00F, 0.92F), note(7, bell, 1.26F, 1.00F),
                    note(14, bell, 1.00F, 0.92F), note(21, bell, 1.50F, 1.00F),
                    note(35, bell, 1.00F, 0.92F), note(42, bell, 1.26F, 1.00F),
                    note(49, bell, 1.00F, 0.92F), note(56, bell, 1.50F, 1.00F));
        };
    }

    private static Note note(int tick, SoundEvent sound, float pitch, float volume) {
        return new Note(tick, sound, pitch, volume);
    }

    private record Note(int tick, SoundEvent sound, float pitch, float volume) {
    }
}
