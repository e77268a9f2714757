// Stand-in for Forge's FMLPaths: the game's folders; the launcher sets where the config folder is.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR(Path.of("run", "config"));

    private Path path;

    FMLPaths(Path path) {
        this.path = path;
    }

    public Path get() {
        return path;
    }

    /** Launcher: points this folder at the run folder in use. */
    public void set(Path path) {
        this.path = path;
    }
}
