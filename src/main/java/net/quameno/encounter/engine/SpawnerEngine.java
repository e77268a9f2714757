package net.quameno.encounter.engine;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quameno.encounter.config.SpawnerConfig;
import net.quameno.encounter.config.SpawnerRule;

import org.slf4j.Logger;

/**
 * Walk-up spawning: spawner rules place mobs around players in their
 * dimension, checked once per second.
 */
public final class SpawnerEngine {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Ticks in one second. Rules are authored in seconds, the loop runs in ticks. */
    private static final int PERIOD_TICKS = 20;

    private static int tickCounter = 0;

    /** Whole seconds counted by this engine. */
    private static long secondsElapsed = 0L;

    private SpawnerEngine() {
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Each server tick fires twice, once per phase; counting only END keeps exactly 20 counts
        // per second.
        if (event.phase != TickEvent.Phase.END) return;

        // Rules are authored in seconds, so only sweep once per second.
        if (++tickCounter < PERIOD_TICKS) return;
        tickCounter = 0;
        // secondsElapsed starts counting from server start and is the clock that rule intervals
        // are checked against.
        secondsElapsed++;

        // The common case: no spawner rules at all.
        if (SpawnerConfig.isEmpty()) return;

        // The player list is read for each level, so a rule only spawns around players in its own
        // dimension.
        for (ServerLevel level : event.getServer().m_129785_()) {
            // Dimensions with no rules don't spawn.
            List<SpawnerRule> rules = SpawnerConfig.forDimension(level.m_46472_().m_135782_().toString());
            if (rules.isEmpty()) continue;

            // Walk-up: with nobody in the dimension there is nothing to spawn around.
            List<ServerPlayer> players = level.m_6907_();
            if (players.isEmpty()) continue;

            for (SpawnerRule rule : rules) {
                try {
                    if (rule.isCheckDue(secondsElapsed)) {
                        runRule(level, players, rule);
                    }
                } catch (Throwable t) {
                    // One bad rule must never take the server down with it.
                    LOGGER.error("Spawner rule [{}] failed", rule.id, t);
                }
            }
        }
    }

    private static void runRule(ServerLevel level, List<ServerPlayer> players, SpawnerRule rule) {
        // The level's own random source is used for the chance roll, the group size, the anchor
        // and the position.
        RandomSource random = level.m_213780_();

        // Gate once per activation, never per attempt: per-attempt chance at 25%
        // times four attempts is a spawn 68% of the time.
        if (rule.chancePerCheck < 1.0f && !rule.acceptsRoll(random.m_188501_())) {
            return;
        }

        EntityType<?> type = resolve(rule.mobId);
        if (type == null) return;

        // The group size is inclusive on both ends, min 2 and max 4 giving 2, 3 or 4. If min is at
        // or above max, min is used as is.
        int wanted = rule.groupMin >= rule.groupMax ? rule.groupMin
                : rule.groupMin + random.m_188503_(rule.groupMax - rule.groupMin + 1);
        if (wanted <= 0) return;

        // One origin per activation, so the whole group gathers around one player.
        ServerPlayer anchor = players.get(random.m_188503_(players.size()));

        int spawned = 0;
        // attempts limits the tries, not the spawns, so a group can come out smaller than wanted
        // when positions keep failing.
        for (int attempt = 0; attempt < rule.attempts && spawned < wanted; attempt++) {
            BlockPos pos = pickPosition(level, anchor, rule, random);
            if (pos == null) continue;
            if (!canSpawnAt(level, type, pos, rule, random)) continue;

            // Stop once the area already holds maxNearby of this mob.
            if (rule.maxNearby != null && countNearby(level, type, pos, rule) >= rule.maxNearby) {
                // Break rather than continue: once the cap is reached, later attempts around the
                // same anchor would only hit it again.
                break;
            }

            Entity e = type.m_262496_(level, pos, MobSpawnType.NATURAL);
            if (e != null) spawned++;
        }
    }

    private static EntityType<?> resolve(String mobId) {
        ResourceLocation rl = ResourceLocation.m_135820_(mobId == null ? "" : mobId.trim());
        return (rl != null && BuiltInRegistries.f_256780_.m_7804_(rl))
                ? BuiltInRegistries.f_256780_.m_7745_(rl) : null;
    }

    /** Horizontal ring candidate, y from the heightmap unless a band is set. */
    private static BlockPos pickPosition(ServerLevel level, ServerPlayer anchor, SpawnerRule rule, RandomSource random) {
        int span = Math.max(0, rule.maxDistance - rule.minDistance);
        // The distance is a whole number of blocks between min and max inclusive; with max below
        // min, span 0 keeps every spawn at exactly minDistance.
        double distance = rule.minDistance + (span == 0 ? 0 : random.m_188503_(span + 1));
        double angle = random.m_188500_() * Math.PI * 2.0;

        int x = (int) Math.round(anchor.m_20185_() + Math.cos(angle) * distance);
        int z = (int) Math.round(anchor.m_20189_() + Math.sin(angle) * distance);

        // Never force a chunk load.
        if (!level.m_7232_(x >> 4, z >> 4)) return null;

        int y;
        if (rule.minY == null && rule.maxY == null) {
            // Surface, ignoring leaves.
            y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        } else {
            int lo = rule.minY != null ? rule.minY : level.m_141937_();
            int hi = rule.maxY != null ? rule.maxY : level.m_151558_() - 1;
            // A band set wholly outside the world, or set backwards, produces no position.
            if (hi < lo) return null;
            y = lo + (hi == lo ? 0 : random.m_188503_(hi - lo + 1));
        }
        // The world's top height is exclusive, so y must stay below it.
        if (y < level.m_141937_() || y >= level.m_151558_()) return null;

        return new BlockPos(x, y, z);
    }

    private static boolean canSpawnAt(ServerLevel level, EntityType<?> type, BlockPos pos, SpawnerRule rule,
            RandomSource random) {
        BlockState state = level.m_8055_(pos);
        FluidState fluid = level.m_6425_(pos);

        // The block and fluid at the position must be free enough to spawn in.
        if (!NaturalSpawner.m_47056_(level, pos, state, fluid, type)) return false;

        // The mob's own placement type decides what counts as ground.
        if (rule.onGround && !SpawnPlacements.m_21752_(type).canSpawnAt(level, pos, type)) {
            return false;
        }
        // The mob's own spawn rules.
        if (rule.validSpawn && !SpawnPlacements.m_217074_(type, level, MobSpawnType.NATURAL, pos, random)) {
            return false;
        }
        // The rule's conditions, same as for spawn rules.
        if (!ConditionMatcher.matches(rule, level, pos, rule.mobId)) return false;
        return true;
    }

    private static int countNearby(ServerLevel level, EntityType<?> type, BlockPos pos, SpawnerRule rule) {
        // The box reaches maxDistance on every side of the candidate position, not of the player.
        AABB box = new AABB(pos).m_82400_(rule.maxDistance);
        List<Entity> found = new ArrayList<>();
        // maxNearby limits the search, so the result never goes above the cap that it is compared
        // with.
        level.m_260826_(type, box, e -> true, found, rule.maxNearby);
        return found.size();
    }

    /** Ticks until the next sweep. */
    public static int ticksUntilNextSweep() {
        // Returns 0 in the tick where the counter is about to wrap.
        return Math.max(0, PERIOD_TICKS - tickCounter);
    }
}
