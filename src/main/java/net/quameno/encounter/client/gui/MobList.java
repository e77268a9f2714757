/*
 * Builds the rule browser's scrolling roster of mobs. rebuild filters the screen's mob list by
 * label, rule filter and search text, then buckets the matches by mod namespace, category or
 * label. It sorts the bucket keys and adds a header row per bucket, followed by that bucket's mob
 * rows only when the bucket is open. Open/closed state is kept in collapsed for the unfiltered
 * view and in searchClosed while filtering; toggleGroup, expandAll and collapseAll change it and
 * then ask the screen to rebuild. snapshot and restore carry this state, the selected mob and the
 * scroll offset across screen re-creation.
 */
package net.quameno.encounter.client.gui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.network.chat.Component;
import net.quameno.encounter.config.SpawnRule;

/** Rule-browser roster: group rows + mob rows with inline metadata and a block toggle. */
public class MobList extends ObjectSelectionList<MobList.Row> {

    /**
     * Width of the block toggle zone in pixels. The click hit-test and the drawing code both place
     * it 5 pixels in from the row's right edge, so the two must stay in step.
     */
    private static final int BLOCK_WIDTH = 64;
    private static final int ICON_X = 10;
    private static final int NAME_X = 30;

    private final MobBrowserScreen screen;
    private final List<MobBrowserScreen.MobInfo> allMobs;
    /** Number of mobs passing the current search and filters, reported to the screen's summary line. */
    private int matchedMobs = 0;
    /**
     * Groups closed in the unfiltered view; read only when the search text is blank and no label
     * filter is set.
     */
    private final Set<String> collapsed = new HashSet<>();
    /**
     * Every group key any rebuild has produced. A key's first appearance also adds it to collapsed
     * unless allExpanded is set, and collapseAll copies the whole set, including groups the
     * current filter hides.
     */
    private final Set<String> knownGroups = new HashSet<>();
    /**
     * Groups closed while a search or label filter is active. rebuild clears it whenever the
     * normalised query or the label filter differs from the previous call, so each new search
     * starts with every group open.
     */
    private final Set<String> searchClosed = new HashSet<>();
    /**
     * Set only by expandAll, so groups first seen afterwards open too; collapsing or toggling in
     * the unfiltered view clears it.
     */
    private boolean allExpanded = false;
    /**
     * Last lower-cased, trimmed query and last label filter seen by rebuild, kept to detect a
     * filter change.
     */
    private String previousQuery = "";
    private String previousLabelFilter = "";

    /** Captured view state: the group open/closed sets plus the selected mob and
     *  scroll, applied again by restore(), with the filter the search-closed groups belong to. */
    record ViewState(Set<String> collapsed, Set<String> knownGroups, Set<String> searchClosed, boolean allExpanded, double scroll, String selectedId,
                     String previousQuery, String previousLabelFilter) {}

    /**
     * The sets are copied so later changes to the live sets can't alter the snapshot. A selected
     * group row, or no selection, is recorded as an empty id, which matches no mob.
     */
    ViewState snapshot() {
        String selected = m_93511_() instanceof MobRow r ? r.mob.id() : "";
        return new ViewState(Set.copyOf(collapsed), Set.copyOf(knownGroups),
                Set.copyOf(searchClosed), allExpanded, m_93517_(), selected, previousQuery, previousLabelFilter);
    }

    /**
     * A null snapshot leaves the list as it is. The sets are merged with addAll rather than
     * replaced. previousQuery is restored before rebuild, so searchClosed survives only if the
     * screen's current filter equals the saved one. Scroll is applied last because rebuild puts
     * back the scroll it found on entry.
     */
    void restore(ViewState s) {
        if (s == null) return;
        collapsed.addAll(s.collapsed());
        knownGroups.addAll(s.knownGroups());
        searchClosed.addAll(s.searchClosed());
        allExpanded = s.allExpanded();
        previousQuery = s.previousQuery();
        previousLabelFilter = s.previousLabelFilter();
        rebuild(screen.searchQuery(), screen.grouping(), screen.ruleFilter(), screen.labelFilter());
        // Reselects the mob row with the saved id; if that mob is now filtered out or its group is
        // closed, no row is selected.
        for (Row row : m_6702_()) {
            if (row instanceof MobRow mr && mr.mob.id().equals(s.selectedId())) {
                m_6987_(mr);
                break;
            }
        }
        m_93410_(s.scroll());
    }

