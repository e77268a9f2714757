/*
 * Drives the rule editor end to end through GameRun. Each test builds a script of size, key,
 * click, type, clipboard and screen actions, plays it against a temporary run directory, then
 * checks two things: the strings drawn in each captured screen frame and the JSON files left under
 * config/encounterdirector. The helpers turn the run's text output into per-frame string lists,
 * the last screen line, and parsed rule arrays or their mobId lists. Frames are indexed in the
 * order their screen actions appear in a script, so adding or removing a screen action shifts
 * every later frame index in that test.
 */
package net.quameno.encounter.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.GameRun;

/**
 * The rule editor in the stand-in game, driven as a player drives it: K (or the mod list's Config
 * button at the title screen), clicks, keys and typing. The window is 800 x 450, wide enough for
 * the sidebar: Mobs (170 38), Rules (170 57), Spawners (170 76), Loot (170 95); in the lists the
 * sidebar's Add is at (196 214), Edit (196 237), Duplicate (196 260), Delete (196 283); footers
 * hold Save rules at (540 432) and Back at (630 432).
 */
class RuleEditorScreensTest {
    /**
     * Path relative to the run directory: GameRun.file seeds it before a play, and GameRun.read
     * returns what the editor saved there.
     */
    private static final String RULES = "config/encounterdirector/rules.json";

    /** The strings drawn by each `screen <file>` action, without their quotes. */
    private static List<List<String>> frames(String out) {
        // Frames.of gives each frame's drawn tokens with their quote characters, and substring(1,
        // length - 1) strips one character from each end. A quoted Zombie becomes Zombie, so every
        // token is expected to start and end with a quote.
        return Frames.of(out).stream().map(f -> f.stream().map(t -> t.substring(1, t.length() - 1)).toList()).toList();
    }

    private static JsonArray json(Path run, String file) throws Exception {
        // Parses the whole file as a top-level array; getAsJsonArray throws on an object. That is
        // why mob-labels.json, which holds an object, is parsed separately in the first test.
        return JsonParser.parseString(GameRun.read(run, file)).getAsJsonArray();
    }

    private static List<String> mobIds(Path run, String file) throws Exception {
        List<String> ids = new ArrayList<>();
        // The list keeps the file's order, so an equality check on it also checks rule order. An
        // entry without mobId makes get return null and the call fails.
        for (JsonElement e : json(run, file)) ids.add(e.getAsJsonObject().get("mobId").getAsString());
        return ids;
    }

    private static String lastScreen(String out) {
        // Takes the final screen-change line up to its newline, for example "[screen] none" once
        // the editor has closed. With no such line, lastIndexOf gives -1 and substring throws.
        int at = out.lastIndexOf("[screen] ");
        return out.substring(at, out.indexOf('\n', at));
    }

    private static String play(Path run, String... actions) throws Exception {
        // Every script starts at 800 x 450 so the fixed click coordinates land on the intended
        // widgets. It ends with stop so the run finishes. Actions are joined one per line.
        return GameRun.play(run, "size 800 450\n" + String.join("\n", actions) + "\nstop");
    }

    @Test
    void mobBrowserBlocksWithBUndoesRedoesSavesThroughTheServerAndKeepsLabels(@TempDir Path run) throws Exception {
        // The zombie is blocked from the browser, labelled, and the block is undone and redone
        // before Ctrl+S saves. The three screen actions give frames 0, 1 and 2.
        String out = play(run,
                "key k", "tick",
                "key f ctrl", "type zombie",             // Ctrl+F focuses the search box
                "click 400 135", "click 400 135",       // fold and unfold the group: the list has the focus
                "key down", "key down", "key b",        // select the zombie row, B blocks it
                "key enter",                            // Enter: details
                "screen f1.png",
                "click 400 132", "type undead, night", "click 490 432",   // Edit labels, Save
                "click 555 432",                        // details: Back
                "key z ctrl", "screen f2.png",                 // undo the block
                "key y ctrl", "key s ctrl", "tick 2",   // redo, save
                "click 395 60", "screen f3.png");              // group by labels

        List<List<String>> frames = frames(out);
        // Frame 0 is the details view just after B: the zombie row carries a DENY rule and offers
        // to unblock it.
        assertTrue(frames.get(0).containsAll(List.of("Zombie", "DENY", "Unblock mob")), frames.get(0).toString());
        // After Ctrl+Z the block is gone but the trailing asterisk remains. Frame 2, taken after
        // the save, shows the same count line without it.
        assertTrue(frames.get(1).contains("1 mobs, 0 rules *"), "undone: " + frames.get(1));
        // Inside a world the save goes through the server, which reports its counts in chat. The
        // title-screen test checks that this line is absent.
        assertTrue(out.contains("[chat] Saved 1 spawn rules and 0 spawner rules."), "the server saved");
        // Frame 2 is grouped by labels, so each label is drawn as a group header with a leading #.
        assertTrue(frames.get(2).containsAll(List.of("1 mobs, 1 rules", "#night", "#undead", "Unblock")), frames.get(2).toString());

        // Only the redone block is saved: a single DENY rule under the namespaced zombie id.
        JsonObject rule = json(run, RULES).get(0).getAsJsonObject();
        assertEquals("minecraft:zombie", rule.get("mobId").getAsString());
        assertEquals("DENY", rule.get("action").getAsString());
        assertEquals(1, json(run, RULES).size());
        JsonObject labels = JsonParser.parseString(GameRun.read(run, "config/encounterdirector/mob-labels.json")).getAsJsonObject();
        // Labels are stored in the typed order, split at the comma and without the space, so
        // "undead, night" becomes ["undead","night"].
        assertEquals("[\"undead\",\"night\"]", labels.get("minecraft:zombie").toString());
    }

