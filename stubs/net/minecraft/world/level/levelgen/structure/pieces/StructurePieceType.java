// Stand-in for Minecraft's StructurePieceType: the kind of a structure piece (registered under its id).
package net.minecraft.world.level.levelgen.structure.pieces;

public interface StructurePieceType {
    /** A piece type with nothing but its identity. */
    static StructurePieceType create() {
        return new StructurePieceType() {
        };
    }
}
