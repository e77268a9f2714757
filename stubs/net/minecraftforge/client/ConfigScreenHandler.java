// Stand-in for Forge's ConfigScreenHandler: the mod list's Config button factory.
package net.minecraftforge.client;

import java.util.function.BiFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class ConfigScreenHandler {
    private ConfigScreenHandler() {
    }

    /** Makes the mod's config screen from the game and the screen to return to. */
    public record ConfigScreenFactory(BiFunction<Minecraft, Screen, Screen> screenFunction) {
    }
}
