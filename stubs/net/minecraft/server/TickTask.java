// Stand-in for Minecraft's TickTask: work queued on the server thread for a given tick.
package net.minecraft.server;

public class TickTask implements Runnable {
    private final int tick;
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) {
        this.tick = tick;
        this.runnable = runnable;
    }

    /** The tick the task is meant for. */
    public int getTick() {
        return tick;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
