/*
 * Tests RuleSession directly, with no game running. A session is built from spawn, spawner and
 * loot lists plus a saver. The tests edit its public rules list in place and call markDirty after
 * each change, so the session can snapshot it for undo and redo. Two saver shapes appear: a
 * three-argument local saver that runs at once, and a four-argument server sender that also gets a
 * numeric request id, whose answer arrives later through onSaveResult.
 */
package net.quameno.encounter.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.quameno.encounter.config.LootRule;
import net.quameno.encounter.config.SpawnRule;
import net.quameno.encounter.config.SpawnerRule;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The editor's session: undo and redo over snapshots, the unsaved mark, and local and server saves. */
class RuleSessionTest {
    private static List<String> mobs(RuleSession s) {
        // Reads the live list, so it reflects the state after any undo or redo.
        return s.rules.stream().map(r -> r.mobId).toList();
    }

    private static RuleSession local(List<List<SpawnRule>> saved) {
        // Starts from one zombie DENY rule. The saver records a new list for each save, so later
        // changes to the session list do not alter what was recorded.
        return new RuleSession(List.of(new SpawnRule("minecraft:zombie", SpawnRule.Action.DENY)), List.of(), List.of(),
                (rules, spawners, loot) -> saved.add(new ArrayList<>(rules)));
    }

    @Test
    void undoAndRedoStepOverRealChangesOnlyAndANewEditDropsRedo() {
        RuleSession s = local(new ArrayList<>());
        assertFalse(s.isDirty());
        // Only the initial snapshot exists, so Ctrl+Z reports that it handled nothing.
        assertFalse(s.handleShortcut(GLFW.GLFW_KEY_Z, GLFW.GLFW_MOD_CONTROL), "nothing to undo");

        s.rules.add(new SpawnRule("minecraft:pig", SpawnRule.Action.DENY));
        s.markDirty();
        s.markDirty();                            // no change since the last snapshot: no step
        // A second real change, so the pig insert and this priority edit become separate undo
        // steps.
        s.rules.get(1).priority = 7;
        s.markDirty();
        assertTrue(s.isDirty());

        assertTrue(s.handleShortcut(GLFW.GLFW_KEY_Z, GLFW.GLFW_MOD_CONTROL));
        // The first undo reverts only the priority, back to 0, and leaves the pig in place.
        assertEquals(0, s.rules.get(1).priority);
        assertTrue(s.undo());
        assertEquals(List.of("minecraft:zombie"), mobs(s));
        assertFalse(s.undo(), "the first state is never undone");

        assertTrue(s.handleShortcut(GLFW.GLFW_KEY_Y, GLFW.GLFW_MOD_CONTROL));
        assertEquals(List.of("minecraft:zombie", "minecraft:pig"), mobs(s));
        s.rules.remove(0);
        s.markDirty();
        // The redo restored the pig. Removing the zombie and marking discards the redo step that
        // still held the priority edit.
        assertFalse(s.redo(), "a new edit drops the redo steps");
        assertFalse(s.handleShortcut(GLFW.GLFW_KEY_Z, 0), "Z without Ctrl is not a shortcut");
    }

    @Test
    void aLocalSaveClearsTheMarkAndAFailedOneKeepsItWithTheError() {
        List<List<SpawnRule>> saved = new ArrayList<>();
        RuleSession s = local(saved);
        s.rules.clear();
        s.markDirty();
        boolean[] continued = {false};
        // The local saver runs inside the call, so the saved empty list, the cleared mark and the
        // continuation can all be checked right after it.
        s.saveThen(() -> continued[0] = true);
        assertEquals(List.of(List.of()), saved);
        assertFalse(s.isDirty());
        assertTrue(continued[0]);

        RuleSession failing = new RuleSession(List.of(), List.of(), List.of(),
                (rules, spawners, loot) -> { throw new IllegalStateException("disk full"); });
        failing.rules.add(new SpawnRule("minecraft:pig", SpawnRule.Action.DENY));
        failing.markDirty();
        continued[0] = false;
        failing.saveThen(() -> continued[0] = true);
        assertTrue(failing.isDirty());
        assertEquals("disk full", failing.saveError());
        assertFalse(continued[0]);
    }

    @Test
    void aServerSaveWaitsForItsOwnAnswerAndEditsMadeMeanwhileStayUnsaved() {
        List<Long> sent = new ArrayList<>();
        List<List<SpawnRule>> sentRules = new ArrayList<>();
        RuleSession s = new RuleSession(List.of(new SpawnRule("minecraft:zombie", SpawnRule.Action.DENY)),
                List.of(new SpawnerRule("minecraft:husk", "minecraft:overworld")), List.of(new LootRule()),
                (rules, spawners, loot, id) -> { sent.add(id); sentRules.add(rules); });
        s.markDirty();
        int[] continued = {0};
        s.saveThen(() -> continued[0]++);
        s.save();                                 // while one is pending, nothing more is sent
        assertEquals(1, sent.size());
        assertTrue(s.savePending());
        assertNotSame(s.rules.get(0), sentRules.get(0).get(0), "the server gets copies");

        // An answer carrying another id leaves the save pending; only the id that was sent settles
        // it.
        s.onSaveResult(sent.get(0) + 1, true, "");   // not its answer
        assertTrue(s.savePending());
        s.rules.get(0).priority = 3;               // edited while waiting
        s.markDirty();
        // Its own answer ends the wait. The priority edit was made after sending and was not part
        // of that save, so the session stays dirty and the continuation does not run.
        s.onSaveResult(sent.get(0), true, "");
        assertFalse(s.savePending());
        assertTrue(s.isDirty());
        assertEquals(0, continued[0]);

        s.saveThen(() -> continued[0]++);
        // sent.get(1) is the second request. A rejection with an empty message produces the fixed
        // text checked below.
        s.onSaveResult(sent.get(1), false, "");
        assertEquals("Server rejected rule save", s.saveError());
        assertTrue(s.isDirty());

        s.saveThen(() -> continued[0]++);
        s.onSaveResult(sent.get(2), true, "");
        assertFalse(s.isDirty());
        assertEquals("", s.saveError());
        // Of the three continuations, only the last save's ran: it was accepted with no edit since
        // it was sent.
        assertEquals(1, continued[0]);
    }
}
