/*
 * Decides whether one rule's conditions hold at a block position for a given mob id, returning
 * false at the first clause that fails. Clauses run in a fixed order: dimension, difficulty, time,
 * weather, the Y range, sky, light, biome, structure, setpiece, and last the entity density cap.
 * This means the entity count is taken only after every cheaper clause has passed. Dimension id
 * strings are cached in a shared concurrent map keyed by dimension key.
 */
package net.quameno.encounter.engine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.quameno.encounter.config.RuleConditions;
import net.quameno.encounter.spatial.BiomeMatcher;
import net.quameno.encounter.spatial.SetpieceDetector;
import net.quameno.encounter.spatial.StructureDetector;

/** Evaluates a rule's condition set against a position in a server level. */
public final class ConditionMatcher {
    private ConditionMatcher() {}

    /**
     * Filled lazily by matches: each dimension key's string is built once and then reused on later
     * calls.
     */
    private static final Map<ResourceKey<Level>, String> DIM_IDS = new ConcurrentHashMap<>();

    /** True when the level state at pos satisfies the rule's condition set. An
     *  empty clause matches anything. */
    public static boolean matches(RuleConditions rule, ServerLevel level, BlockPos pos, String mobId) {
        if (rule.conditionDimension() != null && !rule.conditionDimension().isBlank()) {
            ResourceKey<Level> key = level.m_46472_();
            String dimStr = DIM_IDS.computeIfAbsent(key, k -> k.m_135782_().toString());
            String want = rule.conditionDimension().trim();
            // The wanted id is trimmed but not lowercased, so case must match exactly. It passes
            // when it equals the cached full string or the key location's m_135815_ form.
            if (!want.equals(dimStr) && !want.equals(key.m_135782_().m_135815_())) return false;
        }
        if (!Conditions.difficultyMatches(level, rule.conditionDifficulty())) return false;
        if (!Conditions.timeMatches(level, rule.conditionTime())) return false;
        if (!Conditions.weatherMatches(level, pos, rule.conditionWeather())) return false;
        int posY = pos.m_123342_();
        Integer minY = rule.conditionMinY();
        Integer maxY = rule.conditionMaxY();
        // Both Y bounds are inclusive: with minY 10 and maxY 20, y 10 and y 20 pass, while y 9 and
        // y 21 fail.
        if (minY != null && posY < minY) return false;
        if (maxY != null && posY > maxY) return false;
        if (!Conditions.skyMatches(level, pos, rule.conditionSeeSky())) return false;
        if (!Conditions.lightMatches(level, pos, rule.conditionMinLight(), rule.conditionMaxLight())) return false;
        if (!BiomeMatcher.matches(level, pos, rule.conditionBiome())) return false;
        if (rule.conditionStructure() != null && !rule.conditionStructure().isBlank()
                && !StructureDetector.matchesStructure(level, pos, rule.conditionStructure())) return false;
        if (rule.conditionSetpiece() != null && !rule.conditionSetpiece().isBlank()
                && !SetpieceDetector.matches(level, pos, rule.conditionSetpiece())) return false;
        // A null, zero or negative cap turns the density check off; otherwise the rule applies
        // only once the count has reached the cap.
        Integer cap = rule.conditionMaxCount();
        if (cap != null && cap > 0) {
            // If the mob id does not resolve to an entity type, the whole match fails rather than
            // the cap being skipped. A non-positive count radius falls back to DensityCap's
            // default of 32.
            EntityType<?> type = typeOf(mobId);
            if (type == null || !DensityCap.reached(level, type, pos, cap, rule.conditionCountScope(),
                    rule.conditionCountRadius())) return false;
        }
        return true;
    }

    private static EntityType<?> typeOf(String mobId) {
        // A null id is parsed as the empty string. If the parse yields null, or the registry's
        // m_7804_ rejects the id, the result is null and no lookup is made.
        ResourceLocation rl = ResourceLocation.m_135820_(mobId == null ? "" : mobId);
        return rl != null && BuiltInRegistries.f_256780_.m_7804_(rl)
                ? BuiltInRegistries.f_256780_.m_7745_(rl) : null;
    }
}
