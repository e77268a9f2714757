/*
 * Builds and runs a scrolling editor form for one spawner rule. The constructor copies the target
 * rule into a scratch rule, and every field widget writes its parsed value straight into that
 * scratch copy as the user types. Pickers and the condition rows also write into the scratch copy.
 * The summary line is redrawn from the scratch copy on each frame. The target is only overwritten
 * in commit, after the condition rows and the rule itself have passed validation, and then the
 * screen hands control back to its parent.
 */
package net.quameno.encounter.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.quameno.encounter.config.SpawnerRule;

/**
 * The spawner-rule editor. Edits a copy of the rule in one scrolling form and writes it back
 * to the target only when the copy validates.
 */
public class SpawnerRuleEditScreen extends DirectorScreen {
    /**
     * Width of the "..." picker button that sits to the right of the mob id box.
     */
    private static final int PICK_W = 22;

    private final Screen parent;
    private final RuleSession session;
    /**
     * The rule being edited. It is left untouched until commit succeeds and copies scratch into
     * it.
     */
    private final SpawnerRule target;
    /**
     * Working copy that all widgets read from and write to, so cancelling or closing leaves the
     * target as it was.
     */
    private final SpawnerRule scratch;
    private final Runnable onSaved;
    private final boolean isNew;

    private EditBox mobBox;
    private EditBox dimBox;
    private EditBox biomeBox;
    private EditBox structBox;
    private EditBox setpieceBox;
    private EditBox noteBox;

    private Layout layout;
    private int labelW = 64;
    /**
     * Kept as a field rather than rebuilt, so the open or closed state of the condition section
     * survives each rebuild of the form.
     */
    private boolean conditionsOpen = false;
    private ConditionRows conditions;
    /**
     * Set only when commit fails, and drawn above the footer on each frame until the next failed
     * or successful commit.
     */
    private String errorText = "";

    public SpawnerRuleEditScreen(Screen parent, RuleSession session, SpawnerRule target,
                                 boolean isNew, Runnable onSaved) {
        super(Component.m_237115_(isNew ? "gui.encounterdirector.spawner.title.new"
                : "gui.encounterdirector.spawner.title.edit"));
        this.parent = parent;
        this.session = session;
        this.target = target;
        // Taking the copy here means every widget built later in the form setup starts from the
        // rule's current values.
        this.scratch = target.copy();
        this.isNew = isNew;
        this.onSaved = onSaved;
    }