    /**
     * height only fixes the bottom edge at y + height; the other size argument comes from the
     * client window. The full mob roster is fetched once here and every later rebuild filters that
     * same list.
     */
    public MobList(Minecraft mc, int width, int height, int y, int itemHeight, MobBrowserScreen screen) {
        super(mc, width, mc.m_91268_().m_85446_(), y, y + height, itemHeight);
        this.m_93488_(false);
        this.m_93496_(false);
        this.f_93394_ = false;
        this.screen = screen;
        this.allMobs = MobBrowserScreen.allMobs();
    }

    @Override
    public int m_5759_() {
        // Row width and scrollbar position come from Layout, the same helpers PresetList uses.
        return Layout.listRowWidth(this.f_93388_);
    }

    @Override
    protected int m_5756_() {
        return Layout.scrollbarX(getLeft(), this.f_93388_);
    }

    /** Gives Layout a chance to jump-scroll before the normal click handling. */
    @Override
    public boolean m_6375_(double mx, double my, int button) {
        Layout.jumpScroll(this, mx, my, button);
        return super.m_6375_(mx, my, button);
    }

    /**
     * Mobs counted before grouping, so a mob shown under two labels counts once; 0 before the
     * first rebuild.
     */
    public int matchedMobs() {
        return matchedMobs;
    }

    /** Toggles a group's open/closed state and refreshes the rows in place. */
    void toggleGroup(String key) {
        // Without a search or label filter the state lives in collapsed; while
        // filtering it goes to searchClosed, which resets when the filter changes.
        if (screen.searchQuery().isBlank() && screen.labelFilter().isEmpty()) {
            // Clearing allExpanded makes groups first seen later start collapsed again.
            allExpanded = false;
            if (!collapsed.remove(key)) collapsed.add(key);
        } else if (!searchClosed.remove(key)) {
            searchClosed.add(key);
        }
        // Scroll is captured before the screen's rebuild and put back afterwards, so toggling a
        // group doesn't move the view.
        double scroll = m_93517_();
        screen.rebuildList();
        m_93410_(scroll);
    }

    void expandAll() {
        // Unfiltered, this clears collapsed and sets allExpanded so groups first seen later also
        // open. While filtering it only empties searchClosed, leaving the unfiltered state
        // untouched.
        if (screen.searchQuery().isBlank() && screen.labelFilter().isEmpty()) {
            allExpanded = true;
            collapsed.clear();
        } else {
            searchClosed.clear();
        }
        screen.rebuildList();
    }

    void collapseAll() {
        if (screen.searchQuery().isBlank() && screen.labelFilter().isEmpty()) {
            allExpanded = false;
            // Uses knownGroups so groups hidden by the current filter are closed too; allExpanded
            // is false, so groups first seen later also start closed.
            collapsed.addAll(knownGroups);
        } else {
            searchClosed.addAll(knownGroups);
        }
        screen.rebuildList();
    }

    /**
     * One mob that passed the filters, with its direct rule (null if none), whether other rules
     * target it, and its labels.
     */
    private record Match(MobBrowserScreen.MobInfo mob, SpawnRule simple, boolean other, List<String> labels) {}

