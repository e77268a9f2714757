/*
 * Plays scripted game sessions through GameRun, each with a rules.json in the run directory, and
 * reads the printed [spawn] and [despawn] lines to check how spawn rules deny, allow, keep,
 * despawn and cap mobs. Each test writes its files first, then plays a newline-separated command
 * script and inspects the returned output text. The spawn helper pulls one outcome out of that
 * text by mob and position.
 */
package net.quameno.encounter.mobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameRun;

/** Spawn and despawn rules in the stand-in game, through the mod as the game loads it. */
class SpawnControlGameTest {
    private static final String RULES = "config/encounterdirector/rules.json";

    /** The outcome printed for the spawn of this mob at this spot ("spawned", "refused (...)"). */
    private static String spawn(String out, String mob, String at) {
        // Takes the first spawn line for this mob at this position and returns the text after its
        // first ": ". The number after # is not matched, so repeated spawns of one mob need
        // distinct positions to be told apart.
        return out.lines().filter(l -> l.startsWith("[spawn] " + mob + " #") && l.contains(" at " + at + ": "))
                .map(l -> l.substring(l.indexOf(": ") + 2)).findFirst().orElse("(no line)");
    }

    @Test
    void denyRefusesZombiesWhileHigherDesertAllowLetsThemSpawnThere(@TempDir Path run) throws Exception {
        // Inside the desert, the ALLOW at priority 20 outranks the DENY at priority 10; the biome
        // command in the script marks the area around 150,150 as desert.
        GameRun.file(run, RULES, "[{\"id\":\"nozombie\",\"mobId\":\"minecraft:zombie\",\"action\":\"DENY\",\"priority\":10},"
                + "{\"id\":\"desert\",\"mobId\":\"minecraft:zombie\",\"action\":\"ALLOW\",\"priority\":20,\"biome\":\"minecraft:desert\"}]");
        String out = GameRun.play(run, "set time midnight\nbiome minecraft:desert 100 100 200 200\n"
                + "spawn minecraft:zombie 10 64 10\nspawn minecraft:skeleton 10 64 10\nspawn minecraft:zombie 150 64 150");
        // Outside the desert, the DENY applies, and the refusal is reported as a position check.
        assertEquals("refused (position check)", spawn(out, "minecraft:zombie", "10.50 64 10.50"), out);
        assertEquals("spawned", spawn(out, "minecraft:skeleton", "10.50 64 10.50"), out);
        assertEquals("spawned", spawn(out, "minecraft:zombie", "150.50 64 150.50"), out);
    }

    @Test
    void keepHoldsFarZombieDespawnLetsPigGoOthersFollowTheGame(@TempDir Path run) throws Exception {
        GameRun.file(run, RULES, "[{\"id\":\"keep\",\"mobId\":\"minecraft:zombie\",\"action\":\"KEEP\"},"
                + "{\"id\":\"cull\",\"mobId\":\"minecraft:pig\",\"action\":\"DESPAWN\"}]");
        String out = GameRun.play(run, "set time midnight\nspawn minecraft:zombie 100 64 100\nspawn minecraft:skeleton 100 64 100\n"
                + "spawn minecraft:pig 3 64 3 spawn_egg\nspawn minecraft:cow 3 64 3 spawn_egg\ndespawn\ndespawn");
        // Entity numbers are stripped, so the list compares mobs and outcomes only.
        List<String> despawns = out.lines().filter(l -> l.startsWith("[despawn]")).map(l -> l.replaceAll(" #\\d+", "")).toList();
        // There are two despawn passes. The first keeps the zombie by KEEP, despawns the skeleton
        // by default, removes the pig by DESPAWN and keeps the spawn-egg cow as persistent, so
        // only the zombie and the cow are left for the second.
        assertEquals(List.of("[despawn] minecraft:zombie: kept (denied)", "[despawn] minecraft:skeleton: despawned (default)",
                "[despawn] minecraft:pig: despawned (allowed)", "[despawn] minecraft:cow: kept (default: persistent)",
                "[despawn] minecraft:zombie: kept (denied)", "[despawn] minecraft:cow: kept (default: persistent)"), despawns);
    }

    @Test
    void densityCapRuleDeniesOnlyOnceTheChunkHoldsItsCount(@TempDir Path run) throws Exception {
        // With maxCount 2 and chunk scope, the DENY applies only once two zombies already sit in
        // the target chunk.
        GameRun.file(run, RULES, "[{\"id\":\"cap\",\"mobId\":\"minecraft:zombie\",\"action\":\"DENY\",\"maxCount\":2,\"countScope\":\"chunk\"}]");
        String out = GameRun.play(run, "set time midnight\nspawn minecraft:zombie 3 64 3\nspawn minecraft:zombie 4 64 4\n"
                + "spawn minecraft:zombie 5 64 5\nspawn minecraft:zombie 20 64 5");
        // x values 3, 4 and 5 fall in the chunk spanning 0..15, and x 20 falls in the one spanning
        // 16..31.
        assertEquals("spawned", spawn(out, "minecraft:zombie", "3.50 64 3.50"), out);
        assertEquals("spawned", spawn(out, "minecraft:zombie", "4.50 64 4.50"), out);
        assertEquals("refused (position check)", spawn(out, "minecraft:zombie", "5.50 64 5.50"), out);
        // The next chunk holds none yet.
        assertEquals("spawned", spawn(out, "minecraft:zombie", "20.50 64 5.50"), out);
    }

    @Test
    void blankSpawnTypeRuleGovernsTheTypesSettingsJsonNames(@TempDir Path run) throws Exception {
        // This rule has no spawn type. settings.json names spawn_egg and the unknown bogus, and
        // the status line later lists only SPAWN_EGG.
        GameRun.file(run, RULES, "[{\"mobId\":\"minecraft:zombie\",\"action\":\"DENY\"}]");
        GameRun.file(run, "config/encounterdirector/settings.json", "{\"defaultSpawnTypes\":[\"spawn_egg\",\"bogus\"]}");
        String out = GameRun.play(run, "set time midnight\nspawn minecraft:zombie 3 64 3 spawn_egg\nspawn minecraft:zombie 5 64 5\n/ed status");
        // The egg spawn matches the blank-type rule and is cancelled, while the plain spawn at
        // 5,64,5 has another type and goes through.
        assertEquals("refused (spawn cancelled)", spawn(out, "minecraft:zombie", "3.50 64 3.50"), out);
        assertEquals("spawned", spawn(out, "minecraft:zombie", "5.50 64 5.50"), out);
        assertTrue(out.contains("[chat] Rules without a spawn type apply to: SPAWN_EGG"), out);
    }
}
