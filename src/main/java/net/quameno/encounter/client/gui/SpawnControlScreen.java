/*
 * Builds and runs the spawn-rule list screen: a sidebar of actions, a search box with optional
 * status-filter chips, a scrolling RuleList and footer buttons, all working on the shared
 * session's rules list. Add, duplicate, delete, move and paste change session.rules in place, mark
 * the session dirty and then call refreshList, so the list's contents, search filter and selection
 * follow the new order. m_7856_ can run again on the same screen, so it carries over the old
 * list's selection and scroll, the search text and the status filter. Leaving with unsaved changes
 * goes through a prompt screen first, and Save only calls session.save.
 */
package net.quameno.encounter.client.gui;

import com.mojang.logging.LogUtils;

import java.io.IOException;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.quameno.encounter.config.SpawnRule;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

public class SpawnControlScreen extends DirectorScreen {
	private static final Logger LOGGER = LogUtils.getLogger();
    private final Screen parentScreen;
    private final RuleSession session;
    private EditBox searchBox;
    private RuleList ruleList;
    private Layout layout;
    private Sidebar sidebar;
	private Button editButton, duplicateButton, deleteButton,
			topButton, upButton, downButton, bottomButton;
    /**
     * Kept across rebuilds so the typed search survives m_7856_ running again; while it is empty
     * the list is unfiltered, which is the only state in which rows may be reordered.
     */
    private String lastSearchQuery = "";
    private RuleList.StatusFilter currentStatusFilter = RuleList.StatusFilter.ALL;
    /**
     * Set when persisting the filter-panel toggle fails and drawn above the footer; an empty
     * string means nothing is drawn.
     */
    private String filterSaveError = "";
    
    public SpawnControlScreen(Screen parentScreen, RuleSession session) {
        super(Component.m_237115_("gui.encounterdirector.title"));
        this.parentScreen = parentScreen;
        this.session = session;
    }
    
