// Stand-in for Minecraft's Structure: a structure kind (registered under its id), with the piece type it is built of.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public class Structure {
    private final StructurePieceType defaultPieceType;

    public Structure(StructurePieceType defaultPieceType) {
        this.defaultPieceType = defaultPieceType;
    }

    /** The piece type of a piece placed without a template. */
    public StructurePieceType defaultPieceType() {
        return defaultPieceType;
    }
}
