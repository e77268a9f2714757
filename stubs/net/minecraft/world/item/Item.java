// Stand-in for Minecraft's Item: an item kind with a name and a max stack size (registered under its id).
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private final String name;
    private final int maxStackSize;

    public Item(String name, int maxStackSize) {
        this.name = name;
        this.maxStackSize = maxStackSize;
    }

    public int m_41459_() {
        return maxStackSize;
    }

    /** The display name. */
    public Component m_41466_() {
        return Component.m_237113_(name);
    }

    @Override
    public Item m_5456_() {
        return this;
    }

    @Override
    public String toString() {
        return name;
    }
}
