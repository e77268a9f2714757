/*
 * Writes a rule denying zombies at priority 5, builds a village house piece around the player,
 * spawns two zombies, aims at one, turns the HUD on and renders it, then checks that every
 * expected line appears as a quoted string in the output.
 */
package net.quameno.encounter.client.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.GameRun;

/** The debug HUD overlay as drawn by the `screen` action. */
class DebugHudOverlayTest {
    @Test
    void hudShowsPlaceCountsAndTheRuleDecidingTheTargetedMob(@TempDir Path run) throws Exception {
        // This rule is the one the HUD must name for the targeted zombie.
        GameRun.file(run, "config/encounterdirector/rules.json",
                "[{\"id\":\"nozombie\",\"mobId\":\"minecraft:zombie\",\"action\":\"DENY\",\"priority\":5}]");

        // The zombie at x 3 is in the player's chunk and the one at x 20 in the next chunk east,
        // giving 1 in the chunk, 2 in the 3 x 3 area and 2 within 32 blocks.
        String out = GameRun.play(run, String.join("\n",
                "structure minecraft:village_plains -20 50 -20 20 80 20 minecraft:village/plains/houses/plains_small_house_1",
                "spawn minecraft:zombie 3 64 3 command",
                "spawn minecraft:zombie 20 64 3 command",
                "look minecraft:zombie",
                "/edhud",
                "screen hud.png"));

        for (String line : new String[] {"Dim: minecraft:overworld", "Biome: minecraft:plains", "Pos: 0, 64, 0",
                "Chunk Mobs: 1 | 3x3 Chunks: 2", "Structure: minecraft:village_plains",
                "Piece: minecraft:village/plains/houses/plains_small_house_1", "Target: minecraft:zombie",
                "Nearby (r32): 2", "Rule: #nozombie (DENY, prio 5)", "Result: BLOCKED"}) {
            // Matching with the quotes requires the whole line, not a fragment of a longer one.
            assertTrue(out.contains("\"" + line + "\""), line + "\n" + out);
        }
    }
}
