/*
 * Each test can first write JSON config files into a temporary run folder. It then plays a
 * newline-joined script of commands through GameRun.play: window size, chat commands, clicks at
 * pixel positions, typing, keys, ticks, block breaks and screen captures. Afterwards it checks the
 * returned log, whose lines carry tags such as [chat], [screen] and [actionbar]. Frames.of splits
 * the log into the drawn strings of each capture. Last, the test reads back the JSON the save
 * wrote. The click positions fit the 800 x 450 layout set by "size 800 450", or by newBreakRule in
 * the first test.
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
 * The automation manager (/edautomation) in the stand-in game, at 800 x 450: in a world it edits the server's
 * copy (RequestGameplay, SaveGameplay), at the title screen the local files.
 */
class GameplayManagerScreenTest {
    /**
     * Folder under the run directory where the config files live; json and GameRun.file add the
     * file name to it.
     */
    private static final String DIR = "config/encounterdirector/";
    /**
     * The chat line a finished save prints; the tests use its position to split the log into
     * before and after the save.
     */
    private static final String SAVED = "[chat] [Entity Director] Gameplay rules saved.";
    /**
     * Two variables, kills (INTEGER, 0) and alarm (BOOLEAN, false); the delete tests remove alarm
     * and expect kills to stay.
     */
    private static final String TWO_VARIABLES = "{\"variables\":[{\"name\":\"kills\",\"type\":\"INTEGER\",\"defaultValue\":\"0\"},"
            + "{\"name\":\"alarm\",\"type\":\"BOOLEAN\",\"defaultValue\":\"false\"}]}";

    /**
     * Gson's getAsJsonObject throws if the file's top level is not an object, so a malformed save
     * fails the test at this point.
     */
    private static JsonObject json(Path run, String file) throws Exception {
        return JsonParser.parseString(GameRun.read(run, DIR + file)).getAsJsonObject();
    }

    /**
     * The block at 1 63 0 is broken while the new rule is still only in the editor, and the one at
     * 0 63 0 after Save all. Between them, ten ticks run before the capture so the saved state can
     * be drawn.
     */
    @Test
    void ruleMadeInTheManagerRunsOnTheNextBreakOnceSaved(@TempDir Path run) throws Exception {
        String out = GameRun.play(run, String.join("\n",
                GameplayRuleEditScreenTest.newBreakRule("You broke a block"),
                "click 736 428",          // Done
                "break 1 63 0",
                "click 548 428",          // Save all
                "tick 10",
                "screen manager.png",
                "break 0 63 0",
                "stop"));

        assertTrue(out.contains("[screen] GameplayRuleEditScreen"), out);
        // If SAVED never appears, indexOf gives -1 and substring throws, so a missing save ends
        // the test with an exception instead of this assertion's message.
        String afterSave = out.substring(out.indexOf(SAVED));
        assertFalse(out.substring(0, out.indexOf(SAVED)).contains("[chat] You broke a block"), "a draft does not run");
        // The rule's message comes just before the break log line, tying it to the break at 0 63 0
        // after the save.
        assertTrue(afterSave.contains("[chat] You broke a block\n[break] minecraft:grass_block at 0 63 0"), out);
        // The script takes one capture, so frame 0 is the manager after the save.
        List<String> frame = Frames.of(out).get(0);
        assertTrue(Frames.drawn(frame, "▶ New rule · block break"), frame.toString());
        assertTrue(Frames.drawn(frame, "Saved"), "the server's reply confirms the save");
        // The trigger is written as the enum name BLOCK_BREAK.
        assertEquals("BLOCK_BREAK", json(run, "events.json").getAsJsonArray("rules").get(0).getAsJsonObject()
                .get("trigger").getAsString());
    }

