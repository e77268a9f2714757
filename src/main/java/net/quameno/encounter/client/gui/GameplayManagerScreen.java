/*
 * Lets the user edit a gameplay draft (rules, phases, areas and variables), one mode at a time,
 * with a filtered and paged list on the left and an editor for the selected entry on the right.
 * Edits change `data` in place, and `savedJson` holds the JSON of the last state known to be
 * saved, so comparing the two tells whether there are unsaved changes. Every change triggers a
 * rebuild, and `m_7856_` then recreates all widgets from the fields, so any state that must
 * survive lives in fields. A save passes the JSON and a request id to `saver`; on a server
 * connection the result arrives later through `acceptSaveResult`, or the save times out in
 * `m_86600_`. The nested `ExitScreen` guards leaving with unsaved changes, and `FindScreen`
 * searches all four modes and jumps back through `openHit`.
 */
package net.quameno.encounter.client.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.quameno.encounter.client.AreaVisualizer;
import net.quameno.encounter.gameplay.ActionSpec;
import net.quameno.encounter.gameplay.AreaDefinition;
import net.quameno.encounter.gameplay.ConditionNode;
import net.quameno.encounter.gameplay.ConditionSpec;
import net.quameno.encounter.gameplay.GameplayConfig;
import net.quameno.encounter.gameplay.GameplayRule;
import net.quameno.encounter.gameplay.GameplayTransfer;
import net.quameno.encounter.gameplay.RuleStatistics;
import net.quameno.encounter.gameplay.TriggerType;
import net.quameno.encounter.gameplay.VariableDefinition;
import net.quameno.encounter.network.ClientNetworkHandlers;
import org.lwjgl.glfw.GLFW;

/**
 * Widgets are thrown away on each rebuild, so the mode, selection, page, queries, save tracking
 * and pending editor values below are the only state that carries over.
 */
public final class GameplayManagerScreen extends DirectorScreen {
    private final Screen parent;
    private final GameplayTransfer data;
    private final BiConsumer<String, Long> saver;
    /**
     * Fixed at construction from whether `m_91403_` returned non-null. It decides whether a save
     * counts as done when `saver` returns, or only once `acceptSaveResult` confirms it.
     */
    private final boolean serverBacked;
    private enum Mode {RULES, PHASES, AREAS, VARIABLES}
    private Mode mode = Mode.RULES;
    /**
     * Index into the full list of the current mode, not into the filtered list, or -1 for no
     * selection. `buildEditor`, `deleteEntry` and `confirmDeleteEntry` check it against `size()`
     * before use.
     */
    private int selected = -1;
    private int page;
    private EditBox name, value, extra, search;
    /**
     * Trimmed, lowercased filter text for the current mode. `searches` stores each mode's query so
     * that switching tabs restores it.
     */
    private String query = "";
    private final EnumMap<Mode, String> searches = new EnumMap<>(Mode.class);
    private boolean searchRefreshPending;
    /**
     * `System.nanoTime()` deadline for a deferred search; `m_86600_` runs `applySearch` once it
     * has passed.
     */
    private long searchRefreshAt;
    private String savedJson;
    /**
     * Non-null only while a server save is unanswered. While it is set, `saveAll` and `m_7379_`
     * both return early, so only one request is ever outstanding.
     */
    private String pendingJson;
    /**
     * Seeded from the clock and pre-incremented for each request, so ids rise within this screen;
     * replies carrying any other id than `pendingSaveId` are ignored.
     */
    private long nextSaveId = System.nanoTime();
    private long pendingSaveId;
    private String saveError = "";
    private long saveSentAt;
    /**
     * Set only by `ExitScreen`'s "Save & leave". It is cleared after a server result, a thrown
     * save failure or a timeout, so it applies to one save attempt.
     */
    private boolean leaveAfterSave;
    /**
     * Cached dirty flag that the status line reads. It is recomputed in `m_7856_` and on every
     * tenth `m_86600_`, so the status can trail an edit by up to ten ticks.
     */
    private boolean dirtyCache;
    private int dirtyCheckTicks;
    private boolean noMatches;
    /**
     * Filled only by `areaEditor`, in this order: for BOX, min X/Y/Z then max X/Y/Z; for other
     * shapes, center X/Y/Z, radius, height. `integer`, `number` and `corner` index into it by
     * those positions.
     */
    private final List<EditBox> coordinates = new ArrayList<>();
    private VariableDefinition.Type variableType = VariableDefinition.Type.INTEGER;
    private boolean areaEnabled = true;
    private AreaDefinition.Shape areaShape = AreaDefinition.Shape.BOX;
    /**
     * True only between a Shape click and the next `areaEditor` build. It lets that build keep the
     * pending shape, the Enabled flag and the typed name and dimension instead of reloading them
     * from the stored area.
     */
    private boolean shapeCycled;
    /**
     * Name of the selected phase, area or variable when its editor was built. Rename handlers use
     * it to find references to rewrite, and `duplicate` uses it to exclude the entry itself.
     */
    private String originalName = "";

    public GameplayManagerScreen(Screen parent, GameplayTransfer data,
                                 BiConsumer<String, Long> saver) {
        super(Component.m_237113_("Entity Director — Automation"));
        this.parent = parent;
        // A null argument becomes an empty transfer, so no method below has to null-check `data`
        // itself.
        this.data = data == null ? new GameplayTransfer() : data;
        this.saver = saver;
        this.serverBacked = Minecraft.m_91087_().m_91403_() != null;
        // Taking the snapshot from the initial data means a screen closed without edits goes
        // straight back to `parent`.
        this.savedJson = GameplayConfig.JSON.toJson(this.data);
    }

    /**
     * Returns the live editable data, not a copy.
     */
    GameplayTransfer dataForEditor() {return data;}

