/*
 * Lists the spawner rules held in a shared RuleSession, filtered by a search box, with sidebar
 * actions to add, edit, duplicate, delete and paste rules and footer buttons to save or go back.
 * Every change writes straight into session.spawners and marks the session dirty, then refresh
 * rebuilds the list from the current query and reselects the affected rule. The nested SpawnerList
 * turns the session's rules into Row cards; each Row draws one rule, toggles it from its ON/OFF
 * tag and opens the editor on a double-click. Leaving with unsaved changes goes through a
 * confirmation screen, while moves among the rule screens do not.
 */
package net.quameno.encounter.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.quameno.encounter.config.SpawnerRule;

import org.lwjgl.glfw.GLFW;

public class SpawnerListScreen extends DirectorScreen {
    private final Screen parent;
    private final RuleSession session;

    private EditBox searchBox;
    private SpawnerList list;
    private Layout layout;
    private Sidebar sidebar;
    private Button editButton;
    private Button duplicateButton;
    private Button deleteButton;
    /**
     * Kept across re-initialisation so the typed filter survives a rebuild of the widgets; init
     * puts it back in the search box and filters the list with it.
     */
    private String lastQuery = "";

    public SpawnerListScreen(Screen parent, RuleSession session) {
        super(Component.m_237115_("gui.encounterdirector.spawner.list.title"));
        this.parent = parent;
        this.session = session;
    }

    @Override
    protected void m_7856_() {
        // The sidebar is filled before the layout is computed, because Layout.of needs
        // sidebar.requiredHeight(), which counts every field added here.
        sidebar = new Sidebar();
        // Section 0 opens the mob browser, section 1 spawn control, and any other index the loot
        // list; navigateOutsideRules is passed alongside as the handler for leaving the rule
        // screens.
        sidebar.sections(2, section -> section == 0
                        ? () -> hop(new MobBrowserScreen(parent, session))
                        : section == 1
                        ? () -> hop(new SpawnControlScreen(parent, session))
                        : () -> hop(new LootListScreen(parent, session)),
                this::navigateOutsideRules)
                .gap().heading(Component.m_237115_("gui.encounterdirector.nav.rule").getString());
        int fw = Sidebar.FIELD_W;
        sidebar.field(FlatButton.normal(
                        Component.m_237115_("gui.encounterdirector.add"), b -> onAdd())
                .bounds(0, 0, fw, 18).build());
        editButton = FlatButton.normal(
                Component.m_237115_("gui.encounterdirector.edit"), b -> {
                    // Does nothing with no selection; updateButtons also switches this button off
                    // in that case.
                    SpawnerRule sel = selected();
                    if (sel != null) openForm(sel, false);
                }).bounds(0, 0, fw, 18).build();
        duplicateButton = FlatButton.normal(
                Component.m_237115_("gui.encounterdirector.duplicate"), b -> onDuplicate())
                .bounds(0, 0, fw, 18).build();
        deleteButton = FlatButton.danger(
                Component.m_237115_("gui.encounterdirector.delete"), b -> onDelete())
                .bounds(0, 0, fw, 18).build();
        Button presetsButton = FlatButton.normal(
                Component.m_237115_("gui.encounterdirector.presets"), b -> hop(new PresetPickerScreen(this, session))).bounds(0, 0, 48, 18).build();
        Button pasteButton = FlatButton.normal(
                Component.m_237115_("gui.encounterdirector.paste"), b -> onPaste()).bounds(0, 0, 48, 18).build();
        sidebar.field(editButton).field(duplicateButton).field(deleteButton)
                .hairline().pair(presetsButton, pasteButton);
        layout = Layout.of(this.f_96543_, this.f_96544_, 520, sidebar.requiredHeight());
        Layout l = layout;
        sidebar.place(l).forEach(item -> this.m_142416_(item));

        searchBox = new EditBox(this.f_96547_, l.innerX(),
                l.contentTop() + 6, l.innerW(), 18,
                Component.m_237115_("gui.encounterdirector.spawner.list.search"));
        searchBox.m_257771_(Component.m_237115_("gui.encounterdirector.spawner.list.search"));
        searchBox.m_94144_(lastQuery);
        // The list is built after the search box, so the null check covers a call before it
        // exists; otherwise every edit refilters the rows and updates the buttons.
        searchBox.m_94151_(q -> {
            lastQuery = q;
            if (list != null) list.rebuild(q);
            updateButtons();
        });
        this.m_142416_(searchBox);

        // Leaves 30 pixels below the content top for the 18-high search box placed at offset 6;
        // the list then runs down to the footer.
        int listTop = l.contentTop() + 30;
        list = new SpawnerList(this.f_96541_, l.contentW(),
                l.footerY() - listTop, listTop, this);
        list.m_93507_(l.contentX());
        list.rebuild(lastQuery);
        this.m_142416_(list);

        // Both footer buttons are 74 wide, aligned right: Back starts 82 left of the right edge,
        // and Save starts 160 left of it, ending 86 left of it, so there is a 4-pixel gap.
        int by = l.footerY() + 5;
        int bw = 74;
        this.m_142416_(FlatButton.normal(Component.m_237113_("Back"),
                        b -> this.m_7379_())
                .bounds(l.right() - bw - 8, by, bw, 20).build());
        this.m_142416_(FlatButton.primary(Component.m_237113_("Save rules"),
                        b -> session.save())
                .bounds(l.right() - bw * 2 - 12, by, bw, 20).build());
        // Without a sidebar the mob and rule navigation would be unreachable, so it moves into the
        // footer's left side.
        if (!l.hasSidebar()) {
            this.m_142416_(FlatButton.normal(Component.m_237115_("gui.encounterdirector.nav.mobs"),
                    b -> hop(new MobBrowserScreen(parent, session))
            ).bounds(l.x() + 8, by, bw, 20).build());
            this.m_142416_(FlatButton.normal(Component.m_237115_("gui.encounterdirector.nav.rules"),
                    b -> hop(new SpawnControlScreen(parent, session))
            ).bounds(l.x() + bw + 12, by, bw, 20).build());
        }
        // Sets the starting state of the action buttons once every widget exists.
        updateButtons();
    }

