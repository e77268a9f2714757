package net.quameno.encounter.scenario;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonWriter;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * The server's encounter pack, kept in config/encounterdirector/encounters.json. Every accepted
 * pack has passed EncounterLogic.validate and the registry check; a rejected pack leaves the
 * current pack, its indexes and the file exactly as they were. Server thread only.
 */
public final class EncounterCatalog {
    /** The reply payload carries the catalog JSON in at most this many characters. */
    public static final int MAX_JSON = 24_000;
    /**
     * The one Gson for packs and saved runs. Compact, so packs fit the reply payload and runs stay
     * small in saved data; HTML escaping is off so messages keep their characters.
     */
    public static final Gson JSON = new GsonBuilder().disableHtmlEscaping().create();

    private EncounterDefinition.Pack pack = new EncounterDefinition.Pack();
    /**
     * Starts as the empty pack's JSON, so json() has a value before the first load.
     */
    private String json = JSON.toJson(pack);
    private List<EncounterDefinition> encounters = List.of();
    /**
     * install replaces these maps whole rather than editing them, so a reader sees either the old
     * lookups or the new ones.
     */
    private Map<String, EncounterDefinition> byId = new HashMap<>();
    /** Dimension, then packed chunk position, to the enabled enter-trigger encounters there. */
    private Map<String, Map<Long, List<EncounterDefinition>>> zones = new HashMap<>();
    /**
     * Counts every accepted load or replace. Starts at 0, so the first load at server start
     * yields revision 1.
     */
    private int revision;

    public static Path path() {
        try {
            // Resolved on every call rather than cached, so the fallback is used only while the
            // loader's path cannot be read.
            return FMLPaths.CONFIGDIR.get().resolve("encounterdirector").resolve("encounters.json");
        } catch (Throwable t) {
            // Same fallback as the other config files when the loader's config dir is unavailable.
            return Path.of("config", "encounterdirector", "encounters.json");
        }
    }

    /**
     * Reads the file; a missing file is an empty pack and is not created. Throws on a bad pack,
     * leaving the current pack in place and the file untouched.
     */
    public void load(MinecraftServer server) throws IOException {
        EncounterDefinition.Pack next = read();
        validateRegistry(next, server);
        // Parsing, the registry check and the size check all run before install, so any of them
        // throwing leaves the current pack in place.
        install(next, sized(next));
        LogUtils.getLogger().info("Loaded {} encounters from {}", encounters.size(), path());
    }

    /** The file's pack, parsed and validated; a missing file is an empty pack. Throws on a bad pack. */
    public static EncounterDefinition.Pack read() throws IOException {
        Path path = path();
        return Files.exists(path) ? parse(Files.readString(path, StandardCharsets.UTF_8)) : new EncounterDefinition.Pack();
    }

    /**
     * Accepts an edited pack only when it was made from the current revision, so one editor
     * cannot silently overwrite another's save. The file is written before the swap; a failed
     * write throws and keeps the current pack.
     */
    public void replace(String json, int revision, MinecraftServer server) throws IOException {
        // The revision is checked before the JSON is parsed, so a stale editor gets this message
        // even when its JSON is also bad.
        EncounterLogic.require(revision == this.revision, "The encounter catalog changed since this editor loaded it"
                + " (editor revision " + revision + ", server revision " + this.revision
                + "). Reopen the editor and apply the change again.");
        EncounterDefinition.Pack next = parse(json);
        validateRegistry(next, server);
        // The size is checked before the write, so an oversized pack never reaches the file. The
        // check measures the compact JSON, not the indented file.
        String text = sized(next);
        // The write comes before install: if it fails, the revision stays unchanged and the old
        // pack stays active.
        write(path(), next);
        install(next, text);
    }

    /**
     * Parses and validates a pack; any failure is an IllegalArgumentException whose message is
     * shown to users.
     */
    public static EncounterDefinition.Pack parse(String json) {
        EncounterDefinition.Pack pack;
        try {
            pack = JSON.fromJson(json, EncounterDefinition.Pack.class);
        } catch (JsonParseException e) {
            // Gson appends a troubleshooting link on later lines; only the first line is kept.
            String message = String.valueOf(e.getMessage());
            // With no newline, indexOf gives -1 and the whole message is kept.
            int line = message.indexOf('\n');
            throw new IllegalArgumentException("Invalid encounter JSON: "
                    + (line < 0 ? message : message.substring(0, line)));
        }
        // Gson yields null for empty or whitespace-only text.
        EncounterLogic.require(pack != null, "Encounter pack is empty");
        EncounterLogic.validate(pack);
        return pack;
    }

