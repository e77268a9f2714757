package net.quameno.encounter.engine;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.quameno.encounter.config.SpawnConfig;
import net.quameno.encounter.config.SpawnRule;
import net.quameno.encounter.config.SpawnSettings;

/**
 * Finds the first enabled rule that decides a spawn and whose conditions match, or nothing.
 *
 * Mob id is resolved once (cached) per entity type.
 */
public final class SpawnEvaluator {

    private SpawnEvaluator() {
    }

    public record EvaluationResult(SpawnRule decidingRule, SpawnRule.Action effectiveAction, boolean cancelled) {}

    private static final EvaluationResult PASS = new EvaluationResult(null, SpawnRule.Action.ALLOW, false);

    /**
     * Registry ids are looked up once per entity type. A type with no key caches "" and is then
     * always passed.
     */
    private static final Map<EntityType<?>, String> MOB_IDS = new ConcurrentHashMap<>();

    /**
     * One-slot memo. A repeated evaluation of the same mob instance at the same position and
     * spawn type, under the same config generation, reuses the previous result once.
     */
    private record Memo(Mob mob, double x, double y, double z, MobSpawnType type, int generation, EvaluationResult result) {}

    /**
     * Volatile so every thread sees the latest memo; a hit clears the slot, so one lookup serves
     * at most one repeat.
     */
    private static volatile Memo memo;

    /** Memo counters: results served from the memo, and full evaluations. */
    private static long memoHits;
    /**
     * These counters are plain longs and are not synchronized, so values read from other threads
     * are approximate.
     */
    private static long memoEvaluations;

    public static long memoHits() {
        return memoHits;
    }

    public static long memoEvaluations() {
        return memoEvaluations;
    }

    public static void resetMemoStats() {
        memoHits = 0;
        memoEvaluations = 0;
    }

    private static String mobId(EntityType<?> type) {
        return MOB_IDS.computeIfAbsent(type, t -> {
            ResourceLocation rl = BuiltInRegistries.f_256780_.m_7981_(t);
            return rl == null ? "" : rl.toString();
        });
    }

    /** Evaluates a potential spawn of the given mob. */
    public static EvaluationResult evaluate(Mob mob, LevelAccessor levelAccessor, double x, double y, double z, MobSpawnType spawnType) {
        ServerLevel serverLevel = null;
        if (levelAccessor instanceof ServerLevel sl) {
            serverLevel = sl;
        } else if (levelAccessor instanceof ServerLevelAccessor sla) {
            // A world-gen accessor is resolved to its server level, so rules still apply during
            // chunk generation.
            serverLevel = sla.m_6018_();
        }

        if (serverLevel == null || mob == null) {
            return PASS;
        }

        String mobId = mobId(mob.m_6095_());
        if (mobId.isEmpty()) {
            return PASS;
        }

        // Rules that can apply to this mob.
        List<SpawnRule> candidates = SpawnConfig.getCandidates(mobId);
        if (candidates.isEmpty()) {
            return PASS;
        }

        // A stale memo must miss, never serve an answer from the pre-compile rule set.
        Memo cached = memo;
        // The mob is compared by identity and the coordinates exactly; the generation check makes
        // a memo from before a config recompile miss.
        if (cached != null && cached.mob() == mob && cached.x() == x && cached.y() == y && cached.z() == z
                && cached.type() == spawnType && cached.generation() == SpawnConfig.generation()) {
            // Each memoized result is served at most once.
            memoHits += 1;
            memo = null;
            return cached.result();
        }
        memoEvaluations += 1;

        // Coordinates are turned into a block position only here, so the memo key keeps the exact
        // doubles.
        EvaluationResult result = evaluate(serverLevel, mobId, BlockPos.m_274561_(x, y, z), spawnType);
        memo = new Memo(mob, x, y, z, spawnType, SpawnConfig.generation(), result);
        return result;
    }

    /** Evaluates a potential spawn using a pre-extracted entity id. */
    public static EvaluationResult evaluate(ServerLevel serverLevel, String mobId, BlockPos pos, MobSpawnType spawnType) {
        if (serverLevel == null || mobId == null) {
            return PASS;
        }

        // The lookup is repeated because this overload can be called directly, for instance from
        // RuleProbe.
        List<SpawnRule> candidates = SpawnConfig.getCandidates(mobId);
        if (candidates.isEmpty()) {
            return PASS;
        }

        // Candidate order decides: the first enabled, spawn-deciding rule whose type and
        // conditions match wins, and later rules are never looked at.
        for (SpawnRule rule : candidates) {
            if (!rule.enabled || rule.action == null || !rule.action.decidesSpawning()) {
                continue;
            }
            if (rule.spawnType != null && !rule.spawnType.isBlank()) {
                if (!(rule.spawnType.equalsIgnoreCase("ALL") || rule.spawnType.equals("*")
                        || (spawnType != null && rule.spawnType.equalsIgnoreCase(spawnType.name())))) continue;
            } else {
                if (!SpawnSettings.appliesByDefault(spawnType)) continue;
            }
            if (ConditionMatcher.matches(rule, serverLevel, pos, mobId)) {
                if (rule.action == SpawnRule.Action.ALLOW) {
                    return new EvaluationResult(rule, SpawnRule.Action.ALLOW, false);
                } else if (rule.action == SpawnRule.Action.DENY) {
                    return new EvaluationResult(rule, SpawnRule.Action.DENY, true);
                } else if (rule.action == SpawnRule.Action.RATE) {
                    // The roll is 0..99, so rate 25 lets 25 of every 100 rolls through, rate 0
                    // never passes and rate 100 or more always passes.
                    int roll = serverLevel.m_213780_().m_188503_(100);
                    boolean pass = roll < rule.rate;
                    return new EvaluationResult(rule, SpawnRule.Action.RATE, !pass);
                }
            }
        }

        return PASS;
    }

    /**
     * Returns the first matching despawn-modifier rule for this mob at this position,
     * or null if none. Skips disabled rules and rules that decide spawning.
     */
    public static SpawnRule evaluateDespawn(ServerLevel level, String mobId, BlockPos pos) {
        if (level == null || mobId == null) {
            return null;
        }
        List<SpawnRule> candidates = SpawnConfig.getCandidates(mobId);
        if (candidates.isEmpty()) {
            return null;
        }
        for (SpawnRule rule : candidates) {
            // This is the mirror of the spawn loop: only rules that do not decide spawning are
            // considered, so the two sets never overlap.
            if (!rule.enabled || rule.action == null || rule.action.decidesSpawning()) {
                continue;
            }
            if (ConditionMatcher.matches(rule, level, pos, mobId)) {
                return rule;
            }
        }
        return null;
    }

    /** The mob's registry id (cached) — for callers that match rules themselves. */
    public static String idOf(EntityType<?> type) {
        return mobId(type);
    }
}
