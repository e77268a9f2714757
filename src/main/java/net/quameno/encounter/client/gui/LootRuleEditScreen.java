/*
 * Builds and runs an editing form for one loot rule, in which every widget writes straight into a
 * copy made in the constructor, so the live rule is untouched until a commit succeeds. m_7856_
 * lays out the identity rows, one row per item stack, the collapsible condition rows, the outcome
 * rows and the footer buttons. Adding or removing an item row or toggling the conditions calls
 * m_232761_, and the widgets are created again from the copy's current values. commit trims and
 * clamps, drops blank item rows, validates through the condition rows and then impossibleReason,
 * and on success copies every field onto the target, runs the callback and returns to the parent
 * screen.
 */
package net.quameno.encounter.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.quameno.encounter.config.LootRule;

/**
 * Editor for a single LootRule. Edits a scratch copy, shows a live written-out
 * summary, validates through the rule's own impossibleReason and writes the
 * result back onto the target on apply.
 */
public class LootRuleEditScreen extends DirectorScreen {
    /**
     * Width of each "..." picker button; the mob and item fields give up this width plus a 2 pixel
     * gap, so that field and button together fit in the form width.
     */
    private static final int PICK_W = 22;
    private final Screen parent;
    private final RuleSession session;
    private final LootRule target;
    /**
     * All widget sinks write into this copy, and the target only changes inside a successful
     * commit, so cancelling leaves the live rule as it was.
     */
    private final LootRule scratch;
    private final Runnable onSaved;
    /**
     * Chooses both the title key and the label of the footer apply button.
     */
    private final boolean isNew;

    private EditBox mobBox;
    private EditBox noteBox;
    private ConditionRows conditions;
    private Layout layout;
    /**
     * Kept in a field so the open or closed state survives each rebuild; only the condition
     * section's callback flips it.
     */
    private boolean conditionsOpen = false;
    /**
     * Recomputed near the start of m_7856_ and read by row(), so every row must be created after
     * that assignment.
     */
    private int labelW = 64;
    /**
     * Set only by a failed commit; it stays on screen until a later commit attempt overwrites it
     * or closes the screen.
     */
    private String errorText = "";

    public LootRuleEditScreen(Screen parent, RuleSession session, LootRule target, boolean isNew, Runnable onSaved) {
        super(Component.m_237115_(isNew
                ? "gui.encounterdirector.loot.title.new" : "gui.encounterdirector.loot.title.edit"));
        this.parent = parent;
        this.session = session;
        this.target = target;
        this.scratch = target.copy();
        this.isNew = isNew;
        this.onSaved = onSaved;
        // Guarantees that the form shows at least one item field; if that field is left blank,
        // commit strips the Drop again.
        if (scratch.drops.isEmpty()) scratch.drops.add(new LootRule.Drop());
    }

