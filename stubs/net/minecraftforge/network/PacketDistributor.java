// Stand-in for Forge's PacketDistributor: names the player a server-to-client message goes to.
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    /**
     * Only PLAYER exists here; Forge's distributor also has targets such as ALL and SERVER.
     */
    public static final PacketDistributor PLAYER = new PacketDistributor();

    private PacketDistributor() {
    }

    public PacketTarget with(Supplier<ServerPlayer> player) {
        return new PacketTarget(player);
    }

    /** One receiving player, looked up when the message is sent. */
    public record PacketTarget(Supplier<ServerPlayer> player) {
    }
}