    @Override protected void m_7856_() {
        // Recomputed here so the status line is correct right after a rebuild, without waiting for
        // the tick counter.
        this.dirtyCache = !GameplayConfig.JSON.toJson(data).equals(savedJson);
        m_169413_();
        // Cleared because the area editor re-adds its coordinate fields during this build, and
        // stale boxes would shift the indices `applyArea` reads.
        coordinates.clear();
        int left = panelLeft(), panel = panelWidth(), listWidth = listWidth();
        // Four tabs with three 8-pixel gaps take 24 pixels of spacing. For example, a 580-wide
        // panel gives tabs 139 wide at offsets 0, 147, 294 and 441, the last ending exactly at
        // 580.
        int tabW = (panel - 24) / 4;
        for (int i = 0; i < Mode.values().length; i++) {
            Mode candidate = Mode.values()[i];
            FlatButton tab = FlatButton.normal(Component.m_237113_(label(candidate)),
                    button -> switchMode(candidate))
                    .bounds(left + i * (tabW + 8), 24, tabW, 20).build();
            if (candidate == mode) tab.setKind(FlatButton.Kind.PRIMARY);
            m_142416_(tab);
        }
        this.search = box(left, 66, Math.max(50, listWidth - 64), query,
                mode == Mode.RULES ? "Name, mob, event..." : "Search " + label(mode).toLowerCase(Locale.ROOT));
        // Typing schedules a list refresh 120 ms later instead of rebuilding on every key.
        search.m_94151_(value -> {
            // `query` is updated at once but the list is not rebuilt here. Only a real change in
            // the normalized text restarts the 120 ms timer, so adding spaces or changing case
            // does not.
            String next = value.trim().toLowerCase(Locale.ROOT);
            if (!next.equals(query)) {
                this.query = next;
                this.searchRefreshPending = true;
                this.searchRefreshAt = System.nanoTime() + 120_000_000L;
            }
        });
        m_142416_(search);
        // Setting the box to empty fires the responder as well, but `applySearch` then runs right
        // away and clears the pending refresh.
        m_142416_(FlatButton.normal(Component.m_237113_("Clear"), button -> {search.m_94144_(""); applySearch();})
                .bounds(left + listWidth - 58, 66, 58, 20).build());
        buildList();
        m_142416_(FlatButton.normal(Component.m_237113_("Add"), button -> addEntry()).bounds(left, this.f_96544_-52, 55, 20).build());
        m_142416_(FlatButton.danger(Component.m_237113_("Delete"), button -> confirmDeleteEntry())
                .bounds(left + 59, this.f_96544_-52, 60, 20).build());
        FlatButton previous = FlatButton.normal(Component.m_237113_("‹"), button -> {if (page > 0) {page--; m_232761_();}})
                .bounds(left + 123, this.f_96544_-52, 30, 20).build();
        previous.m_257544_(Tooltip.m_257550_(Component.m_237113_("Previous page")));
        m_142416_(previous);
        FlatButton next = FlatButton.normal(Component.m_237113_("›"), button -> {
            // A next page exists only if an entry lies past the current page. With 5 rows per page
            // and 12 visible entries, page 2 shows entries 10–11, and (2+1)*5 = 15 is not below
            // 12, so the button does nothing.
            if ((page + 1) * rowsPerPage() < visibleIndices().size()) {page++; m_232761_();}
        }).bounds(left + 157, this.f_96544_-52, 30, 20).build();
        next.m_257544_(Tooltip.m_257550_(Component.m_237113_("Next page")));
        m_142416_(next);
        m_142416_(FlatButton.normal(Component.m_237113_("Find all"),
                button -> f_96541_.m_91152_(new FindScreen(this)))
                .bounds(left + 191, this.f_96544_-52, 95, 20).build());
        // Below 500 pixels the footer uses narrower buttons and the Save button label is
        // shortened.
        if (this.f_96543_ < 500) {
            m_142416_(FlatButton.normal(Component.m_237113_("Export"), button -> exportJson())
                    .bounds(left, this.f_96544_-28, 44, 20).build());
            m_142416_(FlatButton.normal(Component.m_237113_("Import"), button -> importJson())
                    .bounds(left + 47, this.f_96544_-28, 44, 20).build());
            m_142416_(FlatButton.normal(Component.m_237113_("Help"),
                    button -> f_96541_.m_91152_(new GameplayHelpScreen(this)))
                    .bounds(left + 94, this.f_96544_-28, 42, 20).build());
            m_142416_(FlatButton.primary(Component.m_237113_("Save"), button -> saveAll())
                    .bounds(left + panel-154, this.f_96544_-28, 72, 20).build());
            m_142416_(FlatButton.normal(Component.m_237113_("Back"), button -> m_7379_())
                    .bounds(left + panel-78, this.f_96544_-28, 78, 20).build());
        } else {
            m_142416_(FlatButton.primary(Component.m_237113_("Save all"), button -> saveAll())
                    .bounds(left + panel-164, this.f_96544_-28, 80, 20).build());
            m_142416_(FlatButton.normal(Component.m_237113_("Back"), button -> m_7379_())
                    .bounds(left + panel-80, this.f_96544_-28, 80, 20).build());
            m_142416_(FlatButton.normal(Component.m_237113_("Export"), button -> exportJson())
                    .bounds(left, this.f_96544_-28, 62, 20).build());
            m_142416_(FlatButton.normal(Component.m_237113_("Import"), button -> importJson())
                    .bounds(left + 66, this.f_96544_-28, 62, 20).build());
            m_142416_(FlatButton.normal(Component.m_237113_("Help"),
                    button -> f_96541_.m_91152_(new GameplayHelpScreen(this)))
                    .bounds(left + 132, this.f_96544_-28, 55, 20).build());
        }
        buildEditor();
    }

    private void buildList() {
        // Rows start below the search box and sit 21 pixels apart; buttons are 19 pixels tall,
        // leaving a 2-pixel gap.
        int y = 92, rowH = 21;
        // Paging counts positions in the filtered list. `visible.get(i)` maps each position back
        // to the real index that `select` stores.
        int start = page * rowsPerPage();
        List<String> labels = labels();
        List<Integer> visible = visibleIndices(labels);
        // The "No matches" hint appears only when a filter is active, so an empty unfiltered list
        // shows no such hint.
        this.noMatches = visible.isEmpty() && !query.isEmpty();
        for (int i = start; i < Math.min(visible.size(), start + rowsPerPage()); i++) {
            int index = visible.get(i);
            String prefix = selected == index ? "▶ " : "";
            m_142416_(FlatButton.normal(Component.m_237113_(prefix + labels.get(index)), button -> select(index))
                    .bounds(panelLeft(), y, listWidth(), 19).build());
            y += rowH;
        }
    }

    private void buildEditor() {
        int x = panelLeft() + listWidth() + 16, w = Math.max(100, panelLeft() + panelWidth()-x), y = 82;
        // An out-of-range selection gives an empty editor. The only exception is an empty rule
        // list, which offers a shortcut to `addEntry`.
        if (selected < 0 || selected >= size()) {
            if (size() == 0 && mode == Mode.RULES) {
                m_142416_(FlatButton.primary(Component.m_237113_("Create first rule"), button -> addEntry())
                        .bounds(x, y + 42, Math.min(w, 180), 20).build());
            }
            return;
        }
        switch (mode) {
            case RULES -> {
                GameplayRule rule = data.events.rules.get(selected);
                m_142416_(FlatButton.primary(Component.m_237113_("Edit rule"),
                        button -> f_96541_.m_91152_(new GameplayRuleEditScreen(this, rule)))
                        .bounds(x, y + 40, Math.min(112, w), 20).build());
                // At an editor width of 215 or more, the toggle sits beside Edit rule and the
                // other buttons move up one row; otherwise everything stacks. With w = 300 the
                // toggle is at x+120 and 86 wide.
                m_142416_(FlatButton.normal(Component.m_237113_(rule.enabled ? "Enabled" : "Disabled"),
                        button -> {rule.enabled = !rule.enabled; m_232761_();})
                        .bounds(w >= 215 ? x + 120 : x, w >= 215 ? y + 40 : y + 68,
                                w >= 215 ? Math.min(86, w-120) : Math.min(112, w), 20).build());
                m_142416_(FlatButton.normal(Component.m_237113_("Duplicate"), button -> {
                    GameplayRule copy = rule.copy();
                    // Statistics are looked up by `id`, so the copy gets a fresh id (the first 8
                    // characters of a random UUID) and starts without the original's statistics.
                    copy.id = UUID.randomUUID().toString().substring(0, 8);
                    copy.name = copy.name + " copy";
                    // The copy is inserted directly after the original, and incrementing
                    // `selected` moves the selection onto the copy.
                    data.events.rules.add(selected + 1, copy);
                    selected++;
                    m_232761_();
                }).bounds(x, w >= 215 ? y + 68 : y + 96, Math.min(112, w), 20).build());
                RuleStatistics stats = data.ruleStatistics.get(rule.id);
                if (stats != null) {
                    // Shown only when statistics exist. The local entry is removed in every case;
                    // the reset is also sent to the server only when a connection is present.
                    m_142416_(FlatButton.normal(Component.m_237113_("Reset statistics"), button -> {
                        data.ruleStatistics.remove(rule.id);
                        if (Minecraft.m_91087_().m_91403_() != null) {
                            ClientNetworkHandlers.resetGameplayStatistics(rule.id);
                        }
                        m_232761_();
                    }).bounds(x, w >= 215 ? y + 148 : y + 176, Math.min(112, w), 20).build());
                }
            }
            case PHASES -> phaseEditor(x, y, w);
            case AREAS -> areaEditor(x, y, w);
            case VARIABLES -> variableEditor(x, y, w);
        }
    }

