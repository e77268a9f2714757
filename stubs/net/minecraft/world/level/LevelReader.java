// Stand-in for Minecraft's LevelReader: reads a level (blocks, chunks, free space).
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

public interface LevelReader extends BlockGetter {
    /** True when the chunk is loaded. */
    boolean m_7232_(int chunkX, int chunkZ);

    /** True when no solid block is inside the entity's box. */
    boolean m_45786_(Entity entity);
}
