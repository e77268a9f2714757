// Stand-in for Forge's RegisterGuiOverlaysEvent: the mods add HUD overlays, drawn in registration order.
package net.minecraftforge.client.event;

import java.util.Map;

import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    private final Map<String, IGuiOverlay> overlays;

    /** overlays is the game's ordered overlay table (last drawn last, so on top). */
    public RegisterGuiOverlaysEvent(Map<String, IGuiOverlay> overlays) {
        this.overlays = overlays;
    }

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        // Re-registering an id replaces it; Forge rejects duplicates.
        overlays.remove(id);
        overlays.put(id, overlay);
    }
}
