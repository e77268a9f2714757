// Stand-in for Forge's ForgeGui: the in-game HUD that draws the registered overlays.
package net.minecraftforge.client.gui.overlay;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;

public class ForgeGui {
    /** The overlays mods registered (RegisterGuiOverlaysEvent), in drawing order. */
    private static final Map<String, IGuiOverlay> OVERLAYS = new LinkedHashMap<>();

    /** Launcher: the overlay table to register into, emptied for a new game start. */
    public static Map<String, IGuiOverlay> overlays() {
        return OVERLAYS;
    }

    /** Draws every registered overlay over the frame (for the client's HUD rendering). */
    public static void renderOverlays(GuiGraphics graphics, float partialTick, int width, int height) {
        ForgeGui gui = new ForgeGui();
        for (IGuiOverlay overlay : OVERLAYS.values()) {
            overlay.render(gui, graphics, partialTick, width, height);
        }
    }
}
