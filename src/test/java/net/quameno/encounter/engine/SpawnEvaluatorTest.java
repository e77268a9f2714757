/*
 * Drives SpawnEvaluator.evaluate and evaluateDespawn against rule lists loaded through
 * SpawnConfig.setRules, on one level that all tests share. That level is built once, after
 * FMLPaths.CONFIGDIR is pointed into the class's temporary folder. decider() reduces a result to
 * the id of its deciding rule, or null when none decides, so tests compare plain ids. Each test
 * replaces the whole rule list before asserting, because the rules are held statically across
 * tests.
 */
package net.quameno.encounter.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraftforge.fml.loading.FMLPaths;
import net.quameno.encounter.config.SpawnConfig;
import net.quameno.encounter.config.SpawnRule;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Which spawn rule decides: priority, mob-id buckets, spawn types, RATE rolls, and rules the loop must pass over. */
class SpawnEvaluatorTest {
    @TempDir
    static Path dir;
    static ServerLevel level;
    static final BlockPos POS = new BlockPos(0, 64, 0);

    @BeforeAll
    static void world() {
        // The config folder is pointed into the temporary folder before the server is built.
        FMLPaths.CONFIGDIR.set(dir.resolve("config"));
        level = new MinecraftServer(dir.resolve("world")).m_129783_();
    }

    /**
     * Sets the id that decider() reports and the priority that the ordering is checked against.
     */
    static SpawnRule rule(String id, String mob, SpawnRule.Action action, int priority) {
        SpawnRule r = new SpawnRule(mob, action);
        r.id = id;
        r.priority = priority;
        return r;
    }

    static String decider(String mob, MobSpawnType type) {
        SpawnRule r = SpawnEvaluator.evaluate(level, mob, POS, type).decidingRule();
        // It returns null when no rule decides, which the spawn-type test relies on.
        return r == null ? null : r.id;
    }

    @Test
    void priorityFirstThenExactBeforeWildcardBeforeAnyMobAndDisabledSkipped() {
        SpawnRule off = rule("off", "minecraft:zombie", SpawnRule.Action.DENY, 50);
        off.enabled = false;
        // All four rules share priority 0, so the exact id, the namespace wildcard and the bare *
        // compete, while the disabled rule at 50 would win if it were considered.
        SpawnConfig.setRules(List.of(rule("any", "*", SpawnRule.Action.DENY, 0), rule("ns", "minecraft:*", SpawnRule.Action.DENY, 0),
                rule("exact", "minecraft:zombie", SpawnRule.Action.ALLOW, 0), off));
        // The zombie gets the exact ALLOW ahead of both wildcards.
        assertEquals("exact", decider("minecraft:zombie", MobSpawnType.NATURAL));
        // The skeleton has no exact rule, so minecraft:* wins over *.
        assertEquals("ns", decider("minecraft:skeleton", MobSpawnType.NATURAL));
        // A mob from another namespace matches only *.
        assertEquals("any", decider("othermod:thing", MobSpawnType.NATURAL));
        // * at priority 1 outranks the exact rule at 0, so priority is compared before how closely
        // the mob id matches.
        SpawnConfig.setRules(List.of(rule("exact", "minecraft:zombie", SpawnRule.Action.ALLOW, 0),
                rule("any", "*", SpawnRule.Action.DENY, 1)));
        assertEquals("any", decider("minecraft:zombie", MobSpawnType.NATURAL));
    }

    @Test
    void blankSpawnTypeFollowsDefaultTypesNamedTypeOnlyItselfAllEveryType() {
        SpawnRule spawner = rule("spawner", "minecraft:skeleton", SpawnRule.Action.DENY, 0);
        spawner.spawnType = "spawner";
        SpawnRule all = rule("all", "minecraft:creeper", SpawnRule.Action.DENY, 0);
        all.spawnType = "ALL";
        SpawnConfig.setRules(List.of(rule("blank", "minecraft:zombie", SpawnRule.Action.DENY, 0), spawner, all));
        // A blank spawn type covers NATURAL and CHUNK_GENERATION but not SPAWN_EGG, where no rule
        // decides.
        assertEquals("blank", decider("minecraft:zombie", MobSpawnType.NATURAL));
        assertEquals("blank", decider("minecraft:zombie", MobSpawnType.CHUNK_GENERATION));
        assertNull(decider("minecraft:zombie", MobSpawnType.SPAWN_EGG));
        // A named type matches only itself: SPAWNER matches, while NATURAL does not.
        assertEquals("spawner", decider("minecraft:skeleton", MobSpawnType.SPAWNER));
        assertNull(decider("minecraft:skeleton", MobSpawnType.NATURAL));
        // ALL matches even a spawn egg.
        assertEquals("all", decider("minecraft:creeper", MobSpawnType.SPAWN_EGG));
    }

    @Test
    void rateZeroAlwaysCancelsRateHundredNever() {
        // Rate 0 must cancel every time and rate 100 never, and twenty rounds each make a random
        // roll likely to show.
        SpawnRule none = rule("none", "minecraft:zombie", SpawnRule.Action.RATE, 0);
        none.rate = 0;
        SpawnRule every = rule("every", "minecraft:skeleton", SpawnRule.Action.RATE, 0);
        every.rate = 100;
        SpawnConfig.setRules(List.of(none, every));
        for (int i = 0; i < 20; i++) {
            assertTrue(SpawnEvaluator.evaluate(level, "minecraft:zombie", POS, MobSpawnType.NATURAL).cancelled());
            assertFalse(SpawnEvaluator.evaluate(level, "minecraft:skeleton", POS, MobSpawnType.NATURAL).cancelled());
        }
    }

    @Test
    void spawnAndDespawnLoopsPassOverEachOthersRulesAndRulesWithoutAction() {
        // A rule without an action at the highest priority must be passed over by both loops
        // instead of deciding.
        SpawnRule typo = rule("typo", "minecraft:zombie", null, 9);
        SpawnConfig.setRules(List.of(typo, rule("keep", "minecraft:zombie", SpawnRule.Action.KEEP, 5),
                rule("deny", "minecraft:zombie", SpawnRule.Action.DENY, 1)));
        // The spawn loop skips KEEP at 5 and settles on DENY at 1.
        assertEquals("deny", decider("minecraft:zombie", MobSpawnType.NATURAL));
        // The despawn loop skips DENY and returns KEEP.
        assertEquals("keep", SpawnEvaluator.evaluateDespawn(level, "minecraft:zombie", POS).id);
    }
}
