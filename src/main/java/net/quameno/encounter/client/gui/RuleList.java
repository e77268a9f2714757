/*
 * Shows spawn rules as selectable cards with a status filter and a text search. A click on a
 * card's ON/OFF tag toggles that rule, and a second quick click on an already selected card passes
 * its rule to an activation callback. setRules copies the full list into allRules, and
 * updateFilter rebuilds the visible entries from it using the remembered query and the current
 * StatusFilter, so every setter goes through the same rebuild. Each RuleEntry records the bounds
 * it was last drawn at, and its click handler reuses them to hit-test the tag; toggles are
 * reported through the shared RuleSession's markDirty.
 */
package net.quameno.encounter.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.quameno.encounter.config.SpawnRule;

public class RuleList extends ObjectSelectionList<RuleList.RuleEntry> {
    /**
     * Unfiltered source list: visible entries are rebuilt from it on every filter change, and
     * entries pass it to RuleSummary so warnings do not depend on what is currently shown.
     */
    private final List<SpawnRule> allRules = new ArrayList<>();
    private final RuleSession session;
    /**
     * Receives the rule of an already selected entry clicked again within 300 ms; while it is
     * null, double clicks only select.
     */
    private Consumer<SpawnRule> onActivate;

    public RuleList(Minecraft mc, int width, int height, int y, int itemHeight, RuleSession session) {
        super(mc, width, mc.m_91268_().m_85446_(), y, y + height, itemHeight);
        this.m_93488_(false);
        this.m_93496_(false);
        this.f_93394_ = false;
        this.session = session;
    }

    public void setOnActivate(Consumer<SpawnRule> onActivate) { this.onActivate = onActivate; }
    public SpawnRule getSelectedRule() {
        RuleEntry sel = this.m_93511_();
        return sel == null ? null : sel.rule;
    }
    /**
     * Matches by identity, not equals, so the argument must be the same object held in allRules. A
     * null or unknown rule clears the selection rather than leaving a stale one.
     */
    public void selectRule(SpawnRule rule) {
        if (rule == null) { this.m_6987_(null); return; }
        for (RuleEntry entry : this.m_6702_()) {
            if (entry.rule == rule) {
                this.m_6987_(entry);
                this.m_93494_(entry);
                return;
            }
        }
        this.m_6987_(null);
    }

    @Override
    public int m_5759_() {
        return Layout.listRowWidth(f_93388_);
    }

    @Override
    protected int m_5756_() {
        return Layout.scrollbarX(getLeft(), f_93388_);
    }

    /**
     * Layout.jumpScroll sees the click before the list's own handling, but its result is ignored,
     * so the inherited handler alone decides the return value.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        Layout.jumpScroll(this, mouseX, mouseY, button);
        return super.m_6375_(mouseX, mouseY, button);
    }

    public enum StatusFilter { ALL, DENY, RATE, DESPAWN, DISABLED }
    private StatusFilter statusFilter = StatusFilter.ALL;
    /**
     * Remembered so that setStatusFilter and setRules can rebuild with the same search text; it
     * starts empty, so the first rebuild applies only the status filter.
     */
    private String lastQuery = "";

    public void setStatusFilter(StatusFilter filter) {
        this.statusFilter = filter;
        updateFilter(lastQuery);
    }

    public StatusFilter getStatusFilter() {
        return statusFilter;
    }

    /** Number of rules currently shown (after filtering). */
    public int getRuleCount() {
        return this.m_5773_();
    }

    /**
     * Copies into allRules, so later changes to the caller's list do not alter what is shown; a
     * null list leaves the view empty.
     */
    public void setRules(List<SpawnRule> rules) {
        allRules.clear();
        if (rules != null) allRules.addAll(rules);
        updateFilter(lastQuery);
    }

    /**
     * Adds one entry for each rule that passes both the status and query tests, in allRules order.
     * The query is trimmed and lowercased once here; null behaves like an empty query and shows
     * every rule the status filter allows.
     */
    public void updateFilter(String query) {
        lastQuery = query;
        this.m_93516_();
        String q = query == null ? "" : query.trim().toLowerCase();

        for (SpawnRule rule : allRules) {
            if (!matchesStatus(rule, statusFilter)) continue;
            if (!matchesQuery(rule, q)) continue;

            this.m_7085_(new RuleEntry(this, rule));
        }
        this.m_93410_(0.0D);
    }

