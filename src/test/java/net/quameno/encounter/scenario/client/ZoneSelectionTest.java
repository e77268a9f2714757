/*
 * Runs the game with /edzone pos1 at the starting block, a teleport, then /edzone pos2, and checks
 * that chat reports each corner as the block the player stood on at that moment.
 */
package net.quameno.encounter.scenario.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.GameRun;

/** /edzone pos1 and pos2 pick the corners the encounter editor's "Use zone" takes. */
class ZoneSelectionTest {
    @Test
    void edzoneStoresBothCornersAtThePlayersBlock(@TempDir Path run) throws Exception {
        String out = GameRun.play(run, String.join("\n", "/edzone pos1", "tp 10 70 -5", "/edzone pos2"));

        assertTrue(out.contains("[chat] Encounter zone pos1: BlockPos{x=0, y=64, z=0}"), out);
        assertTrue(out.contains("[chat] Encounter zone pos2: BlockPos{x=10, y=70, z=-5}"), out);
    }
}
