// Stand-in for Minecraft's StructurePiece: one box of a structure, of a piece type.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public class StructurePiece {
    private final StructurePieceType type;
    private final BoundingBox box;

    public StructurePiece(StructurePieceType type, BoundingBox box) {
        this.type = type;
        this.box = box;
    }

    public BoundingBox m_73547_() {
        return box;
    }

    public StructurePieceType m_210000_() {
        return type;
    }
}
