// Stand-in for the Simple Voice Chat host (stubs/): API 2.6.x, only the types and members the mod calls.
package de.maxhenkel.voicechat.api.events;

import java.util.function.Consumer;

public interface EventRegistration {
    <T extends Event> void registerEvent(Class<T> eventClass, Consumer<T> onEvent);
}
