// Stand-in for Minecraft's PoolElementStructurePiece: a jigsaw piece built from a pool element.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

/**
 * Takes its piece type from the caller, whereas Minecraft's constructor always uses the jigsaw
 * piece type.
 */
public class PoolElementStructurePiece extends StructurePiece {
    private final StructurePoolElement element;

    public PoolElementStructurePiece(StructurePieceType type, BoundingBox box, StructurePoolElement element) {
        super(type, box);
        this.element = element;
    }

    public StructurePoolElement m_209918_() {
        return element;
    }
}
