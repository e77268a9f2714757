// Stand-in for Forge's ModList: which mods are present (this mod plus those the launcher names).
package net.minecraftforge.fml;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    private static ModList instance = new ModList(Set.of());

    private final Set<String> mods;

    private ModList(Collection<String> mods) {
        this.mods = new LinkedHashSet<>(mods);
    }

    public static ModList get() {
        return instance;
    }

    /** Launcher: the mods present in this game start. */
    public static void set(Collection<String> modIds) {
        instance = new ModList(modIds);
    }

    public boolean isLoaded(String modId) {
        return mods.contains(modId);
    }
}
