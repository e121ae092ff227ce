// Stand-in for the Simple Voice Chat host (stubs/): API 2.6.x, only the types and members the mod calls.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.packets.Packet;
import javax.annotation.Nullable;

public interface PacketEvent<T extends Packet> extends ServerEvent {
    T getPacket();

    @Nullable
    VoicechatConnection getSenderConnection();
}