    /**
     * The DESPAWN filter also covers KEEP rules, ALLOW rules appear only under ALL, and every
     * filter except DISABLED hides disabled rules. For example, an enabled KEEP rule shows under
     * DESPAWN, while a disabled DENY rule shows only under DISABLED or ALL.
     */
    private boolean matchesStatus(SpawnRule r, StatusFilter s) {
        if (s == null || s == StatusFilter.ALL) return true;
        return switch (s) {
            case DENY -> r.enabled && r.action == SpawnRule.Action.DENY;
            case RATE -> r.enabled && r.action == SpawnRule.Action.RATE;
            case DESPAWN -> r.enabled && (r.action == SpawnRule.Action.DESPAWN || r.action == SpawnRule.Action.KEEP);
            case DISABLED -> !r.enabled;
            case ALL -> true;
        };
    }

    /**
     * Substring match against each text field, the action name, the priority and the Y bounds; q
     * arrives already lowercased. Numbers are compared as decimal strings, so the query "6"
     * matches priority 60 or a minY of -64.
     */
    private boolean matchesQuery(SpawnRule r, String q) {
        if (q.isEmpty()) return true;
        if (r.mobId != null && r.mobId.toLowerCase().contains(q)) return true;
        if (r.note != null && r.note.toLowerCase().contains(q)) return true;
        if (r.dimension != null && r.dimension.toLowerCase().contains(q)) return true;
        if (r.biome != null && r.biome.toLowerCase().contains(q)) return true;
        if (r.structure != null && r.structure.toLowerCase().contains(q)) return true;
        if (r.spawnType != null && r.spawnType.toLowerCase().contains(q)) return true;
        if (r.action != null && r.action.name().toLowerCase().contains(q)) return true;
        if (String.valueOf(r.priority).contains(q)) return true;
        return r.minY != null && String.valueOf(r.minY).contains(q)
                || r.maxY != null && String.valueOf(r.maxY).contains(q);
    }

    public static class RuleEntry extends ObjectSelectionList.Entry<RuleEntry> {
        public final SpawnRule rule;
        private final RuleList parentList;
        /**
         * Time of this entry's previous click, used for double-click detection; its initial zero
         * puts any first click far outside the 300 ms window.
         */
        private long lastClickMs = 0L;
        /**
         * Bounds from the most recent render. A width of zero before the first draw disables the
         * toggle hit-test.
         */
        private int lastLeft, lastTop, lastWidth, lastHeight;

        public RuleEntry(RuleList parentList, SpawnRule rule) {
            this.parentList = parentList;
            this.rule = rule;
        }

        @Override
        public Component m_142172_() {
            return Component.m_237113_(rule.mobId == null || rule.mobId.isBlank() ? "all mobs" : rule.mobId);
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // Inline ON/OFF toggle; a click on the tag flips the rule
            // without requiring entry into the editor.
            if (lastWidth > 0 && button == 0) {
                // Recomputes the toggle rectangle exactly as render places it, then pads the hit
                // area by 3 px on each side and from 2 px above to 12 px below. Example: at left
                // 10 with width 200 and a 20 px label, tw is 26 and toggleX is 10+200-26-6 = 178,
                // matching render's 204-26.
                Font font = Minecraft.m_91087_().f_91062_;
                String toggleText = rule.enabled ? "ON" : "OFF";
                int tw = font.m_92895_(toggleText) + 6;
                int toggleX = lastLeft + lastWidth - tw - 6;
                int toggleY = lastTop + 5;
                if (mouseX >= toggleX - 3 && mouseX <= toggleX + tw + 3
                        && mouseY >= toggleY - 2 && mouseY <= toggleY + 12) {
                    // Returns before the selection logic, so clicking the tag neither selects the
                    // row nor counts toward a double click.
                    rule.enabled = !rule.enabled;
                    if (parentList.session != null) parentList.session.markDirty();
                    return true;
                }
            }
            // Compared against the list's current selection before this click changes it, so a
            // first click only selects and a later click on the already selected row can activate.
            boolean wasSelected = parentList.m_93511_() == this;
            long now = System.currentTimeMillis();
            parentList.m_6987_(this);
            // Double-clicking an already selected entry activates it.
            if (wasSelected && now - lastClickMs < 300 && parentList.onActivate != null) {
                parentList.onActivate.accept(rule);
            }
            // Updated on every click, so three quick clicks on a selected row activate twice.
            lastClickMs = now;
            return true;
        }