    @Test
    void mobBrowserKeepsGroupsClosedDuringASearchWhenItComesBack(@TempDir Path run) throws Exception {
        // The search narrows the list to the cow and its creature group is folded. A trip into UI
        // settings and out through Cancel must bring the browser back with that fold kept.
        String out = play(run,
                "key k", "tick",
                "click 340 60",                         // group by category
                "click 400 38", "type cow",
                "click 400 135",                        // close the "creature" group
                "click 640 38", "click 550 432",        // UI settings, Cancel
                "screen f4.png");

        List<String> frame = frames(out).get(0);
        // ▸ marks a folded group, so the header is drawn while the Cow row under it is not.
        assertTrue(frame.contains("creature") && frame.contains("▸"), frame.toString());
        assertFalse(frame.contains("Cow"), "the closed group stays closed: " + frame);
    }

    @Test
    void ruleListMovesDuplicatesDeletesSwitchesFiltersPastesAndAsksBeforeLeaving(@TempDir Path run) throws Exception {
        // Seeds three rules in the order zombie, skeleton, creeper. Only r2 has a rate and a
        // priority.
        GameRun.file(run, RULES, """
                [{"id":"r1","mobId":"minecraft:zombie","action":"DENY"},
                 {"id":"r2","mobId":"minecraft:skeleton","action":"RATE","rate":50,"priority":5},
                 {"id":"r3","mobId":"minecraft:creeper","action":"DESPAWN"}]""");
        // Frames 0, 1 and 2 come from the three screen actions below, in script order.
        String out = play(run,
                "key k", "tick",
                "click 170 57",                         // Rules
                "click 400 160", "click 154 312",       // select the creeper rule, move it to the top
                "click 196 260", "click 196 283",       // duplicate it, delete the copy
                "click 627 78",                         // switch the first rule off
                "click 455 54", "screen f5.png",               // Disabled chip
                "click 275 54", "click 400 36", "type skel", "screen f6.png",   // All chip, search
                "key a ctrl", "key backspace",
                "clipboard {\"mobId\":\"minecraft:pig\",\"action\":\"DENY\",\"priority\":3}",
                "click 215 341",                        // Paste
                "click 170 76", "click 170 57",         // to Spawners and back: the same session
                "click 630 432", "screen f7.png",              // Back: unsaved prompt
                "click 500 246",                        // Keep editing
                "click 540 432", "tick 2",              // Save rules
                "click 630 432");                       // Back: nothing unsaved, the editor closes

        List<List<String>> frames = frames(out);
        // Frame 0 has the Disabled chip on. Only the creeper shows, because it was moved to the
        // top and then switched OFF. Its copy was deleted, so the total stays 3.
        assertTrue(frames.get(0).containsAll(List.of("1 of 3 shown, 3 rules in total *", "minecraft:creeper", "OFF")),
                frames.get(0).toString());
        // Frame 1 uses the All chip with the search "skel", which again leaves one of the three
        // rules shown.
        assertTrue(frames.get(1).contains("1 of 3 shown, 3 rules in total *") && frames.get(1).contains("minecraft:skeleton"),
                frames.get(1).toString());
        assertTrue(out.contains("[actionbar] Rule pasted from the clipboard."));
        assertTrue(frames.get(2).containsAll(List.of("Unsaved changes", "Save & leave", "Discard", "Keep editing")),
                frames.get(2).toString());
        // Once the save has cleared the unsaved state, Back closes the editor without the prompt,
        // so the last screen line reads none.
        assertEquals("[screen] none", lastScreen(out));

        // Trace of the order: moving the creeper first gives creeper, zombie, skeleton, and the
        // pasted pig ends up ahead of all three.
        assertEquals(List.of("minecraft:pig", "minecraft:creeper", "minecraft:zombie", "minecraft:skeleton"), mobIds(run, RULES));
        // Index 1 is the creeper, switched off before the save, so it is written with enabled
        // false.
        assertFalse(json(run, RULES).get(1).getAsJsonObject().get("enabled").getAsBoolean());
    }

