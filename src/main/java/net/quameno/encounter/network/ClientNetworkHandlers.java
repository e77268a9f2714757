/*
 * Client-side bridge between the rule and gameplay screens and the server. Handlers for incoming
 * payloads run their body through ctx.enqueueWork, then open a screen or forward a save result.
 * Request methods send a payload only when m_91403_ returns non-null and otherwise do nothing. The
 * one exception is requestGameplayScreen, which edits the local config instead. Save round trips
 * carry a requestId out with the request and back in the result payload. Rule-screen results reach
 * the screen through activeRuleSession, and gameplay results reach it through the current screen.
 */
package net.quameno.encounter.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.quameno.encounter.client.gui.GameplayManagerScreen;
import net.quameno.encounter.client.gui.GameplayProbeScreen;
import net.quameno.encounter.client.gui.MobBrowserScreen;
import net.quameno.encounter.client.gui.ProbeResultScreen;
import net.quameno.encounter.client.gui.RuleSession;
import net.quameno.encounter.client.gui.WorldInspectorScreen;
import net.quameno.encounter.config.SpawnRule;
import net.quameno.encounter.gameplay.GameplayConfig;
import net.quameno.encounter.gameplay.GameplayProbe;
import net.quameno.encounter.gameplay.GameplayRule;
import net.quameno.encounter.gameplay.GameplayTransfer;
import net.quameno.encounter.network.port.IPayloadContext;
import net.quameno.encounter.network.port.PacketDistributor;

public final class ClientNetworkHandlers {

    /**
     * Written only by openRuleScreen and read by rulesSaveResult; it stays null until the first
     * rule screen opens, so earlier save results are ignored, and each reopen replaces it.
     */
    private static RuleSession activeRuleSession;

    private ClientNetworkHandlers() {}

