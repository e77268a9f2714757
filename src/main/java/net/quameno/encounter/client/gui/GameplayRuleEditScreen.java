/*
 * Edits one GameplayRule in place: every widget writes straight into the rule's fields, and Done
 * or closing only reopens the parent screen. m_7856_ lays out a header row (name, event, enabled,
 * flow, priority), an optional mob row for entity triggers, then the condition and action
 * sections, either stacked or as two tabs when space is short. Buttons that change structure edit
 * the rule and then call m_232761_, so the whole layout is rebuilt from the rule. Text boxes write
 * on every keystroke without a rebuild. m_88315_ recomputes the same layout numbers to draw the
 * section labels, so layout arithmetic must change in both places together.
 */
package net.quameno.encounter.client.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.quameno.encounter.gameplay.ActionSpec;
import net.quameno.encounter.gameplay.ConditionNode;
import net.quameno.encounter.gameplay.ConditionSpec;
import net.quameno.encounter.gameplay.GameplayRule;
import net.quameno.encounter.gameplay.GameplayTransfer;
import net.quameno.encounter.gameplay.TriggerType;
import net.quameno.encounter.network.ClientNetworkHandlers;

/** Structured editor for one gameplay rule. */
public final class GameplayRuleEditScreen extends DirectorScreen {
    /**
     * Screen reopened by m_7379_ (Done or close); when it is the manager screen, its draft also
     * feeds the phase, area and variable suggestions.
     */
    private final Screen parent;
    /**
     * Edited directly rather than through a copy, so there is no cancel: every change is already
     * in this object when the parent reopens.
     */
    private final GameplayRule rule;
    /**
     * Page indexes survive m_232761_ rebuilds because they are fields; buildConditions and
     * buildActions clamp them after rows are removed.
     */
    private int conditionPage;
    private int actionPage;
    /**
     * Chooses which section the tabbed layout builds; the stacked layout ignores it. As a field,
     * it keeps the chosen tab across rebuilds.
     */
    private boolean showActionsOnCompact;

    public GameplayRuleEditScreen(Screen parent, GameplayRule rule) {
        super(Component.m_237113_("Gameplay Rule")); this.parent = parent; this.rule = rule;
        // Null lists (an imported rule) become empty ones, as the server's load does.
        if (rule.conditions == null) rule.conditions = new ArrayList<>();
        if (rule.actions == null) rule.actions = new ArrayList<>();
    }

