// Stand-in for Structurify's StructureData: the config entry of one structure.
package com.faboslav.structurify.common.config.data;

public class StructureData extends StructureLikeData {
}
