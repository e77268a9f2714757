/*
 * Lists every non-MISC entity type from the built-in registry, filters it by search text,
 * grouping, rule state and one local label, and edits the shared rule session's simple per-mob
 * rules. Each widget setup copies the screen's fields (query, grouping, filters, priority) into
 * fresh widgets and hands them to MobList through rebuildList, so those fields, not the widgets,
 * carry state across rebuilds. Rows, the detail screen and key presses call back into toggle,
 * openForm, findSimple and hasOtherRule, which read and write session.rules. Each edit marks the
 * session dirty, and leaving with unsaved edits goes through a confirmation screen.
 */
package net.quameno.encounter.client.gui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.quameno.encounter.config.SpawnRule;

import org.lwjgl.glfw.GLFW;

/** Searchable mob list grouped by mod, category or label; edits simple per-mob DENY rules. */
public class MobBrowserScreen extends DirectorScreen {

    /**
     * Chip labels come from translation keys built from the lower-cased constant name, e.g.
     * CATEGORY reads gui.encounterdirector.browser.group.category.
     */
    public enum Grouping { MOD, CATEGORY, LABELS }

    /**
     * Screen that Back returns to; also passed to the sibling screens opened from the sidebar and
     * footer so they lead back to the same place.
     */
    private final Screen parent;
    /**
     * Shared rule state: the rule list, dirty flag, save status and keyboard shortcuts all go
     * through it.
     */
    private final RuleSession session;

    private EditBox searchBox;
    private EditBox priorityBox;
    /**
     * Replaced on every widget setup; its view state is captured first so the new list can take it
     * over.
     */
    private MobList list;
    private Layout layout;
    private Sidebar sidebar;

    /**
     * Kept on the screen rather than in the chip widgets so the choice survives setup being run
     * again.
     */
    private Grouping grouping = Grouping.MOD;
    /** Rule-state filter for the list. */
    public enum RuleFilter { ALL, CONFIGURED, NO_RULE, BLOCKED, CUSTOM }

    private RuleFilter ruleFilter = RuleFilter.ALL;
    /**
     * Written by the search box on every change and put back into the new box on each setup.
     */
    private String lastQuery = "";
    private String labelFilter = "";          // if non-empty, only mobs carrying this label

    /**
     * One store from MobLabels.local(), passed by reference to the label editor and the detail
     * screen.
     */
    private final MobLabels labels;
    /**
     * Priority given to rules created by toggle or openForm; becomes 0 when the box is empty or
     * holds a lone '-'.
     */
    private int newRulePriority = 0;
    /**
     * Y of the grouping chip row, or -1 when filters are collapsed; the background pass draws row
     * headings only when this is non-negative.
     */
    private int groupFilterY;
    private int ruleFilterY;
    /**
     * Shown above the footer when the filter panel state could not be saved; cleared on the next
     * successful toggle.
     */
    private String filterSaveError = "";

    public MobBrowserScreen(Screen parent, RuleSession session) {
        super(Component.m_237115_("gui.encounterdirector.browser.title"));
        this.parent = parent;
        this.session = session;
        this.labels = MobLabels.local();
    }