    private void phaseEditor(int x, int y, int w) {
        String phase = data.phases.phases.get(selected);
        // Recorded on every build so that `renamePhase` can find the old name after the user has
        // typed over it.
        originalName = phase;
        name = box(x, y + 16, Math.min(240, w), phase, "Phase name");
        m_142416_(name);
        m_142416_(FlatButton.primary(Component.m_237113_("Apply rename"), button -> renamePhase())
                .bounds(x, y + 43, 110, 20).build());
        m_142416_(FlatButton.normal(Component.m_237113_(phase.equalsIgnoreCase(data.activePhase)
                        ? "Active phase" : "Set active"), button -> {
                    // The phase is re-read at click time rather than captured, so the button uses
                    // the list entry at `selected` when it is clicked.
                    data.activePhase = data.phases.phases.get(selected); m_232761_();
                }).bounds(x + 116, y + 43, Math.max(64, Math.min(100, this.f_96543_-x-130)), 20).build());
        m_142416_(FlatButton.normal(Component.m_237113_(phase.equalsIgnoreCase(data.phases.defaultPhase)
                        ? "Default phase" : "Set default"), button -> {
                    data.phases.defaultPhase = data.phases.phases.get(selected); m_232761_();
                }).bounds(x, y + 69, 110, 20).build());
    }

    private void areaEditor(int x, int y, int w) {
        AreaDefinition area = data.areas.areas.get(selected);
        originalName = area.name;
        // A null shape is edited as BOX. The stored value changes only on Apply, so the rebuild
        // made by the Shape button keeps the pending shape and Enabled flag, and the name and
        // dimension still typed in the boxes from before the rebuild.
        if (!shapeCycled) {areaEnabled = area.enabled; areaShape = area.shape == null ? AreaDefinition.Shape.BOX : area.shape;}
        // `name` and `value` still refer to the previous build's boxes at this point, which is
        // what lets their typed text be read before new boxes replace them.
        String typedName = shapeCycled ? name.m_94155_() : area.name, typedDimension = shapeCycled ? value.m_94155_() : area.dimension;
        shapeCycled = false;
        name = box(x, y+16, Math.min(180, w), typedName, "Area name"); m_142416_(name);
        value = box(x, y+43, Math.min(180, w), typedDimension, "Dimension"); m_142416_(value);
        m_142416_(FlatButton.normal(Component.m_237113_("Shape: " + areaShape.name()), button -> {
            areaShape = cycle(AreaDefinition.Shape.values(), areaShape); shapeCycled = true; m_232761_();
        }).bounds(x + 186, y+43, Math.min(120, Math.max(70, this.f_96543_-x-200)), 20).build());
        // Coordinate texts always come from the stored area, not the old boxes. After a shape
        // change, numbers typed into the previous shape's fields are not carried over.
        String[] values = areaShape == AreaDefinition.Shape.BOX
                ? new String[]{Integer.toString(area.minX), Integer.toString(area.minY), Integer.toString(area.minZ),
                Integer.toString(area.maxX), Integer.toString(area.maxY), Integer.toString(area.maxZ)}
                : new String[]{decimal(area.centerX), decimal(area.centerY), decimal(area.centerZ),
                decimal(area.radius), decimal(area.height)};
        String[] hints = areaShape == AreaDefinition.Shape.BOX
                ? new String[]{"Min X", "Min Y", "Min Z", "Max X", "Max Y", "Max Z"}
                : new String[]{"Center X", "Center Y", "Center Z", "Radius", "Height"};
        for (int i = 0; i < values.length; i++) {
            // Three fields per row, 70 pixels apart, one row every 27 pixels. For example, index 4
            // (Max Y or Height) lands at column 1, row 1, that is (x+70, y+102).
            EditBox field = box(x + (i % 3) * 70, y + 75 + (i / 3) * 27, 66, values[i], hints[i]);
            coordinates.add(field); m_142416_(field);
        }
        m_142416_(FlatButton.normal(Component.m_237113_(areaEnabled ? "Enabled" : "Disabled"), button -> {
            // Only this button's label is updated, with no rebuild, so text typed in the other
            // boxes stays. The flag reaches the area only through `applyArea`.
            areaEnabled = !areaEnabled; button.m_93666_(Component.m_237113_(areaEnabled ? "Enabled" : "Disabled"));
        }).bounds(x, y + 133, 82, 20).build());
        // The position buttons and the preview exist only at 500 pixels or wider. The narrow
        // layout places Apply beside the Enabled toggle instead.
        if (this.f_96543_ >= 500) {
            m_142416_(FlatButton.normal(Component.m_237113_(areaShape == AreaDefinition.Shape.BOX
                    ? "Corner 1 = here" : "Center = here"), button -> corner(false))
                    .bounds(x + 86, y + 133, 105, 20).build());
            if (areaShape == AreaDefinition.Shape.BOX) {
                m_142416_(FlatButton.normal(Component.m_237113_("Corner 2 = here"), button -> corner(true))
                        .bounds(x + 195, y + 133, 105, 20).build());
            }
            m_142416_(FlatButton.primary(Component.m_237113_("Apply area"), button -> applyArea())
                    .bounds(x, y + 159, 100, 20).build());
            m_142416_(FlatButton.normal(Component.m_237113_("Preview 12s"), button -> {
                // Typed values are applied first so that the preview shows them. The index is
                // checked again before reading the area.
                applyArea();
                if (selected >= 0 && selected < data.areas.areas.size()) {
                    AreaVisualizer.preview(data.areas.areas.get(selected));
                }
            }).bounds(x + 104, y + 159, 100, 20).build());
        } else {
            m_142416_(FlatButton.primary(Component.m_237113_("Apply area"), button -> applyArea())
                    .bounds(x + 86, y + 133, 94, 20).build());
        }
    }

    private void variableEditor(int x, int y, int w) {
        VariableDefinition variable = data.variables.variables.get(selected);
        // The pending type is reloaded from the stored variable on each build, so a Type click
        // that is not applied is lost when the editor is rebuilt.
        originalName = variable.name; variableType = variable.type;
        name = box(x, y+16, Math.min(180, w), variable.name, "Variable name"); m_142416_(name);
        value = box(x, y+43, Math.min(180, w), variable.defaultValue, "Default value"); m_142416_(value);
        // The current value is looked up under `GameplayConfig.key` of the name and falls back to
        // the default when no entry exists.
        extra = box(x, y+70, Math.min(180, w), data.currentVariables.getOrDefault(GameplayConfig.key(variable.name), variable.defaultValue), "Current value"); m_142416_(extra);
        int typeX = this.f_96543_ >= 500 ? x + 186 : x;
        int typeY = this.f_96543_ >= 500 ? y + 16 : y + 98;
        m_142416_(FlatButton.normal(Component.m_237113_("Type: " + variableType.name()), button -> {
            variableType = cycle(VariableDefinition.Type.values(), variableType);
            button.m_93666_(Component.m_237113_("Type: " + variableType.name()));
        }).bounds(typeX, typeY, this.f_96543_ >= 500 ? Math.min(132, this.f_96543_-typeX-14) : 86, 20).build());
        m_142416_(FlatButton.primary(Component.m_237113_("Apply variable"), button -> applyVariable())
                .bounds(this.f_96543_ >= 500 ? x : x + 90, y+98, this.f_96543_ >= 500 ? 115 : 86, 20).build());
    }

