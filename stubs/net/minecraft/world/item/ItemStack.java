// Stand-in for Minecraft's ItemStack: an item with a count.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;

/**
 * Pairs an item with a count; the constant empty stack never changes its count.
 */
public final class ItemStack {
    /** The empty stack. */
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    public boolean m_41619_() {
        return item == null || item == Items.f_41852_ || count <= 0;
    }

    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    /** Sets the count. */
    public void m_41764_(int count) {
        // Unlike Minecraft's setCount, which sets the count of any stack, this skips the empty
        // constant.
        if (this != f_41583_) this.count = count;
    }

    public void m_41774_(int amount) {
        m_41764_(count - amount);
    }

    public int m_41741_() {
        return m_41720_().m_41459_();
    }

    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    public boolean m_204117_(TagKey<Item> tag) {
        return BuiltInRegistries.f_257033_.m_263177_(m_41720_()).m_203656_(tag);
    }

    /** "minecraft:bread x3". */
    @Override
    public String toString() {
        return BuiltInRegistries.f_257033_.m_7981_(m_41720_()) + " x" + m_41613_();
    }
}