    @Override
    protected void m_7856_() {
        // Setup can run again while a list already exists; its view is then captured so the new
        // list restores it instead of refilling from scratch.
        MobList.ViewState previousView = list == null ? null : list.snapshot();
        sidebar = new Sidebar();
        // Other sidebar sections; leaving checks for unsaved rule edits.
        sidebar.sections(0, i -> switch (i) {
            case 1 -> () -> hop(new SpawnControlScreen(parent, session));
            case 2 -> () -> hop(new SpawnerListScreen(parent, session));
            // Index 0 is passed as the current section; every index other than 1 and 2 maps to the
            // loot list.
            default -> () -> hop(new LootListScreen(parent, session));
        }, this::navigateOutsideRules);
        priorityBox = new EditBox(f_96547_, 0, 0, Sidebar.FIELD_W, 18,
                Component.m_237115_("gui.encounterdirector.browser.priority"));
        // Accepts only an optional minus sign and up to six digits, plus the empty and lone-minus
        // states needed while typing, so parsed values stay far inside int range.
        priorityBox.m_94153_(s -> s.isEmpty() || s.equals("-") || s.matches("-?\\d{1,6}"));
        priorityBox.m_94144_(String.valueOf(newRulePriority));
        // Updates newRulePriority on every keystroke, so the value in use is always what the box
        // currently shows.
        priorityBox.m_94151_(s -> newRulePriority = parseIntOr(s, 0));
        priorityBox.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.encounterdirector.browser.priority.desc")));
        sidebar.gap()
                .heading(Component.m_237115_("gui.encounterdirector.browser.priority").getString())
                .field(priorityBox)
                .field(FlatButton.normal(Component.m_237115_("gui.encounterdirector.presets"),
                                b -> hop(new PresetPickerScreen(this, session)))
                        .bounds(0, 0, Sidebar.FIELD_W, 18).build());

        // Priority + presets live in the sidebar; they steer what a mob click adds/edits.
        layout = Layout.of(f_96543_, f_96544_, 520, sidebar.requiredHeight());

        Layout l = layout;
        sidebar.place(l).forEach(this::m_142416_);

        // Search
        searchBox = new EditBox(f_96547_, l.innerX(), l.contentTop() + 6, Math.max(40, l.innerW() - 108), 18,
                Component.m_237115_("gui.encounterdirector.browser.search"));
        searchBox.m_257771_(Component.m_237115_("gui.encounterdirector.browser.search"));
        // Set before the responder is attached, so restoring the text does not trigger a list
        // rebuild.
        searchBox.m_94144_(lastQuery);
        searchBox.m_94151_(s -> { lastQuery = s; rebuildList(); });
        m_142416_(searchBox);

        boolean filtersExpanded = UiPreferences.current().listFiltersExpanded();
        // Counts non-default filters for the collapsed title: ruleFilter BLOCKED with a label set
        // gives "Filters 2 ▼"; the expanded state always reads "Filters ▲".
        int activeFilters = (ruleFilter == RuleFilter.ALL ? 0 : 1) + (labelFilter.isEmpty() ? 0 : 1);
        String filterTitle = filtersExpanded ? "Filters ▲" : activeFilters == 0 ? "Filters ▼" : "Filters " + activeFilters + " ▼";
        m_142416_(FlatButton.normal(Component.m_237113_(filterTitle), b -> {
            // The preference is written first; if that throws IOException the screen is not set up
            // again and the error text is shown instead.
            try {
                UiPreferences.current().setListFiltersExpanded(!UiPreferences.current().listFiltersExpanded());
                filterSaveError = "";
                m_232761_();
            } catch (IOException ex) {
                filterSaveError = "Could not save UI settings";
            }
        }).bounds(l.innerX() + l.innerW() - 104, l.contentTop() + 6, 74, 18).build());
        m_142416_(FlatButton.normal(Component.m_237113_("UI"), b -> hop(new UiSettingsScreen(this)))
                .bounds(l.innerX() + l.innerW() - 26, l.contentTop() + 6, 26, 18).build());

        int listTop;
        if (filtersExpanded) {
            // Filter chips: grouping row with expand/collapse actions, rule-state row, label picker.
            int filterX = l.innerX() + 38, filterWidth = Math.max(1, l.innerW() - 38);
            groupFilterY = l.contentTop() + 28;
            // Choosing a chip only updates the field and refills the list rows; the widgets
            // themselves are not rebuilt.
            FilterChips<Grouping> groups = new FilterChips<>(grouping, group -> { grouping = group; rebuildList(); });
            for (Grouping value : Grouping.values()) {
                Component label = Component.m_237115_("gui.encounterdirector.browser.group." + value.name().toLowerCase(Locale.ROOT));
                groups.add(value, label, f_96547_.m_92852_(label) + 12);
            }
            FilterChips.Placement groupRow = groups.placeWrapped(filterX, groupFilterY, 18, filterWidth);
            groupRow.widgets().forEach(this::m_142416_);
            // Estimates the one-row width of all grouping chips, counting 3 pixels more per chip
            // than the width passed to add.
            int groupChipsWidth = 0;
            for (Grouping value : Grouping.values()) {
                Component label = Component.m_237115_("gui.encounterdirector.browser.group." + value.name().toLowerCase(Locale.ROOT));
                groupChipsWidth += f_96547_.m_92852_(label) + 15;
            }
            // Each action button takes half the inner width minus a 3-pixel gap, clamped to
            // 56..72; innerW 200 gives 197 / 2 = 98, clamped to 72.
            int actionWidth = Math.max(56, Math.min(72, (l.innerW() - 3) / 2));
            // Buttons sit beside the chips only when the chips fit in one row (bottom exactly 18
            // below the row top) and chips, both buttons and 6 pixels of gaps fit the width;
            // otherwise they get their own row starting at innerX.
            boolean inlineActions = groupRow.bottomY() == groupFilterY + 18 && groupChipsWidth + actionWidth * 2 + 6 <= filterWidth;
            int expandY = inlineActions ? groupFilterY : groupRow.bottomY() + 3;
            int actionX = inlineActions ? filterX + groupChipsWidth + 3 : l.innerX();
            m_142416_(FlatButton.normal(Component.m_237113_("Expand"), b -> { if (list != null) list.expandAll(); })
                    .bounds(actionX, expandY, actionWidth, 18).build());
            m_142416_(FlatButton.normal(Component.m_237113_("Collapse"), b -> { if (list != null) list.collapseAll(); })
                    .bounds(actionX + actionWidth + 3, expandY, actionWidth, 18).build());

            // The rule-state row starts 3 pixels below whichever row is lower: the chip row when
            // the actions are inline, else the action row.
            ruleFilterY = (inlineActions ? groupRow.bottomY() : expandY + 18) + 3;
            FilterChips<RuleFilter> filters = new FilterChips<>(ruleFilter, f -> { ruleFilter = f; rebuildList(); });
            for (RuleFilter value : RuleFilter.values()) {
                Component label = Component.m_237115_("gui.encounterdirector.browser.filter." + value.name().toLowerCase(Locale.ROOT));
                filters.add(value, label, f_96547_.m_92852_(label) + 12);
            }
            FilterChips.Placement filterRow = filters.placeWrapped(filterX, ruleFilterY, 18, filterWidth);
            filterRow.widgets().forEach(this::m_142416_);

            int labelY = filterRow.bottomY() + 3;
            // Leaves 23 pixels for the 20-wide clear button and its 3-pixel gap when a label
            // filter is active.
            int labelButtonW = Math.min(145, l.innerW() - (labelFilter.isEmpty() ? 0 : 23));
            FlatButton labelButton = FlatButton.normal(Component.m_237113_(labels.allLabels().isEmpty() ? "Labels: none"
                            : labelFilter.isEmpty() ? "Label: Any..." : "Label: #" + labelFilter),
                            b -> openLabelPicker())
                    .bounds(l.innerX(), labelY, labelButtonW, 18)
                    .build();
            // Disabled when no labels exist, matching the "Labels: none" text.
            labelButton.f_93623_ = !labels.allLabels().isEmpty();
            m_142416_(labelButton);
            // Clearing needs a full setup, because the button text, its width and the clear button
            // itself all depend on labelFilter.
            if (!labelFilter.isEmpty())
                m_142416_(FlatButton.normal(Component.m_237113_("×"), b -> { labelFilter = ""; m_232761_(); })
                        .bounds(l.innerX() + labelButtonW + 3, labelY, 20, 18).build());
            // The list starts 22 pixels below the label row: the 18-pixel button plus 4 pixels of
            // space.
            listTop = labelY + 22;
        } else {
            // -1 tells the background pass to skip the filter headings.
            groupFilterY = -1;
            ruleFilterY = -1;
            listTop = l.contentTop() + 28;
        }

        // The list fills from listTop down to the footer; row height comes from the UI
        // preferences.
        list = new MobList(f_96541_, l.contentW(), l.footerY() - listTop, listTop,
                UiPreferences.current().mobRowHeight(), this);
        list.m_93507_(l.contentX());
        if (previousView == null) rebuildList(); else list.restore(previousView);
        m_142416_(list);

        int by = l.footerY() + 5;
        int bw = 74;
        m_142416_(FlatButton.normal(Component.m_237113_("Back"), b -> m_7379_())
                .bounds(l.right() - bw - 8, by, bw, 20).build());
        // Only asks the session to write; progress and failure appear through the header marker
        // and the save error line.
        m_142416_(FlatButton.primary(Component.m_237113_("Save rules"), b -> session.save())
                .bounds(l.right() - bw * 2 - 12, by, bw, 20).build());
        // Without a sidebar these footer buttons are the route to the rules and spawner screens;
        // they switch directly, without the unsaved-edit check the sidebar uses.
        if (!l.hasSidebar()) {
            m_142416_(FlatButton.normal(Component.m_237115_("gui.encounterdirector.nav.rules"),
                            b -> hop(new SpawnControlScreen(parent, session)))
                    .bounds(l.x() + 8, by, bw, 20).build());
            m_142416_(FlatButton.normal(Component.m_237115_("gui.encounterdirector.nav.spawners"),
                            b -> hop(new SpawnerListScreen(parent, session)))
                    .bounds(l.x() + bw + 12, by, bw, 20).build());
        }
    }