    /**
     * Renames the phase normal to calm, adds an area, renames it to ring and changes it to a
     * sphere of radius 6 centred on the player. It then previews the area, saves with Ctrl+S
     * instead of Save all, and asks for the active phase.
     */
    @Test
    void renamedPhaseAndReshapedAreaAreSavedToTheServersFiles(@TempDir Path run) throws Exception {
        String out = GameRun.play(run, String.join("\n",
                "size 800 450",
                "/edautomation",
                "click 310 30",           // Phases
                "click 200 97",           // normal
                "click 450 104",          // name box
                "key a ctrl",
                "type calm",
                "click 389 131",          // Apply rename
                "click 460 30",           // Areas
                "click 128 404",          // Add: new_area, a BOX
                "click 450 104",          // name box
                "key a ctrl",
                "type ring",
                "click 585 131",          // Shape: BOX -> SPHERE
                "click 468 221",          // Center = here (0 64 0)
                "click 380 196",          // Radius
                "key a ctrl",
                "type 6",
                "click 392 247",          // Apply area
                "screen area.png",
                "click 493 247",          // Preview 12s
                "tick 13",
                "key s ctrl",
                "/ed phase",
                "stop"));

        // The only capture is taken after Apply area and before the preview.
        List<String> frame = Frames.of(out).get(0);
        assertTrue(Frames.drawn(frame, "Shape: SPHERE"), frame.toString());
        assertTrue(Frames.drawn(frame, "Center = here"), "the centre fields replace the corners");
        // The preview click is the only step here that should draw particles.
        assertTrue(out.contains("[particles] "), "the preview outlines the area");
        // No Save all is clicked, so this save line comes from Ctrl+S.
        assertTrue(out.contains(SAVED), out);
        // The active phase reads calm, so the rename reached the server and not just the manager's
        // draft.
        assertTrue(out.contains("[chat] [Entity Director] Active phase: calm"), out);

        JsonObject phases = json(run, "phases.json");
        assertEquals("calm", phases.get("defaultPhase").getAsString());
        // The list holds calm alone, so the rename replaced normal and did not add a second phase.
        assertEquals("[\"calm\"]", phases.getAsJsonArray("phases").toString());
        JsonObject area = json(run, "areas.json").getAsJsonArray("areas").get(0).getAsJsonObject();
        assertEquals("ring", area.get("name").getAsString());
        assertEquals("SPHERE", area.get("shape").getAsString());
        // "Center = here" took the player's height of 64.
        assertEquals(64.0, area.get("centerY").getAsDouble());
        assertEquals(6.0, area.get("radius").getAsDouble());
    }

    /**
     * The first Delete is cancelled with Escape; only the second, confirmed in the dialog, may
     * remove the variable.
     */
    @Test
    void variableIsDeletedOnlyAfterTheConfirmDialogSaysDelete(@TempDir Path run) throws Exception {
        GameRun.file(run, DIR + "variables.json", TWO_VARIABLES);
        String out = GameRun.play(run, String.join("\n",
                "size 800 450",
                "/edautomation",
                "click 599 30",           // Variables
                "click 200 118",          // alarm
                "click 184 404",          // Delete
                "screen confirm.png",
                "key escape",             // = Cancel
                "click 184 404",
                "click 356 257",          // Delete
                "click 548 428",          // Save all
                "stop"));

        List<String> confirm = Frames.of(out).get(0);
        assertTrue(Frames.drawn(confirm, "Delete variables entry?"), confirm.toString());
        // The confirm dialog shows the entry as name = default, then its type and a modified
        // count, here 0.
        assertTrue(Frames.drawn(confirm, "alarm = false  [boolean, modified 0]"), confirm.toString());
        assertTrue(out.contains(SAVED), out);
        // kills is left with all three fields as written, so one entry was removed and the other
        // was kept unchanged.
        assertEquals("[{\"name\":\"kills\",\"type\":\"INTEGER\",\"defaultValue\":\"0\"}]",
                json(run, "variables.json").getAsJsonArray("variables").toString());
    }

    /**
     * Same delete as above, but started from the title menu through the mod list's config button,
     * with no world open.
     */
    @Test
    void atTheTitleScreenAnEditWritesTheLocalFile(@TempDir Path run) throws Exception {
        GameRun.file(run, DIR + "variables.json", TWO_VARIABLES);
        String out = GameRun.play(run, String.join("\n",
                "menu",
                "size 800 450",
                "config",                 // Forge's mod list -> the mod's screen
                "click 160 129",          // sidebar: Automation
                "click 599 30",           // Variables
                "click 200 118",          // alarm
                "click 184 404",          // Delete
                "click 356 257",          // Delete
                "click 548 428",          // Save all
                "stop"));

        // No mod chat line appears, not even SAVED, yet the file below changed, so the save went
        // to the local file.
        assertFalse(out.contains("[chat] [Entity Director]"), "no server took part: " + out);
        assertEquals(1, json(run, "variables.json").getAsJsonArray("variables").size());
    }

