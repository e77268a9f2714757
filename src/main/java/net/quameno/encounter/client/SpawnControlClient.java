/*
 * Sets up the client side. init, reached only on the client, registers a config screen factory,
 * the two key mappings and the HUD overlay on the mod bus, and a tick handler and client commands
 * on the Forge bus. Each client tick handles key presses and then drives ChunkDensityTracker and
 * AreaVisualizer, so both advance only while this handler runs. Opening the rule editor takes one
 * of two paths. When m_91403_ is non-null, the screen is requested through ClientNetworkHandlers.
 * Otherwise a MobBrowserScreen edits the local configs through a RuleSession whose callback writes
 * all three rule sets back.
 */
package net.quameno.encounter.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.quameno.encounter.client.gui.DebugHudOverlay;
import net.quameno.encounter.client.gui.DirectorToolsScreen;
import net.quameno.encounter.client.gui.GameplayHelpScreen;
import net.quameno.encounter.client.gui.MobBrowserScreen;
import net.quameno.encounter.client.gui.RuleSession;
import net.quameno.encounter.config.LootConfig;
import net.quameno.encounter.config.SpawnConfig;
import net.quameno.encounter.config.SpawnerConfig;
import net.quameno.encounter.network.ClientNetworkHandlers;
import net.quameno.encounter.scenario.client.EncounterEditor;
import net.quameno.encounter.scenario.client.ZoneSelection;

import org.lwjgl.glfw.GLFW;

public final class SpawnControlClient {
    /**
     * Set on the first END tick, so the legacy key check runs at most once per session.
     */
    private static boolean checkedLegacyKey;

    /**
     * The default keys are K and F8, and both take effect only once onRegisterKeyMappings has
     * registered them.
     */
    public static final KeyMapping OPEN_GUI_KEY = new KeyMapping("key.encounterdirector.open_gui", GLFW.GLFW_KEY_K, "key.categories.encounterdirector");
    public static final KeyMapping TOGGLE_HUD_KEY = new KeyMapping("key.encounterdirector.toggle_hud", GLFW.GLFW_KEY_F8, "key.categories.encounterdirector");

    private SpawnControlClient() {}

