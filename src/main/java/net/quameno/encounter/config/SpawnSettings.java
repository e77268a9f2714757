/*
 * Reads settings.json to decide which spawn types are covered by a rule that names none, creating
 * the file with the factory default NATURAL and CHUNK_GENERATION when it is absent. load trims and
 * upper-cases the listed names, checks them against MobSpawnType, and publishes the result as a
 * new set under LOCK. appliesByDefault and describe read that set. A failed read leaves the
 * previously published set in place.
 */
package net.quameno.encounter.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.world.entity.MobSpawnType;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Pack-wide behaviour settings — one config/encounterdirector/settings.json,
 * created on first load.
 *
 * Holds the spawn types a rule applies to when it doesn't name any. Defaults to
 * NATURAL + CHUNK_GENERATION; other types, or "ALL", can be listed explicitly.
 */
public final class SpawnSettings {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final List<String> FACTORY_DEFAULT =
            List.of("NATURAL", "CHUNK_GENERATION");

    private static final Object LOCK = new Object();
    /**
     * load replaces this set as a whole and never modifies it after publishing, so a reader may
     * keep using the reference after releasing LOCK. The LinkedHashSet keeps file order for
     * describe.
     */
    private static Set<String> defaultSpawnTypes = new LinkedHashSet<>(FACTORY_DEFAULT);

    private SpawnSettings() {}

    /**
     * Gson fills this from the JSON object by matching the field name.
     */
    private static final class Data {
        /** MobSpawnType names, or ["ALL"] to govern every spawn. */
        List<String> defaultSpawnTypes;
    }

    public static Path getPath() {
        try {
            return FMLPaths.CONFIGDIR.get().resolve("encounterdirector").resolve("settings.json");
        } catch (Throwable t) {
            return Path.of("config", "encounterdirector", "settings.json");
        }
    }

    public static void load() {
        Path path = getPath();
        try {
            if (!Files.exists(path)) {
                Files.createDirectories(path.getParent());
                write(path, FACTORY_DEFAULT);
                synchronized (LOCK) { defaultSpawnTypes = new LinkedHashSet<>(FACTORY_DEFAULT); }
                LOGGER.info("Created {} with the factory spawn-type default {}", path, FACTORY_DEFAULT);
                return;
            }

            Data data = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), Data.class);
            Set<String> parsed = new LinkedHashSet<>();
            List<String> rejected = new ArrayList<>();
            if (data != null && data.defaultSpawnTypes != null) {
                // A name equal to "ALL" or "*" discards everything collected so far and stops the
                // loop. Example: ["natural", "bogus", "*"] adds NATURAL, rejects "bogus", then
                // ends as just ALL, and "bogus" is still reported as ignored.
                for (String raw : data.defaultSpawnTypes) {
                    if (raw == null) continue;
                    String name = raw.trim().toUpperCase(Locale.ROOT);
                    if (name.equals("ALL") || name.equals("*")) {
                        parsed.clear();
                        parsed.add("ALL");
                        break;
                    }
                    if (isKnownType(name)) parsed.add(name);
                    else rejected.add(raw);
                }
            }
            if (!rejected.isEmpty()) {
                // A typo must not silently shrink coverage — say what was ignored.
                LOGGER.warn("Ignoring unknown spawn type(s) {} in {}; valid names are {}",
                        rejected, path, knownTypeNames());
            }
            if (parsed.isEmpty()) {
                // An empty list would mean "rules apply to nothing"; fall back
                // with a warning instead.
                LOGGER.warn("{} lists no usable spawn types; falling back to {}",
                        path, FACTORY_DEFAULT);
                parsed = new LinkedHashSet<>(FACTORY_DEFAULT);
            }
            synchronized (LOCK) { defaultSpawnTypes = parsed; }
            LOGGER.info("A rule with no spawn type applies to {}", describe());
        } catch (Exception e) {
            // On any read or parse failure the current set stays; that is the factory default if
            // nothing was loaded earlier.
            LOGGER.error("Failed to read {}; keeping {}", path, describe(), e);
        }
    }

    private static void write(Path path, List<String> types) throws IOException {
        Data data = new Data();
        data.defaultSpawnTypes = new ArrayList<>(types);
        Files.writeString(path, GSON.toJson(data) + "\n", StandardCharsets.UTF_8);
    }

    /** True if a rule with no explicit spawn type governs this spawn. */
    public static boolean appliesByDefault(MobSpawnType spawnType) {
        Set<String> types;
        synchronized (LOCK) { types = defaultSpawnTypes; }
        // ALL covers every spawn type, including a null one; without ALL, a null type never
        // matches.
        if (types.contains("ALL")) return true;
        return spawnType != null && types.contains(spawnType.name());
    }

    /** Human-readable form of the default spawn types. */
    public static String describe() {
        synchronized (LOCK) {
            return defaultSpawnTypes.contains("ALL")
                    ? "every spawn type" : String.join(" + ", defaultSpawnTypes);
        }
    }

    /**
     * Exact, case-sensitive comparison against the enum names; load has already upper-cased the
     * name.
     */
    private static boolean isKnownType(String name) {
        for (MobSpawnType t : MobSpawnType.values()) {
            if (t.name().equals(name)) return true;
        }
        return false;
    }

    private static String knownTypeNames() {
        List<String> names = new ArrayList<>();
        for (MobSpawnType t : MobSpawnType.values()) names.add(t.name());
        // ALL is accepted by load but is not an enum constant, so it is added to the list of valid
        // names by hand.
        names.add("ALL");
        return String.join(", ", names);
    }
}
