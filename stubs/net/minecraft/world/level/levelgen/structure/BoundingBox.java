// Stand-in for Minecraft's BoundingBox: an inclusive integer box of blocks.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class BoundingBox {
    /** The space the blocks fill: from the low corner to the far side of the high corner's block. */
    private final AABB space;

    public BoundingBox(int x1, int y1, int z1, int x2, int y2, int z2) {
        this(new AABB(x1, y1, z1, x2, y2, z2));
    }

    private BoundingBox(AABB corners) {
        this.space = corners.m_82369_(new Vec3(1, 1, 1));
    }

    /** True when the block lies inside (edges included). */
    public boolean m_71051_(Vec3i p) {
        return space.intersects(new AABB(new BlockPos(p.m_123341_(), p.m_123342_(), p.m_123343_())));
    }

    /** True when the box reaches into the 16x16 chunk column. */
    public boolean touchesChunk(int chunkX, int chunkZ) {
        return space.intersects(new AABB(chunkX << 4, space.minY, chunkZ << 4, (chunkX + 1) << 4, space.maxY, (chunkZ + 1) << 4));
    }

    /** The smallest box holding both. */
    public BoundingBox encapsulate(BoundingBox o) {
        return new BoundingBox(new AABB(Math.min(space.minX, o.space.minX), Math.min(space.minY, o.space.minY),
                Math.min(space.minZ, o.space.minZ), Math.max(space.maxX, o.space.maxX) - 1,
                Math.max(space.maxY, o.space.maxY) - 1, Math.max(space.maxZ, o.space.maxZ) - 1));
    }

    /** "x1 y1 z1 x2 y2 z2", as the save file and the printouts write it. */
    @Override
    public String toString() {
        // Minecraft's BoundingBox prints as BoundingBox{minX=..., ...}, not in this plain form.
        return (int) space.minX + " " + (int) space.minY + " " + (int) space.minZ + " "
                + ((int) space.maxX - 1) + " " + ((int) space.maxY - 1) + " " + ((int) space.maxZ - 1);
    }
}
