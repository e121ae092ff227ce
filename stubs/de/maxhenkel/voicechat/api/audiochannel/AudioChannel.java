// Stand-in for the Simple Voice Chat host (stubs/): API 2.6.x, only the types and members the mod calls.
package de.maxhenkel.voicechat.api.audiochannel;

import de.maxhenkel.voicechat.api.ServerPlayer;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;
import java.util.function.Predicate;

public interface AudioChannel {
    /** Plays a microphone packet's audio on this channel. */
    void send(MicrophonePacket packet);

    /** Only players the filter accepts hear this channel. */
    void setFilter(Predicate<ServerPlayer> filter);
}
