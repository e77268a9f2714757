/*
 * Connects the mod's packet types to their handlers. Player-to-server requests read, save and test
 * spawn, spawner, loot and gameplay rules, reset rule statistics, or ask for a world inspector
 * snapshot. Server-to-client replies open screens or report results. Every server handler defers
 * its body with enqueueWork, ignores senders that are not a ServerPlayer, and checks mayEdit
 * before reading or writing the shared configs or the server's GameplayEngine. Most of them then
 * answer with a reply payload, and client-bound handlers forward to ClientNetworkHandlers only in
 * the client distribution.
 */
package net.quameno.encounter.network;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LightLayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.quameno.encounter.config.LootConfig;
import net.quameno.encounter.config.SpawnConfig;
import net.quameno.encounter.config.SpawnerConfig;
import net.quameno.encounter.engine.RuleProbe;
import net.quameno.encounter.gameplay.GameplayConfig;
import net.quameno.encounter.gameplay.GameplayEngine;
import net.quameno.encounter.gameplay.GameplayRule;
import net.quameno.encounter.gameplay.GameplayTransfer;
import net.quameno.encounter.gameplay.RuleContext;
import net.quameno.encounter.network.port.ForgeNetwork;
import net.quameno.encounter.network.port.IPayloadContext;
import net.quameno.encounter.network.port.PacketDistributor;
import net.quameno.encounter.spatial.StructureDetector;
import net.quameno.encounter.structures.StructureCatalog;

import org.slf4j.Logger;

/**
 * Static-only holder; the private constructor keeps it from being instantiated.
 */
public final class NetworkHandlers {
    private static final Logger LOGGER = LogUtils.getLogger();

    private NetworkHandlers() {
    }

    /**
     * Registers eight server-bound and seven client-bound payload types, each paired with its
     * codec and the handler below that receives it.
     */
    public static void register(IEventBus modEventBus) {
        ForgeNetwork.toServer(Payloads.RequestRules.class, Payloads.RequestRules.CODEC, NetworkHandlers::onRequestRules);

        ForgeNetwork.toServer(Payloads.SaveRules.class, Payloads.SaveRules.CODEC, NetworkHandlers::onSaveRules);

        ForgeNetwork.toServer(Payloads.TestRule.class, Payloads.TestRule.CODEC, NetworkHandlers::onTestRule);

        ForgeNetwork.toServer(Payloads.RequestGameplay.class, Payloads.RequestGameplay.CODEC, NetworkHandlers::onRequestGameplay);

        ForgeNetwork.toServer(Payloads.SaveGameplay.class, Payloads.SaveGameplay.CODEC, NetworkHandlers::onSaveGameplay);

        ForgeNetwork.toServer(Payloads.TestGameplay.class, Payloads.TestGameplay.CODEC, NetworkHandlers::onTestGameplay);

        ForgeNetwork.toServer(Payloads.ResetGameplayStats.class, Payloads.ResetGameplayStats.CODEC, NetworkHandlers::onResetGameplayStats);

        ForgeNetwork.toServer(Payloads.RequestWorldInspector.class, Payloads.RequestWorldInspector.CODEC, NetworkHandlers::onRequestWorldInspector);

        ForgeNetwork.toClient(Payloads.OpenRules.class, Payloads.OpenRules.CODEC, NetworkHandlers::onOpenRules);

        ForgeNetwork.toClient(Payloads.RulesSaveResult.class, Payloads.RulesSaveResult.CODEC, NetworkHandlers::onRulesSaveResult);

        ForgeNetwork.toClient(Payloads.TestResult.class, Payloads.TestResult.CODEC, NetworkHandlers::onTestResult);

        ForgeNetwork.toClient(Payloads.OpenGameplay.class, Payloads.OpenGameplay.CODEC, NetworkHandlers::onOpenGameplay);

        ForgeNetwork.toClient(Payloads.GameplaySaveResult.class, Payloads.GameplaySaveResult.CODEC, NetworkHandlers::onGameplaySaveResult);

        ForgeNetwork.toClient(Payloads.GameplayTestResult.class, Payloads.GameplayTestResult.CODEC, NetworkHandlers::onGameplayTestResult);

        ForgeNetwork.toClient(Payloads.OpenWorldInspector.class, Payloads.OpenWorldInspector.CODEC, NetworkHandlers::onOpenWorldInspector);
    }

