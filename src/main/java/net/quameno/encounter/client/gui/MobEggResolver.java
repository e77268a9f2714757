/*
 * Maps an entity type, or a mob id string, to an ItemStack icon and remembers each answer in an
 * identity-keyed cache. The first lookup scans every registered item once and records the entity
 * type reported by each spawn egg. A type not found there is tried in order against the vanilla
 * egg lookup, the Forge egg lookup, an item whose id is the entity id plus a _spawn_egg suffix,
 * and finally a fixed item picked by entity path or mob category. Whichever step succeeds is
 * cached, so later calls for that type return the same stack object.
 */
package net.quameno.encounter.client.gui;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraftforge.common.ForgeSpawnEggItem;

/**
 * Resolves a mob to its iconic item for UI display (spawn egg where available).
 * Mods may register entities without spawn eggs; we fall back to an item named
 * {@code <path>_spawn_egg} in the entity's namespace where present, then to
 * mob-specific or entity-category default items.
 */
public final class MobEggResolver {

    /**
     * Keys are compared by reference, and entries are never removed. Cached stacks are handed back
     * to callers as-is, not copied.
     */
    private static final Map<EntityType<?>, ItemStack> CACHE = new IdentityHashMap<>();
    /**
     * Set only after the full registry scan finishes, and read and written only inside the
     * synchronized scan method.
     */
    private static boolean initialized = false;

    private MobEggResolver() {
    }

    private static synchronized void ensureInitialized() {
        if (initialized) {
            return;
        }
        // Each egg is asked for its entity type with an empty tag. putIfAbsent keeps the first egg
        // seen when two eggs report the same type. Anything thrown for one egg is swallowed so the
        // rest of the scan still runs.
        for (Item item : BuiltInRegistries.f_257033_) {
            if (item instanceof SpawnEggItem egg) {
                try {
                    EntityType<?> et = egg.m_43228_(new CompoundTag());
                    if (et != null) {
                        CACHE.putIfAbsent(et, new ItemStack(egg));
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        initialized = true;
    }

    public static ItemStack getIconFor(EntityType<?> type) {
        if (type == null) {
            // A null type gets a fresh default stack, and nothing is cached for it.
            return new ItemStack(Items.f_42007_);
        }
        ensureInitialized();
        ItemStack cached = CACHE.get(type);
        if (cached != null) return cached;
        try {
            SpawnEggItem egg = SpawnEggItem.m_43213_(type);
            if (egg != null) {
                ItemStack stack = new ItemStack(egg);
                CACHE.put(type, stack);
                return stack;
            }
        } catch (Throwable ignored) {
        }
        try {
            SpawnEggItem egg = ForgeSpawnEggItem.fromEntityType(type);
            if (egg != null) {
                ItemStack stack = new ItemStack(egg);
                CACHE.put(type, stack);
                return stack;
            }
        } catch (Throwable ignored) {
        }
        // This fallback covers entities whose egg is registered but not linked to the type. For
        // example, mymod:frost_imp is looked up as mymod:frost_imp_spawn_egg and used only if the
        // item registry contains that exact id.
        ResourceLocation rl = BuiltInRegistries.f_256780_.m_7981_(type);
        if (rl != null) {
            try {
                ResourceLocation eggRl = new ResourceLocation(rl.m_135827_(), rl.m_135815_() + "_spawn_egg");
                if (BuiltInRegistries.f_257033_.m_7804_(eggRl)) {
                    ItemStack stack = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(eggRl));
                    CACHE.put(type, stack);
                    return stack;
                }
            } catch (Throwable ignored) {
            }
        }
        // The final fallback is cached too. When the entity has no registry id, rl is null and the
        // choice falls through to the category switch.
        ItemStack fallback = getIconicFallback(rl, type.m_20674_());
        CACHE.put(type, fallback);
        return fallback;
    }

    public static ItemStack getIconForId(String mobId) {
        // A null, blank or "any" id, in any letter case, maps to the default item without touching
        // the cache.
        if (mobId == null || mobId.isBlank() || "any".equalsIgnoreCase(mobId)) {
            return new ItemStack(Items.f_42007_);
        }
        ResourceLocation rl = ResourceLocation.m_135820_(mobId.trim());
        // The id is trimmed before parsing. Ids that don't parse or aren't registered entity types
        // also get the default item, uncached.
        if (rl != null && BuiltInRegistries.f_256780_.m_7804_(rl)) {
            return getIconFor(BuiltInRegistries.f_256780_.m_7745_(rl));
        }
        return new ItemStack(Items.f_42007_);
    }

    /**
     * Only the path is compared, not the namespace, so a modded entity with path wither matches
     * the same case as the vanilla one. Categories not listed in the switch, and a null category,
     * end in the default item.
     */
    private static ItemStack getIconicFallback(ResourceLocation rl, MobCategory category) {
        if (rl != null) {
            String path = rl.m_135815_();
            if ("iron_golem".equals(path)) {
                return new ItemStack(Items.f_41913_);
            }
            if ("snow_golem".equals(path)) {
                return new ItemStack(Items.f_42047_);
            }
            if ("wither".equals(path)) {
                return new ItemStack(Items.f_42686_);
            }
            if ("ender_dragon".equals(path)) {
                return new ItemStack(Items.f_42683_);
            }
            if ("warden".equals(path)) {
                return new ItemStack(Items.f_220224_);
            }
            if ("giant".equals(path)) {
                return new ItemStack(Items.f_42681_);
            }
            if ("illusioner".equals(path)) {
                return new ItemStack(Items.f_42411_);
            }
            if ("elder_guardian".equals(path)) {
                return new ItemStack(Items.f_42695_);
            }
            if ("wither_skeleton".equals(path)) {
                return new ItemStack(Items.f_42679_);
            }
        }
        if (category == null) {
            return new ItemStack(Items.f_42007_);
        }
        return switch (category) {
            case MONSTER -> new ItemStack(Items.f_42383_);
            case CREATURE -> new ItemStack(Items.f_42405_);
            case AMBIENT -> new ItemStack(Items.f_42402_);
            case WATER_CREATURE, WATER_AMBIENT -> new ItemStack(Items.f_42447_);
            case UNDERGROUND_WATER_CREATURE -> new ItemStack(Items.f_151056_);
            case AXOLOTLS -> new ItemStack(Items.f_42528_);
            default -> new ItemStack(Items.f_42007_);
        };
    }
}
