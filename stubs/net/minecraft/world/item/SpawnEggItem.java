// Stand-in for Minecraft's SpawnEggItem: the egg item of an entity type.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;

public class SpawnEggItem extends Item {
    private static final Map<EntityType<?>, SpawnEggItem> BY_TYPE = new IdentityHashMap<>();
    private final EntityType<?> type;

    public SpawnEggItem(EntityType<?> type, String name) {
        super(name, 64);
        this.type = type;
        BY_TYPE.put(type, this);
    }

    /** The egg of the entity type, or null. */
    public static SpawnEggItem m_43213_(EntityType<?> type) {
        return BY_TYPE.get(type);
    }

    /** The entity type this egg spawns (the tag could name another; the stand-in has no such tags). */
    public EntityType<?> m_43228_(CompoundTag tag) {
        return type;
    }
}
