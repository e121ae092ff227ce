// Stand-in for the Simple Voice Chat host (stubs/): API 2.6.x, only the types and members the mod calls.
package de.maxhenkel.voicechat.api.events;

/** The voice chat server stopped. */
public interface VoicechatServerStoppedEvent extends ServerEvent {
}