    @Override
    protected void m_7856_() {
        // Recompute from the current screen size so a rebuild on resize reflows.
        layout = null;
        Layout l = layout();

        List<String> labelKeys = new ArrayList<>(List.of(
                "gui.encounterdirector.spawner.label.mob",
                "gui.encounterdirector.spawner.label.dimension",
                "gui.encounterdirector.spawner.label.biome",
                "gui.encounterdirector.spawner.label.structure",
                "gui.encounterdirector.spawner.label.setpiece",
                "gui.encounterdirector.spawner.label.interval",
                "gui.encounterdirector.spawner.label.chance",
                "gui.encounterdirector.spawner.label.attempts",
                "gui.encounterdirector.spawner.label.count",
                "gui.encounterdirector.spawner.label.distance",
                "gui.encounterdirector.spawner.label.y",
                "gui.encounterdirector.spawner.label.maxnearby",
                "gui.encounterdirector.spawner.label.validspawn",
                "gui.encounterdirector.spawner.label.onground",
                "gui.encounterdirector.spawner.label.priority",
                "gui.encounterdirector.spawner.label.note"));
        // The condition labels are measured even while their section is closed, so the label width
        // does not depend on whether that section is open.
        labelKeys.addAll(ConditionRows.LABEL_KEYS);
        labelW = FormList.labelWidth(this.f_96547_, l.innerW() / 2, labelKeys);
        int fw = Layout.formFieldWidth(l.contentW(), labelW);
        // Splits the field width into two columns with a 6px gap. For example, fw 200 gives two
        // 97px boxes, the second placed at offset 103.
        int halfW = (fw - 6) / 2;

        // Starts 26px below the content top, just under the summary rule that Style.summary draws
        // at contentTop + 25.
        int listTop = l.contentTop() + 26;
        // Height leaves 20px above the footer for the error line, which Style.formError draws from
        // footerY - 20.
        FormList list = new FormList(this.f_96541_, l.contentW(),
                l.footerY() - listTop - 20, listTop);
        list.m_93507_(l.contentX());

        // What the rule spawns.
        list.add(section("identity"));
        mobBox = autoBox(fw - PICK_W - 2, scratch.mobId, v -> scratch.mobId = v,
                SpawnerRuleEditScreen::spawnableMobIds);
        mobBox.m_257771_(Component.m_237115_("gui.encounterdirector.spawner.hint.mob"));
        // With fw 200 the mob box is 176px wide at offset 0 and the picker sits at offset 178,
        // which leaves a 2px gap and ends the picker exactly at the field edge.
        list.add(row("mob", List.of(mobBox,
                picker("gui.encounterdirector.edit.label.mob",
                        v -> scratch.mobId = v, SpawnerRuleEditScreen::spawnableMobIds,
                        MobBrowserScreen.mobDecorator())),
                new int[]{0, fw - PICK_W}));

        list.add(conditionSection(ConditionRows.countSet(scratch)));
        // Built on every form setup so the section's set-count and rows reflect the current
        // scratch. Its rows are only added to the list while the section is open.
        conditions = new ConditionRows(scratch, this, session);
        if (conditionsOpen) conditions.addTo(list, labelW, fw, halfW);

        // Cadence and volume.
        list.add(section("outcome"));
        EditBox interval = intBox(fw, scratch.intervalSeconds, v -> scratch.intervalSeconds = v);
        list.add(row("interval", List.of(interval), new int[]{0}));

        // Entered as a percentage with up to three decimals, stored as the 0-1 chance per check.
        EditBox chance = box(fw, scratch.chancePercentText(),
                v -> scratch.chancePerCheck = parseFloatOr(v, 0f) / 100f);
        // Allows up to three integer digits and three decimals, for example "12.5". That entry is
        // stored as 12.5 / 100 = 0.125, and an empty box stores 0.
        chance.m_94153_(v -> v.isEmpty() || v.matches("\\d{0,3}(\\.\\d{0,3})?"));
        list.add(row("chance", List.of(chance), new int[]{0}));

        EditBox attempts = intBox(fw, scratch.attempts, v -> scratch.attempts = v);
        list.add(row("attempts", List.of(attempts), new int[]{0}));

        EditBox minCount = intBox(halfW, scratch.groupMin, v -> scratch.groupMin = v);
        EditBox maxCount = intBox(halfW, scratch.groupMax, v -> scratch.groupMax = v);
        list.add(row("count", List.of(minCount, maxCount), new int[]{0, halfW + 6}));

        EditBox minDist = intBox(halfW, scratch.minDistance, v -> scratch.minDistance = v);
        EditBox maxDist = intBox(halfW, scratch.maxDistance, v -> scratch.maxDistance = v);
        list.add(row("distance", List.of(minDist, maxDist), new int[]{0, halfW + 6}));

        // Blank bounds mean the surface.
        EditBox minY = nullableBox(halfW, scratch.minY, v -> scratch.minY = v);
        minY.m_257771_(Component.m_237115_("gui.encounterdirector.spawner.hint.surface"));
        EditBox maxY = nullableBox(halfW, scratch.maxY, v -> scratch.maxY = v);
        maxY.m_257771_(Component.m_237115_("gui.encounterdirector.spawner.hint.surface"));
        list.add(row("y", List.of(minY, maxY), new int[]{0, halfW + 6}));

        EditBox maxNearby = nullableBox(fw, scratch.maxNearby, v -> scratch.maxNearby = v);
        maxNearby.m_257771_(Component.m_237115_("gui.encounterdirector.spawner.hint.nocap"));
        list.add(row("maxnearby", List.of(maxNearby), new int[]{0}));

        list.add(row("validspawn", List.of(FlatCycleButton.onOffBuilder(scratch.validSpawn)
                        .create(0, 0, halfW, 18, Component.m_237113_("valid"), (b, v) -> scratch.validSpawn = v)),
                new int[]{0}));
        list.add(row("onground", List.of(FlatCycleButton.onOffBuilder(scratch.onGround)
                        .create(0, 0, halfW, 18, Component.m_237113_("ground"), (b, v) -> scratch.onGround = v)),
                new int[]{0}));
        list.add(row("priority", List.of(FlatCycleButton.onOffBuilder(scratch.enabled)
                        .create(0, 0, halfW, 18, Component.m_237113_("enabled"), (b, v) -> scratch.enabled = v)),
                new int[]{0}));

        noteBox = box(fw, scratch.note, v -> scratch.note = v);
        noteBox.m_94199_(128);
        noteBox.m_257771_(Component.m_237115_("gui.encounterdirector.edit.hint.note"));
        list.add(row("note", List.of(noteBox), new int[]{0}));

        m_142416_(list);

        int by = l.footerY() + 5;
        int bw = 74;
        m_142416_(FlatButton.normal(Component.m_237115_("gui.encounterdirector.copy_json"),
                        b -> RuleClipboard.copy(scratch))
                .bounds(l.x() + 8, by, 76, 20).build());
        m_142416_(FlatButton.normal(CommonComponents.f_130656_, b -> this.m_7379_())
                .bounds(l.right() - bw - 8, by, bw, 20).build());
        // The primary button sits 4px left of the 74px cancel button. Both are measured from the
        // layout's right edge.
        m_142416_(FlatButton.primary(Component.m_237113_(isNew ? "Add to draft" : "Apply to draft"),
                        b -> commit())
                .bounds(l.right() - bw - 8 - 116, by, 112, 20).build());
    }