    /**
     * Switches screens at once, with no dirty check.
     */
    private void hop(Screen next) {
        if (this.f_96541_ != null) this.f_96541_.m_91152_(next);
    }

    /**
     * With unsaved changes the destination is handed to a confirmation screen instead of running
     * immediately.
     */
    private void navigateOutsideRules(Runnable destination) {
        if (this.f_96541_ == null) return;
        if (session.isDirty()) {
            this.f_96541_.m_91152_(new UnsavedNavigationScreen(this, session, destination));
        } else {
            destination.run();
        }
    }
    /**
     * Returns the rule object held in the session, not a copy; null when the list is not built or
     * no row is selected.
     */
    private SpawnerRule selected() {
        SpawnerList.Row r = list == null ? null : list.m_93511_();
        return r == null ? null : r.rule;
    }

    private void onAdd() {
        // The new rule is not in the session yet; it is only added when the edit screen runs the
        // callback below.
        openForm(SpawnerRule.forNewRule("minecraft:overworld"), true);
    }

    private void openForm(SpawnerRule rule, boolean isNew) {
        if (this.f_96541_ == null) return;
        this.f_96541_.m_91152_(new SpawnerRuleEditScreen(this, session, rule, isNew,
                () -> {
                    // An existing rule is already the same object in session.spawners, so only new
                    // rules are appended; both cases mark the session dirty.
                    if (isNew) session.spawners.add(rule);
                    session.markDirty();
                }));
    }

    private void onDuplicate() {
        SpawnerRule sel = selected();
        if (sel == null) return;
        // The copy goes right after the original, e.g. original at index 2 gives a copy at 3; if
        // the original is absent (-1) it is appended.
        int i = indexOf(sel);
        SpawnerRule copy = sel.duplicate();
        if (i >= 0) session.spawners.add(i + 1, copy);
        else session.spawners.add(copy);
        session.markDirty();
        refresh(copy);
    }

