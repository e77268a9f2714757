/*
 * Keeps the loot rules in memory, stores them as a JSON list in the config folder, and answers
 * which rules could apply to a given mob id. RULES is the master list, and every change to it
 * under LOCK is followed by rebuildLocked. That call regroups the rules into exact-id,
 * namespace-wildcard and any-mob buckets sorted by priority, clears the per-mob CACHE and sets
 * HAS_RULES. Callers get copies from getRules and hand back a whole list through setRules, which
 * saves and so rebuilds.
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
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Loads, saves, indexes and matches {@link LootRule}s.
 */
public final class LootConfig {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type LIST_TYPE = new TypeToken<List<LootRule>>() { }.getType();

    /**
     * LOCK guards RULES and the three buckets; CACHE is a concurrent map so forMob can read it
     * without taking the lock.
     */
    private static final Object LOCK = new Object();
    private static final List<LootRule> RULES = new ArrayList<>();

    /**
     * EXACT is keyed by a full mob id, WILDCARD by the namespace of an "ns:*" id, and ANY_MOB
     * holds rules whose mob id is blank or "*".
     */
    private static final Map<String, List<LootRule>> EXACT = new HashMap<>();
    private static final Map<String, List<LootRule>> WILDCARD = new HashMap<>();
    private static final List<LootRule> ANY_MOB = new ArrayList<>();
    /**
     * Finished, priority-sorted list per mob id, emptied on every rebuild.
     */
    private static final Map<String, List<LootRule>> CACHE = new ConcurrentHashMap<>();

    /**
     * Volatile so isEmpty can read it without the lock.
     */
    private static volatile boolean HAS_RULES = false;

    private LootConfig() {}

    public static Path getConfigPath() {
        try {
            return FMLPaths.CONFIGDIR.get().resolve("encounterdirector").resolve("loot.json");
        } catch (Throwable t) {
            // Used when the FML config path cannot be obtained.
            return Path.of("config", "encounterdirector", "loot.json");
        }
    }

    /** True when no rule is enabled. */
    public static boolean isEmpty() {
        return !HAS_RULES;
    }