    /**
     * Switches screens with no unsaved-edit check; the session object is handed on, so edits are
     * not lost.
     */
    private void hop(Screen next) { if (f_96541_ != null) f_96541_.m_91152_(next); }

    /**
     * With unsaved edits a confirmation screen holding the destination is shown; otherwise the
     * destination runs at once.
     */
    private void navigateOutsideRules(Runnable destination) {
        if (f_96541_ == null) return;
        if (session.isDirty()) f_96541_.m_91152_(new UnsavedNavigationScreen(this, session, destination));
        else destination.run();
    }

    /** Rebuild the flat row list for current search/grouping/filter. */
    void rebuildList() {
        // Does nothing until setup has created the list.
        if (list != null) list.rebuild(lastQuery, grouping, ruleFilter, labelFilter);
    }

    private void openLabelPicker() {
        if (f_96541_ == null) return;
        // The picker receives a supplier that copies all labels into a new list and writes the
        // chosen value straight into labelFilter.
        f_96541_.m_91152_(new RegistryPickerScreen(this, Component.m_237113_("Filter by label"),
                labelFilter, () -> new ArrayList<>(labels.allLabels()), value -> labelFilter = value,
                null, true));
    }

    // --- package API for rows/dialogs ---
    MobLabels labels() { return labels; }
    String searchQuery() { return lastQuery; }
    Grouping grouping() { return grouping; }
    RuleFilter ruleFilter() { return ruleFilter; }
    String labelFilter() { return labelFilter; }
    /**
     * The label editor returns to this screen.
     */
    void editLabels(String mobId) {
        if (f_96541_ != null) f_96541_.m_91152_(new MobLabelEditScreen(this, labels, mobId));
    }
    void openDetail(MobInfo mob) {
        if (f_96541_ != null) f_96541_.m_91152_(new MobDetailScreen(this, mob));
    }

