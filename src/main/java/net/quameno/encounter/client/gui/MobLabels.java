/*
 * Keeps per-mob label lists in a map sorted by mob id and stores them as pretty-printed JSON. The
 * constructor loads the file immediately and feeds each entry through set, so stored data passes
 * the same validation as user input, and invalid entries are logged and dropped. Changes made with
 * set stay in memory until save is called. save writes a temp file and moves it over the target.
 */
package net.quameno.encounter.client.gui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/** Client-local mob labels, stored as JSON. */
public final class MobLabels {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type TYPE = new TypeToken<Map<String, List<String>>>() {}.getType();
    /**
     * Limit on distinct labels per mob; a repeated label counts only once.
     */
    private static final int MAX_PER_MOB = 8;

    private final Path path;
    /**
     * The TreeMap keeps mob ids sorted, so the saved JSON lists them in a stable order.
     */
    private final Map<String, List<String>> byMob = new TreeMap<>();

    public MobLabels(Path path) {
        this.path = path;
        load();
    }

    public static MobLabels local() {
        return new MobLabels(FMLPaths.CONFIGDIR.get().resolve("encounterdirector/mob-labels.json"));
    }

    public List<String> forMob(String mobId) {
        return byMob.getOrDefault(mobId, List.of());
    }

    public Set<String> allLabels() {
        Set<String> out = new LinkedHashSet<>();
        // Labels are merged in mob-id order, keeping each label's first position and dropping
        // repeats.
        for (List<String> labels : byMob.values()) out.addAll(labels);
        return Collections.unmodifiableSet(out);
    }

    /**
     * Returns null on success, or a user-facing message. On error nothing is changed, so the input
     * is applied either whole or not at all.
     */
    public String set(String mobId, String commaSeparated) {
        if (mobId == null || mobId.isBlank()) return "No mob selected";
        Set<String> parsed = new LinkedHashSet<>();
        if (commaSeparated != null && !commaSeparated.isBlank()) {
            // The -1 limit keeps trailing empty pieces, so "boss, tank," is rejected instead of
            // having the trailing comma silently dropped. Labels are lowercased before matching,
            // so "boss, Boss" yields one label, boss.
            for (String raw : commaSeparated.split(",", -1)) {
                String label = raw.trim().toLowerCase(Locale.ROOT);
                if (label.isEmpty() || !label.matches("[a-z0-9][a-z0-9 _-]{0,31}"))
                    return "Labels must be 1-32 letters, digits, spaces, _ or -";
                parsed.add(label);
                // The check runs after adding, so the ninth distinct label fails while repeats
                // never reach the limit.
                if (parsed.size() > MAX_PER_MOB) return "Use at most " + MAX_PER_MOB + " labels per mob";
            }
        }
        // Empty input removes the mob entirely, so it disappears from the saved JSON instead of
        // being stored as an empty list.
        if (parsed.isEmpty()) byMob.remove(mobId);
        else byMob.put(mobId, List.copyOf(parsed));
        return null;
    }

    public void save() throws IOException {
        Files.createDirectories(path.getParent());
        // The temp file sits beside the target as mob-labels.json.tmp. If the filesystem refuses
        // an atomic move, a plain replacing move is used instead.
        Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
        Files.writeString(tmp, GSON.toJson(byMob, TYPE) + "\n", StandardCharsets.UTF_8);
        try {
            Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException atomicUnsupported) {
            Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private void load() {
        // A missing file simply leaves the map empty.
        if (!Files.exists(path)) return;
        try {
            Map<String, List<String>> read = GSON.fromJson(
                    Files.readString(path, StandardCharsets.UTF_8), TYPE);
            if (read == null) return;
            for (Map.Entry<String, List<String>> entry : read.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) continue;
                // Stored lists are rejoined with commas and re-parsed, so a stored label that
                // contains a comma is split and each piece is validated separately.
                String error = set(entry.getKey(), String.join(",", entry.getValue()));
                if (error != null) LOGGER.warn("Ignored invalid mob labels for {}: {}", entry.getKey(), error);
            }
        } catch (Exception e) {
            LOGGER.warn("Could not read mob labels from {}", path, e);
        }
    }
}