    /**
     * Export copies the config; the clipboard is then set to text that is not JSON, so the first
     * Import is refused. The second Import takes a config with a phase named siege. Back then
     * opens the unsaved-changes dialog twice: first Keep editing, then Save & leave.
     */
    @Test
    void exportCopiesImportReplacesAndLeavingAsksAboutUnsavedChanges(@TempDir Path run) throws Exception {
        String out = GameRun.play(run, String.join("\n",
                "size 800 450",
                "/edautomation",
                "click 126 428",          // Export
                "clipboard not json",
                "click 192 428",          // Import
                "clipboard {\"phases\":{\"defaultPhase\":\"normal\",\"phases\":[\"normal\",\"siege\"]},"
                        + "\"areas\":{\"areas\":[]},\"variables\":{\"variables\":[]},\"events\":{\"rules\":[]}}",
                "click 192 428",
                "click 639 428",          // Back: unsaved -> ExitScreen
                "screen exit.png",
                "click 500 237",          // Keep editing
                "click 639 428",
                "click 300 237",          // Save & leave
                "/ed phase list",
                "stop"));

        // The export is pretty-printed JSON with two-space indents, and phases is its first key.
        assertTrue(out.contains("[clipboard] {\n  \"phases\": {"), out);
        assertTrue(out.contains("[actionbar] Gameplay configuration copied to clipboard."), out);
        assertTrue(out.contains("[actionbar] Clipboard does not contain a valid gameplay configuration."), out);
        assertTrue(out.contains("[actionbar] Gameplay configuration imported. Review it, then Save all."), out);
        // The first frame is the exit dialog, captured after the first Back.
        assertTrue(Frames.drawn(Frames.of(out).get(0), "Unsaved automation changes"), out);
        // Back, Keep editing, Back, Save & leave: the manager closes once the server has saved.
        assertEquals(List.of("[screen] GameplayManagerScreen", "[screen] ExitScreen", "[screen] GameplayManagerScreen",
                "[screen] ExitScreen", "[screen] GameplayManagerScreen", SAVED, "[screen] none"),
                out.lines().filter(l -> l.startsWith("[screen] ") || l.equals(SAVED)).toList());
        // siege is listed, so the imported phases reached the server through Save & leave.
        assertTrue(out.contains("[chat] [Entity Director] Phases: normal, siege"), out);
    }

    /**
     * Searches for alarm, opens the hit, then opens Help and closes it with Escape.
     */
    @Test
    void findAllOpensTheHitAndHelpOpensTheAutomationTopic(@TempDir Path run) throws Exception {
        GameRun.file(run, DIR + "variables.json", TWO_VARIABLES);
        String out = GameRun.play(run, String.join("\n",
                "size 800 450",
                "/edautomation",
                "click 332 404",          // Find all
                "click 300 44",
                "type alarm",
                "key enter",
                "screen find.png",
                "click 300 77",           // the hit
                "screen hit.png",
                "click 259 428",          // Help
                "screen help.png",
                "key escape",
                "stop"));

        // Three captures: the search results, the opened hit and the guide.
        List<List<String>> frames = Frames.of(out);
        assertTrue(Frames.drawn(frames.get(0), "1 matches · page 1"), frames.get(0).toString());
        assertTrue(Frames.drawn(frames.get(0), "Variable · alarm"), frames.get(0).toString());
        // The ▶ marks the alarm row, selected in the Variables list after clicking the hit.
        assertTrue(Frames.drawn(frames.get(1), "▶ alarm = false  [boolean, modified 0]"), frames.get(1).toString());
        assertTrue(Frames.drawn(frames.get(2), "Entity Director — Guide"), frames.get(2).toString());
        assertTrue(Frames.drawnStarting(frames.get(2), "1. Open Automation → Rules → Add."), frames.get(2).toString());
        // The last [picture] is help.png, so a manager screen line after it shows Escape left the
        // guide.
        assertTrue(out.substring(out.lastIndexOf("[picture]")).contains("[screen] GameplayManagerScreen"),
                "Escape returns from the guide to the manager");
    }