    public static void init(IEventBus modEventBus) {
        // The factory ignores its first argument and lets configScreen decide what the config
        // button opens.
        ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class, () -> new ConfigScreenHandler.ConfigScreenFactory((mc, parent) -> configScreen(parent)));
        modEventBus.addListener(SpawnControlClient::onRegisterKeyMappings);
        modEventBus.addListener(SpawnControlClient::onRegisterGuiLayers);
        MinecraftForge.EVENT_BUS.addListener(SpawnControlClient::onClientTick);
        MinecraftForge.EVENT_BUS.addListener(SpawnControlClient::onRegisterClientCommands);
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_GUI_KEY);
        event.register(TOGGLE_HUD_KEY);
    }

    private static void onRegisterGuiLayers(RegisterGuiOverlaysEvent event) {
        // Registered above all other overlays. The lambda passes only the graphics argument on to
        // DebugHudOverlay.render and drops the size and partial tick.
        event.registerAboveAll("debug_hud", (forgeGui, graphics, partialTick, width, height) -> DebugHudOverlay.render(graphics));
    }

    private static void onClientTick(TickEvent.ClientTickEvent event) {
        // ClientTickEvent fires at both START and END, and filtering to END keeps the work below
        // to once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Key handling follows the one-time legacy check. Each while loop runs its action once for
        // every true result of m_90859_, not just the first.
        migrateLegacyKey();
        while (OPEN_GUI_KEY.m_90859_()) open();
        while (TOGGLE_HUD_KEY.m_90859_()) toggleHud();
        ChunkDensityTracker.clientTick(Minecraft.m_91087_());
        AreaVisualizer.tick(Minecraft.m_91087_());
    }

    // Rebinds the GUI key from the old default (key code 39) to K, once per session
    private static void migrateLegacyKey() {
        if (checkedLegacyKey) return;
        // Set before the comparison, so the check is not repeated even when no rebinding happens.
        checkedLegacyKey = true;
        // Only a binding still on the apostrophe is moved, and the two calls after the rebinding
        // run only in that case.
        if (OPEN_GUI_KEY.getKey().equals(InputConstants.Type.KEYSYM.m_84895_(GLFW.GLFW_KEY_APOSTROPHE))) {
            OPEN_GUI_KEY.m_90848_(InputConstants.Type.KEYSYM.m_84895_(GLFW.GLFW_KEY_K));
            KeyMapping.m_90854_();
            Minecraft.m_91087_().f_91066_.m_92169_();
        }
    }

    public static void toggleHud() {
        // The flag lives on DebugHudOverlay itself, so the key, the edhud command and any other
        // caller share one state.
        DebugHudOverlay.enabled = !DebugHudOverlay.enabled;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) mc.f_91074_.m_5661_(Component.m_237115_(DebugHudOverlay.enabled
                ? "command.encounterdirector.hud.enabled"
                : "command.encounterdirector.hud.disabled"), false);
    }

    private static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        // Every command here returns 1, Brigadier's count of successful executions.
        event.getDispatcher().register(Commands.m_82127_("edencounters")
                .executes(ctx -> {
                    EncounterEditor.request();
                    return 1;
                })
        );
        event.getDispatcher().register(Commands.m_82127_("edzone")
                .then(Commands.m_82127_("pos1").executes(ctx -> {
                    // pos1 passes true and pos2 passes false to ZoneSelection.select.
                    ZoneSelection.select(true);
                    return 1;
                }))
                .then(Commands.m_82127_("pos2").executes(ctx -> {
                    ZoneSelection.select(false);
                    return 1;
                }))
        );
        event.getDispatcher().register(Commands.m_82127_("edgui")
                .executes(ctx -> {
                    // The screen-opening commands hand their work to m_6937_ instead of running it
                    // inline, while commands such as edhud and eddensity act at once.
                    Minecraft.m_91087_().m_6937_(SpawnControlClient::open);
                    return 1;
                })
        );
        event.getDispatcher().register(Commands.m_82127_("edautomation")
                .executes(ctx -> {
                    Minecraft.m_91087_().m_6937_(ClientNetworkHandlers::requestGameplayScreen);
                    return 1;
                })
        );
        event.getDispatcher().register(Commands.m_82127_("edhud")
                .executes(ctx -> {
                    toggleHud();
                    return 1;
                })
        );
        event.getDispatcher().register(Commands.m_82127_("edinspect")
                .executes(ctx -> {
                    ClientNetworkHandlers.requestWorldInspector();
                    return 1;
                })
        );
        event.getDispatcher().register(Commands.m_82127_("edtools")
                .executes(ctx -> {
                    Minecraft.m_91087_().m_6937_(() -> {
                        Minecraft mc = Minecraft.m_91087_();
                        // The current f_91080_ value becomes the new screen's parent.
                        mc.m_91152_(new DirectorToolsScreen(mc.f_91080_));
                    });
                    return 1;
                })
        );
        event.getDispatcher().register(Commands.m_82127_("edguide")
                .executes(ctx -> {
                    Minecraft.m_91087_().m_6937_(() -> {
                        Minecraft mc = Minecraft.m_91087_();
                        mc.m_91152_(new GameplayHelpScreen(mc.f_91080_, "Mobs"));
                    });
                    return 1;
                })
        );
        event.getDispatcher().register(Commands.m_82127_("edheatmap")
                .executes(ctx -> {
                    ChunkDensityTracker.toggleHeatmap();
                    return 1;
                })
        );
        event.getDispatcher().register(Commands.m_82127_("eddensity")
                .executes(ctx -> {
                    ChunkDensityTracker.printDensityMatrix(Minecraft.m_91087_());
                    return 1;
                })
        );
    }

    // When connected, the rule screen is requested from the server and the parent stays open
    private static Screen configScreen(Screen parent) {
        // Returning parent keeps the calling screen in place instead of opening a new one.
        if (Minecraft.m_91087_().m_91403_() != null) {
            ClientNetworkHandlers.requestRuleScreen();
            return parent;
        }
        return new MobBrowserScreen(parent, localSession());
    }

    private static RuleSession localSession() {
        // The session starts from the three configs' current rule lists. The callback passes its
        // three arguments back to SpawnConfig, SpawnerConfig and LootConfig, in that order.
        return new RuleSession(SpawnConfig.getRules(), SpawnerConfig.getRules(), LootConfig.getRules(), (rules, spawners, loot) -> {
            SpawnConfig.setRules(rules);
            SpawnerConfig.setRules(spawners);
            LootConfig.setRules(loot);
        });
    }

    /**
     * Makes the same choice as configScreen, but the local browser opens with a null parent
     * because no screen called it.
     */
    private static void open() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91403_() != null)
            ClientNetworkHandlers.requestRuleScreen();
        else
            mc.m_91152_(new MobBrowserScreen(null, localSession()));
    }
}
