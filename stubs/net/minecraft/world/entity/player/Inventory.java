// Stand-in for Minecraft's Inventory: a player's 36 main slots.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final List<ItemStack> items = new ArrayList<>();

    public Inventory() {
        for (int i = 0; i < 36; i++) items.add(ItemStack.f_41583_);
    }

    public int m_6643_() {
        return items.size();
    }

    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_;
    }

    /** Adds the stack (merging into same-item stacks first); the stack keeps what did not fit. False unless all fit. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (ItemStack s : items) {
            if (stack.m_41619_()) break;
            if (!s.m_41619_() && s.m_41720_() == stack.m_41720_() && s.m_41613_() < s.m_41741_()) {
                int move = Math.min(stack.m_41613_(), s.m_41741_() - s.m_41613_());
                s.m_41764_(s.m_41613_() + move);
                stack.m_41774_(move);
            }
        }
        for (int i = 0; i < items.size() && !stack.m_41619_(); i++) {
            if (items.get(i).m_41619_()) {
                int move = Math.min(stack.m_41613_(), stack.m_41741_());
                items.set(i, new ItemStack(stack.m_41720_(), move));
                stack.m_41774_(move);
            }
        }
        return stack.m_41619_();
    }

    /** Emptied stacks are cleared out of their slots. */
    public void m_6596_() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).m_41619_()) items.set(i, ItemStack.f_41583_);
    }

    /** "minecraft:bread x3, ..." for the non-empty slots. */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        for (ItemStack s : items) {
            if (s.m_41619_()) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append(s);
        }
        return sb.length() == 0 ? "(empty)" : sb.toString();
    }
}