    @Test
    void spawnRuleEditorPicksABiomeProbesCopiesAndIsUndoneRedoneAndSaved(@TempDir Path run) throws Exception {
        // Frames 0, 1 and 2 are the refused add, the probe result and the list after the undo.
        String out = play(run,
                "key k", "tick",
                "click 170 57", "click 196 214",        // Rules, Add
                "click 400 83", "type zombie",
                "click 460 432", "screen f8.png",              // Add to draft: not a mob id
                "click 400 83", "key a ctrl", "type minecraft:zombie",
                "click 250 127",                        // open "Where and when"
                "click 576 171", "type des",            // the biome's id picker, searched
                "click 400 144", "click 480 432",       // minecraft:desert, Select
                "click 245 432", "tick", "screen f9.png",      // Probe
                "key escape",
                "click 320 432",                        // Copy JSON
                "click 460 432",                        // Add to draft
                "key z ctrl", "screen f10.png",
                "key y ctrl", "click 540 432", "tick 2");

        List<List<String>> frames = frames(out);
        // A bare "zombie" fails the mob id check, so the first Add to draft adds nothing and the
        // error is drawn instead.
        assertTrue(frames.get(0).contains("Mob must be an id like minecraft:zombie, a namespace like minecraft:*, or *."),
                frames.get(0).toString());
        assertTrue(out.contains("[screen] ProbeResultScreen"));
        // The probe compares the rule's desert biome with the player's plains and names Biome as
        // the condition that does not match.
        assertTrue(frames.get(1).containsAll(List.of("Rule Probe", "minecraft:desert", "here: minecraft:plains", "No match here: Biome")),
                frames.get(1).toString());
        assertTrue(out.contains("[clipboard] {") && out.contains("\"biome\": \"minecraft:desert\""), "copied as JSON");
        // Ctrl+Z right after Add to draft empties the list again: 0 of 0, with the unsaved
        // asterisk.
        assertTrue(frames.get(2).contains("0 of 0 shown, 0 rules in total *"), "undone: " + frames.get(2));

        // Ctrl+Y brought the rule back before Save, so the file holds it with the biome chosen in
        // the picker.
        JsonObject rule = json(run, RULES).get(0).getAsJsonObject();
        assertEquals("minecraft:zombie", rule.get("mobId").getAsString());
        assertEquals("minecraft:desert", rule.get("biome").getAsString());
    }

    @Test
    void spawnerAndLootRulesAreAddedInTheirEditorsAndSaved(@TempDir Path run) throws Exception {
        // Frames 0 and 1 are the refused loot rule and the loot list after the bone drop is added.
        String out = play(run,
                "key k", "tick",
                "click 170 76", "click 196 214",        // Spawners, Add
                "click 400 83", "type minecraft:skeleton",
                "click 470 432",                        // Add to draft
                "click 170 95", "click 196 214",        // Loot, Add
                "click 586 83", "type zombie", "click 400 84", "click 480 432",   // mob picker
                "click 470 432", "screen f11.png",              // Add to draft without an item
                "click 402 127", "type bone", "click 400 84", "click 480 432",    // item picker
                "click 470 432", "screen f12.png",              // Add to draft
                "click 540 432", "tick 2");

        List<List<String>> frames = frames(out);
        // A loot rule whose action is ADD is refused while its drops are empty.
        assertTrue(frames.get(0).contains("action ADD needs at least one item"), frames.get(0).toString());
        assertTrue(frames.get(1).containsAll(List.of("Loot Rules", "minecraft:zombie", "add")), frames.get(1).toString());
        // The server's chat count names only spawn and spawner rules, so the loot rule is checked
        // through loot.json below.
        assertTrue(out.contains("[chat] Saved 0 spawn rules and 1 spawner rules."));

        assertEquals(List.of("minecraft:skeleton"), mobIds(run, "config/encounterdirector/spawners.json"));
        JsonObject loot = json(run, "config/encounterdirector/loot.json").get(0).getAsJsonObject();
        assertEquals("minecraft:zombie", loot.get("mobId").getAsString());
        // The item found by searching "bone" is stored with its namespace as the first entry of
        // drops.
        assertEquals("minecraft:bone", loot.getAsJsonArray("drops").get(0).getAsJsonObject().get("item").getAsString());
    }

