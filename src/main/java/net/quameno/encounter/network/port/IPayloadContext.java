package net.quameno.encounter.network.port;

import net.minecraft.world.entity.player.Player;

/**
 * What a payload handler gets besides the payload. Handlers run as the packet arrives, so any
 * game state is touched only inside {@link #enqueueWork}.
 */
public interface IPayloadContext {
    /** Runs the task on the receiving side's game thread. */
    void enqueueWork(Runnable task);

    /** The sending player for a payload to the server; null for a payload to the client. */
    Player player();
}
