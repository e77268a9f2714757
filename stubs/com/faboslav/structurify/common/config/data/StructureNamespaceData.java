// Stand-in for Structurify's StructureNamespaceData: the config entry of a namespace (its global key turns off all).
package com.faboslav.structurify.common.config.data;

public class StructureNamespaceData extends StructureLikeData {
    public static final String GLOBAL_NAMESPACE_IDENTIFIER = "_global";
}