    /**
     * Starts with m_169413_ so each rebuild lays out a fresh widget set instead of adding onto the
     * old one.
     */
    @Override protected void m_7856_() {
        m_169413_();
        int x = 12;
        int y = 24;
        // When narrow, the name box gets its own full-width row and every other header widget
        // moves down 24 (see the next step).
        boolean narrow = f_96543_ < 700;
        // Name width example: f_96543_ 500 gives 476 (narrow, full row); f_96543_ 900 gives
        // min(210, 876) = 210.
        EditBox name = new EditBox(this.f_96547_, x, y, narrow ? f_96543_ - 24 : Math.min(210, f_96543_ - 24), 20, Component.m_237113_("Rule name"));
        name.m_94144_(rule.name); name.m_94151_(v -> rule.name = v); m_142416_(name);
        if (narrow) y += 24;
        // The picker lists every TriggerType constant by name. Picking one stores it through
        // valueOf and rebuilds, which can add or remove the mob row and changes which condition
        // types the type buttons cycle through.
        m_142416_(FlatButton.normal(Component.m_237113_("Event: " + (rule.trigger == null ? "Unknown event" : eventLabel(rule.trigger))), b ->
                f_96541_.m_91152_(new RegistryPickerScreen(this, Component.m_237113_("Choose event"),
                        rule.trigger == null ? null : rule.trigger.name(),
                        () -> Arrays.stream(TriggerType.values()).map(Enum::name).toList(),
                        id -> { rule.trigger = TriggerType.valueOf(id); m_232761_(); },
                        new RegistryPickerScreen.Decorator() {
                            // Every event id gets the same empty item icon; only the label from
                            // eventLabel tells them apart.
                            @Override public ItemStack icon(String id) { return ItemStack.f_41583_; }
                            @Override public String name(String id) { return eventLabel(TriggerType.valueOf(id)); }
                        }, false)))
                .bounds(narrow ? x : x + 218, y, narrow ? 110 : 176, 20).build());
        // rightX sits just past the event button. Narrow: the event button spans 12..122, so 126.
        // Wide: it spans 230..406, so 412.
        int rightX = narrow ? x + 114 : x + 400;
        m_142416_(FlatButton.normal(Component.m_237113_(rule.enabled ? "Enabled" : "Disabled"),
                b -> { rule.enabled = !rule.enabled; m_232761_(); }).bounds(rightX, y, narrow ? 60 : 82, 20).build());
        m_142416_(FlatButton.normal(Component.m_237113_("Flow: " + rule.flow.name()),
                b -> { rule.flow = cycle(GameplayRule.Flow.values(), rule.flow); m_232761_(); })
                .bounds(rightX + (narrow ? 64 : 88), y, narrow ? 70 : 105, 20).build());
        // Priority x continues the row after enabled and flow. Narrow: 126 + 138 = 264, after flow
        // ends at 260. Wide: 412 + 199 = 611, after flow ends at 605.
        int priorityX = rightX + (narrow ? 138 : 199);
        // Width is clamped to 36..70. Example: f_96543_ 900 (wide) gives 900 - 611 - 12 = 277, so
        // 70; f_96543_ 320 (narrow) gives 44.
        EditBox priority = new EditBox(this.f_96547_, priorityX, y, Math.max(36, Math.min(70, f_96543_ - priorityX - 12)), 20, Component.m_237113_("Priority"));
        priority.m_94144_(Integer.toString(rule.priority));
        // Text that is not an integer (empty, a lone minus sign, letters) leaves the previous
        // priority in the rule, although the box still shows what was typed.
        priority.m_94151_(v -> { try { rule.priority = Integer.parseInt(v); } catch (NumberFormatException ignored) {} });
        m_142416_(priority);
        // Only spawn and death events get the mob row. That row edits the subject condition, which
        // conditionIndices then hides from the ordinary condition list.
        boolean entityTrigger = rule.trigger == TriggerType.ENTITY_DEATH || rule.trigger == TriggerType.ENTITY_SPAWN;
        int topY = sectionTop();
        if (entityTrigger) {
            int entityY = topY;
            String selected = subjectCondition() == null ? "Any mob" : subjectCondition().value;
            if (rule.conditionTree != null) selected = "Set in logic tree";
            String shown = selected;
            FlatButton entityButton = FlatButton.normal(Component.m_237113_("Mob: " + shown), b -> {
                // Once a logic tree exists, the flat list is not used here, so the mob button
                // opens the tree editor instead of the picker.
                if (rule.conditionTree != null) { f_96541_.m_91152_(new ConditionTreeScreen(this, rule)); return; }
                f_96541_.m_91152_(new RegistryPickerScreen(this, Component.m_237113_("Choose event mob"),
                        shown, MobBrowserScreen::spawnableIds, id -> {
                    // An existing subject is overwritten in place. A new one is inserted at index
                    // 0, which shifts every other condition index by one; the rebuild that follows
                    // recomputes them.
                    ConditionSpec spec = subjectCondition(); if (spec == null) { spec = new ConditionSpec(); rule.conditions.add(0, spec); }
                    spec.type = ConditionSpec.Type.ENTITY; spec.operator = ConditionSpec.Operator.EQUALS; spec.value = id; m_232761_();
                }, MobBrowserScreen.mobDecorator(), false));
            }).bounds(12, entityY, Math.max(100, Math.min(f_96543_ - 120, 330)), 20).build();
            entityButton.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                    "Choose which mob triggers this event. Any mob leaves the filter empty.")));
            m_142416_(entityButton);
            if (rule.conditionTree == null) m_142416_(FlatButton.normal(Component.m_237113_("Any mob"), b -> {
                // Removes only the first matching condition. Any later ENTITY/EQUALS condition
                // with a value then becomes the subject and leaves the ordinary list too.
                ConditionSpec spec = subjectCondition(); if (spec != null) rule.conditions.remove(spec); m_232761_();
            }).bounds(Math.max(116, Math.min(f_96543_ - 108, 346)), entityY, 96, 20).build());
            // The same 32/44 offset is added again in m_88315_; the two must match or the section
            // labels drift from the rows.
            topY += f_96544_ < 280 ? 32 : 44;
        }
        // Tabs are used only when both dimensions are small; m_88315_ repeats this test to skip
        // drawing section labels.
        boolean tabs = f_96543_ < 600 && f_96544_ < 400;
        if (!tabs) {
            // actionTop sizes the condition area to its row count, so conditions end 12 above the
            // action header and actions run to 50 above the bottom.
            int split = actionTop(topY);
            buildConditions(topY, split - 12);
            buildActions(split, f_96544_ - 50);
        } else {
            // Example: f_96543_ 400 gives 368 / 2 = 184, capped to 120; f_96543_ 150 gives 59,
            // raised to 72.
            int tabWidth = Math.max(72, Math.min(120, (f_96543_ - 32) / 2));
            FlatButton ifTab = FlatButton.normal(Component.m_237113_("IF · Conditions"), b -> { showActionsOnCompact = false; m_232761_(); })
                    .bounds(12, topY, tabWidth, 20).build();
            FlatButton thenTab = FlatButton.normal(Component.m_237113_("THEN · Actions"), b -> { showActionsOnCompact = true; m_232761_(); })
                    .bounds(16 + tabWidth, topY, tabWidth, 20).build();
            if (showActionsOnCompact) thenTab.setKind(FlatButton.Kind.PRIMARY); else ifTab.setKind(FlatButton.Kind.PRIMARY);
            m_142416_(ifTab); m_142416_(thenTab); topY += 24;
            // Only the visible tab's section is built; the hidden one keeps its page index in its
            // field.
            if (showActionsOnCompact) buildActions(topY, f_96544_ - 40); else buildConditions(topY, f_96544_ - 40);
        }

        // When m_91403_ returns null, the button reads "Join world to preview", is widened to 142,
        // and f_93623_ is set false on the next steps. Otherwise, a click sends the unsaved rule
        // through ClientNetworkHandlers.
        FlatButton preview = FlatButton.primary(Component.m_237113_(f_96541_.m_91403_() == null ? "Join world to preview" : "Preview match"),
                b -> ClientNetworkHandlers.testGameplayRule(rule))
                .bounds(12, f_96544_ - 28, f_96541_.m_91403_() == null ? 142 : 104, 20).build();
        preview.f_93623_ = f_96541_.m_91403_() != null;
        preview.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                "Read-only: evaluate this unsaved rule at your position. Actions are not executed.")));
        m_142416_(preview);
        // Done goes through m_7379_, the same path as closing the screen.
        m_142416_(FlatButton.normal(Component.m_237113_("Done"), b -> m_7379_())
                        .bounds(f_96543_ - 92, f_96544_ - 28, 80, 20).build());
    }

    /**
     * Builds a header row (add, page back, page forward, logic) at top, with condition rows
     * starting 24 below it. visibleIndices is taken once, before any row is built.
     */
    private void buildConditions(int top, int rowsBottom) {
        var visibleIndices = conditionIndices();
        m_142416_(FlatButton.normal(Component.m_237113_("+ Condition"), b -> {
            if (rule.conditionTree == null) {
                rule.conditions.add(new ConditionSpec());
                // Jumps to the page holding the new row. Example: after the add there are 7 listed
                // conditions and capacity is 3, so the page is 6 / 3 = 2, which shows list
                // position 6.
                conditionPage = Math.max(0, (conditionIndices().size() - 1) / visible(top, rowsBottom)); m_232761_();
            } else {
                // With a tree, the new condition goes into the tree (see addTreeCondition) and the
                // tree editor opens, because the flat list is not shown.
                addTreeCondition();
                f_96541_.m_91152_(new ConditionTreeScreen(this, rule));
            }
        })
                .bounds(12, top, 92, 19).build());
        m_142416_(FlatButton.normal(Component.m_237113_(rule.conditionTree == null ? "Logic: ALL" : "Logic Tree"),
                b -> f_96541_.m_91152_(new ConditionTreeScreen(this, rule))).bounds(166, top, 88, 19).build());
        int perPageCapacity = visible(top, rowsBottom);
        m_142416_(FlatButton.normal(Component.m_237113_("‹"), b -> { if (conditionPage > 0) { conditionPage--; m_232761_(); } })
                        .bounds(110, top, 24, 19).build());
        // Moves forward only while the next page would start before the end of the list, which is
        // read fresh at click time.
        m_142416_(FlatButton.normal(Component.m_237113_("›"), b -> { if ((conditionPage + 1) * perPageCapacity < conditionIndices().size()) { conditionPage++; m_232761_(); } })
                        .bounds(138, top, 24, 19).build());
        int perPage = perPageCapacity; int start = conditionPage * perPage; int y = top + 24;
        // Clamps the page after deletions. Example: 4 conditions, 3 per page, page 2 gives max
        // page 3 / 3 = 1, so rows start at 3. With no conditions, -1 / 3 truncates to 0 in Java,
        // so the page becomes 0.
        conditionPage = Math.min(conditionPage, Math.max(0, (visibleIndices.size() - 1) / perPage)); start = conditionPage * perPage;
        // Rows receive the index in rule.conditions, not the list position, so edits and deletions
        // hit the right entry even when the subject is skipped.
        for (int i = start; i < Math.min(visibleIndices.size(), start + perPage); i++) { conditionRow(visibleIndices.get(i), y); y += rowPitch(); }
    }

    /**
     * Lists the rule.conditions indexes this editor shows as rows: none when a logic tree is set;
     * for entity triggers, every index except the subject's.
     */
    private List<Integer> conditionIndices() {
        if (rule.conditionTree != null || rule.conditions == null) return List.of();
        ConditionSpec subject = (rule.trigger == TriggerType.ENTITY_DEATH || rule.trigger == TriggerType.ENTITY_SPAWN) ? subjectCondition() : null;
        var indices = new ArrayList<Integer>();
        // The comparison is by identity, so a duplicated subject (via the duplicate button) stays
        // listed as an ordinary row.
        for (int i = 0; i < rule.conditions.size(); i++) if (rule.conditions.get(i) != subject) indices.add(i);
        return indices;
    }

    /**
     * Returns the first ENTITY/EQUALS condition with a non-blank value, or null. Blank-valued
     * entity conditions never count as the subject.
     */
    private ConditionSpec subjectCondition() {
        if (rule.conditions == null) return null;
        for (ConditionSpec spec : rule.conditions) if (spec.type == ConditionSpec.Type.ENTITY && spec.operator == ConditionSpec.Operator.EQUALS && spec.value != null && !spec.value.isBlank()) return spec;
        return null;
    }

    /**
     * A switch expression over an enum with no default must cover every constant, so adding a
     * TriggerType constant fails to compile until a label is added here.
     */
    static String eventLabel(TriggerType event) { return switch (event) {
        case ENTITY_SPAWN -> "Entity spawns"; case ENTITY_DEATH -> "Entity dies";
        case PLAYER_JOIN -> "Player joins"; case PLAYER_LEAVE -> "Player leaves";
        case PLAYER_CHANGED_DIMENSION -> "Player changes dimension"; case BLOCK_BREAK -> "Block breaks";
        case BLOCK_PLACE -> "Block placed"; case PHASE_CHANGED -> "Phase changes"; case VARIABLE_CHANGED -> "Variable changes";
        case ENCOUNTER_EVENT -> "Encounter event"; }; }

    /**
     * Below 600 wide, the row switches to the two-line compact form. Otherwise, the widgets run
     * left to right, and x tracks the next free position.
     */
    private void conditionRow(int index, int y) {
        ConditionSpec c = rule.conditions.get(index);
        if (f_96543_ < 600) { compactConditionRow(index, y, c); return; }
        // Cycles only through the types allowed for the current event. A type not in that list has
        // index -1, so (−1 + 1 + n) % n = 0 selects the first allowed type, PHASE.
        m_142416_(FlatButton.normal(Component.m_237113_(c.type.name()), b -> { c.type = cycle(allowedConditions(rule.trigger), c.type); m_232761_(); }).bounds(12, y, 118, 20).build());
        int x = 134;
        if (c.type == ConditionSpec.Type.BLOCK) {
            m_142416_(FlatButton.normal(Component.m_237113_("Position: " + c.blockPosition.name()), b -> { c.blockPosition = cycle(ConditionSpec.BlockPosition.values(), c.blockPosition); m_232761_(); }).bounds(x, y, 118, 20).build());
            x += 122;
            if (c.blockPosition == ConditionSpec.BlockPosition.ABOVE || c.blockPosition == ConditionSpec.BlockPosition.BELOW) {
                // ABOVE and BELOW keep an offset of at least 1: typing 0 or -3 stores 1, and a
                // stored 0 is shown as 1.
                AutoCompleteEditBox offset = auto(x, y, 48, "Offset", List::of); addBox(offset, Integer.toString(Math.max(1, c.offset)), v -> { try { c.offset = Math.max(1, Integer.parseInt(v)); } catch (NumberFormatException ignored) {} }); x += 52;
            } else if (c.blockPosition == ConditionSpec.BlockPosition.OFFSET) {
                // OFFSET edits all three axes as "x,y,z"; setBlockOffset ignores input without
                // exactly three parts.
                AutoCompleteEditBox offset = auto(x, y, 78, "X,Y,Z", List::of); addBox(offset, c.offsetX + "," + c.offsetY + "," + c.offsetZ, v -> setBlockOffset(c, v)); x += 82;
            }
        } else if (c.type == ConditionSpec.Type.LIGHT) {
            m_142416_(FlatButton.normal(Component.m_237113_(c.lightType.name() + " light"), b -> { c.lightType = cycle(ConditionSpec.LightType.values(), c.lightType); m_232761_(); }).bounds(x, y, 96, 20).build());
            x += 100;
        }
        if (c.type == ConditionSpec.Type.VARIABLE) {
            AutoCompleteEditBox key = auto(x, y, 128, "Variable", this::variableIds); addBox(key, c.key, v -> c.key = v); x += 132;
        }
        // Types not listed here get no operator button in the wide row and keep whatever operator
        // they already have.
        if (c.type == ConditionSpec.Type.DISTANCE || c.type == ConditionSpec.Type.VARIABLE || c.type == ConditionSpec.Type.PLAYER || c.type == ConditionSpec.Type.ENTITY || c.type == ConditionSpec.Type.DIMENSION || c.type == ConditionSpec.Type.BIOME || c.type == ConditionSpec.Type.BLOCK || c.type == ConditionSpec.Type.LIGHT) {
            m_142416_(FlatButton.normal(Component.m_237113_(shortOperator(c.operator)),
                            b -> { c.operator = cycle(ConditionSpec.Operator.values(), c.operator); m_232761_(); })
                            .bounds(x, y, 62, 20).build());
            x += 66;
        }
        // Width fills up to 92 short of the right edge, leaving room for the two row buttons at
        // -86 and -48, and never drops below 80.
        AutoCompleteEditBox value = auto(x, y, Math.max(80, f_96543_ - x - 92), "Value", conditionSuggestions(c.type));
        // DISTANCE and LIGHT compare c.number, shown through Double.toString (5 appears as "5.0");
        // other types edit the text in c.value.
        String current = c.type == ConditionSpec.Type.DISTANCE || c.type == ConditionSpec.Type.LIGHT ? Double.toString(c.number) : c.value;
        addBox(value, current, v -> { if (c.type == ConditionSpec.Type.DISTANCE || c.type == ConditionSpec.Type.LIGHT) try { c.number = Double.parseDouble(v); } catch (NumberFormatException ignored) {} else c.value = v; });
        rowButtons(index, y, true);
    }

    /**
     * Uses the same paging scheme as buildConditions, but over every action, since none are
     * hidden.
     */
    private void buildActions(int top, int rowsBottom) {
        m_142416_(FlatButton.normal(Component.m_237113_("+ Action"), b -> { rule.actions.add(new ActionSpec()); actionPage = Math.max(0, (rule.actions.size() - 1) / visible(top, rowsBottom)); m_232761_(); })
                        .bounds(12, top, 92, 19).build());
        int perPageCapacity = visible(top, rowsBottom);
        m_142416_(FlatButton.normal(Component.m_237113_("‹"), b -> { if (actionPage > 0) { actionPage--; m_232761_(); } })
                        .bounds(110, top, 24, 19).build());
        m_142416_(FlatButton.normal(Component.m_237113_("›"), b -> { if ((actionPage + 1) * perPageCapacity < rule.actions.size()) { actionPage++; m_232761_(); } })
                        .bounds(138, top, 24, 19).build());
        int perPage = perPageCapacity; int start = actionPage * perPage; int y = top + 24;
        // The same clamp as for conditions: an empty list gives (−1) / perPage = 0, so page 0.
        actionPage = Math.min(actionPage, Math.max(0, (rule.actions.size() - 1) / perPage)); start = actionPage * perPage;
        for (int i = start; i < Math.min(rule.actions.size(), start + perPage); i++) { actionRow(i, y); y += rowPitch(); }
    }

    /**
     * Unlike conditions, the type button cycles through every ActionSpec type, whatever the event.
     */
    private void actionRow(int index, int y) {
        ActionSpec a = rule.actions.get(index);
        if (f_96543_ < 600) { compactActionRow(index, y, a); return; }
        m_142416_(FlatButton.normal(Component.m_237113_(a.type.name()), b -> { a.type = cycle(ActionSpec.Type.values(), a.type); m_232761_(); }).bounds(12, y, 155, 20).build());
        int x = 171;
        // MODIFY_VARIABLE gets a key box and an operation button. Other types get a target button
        // if they act on something, plus an operation button for attribute modifiers.
        if (a.type == ActionSpec.Type.MODIFY_VARIABLE) {
            AutoCompleteEditBox key = auto(x, y, 118, "Variable", this::variableIds); addBox(key, a.key, v -> a.key = v); x += 122;
            m_142416_(FlatButton.normal(Component.m_237113_(a.operation.name()), b -> { a.operation = cycle(ActionSpec.VariableOperation.values(), a.operation); m_232761_(); }).bounds(x, y, 82, 20).build()); x += 86;
        } else if (needsTarget(a.type)) {
            m_142416_(FlatButton.normal(Component.m_237113_(a.target.name()), b -> { a.target = cycle(ActionSpec.Target.values(), a.target); m_232761_(); }).bounds(x, y, 72, 20).build()); x += 76;
            if (isAttributeModifier(a.type)) { m_142416_(FlatButton.normal(Component.m_237113_(a.operation.name()), b -> { a.operation = cycle(ActionSpec.VariableOperation.values(), a.operation); m_232761_(); }).bounds(x, y, 76, 20).build()); x += 80; }
        }
        // Example: f_96543_ 800 with APPLY_EFFECT, x = 171 + 76 = 247. The main box is 800 - 247 -
        // 92 - 180 = 281 wide, ending at 528; the detail box starts at 800 - 88 - 180 = 532 with
        // width 176.
        int detailWidth = hasSecondary(a.type) ? a.type == ActionSpec.Type.APPLY_EFFECT ? 180 : 104 : 0;
        AutoCompleteEditBox main = auto(x, y, Math.max(70, f_96543_ - x - 92 - detailWidth), "Argument", actionSuggestions(a.type));
        addBox(main, actionValue(a), text -> setActionValue(a, text));
        if (detailWidth > 0) {
            int dx = f_96543_ - 88 - detailWidth;
            AutoCompleteEditBox detail = auto(dx, y, detailWidth - 4, secondaryHint(a.type), List::of);
            addBox(detail, secondaryValue(a), text -> setSecondaryValue(a, text));
        }
        rowButtons(index, y, false);
    }

    /**
     * index is the list index captured when the row was built. It stays correct because every
     * duplicate or delete rebuilds all rows at once.
     */
    private void rowButtons(int index, int y, boolean condition) {
        // The copy goes right after the original, so it shows directly below it.
        m_142416_(FlatButton.normal(Component.m_237113_("⧉"), b -> { if (condition) rule.conditions.add(index + 1, rule.conditions.get(index).copy()); else rule.actions.add(index + 1, rule.actions.get(index).copy()); m_232761_(); }).bounds(f_96543_ - 86, y, 34, 20).build());
        // Deleting the last row on a page can leave the page index past the end; the clamp in
        // buildConditions or buildActions corrects it on the rebuild.
        m_142416_(FlatButton.danger(Component.m_237113_("×"), b -> { if (condition) rule.conditions.remove(index); else rule.actions.remove(index); m_232761_(); }).bounds(f_96543_ - 48, y, 34, 20).build());
    }

    /**
     * First line: type, operator and row buttons. Second line, 22 lower: variable key and value.
     * rowPitch 49 fits both 20-high lines.
     */
    private void compactConditionRow(int index, int y, ConditionSpec c) {
        m_142416_(FlatButton.normal(Component.m_237113_(c.type.name()), b -> { c.type = cycle(allowedConditions(rule.trigger), c.type); m_232761_(); }).bounds(12, y, Math.min(128, f_96543_ - 102), 20).build());
        int x = Math.min(144, f_96543_ - 98);
        m_142416_(FlatButton.normal(Component.m_237113_(shortOperator(c.operator)), b -> { c.operator = cycle(ConditionSpec.Operator.values(), c.operator); m_232761_(); }).bounds(x, y, 48, 20).build());
        rowButtons(index, y, true); y += 22; x = 12;
        // Key takes a third of the width. Example: f_96543_ 400 gives 368 / 3 = 122, never less
        // than 70.
        if (c.type == ConditionSpec.Type.VARIABLE) { int keyW = Math.max(70, (f_96543_ - 32) / 3); AutoCompleteEditBox key = auto(x, y, keyW, "Variable", this::variableIds); addBox(key, c.key, v -> c.key = v); x += keyW + 4; }
        AutoCompleteEditBox value = auto(x, y, Math.max(60, f_96543_ - x - 12), "Value", conditionSuggestions(c.type));
        // As in the wide row, distance and light compare a number; other types edit the text value.
        boolean numeric = c.type == ConditionSpec.Type.DISTANCE || c.type == ConditionSpec.Type.LIGHT;
        addBox(value, numeric ? Double.toString(c.number) : c.value, v -> { if (numeric) try { c.number = Double.parseDouble(v); } catch (NumberFormatException ignored) {} else c.value = v; });
    }

    /**
     * The compact row shows no target button, and an operation button only for MODIFY_VARIABLE.
     * Other actions keep their target and operation unchanged.
     */
    private void compactActionRow(int index, int y, ActionSpec a) {
        m_142416_(FlatButton.normal(Component.m_237113_(a.type.name()), b -> { a.type = cycle(ActionSpec.Type.values(), a.type); m_232761_(); }).bounds(12, y, Math.min(155, f_96543_ - 102), 20).build());
        rowButtons(index, y, false); y += 22; int x = 12;
        if (a.type == ActionSpec.Type.MODIFY_VARIABLE) { int keyW = Math.max(65, (f_96543_ - 36) / 4); addBox(auto(x, y, keyW, "Variable", this::variableIds), a.key, v -> a.key = v); x += keyW + 4; m_142416_(FlatButton.normal(Component.m_237113_(a.operation.name()), b -> { a.operation = cycle(ActionSpec.VariableOperation.values(), a.operation); m_232761_(); }).bounds(x, y, 72, 20).build()); x += 76; }
        // The detail box width is fixed at 82 here, instead of the 104/180 used in the wide row.
        int detailW = hasSecondary(a.type) ? 82 : 0;
        AutoCompleteEditBox main = auto(x, y, Math.max(54, f_96543_ - x - 12 - detailW), "Argument", actionSuggestions(a.type));
        addBox(main, actionValue(a), v -> setActionValue(a, v));
        if (detailW > 0) { AutoCompleteEditBox detail = auto(f_96543_ - detailW - 12, y, detailW, secondaryHint(a.type), List::of); addBox(detail, secondaryValue(a), v -> setSecondaryValue(a, v)); }
    }

    /**
     * Selects the field the main box edits: the message for the two message types, amount (a
     * double) for health and attribute types, value for the rest. setActionValue must use the same
     * mapping.
     */
    private String actionValue(ActionSpec a) {
        return switch (a.type) { case SEND_PLAYER_MESSAGE, BROADCAST_SERVER_MESSAGE -> a.message; case SET_HEALTH, ADD_HEALTH, MODIFY_SPEED, MODIFY_MAX_HEALTH, MODIFY_ATTACK_DAMAGE, MODIFY_KNOCKBACK_RESISTANCE -> Double.toString(a.amount); default -> a.value; };
    }

    private void setActionValue(ActionSpec a, String v) {
        // An amount that does not parse leaves the previous number.
        switch (a.type) { case SEND_PLAYER_MESSAGE, BROADCAST_SERVER_MESSAGE -> a.message = v; case SET_HEALTH, ADD_HEALTH, MODIFY_SPEED, MODIFY_MAX_HEALTH, MODIFY_ATTACK_DAMAGE, MODIFY_KNOCKBACK_RESISTANCE -> { try { a.amount = Double.parseDouble(v); } catch (NumberFormatException ignored) {} }
            default -> a.value = v; }
    }

    private static boolean needsTarget(ActionSpec.Type type) {
        return switch (type) { case SET_HEALTH, ADD_HEALTH, MODIFY_SPEED, MODIFY_MAX_HEALTH, MODIFY_ATTACK_DAMAGE,
                MODIFY_KNOCKBACK_RESISTANCE, APPLY_EFFECT, REMOVE_EFFECT, EQUIP_ITEM, SET_AI -> true; default -> false; };
    }

    private static boolean isAttributeModifier(ActionSpec.Type type) {
        return type == ActionSpec.Type.MODIFY_SPEED || type == ActionSpec.Type.MODIFY_MAX_HEALTH
                || type == ActionSpec.Type.MODIFY_ATTACK_DAMAGE || type == ActionSpec.Type.MODIFY_KNOCKBACK_RESISTANCE;
    }

    /**
     * Types listed here get the detail box; secondaryHint, secondaryValue and setSecondaryValue
     * give it meaning for each one.
     */
    private static boolean hasSecondary(ActionSpec.Type type) {
        return switch (type) { case APPLY_EFFECT, EQUIP_ITEM, SPAWN_ENTITY, GIVE_ITEM, REMOVE_ITEM, PLAY_SOUND -> true; default -> false; };
    }

    private static String secondaryHint(ActionSpec.Type type) {
        return switch (type) { case APPLY_EFFECT -> "Seconds,level,P,I"; case EQUIP_ITEM -> "Slot"; case SPAWN_ENTITY, GIVE_ITEM, REMOVE_ITEM -> "Count"; case PLAY_SOUND -> "Volume,pitch"; default -> "Options"; };
    }

    /**
     * Effect duration is stored in ticks but shown in seconds: 100 ticks shows as "5.0" in the
     * first field.
     */
    private static String secondaryValue(ActionSpec a) {
        return switch (a.type) { case APPLY_EFFECT -> a.duration / 20.0 + "," + a.amplifier + "," + a.showParticles + "," + a.showIcon; case EQUIP_ITEM -> a.key; case SPAWN_ENTITY, GIVE_ITEM, REMOVE_ITEM -> Integer.toString(a.count); case PLAY_SOUND -> a.volume + "," + a.pitch; default -> ""; };
    }

    /**
     * Example for APPLY_EFFECT: "2.5,1" sets duration to round(50) = 50 ticks and amplifier to 1,
     * leaving both flags unchanged. "0" becomes 1 tick. A flag reads true only for "true" in any
     * case.
     */
    private static void setSecondaryValue(ActionSpec a, String raw) {
        try { String[] parts = raw.split(","); switch (a.type) {
            case APPLY_EFFECT -> { a.duration = Math.max(1, (int)Math.round(Double.parseDouble(parts[0].trim()) * 20)); if (parts.length > 1) a.amplifier = Integer.parseInt(parts[1].trim()); if (parts.length > 2) a.showParticles = Boolean.parseBoolean(parts[2].trim()); if (parts.length > 3) a.showIcon = Boolean.parseBoolean(parts[3].trim()); }
            case EQUIP_ITEM -> a.key = raw.trim(); case SPAWN_ENTITY, GIVE_ITEM, REMOVE_ITEM -> a.count = Integer.parseInt(raw.trim());
            case PLAY_SOUND -> { a.volume = Float.parseFloat(parts[0].trim()); if (parts.length > 1) a.pitch = Float.parseFloat(parts[1].trim()); }
            // A bad number in a field, or no field at all (only commas), aborts that update, but
            // fields already parsed before it stay changed.
            default -> {} } } catch (NumberFormatException | ArrayIndexOutOfBoundsException ignored) { }
    }

    /**
     * Returns nine types shared by every event plus the event's own types; a null trigger gets
     * only the shared nine. The order of this array is the order in which the type button cycles.
     */
    private ConditionSpec.Type[] allowedConditions(TriggerType trigger) {
        List<ConditionSpec.Type> common = new ArrayList<>(List.of(ConditionSpec.Type.PHASE,
                ConditionSpec.Type.AREA, ConditionSpec.Type.VARIABLE, ConditionSpec.Type.DIMENSION,
                ConditionSpec.Type.BIOME, ConditionSpec.Type.TIME, ConditionSpec.Type.WEATHER,
                ConditionSpec.Type.DIFFICULTY, ConditionSpec.Type.LIGHT));
        if (trigger != null) switch (trigger) {
            case ENTITY_SPAWN, ENTITY_DEATH -> { common.add(ConditionSpec.Type.ENTITY); common.add(ConditionSpec.Type.PLAYER); common.add(ConditionSpec.Type.DISTANCE); }
            case PLAYER_JOIN, PLAYER_LEAVE, PLAYER_CHANGED_DIMENSION -> common.add(ConditionSpec.Type.PLAYER);
            case BLOCK_BREAK, BLOCK_PLACE -> { common.add(ConditionSpec.Type.BLOCK); common.add(ConditionSpec.Type.PLAYER); }
            case ENCOUNTER_EVENT -> common.add(ConditionSpec.Type.ENCOUNTER);
            default -> {}
        }
        // Appended after the switch, so for ENTITY_DEATH the cycle ends ENTITY, PLAYER, DISTANCE,
        // PLAYER_KILL.
        if (trigger == TriggerType.ENTITY_DEATH) common.add(ConditionSpec.Type.PLAYER_KILL);
        if (trigger == TriggerType.ENTITY_SPAWN) common.add(ConditionSpec.Type.SPAWN_SOURCE);
        return common.toArray(ConditionSpec.Type[]::new);
    }

    /**
     * Returns a supplier rather than a list, so no registry or draft lookup runs until the box
     * asks for suggestions.
     */
    private Supplier<List<String>> conditionSuggestions(ConditionSpec.Type type) {
        return switch (type) {
            case ENTITY -> () -> BuiltInRegistries.f_256780_.m_6566_().stream().map(Object::toString).sorted().toList();
            case ENCOUNTER -> List::of;
            case PLAYER -> this::playerIds;
            case PHASE -> this::phaseIds;
            case AREA -> this::areaIds; case VARIABLE -> this::variableIds;
            case BIOME -> this::biomeIds; case DIMENSION -> this::dimensionIds;
            case BLOCK ->
                () -> BuiltInRegistries.f_256975_.m_6566_().stream().map(Object::toString).sorted().toList();
            // Spawn sources are the MobSpawnType constant names in lower case.
            case SPAWN_SOURCE -> () -> Arrays.stream(MobSpawnType.values()).map(x -> x.name().toLowerCase(Locale.ROOT)).toList();
            case DIFFICULTY -> () -> List.of("peaceful", "easy", "normal", "hard");
            case TIME -> () -> List.of("day", "night");
            case WEATHER -> () -> List.of("clear", "rain", "thunder");
            case PLAYER_KILL -> () -> List.of("true", "false");
            default -> List::of;
        };
    }

    /**
     * Types with free-form arguments get no suggestions.
     */
    private Supplier<List<String>> actionSuggestions(ActionSpec.Type type) {
        return switch (type) {
            case SET_PHASE -> this::phaseIds;
            case MODIFY_VARIABLE -> this::variableIds;
            case SPAWN_ENTITY -> () -> BuiltInRegistries.f_256780_.m_6566_().stream().map(Object::toString).sorted().toList();
            case EQUIP_ITEM, GIVE_ITEM, REMOVE_ITEM -> () -> BuiltInRegistries.f_257033_.m_6566_().stream().map(Object::toString).sorted().toList();
            case APPLY_EFFECT, REMOVE_EFFECT -> () -> BuiltInRegistries.f_256974_.m_6566_().stream().map(Object::toString).sorted().toList();
            case PLAY_SOUND -> () -> BuiltInRegistries.f_256894_.m_6566_().stream().map(Object::toString).sorted().toList();
            case SET_AI -> () -> List.of("true", "false");
            default -> List::of;
        };
    }

    /**
     * The hint text is used as the box label and again through m_257771_; position is set after
     * construction.
     */
    private AutoCompleteEditBox auto(int x, int y, int width, String hint, Supplier<List<String>> suggestions) {
        AutoCompleteEditBox box = new AutoCompleteEditBox(this.f_96547_, width, 20, Component.m_237113_(hint), suggestions);
        box.m_252865_(x); box.m_253211_(y); box.m_257771_(Component.m_237113_(hint)); return box;
    }

    /**
     * Unlike the name and priority boxes, the setter is attached before the initial text is set. A
     * null field shows as an empty box.
     */
    private void addBox(AutoCompleteEditBox box, String value, Consumer<String> setter) {
        box.m_94151_(setter); box.m_94144_(value == null ? "" : value); m_142416_(box);
    }


    /**
     * Requires exactly three comma-separated parts; "1,2" changes nothing. A bad part aborts the
     * rest, but earlier axes stay set: "1,x,3" still sets offsetX to 1.
     */
    private static void setBlockOffset(ConditionSpec c, String raw) { try { var p=raw.split(","); if(p.length==3){ c.offsetX=Integer.parseInt(p[0].trim()); c.offsetY=Integer.parseInt(p[1].trim()); c.offsetZ=Integer.parseInt(p[2].trim()); } } catch (NumberFormatException ignored) {} }
    /**
     * Returns the draft's own phase list, not a copy.
     */
    private List<String> phaseIds() { return data().phases.phases; }
    private List<String> areaIds() { return data().areas.areas.stream().map(a -> a.name).toList(); }
    private List<String> variableIds() { return data().variables.variables.stream().map(v -> v.name).toList(); }
    /**
     * Biome ids come from the connected level's registries, so they are empty outside a world.
     * Levels are no registry of the client level, so dimension ids are the connection's levels,
     * as in the spawn rule editor.
     */
    private List<String> biomeIds() { return f_96541_ == null || f_96541_.f_91073_ == null ? List.of() : f_96541_.f_91073_.m_9598_().m_175515_(Registries.f_256952_).m_6566_().stream().map(Object::toString).sorted().toList(); }
    private List<String> dimensionIds() { return ConditionRows.dimensionIds().stream().sorted().toList(); }
    /**
     * Player names come from the connection's player list, sorted; the list is empty without a
     * connection.
     */
    private List<String> playerIds() { return f_96541_ == null || f_96541_.m_91403_() == null ? List.of() : f_96541_.m_91403_().m_105142_().stream().map(p -> p.m_105312_().getName()).sorted().toList(); }
    /**
     * Without the manager screen as parent, each call returns a new GameplayTransfer, so
     * suggestions never see edits from elsewhere.
     */
    private GameplayTransfer data() { return parent instanceof GameplayManagerScreen g ? g.dataForEditor() : new GameplayTransfer(); }
    /**
     * Counts the rows that fit below the 24-pixel header row, never fewer than one, so page
     * arithmetic never divides by zero. Example: top 68, bottom 200, pitch 27 gives 108 / 27 = 4.
     */
    private int visible(int top, int bottom) { return Math.max(1, (bottom - top - 24) / rowPitch()); }
    /**
     * Compact rows hold two 20-high lines, 22 apart, hence 49; wide rows hold one, hence 27.
     */
    private int rowPitch() { return f_96543_ < 600 ? 49 : 27; }

    /**
     * The narrow values are 28 larger because the name box takes its own row.
     */
    private int sectionTop() {
        return f_96544_ < 280 ? (f_96543_ < 700 ? 84 : 56) : (f_96543_ < 700 ? 96 : 68);
    }

    /**
     * Example: f_96544_ 400, conditionTop 68, pitch 27. maxRows = 203 / 27 = 7; with 2 listed
     * conditions, the result is 68 + 24 + 54 + 20 = 166. No conditions still reserves one row,
     * where m_88315_ writes "No extra conditions".
     */
    private int actionTop(int conditionTop) {
        int maxRows = Math.max(1, (f_96544_ - 85 - conditionTop - 44) / rowPitch());
        int conditionRows = Math.max(1, Math.min(maxRows, conditionIndices().size()));
        return conditionTop + 24 + (conditionRows * rowPitch()) + 20;
    }

    /**
     * An empty tree becomes a single new leaf, and an ALL or ANY root gains it as a child. Any
     * other root is wrapped, with the new leaf, in a new ALL group.
     */
    private void addTreeCondition() {
        ConditionNode condition = ConditionNode.condition(new ConditionSpec());
        ConditionNode current = rule.conditionTree;
        if (current == null) { rule.conditionTree = condition; return; }
        if (current.kind == ConditionNode.Kind.ALL || current.kind == ConditionNode.Kind.ANY) current.children.add(condition);
        else { ConditionNode group = ConditionNode.group(ConditionNode.Kind.ALL); group.children.add(current); group.children.add(condition); rule.conditionTree = group; }
    }

    private static String shortOperator(ConditionSpec.Operator op) { return switch (op) { case EQUALS -> "="; case NOT_EQUALS -> "!="; case GREATER -> ">"; case GREATER_OR_EQUAL -> ">="; case LESS -> "<"; case LESS_OR_EQUAL -> "<="; case CONTAINS -> "has"; case NOT_CONTAINS -> "!has"; }; }
    /**
     * Moves to the next value and wraps from last to first. A current value that is null or not in
     * the array has index -1 and yields the first value.
     */
    private static <T> T cycle(T[] values, T current) { int i = Arrays.asList(values).indexOf(current); return values[(i + 1 + values.length) % values.length]; }

    /**
     * Draws section labels and empty-section hints over the widgets, using the same sectionTop,
     * mob-row offset and actionTop as m_7856_.
     */
    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float deltaTicks) {
        super.m_88315_(graphics, mouseX, mouseY, deltaTicks);
        int mainTop = sectionTop();
        if (rule.trigger == TriggerType.ENTITY_DEATH || rule.trigger == TriggerType.ENTITY_SPAWN) mainTop += f_96544_ < 280 ? 32 : 44;
        boolean compact = f_96543_ < 600 && f_96544_ < 400;
        if (!compact) {
            int thenTop = actionTop(mainTop);
            graphics.m_280488_(this.f_96547_, "IF · Conditions", 12, mainTop - 16, 0xFF67C0FF);
            graphics.m_280509_(12, mainTop - 4, f_96543_ - 12, mainTop - 3, Style.RULE);
            graphics.m_280488_(this.f_96547_, "THEN · Actions", 12, thenTop - 16, 0xFF7FD67F);
            graphics.m_280509_(12, thenTop - 4, f_96543_ - 12, thenTop - 3, Style.RULE);
            // The hint sits at top + 27, where the first row would start (top + 24).
            if (conditionIndices().isEmpty()) graphics.m_280488_(this.f_96547_, "No extra conditions", 12, mainTop + 27, 0xFFAAAAAA);
            if (rule.actions.isEmpty()) graphics.m_280488_(this.f_96547_, this.f_96547_.m_92834_("No actions yet — use + Action to choose what happens.", f_96543_ - 24), 12, thenTop + 27, 0xFFAAAAAA);
        }
    }

    /**
     * Draws a translucent overlay, then the panel, header and footer. The footer band starts at
     * f_96544_ - 34, behind the preview and Done buttons at f_96544_ - 28.
     */
    @Override public void m_280273_(GuiGraphics graphics) {
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0x88000000);
        Style.panel(graphics, 4, 4, f_96543_ - 8, f_96544_ - 8);
        Style.header(graphics, this.f_96547_, 4, f_96543_ - 8, 4, 20, Component.m_237113_("WHEN → IF → THEN"), null);
        Style.footer(graphics, 4, f_96543_ - 8, f_96544_ - 34, 30);
    }

    /**
     * Nothing is saved here; the rule was edited in place, so reopening the parent is all that is
     * left to do.
     */
    @Override public void m_7379_() { if (f_96541_ != null) f_96541_.m_91152_(parent); }
}
