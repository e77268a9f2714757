/*
 * Plays the game through SpawnerEngineGameTest.playWith with loot.json rules and a script of
 * spawns and kills, then reads the drops lines the game prints. Each kill prints one such line in
 * order, so a test reads a kill's result by its index, and the order of kills in the script fixes
 * what each index means.
 */
package net.quameno.encounter.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loot rules on the drops of kills in the stand-in game. */
class LootEngineGameTest {
    /** The drops line printed after each kill, in order. */
    private static List<String> drops(String out) {
        // Keeps only lines with the drops prefix and drops spawn and other output.
        return out.lines().filter(l -> l.startsWith("[drops] ")).toList();
    }

    @Test
    void addRuleAddsItsItemToAPlayerKillOnly(@TempDir Path run) throws Exception {
        // The ADD rule leaves playerKillOnly out, and the second pig dies without "by player", so
        // the extra diamonds must appear only on the first kill.
        String out = SpawnerEngineGameTest.playWith(run, "loot.json", "[{\"id\":\"gems\",\"mobId\":\"minecraft:pig\",\"action\":\"ADD\","
                + "\"drops\":[{\"item\":\"minecraft:diamond\",\"min\":2,\"max\":2}]}]",
                "spawn minecraft:pig 3 64 3 spawn_egg\nkill minecraft:pig by player\n"
                + "spawn minecraft:pig 3 64 3 spawn_egg\nkill minecraft:pig");
        List<String> drops = drops(out);
        assertEquals(2, drops.size(), out);
        // The added stack comes after the pig's own drops, hence the check on the ending with its
        // leading comma.
        assertTrue(drops.get(0).endsWith(", minecraft:diamond x2"), out);
        // A kill not made by a player gets the pig's normal drops without the diamonds.
        assertFalse(drops.get(1).contains("diamond"), out);
    }

    @Test
    void removeByTagAndNamespaceAndClearBeforeLowerAdd(@TempDir Path run) throws Exception {
        // There are four rules: a wool-tag removal for sheep, a namespace-wildcard removal for
        // cows, and an ADD plus a priority-1 CLEAR for pigs; each sets playerKillOnly false so
        // that plain kills count.
        String out = SpawnerEngineGameTest.playWith(run, "loot.json", "["
                + "{\"mobId\":\"minecraft:sheep\",\"action\":\"REMOVE\",\"playerKillOnly\":false,\"drops\":[{\"item\":\"#minecraft:wool\"}]},"
                + "{\"mobId\":\"minecraft:cow\",\"action\":\"REMOVE\",\"playerKillOnly\":false,\"drops\":[{\"item\":\"minecraft:*\"}]},"
                + "{\"mobId\":\"minecraft:pig\",\"action\":\"ADD\",\"playerKillOnly\":false,\"drops\":[{\"item\":\"minecraft:apple\",\"min\":70,\"max\":70}]},"
                + "{\"mobId\":\"minecraft:pig\",\"action\":\"CLEAR\",\"playerKillOnly\":false,\"priority\":1}]",
                "spawn minecraft:sheep 3 64 3 spawn_egg\nkill minecraft:sheep\n"
                + "spawn minecraft:cow 3 64 3 spawn_egg\nkill minecraft:cow\nspawn minecraft:pig 3 64 3 spawn_egg\nkill minecraft:pig");
        List<String> drops = drops(out);
        // The wool tag strips the sheep's wool and leaves its mutton, one or two of it.
        assertTrue(drops.get(0).matches("\\[drops\\] minecraft:mutton x[12]"), out);
        // minecraft:* removes every minecraft drop of the cow, which leaves nothing.
        assertEquals("[drops] none", drops.get(1), out);
        // The CLEAR (priority 1) runs first; the ADD then spills into stacks of 64.
        assertEquals("[drops] minecraft:apple x64, minecraft:apple x6", drops.get(2), out);
    }
}
