// Stand-in for Forge's eventbus Event: the base of every event, with a cancel flag and a tri-state result.
package net.minecraftforge.eventbus.api;

public class Event {
    /** Tri-state answer that some events carry (despawn, spawn position checks). */
    public enum Result {
        DENY, DEFAULT, ALLOW
    }

    private boolean canceled;
    private Result result = Result.DEFAULT;

    public Event() {
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        // Any event can be cancelled in this stub, unlike Forge, which throws for an event not
        // marked cancelable.
        this.canceled = canceled;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }
}
