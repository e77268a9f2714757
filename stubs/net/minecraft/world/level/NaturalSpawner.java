// Stand-in for Minecraft's NaturalSpawner: the check that a block is empty enough for a mob to spawn in.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public final class NaturalSpawner {
    private NaturalSpawner() {
    }

    /** Not solid, no fluid, and not a rail (rails keep spawns off). */
    public static boolean m_47056_(BlockGetter level, BlockPos pos, BlockState state, FluidState fluid, EntityType<?> type) {
        // Unlike Minecraft, redstone sources and blocks harmful to the type pass here.
        return !state.m_60734_().isSolid() && fluid.m_76178_() && !state.toString().endsWith("rail");
    }
}
