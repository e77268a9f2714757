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

/** The rule editor, its condition tree editor and the rule probe, reached from /edautomation in a world. */
class GameplayRuleEditScreenTest {
    private static final String DIR = "config/encounterdirector/";

    /** At 800 x 450 from the empty manager: a new rule on "Block breaks", its editor open. */
    private static final String NEW_BREAK_RULE = String.join("\n",
            "size 800 450",
            "/edautomation",
            "click 500 140",              // Create first rule
            "click 300 34",               // Event
            "click 300 81",               // Block breaks
            "click 453 429");             // Select

    /** The same with one action that sends the message (also used by GameplayManagerScreenTest). */
    static String newBreakRule(String message) {
        // The clicks assume the 800 x 450 layout that NEW_BREAK_RULE sets.
        return String.join("\n", NEW_BREAK_RULE,
                "click 50 145",           // + Action (SEND_PLAYER_MESSAGE)
                "click 300 168",          // its argument box
                "type " + message);
    }

    /** n clicks at one place. */
    private static String clicks(int n, String at) {
        // Joined with newlines so the result drops into a script like any single line. clicks(3,
        // at) gives three identical lines.
        return String.join("\n", java.util.Collections.nCopies(n, "click " + at));
    }

    private static JsonObject firstRule(Path run) throws Exception {
        return JsonParser.parseString(GameRun.read(run, DIR + "events.json")).getAsJsonObject()
                .getAsJsonArray("rules").get(0).getAsJsonObject();
    }

    @Test
    void conditionTreeMadeInItsEditorIsSavedAndMatches(@TempDir Path run) throws Exception {
        // Once Logic is switched to a tree, the conditions live in conditionTree, and the saved
        // flat conditions list is empty.
        String out = GameRun.play(run, String.join("\n",
                newBreakRule("Stone or dirt broken"),
                "click 200 73",           // Logic: ALL -> tree editor (root ALL with one blank condition)
                "click 200 68",           // the condition
                clicks(7, "400 46"),      // Condition: ENTITY -> ... -> BLOCK
                "click 450 124",
                "type minecraft:stone",
                "click 200 46",           // the root
                "click 400 46",           // Group: ALL -> ANY
                "click 400 188",          // Add condition
                "click 200 90",
                clicks(7, "400 46"),
                "click 450 124",
                "type minecraft:dirt",
                "screen tree.png",
                "click 738 428",          // Done
                "click 736 428",          // Done
                "click 548 428",          // Save all
                "place minecraft:stone 3 64 3",
                "place minecraft:dirt 4 64 4",
                "break 3 64 3",
                "break 4 64 4",
                "break 0 63 0",
                "stop"));

        List<String> tree = Frames.of(out).get(0);
        assertTrue(Frames.drawn(tree, "▾ ANY OF"), tree.toString());
        assertTrue(Frames.drawn(tree, "  • BLOCK  EQUALS  minecraft:stone"), tree.toString());
        // Stone and dirt each match one ANY branch, so exactly two messages. The grass break
        // follows the dirt break with no chat line between, so it ran no action.
        assertEquals(2, out.lines().filter("[chat] Stone or dirt broken"::equals).count(), out);
        assertTrue(out.contains("[break] minecraft:dirt at 4 64 4\n[break] minecraft:grass_block at 0 63 0"),
                "grass matches neither branch");
        JsonObject rule = firstRule(run);
        assertEquals(0, rule.getAsJsonArray("conditions").size());
        assertEquals("ANY", rule.getAsJsonObject("conditionTree").get("kind").getAsString());
        assertEquals(2, rule.getAsJsonObject("conditionTree").getAsJsonArray("children").size());
    }

    @Test
    void treeEditorAddsAtARootLeafAndKeepsEachNotToOneChild(@TempDir Path run) throws Exception {
        // The root is a single BLOCK condition, not a group. Adding a condition there must put it
        // and the new condition under an ALL.
        GameRun.file(run, DIR + "events.json", "{\"rules\":[{\"id\":\"b\",\"name\":\"Breaker\",\"trigger\":\"BLOCK_BREAK\","
                + "\"conditionTree\":{\"kind\":\"CONDITION\",\"condition\":{\"type\":\"BLOCK\",\"value\":\"minecraft:stone\"}},"
                + "\"actions\":[{\"type\":\"SEND_PLAYER_MESSAGE\",\"message\":\"Broke\"}]}]}");
        // Adding beside the only child of the NOT puts both under a new group, so the NOT keeps
        // one child. Deleting that group empties the NOT, and the last Add gives it one child
        // again.
        String out = GameRun.play(run, String.join("\n",
                "size 800 450",
                "/edautomation",
                "click 200 97", "click 403 132", // the rule, Edit rule
                "click 200 73",           // Logic Tree: the root is the BLOCK condition
                "click 400 230",          // Add condition
                "click 200 90", "click 400 240", // the new condition, Wrap in NOT
                "click 200 112", "click 400 188", // the condition under the NOT, Add condition
                "click 400 266",          // Delete node: the group now under the NOT
                "click 400 188",          // Add condition to the empty NOT
                "screen tree.png",
                "stop"));

        // The first five drawn strings are the tree rows in order, then the selected node's Group
        // label. The new ENTITY condition has no value yet, hence the trailing spaces.
        assertEquals(List.of("\"▾ ALL OF\"", "\"  • BLOCK  EQUALS  minecraft:stone\"", "\"▶   ▾ NOT\"",
                "\"    • ENTITY  EQUALS  \"", "\"Group: NOT\""), Frames.of(out).get(0).subList(0, 5), out);
    }

