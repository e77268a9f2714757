package net.quameno.encounter.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameRun;

/** Spawner rules bringing groups around the player on server ticks. */
class SpawnerEngineGameTest {
    /** Writes the rules to config/encounterdirector/[file], then plays the actions (also used by LootEngineGameTest). */
    static String playWith(Path run, String file, String rules, String actions) throws Exception {
        GameRun.file(run, "config/encounterdirector/" + file, rules);
        return GameRun.play(run, actions);
    }

    /** The "[spawn] <mob> #n at x y z" lines of mobs the game added (not the spawn action's own lines). */
    private static List<double[]> spawned(String out, String mob) {
        // The required "#n" leaves out the spawn action's own lines, so only mobs the game added
        // are counted.
        return out.lines().filter(l -> l.matches("\\[spawn\\] " + mob + " #\\d+ at [-0-9. ]+")).map(l -> {
            String[] w = l.substring(l.indexOf(" at ") + 4).split(" ");
            return new double[] {Double.parseDouble(w[0]), Double.parseDouble(w[1]), Double.parseDouble(w[2])};
        }).toList();
    }

    @Test
    void groupWithChanceOneComesInWithinFortyTicksInsideItsRing(@TempDir Path run) throws Exception {
        String out = playWith(run, "spawners.json", "[{\"id\":\"pack\",\"mobId\":\"minecraft:zombie\",\"dimension\":\"minecraft:overworld\","
                + "\"intervalSeconds\":1,\"chancePerCheck\":1.0,\"groupMin\":3,\"groupMax\":3,\"minDistance\":10,\"maxDistance\":20}]",
                "set time midnight\ntick 40");
        List<double[]> zombies = spawned(out, "minecraft:zombie");
        // Each check brings a group of 3; in 40 ticks the rule may fire more than once, so this is
        // a lower bound.
        assertTrue(zombies.size() >= 3, out);
        for (double[] z : zombies) {
            // Distance is taken from block centre 0.5, 0.5. The 9..21 bounds give one block of
            // slack around minDistance 10 and maxDistance 20.
            double d = Math.hypot(z[0] - 0.5, z[2] - 0.5);
            assertTrue(d >= 9 && d <= 21 && z[1] == 64.0, out);
        }
    }

    @Test
    void pathOnlyDimensionFiresOtherDimensionDoesNotAndNearbyCapHolds(@TempDir Path run) throws Exception {
        // Two zombies by the player are inside the cap box of every candidate position on the ring.
        String out = playWith(run, "spawners.json", "["
                + "{\"mobId\":\"minecraft:skeleton\",\"dimension\":\"overworld\",\"intervalSeconds\":1,\"chancePerCheck\":1.0,\"minDistance\":10,\"maxDistance\":20},"
                + "{\"mobId\":\"minecraft:blaze\",\"dimension\":\"minecraft:the_nether\",\"intervalSeconds\":1,\"chancePerCheck\":1.0,\"minDistance\":10,\"maxDistance\":20},"
                + "{\"mobId\":\"minecraft:zombie\",\"dimension\":\"minecraft:overworld\",\"intervalSeconds\":1,\"chancePerCheck\":1.0,"
                + "\"groupMin\":4,\"groupMax\":4,\"minDistance\":10,\"maxDistance\":20,\"maxNearby\":2}]",
                "set time midnight\nspawn minecraft:zombie 1 64 1 spawn_egg\n"
                + "spawn minecraft:zombie 1 64 1 spawn_egg\ntick 100\n/ed status");
        // 100 ticks at 20 per second give 5 one-second checks. With chance 1.0 and no group size
        // set, that makes 5 skeletons.
        assertEquals(5, spawned(out, "minecraft:skeleton").size(), out);
        // The blaze rule is for the nether, and the player stays in the overworld.
        assertEquals(0, spawned(out, "minecraft:blaze").size(), out);
        // The two egg zombies already meet maxNearby 2, so no zombie group is added.
        assertEquals(0, spawned(out, "minecraft:zombie").size(), out);
        // "overworld" and "minecraft:overworld" count as one dimension, which gives 2.
        assertTrue(out.contains("[chat] Spawner rules: 3 loaded, 3 active, in 2 dimensions"), out);
    }
}
