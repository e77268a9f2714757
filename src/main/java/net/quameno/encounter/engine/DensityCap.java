package net.quameno.encounter.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/** Per-rule population cap: counts entities of a type in the position's chunk,
 *  around the nearest player, or within a radius. */
public final class DensityCap {
    private DensityCap() {}

    public static final List<String> SCOPES = List.of("", "chunk", "player");
    /** Count radius used when a rule gives none. */
    public static final int DEFAULT_RADIUS = 32;

    /** True when the count has met the cap; a non-positive cap is never reached. */
    public static boolean reached(ServerLevel level, EntityType<?> type, BlockPos pos,
                                  int cap, String scope, int radius) {
        return cap > 0 && level != null && type != null && pos != null
                && count(level, type, pos, cap, scope, radius) >= cap;
    }

    /** Count of this type inside the scope's box, stopping once {@code cap} are
     *  found; 0 for a non-positive cap. */
    public static int count(ServerLevel level, EntityType<?> type, BlockPos pos,
                            int cap, String scope, int radius) {
        if (cap <= 0 || level == null || type == null || pos == null) return 0;
        AABB box = box(level, pos, scope, radius);
        if (box == null) return 0;
        // Presized to at most 16 so a large cap doesn't allocate a large empty list.
        List<Entity> found = new ArrayList<>(Math.min(cap, 16));
        // Passing cap as the limit stops the search once cap entities are found, so the count
        // never exceeds cap.
        level.m_260826_(type, box, e -> true, found, cap);
        return found.size();
    }

    /** The scope a count actually uses: a blank scope, or player scope with no
     *  player in range, reports "radius". */
    public static String effectiveScope(ServerLevel level, BlockPos pos, String scope, int radius) {
        // Mirrors box(), which also drops to the radius box when no player is near.
        if (norm(scope).equals("player") && nearestPlayer(level, pos, radius > 0 ? radius : DEFAULT_RADIUS) == null) return "radius";
        return norm(scope).isEmpty() ? "radius" : norm(scope);
    }

    /** The counting box; player scope falls back to the box around pos when no
     *  player is in range. */
    private static AABB box(ServerLevel level, BlockPos pos, String scope, int radius) {
        // A zero or negative radius uses the default of 32.
        int r = radius > 0 ? radius : DEFAULT_RADIUS;
        return switch (norm(scope)) {
            case "chunk" -> {
                // Shifting by 4 floors to the chunk index even for negative coordinates, e.g. x -1
                // gives chunk -1 starting at -16.
                int cx = pos.m_123341_() >> 4;
                int cz = pos.m_123343_() >> 4;
                // Spans the level's full build height so the whole chunk column is counted.
                yield new AABB(cx << 4, level.m_141937_(), cz << 4,
                        (cx << 4) + 16, level.m_151558_(), (cz << 4) + 16);
            }
            case "player" -> {
                Player near = nearestPlayer(level, pos, r);
                yield near == null ? new AABB(pos).m_82400_(r) : new AABB(near.m_20183_()).m_82400_(r);
            }
            default -> new AABB(pos).m_82400_(r);
        };
    }

    /** The nearest player within {@code radius}, or null. */
    private static Player nearestPlayer(ServerLevel level, BlockPos pos, int radius) {
        if (level == null || pos == null) return null;
        // The nearest player is searched within the radius around the block centre; the false flag
        // counts players regardless of that flag's filter.
        return level.m_45924_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, radius, false);
    }

    private static String norm(String s) { return s == null ? "" : s.trim().toLowerCase(Locale.ROOT); }
}