    private void onDelete() {
        SpawnerRule sel = selected();
        if (sel == null) return;
        int i = indexOf(sel);
        if (i < 0) return;
        session.spawners.remove(i);
        session.markDirty();
        // Selection moves to the rule that took the deleted slot, or to the last one: deleting
        // index 4 of 5 rules leaves size 4 and selects min(4, 3) = 3; an emptied list selects
        // nothing.
        refresh(session.spawners.isEmpty()
                ? null
                : session.spawners.get(Math.min(i, session.spawners.size() - 1)));
    }

    private void onPaste() {
        // A parsed rule is inserted at the top and selected; a null result, for any reason, only
        // shows the invalid-clipboard notice.
        SpawnerRule r = RuleClipboard.parseSpawnerRule(RuleClipboard.read());
        if (r != null) {
            session.spawners.add(0, r);
            session.markDirty();
            refresh(r);
            RuleClipboard.notifyUser("gui.encounterdirector.clipboard.pasted");
        } else {
            RuleClipboard.notifyUser("gui.encounterdirector.clipboard.invalid");
        }
    }

    /**
     * Compares by identity, not equals, so a duplicate with identical fields is never confused
     * with its original; -1 means the rule is not in the session.
     */
    private int indexOf(SpawnerRule rule) {
        for (int i = 0; i < session.spawners.size(); i++) {
            if (session.spawners.get(i) == rule) return i;
        }
        return -1;
    }

    /**
     * rebuild clears the selection and scroll, so the wanted rule is reselected afterwards; if the
     * filter hides it, nothing ends up selected.
     */
    private void refresh(SpawnerRule select) {
        list.rebuild(lastQuery);
        list.select(select);
        updateButtons();
    }

    /**
     * Edit, duplicate and delete follow whether a rule is selected; the null checks cover calls
     * made before init creates them.
     */
    private void updateButtons() {
        boolean hasSelection = selected() != null;
        if (editButton != null) editButton.f_93623_ = hasSelection;
        if (duplicateButton != null) duplicateButton.f_93623_ = hasSelection;
        if (deleteButton != null) deleteButton.f_93623_ = hasSelection;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Re-evaluated every frame because a click on a row changes the selection without telling
        // the screen.
        updateButtons();
        super.m_88315_(g, mouseX, mouseY, partialTick);
        if (!session.saveError().isEmpty()) Style.formError(g, this.f_96547_, layout, session.saveError());
    }

    @Override
    public void m_280273_(GuiGraphics g) {
        super.m_280273_(g);
        Layout l = layout;
        // Before init runs there is no layout to draw into.
        if (l == null) return;
        Style.panel(g, l.x(), l.y(), l.w(), l.h());
        Style.header(g, this.f_96547_, l.x(), l.w(), l.y(), Layout.HEADER_H, this.f_96539_, status());
        sidebar.render(g, this.f_96547_);
        Style.footer(g, l.x(), l.w(), l.footerY(), l.footerH());
    }

    private Component status() {
        // Shows the filtered row count, the total spawner rules and the session's overall rule
        // count.
        Component c = Component.m_237110_("gui.encounterdirector.spawner.list.count",
                list == null ? 0 : list.getShown(),
                session.spawners.size(),
                session.totalRuleCount());
        // Priority: a pending save shows " ...", then a save error " !", then unsaved changes "
        // *"; a pending save with unsaved changes still shows " ...".
        String marker = session.savePending() ? " ..." : !session.saveError().isEmpty() ? " !" : session.isDirty() ? " *" : "";
        return c.m_6881_().m_7220_(Component.m_237113_(marker).m_130940_(ChatFormatting.YELLOW));
    }

    @Override
    public void m_7379_() {
        if (this.f_96541_ == null) return;
        // Unsaved changes route through an exit confirmation, which is given both this screen and
        // the parent; otherwise it returns straight to the parent.
        if (session.isDirty()) this.f_96541_.m_91152_(new UnsavedExitScreen(this, parent, session));
        else this.f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        // Ctrl+F focuses the search box
        if (key == GLFW.GLFW_KEY_F && (modifiers & GLFW.GLFW_MOD_CONTROL) != 0) {
            this.m_7522_(searchBox);
            return true;
        }
        // Keys the session consumes as shortcuts stop here; all other keys fall through to default
        // handling.
        if (session.handleShortcut(key, modifiers)) {
            this.m_232761_();
            return true;
        }
        return super.m_7933_(key, scan, modifiers);
    }