    // --- rules (one mob's simple mobId|DENY rule) ---

    /** "Simple" = a spawn-deciding rule on exactly this id with no other conditions. */
    private static boolean isSimpleFor(SpawnRule r, String mobId) {
        // Null text fields count as empty through nz; any spawn type, dimension, biome, structure
        // or Y bound makes the rule non-simple. A DENY rule on exactly x:zombie with nothing else
        // set is simple for x:zombie, but stops being so once minY is set.
        return r.action != null && r.action.decidesSpawning()
                && mobId.equals(nz(r.mobId))
                && nz(r.spawnType).isEmpty() && nz(r.dimension).isEmpty() && nz(r.biome).isEmpty()
                && nz(r.structure).isEmpty() && r.minY == null && r.maxY == null;
    }

    static String nz(String s) { return s == null ? "" : s; }

    /**
     * Returns the first simple rule in list order, or null; toggle and openForm only ever see that
     * one.
     */
    SpawnRule findSimple(String mobId) {
        for (SpawnRule r : session.rules) if (isSimpleFor(r, mobId)) return r;
        return null;
    }

    /**
     * True when any non-simple rule could reach this mob: the same id, an empty or "*" id, or a
     * namespace wildcard. For x:zombie, ns is "x" and a rule on "x:*" counts; an id without a
     * colon has ns "" and only ":*" matches that form.
     */
    boolean hasOtherRule(String mobId) {
        String ns = mobId.contains(":") ? mobId.substring(0, mobId.indexOf(':')) : "";
        for (SpawnRule r : session.rules) {
            if (isSimpleFor(r, mobId)) continue;
            String m = nz(r.mobId).trim();
            if (m.equals(mobId) || m.isEmpty() || m.equals("*")
                    || (m.endsWith(":*") && m.substring(0, m.length() - 2).equals(ns))) return true;
        }
        return false;
    }