    /**
     * Cached per form setup. The setup nulls the cache first, so a resize measures the new screen
     * size.
     */
    private Layout layout() {
        if (layout == null) {
            layout = Layout.of(this.f_96543_, this.f_96544_, 420, 0);
        }
        return layout;
    }

    private FormList.Row row(String labelKey, List<AbstractWidget> widgets, int[] offsets) {
        return new FormList.Row(Component.m_237115_("gui.encounterdirector.spawner.label." + labelKey),
                labelW, widgets, offsets, help("gui.encounterdirector.spawner.desc." + labelKey));
    }

    private static Component help(String key) {
        // Returns null when no description translation exists, so rows without a desc key simply
        // get no help text.
        return I18n.m_118936_(key) ? Component.m_237115_(key) : null;
    }

    // ---------- widget factories ----------

    private EditBox box(int w, String value, Consumer<String> sink) {
        EditBox b = new EditBox(this.f_96547_, 0, 0, w, 18, Component.m_237119_());
        b.m_94199_(256);
        b.m_94144_(value == null ? "" : value);
        b.m_94151_(sink);
        return b;
    }

    private AutoCompleteEditBox autoBox(int w, String value, Consumer<String> sink,
                                        Supplier<List<String>> idSupplier) {
        AutoCompleteEditBox b = new AutoCompleteEditBox(this.f_96547_, w, 18, Component.m_237119_(), idSupplier);
        b.m_94199_(256);
        b.m_94144_(value == null ? "" : value);
        b.m_94151_(sink);
        return b;
    }

    private EditBox intBox(int w, int value, Consumer<Integer> sink) {
        EditBox b = new EditBox(this.f_96547_, 0, 0, w, 18, Component.m_237119_());
        b.m_94199_(8);
        // Accepts an empty box or a lone "-" so the user can clear the field or begin a negative
        // number. Both of these parse to 0, and at most six digits can be entered.
        b.m_94153_(s -> s.isEmpty() || s.equals("-") || s.matches("-?\\d{1,6}"));
        b.m_94144_(String.valueOf(value));
        b.m_94151_(s -> sink.accept(parseIntOr(s, 0)));
        return b;
    }

    private EditBox nullableBox(int w, Integer value, Consumer<Integer> sink) {
        EditBox b = new EditBox(this.f_96547_, 0, 0, w, 18, Component.m_237119_());
        b.m_94199_(8);
        b.m_94153_(s -> s.isEmpty() || s.equals("-") || s.matches("-?\\d{1,6}"));
        b.m_94144_(value == null ? "" : String.valueOf(value));
        // A blank box or a lone "-" stores null, which the hints present as "surface" for the Y
        // bounds and "no cap" for max nearby.
        b.m_94151_(s -> sink.accept(parseNullableInt(s)));
        return b;
    }

    private Button picker(String titleKey, Consumer<String> set, Supplier<List<String>> source) {
        return picker(titleKey, set, source, null);
    }

    /**
     * Opens a registry picker with this screen as its parent. When a value is chosen it is written
     * through the setter and the boxes are refreshed from scratch.
     */
    private Button picker(String titleKey, Consumer<String> set, Supplier<List<String>> source,
                          RegistryPickerScreen.Decorator decorator) {
        return FlatButton.normal(Component.m_237113_("..."), b -> {
            if (this.f_96541_ != null) {
                this.f_96541_.m_91152_(new RegistryPickerScreen(this,
                        Component.m_237115_(titleKey), "", source, picked -> {
                    set.accept(picked);
                    // The setter only changes scratch, so without this sync the box would keep
                    // showing the old id.
                    syncBoxes();
                }, decorator));
            }
        }).bounds(0, 0, PICK_W, 18).build();
    }

