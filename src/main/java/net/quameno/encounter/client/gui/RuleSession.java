/*
 * Holds the editable spawn, spawner and loot lists for the rule GUI, with undo and redo and saving
 * through either a local Saver or a RemoteSaver. Callers edit the public lists and then call
 * markDirty, which records a JSON snapshot of all three; undo and redo rebuild the lists from
 * those snapshots. A remote save keeps a pending request id and snapshot until onSaveResult
 * matches the server's reply by that id, or until savePending expires it after 15 seconds.
 * Structure and set-piece catalogs are separate lookup data, used to flag rules aimed at disabled
 * structures.
 */
package net.quameno.encounter.client.gui;

import com.google.gson.Gson;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.quameno.encounter.config.LootRule;
import net.quameno.encounter.config.SpawnRule;
import net.quameno.encounter.config.SpawnerRule;

import org.lwjgl.glfw.GLFW;

/**
 * Client-side rule state shared by the rule list and editor. Edits
 * change this object, history compares immutable JSON snapshots, and
 * saving is an explicit step.
 */
public final class RuleSession {
    private static final Gson HISTORY_JSON = new Gson();
    /**
     * JSON strings of the three lists. Record equality compares these strings, which is how
     * history entries and the post-save dirty check detect change.
     */
    private record State(String rules, String spawners, String loot) {}

    public interface Saver {
        void save(List<SpawnRule> rules, List<SpawnerRule> spawners, List<LootRule> loot);
    }

    /** Server-backed save. The request id is echoed back to onSaveResult. */
    public interface RemoteSaver {
        void save(List<SpawnRule> rules, List<SpawnerRule> spawners, List<LootRule> loot, long requestId);
    }

    public final List<SpawnRule> rules;
    public final List<SpawnerRule> spawners;
    public final List<LootRule> loot;
    private final Saver saver;
    private final RemoteSaver remoteSaver;
    /**
     * Seeded from the clock and pre-incremented for each remote save; pendingSaveId 0 means no
     * save is outstanding.
     */
    private long nextSaveId = System.nanoTime();
    private long pendingSaveId;
    private long pendingSince;
    /**
     * What was sent, compared with the current lists once the server confirms.
     */
    private State pendingSnapshot;
    /**
     * Continuation for the pending save; a later saveThen with a non-null continuation replaces
     * it.
     */
    private Runnable afterSave;
    private String saveError = "";
    private boolean dirty = false;
    /** Rule snapshots for undo/redo, kept as JSON. */
    private final Deque<State> undo = new ArrayDeque<>();
    private final Deque<State> redo = new ArrayDeque<>();
    /** Structure ids supplied through setStructureCatalog. */
    private List<String> structures = List.of();
    /** Disabled structure ids, lowercased; rules targeting one of these
     *  are reported by isStructureDead. */
    private Set<String> disabledStructures = Set.of();

    /** Set-piece structure ids supplied through setSetpieceCatalog. */
    private List<String> setpieces = List.of();

    /**
     * Copies the lists, so the caller's own lists are never edited, and records the starting state
     * as the first history entry.
     */
    public RuleSession(List<SpawnRule> rules, List<SpawnerRule> spawners, List<LootRule> loot, Saver saver) {
        this.rules = new ArrayList<>(rules);
        this.spawners = new ArrayList<>(spawners);
        this.loot = new ArrayList<>(loot);
        this.saver = saver;
        this.remoteSaver = null;
        remember(false);
    }

    public RuleSession(List<SpawnRule> rules, List<SpawnerRule> spawners, List<LootRule> loot, RemoteSaver saver) {
        this.rules = new ArrayList<>(rules);
        this.spawners = new ArrayList<>(spawners);
        this.loot = new ArrayList<>(loot);
        this.saver = null;
        this.remoteSaver = saver;
        remember(false);
    }

    public void setStructureCatalog(List<String> all, Collection<String> disabled) {
        this.structures = all == null ? List.of() : List.copyOf(all);
        // Lowercased with Locale.ROOT to match the normalisation in isStructureDead; null means no
        // structure is disabled.
        this.disabledStructures = disabled == null ? Set.of()
                : Set.copyOf(disabled.stream().map(s -> s.toLowerCase(Locale.ROOT)).toList());
    }

    public List<String> structures() { return structures; }

    public void setSetpieceCatalog(List<String> all) {
        this.setpieces = all == null ? List.of() : List.copyOf(all);
    }

    public List<String> setpieces() { return setpieces; }

    public Set<String> disabledStructures() { return disabledStructures; }

    /** Is this rule's structure a disabled one? Tag targets (#...)
     *  can't be checked here, so they're never flagged. */
    public boolean isStructureDead(String structure) {
        // Trims and lowercases before the lookup, so surrounding spaces and letter case do not
        // matter.
        if (structure == null || structure.isBlank()) return false;
        String s = structure.trim().toLowerCase(Locale.ROOT);
        if (s.startsWith("#")) return false;
        return disabledStructures.contains(s);
    }

    /**
     * Any new edit discards the redo history. An unchanged state adds no history entry, but the
     * session still becomes dirty.
     */
    public void markDirty() {
        dirty = true;
        remember(true);
    }

    public boolean isDirty() { return dirty; }

    /**
     * Also expires a stale request as a side effect, so polling this method drives the timeout.
     */
    public boolean savePending() {
        checkSaveTimeout();
        return pendingSaveId != 0L;
    }