    public static void openRuleScreen(Payloads.OpenRules payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            // The save callback turns each save into a SaveRules payload with its requestId; the
            // server's reply comes back through rulesSaveResult with the same id.
            RuleSession session = new RuleSession(payload.rules(), payload.spawners(), payload.loot(),
                    (rules, spawners, loot, requestId) -> PacketDistributor.sendToServer(
                            new Payloads.SaveRules(rules, spawners, loot, requestId)));
            activeRuleSession = session;
            session.setStructureCatalog(payload.structures(), payload.disabledStructures());
            session.setSetpieceCatalog(payload.setpieces());
            mc.m_91152_(new MobBrowserScreen(null, session));
        });
    }

    public static void rulesSaveResult(Payloads.RulesSaveResult payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            RuleSession session = activeRuleSession;
            if (session != null) {
                // Goes to the most recently opened session even if its screen has closed; pairing
                // the result with its request is left to RuleSession via requestId.
                session.onSaveResult(payload.requestId(), payload.success(), payload.error());
            }
        });
    }

    public static void showProbeResult(Payloads.TestResult payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            mc.m_91152_(new ProbeResultScreen(mc.f_91080_, payload.lines(), payload.where()));
        });
    }

    public static void probeRule(SpawnRule rule) {
        if (Minecraft.m_91087_().m_91403_() != null) {
            PacketDistributor.sendToServer(new Payloads.TestRule(rule));
        }
    }

    public static void requestRuleScreen() {
        if (Minecraft.m_91087_().m_91403_() != null) {
            PacketDistributor.sendToServer(new Payloads.RequestRules());
        }
    }

    /**
     * Opens the gameplay manager: with a connection the server is asked;
     * without one the local gameplay config is edited directly.
     */
    public static void requestGameplayScreen() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91403_() != null) {
            PacketDistributor.sendToServer(new Payloads.RequestGameplay());
            return;
        }
        // Loading first makes the snapshot reflect the stored config rather than whatever was
        // cached before.
        GameplayConfig.load();
        GameplayConfig.Snapshot s = GameplayConfig.get();
        GameplayTransfer transfer = new GameplayTransfer();
        transfer.phases = s.phases();
        transfer.areas = s.areas();
        transfer.variables = s.variables();
        transfer.events = s.events();
        // Offline there is no server-side active phase, so the config's default phase is shown.
        transfer.activePhase = s.phases().defaultPhase;
        // JSON round trip gives the screen a detached copy to edit
        GameplayTransfer draft = GameplayConfig.JSON.fromJson(GameplayConfig.JSON.toJson(transfer),
                GameplayTransfer.class);
        mc.m_91152_(new GameplayManagerScreen(mc.f_91080_, draft,
                (json, requestId) -> {
                    GameplayTransfer edited = GameplayConfig.JSON.fromJson(json, GameplayTransfer.class);
                    GameplayConfig.save(edited.phases, edited.areas, edited.variables, edited.events);
                }));
    }

    public static void openGameplayScreen(Payloads.OpenGameplay payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            GameplayTransfer transfer = GameplayConfig.JSON.fromJson(payload.json(), GameplayTransfer.class);
            Minecraft mc = Minecraft.m_91087_();
            // Saves from this screen go through saveGameplay, and the server's answer arrives in
            // gameplaySaveResult.
            mc.m_91152_(new GameplayManagerScreen(mc.f_91080_, transfer, ClientNetworkHandlers::saveGameplay));
        });
    }

    /**
     * Argument order differs from the payload: the SaveGameplay payload takes requestId first,
     * then the JSON data.
     */
    private static void saveGameplay(String data, long requestId) {
        if (Minecraft.m_91087_().m_91403_() != null) {
            PacketDistributor.sendToServer(new Payloads.SaveGameplay(requestId, data));
        }
    }

    public static void gameplaySaveResult(Payloads.GameplaySaveResult payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The result is applied only if the gameplay screen is still the current one; after
            // the player leaves it, the result is dropped.
            if (Minecraft.m_91087_().f_91080_ instanceof GameplayManagerScreen screen) {
                screen.acceptSaveResult(payload.requestId(), payload.success(), payload.error());
            }
        });
    }

    /**
     * Previews one gameplay rule through the server. Without a connection the
     * player is only told to join a world.
     */
    public static void testGameplayRule(GameplayRule rule) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91403_() == null) {
            // The hint needs a player to display on, so with no player nothing is shown at all.
            if (mc.f_91074_ != null) {
                mc.f_91074_.m_5661_(Component.m_237113_(
                        "Join a world to preview a gameplay rule."), true);
            }
            return;
        }
        // The rule is serialized with the same GameplayConfig.JSON mapper that showGameplayProbe
        // later uses to parse the GameplayProbe reply.
        PacketDistributor.sendToServer(new Payloads.TestGameplay(GameplayConfig.JSON.toJson(rule)));
    }

    /** Asks the server to clear a rule's statistics. */
    public static void resetGameplayStatistics(String ruleId) {
        if (Minecraft.m_91087_().m_91403_() != null) {
            PacketDistributor.sendToServer(new Payloads.ResetGameplayStats(ruleId));
        }
    }

    public static void requestWorldInspector() {
        if (Minecraft.m_91087_().m_91403_() != null) {
            // The server's answer arrives in openWorldInspector, which shows its lines.
            PacketDistributor.sendToServer(new Payloads.RequestWorldInspector());
        }
    }

    public static void openWorldInspector(Payloads.OpenWorldInspector payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            mc.m_91152_(new WorldInspectorScreen(mc.f_91080_, payload.lines()));
        });
    }

    public static void showGameplayProbe(Payloads.GameplayTestResult payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Parsing happens inside the queued work, so the probe screen is built from the
            // payload's JSON only when the work runs.
            GameplayProbe probe = GameplayConfig.JSON.fromJson(payload.json(), GameplayProbe.class);
            Minecraft mc = Minecraft.m_91087_();
            mc.m_91152_(new GameplayProbeScreen(mc.f_91080_, probe));
        });
    }
}
