// Stand-in for Minecraft's StructureStart: one placed structure and its pieces.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

public class StructureStart {
    /** The start returned when there is no structure. */
    public static final StructureStart f_73564_ = new StructureStart(null, List.of());

    private final Structure structure;
    private final List<StructurePiece> pieces;

    public StructureStart(Structure structure, List<StructurePiece> pieces) {
        this.structure = structure;
        this.pieces = List.copyOf(pieces);
    }

    public boolean m_73603_() {
        return !pieces.isEmpty();
    }

    public List<StructurePiece> m_73602_() {
        return pieces;
    }

    public Structure m_226861_() {
        return structure;
    }

    /** The box around all pieces (null for the empty start). */
    public BoundingBox boundingBox() {
        // Minecraft throws IllegalStateException for a start without pieces.
        BoundingBox box = null;
        for (StructurePiece p : pieces) box = box == null ? p.m_73547_() : box.encapsulate(p.m_73547_());
        return box;
    }
}