    public String saveError() { return saveError; }

    private State snapshot() {
        return new State(HISTORY_JSON.toJson(rules), HISTORY_JSON.toJson(spawners), HISTORY_JSON.toJson(loot));
    }

    public int totalRuleCount() {
        return rules.size() + spawners.size() + loot.size();
    }

    public void save() {
        saveThen(null);
    }

    /** Persist and run the continuation once the save is confirmed. For a
     *  remote save it runs only after the server accepts the snapshot and
     *  nothing has changed since. */
    public void saveThen(Runnable onSuccess) {
        // While a save is in flight, no second save is sent; a non-null continuation replaces the
        // earlier one and runs only if the pending save succeeds.
        if (savePending()) {
            if (onSuccess != null) afterSave = onSuccess;
            return;
        }
        saveError = "";
        // A local save is synchronous: success clears dirty and runs the continuation at once,
        // while an exception leaves dirty unchanged and stores its message.
        if (remoteSaver == null) {
            try {
                saver.save(rules, spawners, loot);
            } catch (RuntimeException e) {
                saveError = e.getMessage() == null ? "Could not save local rules" : e.getMessage();
                return;
            }
            dirty = false;
            if (onSuccess != null) onSuccess.run();
            return;
        }
        // The id, start time and snapshot are set before sending, so a reply that arrives during
        // the send call still matches.
        long id = ++nextSaveId;
        pendingSaveId = id;
        pendingSince = System.nanoTime();
        pendingSnapshot = snapshot();
        afterSave = onSuccess;
        try {
            // Sends fresh objects parsed from the snapshot, so later edits to the session's lists
            // cannot change what the server receives.
            remoteSaver.save(List.of(HISTORY_JSON.fromJson(pendingSnapshot.rules(), SpawnRule[].class)),
                    List.of(HISTORY_JSON.fromJson(pendingSnapshot.spawners(), SpawnerRule[].class)),
                    List.of(HISTORY_JSON.fromJson(pendingSnapshot.loot(), LootRule[].class)), id);
        } catch (RuntimeException e) {
            clearPending();
            saveError = e.getMessage() == null ? "Could not send rule save" : e.getMessage();
        }
    }

    public void onSaveResult(long requestId, boolean success, String error) {
        // Ignores replies to older or timed-out requests, and any reply when nothing is pending.
        if (requestId != pendingSaveId || pendingSaveId == 0L) return;
        State submitted = pendingSnapshot;
        Runnable continuation = afterSave;
        clearPending();
        if (!success) {
            saveError = error == null || error.isBlank() ? "Server rejected rule save" : error;
            return;
        }
        // Stays dirty if the lists changed while waiting; in that case the continuation is dropped
        // rather than run against unsaved edits.
        dirty = !snapshot().equals(submitted);
        saveError = "";
        if (continuation != null && !dirty) continuation.run();
    }

    private void clearPending() {
        pendingSaveId = 0L;
        pendingSnapshot = null;
        afterSave = null;
    }

    private void checkSaveTimeout() {
        // 15_000_000_000 ns is 15 seconds. After that, the server's reply is ignored and the error
        // text says the outcome is unknown.
        if (pendingSaveId != 0L && System.nanoTime() - pendingSince > 15_000_000_000L) {
            clearPending();
            saveError = "Save unconfirmed; reopen rules to verify server state";
        }
    }

    private void remember(boolean clearRedo) {
        // A state identical to the latest entry is not stored twice, and the history keeps at most
        // 40 entries by dropping the oldest.
        State next = new State(HISTORY_JSON.toJson(rules), HISTORY_JSON.toJson(spawners), HISTORY_JSON.toJson(loot));
        if (!undo.isEmpty() && undo.peekLast().equals(next)) return;
        undo.addLast(next);
        while (undo.size() > 40) { undo.removeFirst(); }
        if (clearRedo) redo.clear();
    }

    private void restore(State state) {
        rules.clear(); rules.addAll(List.of(HISTORY_JSON.fromJson(state.rules(), SpawnRule[].class)));
        spawners.clear(); spawners.addAll(List.of(HISTORY_JSON.fromJson(state.spawners(), SpawnerRule[].class)));
        loot.clear(); loot.addAll(List.of(HISTORY_JSON.fromJson(state.loot(), LootRule[].class)));
        // Restored state counts as unsaved, even when it equals what was last saved.
        dirty = true;
    }

    public boolean undo() {
        if (undo.size() < 2) return false;
        // The current state moves to redo and the previous entry becomes current; the first entry
        // can never be undone.
        redo.addLast(undo.removeLast());
        restore(undo.peekLast());
        return true;
    }

    public boolean redo() {
        if (redo.isEmpty()) return false;
        State state = redo.removeLast();
        // The redone state becomes the top of the undo history again, so a following undo returns
        // past it.
        undo.addLast(state);
        restore(state);
        return true;
    }

    public boolean handleShortcut(int keyCode, int modifiers) {
        // Ctrl+Z undoes, Ctrl+Y redoes and Ctrl+S saves. Save always counts as handled, even if it
        // fails or only queues a continuation.
        boolean control = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
        if (!control) return false;
        if (keyCode == GLFW.GLFW_KEY_Z) return undo();
        if (keyCode == GLFW.GLFW_KEY_Y) return redo();
        if (keyCode == GLFW.GLFW_KEY_S) { save(); return true; }
        return false;
    }
}
