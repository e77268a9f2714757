// Stand-in for Minecraft's HitResult: what the crosshair points at.
package net.minecraft.world.phys;

public abstract class HitResult {
    /**
     * Minecraft also has MISS and BLOCK.
     */
    public enum Type { ENTITY }

    public abstract Type m_6662_();
}
