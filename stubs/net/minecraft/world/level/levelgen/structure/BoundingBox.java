// Stand-in for Minecraft's BoundingBox: an inclusive integer box of blocks.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.Vec3i;

public class BoundingBox {
    private final int minX, minY, minZ, maxX, maxY, maxZ;

    public BoundingBox(int x1, int y1, int z1, int x2, int y2, int z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    /** True when the block lies inside (edges included). */
    public boolean m_71051_(Vec3i p) {
        return p.m_123341_() >= minX && p.m_123341_() <= maxX && p.m_123342_() >= minY && p.m_123342_() <= maxY
                && p.m_123343_() >= minZ && p.m_123343_() <= maxZ;
    }

    /** True when the box reaches into the 16x16 chunk column. */
    public boolean touchesChunk(int chunkX, int chunkZ) {
        return maxX >= chunkX << 4 && minX <= (chunkX << 4) + 15 && maxZ >= chunkZ << 4 && minZ <= (chunkZ << 4) + 15;
    }

    /** The smallest box holding both. */
    public BoundingBox encapsulate(BoundingBox o) {
        return new BoundingBox(Math.min(minX, o.minX), Math.min(minY, o.minY), Math.min(minZ, o.minZ),
                Math.max(maxX, o.maxX), Math.max(maxY, o.maxY), Math.max(maxZ, o.maxZ));
    }

    /** "x1 y1 z1 x2 y2 z2", as the save file and the printouts write it. */
    @Override
    public String toString() {
        return minX + " " + minY + " " + minZ + " " + maxX + " " + maxY + " " + maxZ;
    }
}