    /**
     * Two breaks run before the manager opens, so the server has counts to show. Reset statistics
     * is clicked, the draft is then discarded, and the manager is reopened.
     */
    @Test
    void resetStatisticsClearsTheServersCounts(@TempDir Path run) throws Exception {
        GameRun.file(run, DIR + "events.json", "{\"rules\":[{\"id\":\"b\",\"name\":\"Breaker\",\"trigger\":\"BLOCK_BREAK\","
                + "\"actions\":[{\"type\":\"SEND_PLAYER_MESSAGE\",\"message\":\"Broke\"}]}]}");
        String out = GameRun.play(run, String.join("\n",
                "size 800 450",
                "break 0 63 0",
                "break 1 63 0",
                "/edautomation",
                "click 200 97",
                "screen before.png",
                "click 420 230",          // Reset statistics
                "click 639 428",          // Back (the draft changed) -> Discard
                "click 400 237",
                "/edautomation",
                "click 200 97",
                "screen after.png",
                "stop"));

        List<List<String>> frames = Frames.of(out);
        // Both breaks were checked and both matched; the rule has no conditions.
        assertTrue(Frames.drawn(frames.get(0), "Checked 2 · matched 2"), frames.get(0).toString());
        assertTrue(Frames.drawn(frames.get(0), "▶ Breaker · block break  ×2"), frames.get(0).toString());
        // After the reopen the row has no ×2 count, even though the draft was discarded, so the
        // reset went to the server on its own.
        assertTrue(Frames.drawn(frames.get(1), "▶ Breaker · block break"), frames.get(1).toString());
        assertFalse(Frames.drawn(frames.get(1), "Reset statistics"), "the server has no statistics left");
    }

    /**
     * The imported rule has null trigger, conditions and actions. The list row, the phase count
     * and the rule editor each have to show it without failing.
     */
    @Test
    void importedRuleWithoutTriggerOrListsIsShownAndCountedInPhases(@TempDir Path run) throws Exception {
        String out = GameRun.play(run, String.join("\n",
                "size 800 450",
                "/edautomation",
                "clipboard {\"phases\":{\"defaultPhase\":\"normal\",\"phases\":[\"normal\"]},\"areas\":{\"areas\":[]},"
                        + "\"variables\":{\"variables\":[]},\"events\":{\"rules\":[{\"name\":\"Bare\",\"trigger\":null,"
                        + "\"conditions\":null,\"actions\":null}]}}",
                "click 192 428",          // Import
                "click 200 97",           // the rule
                "screen rule.png",
                "click 310 30",           // Phases
                "screen phases.png",
                "click 180 30",           // Rules
                "click 200 97",
                "click 400 130",          // Edit rule
                "screen edit.png",
                "stop"));

        List<List<String>> frames = Frames.of(out);
        assertTrue(Frames.drawn(frames.get(0), "unknown event  ·  0 actions"), out);
        // The bare rule is not counted under normal, which reads 0 rules.
        assertTrue(Frames.drawn(frames.get(1), "normal  (0 rules)"), out);
        assertTrue(Frames.drawn(frames.get(2), "Event: Unknown event"), out);
    }

    /**
     * Sets a valid Min X of 5 and an invalid Max Z of "x" on a new area, then applies. Apply is
     * refused as a whole, so the valid change is dropped too.
     */
    @Test
    void areaWithABadBoundKeepsAllItsOldBounds(@TempDir Path run) throws Exception {
        String out = GameRun.play(run, String.join("\n",
                "size 800 450",
                "/edautomation",
                "click 460 30",           // Areas
                "click 128 404",          // Add: new_area, a BOX at 0 0 0
                "click 380 170",          // Min X
                "key a ctrl",
                "type 5",
                "click 520 196",          // Max Z
                "key a ctrl",
                "type x",
                "click 392 247",          // Apply area: refused
                "click 548 428",          // Save all
                "stop"));

        assertTrue(out.contains(SAVED), out);
        JsonObject area = json(run, "areas.json").getAsJsonArray("areas").get(0).getAsJsonObject();
        // minX is still 0, not 5, so no part of the refused edit was kept.
        assertEquals(0, area.get("minX").getAsInt());
        assertEquals(0, area.get("maxX").getAsInt());
    }
}
