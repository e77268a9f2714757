/*
 * Opens UI settings from the browser with K, sets wide width, compact density and collapsed list
 * filters, and applies them. It then checks the redrawn browser through Frames.drawn on the raw
 * frames from Frames.of, and the values written to ui-preferences.json.
 */
package net.quameno.encounter.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.GameRun;

/**
 * The UI settings (kept apart: the preferences are read once per game, so they would carry over
 * into other tests of the same run).
 */
class UiSettingsScreenTest {
    private static JsonObject prefs(Path run) throws Exception {
        return JsonParser.parseString(GameRun.read(run, "config/encounterdirector/ui-preferences.json")).getAsJsonObject();
    }

    @Test
    void uiSettingsAreAppliedToTheBrowserAndWrittenToTheirFile(@TempDir Path run) throws Exception {
        String out = GameRun.play(run, String.join("\n",
                "size 800 450",
                "key k", "tick",
                "click 640 38",                         // UI
                "screen ui.png",
                "click 400 60", "click 263 106",        // Wide, Compact
                "click 250 152",                        // list filters: Collapsed
                "click 482 432",                        // Apply
                "screen browser.png",
                "stop"));

        List<List<String>> frames = Frames.of(out);
        // Frame 0 is the settings screen, frame 1 the browser after Apply.
        assertTrue(Frames.drawn(frames.get(0), "UI settings") && Frames.drawn(frames.get(0), "Extra wide"), frames.get(0).toString());
        assertTrue(Frames.drawn(frames.get(1), "Filters ▼"), frames.get(1).toString());
        assertFalse(Frames.drawn(frames.get(1), "Category"), "the filter chips are hidden");
        JsonObject prefs = prefs(run);
        assertEquals("WIDE", prefs.get("width").getAsString());
        assertEquals("COMPACT", prefs.get("density").getAsString());
        // Collapsed is written as browserFiltersExpanded false, which matches the browser drawing
        // "Filters ▼" without the Category chip.
        assertFalse(prefs.get("browserFiltersExpanded").getAsBoolean());
    }
}
