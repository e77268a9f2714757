/*
 * Reads, validates and writes four JSON files under the encounterdirector config directory, then
 * publishes them as a compiled Snapshot held in a volatile field. load reads each file, creating
 * it from defaults if it is absent. validate checks limits and fills in nulls in place, and
 * compile indexes enabled rules by trigger. A failed load logs the error and keeps the previous
 * snapshot. save validates before writing anything, writes each file through a temp-file move,
 * then swaps the snapshot. load, save and saveCurrent are synchronized so that generation
 * increases by one per successful publish, while get reads without locking.
 */
package net.quameno.encounter.gameplay;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

public final class GameplayConfig {
    public static final int SCHEMA_VERSION = 1;
    /**
     * HTML escaping is off, so characters such as < and = in messages are written literally rather
     * than as unicode escapes.
     */
    public static final Gson JSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Volatile so other threads calling get see each newly published snapshot; it starts as a
     * compiled empty configuration at generation 0.
     */
    private static volatile Snapshot snapshot = Snapshot.empty();

    public record Snapshot(PhasesFile phases, AreasFile areas, VariablesFile variables, EventsFile events,
                           AreaIndex areaIndex, Map<TriggerType, List<GameplayRule>> ruleIndex,
                           int generation) {
        /**
         * Built through compile, so even the empty snapshot has an empty rule list for every
         * trigger.
         */
        static Snapshot empty() {
            return GameplayConfig.compile(new PhasesFile(), new AreasFile(), new VariablesFile(), new EventsFile(), 0);
        }
    }
    /**
     * These field defaults are what readOrCreate writes when a file is missing.
     */
    public static final class PhasesFile { public int schemaVersion = SCHEMA_VERSION; public String defaultPhase = "normal"; public boolean persistActivePhase = true; public List<String> phases = new ArrayList<>(List.of("normal")); }
    public static final class AreasFile { public int schemaVersion = SCHEMA_VERSION; public List<AreaDefinition> areas = new ArrayList<>(); }
    public static final class VariablesFile { public int schemaVersion = SCHEMA_VERSION; public List<VariableDefinition> variables = new ArrayList<>(); }
    public static final class EventsFile { public int schemaVersion = SCHEMA_VERSION; public boolean statisticsEnabled = true; public List<GameplayRule> rules = new ArrayList<>(); }

    private GameplayConfig() {}
    public static Snapshot get() { return snapshot; }
    public static Path directory() {
        // If FMLPaths cannot supply the directory, for any Throwable, a relative
        // config/encounterdirector path is used instead.
        try { return FMLPaths.CONFIGDIR.get().resolve("encounterdirector"); }
        catch (Throwable t) { return Path.of("config", "encounterdirector"); }
    }

    public static synchronized void load() {
        try {
            Path dir = directory(); Files.createDirectories(dir);
            PhasesFile phases = readOrCreate(dir.resolve("phases.json"), PhasesFile.class, new PhasesFile());
            AreasFile areas = readOrCreate(dir.resolve("areas.json"), AreasFile.class, new AreasFile());
            VariablesFile variables = readOrCreate(dir.resolve("variables.json"), VariablesFile.class, new VariablesFile());
            EventsFile events = readOrCreate(dir.resolve("events.json"), EventsFile.class, new EventsFile());
            // validate fills in null lists, default shapes and normalized values in place, so
            // compile receives the repaired objects.
            validate(phases, areas, variables, events);
            snapshot = compile(phases, areas, variables, events, snapshot.generation + 1);
            LOGGER.info("Loaded gameplay engine: {} phases, {} areas, {} variables, {} event rules", phases.phases.size(), areas.areas.size(), variables.variables.size(), events.rules.size());
        } catch (Exception e) { LOGGER.error("Gameplay configuration rejected; keeping the last valid snapshot", e); }
    }

    /**
     * Invalid input throws IllegalArgumentException from validate before any file is touched; I/O
     * failures surface as IllegalStateException, and the snapshot is swapped only after all four
     * writes succeed.
     */
    public static synchronized void save(PhasesFile phases, AreasFile areas, VariablesFile variables, EventsFile events) {
        validate(phases, areas, variables, events);
        Path dir = directory();
        try {
            Files.createDirectories(dir);
            atomic(dir.resolve("phases.json"), JSON.toJson(phases));
            atomic(dir.resolve("areas.json"), JSON.toJson(areas));
            atomic(dir.resolve("variables.json"), JSON.toJson(variables));
            atomic(dir.resolve("events.json"), JSON.toJson(events));
            snapshot = compile(phases, areas, variables, events, snapshot.generation + 1);
        } catch (Exception e) { throw new IllegalStateException("Could not save gameplay configuration", e); }
    }

    public static synchronized void saveCurrent() {
        // Writes the live snapshot's objects back to disk, which runs validation again and bumps
        // the generation.
        Snapshot s = snapshot; save(s.phases, s.areas, s.variables, s.events);
    }

