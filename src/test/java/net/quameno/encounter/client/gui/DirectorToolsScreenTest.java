/*
 * Drives the /edtools screen with clicks at fixed coordinates for a 427 x 240 window and reads
 * what each screenshot drew through Frames. One test turns both switches on and off around 20
 * zombies in the player's chunk; the other pages through the world inspector and returns with
 * Back.
 */
package net.quameno.encounter.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.GameRun;

/** The tools screen (/edtools) at 427 x 240: its switches, its chunk grid and the world inspector it opens. */
class DirectorToolsScreenTest {
    @Test
    void switchesTurnTheHudAndTheCrowdParticlesOnAndOff(@TempDir Path run) throws Exception {
        List<String> actions = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            // x runs 1 to 8 and z 1 to 3, so all 20 zombies are in chunk 0, the count the crowd
            // label names as 20+.
            actions.add("spawn minecraft:zombie " + (i % 8 + 1) + " 64 " + (i / 8 + 1) + " spawn_egg");
        }
        actions.addAll(List.of(
                "/edtools",
                "click 95 37",            // Debug HUD: Off -> On
                "click 250 37",           // Crowd particles: Off -> On
                "screen on.png",
                "click 95 37",
                "click 250 37",
                "screen off.png",
                "stop"));
        String out = GameRun.play(run, String.join("\n", actions));

        // Frames are taken in order, one per screen action: the first with both switches on, the
        // second after clicking them again.
        List<List<String>> frames = Frames.of(out);
        List<String> on = frames.get(0);
        assertTrue(Frames.drawn(on, "Debug HUD: On") && Frames.drawn(on, "Crowd particles: On"), on.toString());
        // The player's chunk cell of the grid shows all 20 mobs.
        assertTrue(Frames.drawn(on, "20"), "the player's chunk in the grid");
        assertTrue(Frames.drawn(on, "Total 20  |  Peak 20  |  Crowd 20+"), on.toString());
        List<String> off = frames.get(1);
        assertTrue(Frames.drawn(off, "Debug HUD: Off") && Frames.drawn(off, "Crowd particles: Off"), off.toString());
    }

    @Test
    void worldInspectorPagesThroughTheServersLines(@TempDir Path run) throws Exception {
        // Rain and one zombie give the inspector known lines to look for.
        String out = GameRun.play(run, String.join("\n",
                "set weather rain",
                "spawn minecraft:zombie 5 64 5 spawn_egg",
                "/edtools",
                "click 95 61",            // World Inspector
                "screen page1.png",
                "click 300 218",          // Next
                "screen page2.png",
                "click 300 218",          // Next: there is no third page
                "screen page2b.png",
                "click 100 218",          // Previous
                "screen page1b.png",
                "click 210 218",          // Back
                "stop"));

        List<List<String>> frames = Frames.of(out);
        // Four screenshots were taken; stop does not add one.
        assertEquals(4, frames.size(), out);
        List<String> first = frames.get(0);
        assertTrue(Frames.drawn(first, "Entity Director — World Inspector"), first.toString());
        assertTrue(Frames.drawn(first, "Weather: rain"), first.toString());
        assertTrue(Frames.drawn(first, "  minecraft:zombie: 1"), first.toString());
        assertTrue(Frames.drawn(first, "Page 1 / 2"), first.toString());
        // The second Next on the last page leaves the screen on page 2, so frames two and three
        // match.
        for (List<String> second : frames.subList(1, 3)) {
            assertTrue(Frames.drawn(second, "Active phase: normal"), second.toString());
            assertTrue(Frames.drawn(second, "Page 2 / 2"), second.toString());
        }
        // Previous goes back to page 1.
        assertTrue(Frames.drawn(frames.get(3), "Page 1 / 2"), frames.get(3).toString());
        // Back leaves the tools screen as the last one opened.
        assertTrue(out.endsWith("[screen] DirectorToolsScreen\n"), "Back returns to the tools");
    }
}
