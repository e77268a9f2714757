/*
 * Checks single environment clauses (difficulty, time, weather, sky access and light) against a
 * live server level, and validates clause text against fixed option lists. Each check returns true
 * for a blank spec and false for text outside its known values. Text is trimmed and lowercased
 * under the root locale before it is switched on or looked up.
 */
package net.quameno.encounter.engine;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;

/** Live environment checks against a server level. A blank spec always
 *  matches; an unknown value never does. */
public final class Conditions {
    private Conditions() {}

    /**
     * Each list starts with the empty string, so a blank clause counts as a known option in
     * invalid.
     */
    public static final List<String> DIFFICULTIES = List.of("", "peaceful", "easy", "normal", "hard");
    public static final List<String> TIMES = List.of("", "day", "night");
    public static final List<String> WEATHERS = List.of("", "clear", "rain", "thunder");
    public static final List<String> SKY = List.of("", "yes", "no");

    public static boolean difficultyMatches(ServerLevel level, String want) {
        if (blank(want)) return true;
        Difficulty d = level.m_46791_();
        // The trimmed text is compared ignoring case, so letter case and surrounding spaces in the
        // spec do not matter.
        return d.m_19036_().equalsIgnoreCase(want.trim());
    }

    public static boolean timeMatches(ServerLevel level, String want) {
        if (blank(want)) return true;
        return switch (norm(want)) {
            case "day" -> level.m_46461_();
            case "night" -> level.m_46462_();
            default -> false;
        };
    }

    public static boolean weatherMatches(ServerLevel level, BlockPos pos, String want) {
        if (blank(want)) return true;
        return switch (norm(want)) {
            // Clear needs both level-wide flags off, while rain is tested at pos and thunder for
            // the whole level.
            case "clear" -> !level.m_46471_() && !level.m_46470_();
            case "rain" -> level.m_46758_(pos);
            case "thunder" -> level.m_46470_();
            default -> false;
        };
    }

    public static boolean skyMatches(ServerLevel level, BlockPos pos, String want) {
        if (blank(want)) return true;
        return switch (norm(want)) {
            case "yes" -> level.m_45527_(pos);
            case "no" -> !level.m_45527_(pos);
            default -> false;
        };
    }

    /** Light level at pos within the optional inclusive bounds. */
    public static boolean lightMatches(ServerLevel level, BlockPos pos, Integer min, Integer max) {
        // With no bounds the light lookup is skipped entirely. Bounds are inclusive, so min 0 and
        // max 7 accept light 7 and reject light 8.
        if (min == null && max == null) return true;
        int light = level.m_46803_(pos);
        return (min == null || light >= min) && (max == null || light <= max);
    }

    public static int lightAt(ServerLevel level, BlockPos pos) {
        return level.m_46803_(pos);
    }

    /** The first non-blank value that is not a known option, or null when all
     *  four clauses are valid. */
    public static String invalid(String difficulty, String time, String weather, String sky) {
        // Clauses are checked in this order and the caller's raw text is returned. For example,
        // invalid(" Hard ", "dusk", null, null) gives "dusk", because " Hard " normalizes to a
        // listed value.
        if (!blank(difficulty) && !DIFFICULTIES.contains(norm(difficulty))) return difficulty;
        if (!blank(time) && !TIMES.contains(norm(time))) return time;
        if (!blank(weather) && !WEATHERS.contains(norm(weather))) return weather;
        if (!blank(sky) && !SKY.contains(norm(sky))) return sky;
        return null;
    }

    private static String norm(String s) { return s == null ? "" : s.trim().toLowerCase(Locale.ROOT); }
    private static boolean blank(String s) { return s == null || s.isBlank(); }
}