    /** Toggle a simple mobId|DENY rule (creates / removes). Leaves other rules alone. */
    void toggle(String mobId) {
        SpawnRule existing = findSimple(mobId);
        if (existing == null) {
            SpawnRule r = new SpawnRule(mobId, SpawnRule.Action.DENY);
            r.priority = newRulePriority;          // carries the priority box's value
            session.rules.add(r);
        } else if (existing.enabled && existing.action == SpawnRule.Action.DENY) {
            // Only an enabled plain DENY rule is removed; other simple rules are left for the full editor.
            session.rules.remove(existing);
        } else {
            // A disabled or non-DENY simple rule is left alone and nothing is marked dirty.
            return;
        }
        // Both creation and removal mark the session dirty so the header marker and exit prompt
        // notice the change.
        session.markDirty();
        rebuildList();
    }

    /** Open the full per-rule editor for this mob (creating a draft if none) — the way to edit
     *  simple rules that the toggle won't touch. */
    void openForm(String mobId) {
        if (f_96541_ == null) return;
        // An existing simple rule is handed to the editor as the same object, so edits apply to it
        // directly.
        SpawnRule target = findSimple(mobId);
        boolean isNew = target == null;
        if (isNew) {                                    // draft: only added once the editor confirms
            target = new SpawnRule(mobId, SpawnRule.Action.DENY);
            target.priority = newRulePriority;
        }
        final SpawnRule rule = target;
        f_96541_.m_91152_(new SpawnRuleEditScreen(this, session, rule, isNew, () -> {
            // Only a new draft is added; an existing rule is already in session.rules.
            if (isNew) session.rules.add(rule);
            session.markDirty();
        }));
    }

    // --- mob info for the list ---
    /** One mob: id + namespace + category, its display name, a spawn-egg icon and a category colour. */
    record MobInfo(String id, String namespace, String category, Component name, ItemStack egg, int categoryColour) {}

    /**
     * Skips null and MISC-category types and sorts by id text, so a:zombie precedes b:bee. A new
     * list is built on every call.
     */
    static List<MobInfo> allMobs() {
        List<MobInfo> out = new ArrayList<>();
        for (ResourceLocation rl : BuiltInRegistries.f_256780_.m_6566_()) {
            EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(rl);
            if (type == null || type.m_20674_() == MobCategory.MISC) continue;
            ItemStack egg = MobEggResolver.getIconFor(type);
            out.add(new MobInfo(rl.toString(), rl.m_135827_(),
                    type.m_20674_().m_21607_(), type.m_20676_(), egg, categoryColour(type.m_20674_())));
        }
        out.sort((a, b) -> a.id().compareTo(b.id()));
        return out;
    }

    /** Every spawnable (non-MISC) mob id. */
    public static List<String> spawnableIds() {
        List<String> out = new ArrayList<>();
        for (MobInfo m : allMobs()) out.add(m.id());
        return out;
    }

    /** Decorate mob ids (spawn-egg icon + friendly name) for any {@link RegistryPickerScreen}. */
    public static RegistryPickerScreen.Decorator mobDecorator() {
        // Map is built once per decorator; ids missing from it, such as MISC types, get an icon
        // resolved from the id and a null name.
        Map<String, MobInfo> byId = new HashMap<>();
        for (MobInfo m : allMobs()) byId.put(m.id(), m);
        return new RegistryPickerScreen.Decorator() {
            @Override public ItemStack icon(String id) {
                MobInfo m = byId.get(id);
                return m == null ? MobEggResolver.getIconForId(id) : m.egg();
            }
            @Override public String name(String id) {
                MobInfo m = byId.get(id);
                return m == null ? null : m.name().getString();
            }
        };
    }

    /**
     * Values are ARGB with full alpha; categories not listed fall to the default value.
     */
    private static int categoryColour(MobCategory category) {
        return switch (category) {
            case MONSTER -> 0xFFE06C6C;
            case CREATURE -> 0xFF7FD67F;
            case AMBIENT -> 0xFF6A6A74;
            case WATER_CREATURE, UNDERGROUND_WATER_CREATURE -> 0xFF67C0FF;
            case WATER_AMBIENT, AXOLOTLS -> 0xFF5A9AB8;
            default -> 0xFF9A9AA4;
        };
    }

