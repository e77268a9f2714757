// Stand-in for Structurify's config: disable-all switch plus per-structure and per-namespace entries.
package com.faboslav.structurify.common.config;

import java.util.LinkedHashMap;
import java.util.Map;

import com.faboslav.structurify.common.config.data.StructureData;
import com.faboslav.structurify.common.config.data.StructureNamespaceData;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class StructurifyConfig {
    public boolean disableAllStructures;
    private final Map<String, StructureData> structureData = new LinkedHashMap<>();
    private final Map<String, StructureNamespaceData> structureNamespaceData = new LinkedHashMap<>();

    /** Like Structurify's own config: an entry (enabled) for every structure the game has, and for its namespace. */
    public StructurifyConfig() {
        for (ResourceLocation id : BuiltInRegistries.STRUCTURES.m_6566_()) {
            structureData.put(id.toString(), new StructureData());
            structureNamespaceData.putIfAbsent(id.m_135827_(), new StructureNamespaceData());
        }
    }

    public Map<String, StructureData> getStructureData() {
        return structureData;
    }

    public Map<String, StructureNamespaceData> getStructureNamespaceData() {
        return structureNamespaceData;
    }
}
