// Stand-in for Architectury's EventResult: a listener's answer; PASS lets the other listeners run.
package dev.architectury.event;

public final class EventResult {
    private static final EventResult PASS = new EventResult();

    private EventResult() {
    }

    public static EventResult pass() {
        return PASS;
    }
}
