package net.quameno.encounter.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.quameno.encounter.config.LootRule;

/**
 * Formatting for the loot editor's live summary strip: what the rule does,
 * followed by the conditions that narrow it.
 */
public final class LootSummary {
    private static final String K = "gui.encounterdirector.loot.summary.";

    private LootSummary() {
    }

    /** What the rule does, written out. */
    public static Component of(LootRule r) {
        String mob = blank(r.mobId)
                ? Component.m_237115_("gui.encounterdirector.summary.any_mob").getString()
                : r.mobId.trim();
        String what;
        // "?" stands in for a missing item; unlike the editor, the summary also accepts a null
        // drop list.
        if (r.drops == null || r.drops.isEmpty()) what = "?";
        else if (r.drops.size() == 1) {
            LootRule.Drop s = r.drops.get(0);
            // Equal bounds print as one number; otherwise a range, e.g. min 1 and max 3 gives "1-3
            // x minecraft:bone".
            String qty = s.min == s.max ? String.valueOf(s.max) : s.min + "-" + s.max;
            what = blank(s.item) ? "?" : qty + " x " + s.item.trim();
        } else {
            what = Component.m_237110_(K + "n_items", r.drops.size()).getString();
        }
        // A null action is summarised as ADD.
        MutableComponent head = switch (r.action == null ? LootRule.Action.ADD : r.action) {
            case ADD -> Component.m_237110_(K + "adds", what, mob);
            case REMOVE -> Component.m_237110_(K + "removes", what, mob);
            case CLEAR -> Component.m_237110_(K + "clears", mob);
        };
        StringBuilder where = new StringBuilder();
        // 100 means always, so it is left out. Lower values, including 0, are shown.
        if (r.chance < 100) add(where, r.chance + "%");
        if (r.playerKillOnly)
            add(where, Component.m_237115_(K + "player_kill").getString());
        add(where, r.dimension);
        add(where, r.biome);
        add(where, r.structure);
        add(where, r.setpiece);
        if (r.minY != null || r.maxY != null)
            add(where, "Y " + (r.minY == null ? "~" : r.minY) + ".." + (r.maxY == null ? "~" : r.maxY));
        add(where, r.difficulty);
        add(where, r.time);
        add(where, r.weather);
        return where.isEmpty()
                ? Component.m_237110_("gui.encounterdirector.summary.everywhere", head)
                : Component.m_237110_("gui.encounterdirector.summary.narrowed", head, where.toString());
    }

    /** Null when nothing needs flagging, otherwise a short warning about the
     * rule's reach. Only displayed; it does not block applying. */
    public static Component warning(LootRule r) {
        if (!r.enabled)
            return Component.m_237115_("gui.encounterdirector.summary.warn.disabled");
        if (r.action == LootRule.Action.CLEAR && blank(r.mobId))
            return Component.m_237115_(K + "warn.clear_all");
        // An ADD rule without player-kill-only fires on every matching death, so it is flagged
        // even when otherwise complete; one without items gets the missing-item warning below.
        if (r.action == LootRule.Action.ADD && !r.playerKillOnly && r.drops != null && !r.drops.isEmpty())
            return Component.m_237115_(K + "warn.any_death");
        if (r.action != LootRule.Action.CLEAR
                && (r.drops == null || r.drops.isEmpty()))
            return Component.m_237115_(K + "warn.no_item");
        return null;
    }

    private static void add(StringBuilder sb, String value) {
        if (blank(value)) return;
        // The separator goes only between values; blank values are skipped entirely, so no doubled
        // separators appear.
        if (!sb.isEmpty()) sb.append("  \u00b7  ");
        sb.append(value.trim());
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }
}
