/*
 * Shows a searchable, paged in-game guide made of fixed help topics, opened from a parent screen
 * that it returns to on close. Typing into the search box only schedules a search; the tick
 * handler or the Enter key runs applySearch, which filters the topics, picks a valid selection and
 * rebuilds the widgets. Each widget build resolves the active topic, wraps its body to the content
 * width and lays out either a topic sidebar or arrow navigation, depending on the available space.
 * Rendering then draws one page of the wrapped lines and clamps the page index to the real page
 * count.
 */
package net.quameno.encounter.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

public final class GameplayHelpScreen extends DirectorScreen {
    /**
     * The title doubles as the selection key, so titles must stay unique for select, moveTopic and
     * highlighting to find one topic.
     */
    private record Topic(String title, String body) {}
    /**
     * List order is the order of the sidebar buttons and of arrow navigation, and search matches
     * against both title and body text.
     */
    private static final List<Topic> TOPICS = List.of(
            new Topic("Mobs", "Find a mob by name, ID, or mod. Select it to inspect its rules; Block prevents its spawns. Save rules keeps the editor open. Back asks what to do with unsaved rule changes."),
            new Topic("Block rules", "Add a rule for a mob or group. Choose Allow or Deny, then add optional biome, dimension, structure, or other conditions. Search finds rules by their targets and notes. A specific rule takes precedence over a general one."),
            new Topic("Spawn rules", "Use this section for spawn-rate and density policy. The rule editor controls where and how a mob can spawn; global settings apply beyond an individual rule. Check the source and conditions before setting limits. Save to apply the draft."),
            new Topic("Loot rules", "Select a mob, choose when the rule matches, and pick an item from the searchable registry. Set the count and drop behavior in the rule editor. Save, then test with the relevant mob in a world."),
            new Topic("Automation", "1. Open Automation → Rules → Add. Pick an event such as Entity dies.\n2. For entity events, choose a mob or explicitly leave Any mob.\n3. Add optional IF conditions and at least one THEN action.\n4. Preview match is read-only; it never runs actions.\n5. Save all and wait for the server confirmation. Rules run in priority order; STOP prevents later rules from running.\nUse Find all to search Rules, Phases, Areas, and Variables in your current draft. Phases, Areas, and Variables are reusable inputs for rules."),
            new Topic("Encounters", "1. Open Encounters and Add an encounter. Give it a unique ID, dimension, and zone. Enable it.\n2. Open Phases and set budget, objective, and spawn entries. The basic form shows the setup path first; Show advanced settings reveals optional scaling, formation, squad, and integration fields without erasing their values.\n3. An entry can spawn one Entity or draw from a Spawn Pool. A pool is a reusable weighted list of mobs; create or edit it from the entry's Source row.\n4. Save all before Start. Trigger manually with /encounter start <id>, or enable enter trigger for the zone.\n5. Add completion rewards or messages in the action fields. Items have a searchable picker.\nTime fields are ticks: 20 ticks = 1 second."),
            new Topic("FTB Quests", "Optional integration for FTB Quests 2101.1 on Minecraft 1.21.1. Open an Encounter → FTB Quests. Choose a reference preset; its IDs stay blank until you select real quests or tasks. Review the settings, enable the link, then Save all.\nQuest → encounter: completing the selected FTB quest starts the encounter for an eligible online team member. The zone, start position, and repeat policy are configurable.\nEncounter → task: winning adds progress to an existing FTB Custom Task. Create that task in FTB Quests first, then select or enter its hex task ID. Advanced Complete Quest mode deliberately bypasses the quest's other tasks.\nQuest requirement: optionally require another completed quest for zone, quest, manual, or automation starts. Team progress follows FTB Quests. Missing FTB Quests disables the bridge without breaking Entity Director. Reward-claimed triggers are not supported by this FTB API version."),
            new Topic("Tools", "Tools shows a 5×5 graph of client-loaded mob counts by chunk. The blue-bordered center is your chunk; red is 20 or more mobs. Refresh updates the snapshot.\nCrowd particles are a separate in-world warning, not the graph. The Debug HUD shows nearby context. World Inspector reports server-authoritative information when connected.\nCommands: /edinspect, /edhud, /edheatmap, /eddensity. Tools never edit spawn rules."),
            new Topic("Saving and shortcuts", "In a rule form, Add/Apply to draft changes the list only. Use Save rules on the list to send the whole draft to the server; wait for confirmation. Back or changing sections asks before leaving unsaved rules.\nCtrl+F focuses search where available; Ctrl+S saves in Automation and Encounters. Ctrl+Z and Ctrl+Y work in supported shared rule editors.\nIn a world, the server owns configuration; outside a world, Encounter edits are local until a world validates them. Server save failures retain your draft.")
    );
    private final Screen parent;
    /**
     * Becomes null when a search leaves no matching topic, which the narrow layout shows as "No
     * matches".
     */
    private String selected;
    private String query = "";
    private EditBox search;
    /**
     * Kept in fields rather than in widgets because every widget build creates a fresh search box
     * and buttons.
     */
    private List<Topic> matches = TOPICS;
    private Topic activeTopic;
    private List<FormattedCharSequence> wrapped = List.of();
    /**
     * Only the lower bound is enforced where it changes; rendering clamps it to the last page.
     */
    private int page;
    private Layout layout;
    private boolean searchPending;
    /**
     * A System.nanoTime deadline, pushed further out on every edit so the search runs only after
     * typing pauses.
     */
    private long searchAt;
    /**
     * Opens on the Automation topic unless the caller names another title.
     */
    public GameplayHelpScreen(Screen parent) { this(parent, "Automation"); }