    public void rebuild(String query, MobBrowserScreen.Grouping grouping,
                        MobBrowserScreen.RuleFilter filter, String labelFilter) {
        MobRow selectedMob = m_93511_() instanceof MobRow r ? r : null;
        double keepScroll = m_93517_();
        this.m_93516_();
        matchedMobs = 0;

        // A null query counts as empty, and matching is case-insensitive under the ROOT locale.
        // labelFilter is dereferenced without a null check, so callers must pass a non-null
        // string.
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (!q.equals(previousQuery) || !labelFilter.equals(previousLabelFilter)) {
            searchClosed.clear();
        }
        previousQuery = q;
        previousLabelFilter = labelFilter;

        // Filter first, including the label predicate, keeping each mob's rules and
        // labels together so the renderer never repeats a lookup.
        List<Match> matched = new ArrayList<>();
        for (MobBrowserScreen.MobInfo m : allMobs) {
            List<String> mobLabels = screen.labels().forMob(m.id());
            // The label filter needs an exact, case-sensitive entry in the mob's labels, while the
            // search text below matches any substring of a label.
            if (!labelFilter.isEmpty() && !mobLabels.contains(labelFilter)) continue;
            SpawnRule simple = screen.findSimple(m.id());
            boolean other = screen.hasOtherRule(m.id());
            // CONFIGURED keeps mobs with a direct or other rule, NO_RULE keeps mobs with neither,
            // BLOCKED keeps only mobs whose direct rule is an enabled DENY, and CUSTOM keeps mobs
            // with other rules. Any other filter value keeps every mob.
            if (filter == MobBrowserScreen.RuleFilter.CONFIGURED && simple == null && !other) continue;
            if (filter == MobBrowserScreen.RuleFilter.NO_RULE && (simple != null || other)) continue;
            if (filter == MobBrowserScreen.RuleFilter.BLOCKED && !(simple != null && simple.enabled && simple.action == SpawnRule.Action.DENY)) continue;
            if (filter == MobBrowserScreen.RuleFilter.CUSTOM && !other) continue;
            // A mob passes if the query is a substring of its id, display name, category or any
            // label; the query "zom" keeps any mob whose id contains "zom".
            if (!q.isEmpty()
                    && !m.id().toLowerCase(Locale.ROOT).contains(q)
                    && !m.name().getString().toLowerCase(Locale.ROOT).contains(q)
                    && !m.category().toLowerCase(Locale.ROOT).contains(q)
                    && !mobLabels.stream().anyMatch(label -> label.contains(q))) continue;
            matched.add(new Match(m, simple, other, mobLabels));
        }
        matchedMobs = matched.size();

        Map<String, List<Match>> groups = new LinkedHashMap<>();
        for (Match match : matched) {
            MobBrowserScreen.MobInfo m = match.mob;
            if (grouping == MobBrowserScreen.Grouping.MOD) {
                groups.computeIfAbsent(m.namespace(), k -> new ArrayList<>()).add(match);
            } else if (grouping == MobBrowserScreen.Grouping.CATEGORY) {
                groups.computeIfAbsent(m.category(), k -> new ArrayList<>()).add(match);
            } else {
                // A mob appears once per label, so each label group shows every mob
                // carrying it. Untagged mobs (no labels at all) get one "Untagged"
                // bucket so they aren't silently dropped.
                if (match.labels.isEmpty()) {
                    groups.computeIfAbsent("Untagged", k -> new ArrayList<>()).add(match);
                }
                for (String label : match.labels) {
                    // A mob labelled "boss" and "nether" is added to both "#boss" and "#nether",
                    // so it shows twice but matchedMobs counts it once.
                    groups.computeIfAbsent("#" + label, k -> new ArrayList<>()).add(match);
                }
            }
        }

        List<String> keys = new ArrayList<>(groups.keySet());
        // Natural String order is case-sensitive, and '#' sorts before letters, so "#boss" comes
        // before "Untagged".
        keys.sort(String::compareTo);

        boolean searching = !q.isEmpty() || !labelFilter.isEmpty();
        for (String key : keys) {
            List<Match> in = groups.get(key);
            // knownGroups.add is true only for a first-seen key, so on the very first rebuild
            // every group starts closed unless expandAll has run.
            if (knownGroups.add(key) && !allExpanded) collapsed.add(key);
            // While searching, a group in collapsed still shows open unless it is also in
            // searchClosed.
            boolean open = searching ? !searchClosed.contains(key) : !collapsed.contains(key);
            // The header shows the bucket size even when the group is closed.
            this.m_7085_(new GroupRow(this, key, in.size(), open));
            if (!open) continue;
            for (Match match : in) {
                MobRow row = new MobRow(this, match.mob, match.simple, match.other, match.labels);
                this.m_7085_(row);
                // Selection carries across rebuilds by mob id. When the mob appears under several
                // labels, each matching row is selected in turn, so the last one added keeps the
                // selection.
                if (match.mob.id().equals(selectedMob != null ? selectedMob.mob.id() : null)) {
                    this.m_6987_(row);
                }
            }
        }
        // Puts back the scroll captured on entry, now that the rows have been replaced.
        m_93410_(keepScroll);
    }