    public static void load() {
        Path path = getConfigPath();
        try {
            // First run writes an empty list and clears memory so the in-memory state matches the
            // new file.
            if (!Files.exists(path)) {
                Files.createDirectories(path.getParent());
                Files.writeString(path, "[]\n", StandardCharsets.UTF_8);
                synchronized (LOCK) {
                    RULES.clear();
                    rebuildLocked();
                }
                LOGGER.info("Created empty loot rules configuration at {}", path);
                return;
            }
            // Gson yields null for an empty file, which leaves RULES empty; a read or parse
            // failure throws before RULES is cleared, so the previous rules stay.
            List<LootRule> loaded = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), LIST_TYPE);
            synchronized (LOCK) {
                RULES.clear();
                if (loaded != null) {
                    for (LootRule r : loaded) {
                        if (r == null) {
                            continue;
                        }
                        // Blank ids get a fresh one so each rule can be told apart.
                        if (r.id == null || r.id.isBlank()) {
                            r.id = SpawnRule.newId();
                        }
                        // Updates configs from the original loot format, which
                        // only ever supported one or no item per rule.
                        r.migrate();
                        RULES.add(r);
                    }
                }
                rebuildLocked();
            }
            LOGGER.info("Loaded {} loot rules from {}", RULES.size(), path);
            // Rules that can never fire are only warned about; they are still loaded and indexed.
            for (LootRule r : getRules()) {
                String why = r.impossibleReason();
                if (why != null) {
                    LOGGER.warn("Loot rule [{}] can never do anything: {}", r.id, why);
                }
            }
        } catch (Exception e) {
            LOGGER.error("Failed to load loot rules from {}", path, e);
        }
    }

    public static void save() {
        String json;
        synchronized (LOCK) {
            // Serialising and rebuilding under one lock means the file and the indexes reflect the
            // same list.
            json = GSON.toJson(RULES, LIST_TYPE);
            rebuildLocked();
        }
        Path path = getConfigPath();
        try {
            Files.createDirectories(path.getParent());
            // Writing to a temp file and then moving it over means a crash mid-write does not
            // leave a half-written loot.json.
            Path tmp = path.resolveSibling("loot.json.tmp");
            Files.writeString(tmp, json + "\n", StandardCharsets.UTF_8);
            try {
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (Exception e) {
                // Fall back to a plain replace where atomic moves are unsupported.
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
            }
            LOGGER.info("Saved {} loot rules to {}", RULES.size(), path);
        } catch (Exception e) {
            LOGGER.error("Failed to save loot rules to {}", path, e);
        }
    }

    public static List<LootRule> getRules() {
        synchronized (LOCK) {
            // Deep copies, so callers can edit the result without touching the live rules or
            // indexes.
            List<LootRule> out = new ArrayList<>(RULES.size());
            for (LootRule r : RULES) {
                out.add(r.copy());
            }
            return out;
        }
    }

    public static void setRules(List<LootRule> rules) {
        synchronized (LOCK) {
            RULES.clear();
            if (rules != null) {
                for (LootRule r : rules) {
                    if (r != null) {
                        RULES.add(r.copy());
                    }
                }
            }
        }
        save();
    }

    /**
     * Rules that could apply when a mob with this id dies, highest priority first.
     * Mob-id buckets only; no conditions are checked here.
     */
    public static List<LootRule> forMob(String mobId) {
        // A null id becomes "", which has no colon, so it can only match ANY_MOB rules.
        String key = mobId == null ? "" : mobId;
        List<LootRule> hit = CACHE.get(key);
        if (hit != null) {
            return hit;
        }
        synchronized (LOCK) {
            // Checked again under the lock because another thread may have filled this key after
            // the lock-free miss.
            List<LootRule> cached = CACHE.get(key);
            if (cached != null) {
                return cached;
            }
            List<LootRule> exact = EXACT.get(key);
            List<LootRule> wild = null;
            int colon = key.indexOf(':');
            // For "minecraft:zombie" colon is 9, so WILDCARD is looked up with "minecraft"; an id
            // with no colon or a leading colon skips the wildcard bucket.
            if (colon > 0) {
                wild = WILDCARD.get(key.substring(0, colon));
            }
            boolean hasExact = exact != null && !exact.isEmpty();
            boolean hasWild = wild != null && !wild.isEmpty();
            boolean hasAny = !ANY_MOB.isEmpty();
            if (!hasExact && !hasWild && !hasAny) {
                CACHE.put(key, Collections.emptyList());
                return Collections.emptyList();
            }
            // With only an exact bucket, the bucket list is returned as is, since rebuildLocked
            // already sorted it.
            if (hasExact && !hasWild && !hasAny) {
                CACHE.put(key, exact);
                return exact;
            }
            List<LootRule> merged = new ArrayList<>();
            if (hasExact) {
                merged.addAll(exact);
            }
            if (hasWild) {
                merged.addAll(wild);
            }
            if (hasAny) {
                merged.addAll(ANY_MOB);
            }
            // Descending priority; the sort is stable, so ties keep exact, then wildcard, then
            // any-mob order. An exact rule at 0 and an any-mob rule at 5 come out any-mob first.
            merged.sort((a, b) -> Integer.compare(b.priority, a.priority));
            List<LootRule> frozen = List.copyOf(merged);
            CACHE.put(key, frozen);
            return frozen;
        }
    }

    public record Stats(int rules, int active, int mobs, int impossible) {
    }

    public static Stats stats() {
        synchronized (LOCK) {
            int on = 0;
            int bad = 0;
            for (LootRule r : RULES) {
                if (r.enabled) {
                    on++;
                }
                if (r.impossibleReason() != null) {
                    bad++;
                }
            }
            // mobs counts distinct exact ids plus wildcard namespaces, not any-mob rules;
            // impossible counts disabled rules too.
            return new Stats(RULES.size(), on, EXACT.size() + WILDCARD.size(), bad);
        }
    }

    private static void rebuildLocked() {
        CACHE.clear();
        EXACT.clear();
        WILDCARD.clear();
        ANY_MOB.clear();
        for (LootRule r : RULES) {
            // "minecraft:*" goes to WILDCARD under "minecraft", " * " trims to "*" and goes to
            // ANY_MOB, anything else is an exact id. Disabled rules are bucketed as well.
            String mob = r.mobId != null ? r.mobId.trim() : "";
            if (mob.isEmpty() || mob.equals("*")) {
                ANY_MOB.add(r);
            } else if (mob.endsWith(":*")) {
                WILDCARD.computeIfAbsent(mob.substring(0, mob.indexOf(':')), k -> new ArrayList<>()).add(r);
            } else {
                EXACT.computeIfAbsent(mob, k -> new ArrayList<>()).add(r);
            }
        }
        ANY_MOB.sort((a, b) -> Integer.compare(b.priority, a.priority));
        for (List<LootRule> l : EXACT.values()) {
            l.sort((a, b) -> Integer.compare(b.priority, a.priority));
        }
        for (List<LootRule> l : WILDCARD.values()) {
            l.sort((a, b) -> Integer.compare(b.priority, a.priority));
        }
        // HAS_RULES is true only when at least one rule is enabled, even though disabled rules
        // remain in the buckets.
        boolean any = false;
        for (LootRule r : RULES) {
            if (r.enabled) {
                any = true;
                break;
            }
        }
        HAS_RULES = any;
    }
}
