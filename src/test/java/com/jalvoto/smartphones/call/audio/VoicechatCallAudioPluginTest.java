/*
 * Runs the voice chat plugin as the call bridge under a voice server started on a test world,
 * recording every delivered voice line as who hears what. Each test speaks through talk and
 * compares the exact ordered list of hearers, while calls are opened, muted, put on speaker and
 * closed through VoiceCallAudio.bridge(). Player positions set once per test decide who is in
 * plain voice range and who is in speaker range.
 */
package com.jalvoto.smartphones.call.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.jalvoto.smartphones.ServerWorld;
import de.maxhenkel.voicechat.standin.VoiceServer;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The voice chat plugin as the bridge, loaded by the voice chat's server: who hears a packet, mute, the speaker's
 * distance (8 blocks by default) and when voice is unavailable. Alice and Carol stand together, Bob far away.
 */
class VoicechatCallAudioPluginTest {
    /**
     * Filled by the voice server's callback in delivery order and cleared before each utterance.
     */
    private final List<String> heard = new ArrayList<>();
    private final UUID call = UUID.randomUUID();
    private ServerWorld world;
    private VoiceServer voice;
    private ServerPlayer alice;
    private ServerPlayer bob;
    private ServerPlayer carol;

    /**
     * Carol stands 7 blocks from Alice, just inside the 8-block speaker distance; Bob is over 1000
     * blocks away.
     */
    @BeforeEach
    void start(@TempDir Path dir) {
        world = new ServerWorld(dir);
        voice = VoiceServer.start(world.server, (player, line) -> heard.add(player.m_36316_().getName() + " hears " + line));
        alice = world.join("Alice");
        bob = world.join("Bob");
        carol = world.join("Carol");
        alice.setPos(0, 64, 0);
        carol.setPos(7, 64, 0);
        bob.setPos(1000, 64, 1000);
    }

    /**
     * The voice server is stopped before the world is closed.
     */
    @AfterEach
    void stop() {
        voice.stop();
        world.close();
    }

    /**
     * Clears, speaks, then copies, so each result holds only what this one utterance reached.
     */
    private List<String> talk(ServerPlayer speaker, String words) {
        heard.clear();
        voice.microphone(speaker, words);
        return List.copyOf(heard);
    }

    @Test
    void aCallHearsOnlyItselfAndAMutedParticipantReachesNobody() {
        // Before any call only plain proximity applies, so Carol nearby hears Alice.
        assertEquals(List.of("Carol hears voice Alice: before"), talk(alice, "before"));
        assertTrue(VoiceCallAudio.bridge().openCall(call, List.of(alice.m_20148_(), bob.m_20148_())));
        assertEquals(List.of("Bob hears voice Alice: hello"), talk(alice, "hello"));
        // Once Alice is in a call, Carol's words 7 blocks away reach nobody.
        assertEquals(List.of(), talk(carol, "outside"));
        VoiceCallAudio.bridge().setMuted(call, bob.m_20148_(), true);
        assertEquals(List.of(), talk(bob, "muted"));
        VoiceCallAudio.bridge().setMuted(call, bob.m_20148_(), false);
        assertEquals(List.of("Alice hears voice Bob: back"), talk(bob, "back"));
        VoiceCallAudio.bridge().removeParticipant(call, bob.m_20148_());
        // Alice is alone in the open call after Bob is removed and reaches no one.
        assertEquals(List.of(), talk(alice, "left"), "Bob left the call, Alice is still in it");
        VoiceCallAudio.bridge().closeCall(call);
        // Closing the call restores plain proximity, so Carol hears Alice again.
        assertEquals(List.of("Carol hears voice Alice: after"), talk(alice, "after"));
    }

    @Test
    void theSpeakerPlaysTheCallToPlayersWithinItsDistance() {
        ServerPlayer dave = world.join("Dave");
        // Dave at 20 blocks tests the speaker distance without being out of plain voice range.
        dave.setPos(20, 64, 0); // beyond the speaker, within plain voice distance
        VoiceCallAudio.bridge().openCall(call, List.of(alice.m_20148_(), bob.m_20148_()));
        VoiceCallAudio.bridge().setSpeakerphone(call, alice.m_20148_(), true);
        // Alice's speaker plays Bob's voice to Carol at 7 blocks but not to Dave at 20, and
        // speaker listeners are reached before the call member.
        assertEquals(List.of("Carol hears voice Bob: loud", "Alice hears voice Bob: loud"), talk(bob, "loud")); // speaker first
        // The speaker only plays the far side; Alice's own words go to Bob alone.
        assertEquals(List.of("Bob hears voice Alice: own"), talk(alice, "own"));
        VoiceCallAudio.bridge().setSpeakerphone(call, alice.m_20148_(), false);
        assertEquals(List.of("Alice hears voice Bob: quiet"), talk(bob, "quiet"));
    }

    @Test
    void voiceIsUnavailableWithTheVoiceChatOffOrStopped() {
        assertTrue(VoiceCallAudio.bridge().isAvailable(alice.m_20148_()));
        // A player with voice chat disabled is unavailable, and opening a call that includes them
        // fails.
        voice.setDisabled(carol, true);
        assertFalse(VoiceCallAudio.bridge().isAvailable(carol.m_20148_()));
        assertFalse(VoiceCallAudio.bridge().openCall(call, List.of(alice.m_20148_(), carol.m_20148_())));
        assertFalse(VoiceCallAudio.bridge().isAvailable(UUID.randomUUID()), "no such player online");
        // Stopping the voice server uninstalls the plugin bridge.
        voice.stop();
        assertFalse(VoiceCallAudio.installed());
    }
}
