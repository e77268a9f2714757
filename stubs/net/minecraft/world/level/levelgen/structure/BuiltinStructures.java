// Stand-in for Minecraft's BuiltinStructures: keys of the vanilla structures (the mod lists them by reflection).
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Declares 21 vanilla structure keys; Minecraft's BuiltinStructures holds more, such as the
 * beached shipwreck, ocean ruins, buried treasure and nether fossil, and names the ruined_portal
 * key RUINED_PORTAL_STANDARD rather than RUINED_PORTAL.
 */
public class BuiltinStructures {
    public static final ResourceKey<Structure> VILLAGE_PLAINS = key("village_plains");
    public static final ResourceKey<Structure> VILLAGE_DESERT = key("village_desert");
    public static final ResourceKey<Structure> VILLAGE_SAVANNA = key("village_savanna");
    public static final ResourceKey<Structure> VILLAGE_SNOWY = key("village_snowy");
    public static final ResourceKey<Structure> VILLAGE_TAIGA = key("village_taiga");
    public static final ResourceKey<Structure> PILLAGER_OUTPOST = key("pillager_outpost");
    public static final ResourceKey<Structure> BASTION_REMNANT = key("bastion_remnant");
    public static final ResourceKey<Structure> ANCIENT_CITY = key("ancient_city");
    public static final ResourceKey<Structure> TRAIL_RUINS = key("trail_ruins");
    public static final ResourceKey<Structure> DESERT_PYRAMID = key("desert_pyramid");
    public static final ResourceKey<Structure> JUNGLE_TEMPLE = key("jungle_pyramid");
    public static final ResourceKey<Structure> SWAMP_HUT = key("swamp_hut");
    public static final ResourceKey<Structure> IGLOO = key("igloo");
    public static final ResourceKey<Structure> STRONGHOLD = key("stronghold");
    public static final ResourceKey<Structure> MINESHAFT = key("mineshaft");
    public static final ResourceKey<Structure> FORTRESS = key("fortress");
    public static final ResourceKey<Structure> WOODLAND_MANSION = key("mansion");
    public static final ResourceKey<Structure> END_CITY = key("end_city");
    public static final ResourceKey<Structure> OCEAN_MONUMENT = key("monument");
    public static final ResourceKey<Structure> SHIPWRECK = key("shipwreck");
    public static final ResourceKey<Structure> RUINED_PORTAL = key("ruined_portal");

    private static ResourceKey<Structure> key(String path) {
        return ResourceKey.m_135785_(Registries.f_256944_, new ResourceLocation("minecraft", path));
    }
}