    @Override
    protected void m_7856_() {
        // Dropping the cached layout makes layout() build it again from the current screen size
        // instead of reusing the one from an earlier build.
        layout = null;
        Layout l = layout();

        List<String> labelKeys = new ArrayList<>(List.of(
                "gui.encounterdirector.loot.label.mob", "gui.encounterdirector.loot.label.action", "gui.encounterdirector.loot.label.item", "gui.encounterdirector.loot.label.itemmore", "gui.encounterdirector.loot.label.additem", "gui.encounterdirector.loot.label.chance", "gui.encounterdirector.loot.label.playerkill", "gui.encounterdirector.loot.label.priority", "gui.encounterdirector.loot.label.note"));
        // The condition labels are measured together with the form's own labels, so every row
        // shares one label column width.
        labelKeys.addAll(ConditionRows.LABEL_KEYS);
        labelW = FormList.labelWidth(f_96547_, l.innerW() / 2, labelKeys);
        int fw = Layout.formFieldWidth(l.contentW(), labelW);
        // Two half-width widgets plus a 6 pixel gap fill the field width: with fw 300, halfW is
        // 147, and 147 + 6 + 147 = 300.
        int halfW = (fw - 6) / 2;
        // The list starts 26 pixels below the content top and stops 20 pixels above the footer:
        // with contentTop 40 and footerY 300, it starts at 66 and is 214 high.
        FormList list = new FormList(f_96541_, l.contentW(), l.footerY() - (l.contentTop() + 26) - 20,
                l.contentTop() + 26);
        list.m_93507_(l.contentX());

        // The field is PICK_W + 2 narrower than fw, so placing the picker at fw - PICK_W leaves a
        // 2 pixel gap and ends it exactly at fw.
        mobBox = autoBox(fw - PICK_W - 2, scratch.mobId, v -> scratch.mobId = v, MobBrowserScreen::spawnableIds);
        mobBox.m_257771_(Component.m_237115_("gui.encounterdirector.loot.hint.anymob"));
        list.add(section("identity"));
        Button mobPick = picker("gui.encounterdirector.edit.label.mob", v -> scratch.mobId = v,
                MobBrowserScreen::spawnableIds, MobBrowserScreen.mobDecorator());
        list.add(row("mob", List.of(mobBox, mobPick), 0, fw - PICK_W));

        list.add(row("action", List.of(
                FlatCycleButton.builder((LootRule.Action a) -> Component.m_237115_(
                                "gui.encounterdirector.loot.action." + a.name().toLowerCase(Locale.ROOT)))
                        .withValues(LootRule.Action.values())
                        .withInitialValue(scratch.action)
                        .withColor(a -> switch (a) {
                            // The switch expression must cover every Action constant, so adding
                            // one to LootRule.Action also needs a colour here.
                            case ADD -> Style.OK;
                            case REMOVE, CLEAR -> Style.BAD;
                        })
                        .create(0, 0, fw, 18, Component.m_237119_(), (b, v) -> scratch.action = v)), 0));

        // Item stacks: a field, picker, min/max and remove per row. The row set is
        // rebuilt whole on add/remove (new rows -> full list rebuild).
        for (int i = 0; i < scratch.drops.size(); i++) {
            LootRule.Drop stack = scratch.drops.get(i);
            // With fw 300 and halfW 147, the min and max boxes take 73 each, so itemW is 300 - 22
            // - 2 - 146 - 8 - 22 = 100; Math.max keeps the field at least 60 wide on narrow
            // screens.
            int itemW = fw - PICK_W - 2 - (halfW / 2 * 2) - 8 - 22;
            EditBox item = autoBox(Math.max(60, itemW), stack.item, v -> stack.item = v,
                    LootRuleEditScreen::itemIds);
            item.m_257771_(Component.m_237115_("gui.encounterdirector.loot.hint.item"));
            EditBox min = intBox(halfW / 2, stack.min, v -> stack.min = v);
            EditBox max = intBox(halfW / 2, stack.max, v -> stack.max = v);
            Button itemPick = picker("gui.encounterdirector.loot.label.item", v -> stack.item = v,
                    LootRuleEditScreen::itemIds, itemDecorator());
            // Removes this row's Drop from the copy and rebuilds, so the remaining rows are laid
            // out afresh and the first of them takes the "item" label.
            Button del = FlatButton.danger(Component.m_237113_("\u2715"), b -> {
                        scratch.drops.remove(stack);
                        m_232761_();
                    })
                    .bounds(0, 0, 18, 18).build();
            int x = 0;
            // The x += steps run left to right: with itemW 100 and halfW / 2 = 73, the offsets are
            // 0, 102, 128, 203 and 280, and the 18 wide delete button ends at 298.
            int[] xs = {x, (x += Math.max(60, itemW) + 2), (x += PICK_W + 4),
                    (x += halfW / 2 + 2), (x + halfW / 2 + 4)};
            list.add(row(i == 0 ? "item" : "itemmore",
                    List.of(item, itemPick, min, max, del), xs));
        }
        list.add(row("additem", List.of(FlatButton.normal(Component.m_237115_("gui.encounterdirector.loot.add_item"),
                        b -> {
                            // Appends an empty Drop and rebuilds; if it is never filled in, commit
                            // strips it.
                            scratch.drops.add(new LootRule.Drop());
                            m_232761_();
                        })
                .bounds(0, 0, fw, 18).build()), 0));

        EditBox chance = intBox(halfW, scratch.chance, v -> scratch.chance = v);
        // Applied after intBox's own filter, this one accepts only an empty string or one to three
        // digits with no sign; values such as 999 can be typed and are clamped in commit.
        chance.m_94153_(s -> s.isEmpty() || s.matches("\\d{1,3}"));
        list.add(row("chance", List.of(chance), 0));

        list.add(row("playerkill", List.of(
                FlatCycleButton.onOffBuilder(scratch.playerKillOnly)
                        .create(0, 0, halfW, 18, Component.m_237119_(),
                                (b, v) -> scratch.playerKillOnly = v)), 0));

        // Where + When conditions, collapsed by default.
        list.add(conditionSection(ConditionRows.countSet(scratch)));
        // Created on every build, even while collapsed, because commit calls conditions.commit()
        // and validate() whether or not the rows are shown.
        conditions = new ConditionRows(scratch, this, session);
        if (conditionsOpen) conditions.addTo(list, labelW, fw, halfW);

        list.add(section("outcome"));
        EditBox priority = intBox(halfW, scratch.priority, v -> scratch.priority = v);
        // The enabled toggle shares the priority row and starts at halfW + 6, just after the
        // priority box.
        list.add(row("priority", List.of(priority,
                FlatCycleButton.onOffBuilder(scratch.enabled)
                        .create(0, 0, halfW, 18, Component.m_237119_(), (b, v) -> scratch.enabled = v)),
                0, halfW + 6));

        noteBox = box(fw, scratch.note, v -> scratch.note = v);
        // Caps the note at 128 characters, which is lower than the 256 that box() sets.
        noteBox.m_94199_(128);
        noteBox.m_257771_(Component.m_237115_("gui.encounterdirector.edit.hint.note"));
        list.add(row("note", List.of(noteBox), 0));
        m_142416_(list);

        int by = l.footerY() + 5;
        int bw = 74;
        // Copies the copy rather than the target, so the output includes edits not yet applied and
        // any blank item rows.
        m_142416_(FlatButton.normal(Component.m_237115_("gui.encounterdirector.copy_json"), b -> RuleClipboard.copy(scratch))
                .bounds(l.x() + 8, by, 76, 20).build());
        // Cancel goes through m_7379_, which returns to the parent without touching the target.
        m_142416_(FlatButton.normal(CommonComponents.f_130656_, b -> m_7379_())
                .bounds(l.right() - bw - 8, by, bw, 20).build());
        m_142416_(FlatButton.primary(Component.m_237113_(isNew ? "Add to draft" : "Apply to draft"), b -> commit())
                .bounds(l.right() - bw - 124, by, 112, 20).build());
    }

