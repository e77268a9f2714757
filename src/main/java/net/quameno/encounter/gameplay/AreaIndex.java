/*
 * Builds immutable lookup maps from a collection of area definitions, keyed by trimmed lower-case
 * name and by dimension, so a named containment check against a level needs no scanning. Each
 * stored area is a normalized copy, so later edits to the source objects do not reach the index.
 * contains resolves the level's dimension, looks the name up within it and then runs the area's
 * own containment test.
 */
package net.quameno.encounter.gameplay;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** Case-insensitive index of named areas by name and by dimension. */
public final class AreaIndex {
    private final Map<String, Map<String, AreaDefinition>> byDimension;
    private final Map<String, AreaDefinition> byName;

    public AreaIndex(Collection<AreaDefinition> areas) {
        Map<String, Map<String, AreaDefinition>> dimensions = new HashMap<>();
        Map<String, AreaDefinition> names = new LinkedHashMap<>();
        if (areas != null) {
            for (AreaDefinition source : areas) {
                // Areas without a usable name are skipped; for a repeated name, the later area
                // replaces the earlier one under that key.
                if (source == null || source.name == null || source.name.isBlank()) continue;
                AreaDefinition area = source.copy();
                area.normalize();
                String name = key(area.name);
                String dimension = key(area.dimension);
                names.put(name, area);
                dimensions.computeIfAbsent(dimension, ignored -> new HashMap<>()).put(name, area);
                // Also index under the dimension path without its namespace
                int colon = dimension.indexOf(':');
                // Example: "minecraft:overworld" is stored under both "minecraft:overworld" and
                // "overworld".
                if (colon >= 0) dimensions.computeIfAbsent(dimension.substring(colon + 1), ignored -> new HashMap<>()).put(name, area);
            }
        }
        Map<String, Map<String, AreaDefinition>> dimensionCopy = new HashMap<>();
        dimensions.forEach((dimension, values) -> dimensionCopy.put(dimension, Map.copyOf(values)));
        // The inner maps and the outer map are replaced with unmodifiable copies, so the index
        // can't change after construction.
        byDimension = Map.copyOf(dimensionCopy);
        byName = Map.copyOf(names);
    }

    public boolean contains(String name, ServerLevel level, BlockPos pos) {
        if (level == null || name == null) return false;
        // The level key always has a namespace; an area written with a bare dimension path is
        // found under the level key's path.
        String id = key(level.m_46472_().m_135782_().toString());
        Map<String, AreaDefinition> dimension = byDimension.get(id);
        AreaDefinition area = dimension == null ? null : dimension.get(key(name));
        // Example: level key "minecraft:the_nether" is tried as is, then as "the_nether"; without
        // a colon, indexOf gives -1 and the full id is retried.
        if (area == null && (dimension = byDimension.get(id.substring(id.indexOf(':') + 1))) != null) area = dimension.get(key(name));
        return area != null && area.contains(level, pos);
    }

    /**
     * A null name is looked up under the empty key.
     */
    public AreaDefinition get(String name) { return byName.get(key(name)); }
    public Collection<AreaDefinition> all() { return byName.values(); }

    private static String key(String value) { return value == null ? "" : value.trim().toLowerCase(Locale.ROOT); }
}
