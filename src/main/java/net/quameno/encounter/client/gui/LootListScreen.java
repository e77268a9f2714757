/*
 * Shows the loot rules held in a shared RuleSession as a searchable, selectable list, with sidebar
 * buttons to add, edit, duplicate, delete, paste and open presets. Every change writes straight
 * into session.loot and marks the session dirty, then refresh rebuilds the rows under the current
 * query and reselects the affected rule. The search text lives in lastQuery, so each rebuild keeps
 * the filter. Back and moves to the other editors check isDirty first and go through a
 * confirmation screen when edits are unsaved. Each row records where it was last drawn, so a click
 * on its ON/OFF tag flips the rule instead of selecting the row.
 */
package net.quameno.encounter.client.gui;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.quameno.encounter.config.LootRule;

import org.lwjgl.glfw.GLFW;

public class LootListScreen extends DirectorScreen {
    private final Screen parent;
    private final RuleSession session;

    private EditBox searchBox;
    private LootList list;
    private Layout layout;
    private Sidebar sidebar;
    private Button editButton;
    private Button duplicateButton;
    private Button deleteButton;
    /**
     * Kept outside the widgets because the setup method recreates the search box and list; the new
     * box is seeded from this value and the list is rebuilt with it, so the filter survives.
     */
    private String lastQuery = "";

    public LootListScreen(Screen parent, RuleSession session) {
        super(Component.m_237115_("gui.encounterdirector.loot.list.title"));
        this.parent = parent;
        this.session = session;
    }

    @Override
    protected void m_7856_() {
        sidebar = new Sidebar();
        // The three section indexes map to the mob browser, spawn control and spawner list. These
        // hops keep the same session, unsaved edits included; only the screens outside the rule
        // editor go through navigateOutsideRules, so unsaved edits prompt before leaving.
        sidebar.sections(3, i -> (i == 0 ? () -> hop(new MobBrowserScreen(parent, session))
                : i == 1 ? () -> hop(new SpawnControlScreen(parent, session))
                : () -> hop(new SpawnerListScreen(parent, session))),
                this::navigateOutsideRules)
                .gap()
                .heading(Component.m_237115_("gui.encounterdirector.nav.rule").getString());
        int fw = Sidebar.FIELD_W;
        sidebar.field(FlatButton.normal(Component.m_237115_("gui.encounterdirector.add"), b -> onAdd())
                .bounds(0, 0, fw, 18).build());
        // Edits the selected rule in place; isNew is false, so the form's callback only marks the
        // session dirty and adds nothing to the list.
        editButton = FlatButton.normal(Component.m_237115_("gui.encounterdirector.edit"), b -> {
            LootRule sel = selected();
            if (sel != null) {
                openForm(sel, false);
            }
        }).bounds(0, 0, fw, 18).build();
        duplicateButton = FlatButton.normal(Component.m_237115_("gui.encounterdirector.duplicate"), b -> onDuplicate())
                .bounds(0, 0, fw, 18).build();
        deleteButton = FlatButton.danger(Component.m_237115_("gui.encounterdirector.delete"), b -> onDelete())
                .bounds(0, 0, fw, 18).build();
        Button presetsButton = FlatButton.normal(Component.m_237115_("gui.encounterdirector.presets"),
                b -> hop(new PresetPickerScreen(this, session))).bounds(0, 0, 48, 18).build();
        Button pasteButton = FlatButton.normal(Component.m_237115_("gui.encounterdirector.paste"), b -> onPaste())
                .bounds(0, 0, 48, 18).build();
        sidebar.field(editButton).field(duplicateButton).field(deleteButton).hairline()
                .pair(presetsButton, pasteButton);
        // All later positions come from this layout, which is sized for a 520-wide panel tall
        // enough to hold every sidebar field.
        layout = Layout.of(this.f_96543_, this.f_96544_, 520, sidebar.requiredHeight());
        final Layout l = layout;
        sidebar.place(l).forEach(element -> m_142416_(element));

        // Instant search
        searchBox = new EditBox(this.f_96547_, l.innerX(), l.contentTop() + 6, l.innerW(), 18,
                Component.m_237115_("gui.encounterdirector.loot.list.search"));
        searchBox.m_257771_(Component.m_237115_("gui.encounterdirector.loot.list.search"));
        searchBox.m_94144_(lastQuery);
        // Each keystroke rebuilds the rows, and a rebuild clears the selection, so the edit,
        // duplicate and delete buttons are refreshed too. The list is created after the search
        // box, so the null check covers any call made before it exists.
        searchBox.m_94151_(q -> {
            lastQuery = q;
            if (list != null) {
                list.rebuild(q);
            }
            updateButtons();
        });
        m_142416_(searchBox);

        // The list starts 30 below the content top: the 18-high search box at +6 plus a gap. It
        // then runs down to the footer.
        int listTop = l.contentTop() + 30;
        list = new LootList(this.f_96541_, l.contentW(), l.footerY() - listTop, listTop, this);
        list.m_93507_(l.contentX());
        list.rebuild(lastQuery);
        m_142416_(list);

        // Footer buttons are right-aligned. With right() = 600 and bw = 74, Back sits at 518 and
        // Save at 600 - 148 - 12 = 440, ending at 514 and leaving a 4-pixel gap.
        int by = l.footerY() + 5;
        int bw = 74;
        m_142416_(FlatButton.normal(Component.m_237113_("Back"), b -> this.m_7379_())
                .bounds(l.right() - bw - 8, by, bw, 20).build());
        m_142416_(FlatButton.primary(Component.m_237113_("Save rules"), b -> session.save())
                .bounds(l.right() - bw * 2 - 12, by, bw, 20).build());
        // Without a sidebar there are no section links, so a single footer button gives the way
        // back to the mob browser.
        if (!l.hasSidebar()) {
            m_142416_(FlatButton.normal(Component.m_237115_("gui.encounterdirector.nav.mobs"),
                    b -> hop(new MobBrowserScreen(parent, session))).bounds(l.x() + 8, by, bw, 20).build());
        }
        updateButtons();
    }