    private void commit() {
        // nz turns a null into an empty string before trimming, so trim never meets a null.
        scratch.mobId = nz(scratch.mobId).trim();
        scratch.note = nz(scratch.note).trim();
        for (LootRule.Drop s : scratch.drops) s.item = nz(s.item).trim();
        // Item rows left blank are dropped rather than rejected, so an empty trailing row is
        // harmless. A failed apply puts them back, since the rows on screen stay bound to them.
        List<LootRule.Drop> shown = new ArrayList<>(scratch.drops);
        // The trim above runs first, so whitespace-only items count as blank: with items
        // "minecraft:bone" and "  ", only the bone remains, while shown still holds both rows.
        scratch.drops.removeIf(s -> s.item.isEmpty());
        // Clamps to 0..100, so a typed 150 is stored as 100.
        scratch.chance = Math.max(0, Math.min(100, scratch.chance));
        // Runs before both checks, so validation and impossibleReason both see the condition
        // values the rows hold.
        conditions.commit();
        String error = conditions.validate();
        if (error != null) {
            // validate returns a translation key, which is turned into display text here;
            // impossibleReason below returns text that is shown unchanged.
            errorText = Component.m_237115_(error).getString();
            scratch.drops.clear(); scratch.drops.addAll(shown);
            return;
        }
        String why = scratch.impossibleReason();
        if (why != null) {
            errorText = why;
            scratch.drops.clear(); scratch.drops.addAll(shown);
            return;
        }
        // Copy everything, id included, onto the live rule.
        LootRule committed = scratch.copy();
        // The id is copied separately because copyOnto does not copy it.
        target.id = committed.id;
        copyOnto(committed, target);
        // The callback is optional and runs only after the target has been fully written.
        if (onSaved != null) onSaved.run();
        m_7379_();
    }

