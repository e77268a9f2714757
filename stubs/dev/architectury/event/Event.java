// Stand-in for Architectury's Event: a list of listeners of one kind that mods register with.
package dev.architectury.event;

import java.util.ArrayList;
import java.util.List;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** The listeners so far, in the order they registered (the stand-in's poster calls each). */
    public List<T> listeners() {
        return List.copyOf(listeners);
    }
}
