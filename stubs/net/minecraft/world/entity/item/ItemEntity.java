// Stand-in for Minecraft's ItemEntity: a dropped item stack lying in the level.
package net.minecraft.world.entity.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack stack;
    private int age;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(BuiltInRegistries.entityType("item"), level);
        this.stack = stack;
        m_7678_(x, y, z, 0, 0);
    }

    public ItemStack m_32055_() {
        return stack;
    }

    /** An item lying 6000 ticks (five minutes) vanishes. */
    @Override
    public void tick() {
        if (++age >= 6000) m_146870_();
    }

    @Override
    public String describe() {
        return "item " + stack + " #" + getId();
    }
}
