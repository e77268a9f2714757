// Stand-in for Minecraft's StructureTags: the vanilla structure tags (the same tags the world's registries fill).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class StructureTags {
    public static final TagKey<Structure> VILLAGE = TagKey.m_203882_(Registries.f_256944_, new ResourceLocation("minecraft", "village"));
    public static final TagKey<Structure> MINESHAFT = TagKey.m_203882_(Registries.f_256944_, new ResourceLocation("minecraft", "mineshaft"));
    public static final TagKey<Structure> EYE_OF_ENDER_LOCATED = TagKey.m_203882_(Registries.f_256944_, new ResourceLocation("minecraft", "eye_of_ender_located"));

    private StructureTags() {
    }
}
