package net.quameno.encounter.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.GameRun;

/** /eddensity's 5 x 5 chunk grid and /edheatmap's crowd particles. */
class ChunkDensityTrackerTest {
    private static List<String> lines(String out, String prefix) {
        return Arrays.stream(out.split("\n")).filter(l -> l.startsWith(prefix)).toList();
    }

    @Test
    void densityGridPutsEachMobInItsChunkNorthRowFirst(@TempDir Path run) throws Exception {
        // Block -1 is in chunk -1 (west of the player's chunk 0), z -17 in chunk -2 (two rows north).
        String out = GameRun.play(run, String.join("\n",
                "spawn minecraft:zombie -1 64 -17 command",
                "spawn minecraft:zombie 3 64 3 command",
                "spawn minecraft:zombie 40 64 40 command",
                "spawn minecraft:zombie 100 64 3 command",
                "/eddensity"));

        List<String> chat = lines(out, "[chat] ");
        // The first two chat lines precede the grid. Columns run west to east and rows north to
        // south. The player's chunk is the centre cell, marked *, and block 40 lies in chunk 2,
        // the south-east corner.
        assertEquals(List.of(
                "[chat]  [ 0] [ 1] [ 0] [ 0] [ 0] ",
                "[chat]  [ 0] [ 0] [ 0] [ 0] [ 0] ",
                "[chat]  [ 0] [ 0] [ 1*] [ 0] [ 0] ",
                "[chat]  [ 0] [ 0] [ 0] [ 0] [ 0] ",
                "[chat]  [ 0] [ 0] [ 0] [ 0] [ 1] ",
                // A tie for the peak names the last cell scanned; the mob at x 100 is outside the grid.
                "[chat] Total: 3 mobs | Here: 1 | Peak: 1 mobs at Chunk [2, 2]"), chat.subList(2, 8), out);
    }

    @Test
    void heatmapShowsSixFlamesPerCrowdedChunkEvery15Ticks(@TempDir Path run) throws Exception {
        List<String> actions = new ArrayList<>();
        // Blocks x 1..10 and z 1..2 all lie in chunk 0, so that one chunk holds all 19.
        for (int i = 0; i < 19; i++) {
            actions.add("spawn minecraft:zombie " + (1 + i % 10) + " 64 " + (1 + i / 10) + " command");
        }
        // The first 15 ticks show that 19 mobs draw nothing. The 20th mob joins the same chunk,
        // and the second /edheatmap turns the particles off.
        actions.addAll(List.of("/edheatmap", "tick 15", "spawn minecraft:zombie 5 64 5 command", "tick 30",
                "/edheatmap", "tick 15"));

        String out = GameRun.play(run, String.join("\n", actions));

        assertTrue(out.contains("[chat] [Entity Director] Chunk Heatmap: ENABLED (flame particles highlight chunks with >=20 mobs)"), out);
        assertTrue(out.contains("[chat] [Entity Director] Chunk Heatmap: DISABLED"), out);
        // 19 mobs are no crowd; 20 are, at ticks 30 and 45; nothing once it is off.
        assertEquals(List.of("[particles] 6", "[particles] 6"), lines(out, "[particles]"), out);
    }
}