    @Override
    public void m_280273_(GuiGraphics g) {
        super.m_280273_(g);   // background
        Layout l = layout;
        // Nothing to draw before setup has created the layout.
        if (l == null) return;
        Style.panel(g, l.x(), l.y(), l.w(), l.h());
        Style.header(g, f_96547_, l.x(), l.w(), l.y(), Layout.HEADER_H, f_96539_, status());
        sidebar.render(g, f_96547_);

        // Both rows exist exactly when filters are expanded, so one check covers both headings,
        // each drawn 5 pixels down in the margin left beside the chips.
        if (groupFilterY >= 0) {
            int heading = Style.TEXT_DIM, left = l.innerX();
            g.m_280614_(f_96547_, Component.m_237115_("gui.encounterdirector.browser.group"),
                    left, groupFilterY + 5, heading, false);
            g.m_280614_(f_96547_, Component.m_237115_("gui.encounterdirector.browser.filter_label"),
                    left, ruleFilterY + 5, heading, false);
        }

        Style.footer(g, l.x(), l.w(), l.footerY(), l.footerH());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Drawn after the widgets so the messages appear over them.
        if (!session.saveError().isEmpty()) Style.formError(graphics, f_96547_, layout, session.saveError());
        if (!filterSaveError.isEmpty()) {
            graphics.m_280056_(f_96547_, filterSaveError, layout.innerX(), layout.footerY() - 12, Style.BAD, false);
        }
        // An empty-result hint appears when no mob matches the current filters.
        if (list != null && list.matchedMobs() == 0) {
            graphics.m_280614_(f_96547_, Component.m_237115_("gui.encounterdirector.browser.empty"),
                    layout.innerX(), list.getTop() + 14, Style.TEXT_DIM, false);
        }
    }

    private Component status() {
        // Header text combines the matched-mob count (0 before the list exists) and the session's
        // total rule count.
        Component c = Component.m_237110_("gui.encounterdirector.browser.count",
                list == null ? 0 : list.matchedMobs(), session.totalRuleCount());
        // Marker, in priority order: "...": write in flight · "!": the last write failed · "*": unsaved edits.
        String marker = session.savePending() ? " ..."
                : !session.saveError().isEmpty() ? " !" : session.isDirty() ? " *" : "";
        // The marker is appended in yellow after the count text.
        return c.m_6881_().m_7220_(Component.m_237113_(marker).m_130940_(ChatFormatting.YELLOW));
    }

    @Override
    public void m_7379_() {
        if (f_96541_ == null) return;
        // Unsaved edits go through a confirmation screen that knows both this screen and the
        // parent; otherwise the parent is shown directly.
        if (session.isDirty()) f_96541_.m_91152_(new UnsavedExitScreen(this, parent, session));
        else f_96541_.m_91152_(parent);
    }

    /**
     * Gives fallback for null, blank, a lone '-' or unparsable text; " 12 " trims to 12.
     */
    private static int parseIntOr(String s, int fallback) {
        if (s == null) return fallback;
        s = s.trim();
        if (s.isEmpty() || s.equals("-")) return fallback;
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { return fallback; }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_F && (modifiers & GLFW.GLFW_MOD_CONTROL) != 0) {     // Ctrl+F focuses search
            m_7522_(searchBox);
            return true;
        }
        // Row shortcuts apply only while the list has focus and its selected entry is a mob row.
        if (m_7222_() == list && list != null && list.m_93511_() instanceof MobList.MobRow row) {
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { openDetail(row.mob); return true; }
            // Plain B toggles only when toggle would act (no simple rule, or an enabled DENY one);
            // otherwise the key falls through to the session shortcuts and default handling.
            if (keyCode == GLFW.GLFW_KEY_B && modifiers == 0) {
                SpawnRule rule = findSimple(row.mob.id());
                if (rule == null || rule.enabled && rule.action == SpawnRule.Action.DENY) {
                    toggle(row.mob.id());
                    return true;
                }
            }
        }
        // A handled session shortcut can change rules or save state, so the screen is set up again
        // to reflect it.
        if (session.handleShortcut(keyCode, modifiers)) { m_232761_(); return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
