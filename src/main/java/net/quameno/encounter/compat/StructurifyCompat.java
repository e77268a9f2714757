package net.quameno.encounter.compat;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;

/**
 * Reads Structurify's own config so the rule editor can mark structures the
 * user has turned off there.
 *
 * Read-only. Nothing is written to Structurify's config.
 *
 * Reflection keeps this from crashing when Structurify is absent or when its
 * config classes cannot be found. Everything degrades to "nothing is marked".
 */
public final class StructurifyCompat {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String MODID = "structurify";

    /**
     * Set before the first lookup is tried, so resolution runs at most once. After a failure
     * getConfig stays null and every later call returns the empty set without retrying.
     */
    private static boolean resolved = false;
    private static Method getConfig;
    private static Field disableAllField;
    private static Method getStructureData;   // config.getStructureData()
    private static Method getStructureNamespaceData;   // config.getStructureNamespaceData()
    private static Method isDisabled;         // StructureLikeData.isDisabled()
    /**
     * Stays empty when the global namespace constant could not be read, and the global-namespace
     * check below is then skipped.
     */
    private static String globalNamespaceKey = "";

    /**
     * Structures use real ids like "minecraft:village_plains". This sentinel
     * means "everything". It is not a valid namespace, so it can never collide
     * with one.
     */
    public static final String ALL = "*";

    private StructurifyCompat() {
    }

    public static boolean isPresent() {
        // ModList.get() can be null early in loading, so that case counts as absent.
        return ModList.get() != null && ModList.get().isLoaded(MODID);
    }

    /**
     * Real structure ids the user has disabled, or {@link #ALL} if Structurify
     * is set to disable everything. Empty when Structurify is absent or its
     * config cannot be read.
     */
    public static Set<String> disabledStructures() {
        if (!isPresent()) {
            return Set.of();
        }
        if (!resolve()) {
            return Set.of();
        }
        try {
            // getConfig is a static method, hence the null receiver.
            Object config = getConfig.invoke(null);
            if (config == null) {
                return Set.of();
            }
            Set<String> out = new LinkedHashSet<>();
            // Disable-all short-circuits: the result is just {ALL} and per-structure entries are
            // not read.
            if (disableAllField != null && disableAllField.getBoolean(config)) {
                out.add(ALL);
                return Collections.unmodifiableSet(out);
            }

            Set<String> deadNamespaces = new LinkedHashSet<>();
            Object nsMap = getStructureNamespaceData == null ? null : getStructureNamespaceData.invoke(config);
            if (nsMap instanceof Map<?, ?> m) {
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    if (e.getKey() instanceof String key && disabled(e.getValue())) {
                        // A disabled global namespace entry also collapses the result to {ALL}.
                        if (!globalNamespaceKey.isEmpty() && key.equals(globalNamespaceKey)) {
                            out.add(ALL);
                            return Collections.unmodifiableSet(out);
                        }
                        // Lowercased so it compares equal to the lowercased namespaces taken from
                        // structure ids below.
                        deadNamespaces.add(key.toLowerCase(Locale.ROOT));
                    }
                }
            }

            Object structMap = getStructureData == null ? null : getStructureData.invoke(config);
            if (structMap instanceof Map<?, ?> m) {
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    if (!(e.getKey() instanceof String key)) {
                        continue;
                    }
                    String id = key.toLowerCase(Locale.ROOT);
                    int colon = id.indexOf(':');
                    // An id with no colon, or a leading one, counts as "minecraft". For example
                    // "village_plains" gives ns "minecraft", and "Foo:Bar" becomes id "foo:bar"
                    // with ns "foo".
                    String ns = colon > 0 ? id.substring(0, colon) : "minecraft";
                    // A structure is off if its own entry says so, or if its
                    // whole namespace has been disabled above.
                    if (deadNamespaces.contains(ns) || disabled(e.getValue())) {
                        out.add(colon > 0 ? id : ns + ":" + id.substring(colon + 1));
                    }
                }
            }
            return Collections.unmodifiableSet(out);
        } catch (Throwable t) {
            LOGGER.warn("Could not read Structurify's disabled structures: {}", t.toString());
            return Set.of();
        }
    }

    private static boolean disabled(Object data) throws Exception {
        if (data == null || isDisabled == null) {
            return false;
        }
        Object v = isDisabled.invoke(data);
        // A null or non-Boolean result counts as not disabled.
        return v instanceof Boolean b && b;
    }

    /**
     * Synchronized so concurrent first callers see a single resolution.
     */
    private static synchronized boolean resolve() {
        if (resolved) {
            return getConfig != null;
        }
        resolved = true;
        try {
            ClassLoader cl = StructurifyCompat.class.getClassLoader();
            // initialize=false loads the class without running its static initializers.
            Class<?> entry = Class.forName("com.faboslav.structurify.common.Structurify", false, cl);
            Method cfg = entry.getMethod("getConfig");
            Class<?> cfgClass = cfg.getReturnType();

            Field all = null;
            try {
                all = cfgClass.getField("disableAllStructures");
            } catch (NoSuchFieldException optional) {
                // Optional; without it the disable-all switch is not read.
            }
            Method structs = cfgClass.getMethod("getStructureData");
            Method namespaces = cfgClass.getMethod("getStructureNamespaceData");
            Class<?> likeData = Class.forName("com.faboslav.structurify.common.config.data.StructureLikeData",
                    false, cl);
            Method disabledMethod = likeData.getMethod("isDisabled");

            String globalKey = "";
            try {
                Class<?> nsData = Class.forName(
                        "com.faboslav.structurify.common.config.data.StructureNamespaceData", false, cl);
                Object v = nsData.getField("GLOBAL_NAMESPACE_IDENTIFIER").get(null);
                if (v instanceof String s) {
                    globalKey = s;
                }
            } catch (Throwable ignored) {
                // Only used to spot a namespace that disables absolutely
                // everything. Without it we simply may not go that far.
            }

            // Assigned only after every required lookup succeeded, so a partial failure never
            // leaves a half-filled set of handles.
            getConfig = cfg;
            disableAllField = all;
            getStructureData = structs;
            getStructureNamespaceData = namespaces;
            isDisabled = disabledMethod;
            globalNamespaceKey = globalKey;
            LOGGER.info("Structurify detected; disabled structures will be marked in the rule editor");
            return true;
        } catch (Throwable t) {
            // Structurify present but its config could not be reached. Do
            // nothing rather than crash or guess: markers just do not show.
            LOGGER.info("Structurify is present but its config could not be read ({}); "
                    + "structures will not be marked", t.toString());
            getConfig = null;
            return false;
        }
    }
}
