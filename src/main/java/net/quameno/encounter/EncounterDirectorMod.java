/*
 * Acts as the Forge entry point for the mod. The constructor runs once when the mod is loaded. It
 * loads four configuration classes, subscribes the mod's handler classes to the Forge event bus,
 * hooks command registration, and registers network channels on the mod event bus. Client-only
 * setup runs only on the client distribution. The configs load first, so every registration below
 * happens after all four load calls have returned.
 */
package net.quameno.encounter;

import com.mojang.logging.LogUtils;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.quameno.encounter.client.SpawnControlClient;
import net.quameno.encounter.command.SpawnControlCommand;
import net.quameno.encounter.config.LootConfig;
import net.quameno.encounter.config.SpawnConfig;
import net.quameno.encounter.config.SpawnSettings;
import net.quameno.encounter.config.SpawnerConfig;
import net.quameno.encounter.engine.LootEngine;
import net.quameno.encounter.engine.SpawnerEngine;
import net.quameno.encounter.gameplay.GameplayEngine;
import net.quameno.encounter.gameplay.GameplayEventHooks;
import net.quameno.encounter.mobs.DespawnManager;
import net.quameno.encounter.mobs.SpawnControlManager;
import net.quameno.encounter.network.NetworkHandlers;
import net.quameno.encounter.scenario.EncounterCommands;
import net.quameno.encounter.scenario.EncounterManager;
import net.quameno.encounter.scenario.QuestBridge;
import net.quameno.encounter.scenario.net.EncounterNetwork;

import org.slf4j.Logger;

@Mod(EncounterDirectorMod.MODID)
public class EncounterDirectorMod {

    public static final String MODID = "encounterdirector";
    private static final Logger LOGGER = LogUtils.getLogger();

    public EncounterDirectorMod() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        LOGGER.info("Initializing Entity Director...");

        SpawnSettings.load();
        SpawnConfig.load();
        SpawnerConfig.load();
        LootConfig.load();

        // Passing Class objects registers their static event handler methods with the Forge bus,
        // so no instances are created here.
        MinecraftForge.EVENT_BUS.register(SpawnControlManager.class);
        MinecraftForge.EVENT_BUS.register(DespawnManager.class);
        MinecraftForge.EVENT_BUS.register(LootEngine.class);
        MinecraftForge.EVENT_BUS.register(SpawnerEngine.class);
        MinecraftForge.EVENT_BUS.register(EncounterManager.class);
        MinecraftForge.EVENT_BUS.register(GameplayEngine.class);
        MinecraftForge.EVENT_BUS.register(GameplayEventHooks.class);
        QuestBridge.init();
        MinecraftForge.EVENT_BUS.addListener(this::onRegisterCommands);

        NetworkHandlers.register(modEventBus);
        EncounterNetwork.register(modEventBus);

        // Only the client distribution reaches SpawnControlClient, which is built on client-only
        // classes such as KeyMapping and Screen, so a dedicated server skips it.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            SpawnControlClient.init(modEventBus);
        }
        LOGGER.info("Entity Director initialized successfully.");
    }

    /**
     * Runs each time Forge fires RegisterCommandsEvent and adds both server command trees to that
     * event's dispatcher.
     */
    private void onRegisterCommands(RegisterCommandsEvent event) {
        SpawnControlCommand.register(event.getDispatcher());
        EncounterCommands.register(event.getDispatcher());
    }
}