        @Override
        public void m_6311_(GuiGraphics g, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean isHovering, float partialTick) {
            // Stored for the click handler's toggle hit-test, which must use the same geometry as
            // this frame.
            this.lastLeft = left;
            this.lastTop = top;
            this.lastWidth = width;
            this.lastHeight = height;
            Font font = Minecraft.m_91087_().f_91062_;

            Style.ruleCard(g, left, top, width, height, index, parentList.m_93511_() == this, isHovering);

            // The switch has no default, so a new action value will not compile until it is given
            // a colour here. A null action is never switched on: it is grey like a disabled rule,
            // as the engine skips it.
            int state = !rule.enabled || rule.action == null ? Style.TEXT_FAINT
                    : switch (rule.action) {
                        case DENY -> Style.BAD;
                        case ALLOW -> Style.OK;
                        case RATE -> Style.WARN;
                        case DESPAWN, KEEP -> Style.ACCENT;
                    };
            // Narrow 3 px stripe at the card's left edge, drawn in the state colour.
            g.m_280509_(left + 4, top + 4, left + 7, top + height - 5, state);

            int line1y = top + 5;
            int line2y = top + 18;
            int rightPad = left + width - 6;

            // Row 1: inline ON/OFF toggle, then action/rate tag.
            String toggleText = rule.enabled ? "ON" : "OFF";
            int toggleW = font.m_92895_(toggleText) + 6;
            // The toggle is right-aligned, and the action tag and optional warning badge are laid
            // out leftwards from it, 4 px apart. actionX ends as the right limit for the mob name.
            int toggleX = rightPad - toggleW;
            Style.tag(g, font, toggleX, line1y, toggleText,
                    rule.enabled ? Style.OK : Style.TEXT_FAINT);

            // RATE rules show their rate as a percentage, so a rate of 25 gives "25%". Other rules
            // show the lowercase action name, and a null action shows "?".
            String action = rule.action == SpawnRule.Action.RATE ? (rule.rate + "%") : rule.action == null ? "?" : rule.action.name().toLowerCase(Locale.ROOT);
            int aw = font.m_92895_(action) + 6;
            int actionX = toggleX - aw - 4;
            Style.tag(g, font, actionX, line1y, action, state);

            // Warning badge when RuleSummary reports a problem with this rule.
            Component warning =
                    RuleSummary.warning(rule, parentList.allRules);
            if (warning != null) {
                int sw = font.m_92895_("!") + 6;
                // Moves actionX left so the badge sits before the action tag and the mob name's
                // clip width shrinks to match.
                actionX -= sw + 4;
                Style.tag(g, font, actionX, line1y, "!", Style.WARN);
            }

            int iconX = left + 11;
            // Centres a 16 px icon vertically within the row height.
            int iconY = top + (height - 16) / 2;
            ItemStack mobIcon = MobEggResolver.getIconForId(rule.mobId);
            SafeItemIcon.render(g, mobIcon, iconX, iconY);

            String pri = "pri " + rule.priority;
            g.m_280056_(font, pri, left + 30, line1y, Style.TEXT_DIM, false);
            // The name starts 8 px after the priority label, which itself sits in the 30 px text
            // column past the stripe and icon.
            int nameX = left + 30 + font.m_92895_(pri) + 8;

            String mob = rule.mobId == null || rule.mobId.isBlank() ? "any mob" : rule.mobId;
            // The clip width never drops below 10, even when tags crowd the row.
            Style.clipped(g, font, mob, nameX, line1y, Math.max(10, actionX - 8 - nameX),
                    rule.enabled ? Style.TEXT : Style.TEXT_DIM);

            // Row 2: every active condition, so a rule can be understood
            // without opening the editor. A disabled structure gets an
            // "off" tag.
            List<String> parts = new ArrayList<>();
            if (rule.spawnType != null && !rule.spawnType.isBlank()) parts.add(rule.spawnType);
            if (rule.dimension != null && !rule.dimension.isBlank()) parts.add(rule.dimension);
            if (rule.biome != null && !rule.biome.isBlank()) parts.add(rule.biome);
            if (rule.structure != null && !rule.structure.isBlank()) parts.add(rule.structure);
            // A missing bound shows as ~, so minY 40 with no maxY reads "y 40-~".
            if (rule.minY != null || rule.maxY != null) {
                parts.add("y " + (rule.minY == null ? "~" : rule.minY) + "-" + (rule.maxY == null ? "~" : rule.maxY));
            }
            if (rule.note != null && !rule.note.isBlank()) parts.add("\"" + rule.note + "\"");

            boolean dead = parentList.session != null
                    && parentList.session.isStructureDead(rule.structure);
            int condRight = left + width - 6;
            // The condition text gets the card width minus 42. An off tag removes its own width
            // plus 6 more, and the final clip width never goes below 20.
            int condRoom = width - 42;
            if (dead) {
                String off = Component
                        .m_237115_("gui.encounterdirector.edit.structure.off").getString();
                int ow = font.m_92895_(off) + 6;
                Style.tag(g, font, condRight - ow, line2y, off, Style.BAD);
                condRoom -= ow + 6;
            }
            // Clip the condition line so it stays inside the card.
            Style.clipped(g, font, parts.isEmpty()
                    ? "no conditions -- applies everywhere"
                    : String.join("  ·  ", parts),
                    left + 30, line2y, Math.max(20, condRoom), Style.TEXT_FAINT);
        }
    }
}
