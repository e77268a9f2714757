// Stand-in for Structurify's config: disable-all switch plus per-structure and per-namespace entries.
package com.faboslav.structurify.common.config;

import java.util.LinkedHashMap;
import java.util.Map;

import com.faboslav.structurify.common.config.data.StructureData;
import com.faboslav.structurify.common.config.data.StructureNamespaceData;

public class StructurifyConfig {
    public boolean disableAllStructures;
    private final Map<String, StructureData> structureData = new LinkedHashMap<>();
    private final Map<String, StructureNamespaceData> structureNamespaceData = new LinkedHashMap<>();

    public Map<String, StructureData> getStructureData() {
        return structureData;
    }

    public Map<String, StructureNamespaceData> getStructureNamespaceData() {
        return structureNamespaceData;
    }
}
