// Stand-in for Minecraft's Player: a living entity with a profile, inventory, experience and an op level.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    protected int totalExperience;

    protected Player(Level level, GameProfile profile) {
        super(BuiltInRegistries.entityType("player"), level);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile m_36316_() {
        return profile;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public void m_6756_(int points) {
        totalExperience += points;
    }

    public int totalExperience() {
        return totalExperience;
    }

    /** Drops a stack in front of the player as an item entity in its level. */
    public ItemEntity m_36176_(ItemStack stack, boolean traceItem) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(level, m_20185_(), m_20186_() + 1.3, m_20189_(), stack);
        level.addEntity(item);
        return item;
    }

    /** A message to this player: in the chat or, with actionBar, above the hotbar. */
    public void m_5661_(Component message, boolean actionBar) {
        standin.StandInGame.print((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }

    @Override
    public String describe() {
        return "player " + profile.getName();
    }
}
