// Stand-in for Minecraft's NarratableEntry: marks an element that the narrator could read out (no narrator here).
package net.minecraft.client.gui.narration;

/**
 * Empty in this stub; Minecraft's declares narration methods.
 */
public interface NarratableEntry {
}