    /**
     * Assigns each field directly, except drops, which becomes a new list of Drop copies so the
     * target shares no Drop objects with the source; a LootRule field left out here is silently
     * lost on apply.
     */
    private static void copyOnto(LootRule s, LootRule t) {
        t.priority = s.priority;
        t.note = s.note;
        t.enabled = s.enabled;
        t.mobId = s.mobId;
        t.action = s.action;
        t.drops = new ArrayList<>(s.drops.size());
        for (LootRule.Drop d : s.drops) t.drops.add(d.copy());
        t.chance = s.chance;
        t.playerKillOnly = s.playerKillOnly;
        t.dimension = s.dimension;
        t.biome = s.biome;
        t.structure = s.structure;
        t.setpiece = s.setpiece;
        t.minY = s.minY;
        t.maxY = s.maxY;
        t.difficulty = s.difficulty;
        t.time = s.time;
        t.weather = s.weather;
        t.seeSky = s.seeSky;
        t.minLight = s.minLight;
        t.maxLight = s.maxLight;
        t.maxCount = s.maxCount;
        t.countScope = s.countScope;
        t.countRadius = s.countRadius;
    }

    // ---- helpers --------------------------------------------------------

    private FormList.Row row(String key, List<AbstractWidget> widgets, int... xs) {
        return new FormList.Row(Component.m_237115_("gui.encounterdirector.loot.label." + key), labelW, widgets, xs,
                help("gui.encounterdirector.loot.desc." + key));
    }

    private static Component help(String key) {
        // Returns null when the key has no translation, so rows without a description key get no
        // help text.
        return I18n.m_118936_(key) ? Component.m_237115_(key) : null;
    }

    private EditBox box(int w, String value, Consumer<String> sink) {
        EditBox b = new EditBox(f_96547_, 0, 0, w, 18, Component.m_237119_());
        b.m_94199_(256);
        // A null value starts out as an empty field.
        b.m_94144_(value == null ? "" : value);
        b.m_94151_(sink);
        return b;
    }

    /** EditBox with autocomplete over the supplied ids. */
    private AutoCompleteEditBox autoBox(int w, String value, Consumer<String> sink,
                                        Supplier<List<String>> idSupplier) {
        AutoCompleteEditBox b = new AutoCompleteEditBox(f_96547_, w, 18, Component.m_237119_(), idSupplier);
        b.m_94199_(256);
        b.m_94144_(value == null ? "" : value);
        b.m_94151_(sink);
        return b;
    }

    /** Numeric EditBox that parses into an int target on change. */
    private EditBox intBox(int w, int value, Consumer<Integer> sink) {
        EditBox b = new EditBox(f_96547_, 0, 0, w, 18, Component.m_237119_());
        // The length cap of 8 and the filter together allow an optional minus and up to six
        // digits, or a bare "-" while typing, so values stay within -999999..999999 and parseInt
        // cannot overflow.
        b.m_94199_(8);
        b.m_94153_(s -> s.isEmpty() || s.equals("-") || s.matches("-?\\d{1,6}"));
        b.m_94144_(String.valueOf(value));
        // Parses on every change; an empty box or a lone "-" writes 0 into the target through
        // parseIntOr.
        b.m_94151_(s -> sink.accept(parseIntOr(s, 0)));
        return b;
    }

    private Button picker(String titleKey, Consumer<String> set,
                          Supplier<List<String>> source,
                          RegistryPickerScreen.Decorator decorator) {
        return FlatButton.normal(Component.m_237113_("..."),
                        b -> {
            // With no client there is no screen to switch to, so the click does nothing.
            if (f_96541_ == null) return;
            f_96541_.m_91152_(new RegistryPickerScreen(this, Component.m_237115_(titleKey), "",
                    source, picked -> {
                        set.accept(picked);
                        // Puts the mob text back from the copy before the rebuild, so the mob
                        // field shows the current value whichever field was picked.
                        if (mobBox != null) mobBox.m_94144_(nz(scratch.mobId));
                        m_232761_();
                    }, decorator));
        }).bounds(0, 0, PICK_W, 18).build();
    }