    /**
     * Switches screens with no dirty check; the target gets the same session, so unsaved edits
     * travel with it.
     */
    private void hop(Screen next) {
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(next);
        }
    }

    /** Guards hops to the other editors from losing unsaved edits. */
    private void navigateOutsideRules(Runnable destination) {
        if (this.f_96541_ == null) return;
        // Unsaved edits route through a prompt that holds the destination; with nothing dirty, the
        // destination runs at once.
        if (session.isDirty()) {
            this.f_96541_.m_91152_(new UnsavedNavigationScreen(this, session, destination));
        } else {
            destination.run();
        }
    }

    private LootRule selected() {
        // Null when the list hasn't been built yet or no row is selected, so callers must handle a
        // missing selection.
        LootList.Row r = list == null ? null : list.m_93511_();
        return r == null ? null : r.rule;
    }

    private void onAdd() {
        openForm(new LootRule(), true);
    }

    private void openForm(LootRule rule, boolean isNew) {
        if (this.f_96541_ == null) {
            return;
        }
        // A new rule joins session.loot only when the edit screen runs this callback; an existing
        // rule was already changed in place.
        this.f_96541_.m_91152_(new LootRuleEditScreen(this, session, rule, isNew, () -> {
            if (isNew) {
                session.loot.add(rule);
            }
            session.markDirty();
        }));
    }

    private void onDuplicate() {
        LootRule sel = selected();
        if (sel == null) {
            return;
        }
        // The copy goes right after its source, so a rule at index 2 gets its copy at 3. If the
        // source isn't in session.loot (i is -1), the copy is appended instead.
        int i = indexOf(sel);
        LootRule copy = sel.duplicate();
        if (i >= 0) {
            session.loot.add(i + 1, copy);
        } else {
            session.loot.add(copy);
        }
        session.markDirty();
        refresh(copy);
    }

    private void onDelete() {
        LootRule sel = selected();
        if (sel == null) {
            return;
        }
        int i = indexOf(sel);
        if (i < 0) {
            return;
        }
        session.loot.remove(i);
        session.markDirty();
        // Selection moves to the rule that now holds the same index, or to the last rule. Deleting
        // index 2 of three leaves two rules and selects min(2, 1) = 1; an empty list selects
        // nothing.
        refresh(session.loot.isEmpty() ? null : session.loot.get(Math.min(i, session.loot.size() - 1)));
    }

    private void onPaste() {
        LootRule r = RuleClipboard.parseLootRule(RuleClipboard.read());
        if (r != null) {
            // Pasted rules go to the top of the list; a clipboard that doesn't parse changes
            // nothing and only shows the invalid notice.
            session.loot.add(0, r);
            session.markDirty();
            refresh(r);
            RuleClipboard.notifyUser("gui.encounterdirector.clipboard.pasted");
        } else {
            RuleClipboard.notifyUser("gui.encounterdirector.clipboard.invalid");
        }
    }

    /** Index in the editable source list — the (filtered) list may show a subset. */
    private int indexOf(LootRule rule) {
        for (int i = 0; i < session.loot.size(); i++) {
            // Compares references, so a duplicate with the same content is never mistaken for its
            // source.
            if (session.loot.get(i) == rule) {
                return i;
            }
        }
        return -1;
    }

    private void refresh(LootRule select) {
        // A rebuild clears the selection, so select must come after it. If the current filter
        // hides the rule, nothing ends up selected.
        list.rebuild(lastQuery);
        list.select(select);
        updateButtons();
    }

    private void updateButtons() {
        // Edit, duplicate and delete are enabled only while a row is selected.
        boolean hasSelection = selected() != null;
        if (editButton != null) {
            editButton.f_93623_ = hasSelection;
        }
        if (duplicateButton != null) {
            duplicateButton.f_93623_ = hasSelection;
        }
        if (deleteButton != null) {
            deleteButton.f_93623_ = hasSelection;
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Run every frame because row clicks change the selection without calling updateButtons.
        updateButtons();
        super.m_88315_(g, mouseX, mouseY, partialTick);
        // An empty saveError string means the last save raised no error.
        if (!session.saveError().isEmpty()) {
            Style.formError(g, this.f_96547_, layout, session.saveError());
        }
    }

    @Override
    public void m_280273_(GuiGraphics g) {
        super.m_280273_(g);
        Layout l = layout;
        // The layout is null until the setup method has run, so no chrome is drawn before then.
        if (l == null) {
            return;
        }
        Style.panel(g, l.x(), l.y(), l.w(), l.h());
        Style.header(g, this.f_96547_, l.x(), l.w(), l.y(), Layout.HEADER_H, this.f_96539_, status());
        sidebar.render(g, this.f_96547_);
        Style.footer(g, l.x(), l.w(), l.footerY(), l.footerH());

    }

    private Component status() {
        // The count shows rows visible under the filter, loot rules in the session and the
        // session's total rule count.
        Component c = Component.m_237110_("gui.encounterdirector.loot.list.count",
                list == null ? 0 : list.getShown(), session.loot.size(), session.totalRuleCount());
        // The marker shows one state, in priority order: save pending " ...", then save error "
        // !", then unsaved edits " *".
        String marker = session.savePending() ? " ..." : !session.saveError().isEmpty() ? " !"
                : session.isDirty() ? " *" : "";
        return c.m_6881_().m_7220_(Component.m_237113_(marker).m_130940_(ChatFormatting.YELLOW));
    }

    @Override
    public void m_7379_() {
        if (this.f_96541_ == null) {
            return;
        }
        // Unsaved edits send Back to a confirmation screen that knows both this screen and the
        // parent.
        if (session.isDirty()) {
            this.f_96541_.m_91152_(new UnsavedExitScreen(this, parent, session));
        } else {
            this.f_96541_.m_91152_(parent);
        }
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        // Ctrl+F focuses the search box
        if (key == GLFW.GLFW_KEY_F && (modifiers & GLFW.GLFW_MOD_CONTROL) != 0) {
            m_7522_(searchBox);
            return true;
        }
        // Keys the session consumes stop here and never reach the default handling.
        if (session.handleShortcut(key, modifiers)) {
            m_232761_();
            return true;
        }
        return super.m_7933_(key, scan, modifiers);
    }

    public static class LootList extends ObjectSelectionList<LootList.Row> {
        private final LootListScreen screen;
        private int shown = 0;

        LootList(Minecraft mc, int width, int height, int y, LootListScreen screen) {
            super(mc, width, mc.m_91268_().m_85446_(), y, y + height,
                    UiPreferences.current().ruleRowHeight());
            this.m_93488_(false);
            this.m_93496_(false);
            this.f_93394_ = false;
            this.screen = screen;
        }

        @Override
        public int m_5759_() {
            return Layout.listRowWidth(f_93388_);
        }

        @Override
        protected int m_5756_() {
            return Layout.scrollbarX(getLeft(), f_93388_);
        }

        @Override
        public boolean m_6375_(double mx, double my, int button) {
            // Layout gets the click first for its scroll jump; the default handling still runs
            // afterwards.
            Layout.jumpScroll(this, mx, my, button);
            return super.m_6375_(mx, my, button);
        }

        int getShown() {
            return shown;
        }

        /**
         * Clears all rows and rebuilds them from session.loot in order. The query is trimmed and
         * lowercased with Locale.ROOT, and an empty query shows every rule; shown counts the rows
         * added. Selection is cleared and the scroll goes back to the top.
         */
        void rebuild(String query) {
            m_93516_();
            shown = 0;
            String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
            for (LootRule r : screen.session.loot) {
                if (!q.isEmpty() && !matches(r, q)) {
                    continue;
                }
                m_7085_(new Row(this, r));
                shown++;
            }
            m_6987_(null);
            m_93410_(0);
        }

        private static boolean matches(LootRule r, String q) {
            // A rule matches if any drop item, mobId, note, dimension, biome or lowercased action
            // name contains the query. So "zomb" finds mob id "minecraft:zombie", and "add" finds
            // any rule whose action is ADD.
            for (LootRule.Drop d : r.drops) {
                if (contains(d.item, q)) {
                    return true;
                }
            }
            return contains(r.mobId, q) || contains(r.note, q)
                    || contains(r.dimension, q) || contains(r.biome, q)
                    || (r.action != null
                            && r.action.name().toLowerCase(Locale.ROOT).contains(q));
        }

        private static boolean contains(String s, String q) {
            // Null fields never match; the query is already lowercased, so matching ignores case.
            return s != null && s.toLowerCase(Locale.ROOT).contains(q);
        }

        void select(LootRule rule) {
            if (rule == null) {
                m_6987_(null);
                return;
            }
            // Rows are matched by reference. A rule hidden by the current filter leaves the
            // selection empty.
            for (Row r : m_6702_()) {
                if (r.rule == rule) {
                    m_6987_(r);
                    m_93494_(r);
                    return;
                }
            }
            m_6987_(null);
        }

        public static class Row extends ObjectSelectionList.Entry<Row> {
            private final LootList parent;
            final LootRule rule;
            // Recorded while rendering so the enable-toggle hit test uses the row's geometry.
            private int lastLeft;
            private int lastTop;
            private int lastWidth;

            Row(LootList parent, LootRule rule) {
                this.parent = parent;
                this.rule = rule;
            }

            @Override
            public Component m_142172_() {
                return Component.m_237113_(rule.mobId.isEmpty() ? "any mob" : rule.mobId);
            }

            @Override
            public boolean m_6375_(double mx, double my, int button) {
                // A click on the ON/OFF toggle flips the rule instead of selecting the row.
                if (button == 0 && lastWidth > 0) {
                    Font font = Minecraft.m_91087_().f_91062_;
                    int tw = font.m_92895_(rule.enabled ? "ON" : "OFF") + 6;
                    int toggleX = lastLeft + lastWidth - tw - 6;
                    if (mx >= toggleX - 3 && mx <= toggleX + tw + 3
                            && my >= lastTop + 3 && my <= lastTop + 17) {
                        rule.enabled = !rule.enabled;
                        parent.screen.session.markDirty();
                        return true;
                    }
                }
                // Every other click selects the row and is reported as handled.
                parent.m_6987_(this);
                return true;
            }

            @Override
            public void m_6311_(GuiGraphics g, int index, int top, int left, int width, int height, int mouseX,
                    int mouseY, boolean hovering, float partialTick) {
                lastLeft = left;
                lastTop = top;
                lastWidth = width;
                Font font = Minecraft.m_91087_().f_91062_;
                Style.ruleCard(g, left, top, width, height, index,
                        parent.m_93511_() == this, hovering);
                // Disabled first, then impossible rules; otherwise colored by action.
                String why = rule.impossibleReason();
                // Stripe color: faint when disabled, bad when impossibleReason gives a reason, OK
                // for ADD, and warn for any other action.
                int state = !rule.enabled ? Style.TEXT_FAINT
                        : why != null ? Style.BAD
                        : rule.action == LootRule.Action.ADD ? Style.OK : Style.WARN;
                g.m_280509_(left + 4, top + 4, left + 7, top + height - 5, state);
                int y1 = top + 5, y2 = top + 18;
                int x = left + 11;
                // The icon comes from the first drop only; a rule with no drops, or whose item
                // doesn't resolve, draws no icon.
                ItemStack icon = rule.drops.isEmpty() ? ItemStack.f_41583_ : iconOf(rule.drops.get(0).item);
                if (!icon.m_41619_()) {
                    SafeItemIcon.render(g, icon, x, top + (height - 16) / 2);
                }
                x += 20;
                // Top-right toggle first: the action tag anchors beside it so long content
                // is clipped against the max width and never overlaps the word.
                String tag = rule.action == null ? "?" : rule.action.name().toLowerCase(Locale.ROOT);
                int tw = font.m_92895_(tag) + 6;
                String toggle = rule.enabled ? "ON" : "OFF";
                int toggleW = font.m_92895_(toggle) + 6;
                int toggleX = left + width - toggleW - 6;
                Style.tag(g, font, toggleX, y1, toggle, rule.enabled ? Style.OK : Style.TEXT_FAINT);
                // The action tag sits 4 pixels left of the toggle. The mob id is clipped to the
                // space before it, but never narrower than 20.
                int actionX = toggleX - tw - 4;
                Style.tag(g, font, actionX, y1, tag, state);
                Style.clipped(g, font,
                        rule.mobId.isEmpty()
                                ? Component.m_237115_("gui.encounterdirector.summary.any_mob").getString()
                                : rule.mobId,
                        x, y1, Math.max(20, actionX - x - 4),
                        rule.enabled ? Style.TEXT : Style.TEXT_DIM);
                // The second line shows the impossibility reason in the bad color when there is
                // one, and the rule summary otherwise.
                Style.clipped(g, font, why != null ? why : LootSummary.of(rule).getString(), x, y2,
                        Math.max(20, width - 16 - (x - left)), why != null ? Style.BAD : Style.TEXT_FAINT);
            }

            // Unknown or invalid ids get an empty stack, never a throw.
            private static ItemStack iconOf(String id) {
                // Ids that don't parse or aren't in the item registry fall back to the empty
                // stack, so rendering skips the icon.
                ResourceLocation rl = ResourceLocation.m_135820_(id == null ? "" : id.trim());
                if (rl != null && BuiltInRegistries.f_257033_.m_7804_(rl)) {
                    return new ItemStack(BuiltInRegistries.f_257033_.m_7745_(rl));
                }
                return ItemStack.f_41583_;
            }
        }
    }
}
