// Stand-in for Minecraft's Block: a block kind (solid or not, light it gives, fluid it holds), registered under its id.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class Block {
    private final boolean solid;
    private final int lightEmission;
    private final BlockState defaultState;

    /** fluid: "water", "lava" or null. */
    public Block(boolean solid, int lightEmission, String fluid) {
        this.solid = solid;
        this.lightEmission = lightEmission;
        this.defaultState = new BlockState(this, new FluidState(fluid));
    }

    public BlockState m_49966_() {
        return defaultState;
    }

    public boolean isSolid() {
        return solid;
    }

    public int lightEmission() {
        return lightEmission;
    }
}