    /** Base row with the bounds captured at last render (for click hit-tests). */
    public abstract static class Row extends ObjectSelectionList.Entry<Row> {
        /**
         * Both stay 0 until the first render; with lastWidth 0 every MobRow click fails the bounds
         * test and is ignored.
         */
        int lastLeft = 0, lastWidth = 0;
    }

    public static class GroupRow extends Row {
        private final MobList parent;
        /**
         * The group key itself, passed back to toggleGroup on click.
         */
        private final String label;
        private final int count;
        private final boolean open;

        GroupRow(MobList parent, String label, int count, boolean open) {
            this.parent = parent;
            this.label = label;
            this.count = count;
            this.open = open;
        }

        @Override
        public Component m_142172_() {
            return Component.m_237113_(label);
        }

        @Override
        public boolean m_6375_(double mx, double my, int button) {
            // Only the left button (0) toggles a group.
            if (button != 0) return false;
            parent.toggleGroup(label);
            return true;
        }

        @Override
        public void m_6311_(GuiGraphics g, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovering, float partialTick) {
            lastLeft = left;
            lastWidth = width;
            Style.groupRow(g, Minecraft.m_91087_().f_91062_, left, top, width, height,
                    label, count, open, hovering);
        }
    }

    /**
     * Mob row: state bar, icon, name with the id and labels beneath, an optional
     * state tag, and a block toggle zone at the right edge.
     */
    public static class MobRow extends Row {
        private final MobList parent;
        final MobBrowserScreen.MobInfo mob;
        /**
         * Supplies the tag, the accent bar and the button state; a non-null rule that is not an
         * enabled DENY makes the button open details instead.
         */
        private final SpawnRule rule;   // the directly-editable override rule (or null)
        private final boolean other;    // other spawn rules also target this mob
        private final List<String> labels;

        MobRow(MobList parent, MobBrowserScreen.MobInfo mob, SpawnRule rule, boolean other,
               List<String> labels) {
            this.parent = parent;
            this.mob = mob;
            this.rule = rule;
            this.other = other;
            this.labels = labels;
        }

        @Override
        public Component m_142172_() {
            // Narration text: name, id and rule state, with the blocked case checked before the
            // direct-rule case.
            return Component.m_237113_(mob.name().getString() + ", " + mob.id() + ", "
                    + (blocked() ? "blocked" : rule == null ? "no direct rule" : "direct rule")
                    + (other ? ", additional rules" : ""));
        }

        @Override
        public boolean m_6375_(double mx, double my, int button) {
            // Ignores other buttons and clicks outside the row's last drawn bounds, then selects
            // the row before acting.
            if (button != 0 || mx < lastLeft || mx >= lastLeft + lastWidth) return false;
            parent.m_6987_(this);
            // For a row with left 100 and width 300, the zone spans x from 331 up to 395. A click
            // there toggles the block when canToggle holds, and otherwise opens the detail view
            // like any other click on the row.
            boolean onBlock = mx >= lastLeft + lastWidth - BLOCK_WIDTH - 5
                    && mx < lastLeft + lastWidth - 5;
            if (onBlock) {
                if (canToggle()) {
                    parent.screen.toggle(mob.id());
                } else {
                    parent.screen.openDetail(mob);
                }
            }
            else parent.screen.openDetail(mob);
            return true;
        }

