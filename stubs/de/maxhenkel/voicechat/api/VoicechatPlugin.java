// Stand-in for the Simple Voice Chat host (stubs/): API 2.6.x, only the types and members the mod calls.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.events.EventRegistration;

public interface VoicechatPlugin {
    String getPluginId();

    /** Called once after the plugin is loaded. */
    default void initialize(VoicechatApi api) {
    }

    /** The only place to register the plugin's events. */
    default void registerEvents(EventRegistration registration) {
    }
}