    @Test
    void presetIsAddedAndImportAllAddsTheChangedClipboardsRules(@TempDir Path run) throws Exception {
        // One existing zombie rule, so positions in the saved file tell the preset's rule and the
        // imported rule apart.
        GameRun.file(run, RULES, "[{\"id\":\"r1\",\"mobId\":\"minecraft:zombie\",\"action\":\"DENY\"}]");
        String out = play(run,
                "key k", "tick",
                "click 180 237",                        // browser sidebar: Presets
                "screen f13.png",
                "click 400 55", "click 490 432",        // "Block Creeper Natural Spawns", Use preset
                "click 460 432",                        // Add to draft: back in the spawn rule list
                "click 170 341", "click 210 432",       // Presets, Export All
                "clipboard {\"spawnRules\":[{\"mobId\":\"minecraft:pig\",\"action\":\"DENY\"}],"
                        + "\"lootRules\":[{\"mobId\":\"minecraft:cow\",\"action\":\"CLEAR\",\"drops\":[]}]}",
                "click 170 341", "click 290 432",       // Presets, Import All
                "screen f14.png",
                "click 540 432", "tick 2");

        List<List<String>> frames = frames(out);
        // Frame 0 is the preset list: six presets, one of them a spawner preset.
        assertTrue(frames.get(0).containsAll(List.of("Rule Presets", "Presets: 6", "Night Blaze Ambush (Spawner)")),
                frames.get(0).toString());
        // Export All writes the whole draft to the clipboard before its action bar line. The text
        // between the two lines must hold both the seeded zombie and the creeper from the preset.
        String exported = out.substring(out.indexOf("[clipboard] "), out.indexOf("[actionbar] All rules copied"));
        assertTrue(exported.contains("\"minecraft:zombie\"") && exported.contains("\"minecraft:creeper\""), exported);
        assertTrue(out.contains("[actionbar] Rules imported from the clipboard."));
        // Frame 1 shows the three spawn rules: zombie, creeper and pig. The total of 4 is one more
        // than that, matching the one imported loot rule.
        assertTrue(frames.get(1).contains("3 of 3 shown, 4 rules in total *"), frames.get(1).toString());

        // The import appends after the existing rules: zombie, then the preset's creeper, then the
        // clipboard's pig.
        assertEquals(List.of("minecraft:zombie", "minecraft:creeper", "minecraft:pig"), mobIds(run, RULES));
        // The preset's rule is the one saved with spawnType NATURAL.
        assertEquals("NATURAL", json(run, RULES).get(1).getAsJsonObject().get("spawnType").getAsString());
        assertEquals(List.of("minecraft:cow"), mobIds(run, "config/encounterdirector/loot.json"));
    }

    @Test
    void atTheTitleScreenTheEditorWritesTheLocalFiles(@TempDir Path run) throws Exception {
        // "menu" leaves the world for the title screen, and the editor opened from there saves
        // straight to the local files.
        String out = play(run,
                "menu",
                "config",                               // the mod list's Config button
                "click 400 38", "type zombie", "click 600 167",   // search, Block
                "click 540 432",                        // Save rules
                "key escape");

        assertTrue(out.contains("[screen] MobBrowserScreen"));
        // No server took part, so no chat count is printed even though the file is written.
        assertFalse(out.contains("[chat] Saved"), "no server took part");
        // Escape here returns to the title screen, whereas leaving inside a world ends with no
        // screen.
        assertEquals("[screen] TitleScreen", lastScreen(out));
        assertEquals(List.of("minecraft:zombie"), mobIds(run, RULES));
    }

    @Test
    void rulesWithAnUnknownActionAreListed(@TempDir Path run) throws Exception {
        // Both actions are lowercase "deny", and the list must still load and show both rules.
        GameRun.file(run, RULES, """
                [{"id":"r1","mobId":"minecraft:zombie","action":"deny","enabled":false},
                 {"id":"r2","mobId":"minecraft:pig","action":"deny"}]""");
        String out = play(run, "menu", "config", "click 170 57", "screen f8.png");   // at the title screen: Rules

        List<String> frame = frames(out).get(0);
        // "?" is shown in place of the unrecognised action. ON and OFF still follow enabled: the
        // zombie's false gives OFF, and the pig, with no flag, is ON.
        assertTrue(frame.containsAll(List.of("minecraft:zombie", "minecraft:pig", "OFF", "ON", "?")), out);
        // Listing these rules must not print any error line.
        assertFalse(out.contains("[error]"), out);
    }
}
