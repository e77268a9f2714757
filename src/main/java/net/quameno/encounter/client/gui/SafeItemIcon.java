package net.quameno.encounter.client.gui;

import com.mojang.logging.LogUtils;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

/**
 * Draws an item's icon without letting a throwing item break the screen:
 * an item whose draw throws is marked broken for the session and gets a
 * flat placeholder instead.
 */
public final class SafeItemIcon {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** One WARN per broken item, not one per frame. */
    private static final Set<Item> BROKEN =
            Collections.newSetFromMap(Collections.synchronizedMap(new WeakHashMap<>()));

    private SafeItemIcon() {
    }

    /** Draw the stack's icon at top-left (x, y), or a placeholder if the
     *  item's draw fails or has failed before. */
    public static void render(GuiGraphics g, ItemStack stack, int x, int y) {
        // An empty stack draws nothing, not even the placeholder.
        if (stack == null || stack.m_41619_())
            return;
        if (BROKEN.contains(stack.m_41720_())) {
            placeholder(g, x, y);
            return;
        }
        // Throwable is caught, not only Exception, so an Error thrown by an item's draw also falls
        // back to the placeholder.
        try {
            g.m_280203_(stack, x, y);
        } catch (Throwable t) {
            // The item is marked broken before logging, so later frames skip the draw and the log
            // gets one line per item.
            BROKEN.add(stack.m_41720_());
            LOGGER.warn("{} could not draw its own icon ({}); showing a placeholder instead",
                    BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()),
                    t.toString());
            placeholder(g, x, y);
        }
    }

    /** A small muted plate with a lighter top edge, at slot-icon scale. */
    private static void placeholder(GuiGraphics g, int x, int y) {
        // A 10x10 plate inset 3 pixels inside a 16-pixel slot, with a one-pixel opaque top edge.
        g.m_280509_(x + 3, y + 3, x + 13, y + 13, 0x446A6A74);
        g.m_280509_(x + 3, y + 3, x + 13, y + 4, 0xFF6A6A74);
    }
}
