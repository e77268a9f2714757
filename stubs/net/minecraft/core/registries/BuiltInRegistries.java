// Stand-in for Minecraft's BuiltInRegistries: the registries with a small set of vanilla ids (mobs, items, effects, blocks, sounds, piece types), plus the world's biome and structure registries.
package net.minecraft.core.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public class BuiltInRegistries {
    private static ResourceLocation mc(String path) {
        return new ResourceLocation("minecraft", path);
    }

    /** minecraft:entity_type (default minecraft:pig) */
    public static final Registry<EntityType<?>> f_256780_ = new Registry<>(ResourceKey.m_135788_(mc("entity_type")), mc("pig"));
    /** minecraft:mob_effect */
    public static final Registry<MobEffect> f_256974_ = new Registry<>(ResourceKey.m_135788_(mc("mob_effect")));
    /** minecraft:sound_event */
    public static final Registry<SoundEvent> f_256894_ = new Registry<>(ResourceKey.m_135788_(mc("sound_event")));
    /** minecraft:item (default minecraft:air) */
    public static final Registry<Item> f_257033_ = new Registry<>(Registries.f_256913_, mc("air"));
    /** minecraft:block (default minecraft:air) */
    public static final Registry<Block> f_256975_ = new Registry<>(ResourceKey.m_135788_(mc("block")), mc("air"));
    /** minecraft:worldgen/structure_piece */
    public static final Registry<StructurePieceType> f_257014_ = new Registry<>(ResourceKey.m_135788_(mc("worldgen/structure_piece")));
    /** minecraft:attribute */
    public static final Registry<Attribute> ATTRIBUTES = new Registry<>(ResourceKey.m_135788_(mc("attribute")));
    /** The world's biomes (a data registry in the game, reached through RegistryAccess). */
    public static final Registry<Biome> BIOMES = new Registry<>(Registries.f_256952_);
    /** The world's structures (a data registry in the game, reached through RegistryAccess). */
    public static final Registry<Structure> STRUCTURES = new Registry<>(Registries.f_256944_);
    /** Every registry above, by key: what MinecraftServer.m_206579_ and Level.m_9598_ hand out. */
    public static final RegistryAccess ACCESS;

    static {
        blocks();
        items();
        entityTypes();
        effects();
        attributes();
        sounds();
        biomes();
        structures();
        ACCESS = new RegistryAccess(List.of(f_256780_, f_256974_, f_256894_, f_257033_, f_256975_, f_257014_, ATTRIBUTES, BIOMES, STRUCTURES));
    }

    /** The registered entity type with the path (e.g. "zombie"). */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> EntityType<T> entityType(String path) {
        return (EntityType<T>) f_256780_.m_6612_(mc(path)).orElseThrow();
    }

    /** The registered item with the path (e.g. "bread"). */
    public static Item item(String path) {
        return f_257033_.m_6612_(mc(path)).orElseThrow();
    }

    private static String title(String path) {
        StringBuilder sb = new StringBuilder();
        for (String w : path.split("_")) {
            if (w.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return sb.toString();
    }

    private static void blocks() {
        // id, solid, light, fluid
        Object[][] table = {
                {"air", false, 0, null}, {"stone", true, 0, null}, {"dirt", true, 0, null}, {"grass_block", true, 0, null},
                {"bedrock", true, 0, null}, {"cobblestone", true, 0, null}, {"sand", true, 0, null}, {"gravel", true, 0, null},
                {"oak_log", true, 0, null}, {"oak_planks", true, 0, null}, {"oak_leaves", true, 0, null}, {"glass", true, 0, null},
                {"obsidian", true, 0, null}, {"snow_block", true, 0, null}, {"netherrack", true, 0, null}, {"end_stone", true, 0, null},
                {"glowstone", true, 15, null}, {"torch", false, 14, null}, {"lantern", true, 15, null}, {"water", false, 0, "water"},
                {"lava", false, 15, "lava"}, {"poppy", false, 0, null}, {"chest", true, 0, null}, {"spawner", true, 0, null},
                {"crafting_table", true, 0, null}, {"rail", false, 0, null},
        };
        for (Object[] r : table) f_256975_.register(mc((String) r[0]), new Block((Boolean) r[1], (Integer) r[2], (String) r[3]));
    }

    private static void items() {
        String[] stack64 = {"air", "diamond", "emerald", "rotten_flesh", "bone", "arrow", "iron_ingot", "gold_ingot", "gold_nugget",
                "bread", "apple", "gunpowder", "string", "spider_eye", "glass_bottle", "redstone", "blaze_rod", "ghast_tear", "coal",
                "slime_ball", "porkchop", "beef", "leather", "mutton", "white_wool", "chicken", "feather", "poppy", "ink_sac",
                "wheat", "nether_star", "prismarine_shard", "wither_skeleton_skull", "zombie_head", "dragon_head", "echo_shard",
                "iron_block", "carved_pumpkin", "glow_ink_sac", "stone", "dirt", "grass_block", "cobblestone", "torch", "glowstone"};
        // Names are English titles built from the id, unlike the game, which names items through
        // translation keys.
        for (String id : stack64) f_257033_.register(mc(id), new Item(id.equals("air") ? "Air" : title(id), 64));
        for (String id : new String[] {"ender_pearl", "egg"}) f_257033_.register(mc(id), new Item(title(id), 16));
        for (String id : new String[] {"iron_sword", "leather_helmet", "bow", "water_bucket", "axolotl_bucket", "diamond_sword"})
            f_257033_.register(mc(id), new Item(title(id), 1));
        f_257033_.addTag(TagKey.m_203882_(Registries.f_256913_, mc("arrows")), mc("arrow"));
        f_257033_.addTag(TagKey.m_203882_(Registries.f_256913_, mc("wool")), mc("white_wool"));
        f_257033_.addTag(TagKey.m_203882_(Registries.f_256913_, mc("swords")), mc("iron_sword"), mc("diamond_sword"));
        f_257033_.addTag(TagKey.m_203882_(Registries.f_256913_, mc("coals")), mc("coal"));
        f_257033_.addTag(TagKey.m_203882_(Registries.f_256913_, mc("skulls")), mc("wither_skeleton_skull"), mc("zombie_head"), mc("dragon_head"));
    }

    private static Map<Attribute, Double> attrs(double health, double speed, double attack, double armor) {
        Map<Attribute, Double> m = new LinkedHashMap<>();
        m.put(Attributes.f_22276_, health);
        m.put(Attributes.f_22279_, speed);
        m.put(Attributes.f_22281_, attack);
        m.put(Attributes.f_22284_, armor);
        // Every type gets follow range 16 and knockback resistance 0; the game sets some per mob,
        // such as follow range 35 for zombies.
        m.put(Attributes.f_22277_, 16.0);
        m.put(Attributes.f_22278_, 0.0);
        return m;
    }

    private static List<EntityType.Drop> drops(Object... spec) {
        List<EntityType.Drop> out = new ArrayList<>();
        for (int i = 0; i < spec.length; i += 3)
            out.add(new EntityType.Drop("minecraft:" + spec[i], (Integer) spec[i + 1], (Integer) spec[i + 2]));
        return out;
    }

    /** Hostile mobs: not in peaceful, and only where it is dark (no block light, raw brightness 7 or less). */
    private static boolean monster(EntityType<?> type, ServerLevelAccessor level, net.minecraft.world.entity.MobSpawnType spawnType,
            net.minecraft.core.BlockPos pos, net.minecraft.util.RandomSource random) {
        var l = level.m_6018_();
        // Uses fixed limits and never reads the random argument; the game's monster rule compares
        // sky light and raw brightness against random rolls (at most 7 in the overworld) and also
        // checks the block below.
        return l.m_46791_() != Difficulty.PEACEFUL && l.m_45517_(LightLayer.BLOCK, pos) == 0 && l.m_46803_(pos) <= 7;
    }

    /** Nether mobs that spawn in any light: only not in peaceful. */
    private static boolean anyLightMonster(EntityType<?> type, ServerLevelAccessor level, net.minecraft.world.entity.MobSpawnType spawnType,
            net.minecraft.core.BlockPos pos, net.minecraft.util.RandomSource random) {
        // The game's rule for these mobs also requires a valid spawn block below, except for
        // spawner spawns; this stub skips that.
        return level.m_6018_().m_46791_() != Difficulty.PEACEFUL;
    }

    /** Animals: on grass, in light (raw brightness above 8). */
    private static boolean animal(EntityType<?> type, ServerLevelAccessor level, net.minecraft.world.entity.MobSpawnType spawnType,
            net.minecraft.core.BlockPos pos, net.minecraft.util.RandomSource random) {
        // The game tests the block below against the animals_spawnable_on block tag rather than
        // grass alone.
        return "minecraft:grass_block".equals(level.m_8055_(pos.m_6625_(1)).toString()) && level.m_6018_().m_46803_(pos) > 8;
    }

    /** Bats: below sea level, in the dark. */
    private static boolean bat(EntityType<?> type, ServerLevelAccessor level, net.minecraft.world.entity.MobSpawnType spawnType,
            net.minecraft.core.BlockPos pos, net.minecraft.util.RandomSource random) {
        // Fixed sea level 63 and light limit 3; the game uses the level's sea level and compares
        // light with a random roll.
        return pos.m_123342_() < 63 && level.m_6018_().m_46803_(pos) <= 3;
    }

    private static void mob(String id, MobCategory category, float w, float h, Map<Attribute, Double> attributes,
            List<EntityType.Drop> drops, SpawnPlacements.Type placement, SpawnPlacements.SpawnPredicate rule) {
        EntityType<Mob> type = new EntityType<>(title(id), Mob::new, category, w, h, attributes, drops, placement, rule);
        f_256780_.register(mc(id), type);
        f_257033_.register(mc(id + "_spawn_egg"), new SpawnEggItem(type, title(id) + " Spawn Egg"));
    }

    private static void entityTypes() {
        SpawnPlacements.Type G = SpawnPlacements.Type.ON_GROUND;
        SpawnPlacements.SpawnPredicate MONSTER = BuiltInRegistries::monster, ANY_LIGHT_MONSTER = BuiltInRegistries::anyLightMonster,
                ANIMAL = BuiltInRegistries::animal, BAT = BuiltInRegistries::bat;
        MobCategory M = MobCategory.MONSTER, C = MobCategory.CREATURE;
        // Husks, slimes, pillagers, ghasts, zombified piglins and wolves share these plain rules
        // here; the game gives each of them its own spawn rule.
        mob("zombie", M, 0.6f, 1.95f, attrs(20, 0.23, 3, 2), drops("rotten_flesh", 0, 2), G, MONSTER);
        mob("husk", M, 0.6f, 1.95f, attrs(20, 0.23, 3, 2), drops("rotten_flesh", 0, 2), G, MONSTER);
        mob("skeleton", M, 0.6f, 1.99f, attrs(20, 0.25, 2, 0), drops("bone", 0, 2, "arrow", 0, 2), G, MONSTER);
        mob("creeper", M, 0.6f, 1.7f, attrs(20, 0.25, 2, 0), drops("gunpowder", 0, 2), G, MONSTER);
        mob("spider", M, 1.4f, 0.9f, attrs(16, 0.3, 2, 0), drops("string", 0, 2, "spider_eye", 0, 1), G, MONSTER);
        mob("enderman", M, 0.6f, 2.9f, attrs(40, 0.3, 7, 0), drops("ender_pearl", 0, 1), G, MONSTER);
        mob("witch", M, 0.6f, 1.95f, attrs(26, 0.25, 2, 0), drops("glass_bottle", 0, 2, "redstone", 0, 2), G, MONSTER);
        mob("slime", M, 2.04f, 2.04f, attrs(16, 0.4, 4, 0), drops("slime_ball", 0, 2), G, MONSTER);
        mob("pillager", M, 0.6f, 1.95f, attrs(24, 0.35, 5, 0), drops("arrow", 0, 2), G, MONSTER);
        mob("blaze", M, 0.6f, 1.8f, attrs(20, 0.23, 6, 0), drops("blaze_rod", 0, 1), G, ANY_LIGHT_MONSTER);
        mob("ghast", M, 4.0f, 4.0f, attrs(10, 0.7, 2, 0), drops("ghast_tear", 0, 1, "gunpowder", 0, 2), G, ANY_LIGHT_MONSTER);
        mob("wither_skeleton", M, 0.7f, 2.4f, attrs(20, 0.25, 4, 0), drops("coal", 0, 1, "bone", 0, 2), G, MONSTER);
        mob("zombified_piglin", M, 0.6f, 1.95f, attrs(20, 0.23, 5, 2), drops("rotten_flesh", 0, 1, "gold_nugget", 0, 1), G, ANY_LIGHT_MONSTER);
        mob("wither", M, 0.9f, 3.5f, attrs(300, 0.6, 2, 4), drops("nether_star", 1, 1), SpawnPlacements.Type.NO_RESTRICTIONS, null);
        mob("ender_dragon", M, 16.0f, 8.0f, attrs(200, 0.7, 2, 0), drops(), SpawnPlacements.Type.NO_RESTRICTIONS, null);
        mob("pig", C, 0.9f, 0.9f, attrs(10, 0.25, 0, 0), drops("porkchop", 1, 3), G, ANIMAL);
        mob("cow", C, 0.9f, 1.4f, attrs(10, 0.2, 0, 0), drops("beef", 1, 3, "leather", 0, 2), G, ANIMAL);
        mob("sheep", C, 0.9f, 1.3f, attrs(8, 0.23, 0, 0), drops("mutton", 1, 2, "white_wool", 1, 1), G, ANIMAL);
        mob("chicken", C, 0.4f, 0.7f, attrs(4, 0.25, 0, 0), drops("chicken", 1, 1, "feather", 0, 2), G, ANIMAL);
        mob("wolf", C, 0.6f, 0.85f, attrs(8, 0.3, 2, 0), drops(), G, ANIMAL);
        mob("villager", MobCategory.MISC, 0.6f, 1.95f, attrs(20, 0.5, 0, 0), drops(), G, null);
        mob("iron_golem", MobCategory.MISC, 1.4f, 2.7f, attrs(100, 0.25, 15, 0), drops("iron_ingot", 3, 5, "poppy", 0, 2), G, null);
        mob("bat", MobCategory.AMBIENT, 0.5f, 0.9f, attrs(6, 0.1, 0, 0), drops(), G, BAT);
        mob("squid", MobCategory.WATER_CREATURE, 0.8f, 0.8f, attrs(10, 0.7, 0, 0), drops("ink_sac", 1, 3),
                SpawnPlacements.Type.IN_WATER, null);
        f_256780_.register(mc("player"), new EntityType<Player>("Player", null, MobCategory.MISC, 0.6f, 1.8f,
                attrs(20, 0.1, 1, 0), drops(), SpawnPlacements.Type.NO_RESTRICTIONS, null));
        f_256780_.register(mc("item"), new EntityType<ItemEntity>("Item", null, MobCategory.MISC, 0.25f, 0.25f,
                Map.of(), drops(), SpawnPlacements.Type.NO_RESTRICTIONS, null));
    }

    private static void effects() {
        String[] ids = {"speed", "haste", "strength", "regeneration", "resistance", "fire_resistance", "water_breathing",
                "invisibility", "night_vision", "jump_boost", "absorption", "slowness", "weakness", "poison", "wither",
                "blindness", "nausea", "hunger", "mining_fatigue", "glowing"};
        for (String id : ids) f_256974_.register(mc(id), new MobEffect());
    }

    private static void attributes() {
        ATTRIBUTES.register(mc("generic.max_health"), Attributes.f_22276_);
        ATTRIBUTES.register(mc("generic.follow_range"), Attributes.f_22277_);
        ATTRIBUTES.register(mc("generic.knockback_resistance"), Attributes.f_22278_);
        ATTRIBUTES.register(mc("generic.movement_speed"), Attributes.f_22279_);
        ATTRIBUTES.register(mc("generic.attack_damage"), Attributes.f_22281_);
        ATTRIBUTES.register(mc("generic.armor"), Attributes.f_22284_);
    }

    private static void sounds() {
        String[] ids = {"entity.zombie.ambient", "entity.experience_orb.pickup", "entity.player.levelup", "block.note_block.pling",
                "block.bell.use", "entity.ender_dragon.growl", "entity.wither.spawn", "ui.toast.challenge_complete",
                "ambient.cave", "event.raid.horn"};
        for (String id : ids) f_256894_.register(mc(id), new SoundEvent(mc(id)));
    }

    private static void biomes() {
        Biome.Precipitation R = Biome.Precipitation.RAIN, N = Biome.Precipitation.NONE, S = Biome.Precipitation.SNOW;
        Object[][] table = {
                {"plains", R}, {"sunflower_plains", R}, {"desert", N}, {"forest", R}, {"birch_forest", R}, {"dark_forest", R},
                {"taiga", R}, {"swamp", R}, {"jungle", R}, {"savanna", N}, {"badlands", N}, {"snowy_plains", S},
                {"ocean", R}, {"river", R}, {"beach", R}, {"mushroom_fields", R}, {"windswept_hills", R},
                {"nether_wastes", N}, {"crimson_forest", N}, {"warped_forest", N}, {"soul_sand_valley", N}, {"basalt_deltas", N},
                {"the_end", N}, {"end_highlands", N}, {"the_void", N},
        };
        for (Object[] r : table) BIOMES.register(mc((String) r[0]), new Biome((Biome.Precipitation) r[1]));
        biomeTag("is_overworld", "plains", "sunflower_plains", "desert", "forest", "birch_forest", "dark_forest", "taiga", "swamp",
                "jungle", "savanna", "badlands", "snowy_plains", "ocean", "river", "beach", "mushroom_fields", "windswept_hills");
        biomeTag("is_nether", "nether_wastes", "crimson_forest", "warped_forest", "soul_sand_valley", "basalt_deltas");
        biomeTag("is_end", "the_end", "end_highlands");
        biomeTag("is_forest", "forest", "birch_forest", "dark_forest");
        biomeTag("is_taiga", "taiga");
        biomeTag("is_jungle", "jungle");
        biomeTag("is_savanna", "savanna");
        biomeTag("is_badlands", "badlands");
        biomeTag("is_ocean", "ocean");
        biomeTag("is_river", "river");
        biomeTag("is_beach", "beach");
        biomeTag("has_structure/village_plains", "plains", "sunflower_plains");
        biomeTag("has_structure/village_desert", "desert");
        biomeTag("has_structure/desert_pyramid", "desert");
        biomeTag("has_structure/swamp_hut", "swamp");
    }

    private static void biomeTag(String tag, String... ids) {
        ResourceLocation[] rls = new ResourceLocation[ids.length];
        for (int i = 0; i < ids.length; i++) rls[i] = mc(ids[i]);
        BIOMES.addTag(TagKey.m_203882_(Registries.f_256952_, mc(tag)), rls);
    }

    private static void structures() {
        String[] pieceTypes = {"jigsaw", "tedp", "tejp", "tesh", "iglu", "shstart", "shcc", "msroom", "mscorridor", "nestart",
                "nebcr", "wmp", "ecp", "omb", "shipwreck", "ruined_portal"};
        for (String id : pieceTypes) f_257014_.register(mc(id), StructurePieceType.create());
        // structure id, piece type of a piece placed without a template
        String[][] table = {
                {"village_plains", "jigsaw"}, {"village_desert", "jigsaw"}, {"village_savanna", "jigsaw"},
                {"village_snowy", "jigsaw"}, {"village_taiga", "jigsaw"}, {"pillager_outpost", "jigsaw"},
                {"bastion_remnant", "jigsaw"}, {"ancient_city", "jigsaw"}, {"trail_ruins", "jigsaw"},
                {"desert_pyramid", "tedp"}, {"jungle_pyramid", "tejp"}, {"swamp_hut", "tesh"}, {"igloo", "iglu"},
                {"stronghold", "shstart"}, {"mineshaft", "msroom"}, {"fortress", "nestart"}, {"mansion", "wmp"},
                {"end_city", "ecp"}, {"monument", "omb"}, {"shipwreck", "shipwreck"}, {"ruined_portal", "ruined_portal"},
        };
        for (String[] r : table) STRUCTURES.register(mc(r[0]), new Structure(f_257014_.m_7745_(mc(r[1]))));
        STRUCTURES.addTag(TagKey.m_203882_(Registries.f_256944_, mc("village")), mc("village_plains"), mc("village_desert"),
                mc("village_savanna"), mc("village_snowy"), mc("village_taiga"));
        STRUCTURES.addTag(TagKey.m_203882_(Registries.f_256944_, mc("mineshaft")), mc("mineshaft"));
        STRUCTURES.addTag(TagKey.m_203882_(Registries.f_256944_, mc("eye_of_ender_located")), mc("stronghold"));
    }
}
