// Stand-in for Minecraft's BiomeTags: the vanilla biome tags (the same tags the world's registries fill).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

/**
 * Only some of the vanilla biome tags are declared here (vanilla also has is_deep_ocean,
 * is_mountain and is_hill, for instance), and each declared one uses the same id as the vanilla
 * constant of that name.
 */
public final class BiomeTags {
    public static final TagKey<Biome> IS_OVERWORLD = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("minecraft", "is_overworld"));
    public static final TagKey<Biome> IS_NETHER = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("minecraft", "is_nether"));
    public static final TagKey<Biome> IS_END = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("minecraft", "is_end"));
    public static final TagKey<Biome> IS_FOREST = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("minecraft", "is_forest"));
    public static final TagKey<Biome> IS_TAIGA = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("minecraft", "is_taiga"));
    public static final TagKey<Biome> IS_JUNGLE = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("minecraft", "is_jungle"));
    public static final TagKey<Biome> IS_SAVANNA = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("minecraft", "is_savanna"));
    public static final TagKey<Biome> IS_BADLANDS = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("minecraft", "is_badlands"));
    public static final TagKey<Biome> IS_OCEAN = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("minecraft", "is_ocean"));
    public static final TagKey<Biome> IS_RIVER = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("minecraft", "is_river"));
    public static final TagKey<Biome> IS_BEACH = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("minecraft", "is_beach"));
    public static final TagKey<Biome> HAS_STRUCTURE_VILLAGE_PLAINS = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("minecraft", "has_structure/village_plains"));
    public static final TagKey<Biome> HAS_STRUCTURE_VILLAGE_DESERT = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("minecraft", "has_structure/village_desert"));
    public static final TagKey<Biome> HAS_STRUCTURE_DESERT_PYRAMID = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("minecraft", "has_structure/desert_pyramid"));
    public static final TagKey<Biome> HAS_STRUCTURE_SWAMP_HUT = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("minecraft", "has_structure/swamp_hut"));

    private BiomeTags() {
    }
}
