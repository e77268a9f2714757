/*
 * Defines the editor's request and reply payloads and registers their handlers. A Request runs on
 * the server's work queue and must pass the edit check and a per-player rate limit. It then
 * applies its operation to the server's EncounterManager and always answers with a Reply carrying
 * the catalog revision, JSON, status and any error. open pushes the same Reply without a request.
 * REQUEST_TIMES is shared by all requests, and clear empties it.
 */
package net.quameno.encounter.scenario.net;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.quameno.encounter.network.port.CustomPacketPayload;
import net.quameno.encounter.network.port.ForgeNetwork;
import net.quameno.encounter.network.port.PacketDistributor;
import net.quameno.encounter.network.port.StreamCodec;
import net.quameno.encounter.scenario.EncounterCatalog;
import net.quameno.encounter.scenario.EncounterCommands;
import net.quameno.encounter.scenario.EncounterManager;
import net.quameno.encounter.scenario.QuestBridge;
import net.quameno.encounter.scenario.client.EncounterEditor;

/** All encounter networking between the editor client and the server. */
public final class EncounterNetwork {
    private EncounterNetwork() {}

    /**
     * Game time of each player's latest request, keyed by UUID; it is trimmed only once it holds
     * more than 256 entries.
     */
    private static final Map<UUID, Long> REQUEST_TIMES = new HashMap<>();

    public static void clear() {
        REQUEST_TIMES.clear();
    }

    /** One helper builds the payload ids for the two Types. */
    @SuppressWarnings("deprecation")
    private static ResourceLocation id(String path) {
        return new ResourceLocation("encounterdirector", path);
    }

    /** Editor to server. */
    public record Request(String operation, int revision, String json, String encounter)
            implements CustomPacketPayload {
        public static final Type<Request> TYPE = new Type<>(id("encounter_request"));
        /**
         * The writer and reader handle the fields in the same order with the same length limits;
         * any mismatch would misread the rest of the buffer.
         */
        public static final StreamCodec<FriendlyByteBuf, Request> CODEC = StreamCodec.of(
                (b, p) -> { b.m_130072_(p.operation, 16); b.m_130130_(p.revision);
                            b.m_130072_(p.json, EncounterCatalog.MAX_JSON); b.m_130072_(p.encounter, 64); },
                b -> new Request(b.m_130136_(16), b.m_130242_(), b.m_130136_(EncounterCatalog.MAX_JSON), b.m_130136_(64)));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server to editor. */
    public record Reply(int revision, String json, String status, String error)
            implements CustomPacketPayload {
        public static final Type<Reply> TYPE = new Type<>(id("encounter_reply"));
        public static final StreamCodec<FriendlyByteBuf, Reply> CODEC = StreamCodec.of(
                (b, p) -> { b.m_130130_(p.revision); b.m_130072_(p.json, EncounterCatalog.MAX_JSON);
                            b.m_130072_(p.status, 8192); b.m_130072_(p.error, 1024); },
                b -> new Reply(b.m_130242_(), b.m_130136_(EncounterCatalog.MAX_JSON), b.m_130136_(8192), b.m_130136_(1024)));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public static void register(IEventBus bus) {
        ForgeNetwork.toServer(Request.class, Request.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            if (!EncounterCommands.mayEdit(player.m_20203_())) {
                player.m_213846_(Component.m_237115_("command.encounterdirector.no_permission"));
                return;
            }
            long now = player.m_284548_().m_46467_();
            // The time is stored even when the request is then rejected, so repeated requests keep
            // restarting the wait.
            Long last = REQUEST_TIMES.put(player.m_20148_(), now);
            if (REQUEST_TIMES.size() > 256)
                REQUEST_TIMES.keySet().removeIf(id -> player.m_20194_().m_6846_().m_11259_(id) == null);
            // Requests under 5 ticks apart are refused: last 100 and now 103 give 3, rejected; now
            // 105 passes. A negative gap is accepted.
            if (last != null && now - last >= 0 && now - last < 5) {
                reply(player, EncounterManager.get(player.m_20194_()), "Please wait before another encounter request.");
                return;
            }
            EncounterManager manager = EncounterManager.get(player.m_20194_());
            String error = "";
            try {
                switch (p.operation) {
                    case "open", "status" -> {}
                    case "save" -> {
                        // Parsing and validation run before replace, so if they throw, the catalog
                        // is left unchanged and the message is returned.
                        QuestBridge.validatePack(EncounterCatalog.parse(p.json));
                        manager.catalog.replace(p.json, p.revision, player.m_20194_());
                        manager.loadError = "";
                    }
                    case "start" -> manager.start(p.encounter, player.m_284548_(), player.m_20183_(),
                            EncounterManager.StartSource.MANUAL, player);
                    case "stop" -> manager.stop(p.encounter);
                    // Unknown operations fall into the same catch, so the editor sees this message
                    // as the error.
                    default -> throw new IllegalArgumentException("Unknown encounter operation");
                }
            } catch (Exception failure) {
                // A null message becomes the text "null"; the reply still carries the current
                // catalog and status.
                error = String.valueOf(failure.getMessage());
            }
            reply(player, manager, error);
        }));

        ForgeNetwork.toClient(Reply.class, Reply.CODEC, (p, ctx) -> {
            // Only the client has an editor to hand the reply to.
            if (FMLEnvironment.dist == Dist.CLIENT) ctx.enqueueWork(() -> EncounterEditor.receive(p));
        });
    }

    public static void open(ServerPlayer player) {
        // Unpermitted players get nothing, not even a message, and this path skips the rate limit.
        if (!EncounterCommands.mayEdit(player.m_20203_())) return;
        reply(player, EncounterManager.get(player.m_20194_()), "");
    }

    /**
     * The error is cut to 1024 characters to match the Reply codec limit; a 1500-character message
     * sends its first 1024.
     */
    private static void reply(ServerPlayer p, EncounterManager m, String error) {
        PacketDistributor.sendToPlayer(p, new Reply(m.catalog.revision(), m.catalog.json(), m.status(),
                error.substring(0, Math.min(1024, error.length()))));
    }
}