    private int panelWidth() {
        return UiPreferences.current().widthFor(580, this.f_96543_);
    }

    private int panelLeft() {
        return (this.f_96543_ - panelWidth()) / 2;
    }

    private int listWidth() {
        // 42% of the panel, kept between 120 and 240. For example, a 580 panel gives 243, clamped
        // to 240; a 300 panel gives 126.
        return Math.max(120, Math.min(240, panelWidth() * 42 / 100));
    }

    private void switchMode(Mode next) {
        // Stores the outgoing mode's query and restores the incoming one's, so each tab keeps its
        // own filter.
        searches.put(mode, query);
        mode = next;
        query = searches.getOrDefault(next, "");
        // Selection and page are reset because indices belong to the old mode's list. A pending
        // deferred search is cancelled so it cannot apply stale text to the new mode.
        selected = -1; page = 0; searchRefreshPending = false; m_232761_();
    }

    private void select(int index) {
        selected = index; m_232761_();
    }


    private void openHit(Mode target, int index) {
        searches.put(mode, query);
        // The target's query is cleared so that the hit cannot be hidden by a filter; the visible
        // list then equals the full list.
        mode = target; selected = index; query = ""; searches.put(target, "");
        // With no filter, the position equals the index. For example, with 8 rows per page, index
        // 19 gives page 2, which shows entries 16–23.
        page = index / rowsPerPage(); searchRefreshPending = false;
        // Showing this screen again runs `m_7856_`, which builds the list and editor for the new
        // mode and selection.
        f_96541_.m_91152_(this);
    }

    private int rowsPerPage() {
        // Space left after the header, search box and footer (170 pixels) divided into 21-pixel
        // rows, with at least one row. For example, a height of 340 gives 8 rows.
        return Math.max(1, (this.f_96544_-170)/21);
    }

    private void applySearch() {
        // Reads the box text itself rather than `query`, so the filter matches the box even if no
        // responder update has run.
        query = search.m_94155_().trim().toLowerCase(Locale.ROOT);
        searches.put(mode, query);
        searchRefreshPending = false;
        page = 0;
        // A selection hidden by the new filter is dropped, so the editor never shows an entry
        // missing from the list.
        if (!visibleIndices().contains(selected)) selected = -1;
        m_232761_();
    }

    private List<Integer> visibleIndices() {
        return visibleIndices(labels());
    }

