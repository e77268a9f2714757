// Stand-in for Minecraft's BlockPos: an integer block position (immutable).
package net.minecraft.core;

public class BlockPos extends Vec3i {
    /** The origin 0, 0, 0. */
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** The block containing the point. */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** The block containing the position. */
    public static BlockPos m_274446_(Position p) {
        return m_274561_(p.m_7096_(), p.m_7098_(), p.m_7094_());
    }

    /** Immutable copy (this one already is). */
    public BlockPos m_7949_() {
        return this;
    }

    /** n blocks up. */
    public BlockPos m_6630_(int n) {
        return m_7918_(0, n, 0);
    }

    /** n blocks down. */
    public BlockPos m_6625_(int n) {
        return m_7918_(0, -n, 0);
    }

    /** Offset by dx, dy, dz. */
    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }
}