    /**
     * Refuses ids the server's registries lack: concrete mobs in groups and phases, elite
     * effects, reward items, and each encounter's dimension. Group references ("@name") are
     * skipped; validate resolves them.
     */
    public static void validateRegistry(EncounterDefinition.Pack pack, MinecraftServer server) {
        for (Map.Entry<String, List<EncounterDefinition.Entry>> g : pack.groups.entrySet())
            entries(g.getValue(), "group " + g.getKey());
        for (EncounterDefinition d : pack.encounters) {
            EncounterLogic.require(server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_,
                    new ResourceLocation(d.dimension))) != null, "Unknown dimension in " + d.id + ": " + d.dimension);
            rewards(d.onStart, d.id);
            rewards(d.onComplete, d.id);
            rewards(d.onAbort, d.id);
            for (EncounterDefinition.Phase p : d.phases) {
                entries(p.entries, d.id);
                rewards(p.onComplete, d.id);
            }
        }
    }

    private static void entries(List<EncounterDefinition.Entry> entries, String where) {
        for (EncounterDefinition.Entry e : entries) {
            // References are checked by EncounterLogic.validate, not against a registry.
            if (e.mob.startsWith("@")) continue;
            EncounterLogic.require(BuiltInRegistries.f_256780_.m_7804_(new ResourceLocation(e.mob)),
                    "Unknown mob in " + where + ": " + e.mob);
            for (EncounterDefinition.Effect effect : e.elite.effects)
                EncounterLogic.require(BuiltInRegistries.f_256974_.m_6612_(new ResourceLocation(effect.id)).isPresent(),
                        "Unknown effect in " + where + ": " + effect.id);
        }
    }

    private static void rewards(EncounterDefinition.Actions actions, String where) {
        for (EncounterDefinition.Reward r : actions.rewards)
            EncounterLogic.require(BuiltInRegistries.f_257033_.m_7804_(new ResourceLocation(r.item)),
                    "Unknown reward item in " + where + ": " + r.item);
    }

    /** The pack's JSON, refused when the reply payload could not carry it. */
    private static String sized(EncounterDefinition.Pack pack) {
        String text = JSON.toJson(pack);
        EncounterLogic.require(text.length() <= MAX_JSON, "Encounter pack is " + text.length()
                + " characters of JSON; the limit is " + MAX_JSON);
        return text;
    }

    /** Indented on disk for hand edits; written through a sibling temp file and an atomic move. */
    public static void write(Path path, EncounterDefinition.Pack pack) throws IOException {
        Files.createDirectories(path.getParent());
        // The temp file sits in the same directory, so the move stays on one filesystem, as an
        // atomic move needs.
        Path temp = path.resolveSibling(path.getFileName() + ".tmp");
        try (Writer out = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
            JsonWriter writer = JSON.newJsonWriter(out);
            writer.setIndent("  ");
            JSON.toJson(pack, EncounterDefinition.Pack.class, writer);
            // The JSON is flushed before the trailing newline, so the newline ends up after the
            // JSON in the file.
            writer.flush();
            out.write("\n");
        }
        try {
            Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception atomicFailed) {
            // Some filesystems reject the atomic flag; a plain replace still never truncates the file.
            Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Swaps in an accepted pack, rebuilds the lookups and counts the revision up. */
    private void install(EncounterDefinition.Pack next, String text) {
        // The lookups are built on the side and assigned together below, so the fields never mix
        // two packs.
        Map<String, EncounterDefinition> ids = new HashMap<>();
        Map<String, Map<Long, List<EncounterDefinition>>> index = new HashMap<>();
        for (EncounterDefinition d : next.encounters) {
            ids.put(d.id, d);
            // Disabled and non-enter encounters can still be found by id but are left out of the
            // zone index.
            if (!d.enabled || !d.enterTrigger) continue;
            // Zone bounds are inclusive, so a zone ending exactly on x=16 also touches chunk 1.
            int x0 = (int) Math.floor(d.zone.minX) >> 4, x1 = (int) Math.floor(d.zone.maxX) >> 4;
            int z0 = (int) Math.floor(d.zone.minZ) >> 4, z1 = (int) Math.floor(d.zone.maxZ) >> 4;
            Map<Long, List<EncounterDefinition>> chunks = index.computeIfAbsent(d.dimension, k -> new HashMap<>());
            for (int x = x0; x <= x1; x++)
                for (int z = z0; z <= z1; z++)
                    chunks.computeIfAbsent(chunk(x, z), k -> new ArrayList<>()).add(d);
        }
        pack = next;
        json = text;
        // An unmodifiable copy, so what all() returns cannot be changed through the list, and
        // later changes to next.encounters do not show in it.
        encounters = List.copyOf(next.encounters);
        byId = ids;
        zones = index;
        // Counts only accepted installs. A rejected load or replace never reaches this line.
        revision++;
    }

    private static long chunk(int x, int z) {
        // The mask keeps a negative z from filling the high half: x=1, z=-1 packs to
        // 0x00000001FFFFFFFF.
        return (long) x << 32 | (z & 0xFFFFFFFFL);
    }

    public int revision() { return revision; }

    /** The current pack as compact JSON, at most MAX_JSON characters. */
    public String json() { return json; }

    /** Any encounter by id, enabled or not; null when absent. */
    public EncounterDefinition get(String id) { return byId.get(id); }

    public EncounterDefinition.Pack pack() { return pack; }

    /** Every encounter in pack order, enabled or not. */
    public List<EncounterDefinition> all() { return encounters; }

    /** True when some enabled encounter starts on zone entry. */
    public boolean hasZones() { return !zones.isEmpty(); }

    /**
     * Enabled enter-trigger encounters in the dimension whose zone touches the chunk; never null.
     */
    public List<EncounterDefinition> at(String dimension, int chunkX, int chunkZ) {
        Map<Long, List<EncounterDefinition>> chunks = zones.get(dimension);
        // A dimension without enter-trigger encounters has no map at all.
        if (chunks == null) return List.of();
        return chunks.getOrDefault(chunk(chunkX, chunkZ), List.of());
    }
}
