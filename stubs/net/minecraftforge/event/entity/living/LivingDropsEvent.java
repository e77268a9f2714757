// Stand-in for Forge's LivingDropsEvent: the drops of a dead entity, which listeners may change.
package net.minecraftforge.event.entity.living;

import java.util.Collection;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraftforge.eventbus.api.Event;

public class LivingDropsEvent extends Event {
    private final LivingEntity entity;
    private final Collection<ItemEntity> drops;
    private final boolean recentlyHit;

    /** drops is the live, mutable list that the game drops after the event. */
    public LivingDropsEvent(LivingEntity entity, Collection<ItemEntity> drops, boolean recentlyHit) {
        this.entity = entity;
        this.drops = drops;
        this.recentlyHit = recentlyHit;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public Collection<ItemEntity> getDrops() {
        return drops;
    }

    public boolean isRecentlyHit() {
        return recentlyHit;
    }
}
