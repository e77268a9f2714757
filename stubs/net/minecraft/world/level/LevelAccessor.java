// Stand-in for Minecraft's LevelAccessor: a level or a world-generation region.
package net.minecraft.world.level;

public interface LevelAccessor extends LevelReader {
}
