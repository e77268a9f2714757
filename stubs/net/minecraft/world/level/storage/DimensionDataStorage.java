// Stand-in for Minecraft's DimensionDataStorage: saved data of one dimension, read from and written to <dim>/data/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import org.slf4j.Logger;

import com.mojang.logging.LogUtils;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Reads and writes the "data" tag with no data-version stamp and no upgrade step, unlike
 * Minecraft's storage, which records the game's data version on save and updates older files when
 * reading them.
 */
public class DimensionDataStorage {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Path dataDir;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataDir) {
        this.dataDir = dataDir;
    }

    /** The data under the name: cached, else read from its file with load, else made with create. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData cached = cache.get(name);
        if (cached != null) return (T) cached;
        T data = null;
        try {
            CompoundTag root = net.minecraft.nbt.NbtIo.readFile(file(name));
            if (root != null) data = load.apply(root.m_128469_("data"));
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Saved data {} could not be read", name, e);
        }
        if (data == null) data = create.get();
        cache.put(name, data);
        return data;
    }

    /** Writes every dirty data to its file. */
    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", data.m_7176_(new CompoundTag()));
            try {
                net.minecraft.nbt.NbtIo.writeFile(root, file(name));
                data.setDirty(false);
            } catch (IOException e) {
                LOGGER.error("Saved data {} could not be written", name, e);
            }
        });
    }

    private Path file(String name) {
        return dataDir.resolve(name + ".dat");
    }
}