        @Override
        public void m_6311_(GuiGraphics g, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovering, float partialTick) {
            lastLeft = left;
            lastWidth = width;
            Font font = Minecraft.m_91087_().f_91062_;
            boolean selected = parent.m_93511_() == this;
            Style.row(g, left, top, width, height, index, selected, hovering);

            // Same formula as the click hit-test. The title and id text end 8 pixels before the
            // block zone.
            int blockLeft = left + width - BLOCK_WIDTH - 5;
            int titleRight = blockLeft - 8;
            int titleY = top + 5;
            int subY = top + 19;
            int accent = stateColour(rule);
            // stateColour gives 0 when there is no direct rule, which here means no state bar.
            if (accent != 0) g.m_280509_(left + 4, top + 4, left + 7, top + height - 5, accent);

            // Icon: the mob's protected spawn egg. Mobs without one fall back to a
            // category swatch, never leaving a blank icon area.
            if (!mob.egg().m_41619_()) {
                SafeItemIcon.render(g, mob.egg(), left + ICON_X, top + 10);
            } else {
                int iconY = top + height / 2;
                // The fallback swatch is the category colour with its alpha replaced by 0x66,
                // topped by a one-pixel line in the full colour.
                g.m_280509_(left + ICON_X + 3, iconY - 5, left + ICON_X + 13, iconY + 5, (mob.categoryColour() & 0xFFFFFF) | 0x66000000);
                g.m_280509_(left + ICON_X + 3, iconY - 5, left + ICON_X + 13, iconY - 4, mob.categoryColour());
            }

            String tag = stateTag(rule);
            int tagReserve = 0;
            // The tag is drawn only when the title area is wider than 70 pixels. The name then
            // loses the tag's width plus 10 pixels: 6 for padding and 4 for the gap.
            if (tag != null && titleRight - left - NAME_X > 70) {
                int tw = font.m_92895_(tag) + 6;
                Style.tag(g, font, titleRight - tw, titleY, tag, accent);
                tagReserve = tw + 4;
            }
            Style.clipped(g, font, mob.name().getString(), left + NAME_X, titleY,
                    Math.max(0, titleRight - tagReserve - (left + NAME_X)), Style.TEXT);

            // Labels follow the id on the second line.
            String subText = mob.id();
            if (!labels.isEmpty()) {
                subText += "  #" + String.join(" #", labels);
            }
            Style.clipped(g, font, subText, left + NAME_X, subY,
                    Math.max(0, titleRight - (left + NAME_X)), Style.TEXT_FAINT);

            // Block toggle: a translucent wash in the action's colour that brightens
            // on hover, outlined and labelled in the same colour.
            boolean onBlock = hovering && mouseX >= blockLeft && mouseX < blockLeft + BLOCK_WIDTH;
            // Style.ACCENT marks a direct rule that isn't a block, so the button reads "Details".
            // Otherwise Style.OK marks an existing block (unblock) and Style.BAD offers to block.
            int outline = !canToggle() ? Style.ACCENT
                    : blocked() ? Style.OK
                    : Style.BAD;
            g.m_280509_(blockLeft, top + 6, blockLeft + BLOCK_WIDTH, top + height - 6,
                    (outline & 0xFFFFFF) | (onBlock ? 0x42000000 : 0x26000000));
            Style.outline(g, blockLeft, top + 6, BLOCK_WIDTH, height - 12, outline);
            String glyph = !canToggle() ? "Details"
                    : Component.m_237115_(blocked()
                    ? "gui.encounterdirector.browser.unblock"
                    : "gui.encounterdirector.browser.block").getString();
            // The label is centred horizontally in the zone, and (height - 8) / 2 centres an
            // 8-pixel line vertically.
            g.m_280137_(font, glyph, blockLeft + BLOCK_WIDTH / 2, top + (height - 8) / 2, outline);
        }

        private boolean blocked() {
            // A disabled DENY rule doesn't count as blocked.
            return rule != null && rule.enabled && rule.action == SpawnRule.Action.DENY;
        }

        private boolean canToggle() {
            // True for a mob with no direct rule or a blocked one; any other direct rule sends
            // clicks on the button to the detail view.
            return rule == null || blocked();
        }

        /**
         * 0 means there is no direct rule. A disabled rule is drawn faint whatever its action, and
         * the switch covers all five actions.
         */
        private static int stateColour(SpawnRule rule) {
            if (rule == null) return 0;
            if (!rule.enabled) return Style.TEXT_FAINT;
            return switch (rule.action) {
                case DENY -> Style.BAD;
                case ALLOW -> Style.OK;
                case RATE -> Style.WARN;
                case DESPAWN, KEEP -> Style.ACCENT;
            };
        }

        /**
         * null means no tag. RATE shows its rate with a percent sign, so 50 gives "50%"; other
         * actions show the lower-cased action name, such as "deny".
         */
        private static String stateTag(SpawnRule rule) {
            if (rule == null) return null;
            if (!rule.enabled) return "off";
            return rule.action == SpawnRule.Action.RATE ? rule.rate + "%"
                    : rule.action.name().toLowerCase(Locale.ROOT);
        }
    }
}
