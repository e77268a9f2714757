// Stand-in for Minecraft's FluidState: the fluid in a block (water, lava or none).
package net.minecraft.world.level.material;

public class FluidState {
    private final String fluid;

    public FluidState(String fluid) {
        this.fluid = fluid;
    }

    /** True when there is no fluid. */
    public boolean m_76178_() {
        return fluid == null;
    }

    public boolean isWater() {
        return "water".equals(fluid);
    }
}
