// Stand-in for the Minecraft/Forge host (stubs/): a bus delivering events to listeners by event type.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Adds a listener; its event type is read from the Consumer's type argument. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Registers the @SubscribeEvent methods of an object (instance methods) or a Class (static methods). */
    void register(Object target);

    /** Delivers the event; returns true if a listener canceled it. */
    boolean post(Event event);
}
