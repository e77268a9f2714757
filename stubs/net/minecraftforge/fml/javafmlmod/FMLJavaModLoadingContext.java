// Stand-in for Forge's FMLJavaModLoadingContext: gives the mod being constructed its mod event bus.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current = new FMLJavaModLoadingContext();

    private final IEventBus modEventBus = new EventBus();

    /** The context of the mod being loaded (the launcher makes a new one per game start). */
    public static FMLJavaModLoadingContext get() {
        return current;
    }

    /** Launcher: a fresh context (and mod bus) for a new game start. */
    public static FMLJavaModLoadingContext begin() {
        current = new FMLJavaModLoadingContext();
        return current;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }
}
