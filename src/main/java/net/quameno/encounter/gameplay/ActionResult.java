package net.quameno.encounter.gameplay;

/** Result of an automation action or command operation. */
public record ActionResult(boolean succeeded, String detail) {
    /**
     * Factory for a successful result; the detail text is stored as given, with no null handling.
     */
    public static ActionResult ok(String detail) { return new ActionResult(true, detail); }
    public static ActionResult failed(String detail) { return new ActionResult(false, detail); }
}