    public GameplayHelpScreen(Screen parent, String initialTopic) {
        super(Component.m_237113_("Entity Director — Guide"));
        this.parent = parent; selected = initialTopic;
    }

    @Override protected void m_7856_() {
        // A sidebar need of 0 means Layout never reserves a sidebar, so this screen draws its own
        // topic column.
        layout = Layout.of(f_96543_, f_96544_, 700, 0);

        // Null when the selected title is not among the current matches, which makes render show
        // the no-match message.
        activeTopic = matches.stream().filter(t -> t.title().equals(selected)).findFirst().orElse(null);
        // In the wide layout the text starts 150 px right, leaving room for the 140 px topic
        // buttons plus a gap.
        int contentLeft = wideLayout() ? layout.innerX() + 150 : layout.innerX();
        int contentWidth = Math.max(80, layout.innerX() + layout.innerW() - contentLeft);
        if (activeTopic != null) {
            List<FormattedCharSequence> lines = new ArrayList<>();
            // The -1 limit keeps empty pieces, so blank lines in a body survive, and each
            // paragraph is followed by one empty line as spacing.
            for (String paragraph : activeTopic.body().split("\\n", -1)) {
                lines.addAll(f_96547_.m_92923_(Component.m_237113_(paragraph), contentWidth));
                lines.add(FormattedCharSequence.f_13691_);
            }
            wrapped = List.copyOf(lines);
        } else wrapped = List.of();
        // The box is recreated on every build, so the stored query is written back into it below.
        search = new EditBox(f_96547_, layout.innerX(),
                layout.contentTop() + 6, Math.max(80, layout.innerW() - 74), 18, Component.m_237113_("Search guide"));
        search.m_257771_(Component.m_237113_("Find a topic or instruction..."));
        search.m_94144_(query);
        // Debounce typing: the search runs from the tick once the delay has passed.
        search.m_94151_(value -> { if (!value.equals(query)) { query = value; searchPending = true; searchAt = System.nanoTime() + 120_000_000L; } });
        m_142416_(search);
        // Clearing goes straight through applySearch instead of waiting for the debounce, and the
        // rebuild puts the empty query back into the new box.
        m_142416_(FlatButton.normal(Component.m_237113_("Clear"), b -> { query = ""; applySearch(); })
                .bounds(layout.innerX() + layout.innerW() - 68, layout.contentTop() + 6, 68, 18).build());
        // Wide screens list every match as a button; narrow ones step through matches with arrows
        // around a label.
        if (wideLayout()) {
            int y = layout.contentTop() + 36;
            for (Topic topic : matches) {
                var button = FlatButton.normal(Component.m_237113_(topic.title()), b -> select(topic.title()))
                        .bounds(layout.innerX(), y, 140, 19).build();
                // Marks the selected topic's button so it stands out in the list.
                if (topic.title().equals(selected)) button.setKind(FlatButton.Kind.PRIMARY);
                m_142416_(button);
                y += 22;
            }
        } else {
            m_142416_(FlatButton.normal(Component.m_237113_("<"), b -> moveTopic(-1))
                    .bounds(layout.innerX(), layout.contentTop() + 29, 26, 19).build());
            // The middle label shows the current title and also advances to the next topic when
            // clicked.
            m_142416_(FlatButton.normal(
                    Component.m_237113_(selected == null ? "No matches" : selected), b -> moveTopic(1))
                    .bounds(layout.innerX() + 30, layout.contentTop() + 29,
                            Math.max(50, layout.innerW() - 60), 19).build());
            m_142416_(FlatButton.normal(Component.m_237113_(">"), b -> moveTopic(1))
                    .bounds(layout.innerX() + layout.innerW() - 26, layout.contentTop() + 29, 26, 19).build());
        }
        m_142416_(FlatButton.normal(Component.m_237113_("< Page"), b -> { if (page > 0) page--; })
                .bounds(layout.x() + 8, layout.footerY() + 5, 68, 20).build());
        m_142416_(FlatButton.normal(Component.m_237113_("Back"), b -> m_7379_())
                .bounds(layout.right() - 92, layout.footerY() + 5, 84, 20).build());
        // Page > can push page past the end; render clamps it back to the last page.
        m_142416_(FlatButton.normal(Component.m_237113_("Page >"), b -> page++)
                .bounds(layout.x() + 80, layout.footerY() + 5, 68, 20).build());
    }
    /**
     * A new topic starts on its first page, and the rebuild recomputes activeTopic and wrapped.
     */
    private void select(String topic) { selected = topic; page = 0; m_232761_(); }
    private void applySearch() {
        searchPending = false;
        // Trimmed and lower-cased with Locale.ROOT so matching does not depend on the user's
        // locale.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        matches = needle.isEmpty() ? TOPICS : TOPICS.stream().filter(t -> t.title().toLowerCase(Locale.ROOT).contains(needle)
                || t.body().toLowerCase(Locale.ROOT).contains(needle)).toList();
        // The selection survives when it still matches; otherwise it moves to the first match, or
        // null when nothing matches.
        if (matches.stream().noneMatch(t -> t.title().equals(selected))) selected = matches.isEmpty() ? null : matches.get(0).title();
        // The rebuild replaces the search box, so focus is handed to the new one to let typing
        // continue.
        page = 0; m_232761_(); m_7522_(search); search.m_93692_(true);
    }
    /**
     * Wraps in both directions: with 9 matches and the first selected, a step of -1 gives
     * floorMod(-1, 9) = 8, the last topic.
     */
    private void moveTopic(int direction) {
        if (matches.isEmpty()) return;
        int current = 0;
        // A selection missing from matches leaves current at 0, so stepping starts from the first
        // topic.
        for (int i = 0; i < matches.size(); i++) if (matches.get(i).title().equals(selected)) current = i;
        select(matches.get(Math.floorMod(current + direction, matches.size())).title());
    }

    @Override public void m_88315_(GuiGraphics g, int mx, int my, float delta) {
        super.m_88315_(g, mx, my, delta);
        int left = wideLayout() ? layout.innerX() + 150 : layout.innerX();
        // These offsets line up with the widget rows built above, 36 px for the sidebar case and
        // 59 px below the arrow row.
        int top = wideLayout() ? layout.contentTop() + 36 : layout.contentTop() + 59;
        if (activeTopic == null) {
            Style.clipped(g, f_96547_, "No matching topics. Try another search or Clear.", left, top,
                    Math.max(0, layout.right() - left - 8), Style.TEXT_DIM); return;
        }
        g.m_280488_(f_96547_, activeTopic.title(), left, top, 0xFFFFD270);
        // Lines are 12 px apart; with footerY 208 and top 59 this gives (208 - 59 - 28) / 12 = 10
        // rows per page.
        int rows = Math.max(1, (layout.footerY() - top - 28) / 12);
        // With 23 wrapped lines and 10 rows, lastPage is 22 / 10 = 2, shown as three pages; empty
        // text gives 0.
        int lastPage = Math.max(0, (wrapped.size() - 1) / rows); page = Math.min(page, lastPage);
        int y = top + 17;
        for (int i = page * rows; i < Math.min(wrapped.size(), (page + 1) * rows); i++) {
            g.m_280648_(f_96547_, wrapped.get(i), left, y, 0xFFE0E0E0); y += 12;
        }
        g.m_280137_(f_96547_, (page + 1) + " / " + (lastPage + 1), layout.x() + layout.w() / 2,
                layout.footerY() - 15, Style.TEXT_DIM);
    }

    /**
     * Runs the debounced search from the tick once its deadline has passed.
     */
    @Override public void m_86600_() { if (searchPending && System.nanoTime() >= searchAt) applySearch(); }
    @Override public boolean m_7933_(int key, int scanCode, int modifiers) {
        // F together with the modifier check jumps focus to the search box.
        if (key == GLFW.GLFW_KEY_F && Screen.m_96637_()) { m_7522_(search); return true; }

        // Enter in the search box runs the search at once, skipping the debounce delay.
        if ((key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) && m_7222_() == search) {
            applySearch(); return true;
        }
        return super.m_7933_(key, scanCode, modifiers);
    }
    @Override public void m_280273_(GuiGraphics g) {
        // Dims the whole screen before drawing the panel, header and footer from the current
        // layout.
        g.m_280509_(0, 0, f_96543_, f_96544_, 0x88000000);
        Style.panel(g, layout.x(), layout.y(), layout.w(), layout.h());
        Style.header(g, f_96547_, layout.x(), layout.w(), layout.y(), Layout.HEADER_H, f_96539_, null);
        Style.footer(g, layout.x(), layout.w(), layout.footerY(), layout.footerH());
    }
    @Override public void m_7379_() { f_96541_.m_91152_(parent); }
    /**
     * Needs both an inner width of 520 and a screen height of 300, and stays false until the first
     * layout exists.
     */
    private boolean wideLayout() { return layout != null && layout.innerW() >= 520 && f_96544_ >= 300; }
}