    private List<Integer> visibleIndices(List<String> labels) {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < labels.size(); i++) {
            // Labels are built from the same lists in the same order, so `i` indexes both the
            // labels and the rules. Labels contain derived text such as the run count or
            // "[active]", so a query can match that text too.
            if (query.isEmpty() || labels.get(i).toLowerCase(Locale.ROOT).contains(query)
                    || mode == Mode.RULES && ruleSearchText(data.events.rules.get(i)).contains(query)) result.add(i);
        }
        return result;
    }

    private static String ruleSearchText(GameplayRule rule) {
        // The text gathers id, name, trigger, flat conditions, the condition tree and actions,
        // lowercased, so a rule can be found by any mob, key or value it uses.
        StringBuilder out = new StringBuilder(rule.id).append(' ').append(rule.name).append(' ')
                .append(rule.trigger);
        if (rule.conditions != null) for (var c : rule.conditions) {
            out.append(' ').append(c.type).append(' ').append(c.key).append(' ').append(c.value);
        }
        if (rule.conditionTree != null) appendNode(out, rule.conditionTree);
        if (rule.actions != null) for (var a : rule.actions) {
            out.append(' ').append(a.type).append(' ').append(a.key).append(' ').append(a.value);
        }
        return out.toString().toLowerCase(Locale.ROOT);
    }

    /**
     * Depth-first walk that adds each node's condition before its children, at any nesting depth.
     */
    private static void appendNode(StringBuilder out, ConditionNode node) {
        if (node.condition != null) {
            out.append(' ').append(node.condition.type).append(' ').append(node.condition.key)
                    .append(' ').append(node.condition.value);
        }
        if (node.children != null) for (ConditionNode child : node.children) appendNode(out, child);
    }

    private int size() {
        return switch (mode) {
            case RULES -> data.events.rules.size();
            case PHASES -> data.phases.phases.size();
            case AREAS -> data.areas.areas.size();
            case VARIABLES -> data.variables.variables.size();
        };
    }

    private List<String> labels() {
        return switch (mode) {
            // For example, a rule named Boss with an ENTITY_DEATH trigger, an ENTITY condition
            // `minecraft:zombie` and 4 runs reads "Boss · entity death · minecraft:zombie  ×4".
            case RULES -> data.events.rules.stream().map(r -> {
                RuleStatistics s = data.ruleStatistics.get(r.id);
                String event = r.trigger == null ? "Unknown event"
                        : r.trigger.name().toLowerCase(Locale.ROOT).replace('_', ' ');
                String subject = (r.trigger == TriggerType.ENTITY_DEATH
                        || r.trigger == TriggerType.ENTITY_SPAWN)
                        ? " · " + entitySubject(r) : "";
                // A null or empty action list is flagged in the label, so rules that can do
                // nothing stand out in the list.
                String action = r.actions == null || r.actions.isEmpty() ? " · No actions" : "";
                return r.name + " · " + event + subject + action
                        + (s == null ? "" : "  ×" + s.executed());
            }).toList();
            case PHASES -> data.phases.phases.stream()
                    .map(p -> p + (p.equalsIgnoreCase(data.activePhase) ? "  [active]" : "")
                            + "  (" + phaseReferences(p) + " rules)").toList();
            case AREAS -> data.areas.areas.stream().map(a -> a.name + (a.enabled ? "" : " (disabled)")).toList();
            case VARIABLES -> data.variables.variables.stream().map(v -> {
                String key = GameplayConfig.key(v.name);
                // Shows the current value (or the default if none is set), the type, and the
                // last-modified number, which is 0 when none was recorded.
                return v.name + " = " + data.currentVariables.getOrDefault(key, v.defaultValue)
                        + "  [" + v.type.name().toLowerCase(Locale.ROOT)
                        + ", modified " + data.variableLastModified.getOrDefault(key, 0L) + "]";
            }).toList();
        };
    }

    private static String entitySubject(GameplayRule rule) {
        // Any condition tree takes precedence: the label points to the conditions instead of
        // picking an entity from the tree. Otherwise the first non-blank ENTITY condition is
        // shown.
        if (rule.conditionTree != null) return "See conditions";
        if (rule.conditions != null) for (var condition : rule.conditions) {
            if (condition.type == ConditionSpec.Type.ENTITY && condition.value != null && !condition.value.isBlank()) {
                return condition.value;
            }
        }
        return "Any entity";
    }

    private void addEntry() {
        // The query is cleared so the new entry is visible; the rebuild then puts the empty query
        // into the search box. The copy stored in `searches` is left unchanged.
        query = "";
        switch (mode) {
            case RULES -> {GameplayRule r = new GameplayRule(); data.events.rules.add(r); selected = data.events.rules.size()-1;}
            case PHASES -> {
                String phase = unique("new_phase", data.phases.phases);
                data.phases.phases.add(phase); selected = data.phases.phases.size()-1;
            }
            case AREAS -> {
                AreaDefinition a = new AreaDefinition();
                a.name = unique("new_area", data.areas.areas.stream().map(x -> x.name).toList());
                data.areas.areas.add(a); selected = data.areas.areas.size()-1;
            }
            case VARIABLES -> {
                VariableDefinition v = new VariableDefinition();
                v.name = unique("new_variable", data.variables.variables.stream().map(x -> x.name).toList());
                // A new variable gets a current value equal to its default, so its list label and
                // editor show that value at once.
                data.variables.variables.add(v); data.currentVariables.put(GameplayConfig.key(v.name), v.defaultValue);
                selected = data.variables.variables.size()-1;
            }
        }
        // Moves to the page that holds the new last entry, which is visible because the filter was
        // cleared.
        page = selected / rowsPerPage();
        m_232761_();
        // A new rule has nothing to edit on this screen, so its full editor opens at once.
        if (mode == Mode.RULES) f_96541_.m_91152_(
                new GameplayRuleEditScreen(this, data.events.rules.get(selected)));
    }

    private void deleteEntry() {
        if (selected < 0 || selected >= size()) return;
        switch (mode) {
            case RULES -> data.events.rules.remove(selected);
            case PHASES -> {
                String old = data.phases.phases.remove(selected);
                // A removed active phase is replaced by the default phase name.
                if (old.equalsIgnoreCase(data.activePhase)) data.activePhase = data.phases.defaultPhase;
            }
            case AREAS -> data.areas.areas.remove(selected);
            case VARIABLES -> {
                VariableDefinition old = data.variables.variables.remove(selected);
                data.currentVariables.remove(GameplayConfig.key(old.name));
            }
        }
        // Keeps the same position where possible: deleting the last entry selects the new last
        // one, and an empty list gives -1.
        selected = Math.min(selected, size()-1);
        m_232761_();
    }

    private void confirmDeleteEntry() {
        if (selected < 0 || selected >= size()) return;
        // The label of the selected entry, cut to fit the width, serves as the dialog's detail
        // text.
        String item = labels().get(selected);
        f_96541_.m_91152_(new DirectorConfirmScreen(
                Component.m_237113_("Delete " + label(mode).toLowerCase(Locale.ROOT) + " entry?"),
                Component.m_237113_(f_96547_.m_92834_(item, Math.max(120, f_96543_ - 80))),
                yes -> {
                    // Whichever answer is given, this screen is shown again first; the deletion
                    // and its rebuild then happen on it.
                    f_96541_.m_91152_(this);
                    if (yes) deleteEntry();
                }));
    }

    private void renamePhase() {
        String next = name.m_94155_().trim();
        // Empty names and names clashing with another phase (ignoring case) are rejected silently.
        // Because the entry itself is excluded, a case-only rename such as "night" to "Night"
        // passes.
        if (next.isEmpty() || duplicate(next, data.phases.phases, originalName)) return;
        data.phases.phases.set(selected, next);
        if (originalName.equalsIgnoreCase(data.activePhase)) data.activePhase = next;
        if (originalName.equalsIgnoreCase(data.phases.defaultPhase)) data.phases.defaultPhase = next;
        // Rules refer to phases by name in PHASE conditions and SET_PHASE actions, so both are
        // rewritten to keep those rules pointing at the renamed phase.
        for (GameplayRule r : data.events.rules) {
            if (r.conditions != null) r.conditions.stream().filter(c -> c.type == ConditionSpec.Type.PHASE
                    && c.value.equalsIgnoreCase(originalName)).forEach(c -> c.value = next);
            if (r.actions != null) r.actions.stream().filter(a -> a.type == ActionSpec.Type.SET_PHASE
                    && a.value.equalsIgnoreCase(originalName)).forEach(a -> a.value = next);
        }
        // The rebuild sets `originalName` to the new name, so a second rename looks for that name.
        m_232761_();
    }

    private void applyArea() {
        try {
            AreaDefinition a = data.areas.areas.get(selected);
            String next = name.m_94155_().trim();
            if (next.isEmpty()) return;
            // Name, dimension, Enabled and shape are stored before the numbers are parsed. A bad
            // number therefore leaves these applied but skips the bounds, the reference update and
            // the rebuild.
            a.name = next; a.dimension = value.m_94155_().trim(); a.enabled = areaEnabled;
            a.shape = areaShape;
            // Every field is parsed before the first bound is set, so a bad one changes no bound.
            for (int i = 0; i < coordinates.size(); i++) if (areaShape == AreaDefinition.Shape.BOX) integer(i); else number(i);
            if (areaShape == AreaDefinition.Shape.BOX) {
                a.minX = integer(0); a.minY = integer(1); a.minZ = integer(2);
                a.maxX = integer(3); a.maxY = integer(4); a.maxZ = integer(5); a.normalize();
            } else {
                a.centerX = number(0); a.centerY = number(1); a.centerZ = number(2);
                // The radius is raised to at least 0.5 and the height to at least 1; for example,
                // a typed radius of 0 is stored as 0.5.
                a.radius = Math.max(0.5D, number(3)); a.height = Math.max(1D, number(4));
            }
            // Only AREA conditions are rewritten, and only when the name changed other than in
            // case.
            if (!originalName.equalsIgnoreCase(next)) for (GameplayRule r : data.events.rules) {
                if (r.conditions != null) r.conditions.stream().filter(c -> c.type == ConditionSpec.Type.AREA
                        && c.value.equalsIgnoreCase(originalName)).forEach(c -> c.value = next);
            }
            m_232761_();
        } catch (NumberFormatException ignored) {}
    }

    private void corner(boolean second) {
        // Needs a player; without one the fields are left as they are.
        if (Minecraft.m_91087_().f_91074_ == null) return;
        BlockPos p = Minecraft.m_91087_().f_91074_.m_20183_();
        // Offset 3 selects the max fields and applies only to BOX; every other case fills fields
        // 0–2, the corner or center.
        int offset = second && areaShape == AreaDefinition.Shape.BOX ? 3 : 0;
        coordinates.get(offset).m_94144_(Integer.toString(p.m_123341_()));
        coordinates.get(offset+1).m_94144_(Integer.toString(p.m_123342_()));
        coordinates.get(offset+2).m_94144_(Integer.toString(p.m_123343_()));
    }

    private void applyVariable() {
        String next = name.m_94155_().trim();
        if (next.isEmpty()) return;
        VariableDefinition v = data.variables.variables.get(selected);
        // Both keys go through `GameplayConfig.key`, the same form used for the `currentVariables`
        // lookups elsewhere in this screen.
        String oldKey = GameplayConfig.key(originalName), nextKey = GameplayConfig.key(next);
        v.name = next; v.type = variableType; v.defaultValue = value.m_94155_();
        String current = extra.m_94155_();
        // Remove comes before put, so when the old and new keys are equal the entry survives with
        // the typed current value; in the other order it would be deleted.
        data.currentVariables.remove(oldKey); data.currentVariables.put(nextKey, current);
        // Rules refer to variables in VARIABLE condition keys and MODIFY_VARIABLE action keys, so
        // both are rewritten on a real rename.
        if (!originalName.equalsIgnoreCase(next)) for (GameplayRule r : data.events.rules) {
            if (r.conditions != null) r.conditions.stream().filter(c -> c.type == ConditionSpec.Type.VARIABLE
                    && c.key.equalsIgnoreCase(originalName)).forEach(c -> c.key = next);
            if (r.actions != null) r.actions.stream().filter(a -> a.type == ActionSpec.Type.MODIFY_VARIABLE
                    && a.key.equalsIgnoreCase(originalName)).forEach(a -> a.key = next);
        }
        m_232761_();
    }

    private void saveAll() {
        if (pendingJson != null) return;
        // Serialized once and sent as is. Edits made after this point differ from the JSON sent
        // and stay marked as unsaved.
        String json = GameplayConfig.JSON.toJson(data);
        try {
            // Started with a connection that is now gone: the failure goes through the catch,
            // which shows the message and cancels a leave.
            if (serverBacked && f_96541_.m_91403_() == null) {
                throw new IllegalStateException("Disconnected from server; changes were not saved");
            }
            // Pre-increment, so every request gets a new id, even one following a failed attempt.
            long requestId = ++nextSaveId;
            saver.accept(json, requestId);
            saveError = "";
            // A local save counts as done once `saver` returns without throwing, and a requested
            // leave happens right away.
            if (!serverBacked) {
                savedJson = json;
                if (leaveAfterSave) f_96541_.m_91152_(parent);
            } else {
                // The sent JSON is kept rather than re-serialized later, so a success marks
                // exactly what the server received as saved.
                pendingJson = json;
                pendingSaveId = requestId;
                saveSentAt = System.nanoTime();
            }
        } catch (RuntimeException failure) {
            // Uses the exception message, or a generic text when it has none.
            saveError = failure.getMessage() == null ? "Save failed" : failure.getMessage();
            leaveAfterSave = false;
        }
    }

    /** Applies the server's reply to the pending save request. */
    public void acceptSaveResult(long requestId, boolean success, String error) {
        // Replies arriving with no save pending, after a timeout, or for another id change
        // nothing.
        if (pendingJson == null || requestId != pendingSaveId) return;
        if (success) savedJson = pendingJson;
        pendingJson = null;
        saveError = success ? "" : error == null || error.isBlank() ? "Server rejected the save" : error;
        // Leaves only if nothing was edited while waiting; otherwise the user stays, with the
        // changes shown as unsaved.
        if (success && leaveAfterSave && GameplayConfig.JSON.toJson(data).equals(savedJson)) {
            f_96541_.m_91152_(parent);
        }
        leaveAfterSave = false;
    }

    private void exportJson() {
        // Copies the whole draft, including statistics and current values, as JSON. The
        // confirmation appears only when a player exists.
        Minecraft.m_91087_().f_91068_.m_90911_(GameplayConfig.JSON.toJson(data));
        if (Minecraft.m_91087_().f_91074_ != null) Minecraft.m_91087_().f_91074_
                .m_5661_(Component.m_237113_("Gameplay configuration copied to clipboard."), true);
    }

    private void importJson() {
        try {
            GameplayTransfer imported = GameplayConfig.JSON.fromJson(
                    RuleClipboard.read(), GameplayTransfer.class);
            // All four sections are required. Anything less returns silently, without the error
            // message the catch shows.
            if (imported == null || imported.events == null || imported.phases == null
                    || imported.areas == null || imported.variables == null) return;
            // Only the sections, active phase and variable maps are replaced; `ruleStatistics` and
            // `savedJson` stay, so the imported draft shows as unsaved until it is saved.
            data.phases = imported.phases; data.areas = imported.areas;
            data.variables = imported.variables; data.events = imported.events;
            data.activePhase = imported.activePhase;
            // Missing maps become empty, so later `getOrDefault` and `put` calls have a map to
            // work on.
            data.currentVariables = imported.currentVariables == null ? new LinkedHashMap<>() : imported.currentVariables;
            data.variableLastModified = imported.variableLastModified == null ? new LinkedHashMap<>() : imported.variableLastModified;
            // Old indices mean nothing in the imported lists, so the selection and page are reset.
            selected = -1; page = 0; m_232761_();
            if (Minecraft.m_91087_().f_91074_ != null) Minecraft.m_91087_().f_91074_
                    .m_5661_(Component.m_237113_("Gameplay configuration imported. Review it, then Save all."), true);
        } catch (RuntimeException ignored) {
            if (Minecraft.m_91087_().f_91074_ != null) Minecraft.m_91087_().f_91074_
                    .m_5661_(Component.m_237113_("Clipboard does not contain a valid gameplay configuration."), true);
        }
    }

    private EditBox box(int x, int y, int w, String text, String hint) {
        EditBox box = new EditBox(f_96547_, x, y, w, 20, Component.m_237113_(hint));
        // A null text becomes empty; the hint is used both as the box's message and as its hint.
        box.m_94144_(text == null ? "" : text); box.m_257771_(Component.m_237113_(hint));
        return box;
    }
    /**
     * Both parse the trimmed text. A parse failure throws `NumberFormatException`, which
     * `applyArea` catches.
     */
    private int integer(int index) {return Integer.parseInt(coordinates.get(index).m_94155_().trim());}
    private double number(int index) {return Double.parseDouble(coordinates.get(index).m_94155_().trim());}
    private static String decimal(double value) {
        // Whole values print without a fraction, so 12.0 shows as "12" while 2.5 stays "2.5".
        return value == Math.rint(value) ? Long.toString((long) value) : Double.toString(value);
    }
    private static String label(Mode mode) {return switch (mode) {case RULES -> "Rules"; case PHASES -> "Phases";
        case AREAS -> "Areas"; case VARIABLES -> "Variables";};}
    /**
     * Steps to the next constant and wraps. A value that is not found has index -1, so it yields
     * the first constant.
     */
    private static <T> T cycle(T[] values, T current) {int i = Arrays.asList(values).indexOf(current); return values[(i+1) % values.length];}
    /**
     * Tries base, base_1, base_2… and compares ignoring case. For example, with "new_area" and
     * "NEW_AREA_1" taken, the result is "new_area_2".
     */
    private static String unique(String base, Collection<String> names) {int n=1; String out=base; while(containsIgnoreCase(names,out)) out=base+"_"+n++; return out;}
    private static boolean containsIgnoreCase(Collection<String> names, String value) {
        for (String name : names) if (name.equalsIgnoreCase(value)) return true;
        return false;
    }
    private static boolean duplicate(String candidate, Collection<String> names, String except) {
        // True when some other name equals the candidate ignoring case; names equal to `except`
        // are never counted as clashes.
        return names.stream().anyMatch(x -> !x.equalsIgnoreCase(except) && x.equalsIgnoreCase(candidate));
    }
    private long phaseReferences(String phase) {
        // A rule counts once if any PHASE condition or SET_PHASE action names the phase, ignoring
        // case.
        return data.events.rules.stream().filter(r -> r.conditions != null && r.conditions.stream().anyMatch(
                c -> c.type == ConditionSpec.Type.PHASE && c.value.equalsIgnoreCase(phase))
                || r.actions != null && r.actions.stream().anyMatch(a -> a.type == ActionSpec.Type.SET_PHASE
                && a.value.equalsIgnoreCase(phase))).count();
    }

    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(g,mouseX,mouseY,partialTick);
        int left=panelLeft(), editor=left+listWidth()+16;
        // Precedence: an error beats an outstanding save, which beats unsaved changes, which beats
        // "Saved".
        String saveState = !saveError.isEmpty() ? "Save failed: " + saveError
                : pendingJson != null ? "Saving..."
                : dirtyCache ? "Unsaved changes"
                : "Saved";
        g.m_280488_(f_96547_, f_96547_.m_92834_(saveState, panelWidth()/2),
                left + panelWidth()/2, 51, saveError.isEmpty() ? 0xFFAAAAAA : 0xFFFF8888);
        g.m_280488_(f_96547_, label(mode), left, 51, 0xFF73C7FF);
        if (noMatches) g.m_280488_(f_96547_, "No matches. Clear search.", left, 94, 0xFFAAAAAA);
        // With no rule selected, the editor area explains what to do next: create a rule when the
        // list is empty, otherwise pick or search for one.
        if (selected < 0 && mode == Mode.RULES) {
            g.m_280488_(f_96547_, size()==0 ? "No event rules yet" : "Select a rule to edit",
                    editor, 88, 0xFFFFD270);
            String hint = size()==0 ? "Choose an event, then a mob and action."
                    : "Use search to find it by mob, event, or name.";
            g.m_280488_(f_96547_, f_96547_.m_92834_(hint, panelLeft()+panelWidth()-editor), editor, 105, 0xFFAAAAAA);
        }
        if (mode == Mode.RULES && selected >= 0 && selected < data.events.rules.size()) {
            GameplayRule rule = data.events.rules.get(selected);
            int w = panelLeft()+panelWidth()-editor;
            g.m_280488_(f_96547_, f_96547_.m_92834_(rule.name, w), editor, 82, Style.TEXT);
            // Like the list labels, a null trigger reads as an unknown event and null actions as none.
            int actions = rule.actions == null ? 0 : rule.actions.size();
            String summary = (rule.trigger == null ? "unknown event" : rule.trigger.name().replace('_', ' ').toLowerCase(Locale.ROOT))
                    + "  ·  " + actions + (actions == 1 ? " action" : " actions");
            g.m_280488_(f_96547_, f_96547_.m_92834_(summary, w), editor, 100, Style.TEXT_DIM);
            // One-pixel divider under the rule summary, spanning the editor width.
            g.m_280509_(editor, 114, editor+w, 115, Style.RULE);
            RuleStatistics stats = data.ruleStatistics.get(rule.id);
            if (stats != null) {
                g.m_280488_(f_96547_, "Statistics", editor, 184, Style.TEXT_DIM);
                g.m_280488_(f_96547_, f_96547_.m_92834_("Checked " + stats.evaluated()
                        + " · matched " + stats.matched(), w), editor, 199, Style.TEXT);
                g.m_280488_(f_96547_, f_96547_.m_92834_("Ran " + stats.executed()
                        + " · failed " + stats.failures(), w), editor, 213, Style.TEXT);
            }
        }
        // Captions above the editor boxes that the phase, area and variable editors build.
        if (mode == Mode.PHASES && selected >= 0) g.m_280488_(f_96547_, "Name", editor, 82, 0xFFAAAAAA);
        if (mode == Mode.AREAS && selected >= 0) g.m_280488_(f_96547_, "Name / dimension / bounds", editor, 82, 0xFFAAAAAA);
        if (mode == Mode.VARIABLES && selected >= 0) g.m_280488_(f_96547_, "Name / default / current", editor, 82, 0xFFAAAAAA);
    }

    @Override public void m_280273_(GuiGraphics g) {
        // Dims the whole screen, then draws the panel, header and footer 8 pixels wider than the
        // content on each side.
        g.m_280509_(0,0,f_96543_,f_96544_,0x88000000);
        int left = panelLeft()-8, panel=panelWidth()+16;
        Style.panel(g,left,4,panel,f_96544_-8);
        Style.header(g,f_96547_,left,panel,4,20,f_96539_,null);
        Style.footer(g,left,panel,f_96544_-59,55);
    }

    @Override public void m_86600_() {
        // Serializing on every tick is avoided by checking only every tenth call.
        if (++dirtyCheckTicks >= 10) {
            dirtyCheckTicks = 0;
            dirtyCache = !GameplayConfig.JSON.toJson(data).equals(savedJson);
        }
        // After 15 seconds without a reply the save is abandoned: `savedJson` is not changed, and
        // the cleared `pendingJson` lets the user close or save again.
        if (pendingJson != null && System.nanoTime() - saveSentAt > 15_000_000_000L) {
            pendingJson = null; leaveAfterSave = false;
            saveError = "Server reply timed out; reopen the editor to confirm the saved state";
        }
        if (searchRefreshPending && System.nanoTime() >= searchRefreshAt) {
            // `applySearch` rebuilds the widgets, so focus is handed back to the new search box
            // and typing can continue.
            applySearch(); m_7522_(search); search.m_93692_(true); search.m_94201_();
        }
    }

    @Override public void m_7379_() {
        // Closing is refused while a server save is outstanding, so its reply still finds this
        // screen.
        if (this.f_96541_ == null) return;
        if (pendingJson != null) return;
        // Unchanged data leaves directly; otherwise `ExitScreen` asks what to do.
        if (GameplayConfig.JSON.toJson(data).equals(savedJson)) f_96541_.m_91152_(parent);
        else f_96541_.m_91152_(new ExitScreen(this));
    }

    /**
     * Confirmation shown when leaving with unsaved changes; it works on the editor it was given.
     */
    private static final class ExitScreen extends DirectorScreen {
        private final GameplayManagerScreen editor;

        ExitScreen(GameplayManagerScreen editor) {
            super(Component.m_237113_("Unsaved automation changes"));
            this.editor = editor;
        }

        @Override protected void m_7856_() {
            int w = 94, gap = 6;
            // Centers three 94-wide buttons with 6-pixel gaps (294 pixels). For example, a width
            // of 400 gives x = 53.
            int x = (f_96543_ - w * 3 - gap * 2) / 2, y = f_96544_ / 2 + 12;
            m_142416_(FlatButton.primary(
                    Component.m_237113_("Save & leave"), button -> {
                        // The editor is shown again before saving, so that a failure or an
                        // outstanding reply leaves the user there with the status visible. The
                        // flag must be set before `saveAll`, because a local save checks it during
                        // that call.
                        f_96541_.m_91152_(editor);
                        editor.leaveAfterSave = true;
                        editor.saveAll();
                    }).bounds(x, y, w, 20).build());
            m_142416_(FlatButton.danger(
                    Component.m_237113_("Discard"), button -> f_96541_.m_91152_(editor.parent))
                    .bounds(x + w + gap, y, w, 20).build());
            m_142416_(FlatButton.normal(
                    Component.m_237113_("Keep editing"), button -> m_7379_())
                    .bounds(x + (w + gap) * 2, y, w, 20).build());
        }

        @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY,
                                       float partialTick) {
            super.m_88315_(g, mouseX, mouseY, partialTick);
            g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, f_96544_ / 2 - 30, 0xFFE5BB76);
        }

        /**
         * Closing this dialog returns to the editor, which is also what "Keep editing" does
         * through this method.
         */
        @Override public void m_7379_() {f_96541_.m_91152_(editor);}
    }

    private static final class FindScreen extends DirectorScreen {
        /**
         * A hit stores where it points (mode and real index), what is shown, and the text to
         * match.
         */
        private record Hit(Mode mode, int index, String title, String searchText) {}

        private final GameplayManagerScreen parent;
        /**
         * Filled once in the constructor. "Find all" creates a new screen each time, so hits
         * reflect the draft as it was when the screen opened.
         */
        private final List<Hit> all = new ArrayList<>();
        private List<Hit> matches = List.of();
        private EditBox search;
        private String query = "";
        private int page;

        FindScreen(GameplayManagerScreen parent) {
            super(Component.m_237113_("Find Automation setting"));
            this.parent = parent;
            for (int i = 0; i < parent.data.events.rules.size(); i++) {
                GameplayRule rule = parent.data.events.rules.get(i);
                String event = rule.trigger == null ? "unknown event"
                        : rule.trigger.name().toLowerCase(Locale.ROOT).replace('_', ' ');
                all.add(new Hit(Mode.RULES, i, "Rule · " + rule.name + " · " + event,
                        ruleSearchText(rule)));
            }
            for (int i = 0; i < parent.data.phases.phases.size(); i++) {
                String name = parent.data.phases.phases.get(i);
                all.add(new Hit(Mode.PHASES, i, "Phase · " + name, name));
            }
            for (int i = 0; i < parent.data.areas.areas.size(); i++) {
                AreaDefinition area = parent.data.areas.areas.get(i);
                all.add(new Hit(Mode.AREAS, i, "Area · " + area.name,
                        area.name + " " + area.dimension + " " + area.shape));
            }
            for (int i = 0; i < parent.data.variables.variables.size(); i++) {
                VariableDefinition variable = parent.data.variables.variables.get(i);
                all.add(new Hit(Mode.VARIABLES, i, "Variable · " + variable.name,
                        variable.name + " " + variable.type + " " + variable.defaultValue));
            }
        }

        @Override protected void m_7856_() {
            int panel = Math.min(620, this.f_96543_ - 20);
            int left = (this.f_96543_ - panel) / 2;
            this.search = new EditBox(this.f_96547_, left, 34, panel - 90, 20,
                    Component.m_237113_("Search all Automation settings"));
            this.search.m_257771_(Component.m_237113_("Name, mob, event, phase, area, variable..."));
            this.search.m_94144_(query);
            // Typing only stores the text; the search runs on Find or Enter.
            this.search.m_94151_(value -> query = value);
            m_142416_(this.search);
            m_142416_(FlatButton.normal(
                    Component.m_237113_("Find"), button -> applySearch())
                    .bounds(left + panel - 82, 34, 82, 20).build());
            int rows = rowsPerPage();
            int start = page * rows;
            // Shows the current page of matches, one every 24 pixels starting at y = 67; the full
            // title is also shown as a tooltip.
            for (int i = start; i < Math.min(matches.size(), start + rows); i++) {
                Hit hit = matches.get(i);
                String text = this.f_96547_.m_92834_(hit.title, panel - 24);
                FlatButton button = FlatButton.normal(
                        Component.m_237113_(text), click -> parent.openHit(hit.mode, hit.index))
                        .bounds(left, 67 + (i - start) * 24, panel, 20).build();
                button.m_257544_(Tooltip.m_257550_(Component.m_237113_(hit.title)));
                m_142416_(button);
            }
            m_142416_(FlatButton.normal(
                    Component.m_237113_("‹"), button -> {if (page > 0) {page--; m_232761_();}})
                    .bounds(left, this.f_96544_ - 28, 30, 20).build());
            m_142416_(FlatButton.normal(
                    Component.m_237113_("›"), button -> {
                        if ((page + 1) * rowsPerPage() < matches.size()) {page++; m_232761_();}
                    }).bounds(left + 34, this.f_96544_ - 28, 30, 20).build());
            m_142416_(FlatButton.normal(
                    Component.m_237113_("Back"), button -> m_7379_())
                    .bounds(left + panel - 80, this.f_96544_ - 28, 80, 20).build());
        }

        private int rowsPerPage() {
            // Space below the search area and above the footer (112 pixels) divided into 24-pixel
            // rows, with at least one row. For example, a height of 300 gives 7 rows.
            return Math.max(1, (this.f_96544_ - 112) / 24);
        }

        private void applySearch() {
            String needle = query.trim().toLowerCase(Locale.ROOT);
            // An empty query gives no matches rather than every entry. Titles and search texts are
            // matched case-insensitively.
            matches = needle.isEmpty() ? List.of() : all.stream().filter(hit -> hit.title.toLowerCase(Locale.ROOT).contains(needle)
                    || hit.searchText.toLowerCase(Locale.ROOT).contains(needle)).toList();
            page = 0;
            m_232761_();
        }

        @Override public void m_88315_(GuiGraphics g, int mx, int my, float delta) {
            super.m_88315_(g, mx, my, delta);
            g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 9, Style.TEXT);
            // Recomputes the panel's left edge the same way `m_7856_` does, so the summary lines
            // up with the box.
            int left = (this.f_96543_ - Math.min(620, this.f_96543_ - 20)) / 2;
            String summary = query.isBlank() ? "Search the current draft across Rules, Phases, Areas and Variables."
                    : matches.isEmpty() ? "No matches" : matches.size() + " matches · page " + (page + 1);
            g.m_280488_(this.f_96547_, this.f_96547_.m_92834_(summary, this.f_96543_ - 30),
                    left, 58, Style.TEXT_DIM);
        }

        @Override public void m_280273_(GuiGraphics g) {
            g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x88000000);
            int panel = Math.min(620, this.f_96543_ - 20);
            int left = (this.f_96543_ - panel) / 2;
            g.m_280509_(left - 6, 4, left + panel + 6, this.f_96544_ - 4, 0xE0181920);
        }

        // Enter or keypad Enter in the search box runs the search.
        @Override public boolean m_7933_(int key, int scanCode, int modifiers) {
            // Both count only while the search box has focus.
            if ((key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) && m_7222_() == search) {applySearch(); return true;}
            return super.m_7933_(key, scanCode, modifiers);
        }

        @Override public void m_7379_() {
            // Returns to the manager unchanged; only a clicked hit moves it to another mode or
            // selection.
            f_96541_.m_91152_(parent);
        }
    }

    // Ctrl+S saves, Ctrl+F focuses the search box, Enter in the search box applies it.
    @Override public boolean m_7933_(int key, int scanCode, int modifiers) {
        // Ctrl+S and Ctrl+F work whatever has focus; Enter applies the search at once only while
        // the search box is focused, skipping the 120 ms delay.
        if (key == GLFW.GLFW_KEY_S && (modifiers & GLFW.GLFW_MOD_CONTROL) != 0) {saveAll(); return true;}
        if (key == GLFW.GLFW_KEY_F && (modifiers & GLFW.GLFW_MOD_CONTROL) != 0) {m_7522_(search); return true;}
        if ((key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) && m_7222_() == search) {applySearch(); return true;}
        return super.m_7933_(key, scanCode, modifiers);
    }
}
