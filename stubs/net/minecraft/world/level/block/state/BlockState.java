// Stand-in for Minecraft's BlockState: a block in the world (one state per block in the stand-in).
package net.minecraft.world.level.block.state;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;
    private final FluidState fluid;

    public BlockState(Block block, FluidState fluid) {
        this.block = block;
        this.fluid = fluid;
    }

    public Block m_60734_() {
        return block;
    }

    public FluidState fluid() {
        return fluid;
    }

    /**
     * Only minecraft:air counts here; Minecraft also treats cave_air and void_air as air.
     */
    public boolean isAir() {
        return "minecraft:air".equals(toString());
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.f_256975_.m_7981_(block));
    }
}
