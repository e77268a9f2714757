// Stand-in for Minecraft's ParticleTypes: the particle kinds the mod adds.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public class ParticleTypes {
    /** minecraft:flame */
    public static final SimpleParticleType f_123744_ = new SimpleParticleType(new ResourceLocation("minecraft", "flame"));
    /** minecraft:end_rod (area outlines) */
    public static final SimpleParticleType f_123810_ = new SimpleParticleType(new ResourceLocation("minecraft", "end_rod"));
}