    @Override
    protected void m_7856_() {
		// Read before any field is replaced: on a rebuild the old list still holds the selection
		// and scroll offset, which are restored once the new list has been filled and filtered.
		SpawnRule previousSelection = ruleList == null ? null : ruleList.getSelectedRule();
		double previousScroll = ruleList == null ? 0.0D : ruleList.m_93517_();
    	long startTime = System.currentTimeMillis();
    	
		sidebar = new Sidebar();
		// Index 1 is this screen's own section; index 0 goes to mobs, 2 to spawners and any other
		// index to loot. These keep the same session, unsaved changes included; the screens outside
		// the rule editor pass through navigateOutsideRules, so unsaved changes prompt first.
		sidebar.sections(1, i -> i == 0 ? () -> hop(new MobBrowserScreen(parentScreen, session))
				: i == 2 ? () -> hop(new SpawnerListScreen(parentScreen, session))
						: () -> hop(new LootListScreen(parentScreen, session)), this::navigateOutsideRules)
				.gap().heading(Component.m_237115_("gui.encounterdirector.nav.rule").getString());
		final int fw = Sidebar.FIELD_W;
		sidebar.field(FlatButton.normal(Component.m_237115_("gui.encounterdirector.add"), b -> onAdd())
				.bounds(0, 0, fw, 18).build());
		editButton = FlatButton.normal(Component.m_237115_("gui.encounterdirector.edit"), b -> {
			SpawnRule sel = selectedRule();
			if (sel != null) openEditor(sel, false);
		}).bounds(0, 0, fw, 18).build();
		duplicateButton = FlatButton.normal(Component.m_237115_("gui.encounterdirector.duplicate"),
				b -> onDuplicate()).bounds(0, 0, fw, 18).build();
		deleteButton = FlatButton.danger(Component.m_237115_("gui.encounterdirector.delete"),
				b -> onDelete()).bounds(0, 0, fw, 18).build();
		sidebar.field(editButton).field(duplicateButton).field(deleteButton);
		topButton = FlatButton.normal(Component.m_237113_("\u21c8"), b -> onMoveTo(0))
				.bounds(0, 0, 18, 18).build();
		upButton = FlatButton.normal(Component.m_237113_("\u2191"), b -> onMove(-1))
				.bounds(0, 0, 18, 18).build();
		downButton = FlatButton.normal(Component.m_237113_("\u2193"), b -> onMove(1))
				.bounds(0, 0, 18, 18).build();
		// The bottom index is read from session.rules when clicked, so it stays right after adds
		// or deletes without a rebuild.
		bottomButton = FlatButton.normal(Component.m_237113_("\u21ca"),
				b -> onMoveTo(session.rules.size() - 1)).bounds(0, 0, 18, 18).build();
		Button presetsButton = FlatButton.normal(
				Component.m_237115_("gui.encounterdirector.presets"),
				b -> hop(new PresetPickerScreen(this, session))).bounds(0, 0, 48, 18).build();
		Button pasteButton = FlatButton.normal(
				Component.m_237115_("gui.encounterdirector.paste"), b -> onPaste())
				.bounds(0, 0, 48, 18).build();
		sidebar.hairline()
				.row(topButton, upButton, downButton, bottomButton)
				.hairline()
				.pair(presetsButton, pasteButton);
		// The sidebar is fully built first because its required height is an input to Layout.of.
		layout = Layout.of(this.f_96543_, this.f_96544_, 520, sidebar.requiredHeight());
		Layout l = layout;
		sidebar.place(l).forEach(element -> m_142416_(element));
        
        // Leaves 78 pixels to the right for the 74-wide Filters button plus a gap, with a floor of
        // 40: an innerW of 100 would give 22, so 40 is used.
        searchBox = new EditBox(this.f_96547_, l.innerX(), l.contentTop() + 5, Math.max(40, l.innerW() - 78), 16, Component.m_237115_("gui.encounterdirector.search.hint"));
        searchBox.m_257771_(Component.m_237115_("gui.encounterdirector.search.hint"));
        searchBox.m_94144_(lastSearchQuery);
        searchBox.m_94151_(this::onSearchChanged);
        this.m_142416_(searchBox);
        boolean filtersExpanded = UiPreferences.current().listFiltersExpanded();
		// The expanded panel shows an up arrow; when collapsed, the label adds a count of 1 while
		// a status filter other than ALL is active, since currentStatusFilter holds a single
		// value.
		this.m_142416_(FlatButton.normal(Component.m_237113_(filtersExpanded ? "Filters \u25B2"
				: currentStatusFilter == RuleList.StatusFilter.ALL ? "Filters \u25BC" : "Filters 1 \u25BC"), b -> {
					// If saving the preference throws, the widgets are not rebuilt and the message
					// is drawn in m_88315_; a later successful toggle clears it.
					try {
						UiPreferences.current().setListFiltersExpanded(!UiPreferences.current().listFiltersExpanded());
						filterSaveError = "";
						m_232761_();
					} catch (IOException e) {
						filterSaveError = "Could not save UI settings";
					}
				}).bounds(l.innerX() + l.innerW() - 74, l.contentTop() + 5, 74, 16).build());
		if (filtersExpanded) {
			// Choosing a chip updates the field kept across rebuilds as well as the live list,
			// then re-checks the buttons because the visible rows change.
			FilterChips<RuleList.StatusFilter> chips = new FilterChips<>(currentStatusFilter, filter -> {
				currentStatusFilter = filter;
				if (ruleList != null) ruleList.setStatusFilter(filter);
				updateButtonStates();
			});
			chips.add(RuleList.StatusFilter.ALL, Component.m_237115_("gui.encounterdirector.filter.all"), 32)
					.add(RuleList.StatusFilter.DENY, Component.m_237115_("gui.encounterdirector.filter.deny"), 40)
					.add(RuleList.StatusFilter.RATE, Component.m_237115_("gui.encounterdirector.filter.rate"), 38)
					.add(RuleList.StatusFilter.DESPAWN, Component.m_237115_("gui.encounterdirector.filter.despawn"), 52)
					.add(RuleList.StatusFilter.DISABLED, Component.m_237115_("gui.encounterdirector.filter.disabled"), 54);
			chips.place(l.innerX(), l.contentTop() + 23, 16)
					.forEach(element -> m_142416_(element));
		}
		// The list starts 24 pixels below the content top, or 42 when the chip row, placed at +23
		// and 16 high, is shown.
		int listTop = l.contentTop() + (filtersExpanded ? 42 : 24);
		ruleList = new RuleList(this.f_96541_, l.contentW(), l.footerY() - listTop, listTop, UiPreferences.current().ruleRowHeight(), session);
		ruleList.m_93507_(l.contentX());
        ruleList.setOnActivate(rule -> openEditor(rule, false));
        // Order matters here: rules are loaded first, then the status filter and search text
        // narrow them, and only then are the old selection and scroll reapplied, so both refer to
        // the filtered rows.
        ruleList.setRules(session.rules);
        ruleList.setStatusFilter(currentStatusFilter);
        if (!lastSearchQuery.isEmpty()) ruleList.updateFilter(lastSearchQuery);
        if (previousSelection != null) ruleList.selectRule(previousSelection);
        ruleList.m_93410_(previousScroll);
        this.m_142416_(ruleList);
        
        int by = l.footerY() + 5;
		int bw = 74;
		this.m_142416_(FlatButton.normal(Component.m_237113_("Back"), b -> this.m_7379_())
				.bounds(l.right() - bw - 8, by, bw, 20).build());
		this.m_142416_(FlatButton.primary(Component.m_237113_("Save rules"), b -> onSave())
				.bounds(l.right() - bw * 2 - 12, by, bw, 20).build());
		// Without a sidebar, these footer buttons stand in for the mobs and spawner sections and
		// pass the same session along.
		if (!l.hasSidebar()) {
			this.m_142416_(FlatButton.normal(Component.m_237115_("gui.encounterdirector.nav.mobs"),
					b -> hop(new MobBrowserScreen(parentScreen, session)))
					.bounds(l.x() + 8, by, bw, 20).build());
			this.m_142416_(FlatButton.normal(Component.m_237115_("gui.encounterdirector.nav.spawners"),
					b -> hop(new SpawnerListScreen(parentScreen, session)))
					.bounds(l.x() + bw + 12, by, bw, 20).build());
		}
        
        updateButtonStates();
        
        long elapsed = System.currentTimeMillis() - startTime;
        LOGGER.info("SpawnControlScreen opened: loaded {} rules in {} ms", session.rules.size(), elapsed);
    }

