// Stand-in for Minecraft's WorldBorder: the square world limit.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    /** How far the world reaches from 0, 0 along x and z. */
    private static final int REACH = 30_000_000;

    /** True when the block lies inside the border. */
    public boolean m_61937_(BlockPos pos) {
        // Fixed reach; ignores /worldborder resizing.
        return Math.abs(pos.m_123341_()) < REACH && Math.abs(pos.m_123343_()) < REACH;
    }
}
