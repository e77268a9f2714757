package net.quameno.encounter.network.port;

import net.minecraft.server.level.ServerPlayer;

/**
 * Sends payloads registered through {@link ForgeNetwork}.
 */
public final class PacketDistributor {
    /**
     * Holds only static senders, so it is never instantiated.
     */
    private PacketDistributor() {}

    /** server -> client: to one player. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        ForgeNetwork.sendToPlayer(player, payload);
    }

    /** client -> server. Without a connection the payload is dropped, so callers check first. */
    public static void sendToServer(CustomPacketPayload payload) {
        // Callers check for a connection first, as EncounterEditor.send does before sending.
        ForgeNetwork.sendToServer(payload);
    }
}
