// Stand-in for Forge's NetworkEvent: holds the context handed to a channel message's consumer.
package net.minecraftforge.network;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;

public final class NetworkEvent {
    private NetworkEvent() {
    }

    /** One received message: who sent it, the game thread's work queue, and whether it was handled. */
    public static final class Context {
        private final ServerPlayer sender;
        private final Consumer<Runnable> gameThread;
        private boolean handled;

        public Context(ServerPlayer sender, Consumer<Runnable> gameThread) {
            this.sender = sender;
            this.gameThread = gameThread;
        }

        /** The sending player for a message to the server, null for one to the client. */
        public ServerPlayer getSender() {
            return sender;
        }

        /**
         * This returns nothing, unlike Forge, whose enqueueWork gives a CompletableFuture.
         */
        public void enqueueWork(Runnable task) {
            gameThread.accept(task);
        }

        public void setPacketHandled(boolean handled) {
            this.handled = handled;
        }

        public boolean getPacketHandled() {
            return handled;
        }
    }
}