    @Test
    void previewMatchShowsTheServersProbeWithoutRunningTheRule(@TempDir Path run) throws Exception {
        // A stone block at the player's position gives the probe's BLOCK condition an actual value
        // to compare against.
        String out = GameRun.play(run, String.join("\n",
                "place minecraft:stone 0 64 0", // where the player stands
                newBreakRule("Not now"),
                "click 50 73",            // + Condition (ENTITY, not allowed on a break)
                clicks(10, "60 98"),      // PHASE, AREA, ... LIGHT, BLOCK
                "click 400 98",           // its value box, after Position and the operator
                "type minecraft:stone",
                "click 50 428",           // Preview match
                "screen probe.png",
                "key escape",
                "stop"));

        List<String> probe = Frames.of(out).get(0);
        assertTrue(Frames.drawnStarting(probe, "New rule (#"), probe.toString());
        assertTrue(Frames.drawn(probe, "✓ BLOCK  expected: minecraft:stone  actual: minecraft:stone"), probe.toString());
        assertTrue(Frames.drawn(probe, "RESULT: WOULD EXECUTE"), probe.toString());
        assertFalse(out.contains("[chat] Not now"), "a preview runs no action");
        // The run ends on the rule editor, so Escape on the probe went back to it rather than
        // closing everything.
        assertTrue(out.endsWith("[screen] GameplayRuleEditScreen\n"), "Escape returns to the rule editor");
    }

    @Test
    void compactLayoutLightThresholdIsTheNumberTheRuleTests(@TempDir Path run) throws Exception {
        // 427 x 240: the editor shows its IF / THEN tabs and two-line rows.
        String out = GameRun.play(run, String.join("\n",
                "/edautomation",
                "click 250 130",          // Create first rule
                "click 60 58",            // Event
                "click 120 69",           // Block breaks
                "click 243 219",          // Select
                "click 50 117",           // + Condition
                clicks(9, "60 141"),      // PHASE ... LIGHT
                clicks(3, "168 141"),     // = -> != -> > -> >=
                "click 200 163",
                "key a ctrl",
                "type 20",
                "screen compact.png",
                "click 230 93",           // THEN · Actions
                "click 50 117",           // + Action
                "click 200 163",
                "type Bright break",
                "click 363 218",          // Done
                "click 251 218",          // Save
                "break 0 63 0",
                "stop"));

        // Without a size line the run draws at 427 x 240, so this script's coordinates differ from
        // the 800 x 450 tests.
        List<String> compact = Frames.of(out).get(0);
        assertTrue(Frames.drawn(compact, "IF · Conditions") && Frames.drawn(compact, "THEN · Actions"), compact.toString());
        assertTrue(Frames.drawn(compact, "LIGHT") && Frames.drawn(compact, ">="), compact.toString());
        // The saved threshold is 20 as typed, and with >= the condition never holds, since no
        // light in the world reaches 20.
        JsonObject light = firstRule(run).getAsJsonArray("conditions").get(0).getAsJsonObject();
        assertEquals(20.0, light.get("number").getAsDouble());
        assertFalse(out.contains("[chat] Bright break"), "no light reaches 20: " + out);
    }

    @Test
    void valueBoxesCompleteFromTheDraftAndTheWorld(@TempDir Path run) throws Exception {
        // Three phases start with n, so Tab steps through normal, night and nightmare, then wraps
        // to normal.
        GameRun.file(run, DIR + "phases.json", "{\"defaultPhase\":\"normal\",\"phases\":[\"normal\",\"night\",\"nightmare\"]}");
        // Two backspaces turn normal into norm, and Right completes it to the first match.
        String out = GameRun.play(run, String.join("\n",
                NEW_BREAK_RULE,
                "click 50 73",            // + Condition
                "click 60 98",            // PHASE
                "click 300 98",
                "type n",
                "key tab", "screen 1.png",
                "key tab", "screen 2.png",
                "key tab", "screen 3.png",
                "key tab", "screen 4.png",
                "key backspace", "key backspace",
                "key right", "screen 5.png", // accepts the first match of "norm"
                clicks(3, "60 98"),       // AREA, VARIABLE, DIMENSION
                "click 300 98",
                "key a ctrl",
                "type minecraft:t",
                "key tab", "screen 6.png",
                "stop"));

        // Per frame, the first string starting with n or minecraft: is the box's text. "?" marks a
        // frame with none and makes the list differ.
        List<String> values = Frames.of(out).stream()
                .map(f -> f.stream().filter(s -> s.startsWith("\"n") || s.startsWith("\"minecraft:")).findFirst().orElse("?"))
                .toList();
        // minecraft:the_end is completed from the world's dimensions, not from the draft.
        assertEquals(List.of("\"normal\"", "\"night\"", "\"nightmare\"", "\"normal\"", "\"normal\"", "\"minecraft:the_end\""),
                values, out);
        assertFalse(out.contains("[error]"), out);
    }

    @Test
    void soundDetailOfOnlyACommaChangesNothing(@TempDir Path run) throws Exception {
        // A lone comma gives neither volume nor pitch. The action saves with volume 1.0 and no
        // error is printed.
        String out = GameRun.play(run, String.join("\n",
                NEW_BREAK_RULE,
                "click 50 145",           // + Action
                clicks(2, "50 168"),      // SEND_PLAYER_MESSAGE -> BROADCAST -> PLAY_SOUND
                "click 650 168",          // Volume,pitch
                "key a ctrl",
                "type ,",
                "click 736 428",          // Done
                "click 548 428",          // Save all
                "stop"));

        assertFalse(out.contains("[error]"), out);
        JsonObject sound = firstRule(run).getAsJsonArray("actions").get(0).getAsJsonObject();
        assertEquals("PLAY_SOUND", sound.get("type").getAsString());
        assertEquals(1.0, sound.get("volume").getAsDouble());
    }
}
