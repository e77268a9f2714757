/*
 * Checks that the rule list marks rules whose structure Structurify has disabled, using the draw
 * output of the rule screen. marked() takes the y position of every "disabled" label, then returns
 * the quoted minecraft: ids drawn at those same y positions. It skips zombie ids, so only
 * structure ids remain, in draw order.
 */
package net.quameno.encounter.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameRun;

/** Structures turned off in Structurify are marked in the rule screen's list, and nowhere else. */
class StructurifyCompatGameTest {
    /**
     * Three zombie DENY rules that differ only in their structure, so each row's structure alone
     * decides whether it is marked.
     */
    private static final String RULES = "[{\"id\":\"v\",\"mobId\":\"minecraft:zombie\",\"action\":\"DENY\",\"structure\":\"minecraft:village_plains\"},"
            + "{\"id\":\"p\",\"mobId\":\"minecraft:zombie\",\"action\":\"DENY\",\"structure\":\"minecraft:desert_pyramid\"},"
            + "{\"id\":\"m\",\"mobId\":\"minecraft:zombie\",\"action\":\"DENY\",\"structure\":\"minecraft:mansion\"}]";
    /** Opens the rule list (key K, then its Rules tab) and draws it. */
    private static final String OPEN_RULES = "key K\ntick\nclick 85 222\nscreen\n";

    /** The structure ids of the rule rows that carry the "disabled" marker (drawn on the same line). */
    private static List<String> marked(String out) {
        List<String> lines = out.lines().filter(l -> l.startsWith("[draw] ")).toList();
        // Draw lines have the form "[draw] x y text", so split index 2 is the y value that pairs a
        // marker with its row.
        List<String> ys = lines.stream().filter(l -> l.endsWith(" \"disabled\"")).map(l -> l.split(" ")[2]).toList();
        return lines.stream().filter(l -> l.matches("\\[draw\\] \\d+ \\d+ \"minecraft:[a-z_]+\"") && ys.contains(l.split(" ")[2])
                && !l.contains("zombie")).map(l -> l.substring(l.indexOf('"') + 1, l.length() - 1)).toList();
    }

    @Test
    void disabledStructuresAndNamespacelessEntryAreMarked(@TempDir Path run) throws Exception {
        GameRun.file(run, "config/encounterdirector/rules.json", RULES);
        // The disable line for village_plains has no namespace, yet the rule's
        // minecraft:village_plains must still be marked. The mansion, not disabled, stays
        // unmarked.
        String out = GameRun.play(run, "structurify disable minecraft:desert_pyramid\nstructurify disable village_plains\n" + OPEN_RULES,
                "structurify");
        assertTrue(out.contains("[screen] SpawnControlScreen"), out);
        assertEquals(List.of("minecraft:village_plains", "minecraft:desert_pyramid"), marked(out));
    }

    @Test
    void nothingIsMarkedWithoutStructurifyAndRulesStillApplyWithIt(@TempDir Path run) throws Exception {
        GameRun.file(run, "config/encounterdirector/rules.json", RULES);
        // This run passes no "structurify" argument, and nothing is marked even though every
        // structure is switched off.
        String absent = GameRun.play(run, "structurify all off\n" + OPEN_RULES);
        assertTrue(absent.contains("[screen] SpawnControlScreen"), absent);
        assertEquals(List.of(), marked(absent));
        String present = GameRun.play(run, "structurify all off\nstructure minecraft:village_plains -5 60 -5 5 70 5\n"
                + "/ed test minecraft:zombie\n" + OPEN_RULES, "structurify");
        // With the argument all three rules are marked, in rule order, yet /ed test inside the
        // village is still decided by rule v.
        assertEquals(List.of("minecraft:village_plains", "minecraft:desert_pyramid", "minecraft:mansion"), marked(present));
        assertTrue(present.contains("[chat] Structure: minecraft:village_plains\n[chat] Deciding rule: v (priority 0): DENY"), present);
    }
}
