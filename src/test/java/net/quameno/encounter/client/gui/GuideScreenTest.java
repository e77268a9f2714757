/*
 * Opens the guide with /edguide at 800 x 450 and captures three frames: the opening page, the page
 * after a topic button is clicked, and the result of searching for "loot". Each frame is checked
 * for the strings it should and should not draw, then Escape closes the guide. The click positions
 * depend on the layout the comment below gives at this size.
 */
package net.quameno.encounter.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;


import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.GameRun;

/** The guide screen in the stand-in game: opened by /edguide, drawn, clicked, searched and closed. */
class GuideScreenTest {
    @Test
    void guideOpensShowsTopicsChangesPageSearchesAndCloses(@TempDir Path run) throws Exception {
        // At 800 x 450 the guide has room for its column of topic buttons. "Spawn rules" is the third topic
        // button (x 80..220, y 103..122); the search box is at y 30..48.
        String out = GameRun.play(run, String.join("\n",
                "size 800 450",
                "/edguide",
                "screen guide.png",
                "click 150 112",
                "screen topic.png",
                "click 200 38",
                "type loot",
                "key enter",
                "screen search.png",
                "key escape",
                "stop"));

        assertTrue(out.contains("[screen] GameplayHelpScreen"), out);

        List<List<String>> frames = Frames.of(out);
        // Frames.of closes a frame at each [picture] line, so exactly three means one per capture
        // and no extra captures.
        assertEquals(3, frames.size(), out);

        List<String> first = frames.get(0);
        assertTrue(Frames.drawn(first, "Entity Director — Guide"), "title");
        // Each of the nine topic labels must be drawn as a whole string.
        for (String topic : List.of("Mobs", "Block rules", "Spawn rules", "Loot rules", "Automation", "Encounters",
                "FTB Quests", "Tools", "Saving and shortcuts")) {
            assertTrue(Frames.drawn(first, topic), "topic button " + topic);
        }
        // The first page shown is the Mobs page.
        assertTrue(Frames.drawnStarting(first, "Find a mob by name, ID, or mod."), "the Mobs page text");

        List<String> afterClick = frames.get(1);
        assertTrue(Frames.drawnStarting(afterClick, "Use this section for spawn-rate and density policy."), "the Spawn rules page");
        // drawnContaining matches any part of a string, so no line of the Mobs text is left.
        assertFalse(Frames.drawnContaining(afterClick, "Find a mob by name"), "the Mobs page is gone");

        List<String> afterSearch = frames.get(2);
        assertTrue(Frames.drawn(afterSearch, "loot"), "the search box shows the query");
        assertTrue(Frames.drawnStarting(afterSearch, "Select a mob, choose when the rule matches"), "the Loot rules page");
        // After the search, no drawn string contains Encounters, not even as part of a longer one.
        assertFalse(Frames.drawnContaining(afterSearch, "Encounters"), "topics without the word are filtered out");

        // Escape leaves no screen open.
        assertTrue(out.contains("[screen] none"), "Escape closes the guide");
    }
}