    private static <T> T readOrCreate(Path path, Class<T> type, T fallback) throws Exception {
        // A missing file is created from the fallback, and the fallback is returned. An empty file
        // makes Gson return null, which is rejected so load keeps the old snapshot.
        if (!Files.exists(path)) { atomic(path, JSON.toJson(fallback)); return fallback; }
        T value = JSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), type);
        if (value == null) throw new IllegalArgumentException(path.getFileName() + " is null");
        return value;
    }
    private static void atomic(Path path, String json) throws Exception {
        // The temp file sits beside the target, for example phases.json.tmp. An atomic replace is
        // tried first, and a plain replacing move is used if that throws.
        Path temp = path.resolveSibling(path.getFileName() + ".tmp");
        Files.writeString(temp, json + "\n", StandardCharsets.UTF_8);
        try { Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE); }
        catch (Exception ignored) { Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING); }
    }

    private static Snapshot compile(PhasesFile p, AreasFile a, VariablesFile v, EventsFile e, int generation) {
        EnumMap<TriggerType, List<GameplayRule>> index = new EnumMap<>(TriggerType.class);
        // Each trigger gets a list first, so index.get in the next line never returns null.
        for (TriggerType t : TriggerType.values()) index.put(t, new ArrayList<>());
        // Null rules, disabled rules and rules without a trigger are left out of the index but
        // stay in the events file.
        for (GameplayRule rule : e.rules) if (rule != null && rule.enabled && rule.trigger != null) index.get(rule.trigger).add(rule);
        // Each list takes the order GameplayLogic.ordered returns and is frozen with List.copyOf,
        // and the map is frozen by Map.copyOf.
        index.replaceAll((type, list) -> List.copyOf(GameplayLogic.ordered(list)));
        return new Snapshot(p, a, v, e, new AreaIndex(a.areas), Map.copyOf(index), generation);
    }

    private static void validate(PhasesFile p, AreasFile a, VariablesFile v, EventsFile e) {
        if (p == null || a == null || v == null || e == null) throw new IllegalArgumentException("Missing config section");
        if (p.phases == null) p.phases = new ArrayList<>(); if (a.areas == null) a.areas = new ArrayList<>();
        if (v.variables == null) v.variables = new ArrayList<>(); if (e.rules == null) e.rules = new ArrayList<>();
        // Counts are checked after nulls are replaced, so a missing list counts as empty.
        if (p.phases.size() > 256 || a.areas.size() > 2048 || v.variables.size() > 2048 || e.rules.size() > 4096) throw new IllegalArgumentException("Configuration exceeds safety limits");
        // unique first removes null phase names, then rejects blank, overlong or duplicate ones.
        unique(p.phases, "phase"); Set<String> names = new HashSet<>();
        for (AreaDefinition area : a.areas) {
            if (area == null || area.name == null || area.name.isBlank()) throw new IllegalArgumentException("Area name is required");
            bounded(area.name, "area name", 64); bounded(area.dimension, "area dimension", 128);
            // Duplicates are found by key, so "Spawn" and " spawn " collide.
            if (!names.add(key(area.name))) throw new IllegalArgumentException("Duplicate area: " + area.name);
            if (area.shape == null) area.shape = AreaDefinition.Shape.BOX;
            // Coordinates must be finite, radius must lie in (0, 2048] and height in (0, 4096]; a
            // radius of 0 is rejected.
            if (!Double.isFinite(area.centerX) || !Double.isFinite(area.centerY) || !Double.isFinite(area.centerZ)
                    || !Double.isFinite(area.radius) || area.radius <= 0.0D || area.radius > 2048.0D
                    || !Double.isFinite(area.height) || area.height <= 0.0D || area.height > 4096.0D) throw new IllegalArgumentException("Area " + area.name + " has invalid center/radius/height");
            area.normalize();
        }
        names.clear();
        for (VariableDefinition variable : v.variables) {
            if (variable == null || variable.name == null || variable.name.isBlank() || variable.type == null) throw new IllegalArgumentException("Variable name and type are required");
            if (!names.add(key(variable.name))) throw new IllegalArgumentException("Duplicate variable: " + variable.name);
            bounded(variable.name, "variable name", 64); bounded(variable.defaultValue, "variable default", 4096);
            // The stored default is replaced by its normalized form, so later reads see the
            // normalized text.
            variable.defaultValue = variable.normalizedDefault();
        }
        names.clear();
        for (GameplayRule rule : e.rules) {
            if (rule == null || rule.id == null || rule.id.isBlank() || rule.trigger == null) throw new IllegalArgumentException("Rule id and trigger are required");
            if (!names.add(key(rule.id))) throw new IllegalArgumentException("Duplicate rule id: " + rule.id);
            bounded(rule.id, "rule id", 64); bounded(rule.name, "rule name", 128);
            if (rule.conditions == null) rule.conditions = new ArrayList<>(); if (rule.actions == null) rule.actions = new ArrayList<>();
            if (rule.conditions.size() > 64 || rule.actions.size() > 64) throw new IllegalArgumentException("Rule row limit is 64");
            // A missing flow becomes CONTINUE.
            if (rule.flow == null) rule.flow = GameplayRule.Flow.CONTINUE;
            for (ConditionSpec condition : rule.conditions) {
                if (condition == null || condition.type == null || condition.operator == null) throw new IllegalArgumentException("Rule " + rule.id + " has an invalid condition");
                bounded(condition.key, "condition key", 128); bounded(condition.value, "condition value", 4096);
                validateCondition(condition, rule.id);
            }
            // A single counter array is shared by the whole recursive walk, so the node limit
            // applies to the tree as a whole.
            if (rule.conditionTree != null) validateNode(rule.conditionTree, rule.id, 0, new int[] { 0 });
            for (ActionSpec action : rule.actions) {
                if (action == null || action.type == null || action.operation == null || action.target == null) throw new IllegalArgumentException("Rule " + rule.id + " has an invalid action");
                bounded(action.key, "action key", 128); bounded(action.value, "action value", 8192); bounded(action.message, "action message", 8192);
                // NaN or infinite amount, volume or pitch rejects the entire configuration.
                if (!Double.isFinite(action.amount) || !Float.isFinite(action.volume) || !Float.isFinite(action.pitch)) throw new IllegalArgumentException("Rule " + rule.id + " has a non-finite action value");
            }
        }
        // A null default phase becomes empty, which skips the append below.
        if (p.defaultPhase == null) p.defaultPhase = "";
        // A default phase that is not listed is appended, compared by key (trimmed, ignoring case)
        // as unique() compares, so the default always names a known phase.
        if (!p.defaultPhase.isBlank() && p.phases.stream().noneMatch(x -> key(x).equals(key(p.defaultPhase))))
            p.phases.add(p.defaultPhase);
    }
    private static void unique(List<String> values, String kind) {
        Set<String> seen = new HashSet<>(); values.removeIf(Objects::isNull);
        for (String value : values) { if (value.isBlank()) throw new IllegalArgumentException("Blank " + kind); bounded(value, kind, 64); if (!seen.add(key(value))) throw new IllegalArgumentException("Duplicate " + kind + ": " + value); }
    }
    /**
     * Null strings pass; only non-null strings longer than max are rejected.
     */
    private static void bounded(String value, String label, int max) { if (value != null && value.length() > max) throw new IllegalArgumentException(label + " exceeds " + max + " characters"); }

    private static void validateNode(ConditionNode node, String ruleId, int depth, int[] count) {
        // Depth 0 is the root, so at most 17 levels are allowed. The counter is increased before
        // the check, so the 257th node anywhere in the tree fails.
        if (node == null || node.kind == null || depth > 16 || ++count[0] > 256) throw new IllegalArgumentException("Rule " + ruleId + " has an invalid condition tree");
        if (node.kind == ConditionNode.Kind.CONDITION) {
            if (node.condition == null || node.condition.type == null || node.condition.operator == null) throw new IllegalArgumentException("Rule " + ruleId + " has an invalid condition node");
            validateCondition(node.condition, ruleId); return;
        }
        if (node.children == null) node.children = new ArrayList<>();
        // NOT needs exactly one child, and ALL and ANY need at least one; a CONDITION node returns
        // above without looking at children.
        if (node.kind == ConditionNode.Kind.NOT && node.children.size() != 1) throw new IllegalArgumentException("NOT must contain exactly one child in rule " + ruleId);
        if ((node.kind == ConditionNode.Kind.ALL || node.kind == ConditionNode.Kind.ANY) && node.children.isEmpty()) throw new IllegalArgumentException(node.kind + " must not be empty in rule " + ruleId);
        for (ConditionNode child : node.children) validateNode(child, ruleId, depth + 1, count);
    }
    private static void validateCondition(ConditionSpec condition, String ruleId) {
        // Besides finite numbers, each block offset component and offset must lie within ±64.
        if (!Double.isFinite(condition.number) || !Double.isFinite(condition.distance) || Math.abs(condition.offsetX) > 64 || Math.abs(condition.offsetY) > 64 || Math.abs(condition.offsetZ) > 64 || Math.abs(condition.offset) > 64) throw new IllegalArgumentException("Rule " + ruleId + " has an invalid condition number or block offset");
    }
    /**
     * The single normalization behind every duplicate check here: trimmed and lower-cased with the
     * root locale, and null becomes empty.
     */
    public static String key(String s) { return s == null ? "" : s.trim().toLowerCase(Locale.ROOT); }
}
