// Stand-in for Minecraft's StructureManager: finds the structures placed in a level at a position.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final List<StructureStart> starts;

    /** starts: the level's live list of placed structures. */
    public StructureManager(List<StructureStart> starts) {
        this.starts = starts;
    }

    /** Structures whose box reaches into the position's chunk, each with its start count there. */
    public Map<Structure, Integer> m_220522_(BlockPos pos) {
        Map<Structure, Integer> out = new LinkedHashMap<>();
        for (StructureStart s : starts) {
            BoundingBox box = s.boundingBox();
            if (box != null && box.touchesChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4)) out.merge(s.m_226861_(), 1, Integer::sum);
        }
        return out;
    }

    /** The start of the structure whose box holds the position (the empty start if none). */
    public StructureStart m_220524_(BlockPos pos, Structure structure) {
        for (StructureStart s : starts)
            if (s.m_226861_() == structure && s.boundingBox() != null && s.boundingBox().m_71051_(pos)) return s;
        return StructureStart.f_73564_;
    }

    /** The start of the structure with a piece at the position (the empty start if none). */
    public StructureStart m_220488_(BlockPos pos, ResourceKey<Structure> key) {
        Structure wanted = BuiltInRegistries.STRUCTURES.m_6612_(key.m_135782_()).orElse(null);
        for (StructureStart s : starts) if (s.m_226861_() == wanted && hasPieceAt(s, pos)) return s;
        return StructureStart.f_73564_;
    }

    /** The start of a structure in the tag with a piece at the position (the empty start if none). */
    public StructureStart m_220491_(BlockPos pos, TagKey<Structure> tag) {
        for (StructureStart s : starts)
            if (BuiltInRegistries.STRUCTURES.m_263177_(s.m_226861_()).m_203656_(tag) && hasPieceAt(s, pos)) return s;
        return StructureStart.f_73564_;
    }

    private static boolean hasPieceAt(StructureStart s, BlockPos pos) {
        for (StructurePiece p : s.m_73602_()) if (p.m_73547_().m_71051_(pos)) return true;
        return false;
    }
}
