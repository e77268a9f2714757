/*
 * Loads the spawn rule list from a JSON file in the config directory, keeps it in an in-memory
 * list guarded by a lock, and compiles it into per-mob lookup indexes and gate flags. load and
 * setRules (through save) both end in rebuildIndexLocked. That step clears the candidate cache,
 * sorts rules into exact-id, namespace-wildcard and any-mob buckets, recomputes the flags and
 * bumps the generation counter. getCandidates then merges those buckets for one mob id and caches
 * the priority-sorted result until the next rebuild. getRules and setRules pass copies in both
 * directions, so edits to returned rules take effect only when they are handed back through
 * setRules.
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.fml.loading.FMLPaths;
import net.quameno.encounter.engine.Conditions;
import net.quameno.encounter.engine.DensityCap;

import org.slf4j.Logger;

/** Persists and indexes the rule set. */
public final class SpawnConfig {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * TypeToken keeps the generic List<SpawnRule> type, so Gson builds SpawnRule objects rather
     * than plain maps.
     */
    private static final Type LIST_TYPE = new TypeToken<List<SpawnRule>>(){}.getType();

    /**
     * Guards RULES and the three index structures; every read and write of them in this class
     * happens inside synchronized (LOCK).
     */
    private static final Object LOCK = new Object();
    private static final List<SpawnRule> RULES = new ArrayList<>();

    /**
     * Rules keyed by a full mob id such as "minecraft:zombie".
     */
    private static final Map<String, List<SpawnRule>> EXACT_INDEX = new HashMap<>();
    /**
     * Rules whose mob id ends in ":*", keyed by the text before the colon; "minecraft:*" is stored
     * under "minecraft".
     */
    private static final Map<String, List<SpawnRule>> WILDCARD_INDEX = new HashMap<>();
    /**
     * Rules with a blank mob id or "*", which are candidates for every mob.
     */
    private static final List<SpawnRule> ANY_MOB_RULES = new ArrayList<>();

    /**
     * Merged, sorted candidate lists per queried mob id, filled lazily and emptied on each
     * rebuild; a ConcurrentHashMap so getCandidates can read it without taking LOCK.
     */
    private static final Map<String, List<SpawnRule>> CANDIDATE_CACHE = new ConcurrentHashMap<>();
    /**
     * Volatile so the gate flags can be read without the lock and still show the values from the
     * latest rebuild.
     */
    private static volatile boolean HAS_RULES = false;
    private static volatile boolean HAS_DENY = false;
    private static volatile boolean HAS_DESPAWN = false;
    /**
     * Incremented once per rebuild while LOCK is held; comparing two readings shows whether the
     * rule set was rebuilt in between.
     */
    private static volatile int GENERATION = 0;
    /** Bumps whenever the in-memory rule set is rebuilt. */
    public static int generation() { return GENERATION; }

    private SpawnConfig() {}

    public static Path getConfigPath() {
        try {
            // If resolving the FML config directory throws anything, the path falls back to
            // config/encounterdirector/rules.json relative to the working directory.
            return FMLPaths.CONFIGDIR.get()
                    .resolve("encounterdirector")
                    .resolve("rules.json");
        } catch (Throwable t) {
            return Path.of("config", "encounterdirector", "rules.json");
        }
    }

    public static void load() {
        Path path = getConfigPath();
        try {
            // A missing file is created holding an empty JSON array, and the in-memory set is
            // reset so the indexes and flags reflect no rules.
            if (!Files.exists(path)) {
                Files.createDirectories(path.getParent());
                Files.writeString(path, "[]\n", StandardCharsets.UTF_8);
                synchronized (LOCK) {
                    RULES.clear();
                    rebuildIndexLocked();
                }
                LOGGER.info("Created empty spawn rules configuration at {}", path);
                return;
            }

            // The whole file is parsed before the lock is taken, so a read or parse error jumps to
            // the catch with RULES untouched and the previous rule set still in effect.
            List<SpawnRule> loaded = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), LIST_TYPE);

            synchronized (LOCK) {
                RULES.clear();
                if (loaded != null) {
                    for (SpawnRule r : loaded) {
                        if (r == null) continue;
                        if (r.id == null || r.id.isBlank()) {
                            // A rule with no id gets the first 8 characters of a random UUID so
                            // that log warnings can name it; the id reaches disk only on the next
                            // save.
                            r.id = UUID.randomUUID().toString().substring(0, 8);
                        }
                        RULES.add(r);
                    }
                }
                rebuildIndexLocked();
            }
            LOGGER.info("Loaded {} spawn rules from {}", RULES.size(), path);

