// Stand-in for the Simple Voice Chat host (stubs/): API 2.6.x, only the types and members the mod calls.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

/** A microphone packet arrived at the server; canceling it keeps it from every listener. */
public interface MicrophonePacketEvent extends PacketEvent<MicrophonePacket> {
}