    /**
     * Scrolling rule list whose rows are rebuilt from the session on every filter change; shown
     * counts the rows that passed the filter.
     */
    public static class SpawnerList extends ObjectSelectionList<SpawnerList.Row> {
        private final SpawnerListScreen screen;
        private int shown = 0;

        SpawnerList(Minecraft mc, int width, int height, int y, SpawnerListScreen screen) {
            super(mc, width, mc.m_91268_().m_85446_(), y, y + height,
                    UiPreferences.current().ruleRowHeight());
            this.m_93488_(false);
            this.m_93496_(false);
            this.f_93394_ = false;
            this.screen = screen;
        }

        @Override
        public int m_5759_() {
            return Layout.listRowWidth(this.f_93388_);
        }

        @Override
        protected int m_5756_() {
            return Layout.scrollbarX(this.getLeft(), this.f_93388_);
        }

        @Override
        public boolean m_6375_(double mx, double my, int button) {
            // Runs before the default click handling, so both see every press.
            Layout.jumpScroll(this, mx, my, button);
            return super.m_6375_(mx, my, button);
        }

        int getShown() {
            return shown;
        }

        void rebuild(String query) {
            this.m_93516_();
            shown = 0;
            // An empty or null query keeps every rule; otherwise matching is a case-insensitive
            // substring test on the trimmed query.
            String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
            for (SpawnerRule r : screen.session.spawners) {
                if (!q.isEmpty() && !matches(r, q)) continue;
                this.m_7085_(new Row(this, r));
                shown++;
            }
            // The old selection belongs to discarded rows, so it is cleared and the scroll reset
            // to the top.
            this.m_6987_(null);
            this.m_93410_(0.0D);
        }

        private static boolean matches(SpawnerRule r, String q) {
            // Any one field is enough, e.g. "zomb" matches a mobId of "minecraft:zombie"; null
            // fields never match.
            return contains(r.mobId, q)
                    || contains(r.dimension, q)
                    || contains(r.note, q)
                    || contains(r.id, q);
        }

        private static boolean contains(String s, String q) {
            return s != null && s.toLowerCase(Locale.ROOT).contains(q);
        }

        void select(SpawnerRule rule) {
            if (rule == null) {
                this.m_6987_(null);
                return;
            }
            // Rows are matched by rule identity; a rule filtered out of view finds no row and the
            // selection is cleared.
            for (Row row : this.m_6702_()) {
                if (row.rule == rule) {
                    this.m_6987_(row);
                    this.m_93494_(row);
                    return;
                }
            }
            this.m_6987_(null);
        }

        public static class Row extends ObjectSelectionList.Entry<Row> {
            final SpawnerRule rule;
            private final SpawnerList parent;
            private long lastClickMs = 0L;
            /**
             * Row geometry cached by the last render so clicks can hit-test the ON/OFF tag;
             * lastWidth stays 0 until the first render, which disables the tag check.
             */
            private int lastLeft, lastTop, lastWidth;

            Row(SpawnerList parent, SpawnerRule rule) {
                this.parent = parent;
                this.rule = rule;
            }

            @Override
            public Component m_142172_() {
                return Component.m_237113_(rule.mobId);
            }

            @Override
            public boolean m_6375_(double mx, double my, int button) {
                // A left click on the ON/OFF tag toggles the rule instead of selecting the row
                if (button == 0 && lastWidth > 0) {
                    Font font = Minecraft.m_91087_().f_91062_;
                    // Recomputes the tag position exactly as render does: with left 10, width 300
                    // and a 12-wide "ON", tw is 18 and toggleX is 286, so x 283 to 307 toggles.
                    int tw = font.m_92895_(rule.enabled ? "ON" : "OFF") + 6;
                    int toggleX = lastLeft + lastWidth - tw - 6;
                    if (mx >= toggleX - 3 && mx <= toggleX + tw + 3
                            && my >= lastTop + 3 && my <= lastTop + 17) {
                        // Toggling marks the session dirty but returns before the row is selected.
                        rule.enabled = !rule.enabled;
                        parent.screen.session.markDirty();
                        return true;
                    }
                }
                boolean wasSelected = parent.m_93511_() == this;
                long now = System.currentTimeMillis();
                parent.m_6987_(this);
                // A second click within 300 ms on a row that was already selected opens the
                // editor.
                if (wasSelected && now - lastClickMs < 300L) {
                    parent.screen.openForm(rule, false);
                }
                lastClickMs = now;
                return true;
            }