    /** Icons and display names for item ids; tags get neither. */
    private static RegistryPickerScreen.Decorator itemDecorator() {
        return new RegistryPickerScreen.Decorator() {
            @Override
            public ItemStack icon(String value) {
                // Tags, marked by a leading "#", get an empty stack as their icon and, below, no
                // display name.
                if (value.startsWith("#")) return ItemStack.f_41583_;
                var rl = ResourceLocation.m_135820_(value);
                // Ids that do not parse or that are not registered items fall back to an empty
                // stack.
                if (rl != null && BuiltInRegistries.f_257033_.m_7804_(rl))
                    return new ItemStack(
                            BuiltInRegistries.f_257033_.m_7745_(rl));
                return ItemStack.f_41583_;
            }

            @Override
            public String name(String value) {
                if (value.startsWith("#")) return null;
                var rl = ResourceLocation.m_135820_(value);
                if (rl != null && BuiltInRegistries.f_257033_.m_7804_(rl))
                    return BuiltInRegistries.f_257033_.m_7745_(rl)
                            .m_41466_().getString();
                return null;
            }
        };
    }

    /** Item tags first (sorted, prefixed with #), then item ids (sorted). */
    private static List<String> itemIds() {
        List<String> tags = new ArrayList<>();
        BuiltInRegistries.f_257033_.m_203613_()
                .forEach(t -> tags.add("#" + t.f_203868_()));
        tags.sort(String::compareTo);
        // Air is left out of the id list.
        List<String> ids = new ArrayList<>();
        for (ResourceLocation rl
                : BuiltInRegistries.f_257033_.m_6566_()) {
            if (BuiltInRegistries.f_257033_.m_7745_(rl)
                    != Items.f_41852_) // minecraft:air
                ids.add(rl.toString());
        }
        ids.sort(String::compareTo);
        // Tags come before ids, so "#minecraft:logs" is listed ahead of "minecraft:acacia_boat".
        List<String> all = new ArrayList<>(tags);
        all.addAll(ids);
        return all;
    }

    private Layout layout() {
        // The layout is cached until m_7856_ clears it, so each frame reuses the one built for the
        // current form.
        if (layout == null) layout = Layout.of(f_96543_, f_96544_, 420, 0);
        return layout;
    }

    // ---- render ---------------------------------------------------------

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(g, mouseX, mouseY, partialTick); // form widgets first: summary and error draw on top of them
        Layout l = layout();
        // The summary and warning are rebuilt from the copy on every frame, so they follow
        // unapplied edits at once.
        Style.summary(g, f_96547_, l, LootSummary.of(scratch), LootSummary.warning(scratch));
        Style.formError(g, f_96547_, l, errorText);
    }

    @Override
    public void m_280273_(GuiGraphics g) {
        super.m_280273_(g);
        Layout l = layout();
        Style.panel(g, l.x(), l.y(), l.w(), l.h());
        Style.header(g, f_96547_, l.x(), l.w(), l.y(), Layout.HEADER_H, f_96539_,
                Component.m_237110_("gui.encounterdirector.edit.id", scratch.id));
        Style.footer(g, l.x(), l.w(), l.footerY(), l.footerH());
    }

    @Override
    public void m_7379_() {
        // Both cancel and a successful commit end here, switching back to the parent screen
        // whenever a client exists.
        if (f_96541_ != null) f_96541_.m_91152_(parent);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static int parseIntOr(String s, int fallback) {
        if (s == null) return fallback;
        s = s.trim();
        // A blank string or a lone minus sign, both allowed while typing, give the fallback
        // instead of an exception.
        if (s.isEmpty() || s.equals("-")) return fallback;
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private FormList.Section section(String key) {
        return new FormList.Section(Component.m_237115_("gui.encounterdirector.section." + key), 0, true, null);
    }

    private FormList.Section conditionSection(int setCount) {
        return new FormList.Section(Component.m_237115_("gui.encounterdirector.section.where"),
                setCount, conditionsOpen,
                () -> {
                    // Flips the state and rebuilds, so the condition rows are added or left out
                    // when the list is built again.
                    conditionsOpen = !conditionsOpen;
                    m_232761_();
                });
    }
}