    private static void onRequestRules(Payloads.RequestRules payload, IPayloadContext ctx) {
        // The whole body runs through the context's enqueueWork rather than directly in the
        // callback; every server-bound handler here uses the same shape.
        ctx.enqueueWork(() -> {
            // A packet whose context has no server player is dropped with no reply.
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }
            // Unauthorised requests get a red no_permission chat message and no rule data.
            if (!mayEdit(player)) {
                player.m_213846_(Component.m_237115_("command.encounterdirector.no_permission")
                        .m_130940_(ChatFormatting.RED));
                return;
            }
            // The structure id list is built once so the disabled subset is derived from exactly
            // the list sent in the same payload.
            List<String> structures = StructureCatalog.ids(player);
            // The reply bundles current spawn, spawner and loot rules, all structure ids, the
            // disabled ones among them and setpiece ids, and is received on the client by
            // onOpenRules.
            PacketDistributor.sendToPlayer(player, new Payloads.OpenRules(
                    SpawnConfig.getRules(),
                    SpawnerConfig.getRules(),
                    LootConfig.getRules(),
                    structures,
                    StructureCatalog.disabled(structures),
                    StructureCatalog.setpieceIds(player)));
        });
    }

    private static void onSaveRules(Payloads.SaveRules payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }
            // A denied save is logged, told in chat and still answered with a failed
            // RulesSaveResult carrying the request id.
            if (!mayEdit(player)) {
                LOGGER.warn("Rejected spawn rule save from {} (no permission)", player.m_36316_().getName());
                player.m_213846_(Component.m_237115_("command.encounterdirector.no_permission")
                        .m_130940_(ChatFormatting.RED));
                PacketDistributor.sendToPlayer(player, new Payloads.RulesSaveResult(
                        payload.requestId(), false, "No permission to edit rules"));
                return;
            }
            // The three setters run in sequence with no rollback in this method, so if
            // SpawnerConfig throws, SpawnConfig.setRules has already been called.
            try {
                SpawnConfig.setRules(payload.rules());
                SpawnerConfig.setRules(payload.spawners());
                LootConfig.setRules(payload.loot());
            } catch (RuntimeException failure) {
                LOGGER.error("Failed to save rules for {}", player.m_36316_().getName(), failure);
                // A null exception message falls back to a fixed text, and the reason is capped at
                // 1024 characters; a 3000-character message is sent as its first 1024, a
                // 40-character one whole.
                String reason = failure.getMessage() == null
                        ? "Server could not save rules" : failure.getMessage();
                PacketDistributor.sendToPlayer(player, new Payloads.RulesSaveResult(
                        payload.requestId(), false,
                        reason.substring(0, Math.min(reason.length(), 1024))));
                return;
            }

            LOGGER.info("{} saved {} spawn rules, {} spawner rules and {} loot rules",
                    player.m_36316_().getName(), payload.rules().size(),
                    payload.spawners().size(), payload.loot().size());
            // Only the spawn and spawner counts go into the saved_both message; the loot count
            // appears only in the log line above.
            player.m_213846_(Component.m_237110_("command.encounterdirector.saved_both",
                    payload.rules().size(), payload.spawners().size()).m_130940_(ChatFormatting.GREEN));
            // Success is signalled with true and an empty reason string.
            PacketDistributor.sendToPlayer(player, new Payloads.RulesSaveResult(payload.requestId(), true, ""));
        });
    }

    /**
     * Dry-runs one rule from the payload at the sender's current position as a NATURAL spawn,
     * without storing it.
     */
    private static void onTestRule(Payloads.TestRule payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }
            // A denied test is dropped with no chat message and no reply.
            if (!mayEdit(player)) {
                return;
            }
            var level = player.m_284548_();
            var pos = player.m_20183_();
            // The probe lines are copied into a mutable list so the verdict can be appended as the
            // final line.
            var lines = new ArrayList<>(RuleProbe.probe(payload.rule(), level, pos, MobSpawnType.NATURAL));
            lines.add(RuleProbe.verdict(payload.rule(), level, pos, MobSpawnType.NATURAL));
            // The position is also sent as its three coordinates joined by spaces, for example 10
            // 64 -5.
            PacketDistributor.sendToPlayer(player, new Payloads.TestResult(lines,
                    pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_()));
        });
    }

    /**
     * Serialises the engine state via GameplayTransfer.capture and the shared GameplayConfig.JSON
     * instance, the same pair onSaveGameplay uses to read it back.
     */
    private static void onRequestGameplay(Payloads.RequestGameplay payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player) || !mayEdit(player)) {
                return;
            }
            // The engine is looked up from the sender's server, so all players on one server edit
            // the same engine.
            var engine = GameplayEngine.get(player.m_20194_());
            String json = GameplayConfig.JSON.toJson(GameplayTransfer.capture(engine));
            PacketDistributor.sendToPlayer(player, new Payloads.OpenGameplay(json));
        });
    }

    private static void onSaveGameplay(Payloads.SaveGameplay payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }
            // Denied saves get a failed GameplaySaveResult but, unlike onSaveRules, no chat
            // message.
            if (!mayEdit(player)) {
                LOGGER.warn("Rejected gameplay rule save from {} (no permission)", player.m_36316_().getName());
                PacketDistributor.sendToPlayer(player, new Payloads.GameplaySaveResult(
                        payload.requestId(), false, "No permission to edit gameplay rules"));
                return;
            }
            try {
                // Parsing and applying share one try block, so malformed JSON, an empty document
                // and exceptions from apply all take the same rejection path.
                GameplayTransfer transfer = GameplayConfig.JSON.fromJson(payload.json(), GameplayTransfer.class);
                // A null parse result is turned into an exception so it is reported rather than
                // reaching apply.
                if (transfer == null) {
                    throw new IllegalArgumentException("Empty gameplay document");
                }
                // The chat confirmation and success reply are sent only after apply returns
                // without throwing.
                transfer.apply(GameplayEngine.get(player.m_20194_()));
                player.m_213846_(Component.m_237113_("[Entity Director] Gameplay rules saved.")
                        .m_130940_(ChatFormatting.GREEN));
                PacketDistributor.sendToPlayer(player, new Payloads.GameplaySaveResult(payload.requestId(), true, ""));
            } catch (RuntimeException e) {
                LOGGER.warn("Rejected invalid gameplay document from {}: {}",
                        player.m_36316_().getName(), e.getMessage());
                player.m_213846_(Component.m_237113_("[Entity Director] Gameplay rules were rejected: "
                        + e.getMessage()).m_130940_(ChatFormatting.RED));
                // Here a null message falls back to the exception's simple class name, for example
                // NullPointerException, before the same 1024-character cap.
                String reason = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
                PacketDistributor.sendToPlayer(player, new Payloads.GameplaySaveResult(
                        payload.requestId(), false, reason.substring(0, Math.min(reason.length(), 1024))));
            }
        });
    }

    /**
     * Parses a single rule and previews it against a context built around the sender: player and
     * entity are both the sender, playerKill is true, and the block comes from the level at the
     * sender's position.
     */
    private static void onTestGameplay(Payloads.TestGameplay payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player) || !mayEdit(player)) {
                return;
            }
            // Any runtime failure, including a null parsed rule failing on rule.trigger, is logged
            // and shown in chat only; no GameplayTestResult is sent then.
            try {
                GameplayRule rule = GameplayConfig.JSON.fromJson(payload.ruleJson(), GameplayRule.class);
                RuleContext context = RuleContext.builder(rule.trigger, player.m_284548_(), player.m_20183_())
                        .player(player).entity(player).playerKill(true)
                        .block(player.m_284548_().m_8055_(player.m_20183_())).build();
                var result = GameplayEngine.get(player.m_20194_()).probe(rule, context);
                // The probe result is serialised with the same JSON instance for the client's
                // preview.
                PacketDistributor.sendToPlayer(player, new Payloads.GameplayTestResult(GameplayConfig.JSON.toJson(result)));
            } catch (RuntimeException e) {
                LOGGER.warn("Gameplay probe rejected", e);
                player.m_213846_(Component.m_237113_("[Entity Director] Gameplay rule preview was rejected: "
                        + e.getMessage()).m_130940_(ChatFormatting.RED));
            }
        });
    }

    private static void onResetGameplayStats(Payloads.ResetGameplayStats payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Fire-and-forget: no reply or message is sent either way, and denied or non-server
            // senders are ignored.
            if (ctx.player() instanceof ServerPlayer player && mayEdit(player)) {
                GameplayEngine.get(player.m_20194_()).resetRuleStatistics(payload.ruleId());
            }
        });
    }

    /**
     * Builds a plain-text snapshot of the sender's surroundings and the gameplay engine state as a
     * list of lines for the inspector screen.
     */
    private static void onRequestWorldInspector(Payloads.RequestWorldInspector payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player) || !mayEdit(player)) {
                return;
            }
            var level = player.m_284548_();
            var pos = player.m_20183_();
            var lines = new ArrayList<String>();
            lines.add("Dimension: " + level.m_46472_().m_135782_());
            lines.add("Position: " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_());
            lines.add("Biome: " + level.m_204166_(pos).m_203543_()
                    .map(key -> key.m_135782_().toString()).orElse("unknown"));
            String structure = StructureDetector.getStructureAt(level, pos);
            // An empty or whitespace-only structure id is shown as none.
            lines.add("Structure: " + (structure.isBlank() ? "none" : structure));
            int blockLight = level.m_45517_(LightLayer.BLOCK, pos);
            int skyLight = level.m_45517_(LightLayer.SKY, pos);
            lines.add("Light: block " + blockLight + " | sky " + skyLight + " | full " + level.m_46803_(pos));
            lines.add("Time: " + level.m_46468_() + " | moon phase " + level.m_46941_());
            // The first condition is checked before the second, so when both hold the line reads
            // thunder.
            lines.add("Weather: " + (level.m_46470_() ? "thunder" : level.m_46471_() ? "rain" : "clear"));
            lines.add("Difficulty: " + level.m_46791_().m_19036_());
            // The query excludes nothing but what the level call itself filters, takes a box built
            // from the sender's bounding box with 32.0, and keeps entities passing the predicate;
            // the label below repeats that 32.
            var nearby = level.m_6249_(player, player.m_20191_().m_82400_(32.0), entity -> entity.m_6084_());
            // Grouping into a TreeMap orders counts by registry id string, so the 12-entry cap
            // keeps the alphabetically first types; with 15 types the last 3 are left out while
            // the total line still counts every entity.
            var counts = nearby.stream().collect(Collectors.groupingBy(
                    entity -> BuiltInRegistries.f_256780_
                            .m_7981_(entity.m_6095_()).toString(),
                    TreeMap::new, Collectors.counting()));
            lines.add("Nearby entities (32 blocks): " + nearby.size());
            counts.entrySet().stream().limit(12)
                    .forEach(entry -> lines.add("  " + entry.getKey() + ": " + entry.getValue()));
            var engine = GameplayEngine.get(player.m_20194_());
            lines.add("Active phase: " + (engine.activePhase().isBlank() ? "none" : engine.activePhase()));
            // Names of areas containing the position are sorted so the line order does not depend
            // on definition order.
            var activeAreas = engine.areaDefinitions().stream()
                    .filter(area -> area.contains(level, pos))
                    .map(area -> area.name)
                    .sorted()
                    .toList();
            lines.add("Active areas: " + (activeAreas.isEmpty() ? "none" : String.join(", ", activeAreas)));
            lines.add("Variables:");
            // At most 32 variables are listed, in the map's own iteration order, and only each
            // entry's value field is printed.
            engine.variables().entrySet().stream().limit(32)
                    .forEach(entry -> lines.add("  " + entry.getKey() + " = " + entry.getValue().value));
            PacketDistributor.sendToPlayer(player, new Payloads.OpenWorldInspector(lines));
        });
    }

    /**
     * Passes at once when the check with argument 2 on the player succeeds; otherwise the result
     * depends on the server check, and a player with no server is refused.
     */
    private static boolean mayEdit(Player player) {
        if (player.m_20310_(2)) {
            return true;
        }
        MinecraftServer server = player.m_20194_();
        // Without operator permission, only the single-player owner may edit.
        return server != null && server.m_7779_(player.m_36316_());
    }

    /**
     * Client-bound handlers return early outside the client distribution, so ClientNetworkHandlers
     * is reached only on a client; the six below use the same guard.
     */
    private static void onOpenRules(Payloads.OpenRules payload, IPayloadContext ctx) {
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return;
        }
        ClientNetworkHandlers.openRuleScreen(payload, ctx);
    }

    /**
     * Delivers the outcome of onSaveRules, including the request id from the save payload.
     */
    private static void onRulesSaveResult(Payloads.RulesSaveResult payload, IPayloadContext ctx) {
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return;
        }
        ClientNetworkHandlers.rulesSaveResult(payload, ctx);
    }

    /**
     * Delivers the probe lines and position string built by onTestRule.
     */
    private static void onTestResult(Payloads.TestResult payload, IPayloadContext ctx) {
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return;
        }
        ClientNetworkHandlers.showProbeResult(payload, ctx);
    }

    /**
     * Delivers the gameplay JSON captured by onRequestGameplay.
     */
    private static void onOpenGameplay(Payloads.OpenGameplay payload, IPayloadContext ctx) {
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return;
        }
        ClientNetworkHandlers.openGameplayScreen(payload, ctx);
    }

    /**
     * Delivers the outcome of onSaveGameplay, including the request id from the save payload.
     */
    private static void onGameplaySaveResult(Payloads.GameplaySaveResult payload, IPayloadContext ctx) {
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return;
        }
        ClientNetworkHandlers.gameplaySaveResult(payload, ctx);
    }

    /**
     * Delivers the serialised probe result from onTestGameplay.
     */
    private static void onGameplayTestResult(Payloads.GameplayTestResult payload, IPayloadContext ctx) {
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return;
        }
        ClientNetworkHandlers.showGameplayProbe(payload, ctx);
    }

    /**
     * Delivers the inspector lines built by onRequestWorldInspector.
     */
    private static void onOpenWorldInspector(Payloads.OpenWorldInspector payload, IPayloadContext ctx) {
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return;
        }
        ClientNetworkHandlers.openWorldInspector(payload, ctx);
    }
}