            // Warn about rules that can never match, so a typo in rules.json
            // doesn't fail quietly.
            for (SpawnRule r : getRules()) {
                String why = impossibleReason(r);
                if (why != null) LOGGER.warn("Rule [{}] can never match: {}", r.id, why);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to load spawn rules from {}", path, e);
        }
    }

    /**
     * Write the rule set to disk via temp file + atomic move, so a crash
     * mid-write can never leave rules.json truncated.
     */
    public static void save() {
        String json;
        synchronized (LOCK) {
            // Serialising and rebuilding in one locked step means the written JSON matches exactly
            // the rules the indexes are built from; this rebuild is also what makes rules passed
            // to setRules visible to lookups.
            json = GSON.toJson(RULES, LIST_TYPE);
            rebuildIndexLocked();
        }
        Path path = getConfigPath();
        try {
            Files.createDirectories(path.getParent());
            Path tempPath = path.resolveSibling("rules.json.tmp");
            Files.writeString(tempPath, json + "\n", StandardCharsets.UTF_8);
            try {
                Files.move(tempPath, path, StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (Exception atomicFailed) {
                // Some filesystems reject the atomic flag; a plain replace is
                // still safer than writing the real file directly.
                Files.move(tempPath, path, StandardCopyOption.REPLACE_EXISTING);
            }
            LOGGER.info("Saved {} spawn rules to {}", RULES.size(), path);
        } catch (Exception e) {
            LOGGER.error("Failed to save spawn rules to {}", path, e);
        }
    }

    /** Snapshot of the compiled rule set. */
    public record IndexStats(int rules, int enabled, int exactMobs, int wildcardNamespaces,
                             int anyMobRules, int cachedMobs, int impossible) {}

    /**
     * Counts are taken under the lock so they agree with the index sizes read in the same call;
     * cachedMobs is the number of distinct ids looked up since the last rebuild.
     */
    public static IndexStats stats() {
        synchronized (LOCK) {
            int on = 0;
            int bad = 0;
            for (SpawnRule r : RULES) {
                if (r.enabled) on++;
                if (isImpossible(r)) bad++;
            }
            return new IndexStats(RULES.size(), on, EXACT_INDEX.size(), WILDCARD_INDEX.size(),
                    ANY_MOB_RULES.size(), CANDIDATE_CACHE.size(), bad);
        }
    }

    /** True if the rule can never match. */
    public static boolean isImpossible(SpawnRule r) {
        // Runs the same checks in the same order as impossibleReason. A bound left null is
        // unconstrained and skips its check; minY 64 with maxY 10 fails the first one.
        if (r.minY != null && r.maxY != null && r.minY > r.maxY) return true;
        if (r.minLight != null && r.maxLight != null && r.minLight > r.maxLight) return true;
        if (r.maxCount != null && r.maxCount <= 0) return true;
        // The scope is trimmed and compared case-insensitively against DensityCap.SCOPES; a null
        // scope is compared as an empty string.
        if (DensityCap.SCOPES.stream().noneMatch(sc -> sc.equalsIgnoreCase(
                r.countScope == null ? "" : r.countScope.trim()))) return true;
        return Conditions.invalid(r.difficulty, r.time, r.weather, r.seeSky) != null;
    }

    /** A human-readable reason the rule can never match, or null if it can. */
    public static String impossibleReason(SpawnRule r) {
        if (r.minY != null && r.maxY != null && r.minY > r.maxY) {
            return "minY " + r.minY + " is above maxY " + r.maxY;
        }
        if (r.minLight != null && r.maxLight != null && r.minLight > r.maxLight) {
            return "minLight " + r.minLight + " is above maxLight " + r.maxLight;
        }
        if (r.maxCount != null && r.maxCount <= 0) {
            return "maxCount is " + r.maxCount + "; a cap must be at least 1";
        }
        String scope = r.countScope == null ? "" : r.countScope.trim();
        if (DensityCap.SCOPES.stream().noneMatch(sc -> sc.equalsIgnoreCase(scope))) {
            return "unknown count scope \"" + scope + "\"";
        }
        // Conditions.invalid returns the offending value, or null when every condition value is
        // recognised.
        String bad = Conditions.invalid(r.difficulty, r.time, r.weather, r.seeSky);
        return bad == null ? null : "unknown condition value \"" + bad + "\"";
    }

    /** Rule count currently in rules.json, or -1 if unreadable / absent. */
    public static int countOnDisk() {
        // Parses the file again without touching the in-memory set; JSON that parses to null
        // counts as 0 rules, and a read or parse failure returns -1, the same as a missing file.
        try {
            Path path = getConfigPath();
            if (!Files.exists(path)) return -1;
            List<SpawnRule> onDisk = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), LIST_TYPE);
            return onDisk == null ? 0 : onDisk.size();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Must be called with LOCK held. The candidate cache is cleared first so that no lookup keeps
     * returning lists merged from the old indexes.
     */
    private static void rebuildIndexLocked() {
        CANDIDATE_CACHE.clear();
        EXACT_INDEX.clear();
        WILDCARD_INDEX.clear();
        ANY_MOB_RULES.clear();

        for (SpawnRule rule : RULES) {
            // Each rule lands in exactly one bucket: a blank or "*" id goes to any-mob, "ns:*"
            // goes to the wildcard bucket under ns, and any other id goes to the exact bucket
            // under the trimmed id.
            String mob = rule.mobId == null ? "" : rule.mobId.trim();
            if (mob.isEmpty() || mob.equals("*")) {
                ANY_MOB_RULES.add(rule);
            } else if (mob.endsWith(":*")) {
                String ns = mob.substring(0, mob.indexOf(':'));
                WILDCARD_INDEX.computeIfAbsent(ns, k -> new ArrayList<>()).add(rule);
            } else {
                EXACT_INDEX.computeIfAbsent(mob, k -> new ArrayList<>()).add(rule);
            }
        }

        // Every bucket is sorted by descending priority, so priority 10 precedes 5. Disabled rules
        // are indexed too, because enabled is not checked here.
        Comparator<SpawnRule> byPriorityDesc = (a, b) -> Integer.compare(b.priority, a.priority);
        ANY_MOB_RULES.sort(byPriorityDesc);
        for (List<SpawnRule> list : EXACT_INDEX.values()) list.sort(byPriorityDesc);
        for (List<SpawnRule> list : WILDCARD_INDEX.values()) list.sort(byPriorityDesc);

        // Derive the gate flags once per rebuild.
        boolean any = false, deny = false, despawn = false;
        // Only enabled rules set the flags. DENY sets the deny flag, and any non-null action that
        // does not decide spawning (DESPAWN or KEEP) sets the despawn flag; the loop stops once
        // both flags are set.
        for (SpawnRule rule : RULES) {
            if (!rule.enabled) continue;
            any = true;
            if (rule.action == SpawnRule.Action.DENY) deny = true;
            else if (rule.action != null && !rule.action.decidesSpawning()) despawn = true;
            if (deny && despawn) break;
        }
        HAS_RULES = any;
        HAS_DENY = deny;
        HAS_DESPAWN = despawn;
        GENERATION++;
    }

    public static boolean hasRules() { return HAS_RULES; }

    /** True if any enabled rule explicitly denies. */
    public static boolean hasDenyRules() { return HAS_DENY; }

    /** True if any enabled rule acts on existing mobs rather than deciding spawns. */
    public static boolean hasDespawnRules() { return HAS_DESPAWN; }

    /**
     * Get candidate rules for a specific mob id, highest priority first.
     * Lock-free after the first lookup for an id; the cache is cleared on every rebuild.
     */
    public static List<SpawnRule> getCandidates(String mobId) {
        // A null id is looked up as "". The exact index never holds "", so such a lookup gets only
        // any-mob rules.
        String key = mobId == null ? "" : mobId;
        List<SpawnRule> hit = CANDIDATE_CACHE.get(key);
        if (hit != null) return hit;

        synchronized (LOCK) {
            // Checked again inside the lock because another thread may have built this entry
            // between the lock-free check and acquiring LOCK.
            List<SpawnRule> cached = CANDIDATE_CACHE.get(key);
            if (cached != null) return cached;

            List<SpawnRule> exact = EXACT_INDEX.get(key);
            List<SpawnRule> wildcard = null;
            int colon = key.indexOf(':');
            // The wildcard bucket is found from the text before the first colon; an id with no
            // colon, or one that starts with a colon, gets no wildcard rules.
            if (colon > 0) wildcard = WILDCARD_INDEX.get(key.substring(0, colon));

            boolean hasExact = exact != null && !exact.isEmpty();
            boolean hasWildcard = wildcard != null && !wildcard.isEmpty();
            boolean hasAny = !ANY_MOB_RULES.isEmpty();

            if (!hasExact && !hasWildcard && !hasAny) {
                CANDIDATE_CACHE.put(key, Collections.emptyList());
                return Collections.emptyList();
            }
            if (hasExact && !hasWildcard && !hasAny) {
                // Only exact rules apply: reuse the index list itself. A rebuild
                // creates new lists rather than mutating old ones.
                CANDIDATE_CACHE.put(key, exact);
                return exact;
            }

            // Example: for "minecraft:zombie" with an exact rule at priority 5, a "minecraft:*"
            // rule at 10 and a "*" rule at 0, the merged order is 10, 5, 0. List.sort is stable,
            // so rules with equal priority keep the order exact, then wildcard, then any-mob.
            List<SpawnRule> candidates = new ArrayList<>();
            if (hasExact) candidates.addAll(exact);
            if (hasWildcard) candidates.addAll(wildcard);
            if (hasAny) candidates.addAll(ANY_MOB_RULES);
            candidates.sort((a, b) -> Integer.compare(b.priority, a.priority));

            // The same list object is returned to every later caller for this id, so modifying a
            // returned list changes what other lookups see.
            CANDIDATE_CACHE.put(key, candidates);
            return candidates;
        }
    }

    public static List<SpawnRule> getRules() {
        synchronized (LOCK) {
            List<SpawnRule> copy = new ArrayList<>(RULES.size());
            for (SpawnRule r : RULES) copy.add(r.copy());
            return copy;
        }
    }

    public static void setRules(List<SpawnRule> newRules) {
        synchronized (LOCK) {
            RULES.clear();
            if (newRules != null) {
                for (SpawnRule r : newRules) {
                    // Stores copies and drops null entries; save then serialises, rebuilds the
                    // indexes and writes the file.
                    if (r != null) RULES.add(r.copy());
                }
            }
        }
        save();
    }
}
