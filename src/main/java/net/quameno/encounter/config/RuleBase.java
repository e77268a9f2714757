package net.quameno.encounter.config;

import java.util.UUID;

import net.quameno.encounter.engine.Conditions;
import net.quameno.encounter.engine.DensityCap;

/**
 * The half of a rule that is the same whether it spawns a mob or drops loot:
 * id, priority, matching and the shared conditions. What a rule actually does
 * stays in the subclass.
 */
public abstract class RuleBase implements RuleConditions {

    /**
     * Each new instance gets a fresh id. copyBaseTo overwrites it on copies.
     */
    public String id = newId();
    /** Higher runs first. */
    public int priority = 0;
    public String note = "";

    /** Disabled rules stay in the file. */
    public boolean enabled = true;

    // What it matches. Blank means any.
    /** "minecraft:zombie", "minecraft:*", or "*" for every mob. */
    public String mobId = "";
    /** "minecraft:overworld", or blank for everywhere. */
    public String dimension = "";
    /** "#minecraft:is_deep_dark" tag, or "minecraft:deep_dark". */
    public String biome = "";
    /** "minecraft:ancient_city". */
    public String structure = "";
    /** Setpiece id. */
    public String setpiece = "";

    // Optional conditions.
    public Integer minY = null;
    public Integer maxY = null;
    public String difficulty = "";
    public String time = "";
    public String weather = "";
    public String seeSky = "";
    public Integer minLight = null;
    public Integer maxLight = null;
    /** Optional count cap; must be at least 1 when set. */
    public Integer maxCount = null;
    public String countScope = "";
    public int countRadius = DensityCap.DEFAULT_RADIUS;

    /** First 8 characters of a random UUID. */
    public static String newId() {
        // Takes the first UUID group, for example "3f2a9c1e-..." becomes "3f2a9c1e".
        return UUID.randomUUID().toString().substring(0, 8);
    }

    /** Copies the shared half into {@code c}. Subclasses call this from their own {@code copy()}. */
    protected final void copyBaseTo(RuleBase c) {
        // Strings and boxed Integers are immutable, so sharing them between copies is enough.
        c.id = id;
        c.priority = priority;
        c.note = note;
        c.enabled = enabled;
        c.mobId = mobId;
        c.dimension = dimension;
        c.biome = biome;
        c.structure = structure;
        c.setpiece = setpiece;
        c.minY = minY;
        c.maxY = maxY;
        c.difficulty = difficulty;
        c.time = time;
        c.weather = weather;
        c.seeSky = seeSky;
        c.minLight = minLight;
        c.maxLight = maxLight;
        c.maxCount = maxCount;
        c.countScope = countScope;
        c.countRadius = countRadius;
    }

    /**
     * The part of "why this can never do anything" that is the same either way.
     * Returns the first problem found, or null. Subclasses add whatever their
     * own fields allow to go wrong.
     */
    public final String baseImpossibleReason() {
        // Unboxing happens only when both bounds are set. One missing bound is never an error.
        if (minY != null && maxY != null && minY > maxY) {
            return "minY " + minY + " is above maxY " + maxY;
        }
        if (minLight != null && maxLight != null && minLight > maxLight) {
            return "minLight " + minLight + " is above maxLight " + maxLight;
        }
        // Checks run in order and only the first problem is reported.
        if (maxCount != null && maxCount <= 0) {
            // A cap below 1 would refuse everything.
            return "maxCount is " + maxCount + "; a cap must be at least 1";
        }
        // A null scope is treated as blank. Matching against DensityCap.SCOPES ignores case and
        // surrounding spaces.
        String scope = countScope == null ? "" : countScope.trim();
        if (DensityCap.SCOPES.stream().noneMatch(sc -> sc.equalsIgnoreCase(scope))) {
            return "unknown count scope \"" + scope + "\"";
        }
        // Conditions.invalid gives the first unrecognised value or null. It is called twice, once
        // to test and once to report.
        return Conditions.invalid(difficulty, time, weather, seeSky) == null
                ? null : "unknown condition value \"" + Conditions.invalid(difficulty, time, weather, seeSky) + "\"";
    }

    /**
     * The accessors are final, so subclasses cannot change what the shared condition checks read.
     */
    @Override
    public final String conditionDimension() {
        return dimension;
    }

    @Override
    public final String conditionBiome() {
        return biome;
    }

    @Override
    public final String conditionStructure() {
        return structure;
    }

    @Override
    public final String conditionSetpiece() {
        return setpiece;
    }

    @Override
    public final Integer conditionMinY() {
        return minY;
    }

    @Override
    public final Integer conditionMaxY() {
        return maxY;
    }

    @Override
    public final String conditionDifficulty() {
        return difficulty;
    }

    @Override
    public final String conditionTime() {
        return time;
    }

    @Override
    public final String conditionWeather() {
        return weather;
    }

    @Override
    public final String conditionSeeSky() {
        return seeSky;
    }

    @Override
    public final Integer conditionMinLight() {
        return minLight;
    }

    @Override
    public final Integer conditionMaxLight() {
        return maxLight;
    }

    @Override
    public final Integer conditionMaxCount() {
        return maxCount;
    }

    @Override
    public final String conditionCountScope() {
        return countScope;
    }

    @Override
    public final int conditionCountRadius() {
        return countRadius;
    }
}