	/**
	 * Swaps screens directly with no dirty check; the next screen is built with the same session,
	 * so in-memory edits carry over. Does nothing while the screen has no client.
	 */
	private void hop(Screen next) {
		if (this.f_96541_ != null) this.f_96541_.m_91152_(next);
	}
    
	/**
	 * With unsaved changes, destination is handed to a prompt screen instead of being run;
	 * otherwise it runs at once.
	 */
	private void navigateOutsideRules(Runnable destination) {
        if (this.f_96541_ == null) return;
        if (session.isDirty()) {
            this.f_96541_.m_91152_(new UnsavedNavigationScreen(this, session, destination));
        } else {
            destination.run();
        }
    }
	private SpawnRule selectedRule() {
		return ruleList == null ? null : ruleList.getSelectedRule();
    }
	/**
	 * The callback runs when the editor confirms: a new rule is appended to the end of
	 * session.rules only at that point, and every confirmed edit marks the session dirty.
	 */
	private void openEditor(SpawnRule rule, boolean isNew) {
		if (this.f_96541_ == null) return;
		this.f_96541_.m_91152_(new SpawnRuleEditScreen(this, session, rule, isNew, () -> {
			if (isNew) session.rules.add(rule);
			session.markDirty();
		}));
    }

	/** Opens the editor for a new rule; it is added to the session only when the editor confirms. */
    private void onAdd() {
		openEditor(new SpawnRule(), true);
    }
	/**
	 * The copy is inserted right after the original, which is found by identity so the selected
	 * instance is the one used: duplicating B in [A,B,C] gives [A,B,B',C] with B' selected. If the
	 * original is no longer listed, the copy goes at the end.
	 */
	private void onDuplicate() {
		SpawnRule sel = selectedRule();
		if (sel == null) return;
		int idx = indexOfIdentity(sel);
		SpawnRule copy = sel.duplicate();
		if (idx >= 0) session.rules.add(idx + 1, copy); else session.rules.add(copy);
		session.markDirty();
		refreshList(copy);
    }
	/**
	 * After removing index idx, the selection moves to the rule that slid into that index, or to
	 * the new last rule: deleting index 4 of 5 selects the new index 3, and deleting the only rule
	 * selects nothing.
	 */
	private void onDelete() {
		SpawnRule sel = selectedRule();
		if (sel == null) return;
		int idx = indexOfIdentity(sel);
		if (idx < 0) return;
		session.rules.remove(idx);
		session.markDirty();
		SpawnRule next = session.rules.isEmpty() ? null
				: session.rules.get(Math.min(idx, session.rules.size() - 1));
		refreshList(next);
    }
    /**
     * Swaps the selected rule with its neighbour in session.rules. It is refused while a search is
     * active, because rows that are adjacent in the filtered view need not be adjacent in the
     * list. Moving index 0 up gives a target of -1 and is ignored.
     */
    private void onMove(int delta) {
		SpawnRule sel = selectedRule();
		if (sel == null || !searchBox.m_94155_().isEmpty()) return;
		int idx = indexOfIdentity(sel);
		int target = idx + delta;
		if (idx < 0 || target < 0 || target >= session.rules.size()) return;
		session.rules.set(idx, session.rules.get(target));
		session.rules.set(target, sel);
		session.markDirty();
		refreshList(sel);
    }
	/**
	 * Removes the rule and reinserts it, so the others shift by one instead of swapping: moving
	 * index 3 to 0 in [A,B,C,D] gives [D,A,B,C].
	 */
	private void onMoveTo(int target) {
		SpawnRule sel = selectedRule();
		if (sel == null || !searchBox.m_94155_().isEmpty()) return;
		int idx = indexOfIdentity(sel);
		if (idx < 0 || target < 0 || target >= session.rules.size() || idx == target) return;
		session.rules.remove(idx);
		session.rules.add(target, sel);
		session.markDirty();
		refreshList(sel);
    }
    /**
     * A pasted rule goes to index 0 and becomes the selection; clipboard text that cannot be
     * parsed only shows a notice.
     */
    private void onPaste() {
		SpawnRule r = RuleClipboard.parseSpawnRule(RuleClipboard.read());
        if (r != null) {
            session.rules.add(0, r);
            session.markDirty();
            refreshList(r);
            RuleClipboard.notifyUser("gui.encounterdirector.clipboard.pasted");
        } else {
            RuleClipboard.notifyUser("gui.encounterdirector.clipboard.invalid");
        }
    }
	private void onSave() {
		session.save();
		LOGGER.info("SpawnControlScreen saved {} rules and {} spawner rules", session.rules.size(), session.spawners.size());
	}
    /**
     * Compares with == so that equal but distinct rule objects are told apart; returns -1 when the
     * rule is absent.
     */
    private int indexOfIdentity(SpawnRule rule) {
        for (int i = 0; i < session.rules.size(); i++) {
            if (session.rules.get(i) == rule) return i;
        }
        return -1;
    }
    /**
     * Reloads the whole list from session.rules and reapplies the current search text before
     * selecting, so toSelect is looked up among the filtered rows.
     */
    private void refreshList(SpawnRule toSelect) {
        ruleList.setRules(session.rules);
        if (!lastSearchQuery.isEmpty()) ruleList.updateFilter(lastSearchQuery);
        ruleList.selectRule(toSelect);
        updateButtonStates();
    }
    private void onSearchChanged(String query) {
        lastSearchQuery = query;
        if (ruleList != null) {
            ruleList.updateFilter(query);
        }
        updateButtonStates();
    }
    /**
     * Also called on every frame from m_88315_, so the buttons follow selection changes made by
     * clicking in the list. Reordering needs a selection, an empty search box and room to move:
     * top and up need idx > 0, and down and bottom need idx < size - 1, so with 3 rules only
     * indices 0 and 1 can go down.
     */
    private void updateButtonStates() {
		boolean hasSelection = selectedRule() != null;
		boolean unfiltered = searchBox == null || searchBox.m_94155_().isEmpty();
		int idx = hasSelection ? indexOfIdentity(selectedRule()) : -1;
		int size = session.rules.size();
		if (editButton != null) editButton.f_93623_ = hasSelection;
		if (duplicateButton != null) duplicateButton.f_93623_ = hasSelection;
		if (deleteButton != null) deleteButton.f_93623_ = hasSelection;
		if (topButton != null) topButton.f_93623_ = hasSelection && unfiltered && idx > 0;
		if (upButton != null) upButton.f_93623_ = hasSelection && unfiltered && idx > 0;
		if (downButton != null) downButton.f_93623_ = hasSelection && unfiltered
				&& idx >= 0 && idx < size - 1;
		if (bottomButton != null) bottomButton.f_93623_ = hasSelection && unfiltered
				&& idx >= 0 && idx < size - 1;
    }
    @Override
	public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		updateButtonStates();
		super.m_88315_(g, mouseX, mouseY, partialTick);
		// A session save error is drawn through Style.formError, while the filter-preference error
		// sits 12 pixels above the footer.
		if (!session.saveError().isEmpty()) {
			Style.formError(g, this.f_96547_, layout, session.saveError());
		}
		if (!filterSaveError.isEmpty()) {
			g.m_280056_(this.f_96547_, filterSaveError, layout.innerX(),
					layout.footerY() - 12, Style.BAD, false);
		}
    }
    @Override
	public void m_280273_(GuiGraphics g) {
		super.m_280273_(g);
		Layout l = layout;
		// layout stays null until m_7856_ has run, so before that only the base background is
		// drawn.
		if (l == null) return;
		Style.panel(g, l.x(), l.y(), l.w(), l.h());
		Style.header(g, this.f_96547_, l.x(), l.w(), l.y(), Layout.HEADER_H, this.f_96539_, status());
		sidebar.render(g, this.f_96547_);
		Style.footer(g, l.x(), l.w(), l.footerY(), l.footerH());
    }
    private Component status() {
		// The arguments are the rows the list currently holds after filtering, the rules in the
		// session and session.totalRuleCount().
		Component c = Component.m_237110_("gui.encounterdirector.count",
			ruleList == null ? 0 : ruleList.getRuleCount(), session.rules.size(),
				session.totalRuleCount());
		// Markers take priority in this order: pending save " ...", then save error " !", then
		// unsaved " *"; a dirty session with a pending save shows only " ...".
		String marker = session.savePending() ? " ..."
				: !session.saveError().isEmpty() ? " !"
				: session.isDirty() ? " *" : "";
		return c.m_6881_().m_7220_(Component.m_237113_(marker)
				.m_130940_(ChatFormatting.YELLOW));
    }
    @Override
	public void m_7379_() {
		if (this.f_96541_ != null) {
			// With unsaved changes, closing goes to a prompt screen that gets both this screen and
			// the parent; otherwise it returns straight to the parent.
			if (session.isDirty()) {
				this.f_96541_.m_91152_(new UnsavedExitScreen(this, parentScreen, session));
			} else {
				this.f_96541_.m_91152_(parentScreen);
			}
		}
	}
    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        // Ctrl+F focuses the search box.
        if (key == GLFW.GLFW_KEY_F && (modifiers & GLFW.GLFW_MOD_CONTROL) != 0) { // Ctrl+F
            this.m_7522_(searchBox);
            return true;
        }
		// Other keys go to the session's shortcuts first; when one is handled, the widgets are
		// rebuilt so the list is read from the session again.
		if (session.handleShortcut(key, modifiers)) { m_232761_(); return true; }
        return super.m_7933_(key, scan, modifiers);
    }
}