    /**
     * Copies the scratch ids back into each id box that has been built. The null checks skip any
     * box that does not exist.
     */
    private void syncBoxes() {
        if (mobBox != null) mobBox.m_94144_(nz(scratch.mobId));
        if (dimBox != null) dimBox.m_94144_(nz(scratch.dimension));
        if (biomeBox != null) biomeBox.m_94144_(nz(scratch.biome));
        if (structBox != null) structBox.m_94144_(nz(scratch.structure));
        if (setpieceBox != null) setpieceBox.m_94144_(nz(scratch.setpiece));
    }

    // ---------- validation and commit ----------

    private void commit() {
        // Ids and the note are trimmed and nulls become empty strings before validation, so stray
        // whitespace never reaches the saved rule.
        scratch.mobId = nz(scratch.mobId).trim();
        scratch.dimension = nz(scratch.dimension).trim();
        // A blank dimension falls back to the overworld rather than being rejected.
        if (scratch.dimension.isEmpty()) scratch.dimension = "minecraft:overworld";
        scratch.note = nz(scratch.note).trim();

        // The condition rows must push their edits into scratch before they are validated, or
        // validation would check stale values.
        conditions.commit();

        String conditionError = conditions.validate();
        // A condition error is a translation key, while impossibleReason already returns display
        // text. That is why only this branch translates.
        if (conditionError != null) {
            errorText = Component.m_237115_(conditionError).getString();
            return;
        }
        String why = scratch.impossibleReason();
        if (why != null) {
            errorText = why;
            return;
        }

        // Copied into the target before onSaved runs, so the callback already sees the saved
        // values.
        target.copyFrom(scratch);
        if (onSaved != null) onSaved.run();
        this.m_7379_();
    }

    /** Mob ids offered as suggestions and in the picker. */
    private static List<String> spawnableMobIds() {
        return MobBrowserScreen.spawnableIds();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static float parseFloatOr(String s, float fallback) {
        try {
            // A null, blank or unparsable string yields the fallback instead of throwing.
            return s == null || s.isBlank() ? fallback : Float.parseFloat(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static int parseIntOr(String s, int fallback) {
        // Never throws. A null, blank or lone "-" string, or one that fails to parse, returns the
        // fallback.
        if (s == null) return fallback;
        s = s.trim();
        if (s.isEmpty() || s.equals("-")) return fallback;
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Same checks as parseIntOr, but every unusable input gives null instead of a default.
     */
    private static Integer parseNullableInt(String s) {
        if (s == null) return null;
        s = s.trim();
        if (s.isEmpty() || s.equals("-")) return null;
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---------- draw ----------

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(g, mouseX, mouseY, partialTick);
        Layout l = layout();
        // Rebuilt from scratch on every frame, so the sentence and its warning follow unsaved
        // edits as they are typed.
        Style.summary(g, this.f_96547_, l, RuleSummary.of(scratch), RuleSummary.warning(scratch));
        Style.formError(g, this.f_96547_, l, errorText);
    }

    @Override
    public void m_280273_(GuiGraphics g) {
        super.m_280273_(g);
        Layout l = layout();
        Style.panel(g, l.x(), l.y(), l.w(), l.h());
        // The header's right side shows the rule id from the scratch copy.
        Style.header(g, this.f_96547_, l.x(), l.w(), l.y(), Layout.HEADER_H, this.f_96539_,
                Component.m_237110_("gui.encounterdirector.edit.id", scratch.id));
        Style.footer(g, l.x(), l.w(), l.footerY(), l.footerH());
    }

    @Override
    public void m_7379_() {
        // Closing always returns to the parent screen rather than dismissing the GUI, and it does
        // nothing when no client is attached.
        if (this.f_96541_ != null) this.f_96541_.m_91152_(parent);
    }

    private FormList.Section section(String key) {
        return new FormList.Section(Component.m_237115_("gui.encounterdirector.section." + key), 0, true, null);
    }

    private FormList.Section conditionSection(int setCount) {
        return new FormList.Section(Component.m_237115_("gui.encounterdirector.section.where"),
                setCount, conditionsOpen, () -> {
            // Flips the state and then rebuilds the screen. Because the form setup reads
            // conditionsOpen, the condition rows appear or disappear on that rebuild.
            conditionsOpen = !conditionsOpen;
            m_232761_();
        });
    }
}