            @Override
            public void m_6311_(GuiGraphics g, int index, int top, int left, int width, int height,
                                int mouseX, int mouseY, boolean hovering, float partialTick) {
                lastLeft = left;
                lastTop = top;
                lastWidth = width;
                Font font = Minecraft.m_91087_().f_91062_;
                Style.ruleCard(g, left, top, width, height, index, parent.m_93511_() == this, hovering);

                String why = rule.impossibleReason();
                // Colours the left bar: a rule with an impossible reason is BAD, otherwise enabled
                // is OK and disabled is faint.
                int state = why != null ? Style.BAD
                        : rule.enabled ? Style.OK : Style.TEXT_FAINT;
                g.m_280509_(left + 4, top + 4, left + 7, top + height - 5, state);

                int y1 = top + 5;
                int y2 = top + 18;

                // For groupMin 2, groupMax 4, chance text "25" and interval 30 this gives "x2-4 @
                // 25%/30s"; when max is not above min the range collapses to "x2".
                String rate = "x" + rule.groupMin
                        + (rule.groupMax > rule.groupMin ? "-" + rule.groupMax : "")
                        + " @ " + rule.chancePercentText() + "%/" + rule.intervalSeconds + "s";
                int rw = font.m_92895_(rate) + 6;
                String toggle = rule.enabled ? "ON" : "OFF";
                int tw = font.m_92895_(toggle) + 6;
                int toggleX = left + width - tw - 6;
                Style.tag(g, font, toggleX, y1, toggle,
                        rule.enabled ? Style.OK : Style.TEXT_FAINT);
                // The rate tag sits 4 pixels left of the toggle, and the mob name is clipped to
                // the space before it, never below 20 pixels.
                int rateX = toggleX - rw - 4;
                Style.tag(g, font, rateX, y1, rate, Style.WARN);

                int iconX = left + 11;
                int iconY = top + (height - 16) / 2;
                ItemStack mobIcon = MobEggResolver.getIconForId(rule.mobId);
                SafeItemIcon.render(g, mobIcon, iconX, iconY);

                Style.clipped(g, font, nz(rule.mobId), left + 30, y1,
                        Math.max(20, rateX - left - 36),
                        why != null ? Style.BAD : Style.TEXT);

                // An impossible reason replaces the whole detail line.
                if (why != null) {
                    Style.clipped(g, font, why, left + 30, y2, width - 42, Style.BAD);
                } else {
                    List<String> parts = new ArrayList<>();
                    parts.add(nz(rule.dimension));
                    parts.add("d " + rule.minDistance + "-" + rule.maxDistance);
                    // A missing bound prints as "~", e.g. minY null and maxY 64 gives "y ~-64";
                    // with both null the part is omitted.
                    if (rule.minY != null || rule.maxY != null)
                        parts.add("y " + (rule.minY == null ? "~" : rule.minY) + "-"
                                + (rule.maxY == null ? "~" : rule.maxY));
                    if (rule.maxNearby != null) parts.add("cap " + rule.maxNearby);
                    // The cap appears only when maxNearby is set, and the note only when
                    // non-blank, in quotes; parts are joined with a spaced middle dot.
                    if (rule.note != null && !rule.note.isBlank()) parts.add("\"" + rule.note + "\"");
                    Style.clipped(g, font, String.join("  \u00b7  ", parts), left + 30, y2,
                            width - 42, Style.TEXT_FAINT);
                }
            }

            /**
             * Lets null ids and dimensions draw as empty text.
             */
            private static String nz(String s) {
                return s == null ? "" : s;
            }
        }
    }
}
