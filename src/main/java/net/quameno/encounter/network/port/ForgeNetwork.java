package net.quameno.encounter.network.port;

import java.util.function.BiConsumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Carries every payload of the mod on one Forge channel. Payloads are registered from the mod
 * constructor on both sides in the same order, so each gets the same discriminator on the client
 * and on the server.
 */
public final class ForgeNetwork {
    /**
     * Bumped whenever a payload is added, removed or changes its fields; a client and a server
     * with different versions refuse each other.
     */
    private static final String PROTOCOL_VERSION = "1";

    /**
     * Created once, when the first payload is registered; Forge channels cannot be created after
     * loading.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("encounterdirector", "main"), () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);

    /** The discriminator of the next payload registered. */
    private static int nextIndex;

    /**
     * Holds only static state and registration methods, so it is never instantiated.
     */
    private ForgeNetwork() {}

    /** Registers a client -> server payload; the handler runs on the server. */
    public static <T extends CustomPacketPayload> void toServer(Class<T> type, StreamCodec<FriendlyByteBuf, T> codec,
                                                                BiConsumer<T, IPayloadContext> handler) {
        register(type, codec, handler, NetworkDirection.PLAY_TO_SERVER);
    }

    /** Registers a server -> client payload; the handler runs on the client. */
    public static <T extends CustomPacketPayload> void toClient(Class<T> type, StreamCodec<FriendlyByteBuf, T> codec,
                                                                BiConsumer<T, IPayloadContext> handler) {
        register(type, codec, handler, NetworkDirection.PLAY_TO_CLIENT);
    }

    /**
     * The discriminator is the registration index. Handlers are called as the packet arrives and
     * queue their own work, so the packet is marked handled right after.
     */
    private static synchronized <T extends CustomPacketPayload> void register(Class<T> type, StreamCodec<FriendlyByteBuf, T> codec,
                                                                             BiConsumer<T, IPayloadContext> handler,
                                                                             NetworkDirection direction) {
        // The increment runs under the class lock, so two registrations never share a
        // discriminator.
        CHANNEL.messageBuilder(type, nextIndex++, direction)
                .encoder((payload, buf) -> codec.encode(buf, payload))
                .decoder(codec::decode)
                .consumerNetworkThread((payload, context) -> {
                    // This runs on the network thread; touching game state happens only through
                    // enqueueWork.
                    NetworkEvent.Context ctx = context.get();
                    handler.accept(payload, new IPayloadContext() {
                        @Override
                        public void enqueueWork(Runnable task) {
                            ctx.enqueueWork(task);
                        }

                        @Override
                        public Player player() {
                            // On the client this sender is null, which is what player() promises
                            // for server-to-client payloads.
                            return ctx.getSender();
                        }
                    });
                    // The packet is marked handled even when the handler only queued work, so
                    // Forge does not treat it as unhandled.
                    ctx.setPacketHandled(true);
                })
                .add();
    }

    static void sendToServer(CustomPacketPayload payload) {
        CHANNEL.sendToServer(payload);
    }

    static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // This PacketDistributor is Forge's, from the import, not the class of the same name in
        // this package.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), payload);
    }
}
