// Stand-in for Forge's ForgeSpawnEggItem: the spawn eggs other Forge mods register (none in the stand-in game).
package net.minecraftforge.common;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.SpawnEggItem;

public class ForgeSpawnEggItem {
    /** Eggs registered by Forge mods, by entity type; no such mod is present in the stand-in game. */
    private static final Map<EntityType<?>, SpawnEggItem> EGGS = new HashMap<>();

    private ForgeSpawnEggItem() {
    }

    public static SpawnEggItem fromEntityType(EntityType<?> type) {
        // Always null: nothing adds to EGGS.
        return EGGS.get(type);
    }
}
