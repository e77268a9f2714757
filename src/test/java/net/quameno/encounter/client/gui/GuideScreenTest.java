package net.quameno.encounter.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.GameRun;

/** The guide screen in the stand-in game: opened by /edguide, drawn, clicked, searched and closed. */
class GuideScreenTest {
    /** The strings drawn by each `screen` action, one list per action (each frame starts with the title). */
    private static List<List<String>> frames(String out) {
        List<List<String>> frames = new ArrayList<>();
        for (String line : out.split("\n")) {
            if (!line.startsWith("[draw] ")) {
                continue;
            }
            if (line.endsWith("\"Entity Director — Guide\"") || frames.isEmpty()) {
                frames.add(new ArrayList<>());
            }
            frames.get(frames.size() - 1).add(line);
        }
        return frames;
    }

    private static boolean drawn(List<String> frame, String text) {
        return frame.stream().anyMatch(l -> l.endsWith("\"" + text + "\""));
    }

    private static boolean drawnStarting(List<String> frame, String start) {
        return frame.stream().anyMatch(l -> l.contains(" \"" + start));
    }

    @Test
    void guideOpensShowsTopicsChangesPageSearchesAndCloses(@TempDir Path run) throws Exception {
        // At 800 x 450 the guide has room for its column of topic buttons. "Spawn rules" is the third topic
        // button (x 80..220, y 103..122); the search box is at y 30..48.
        String out = GameRun.play(run, String.join("\n",
                "size 800 450",
                "/edguide",
                "screen guide.png",
                "click 150 112",
                "screen",
                "click 200 38",
                "type loot",
                "key enter",
                "screen",
                "key escape",
                "stop"));

        assertTrue(out.contains("[screen] GameplayHelpScreen"), out);
        Path picture = run.resolve("guide.png");
        assertTrue(Files.isRegularFile(picture));
        assertEquals(1600, ImageIO.read(picture.toFile()).getWidth());

        List<List<String>> frames = frames(out);
        assertEquals(3, frames.size(), out);

        List<String> first = frames.get(0);
        assertTrue(drawn(first, "Entity Director — Guide"), "title");
        for (String topic : List.of("Mobs", "Block rules", "Spawn rules", "Loot rules", "Automation", "Encounters",
                "FTB Quests", "Tools", "Saving and shortcuts")) {
            assertTrue(drawn(first, topic), "topic button " + topic);
        }
        assertTrue(drawnStarting(first, "Find a mob by name, ID, or mod."), "the Mobs page text");

        List<String> afterClick = frames.get(1);
        assertTrue(drawnStarting(afterClick, "Use this section for spawn-rate and density policy."), "the Spawn rules page");
        assertFalse(drawnStarting(afterClick, "Find a mob by name"), "the Mobs page is gone");

        List<String> afterSearch = frames.get(2);
        assertTrue(drawn(afterSearch, "loot"), "the search box shows the query");
        assertTrue(drawnStarting(afterSearch, "Select a mob, choose when the rule matches"), "the Loot rules page");
        assertFalse(drawn(afterSearch, "Encounters"), "topics without the word are filtered out");

        assertTrue(out.contains("[screen] none"), "Escape closes the guide");
    }
}
