/*
 * Counts mobs in the 5x5 chunks around the player's chunk on the client and shows the counts in
 * two ways. snapshot does the counting and returns a DensitySnapshot. While heatmapEnabled is set,
 * clientTick uses a snapshot every 15 ticks to mark crowded chunks with particles, and
 * printDensityMatrix sends the grid as colored chat lines. toggleHeatmap flips the shared flag,
 * and the two count helpers run single-box queries of their own.
 */
package net.quameno.encounter.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;

public final class ChunkDensityTracker {
    /**
     * counts is indexed [dz + 2][dx + 2], row by Z offset, then column by X offset. at therefore
     * accepts offsets from -2 to 2 only, and at(0, 0) is the center chunk.
     */
    public record DensitySnapshot(int centerX, int centerZ, int[][] counts, int total, int peak) {
        public int at(int dx, int dz) { return counts[dz + 2][dx + 2]; }
    }
    public static boolean heatmapEnabled = false;
    /**
     * A chunk at or above this count gets heatmap particles and a red cell in the printed grid.
     */
    public static final int CROWD_THRESHOLD = 20;
    /**
     * Advances only on ticks where the heatmap is on and both client fields are present, so the
     * 15-tick rhythm pauses while it is off.
     */
    private static int tickCounter = 0;

    private ChunkDensityTracker() {}

