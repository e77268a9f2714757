/*
 * Loads the spawner rule list from spawners.json into a list guarded by a lock, using the same
 * load, save and copy-in/copy-out pattern as the spawn rule store. Each rebuild, run by load and
 * by save, groups rules by dimension id. Only enabled rules that impossibleReason accepts and that
 * name a dimension are included, and forDimension hands these lists out directly. setRules stores
 * copies and then saves, so changes reach forDimension only through that path.
 */
package net.quameno.encounter.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/** Persists and indexes the spawner rule set, sibling to SpawnConfig. */
public final class SpawnerConfig {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * TypeToken keeps the generic element type, so Gson produces SpawnerRule objects.
     */
    private static final Type LIST_TYPE = new TypeToken<List<SpawnerRule>>(){}.getType();

    private static final Object LOCK = new Object();
    private static final List<SpawnerRule> RULES = new ArrayList<>();

    /** Enabled, possible rules grouped by dimension id. */
    private static final Map<String, List<SpawnerRule>> BY_DIMENSION = new HashMap<>();

    private SpawnerConfig() {}

    public static Path getConfigPath() {
        try {
            return FMLPaths.CONFIGDIR.get()
                    .resolve("encounterdirector")
                    .resolve("spawners.json");
        } catch (Throwable t) {
            // If the FML config directory cannot be resolved, the path falls back to one relative
            // to the working directory.
            return Path.of("config", "encounterdirector", "spawners.json");
        }
    }

    public static void load() {
        Path path = getConfigPath();
        try {
            // A missing file is created holding an empty array, and the rule list and dimension
            // index are cleared to match.
            if (!Files.exists(path)) {
                Files.createDirectories(path.getParent());
                Files.writeString(path, "[]\n", StandardCharsets.UTF_8);
                synchronized (LOCK) {
                    RULES.clear();
                    rebuildLocked();
                }
                LOGGER.info("Created empty spawner configuration at {}", path);
                return;
            }

            // Parsed before the lock is taken, so a failure leaves the previously loaded rules and
            // index in place.
            List<SpawnerRule> loaded =
                    GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), LIST_TYPE);

            synchronized (LOCK) {
                RULES.clear();
                if (loaded != null) {
                    for (SpawnerRule r : loaded) {
                        if (r == null) continue;
                        // A blank id is replaced through SpawnRule.newId(); the new id reaches
                        // disk only with the next save.
                        if (r.id == null || r.id.isBlank()) r.id = SpawnRule.newId();
                        RULES.add(r);
                    }
                }
                rebuildLocked();
            }
            LOGGER.info("Loaded {} spawner rules from {}", RULES.size(), path);

            // Checks copies from getRules, so warnings are logged without holding LOCK.
            for (SpawnerRule r : getRules()) {
                String why = r.impossibleReason();
                if (why != null) LOGGER.warn("Spawner rule [{}] can never fire: {}", r.id, why);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to load spawner rules from {}", path, e);
        }
    }

    public static void save() {
        String json;
        synchronized (LOCK) {
            // Serialising and reindexing together under the lock keeps the file and the dimension
            // index built from the same rules.
            json = GSON.toJson(RULES, LIST_TYPE);
            rebuildLocked();
        }
        Path path = getConfigPath();
        try {
            Files.createDirectories(path.getParent());
            Path tmp = path.resolveSibling("spawners.json.tmp");
            Files.writeString(tmp, json + "\n", StandardCharsets.UTF_8);
            try {
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (Exception atomicFailed) {
                // If the filesystem rejects an atomic move, a plain replace is used; either way
                // the temp file sits beside the target.
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
            }
            LOGGER.info("Saved {} spawner rules to {}", RULES.size(), path);
        } catch (Exception e) {
            LOGGER.error("Failed to save spawner rules to {}", path, e);
        }
    }

    private static void rebuildLocked() {
        // Clearing the map means each rebuild creates fresh lists, so a list returned earlier by
        // forDimension keeps its old contents. Example: " the_nether " is trimmed and indexed
        // under "minecraft:the_nether".
        BY_DIMENSION.clear();
        for (SpawnerRule r : RULES) {
            if (!r.enabled || r.impossibleReason() != null) continue;
            String dim = r.dimension == null ? "" : r.dimension.trim();
            if (dim.isEmpty()) continue;    // an empty dimension never fires — keep it out
            // A path-only id ("overworld") is indexed under the full id that forDimension is asked with.
            if (dim.indexOf(':') < 0) dim = "minecraft:" + dim;
            BY_DIMENSION.computeIfAbsent(dim, k -> new ArrayList<>()).add(r);
        }
    }

    /** Enabled, possible rules for a dimension; the returned list is shared, not a copy. */
    public static List<SpawnerRule> forDimension(String dimensionId) {
        synchronized (LOCK) {
            // The lookup uses the exact key with no trimming or namespace added, so the full id
            // such as "minecraft:overworld" is needed. An unknown or null id gets an immutable
            // empty list.
            List<SpawnerRule> in = BY_DIMENSION.get(dimensionId);
            return in == null ? Collections.emptyList() : in;
        }
    }

    /** True when no enabled spawner rule can ever fire. */
    public static boolean isEmpty() {
        // Disabled, impossible and dimensionless rules are absent from the index, so this can be
        // true while RULES is not empty.
        synchronized (LOCK) { return BY_DIMENSION.isEmpty(); }
    }

    public static List<SpawnerRule> getRules() {
        synchronized (LOCK) {
            List<SpawnerRule> copy = new ArrayList<>(RULES.size());
            for (SpawnerRule r : RULES) copy.add(r.copy());
            return copy;
        }
    }

    public static void setRules(List<SpawnerRule> newRules) {
        synchronized (LOCK) {
            RULES.clear();
            if (newRules != null) {
                for (SpawnerRule r : newRules) {
                    if (r != null) RULES.add(r.copy());
                }
            }
        }
        save();
    }

    /** Snapshot of the spawner rule set. */
    public record Stats(int rules, int active, int dimensions, int impossible) {}

    public static Stats stats() {
        synchronized (LOCK) {
            // impossible counts every rule that impossibleReason rejects, enabled or not. active
            // counts enabled possible rules, including ones with a blank dimension that the index
            // leaves out, so dimensions can be 0 while active is positive.
            int active = 0, bad = 0;
            for (SpawnerRule r : RULES) {
                if (r.impossibleReason() != null) { bad++; continue; }
                if (r.enabled) active++;
            }
            return new Stats(RULES.size(), active, BY_DIMENSION.size(), bad);
        }
    }
}
