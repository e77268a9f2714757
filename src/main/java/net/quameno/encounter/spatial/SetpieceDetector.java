package net.quameno.encounter.spatial;

import com.mojang.datafixers.util.Either;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

import org.slf4j.Logger;

public final class SetpieceDetector {
    private static final Logger LOGGER = LogUtils.getLogger();

    private SetpieceDetector() {}

    /**
     * True when the id of the structure piece covering the position equals the
     * normalized pattern. Blank patterns always match so callers can use the
     * detector unconditionally. Any failure during lookup returns false
     * instead of surfacing the exception.
     */
    public static boolean matches(ServerLevel level, BlockPos pos, String pattern) {
        if (pattern == null || pattern.isBlank()) return true;
        if (level == null || pos == null) return false;
        String want = norm(pattern);
        String here = idAt(level, pos);
        // An empty id never matches, so a pattern of only whitespace is caught earlier by isBlank
        // and counts as a match.
        return !here.isEmpty() && here.equals(want);
    }

    /**
     * The normalized id of the first structure piece covering the position, or
     * empty when none does. Single-element jigsaw pieces report their template
     * location; other pieces report their piece type id. Any failure returns empty.
     */
    public static String idAt(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) return "";
        try {
            // Only the first started structure at the position is inspected, and others
            // overlapping it are ignored.
            StructureStart start = StructureDetector.firstAt(level, pos);
            if (start == null || !start.m_73603_()) return "";
            // Pieces are checked in start order; the first covering piece that yields a non-empty
            // id wins.
            for (StructurePiece piece : start.m_73602_())
                if (piece.m_73547_().m_71051_(pos)) {
                    String id = identify(piece);
                    if (!id.isEmpty()) return id;
                }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    /** Single template name, then piece type id. */
    private static String identify(StructurePiece piece) {
        // A jigsaw single element gives its template location; otherwise the piece type id is
        // used.
        if (piece instanceof PoolElementStructurePiece pool) {
            String template = templateOf(pool.m_209918_());
            if (!template.isEmpty()) return template;
        }
        ResourceLocation type = BuiltInRegistries.f_257014_.m_7981_(piece.m_210000_());
        return type == null ? "" : norm(type.toString());
    }

    /** Template location of a single pool element, read reflectively from its
     *  template field. Probed once, failure-safe. */
    private static String templateOf(StructurePoolElement element) {
        // Only SinglePoolElement has a template name here; other pool elements fall through to the
        // piece type id.
        if (!(element instanceof SinglePoolElement single) || !resolve()) return "";
        try {
            Object value = templateField.get(single);
            if (!(value instanceof Either<?, ?> either)) return "";
            Optional<?> left = either.left();
            // Only a location template on the left side of the Either is reported; a direct
            // template value gives empty.
            if (left.isEmpty() || !(left.get() instanceof ResourceLocation rl)) return "";
            return norm(rl.toString());
        } catch (Throwable t) {
            return "";
        }
    }

    private static boolean resolved = false;
    private static Field templateField;

    /**
     * Synchronized so the field lookup and warning happen at most once, even with concurrent
     * callers.
     */
    private static synchronized boolean resolve() {
        if (resolved) return templateField != null;
        // Set before the attempt, so a failed lookup is never retried and the warning logs only
        // once.
        resolved = true;
        try {
            Field f = SinglePoolElement.class.getDeclaredField("template");
            f.setAccessible(true);
            templateField = f;
            return true;
        } catch (Throwable t) {
            LOGGER.warn("Cannot read jigsaw template names ({}); setpiece filters on villages, bastions and modded structures will match nothing. Classic structures such as strongholds still work.",
                    t.toString());
            templateField = null;
            return false;
        }
    }

    /** Lowercase and trim, so authoring case and whitespace do not matter. */
    private static String norm(String s) {
        return s.trim().toLowerCase(Locale.ROOT);
    }
}
