// Stand-in for Forge's IEventBus: registers listeners and posts events to them.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A Class binds its static @SubscribeEvent methods; any other object binds its instance ones. */
    void register(Object target);

    /** A listener whose event type is the parameter type of the lambda or method reference. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Runs the listeners in priority order; returns true when the event ended up cancelled. */
    boolean post(Event event);
}
