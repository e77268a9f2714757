// Stand-in for Forge's SimpleChannel: a mod channel joining the client and the server of this one process through bytes.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import standin.StandInGame;

/**
 * A message sent either way is written (index, then the encoder's bytes) into a FriendlyByteBuf,
 * copied out as a byte array, read back on the other side and handed to its consumer. As a real
 * packet arrives a moment later, the bytes reach the other side after the sender's current action
 * (the launcher's game-thread queue), and the work the consumer queues runs after that delivery.
 */
public final class SimpleChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger("SimpleChannel");

    private final ResourceLocation name;
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, index, direction);
    }

    /** client -> server, from the one player. Dropped while the client has no connection. */
    public <M> void sendToServer(M message) {
        Minecraft client = Minecraft.m_91087_();
        ServerPlayer sender = StandInGame.player();
        if (client == null || client.m_91403_() == null || sender == null || StandInGame.server() == null) {
            return;
        }
        transfer(message, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    /** server -> client. Dropped unless the target is the connected player. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        ServerPlayer player = target.player().get();
        Minecraft client = Minecraft.m_91087_();
        if (player == null || player != StandInGame.player() || client == null || client.m_91403_() == null) {
            return;
        }
        transfer(message, NetworkDirection.PLAY_TO_CLIENT, null);
    }

    /** Encoding runs in the sender's call, so an encoder failure reaches the sender. */
    private <M> void transfer(M message, NetworkDirection direction, ServerPlayer sender) {
        Message<?> sent = byType.get(message.getClass());
        if (sent == null) {
            throw new IllegalArgumentException("Channel " + name + ": " + message.getClass().getName() + " is not registered");
        }
        if (sent.direction != direction) {
            throw new IllegalStateException("Channel " + name + ": " + message.getClass().getSimpleName() + " is registered " + sent.direction);
        }
        FriendlyByteBuf out = new FriendlyByteBuf(Unpooled.buffer());
        out.m_130130_(sent.index);
        sent.write(message, out);
        byte[] wire = new byte[out.readableBytes()];
        out.readBytes(wire);
        StandInGame.later(() -> receive(wire, direction, sender));
    }

    /**
     * The receiving side: a packet it cannot read is dropped (the real connection would close), and so is one
     * whose receiver has gone meanwhile (server stopped, player left).
     */
    private void receive(byte[] wire, NetworkDirection direction, ServerPlayer sender) {
        boolean receiverThere = direction == NetworkDirection.PLAY_TO_SERVER
                ? StandInGame.server() != null && StandInGame.player() == sender
                : Minecraft.m_91087_().m_91403_() != null;
        if (!receiverThere) {
            return;
        }
        FriendlyByteBuf in = new FriendlyByteBuf(Unpooled.wrappedBuffer(wire));
        Message<?> received;
        Object message;
        try {
            int index = in.m_130242_();
            received = byIndex.get(index);
            if (received == null || received.direction != direction) {
                throw new DecoderException("no message " + index + " " + direction);
            }
            message = received.decoder.apply(in);
            if (in.readableBytes() > 0) {
                throw new DecoderException(in.readableBytes() + " bytes left after reading " + received.type.getSimpleName());
            }
        } catch (RuntimeException failure) {
            LOGGER.error("Channel {}: bad packet of {} bytes, the connection would close: {}", name, wire.length, failure.toString());
            return;
        }
        NetworkEvent.Context context = new NetworkEvent.Context(sender, task -> StandInGame.later(() -> runWork(task)));
        try {
            received.handle(message, context);
        } catch (RuntimeException failure) {
            LOGGER.error("Channel {}: handling {} failed", name, received.type.getSimpleName(), failure);
        }
        if (!context.getPacketHandled()) {
            LOGGER.warn("Channel {}: {} was not marked handled", name, received.type.getSimpleName());
        }
    }

    private static void runWork(Runnable task) {
        try {
            task.run();
        } catch (RuntimeException failure) {
            LOGGER.error("Work queued by a channel message failed", failure);
        }
    }

    private void add(Message<?> message) {
        if (byIndex.containsKey(message.index) || byType.containsKey(message.type)) {
            throw new IllegalStateException("Channel " + name + ": message " + message.index + " / " + message.type.getName() + " registered twice");
        }
        byIndex.put(message.index, message);
        byType.put(message.type, message);
    }

    /** Forgets every registered message. */
    public void clear() {
        byIndex.clear();
        byType.clear();
    }

    private record Message<M>(Class<M> type, int index, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
        void write(Object message, FriendlyByteBuf buf) {
            encoder.accept(type.cast(message), buf);
        }

        void handle(Object message, NetworkEvent.Context context) {
            consumer.accept(type.cast(message), () -> context);
        }
    }

    /** Collects one message's encoder, decoder and consumer; add() puts it on the channel. */
    public static final class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int index;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(SimpleChannel channel, Class<M> type, int index, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.index = index;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /**
         * This stub runs the consumer from the launcher's game-thread queue, not on a network
         * thread as Forge does.
         */
        public MessageBuilder<M> consumerNetworkThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            if (encoder == null || decoder == null || consumer == null) {
                throw new IllegalStateException("Message " + type.getName() + " needs an encoder, a decoder and a consumer");
            }
            channel.add(new Message<>(type, index, direction, encoder, decoder, consumer));
        }
    }
}
