package net.quameno.encounter.config;

import java.util.ArrayList;
import java.util.List;

/**
 * A rule that edits what a mob drops when it dies.
 *
 * Shares matching, priority and id with {@link RuleBase}. What differs is only
 * what the rule DOES, which is kept out of the base.
 */
public final class LootRule extends RuleBase {

    public enum Action {
        /** Add each listed item as its own drop. */
        ADD,
        /** Remove matching item stacks from what would drop. */
        REMOVE,
        /** Drop nothing. */
        CLEAR
    }

    /**
     * New rules default to ADD.
     */
    public Action action = Action.ADD;

    /**
     * One drop. A rule holds several. The old single-item form survives only
     * as migration input.
     */
    public static final class Drop {
        public String item = "";
        public int min = 1;
        public int max = 1;

        public Drop() {}

        public Drop(String item) {
            this.item = item;
        }

        public Drop copy() {
            Drop c = new Drop();
            c.item = item;
            c.min = min;
            c.max = max;
            return c;
        }
    }

    public List<Drop> drops = new ArrayList<>();

    /** Unused once migrated. Kept so an old config still loads. */
    public String item = "";
    /** @see #item */
    public int itemMin = 1;
    /** @see #itemMin */
    public int itemMax = 1;

    /** Percent chance. */
    public int chance = 100;

    /** Only fire when a player kills the mob. */
    public boolean playerKillOnly = true;

    /**
     * The legacy item fields are not copied. A copy keeps their defaults and carries only drops.
     */
    public LootRule copy() {
        LootRule c = new LootRule();
        copyBaseTo(c);
        c.action = action;
        c.drops = new ArrayList<>(drops.size());
        for (Drop d : drops) {
            c.drops.add(d.copy());
        }
        c.chance = chance;
        c.playerKillOnly = playerKillOnly;
        return c;
    }

    /** {@link #copy()} with a fresh id, so a duplicated rule is a real new rule. */
    public LootRule duplicate() {
        LootRule c = copy();
        c.id = newId();
        return c;
    }

    /** Brings a config written by the old single-item format forward. */
    public void migrate() {
        // A "drops": null in the file leaves the list null. It is replaced so later code can
        // iterate it.
        if (drops == null) {
            drops = new ArrayList<>();
        }
        // The legacy item moves over only when drops is empty, so an existing drops list wins.
        if (drops.isEmpty() && item != null && !item.isBlank()) {
            Drop d = new Drop(item);
            d.min = itemMin;
            d.max = itemMax;
            drops.add(d);
        }
        // Reset so the next save writes defaults. A second migrate then changes nothing.
        item = "";
        itemMin = 1;
        itemMax = 1;
    }

    /**
     * Why this rule can never do anything, or null.
     */
    public String impossibleReason() {
        if (action == null) {
            return "no action";
        }
        // CLEAR needs no items. Min and max are checked only for ADD.
        if (action != Action.CLEAR) {
            if (drops == null || drops.isEmpty()) {
                return "action " + action + " needs at least one item";
            }
            for (Drop d : drops) {
                if (d.item == null || d.item.isBlank()) {
                    return "action " + action + " has an item with no id";
                }
                if (action == Action.ADD && d.max < d.min) {
                    return "item " + d.item + ": max " + d.max + " is below min " + d.min;
                }
                if (action == Action.ADD && d.max <= 0) {
                    return "item " + d.item + ": max is " + d.max;
                }
            }
        }
        // Applies to every action, including CLEAR.
        if (chance <= 0) {
            return "chance is " + chance;
        }
        return baseImpossibleReason();
    }
}
