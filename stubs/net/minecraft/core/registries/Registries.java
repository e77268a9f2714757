// Stand-in for Minecraft's Registries: the keys that name the registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * Holds only four registry keys, unlike Minecraft's Registries, which declares a key for every
 * built-in registry.
 */
public class Registries {
    /** minecraft:dimension */
    public static final ResourceKey<Registry<Level>> f_256858_ = ResourceKey.m_135788_(new ResourceLocation("minecraft", "dimension"));
    /** minecraft:worldgen/biome */
    public static final ResourceKey<Registry<Biome>> f_256952_ = ResourceKey.m_135788_(new ResourceLocation("minecraft", "worldgen/biome"));
    /** minecraft:worldgen/structure */
    public static final ResourceKey<Registry<Structure>> f_256944_ = ResourceKey.m_135788_(new ResourceLocation("minecraft", "worldgen/structure"));
    /** minecraft:item */
    public static final ResourceKey<Registry<Item>> f_256913_ = ResourceKey.m_135788_(new ResourceLocation("minecraft", "item"));
}