    public static void toggleHeatmap() {
        heatmapEnabled = !heatmapEnabled;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(Component.m_237113_("\u00a76[Entity Director]\u00a7r Chunk Heatmap: " + (heatmapEnabled ? "\u00a7aENABLED\u00a7r (flame particles highlight chunks with >=" + CROWD_THRESHOLD + " mobs)" : "\u00a7cDISABLED\u00a7r")), false);
        }
    }

    public static void clientTick(Minecraft mc) {
        if (!heatmapEnabled || mc.f_91074_ == null || mc.f_91073_ == null) return;
        tickCounter++;
        if (tickCounter % 15 != 0) return;
        ClientLevel level = mc.f_91073_;
        DensitySnapshot snapshot = snapshot(mc);
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                int cx = snapshot.centerX() + dx;
                int cz = snapshot.centerZ() + dz;
                // Shifting by 4 turns a chunk coordinate into its first block coordinate; chunk 3
                // starts at block 48.
                int bx = cx << 4; int bz = cz << 4;
                if (snapshot.at(dx, dz) >= CROWD_THRESHOLD) {
                    double eyeY = mc.f_91074_.m_20186_() + 1.0D;
                    for (int i = 0; i < 6; i++) {
                        // The six points spread across the chunk. The X offsets are 2.0, 4.4, 6.8,
                        // 9.2, 11.6 and 14.0. The Z offsets are 2, 5, 8, 11, 2 and 5, because (i *
                        // 3) % 12 wraps at i = 4.
                        double px = bx + 2.0D + i * 2.4D;
                        double pz = bz + 2.0D + ((i * 3) % 12);
                        level.m_7106_(ParticleTypes.f_123744_, px, eyeY, pz, 0.0D, 0.08D, 0.0D);
                    }
                }
            }
        }
    }

    public static void printDensityMatrix(Minecraft mc) {
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        DensitySnapshot snapshot = snapshot(mc);
        mc.f_91074_.m_5661_(Component.m_237113_("\u00a76=== Entity Director Chunk Density (5x5) ==="), false);
        mc.f_91074_.m_5661_(Component.m_237113_("\u00a77(North: \u25b2 | Center [ * ] = Player Chunk)\u00a7r"), false);
        int peakCx = snapshot.centerX(), peakCz = snapshot.centerZ();
        // Rows run from dz = -2 to 2, so the first printed row is the northern one (negative Z).
        for (int dz = -2; dz <= 2; dz++) {
            StringBuilder row = new StringBuilder(" ");
            for (int dx = -2; dx <= 2; dx++) {
                int count = snapshot.at(dx, dz);
                boolean isPlayer = (dx == 0 && dz == 0);
                // Cells are scanned in row order, so when several cells share the peak count, the
                // last one scanned is the one reported.
                if (count == snapshot.peak()) { peakCx = snapshot.centerX() + dx; peakCz = snapshot.centerZ() + dz; }
                // Red at 20 or more, yellow from 10 to 19, green below 10.
                String color = (count >= CROWD_THRESHOLD) ? "\u00a7c" : (count >= 10) ? "\u00a7e" : "\u00a7a";
                String cell = String.format("%2d", count);
                if (isPlayer) row.append("\u00a7b[").append(color).append(cell).append("\u00a7b*]\u00a7r ");
                else row.append("[").append(color).append(cell).append("\u00a7r] ");
            }
            mc.f_91074_.m_5661_(Component.m_237113_(row.toString()), false);
        }
        mc.f_91074_.m_5661_(Component.m_237113_(String.format("\u00a77Total: \u00a7f%d mobs \u00a77| Here: \u00a7b%d \u00a77| Peak: \u00a7c%d mobs \u00a77at Chunk [%d, %d]", snapshot.total(), snapshot.at(0,0), snapshot.peak(), peakCx, peakCz)), false);
    }

    public static DensitySnapshot snapshot(Minecraft mc) {
        int[][] counts = new int[5][5];
        if (mc.f_91074_ == null || mc.f_91073_ == null) return new DensitySnapshot(0, 0, counts, 0, 0);
        ChunkPos center = mc.f_91074_.m_146902_();
        ClientLevel level = mc.f_91073_;
        // Shift binds more loosely than minus and plus, so the bounds are (cx - 2) << 4 and (cx +
        // 3) << 4. For center chunk 3 that is blocks 16 to 96, which is exactly chunks 1 to 5.
        AABB box = new AABB(center.f_45578_ - 2 << 4, level.m_141937_(), center.f_45579_ - 2 << 4, center.f_45578_ + 3 << 4, level.m_151558_(), center.f_45579_ + 3 << 4);
        List<Mob> mobs = level.m_45976_(Mob.class, box);
        int total = 0, peak = 0;
        for (Mob mob : mobs) {
            ChunkPos chunk = mob.m_146902_();
            int dx = chunk.f_45578_ - center.f_45578_; int dz = chunk.f_45579_ - center.f_45579_;
            // The box query can return mobs whose own chunk lies outside the grid, so they are
            // skipped and counts and total cover only the 25 cells.
            if (dx < -2 || dx > 2 || dz < -2 || dz > 2) continue;
            int count = ++counts[dz + 2][dx + 2];
            // peak tracks the largest cell while counts grow, so no second pass is needed.
            peak = Math.max(peak, count);
            total++;
        }
        return new DensitySnapshot(center.f_45578_, center.f_45579_, counts, total, peak);
    }

    public static int getPlayerChunkMobCount(Minecraft mc) {
        if (mc.f_91074_ == null || mc.f_91073_ == null) return 0;
        ChunkPos cp = mc.f_91074_.m_146902_();
        int bx = cp.f_45578_ << 4; int bz = cp.f_45579_ << 4;
        // Counts whatever the query returns for this one 16x16 column, without the chunk filter
        // that snapshot applies, so the result can differ from snapshot's center cell.
        AABB box = new AABB(bx, mc.f_91073_.m_141937_(), bz, bx + 16, mc.f_91073_.m_151558_(), bz + 16);
        return mc.f_91073_.m_45976_(Mob.class, box).size();
    }

    public static int get3x3MobCount(Minecraft mc) {
        if (mc.f_91074_ == null || mc.f_91073_ == null) return 0;
        ChunkPos cp = mc.f_91074_.m_146902_();
        // Spans chunk cx - 1 up to cx + 2 exclusive, three chunks wide; for chunk 0 that is blocks
        // -16 to 32.
        int minX = (cp.f_45578_ - 1) << 4; int minZ = (cp.f_45579_ - 1) << 4;
        int maxX = (cp.f_45578_ + 2) << 4; int maxZ = (cp.f_45579_ + 2) << 4;
        AABB box = new AABB(minX, mc.f_91073_.m_141937_(), minZ, maxX, mc.f_91073_.m_151558_(), maxZ);
        return mc.f_91073_.m_45976_(Mob.class, box).size();
    }
}
