/*
 * Holds one client's panel width, list row density and filter-fold choice, and keeps them in a
 * pretty-printed JSON file. local() resolves the file under the config directory once, loads it
 * and caches the instance in a static field; current() returns that field without loading
 * anything. Screens read the values through the accessors and widthFor, stage edits with set, and
 * persist them with save, which writes a temporary sibling and moves it over the target. Reading
 * is forgiving: a missing, unreadable or unparsable file leaves the defaults in place.
 */
package net.quameno.encounter.client.gui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.minecraftforge.fml.loading.FMLPaths;

/** Layout preferences stored locally for this client. */
public final class UiPreferences {
    public enum Width { STANDARD, WIDE, EXTRA_WIDE }

    /**
     * Each density carries the row heights in pixels for mob rows and for rule rows; COMPACT gives
     * 30 and 32.
     */
    public enum Density {
        COMPACT(30, 32),
        STANDARD(36, 36),
        COMFORTABLE(42, 42);

        final int mobRow;
        final int ruleRow;

        Density(int mobRow, int ruleRow) {
            this.mobRow = mobRow;
            this.ruleRow = ruleRow;
        }
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Starts without a path, so save throws until local() has swapped in a file-backed instance.
     */
    private static UiPreferences current = new UiPreferences(null);
    /**
     * Set before the lookup runs, so a failed lookup is not retried and later calls keep the
     * pathless fallback.
     */
    private static boolean loaded;

    private final Path path;
    private Width width = Width.STANDARD;
    private Density density = Density.STANDARD;
    // Also exposed as the list-filter fold state.
    private boolean browserFiltersExpanded = true;

    UiPreferences(Path path) {
        this.path = path;
    }

    public static UiPreferences current() {
        return current;
    }

    public static UiPreferences local() {
        if (!loaded) {
            loaded = true;
            try {
                Path file = FMLPaths.CONFIGDIR.get().resolve("encounterdirector/ui-preferences.json");
                current = new UiPreferences(file);
                current.load();
            } catch (RuntimeException ignored) {
                current = new UiPreferences(null);
            }
        }
        return current;
    }

    public Width width() {
        return width;
    }

    public Density density() {
        return density;
    }

    public boolean browserFiltersExpanded() {
        return browserFiltersExpanded;
    }

    public boolean listFiltersExpanded() {
        return browserFiltersExpanded;
    }

    /**
     * Caps the panel at the screen width less 20 pixels. With base 400 and screenWidth 500,
     * available is 480: STANDARD gives min(400, round(393.6) = 394) = 394, WIDE gives min(520,
     * 437) = 437, and EXTRA_WIDE asks for 640 and is cut to 480. The 300 floor only matters when
     * the percentage falls below it, and available never drops under 1.
     */
    public int widthFor(int base, int screenWidth) {
        int available = Math.max(1, screenWidth - 20);
        int requested = switch (width) {
            case STANDARD -> Math.min(base, Math.max(300, Math.round(available * 0.82f)));
            case WIDE -> Math.min(base + 120, Math.max(300, Math.round(available * 0.91f)));
            case EXTRA_WIDE -> base + 240;
        };
        return Math.min(available, requested);
    }

    public int mobRowHeight() {
        return density.mobRow;
    }

    public int ruleRowHeight() {
        return density.ruleRow;
    }

    /**
     * Changes memory only; null enums fall back to STANDARD, which also covers width or density
     * absent from the stored JSON.
     */
    public void set(Width width, Density density, boolean browserFiltersExpanded) {
        this.width = width == null ? Width.STANDARD : width;
        this.density = density == null ? Density.STANDARD : density;
        this.browserFiltersExpanded = browserFiltersExpanded;
    }

    public void setBrowserFiltersExpanded(boolean expanded) throws IOException {
        boolean before = browserFiltersExpanded;
        browserFiltersExpanded = expanded;
        // Saving at once, and restoring the old value if the write fails, keeps memory and file in
        // step for this single toggle.
        try { save(); } catch (IOException e) { browserFiltersExpanded = before; throw e; }
    }

    public void setListFiltersExpanded(boolean expanded) throws IOException {
        setBrowserFiltersExpanded(expanded);
    }

    public void save() throws IOException {
        if (path == null) throw new IOException("Local UI preference path is unavailable");
        Files.createDirectories(path.getParent());
        // Writing to a .tmp sibling and then moving it means a failed write does not leave the
        // target half written; the plain move is the fallback when the atomic move throws.
        Path temp = path.resolveSibling(path.getFileName() + ".tmp");
        Files.writeString(temp, GSON.toJson(new Stored(width, density, browserFiltersExpanded)) + "\n", StandardCharsets.UTF_8);
        try {
            Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException unsupported) {
            Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    void load() {
        if (path == null || !Files.isRegularFile(path)) return;
        try {
            Stored stored = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), Stored.class);
            if (stored != null) set(stored.width(), stored.density(), stored.browserFiltersExpanded());
        } catch (Exception ignored) {}
    }

    /**
     * The JSON shape written by save and read by load; Gson stores the enums by constant name.
     */
    private record Stored(Width width, Density density, boolean browserFiltersExpanded) {}
}
