// Stand-in for the Simple Voice Chat host (stubs/): API 2.6.x, only the types and members the mod calls.
package de.maxhenkel.voicechat.api.events;

/** The voice chat server started. */
public interface VoicechatServerStartedEvent extends ServerEvent {
}
