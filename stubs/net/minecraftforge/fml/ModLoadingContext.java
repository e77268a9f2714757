// Stand-in for Forge's ModLoadingContext: keeps the extension points the mod registers (config screen).
package net.minecraftforge.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class ModLoadingContext {
    private static ModLoadingContext current = new ModLoadingContext();

    private final Map<Class<?>, Supplier<?>> extensionPoints = new HashMap<>();

    public static ModLoadingContext get() {
        return current;
    }

    /** Launcher: a fresh context for a new game start. */
    public static void begin() {
        current = new ModLoadingContext();
    }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        extensionPoints.put(point, extension);
    }

    /** Launcher: the extension registered for a point, or null. */
    public <T> T getExtensionPoint(Class<T> point) {
        Supplier<?> s = extensionPoints.get(point);
        return s == null ? null : point.cast(s.get());
    }
}
