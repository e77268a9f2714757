package net.quameno.encounter.spatial;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public final class StructureDetector {
    private StructureDetector() {}

    /**
     * The registry id of the first structure covering the position, or the
     * empty string. Any failure during lookup returns empty instead of
     * surfacing the exception.
     */
    public static String getStructureAt(ServerLevel level, BlockPos pos) {
        // Unlike the match methods, this returns empty rather than true for a missing level or
        // position.
        if (level == null || pos == null) return "";
        try {
            StructureStart start = firstAt(level, pos);
            if (start == null || !start.m_73603_()) return "";
            // The structure is mapped back to its id through the level's registry access; an
            // unregistered one gives empty.
            var structRl = level.m_9598_()
                    .m_175515_(Registries.f_256944_)
                    .m_7981_(start.m_226861_());
            return structRl != null ? structRl.toString() : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * True when the position lies inside the structure named by the pattern,
     * which is either a structure id or a tag id prefixed with "#". Blank
     * patterns always match.
     */
    public static boolean matchesStructure(ServerLevel level, BlockPos pos, String structurePattern) {
        if (structurePattern == null || structurePattern.isBlank()) return true;
        if (level == null || pos == null) return false;
        try {
            String trimmed = structurePattern.trim();
            if (trimmed.startsWith("#")) {
                ResourceLocation tagRl = ResourceLocation.m_135820_(trimmed.substring(1));
                if (tagRl == null) return false;
                TagKey<Structure> tagKey = TagKey.m_203882_(Registries.f_256944_, tagRl);
                // For a tag, any structure in the tag covering the position counts, as long as it
                // has started.
                StructureStart start = level.m_215010_().m_220491_(pos, tagKey);
                return start != null && start.m_73603_();
            }
            ResourceLocation structRl = ResourceLocation.m_135820_(trimmed);
            if (structRl == null) return false;
            StructureStart start = level.m_215010_().m_220488_(pos,
                    ResourceKey.m_135785_(Registries.f_256944_, structRl));
            return start != null && start.m_73603_();
        } catch (Exception e) {
            return false;
        }
    }

    /** First started structure covering the position, or null. */
    public static StructureStart firstAt(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) return null;
        // Iteration order of the map decides which structure counts as first when several overlap.
        for (Structure structure : level.m_215010_().m_220522_(pos).keySet()) {
            StructureStart start = level.m_215010_().m_220524_(pos, structure);
            // Starts that have not begun yet are skipped, so the next overlapping structure is
            // tried.
            if (start != null && start.m_73603_()) return start;
        }
        return null;
    }
}
