/*
 * Builds the condition rows of a rule's edit form and ties them to a RuleBase: each widget made in
 * addTo writes its value straight into a rule field from its responder, so the rule is edited
 * live. Picker buttons open RegistryPickerScreen and, on a choice, set the field and call sync to
 * push the id fields back into their boxes. commit normalizes the stored strings and the radius,
 * and validate reports the first range error as a translation key. Id suggestions come from the
 * session or the client world, falling back to VanillaIds lists when those are empty.
 */
package net.quameno.encounter.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.biome.Biome;
import net.quameno.encounter.config.RuleBase;
import net.quameno.encounter.config.SpawnerRule;
import net.quameno.encounter.engine.Conditions;
import net.quameno.encounter.engine.DensityCap;

/** The condition rows of a rule's edit form. */
public final class ConditionRows {
    /**
     * Width of each "..." picker button. An id box is fw - PICK_W - 2 wide at offset 0 and its
     * picker sits at fw - PICK_W, so with fw 200 the box spans 0–176, a 2-pixel gap follows, and
     * the picker fills 178–200.
     */
    private static final int PICK_W = 22;

    private final RuleBase rule;
    private final Screen screen;
    /**
     * May be null; each id source then uses the VanillaIds lists and the structure picker gets an
     * empty disabled set.
     */
    private final RuleSession session;
    /**
     * Kept so sync can rewrite their text; they stay null until addTo runs.
     */
    private EditBox dimBox, biomeBox, structBox;
    private EditBox setpieceBox;
    private EditBox minYBox, maxYBox, minLightBox, maxLightBox, capBox, capRadiusBox;

    /** Label translation keys of the condition rows. */
    public static final List<String> LABEL_KEYS = List.of(
            "gui.encounterdirector.edit.label.dimension", "gui.encounterdirector.edit.label.biome",
            "gui.encounterdirector.edit.label.structure", "gui.encounterdirector.edit.label.setpiece",
            "gui.encounterdirector.edit.label.y", "gui.encounterdirector.edit.label.difficulty",
            "gui.encounterdirector.edit.label.time", "gui.encounterdirector.edit.label.weather",
            "gui.encounterdirector.edit.label.sky", "gui.encounterdirector.edit.label.light",
            "gui.encounterdirector.edit.label.cap", "gui.encounterdirector.edit.label.capradius");

    /** How many conditions [rule] sets; a Y or light range counts once, and the cap
     *  counts only when positive. */
    public static int countSet(RuleBase r) {
        // Counts at most eleven conditions; countScope and countRadius never count, and a Y range
        // with only minY set still adds one.
        int n = 0;
        if (set(r.dimension)) n++;
        if (set(r.biome)) n++;
        if (set(r.structure)) n++;
        if (set(r.setpiece)) n++;
        if (r.minY != null || r.maxY != null) n++;
        if (set(r.difficulty)) n++;
        if (set(r.time)) n++;
        if (set(r.weather)) n++;
        if (set(r.seeSky)) n++;
        if (r.minLight != null || r.maxLight != null) n++;
        if (r.maxCount != null && r.maxCount > 0) n++;
        return n;
    }

    private static boolean set(String s) { return s != null && !s.isBlank(); }

    public ConditionRows(RuleBase rule, Screen screen, RuleSession session) {
        this.rule = rule;
        this.screen = screen;
        this.session = session;
    }

    /** [fw] = form widget width (choice cycles + the wide key boxes); [halfW] = width
     *  of each sub-slot in the two-input rows (Y range, light range, cap). */
    public void addTo(FormList list, int labelW, int fw, int halfW) {
        // Only the dimension row changes for a SpawnerRule, taking the spawner hint and
        // description keys in place of the edit ones.
        boolean spawner = rule instanceof SpawnerRule;
        int boxW = fw - PICK_W - 2;
        dimBox = autoBox(boxW, rule.dimension, v -> rule.dimension = v, ConditionRows::dimensionIds);
        dimBox.m_257771_(Component.m_237115_(spawner
                ? "gui.encounterdirector.spawner.hint.dimension"
                : "gui.encounterdirector.edit.hint.dimension"));
        list.add(row("dimension", labelW, List.of(dimBox,
                picker("dimension", () -> rule.dimension, v -> rule.dimension = v,
                        ConditionRows::dimensionIds, Decorators.dimensions())), new int[]{0, fw - PICK_W},
                spawner ? help("gui.encounterdirector.spawner.desc.dimension")
                        : help("gui.encounterdirector.edit.desc.dimension")));

        biomeBox = autoBox(boxW, rule.biome, v -> rule.biome = v, ConditionRows::biomeIds);
        biomeBox.m_257771_(Component.m_237115_("gui.encounterdirector.edit.hint.biome"));
        list.add(row("biome", labelW, List.of(biomeBox,
                picker("biome", () -> rule.biome, v -> rule.biome = v,
                        ConditionRows::biomeIds, Decorators.biomes())), new int[]{0, fw - PICK_W}));

        // Structure suggestions use the session's structures, or the vanilla tags then ids when
        // the session is null or lists none.
        structBox = autoBox(boxW, rule.structure, v -> rule.structure = v,
                () -> orVanilla(session == null ? List.of() : session.structures(),
                        vanillaStructures()));
        structBox.m_257771_(Component.m_237115_("gui.encounterdirector.edit.hint.structure"));
        // The structure row uses its own picker so it can pass the disabled set and the off label.
        list.add(row("structure", labelW, List.of(structBox, structurePicker()),
                new int[]{0, fw - PICK_W}));

        setpieceBox = autoBox(boxW, rule.setpiece, v -> rule.setpiece = v,
                () -> orVanilla(session == null ? List.of() : session.setpieces(),
                        VanillaIds.setpieces()));
        setpieceBox.m_257771_(Component.m_237115_("gui.encounterdirector.edit.hint.setpiece"));
        list.add(row("setpiece", labelW, List.of(setpieceBox,
                picker("setpiece", () -> rule.setpiece, v -> rule.setpiece = v,
                        () -> orVanilla(session == null ? List.of() : session.setpieces(),
                                VanillaIds.setpieces()),
                        Decorators.paths())), new int[]{0, fw - PICK_W}));

        minYBox = numberBox(halfW, rule.minY, v -> rule.minY = v);
        minYBox.m_257771_(Component.m_237115_("gui.encounterdirector.edit.hint.min"));
        maxYBox = numberBox(halfW, rule.maxY, v -> rule.maxY = v);
        maxYBox.m_257771_(Component.m_237115_("gui.encounterdirector.edit.hint.max"));
        // The second box starts six pixels after the first ends: with halfW 90 it sits at offset
        // 96.
        list.add(row("y", labelW, List.of(minYBox, maxYBox), new int[]{0, halfW + 6}));

        list.add(row("difficulty", labelW, List.of(choice(fw,
                Conditions.DIFFICULTIES,
                rule.difficulty, v -> rule.difficulty = v)), new int[]{0}));
        list.add(row("time", labelW, List.of(choice(fw,
                Conditions.TIMES, rule.time,
                v -> rule.time = v)), new int[]{0}));
        list.add(row("weather", labelW, List.of(choice(fw,
                Conditions.WEATHERS, rule.weather,
                v -> rule.weather = v)), new int[]{0}));
        list.add(row("sky", labelW, List.of(choice(fw,
                Conditions.SKY, rule.seeSky,
                v -> rule.seeSky = v)), new int[]{0}));

        minLightBox = numberBox(halfW, rule.minLight, v -> rule.minLight = v);
        minLightBox.m_257771_(Component.m_237115_("gui.encounterdirector.edit.hint.min"));
        maxLightBox = numberBox(halfW, rule.maxLight, v -> rule.maxLight = v);
        maxLightBox.m_257771_(Component.m_237115_("gui.encounterdirector.edit.hint.max"));
        list.add(row("light", labelW, List.of(minLightBox, maxLightBox), new int[]{0, halfW + 6}));

        capBox = numberBox(halfW, rule.maxCount, v -> rule.maxCount = v);
        capBox.m_257771_(Component.m_237115_("gui.encounterdirector.edit.hint.nocap"));
        // The cap row pairs the count box with a scope cycle, whose empty value is labelled
        // radius.
        list.add(row("cap", labelW, List.of(capBox, choice(halfW,
                DensityCap.SCOPES,
                rule.countScope, v -> rule.countScope = v)), new int[]{0, halfW + 6}));
        // Clearing this box stores DensityCap.DEFAULT_RADIUS rather than null.
        capRadiusBox = numberBox(fw, rule.countRadius, v -> rule.countRadius = v == null ? DensityCap.DEFAULT_RADIUS : v);
        list.add(row("capradius", labelW, List.of(capRadiusBox), new int[]{0}));
    }

    /** Push the model into the id fields after external changes, such as a picker choice. */
    public void sync() {
        // Setting each box's text runs its responders, which write the same string back into the
        // rule and rebuild the autocomplete matches; number and choice widgets are not refreshed
        // here.
        if (dimBox != null) dimBox.m_94144_(nz(rule.dimension));
        if (biomeBox != null) biomeBox.m_94144_(nz(rule.biome));
        if (structBox != null) structBox.m_94144_(nz(rule.structure));
        if (setpieceBox != null) setpieceBox.m_94144_(nz(rule.setpiece));
    }

    /** Trim/normalize the text fields + default the radius. */
    public void commit() {
        // Null fields become empty strings; only setpiece and countScope are lowercased, while the
        // other ids keep their case. The numeric range fields are left as they are.
        rule.dimension = nz(rule.dimension).trim();
        rule.biome = nz(rule.biome).trim();
        rule.structure = nz(rule.structure).trim();
        rule.setpiece = nz(rule.setpiece).trim().toLowerCase(Locale.ROOT);
        rule.difficulty = nz(rule.difficulty).trim();
        rule.time = nz(rule.time).trim();
        rule.weather = nz(rule.weather).trim();
        rule.seeSky = nz(rule.seeSky).trim();
        rule.countScope = nz(rule.countScope).trim().toLowerCase(Locale.ROOT);
        // A zero or negative radius, such as -5, is reset to the default.
        if (rule.countRadius <= 0) rule.countRadius = DensityCap.DEFAULT_RADIUS;
    }

    /** The error key of the first failing check, or null. */
    public String validate() {
        // Checks run Y, then light, then cap, and only the first failure is returned: a rule with
        // minY 64 and maxY 10 yields the Y error even if its cap is also 0. Ranges with either
        // bound null pass.
        if (rule.minY != null && rule.maxY != null && rule.minY > rule.maxY)
            return "gui.encounterdirector.edit.error.y";
        if (rule.minLight != null && rule.maxLight != null && rule.minLight > rule.maxLight)
            return "gui.encounterdirector.edit.error.light";
        // A cap of 0 is an error here, though countSet merely leaves it uncounted.
        if (rule.maxCount != null && rule.maxCount <= 0) return "gui.encounterdirector.edit.error.cap";
        return null;
    }

    /**
     * Derives the description key from the row key, so "biome" looks up
     * gui.encounterdirector.edit.desc.biome; the help is null when that key has no translation.
     */
    private static FormList.Row row(String key, int labelW, List<AbstractWidget> widgets,
                                    int[] offsets) {
        return row(key, labelW, widgets, offsets,
                help("gui.encounterdirector.edit.desc." + key));
    }

    private static FormList.Row row(String key, int labelW, List<AbstractWidget> widgets,
                                    int[] offsets, Component explicitHelp) {
        return new FormList.Row(Component.m_237115_("gui.encounterdirector.edit.label." + key),
                labelW, widgets, offsets, explicitHelp);
    }

    /** The row's component if its description key resolves, else null. */
    private static Component help(String key) {
        // Returns a translatable component only when m_118936_ reports the key, so rows without a
        // description get null help rather than a raw key.
        return I18n.m_118936_(key) ? Component.m_237115_(key) : null;
    }

    /**
     * Plain text box holding up to 256 characters, with null shown as empty.
     */
    private static EditBox box(int w, String value, Consumer<String> onChange) {
        EditBox b = new EditBox(Minecraft.m_91087_().f_91062_, 0, 0, w, 18,
                Component.m_237119_());
        b.m_94199_(256);
        b.m_94144_(value == null ? "" : value);
        b.m_94151_(onChange);
        return b;
    }

    /** An autocomplete [AutoCompleteEditBox] for the id boxes, fed by the given id source. */
    private static AutoCompleteEditBox autoBox(int w, String value, Consumer<String> onChange,
                                               Supplier<List<String>> idSupplier) {
        AutoCompleteEditBox b = new AutoCompleteEditBox(Minecraft.m_91087_().f_91062_, w,
                18, Component.m_237119_(), idSupplier);
        b.m_94199_(256);
        // The text is set before the caller's responder is registered, so filling in the starting
        // value only rebuilds the matches and never writes back into the rule.
        b.m_94144_(value == null ? "" : value);
        b.m_94151_(onChange);
        return b;
    }

    /** An integer-only box with an empty state — feeds nullable numeric conditions
     *  through [onChange] (null when blank or just "-"); only digits with an optional
     *  leading "-" pass the filter. */
    private static EditBox numberBox(int w, Integer value, Consumer<Integer> onChange) {
        EditBox b = new EditBox(Minecraft.m_91087_().f_91062_, 0, 0, w, 18,
                Component.m_237119_());
        b.m_94199_(8);
        // The filter admits an optional minus and at most six digits, so admitted text stays
        // within ±999999 and fits an Integer; a lone "-" is allowed while typing and maps to null.
        b.m_94153_(s -> s.isEmpty() || s.equals("-") || s.matches("-?\\d{1,6}"));
        // Set before the responder, so showing the stored value does not call onChange.
        b.m_94144_(value == null ? "" : String.valueOf(value));
        b.m_94151_(s -> onChange.accept(parseNullableInt(s)));
        return b;
    }

    /** A cycle button over [values]; an unknown current value reads as the empty one,
     *  which is labelled "any" (or "radius" for the cap scopes). The stored value is
     *  the lowercase token. */
    private static FlatCycleButton<String> choice(int w, List<String> values, String current,
                                          Consumer<String> onChange) {
        // Compared by identity, so only the DensityCap.SCOPES list itself gets the radius label
        // for its empty value.
        boolean isScope = values == DensityCap.SCOPES;
        // The current value is trimmed and lowercased before the lookup: " Rain " becomes "rain"
        // if that token is listed, otherwise the button starts on the empty value.
        String initial = values.contains(nz(current).trim().toLowerCase(Locale.ROOT))
                ? nz(current).trim().toLowerCase(Locale.ROOT) : "";
        return FlatCycleButton.builder((String v) -> v.isEmpty()
                        ? Component.m_237115_(isScope ? "gui.encounterdirector.edit.choice.radius"
                                : "gui.encounterdirector.edit.choice.any")
                        : Component.m_237115_("gui.encounterdirector.edit.choice." + v))
                .withValues(values)
                .withInitialValue(initial)
                .create(0, 0, w, 18, Component.m_237119_(),
                        (b, v) -> onChange.accept(v));
    }

    /**
     * Opens the picker over the current screen with the field's value at click time; a pick sets
     * the field and calls sync so the id box shows it.
     */
    private Button picker(String key, Supplier<String> get, Consumer<String> set,
                          Supplier<List<String>> source,
                          RegistryPickerScreen.Decorator decorator) {
        return FlatButton.normal(Component.m_237113_("..."),
                b -> Minecraft.m_91087_().m_91152_(new RegistryPickerScreen(screen,
                        Component.m_237115_("gui.encounterdirector.edit.label." + key),
                        get.get(), source, picked -> { set.accept(picked); sync(); },
                        decorator)))
                .bounds(0, 0, PICK_W, 18).build();
    }

    /** The structure picker: world-registered entries plus the session's disabled
     *  structures and the "off" label. */
    private Button structurePicker() {
        // Reads rule.structure and the session's disabled set when clicked, not when the button is
        // built.
        return FlatButton.normal(Component.m_237113_("..."),
                b -> Minecraft.m_91087_().m_91152_(new RegistryPickerScreen(screen,
                        Component.m_237115_("gui.encounterdirector.edit.label.structure"),
                        rule.structure,
                        () -> orVanilla(session == null ? List.of() : session.structures(),
                                vanillaStructures()),
                        picked -> { rule.structure = picked; sync(); },
                        session == null ? Set.of() : session.disabledStructures(),
                        Component.m_237115_("gui.encounterdirector.edit.structure.off").getString(),
                        Decorators.paths())))
                .bounds(0, 0, PICK_W, 18).build();
    }

    /**
     * Collects the keys of m_105151_ from the ClientPacketListener given by m_91403_. With no
     * listener, an empty result or any Throwable during the lookup, the vanilla dimension list is
     * returned.
     */
    static List<String> dimensionIds() {
        List<String> out = new ArrayList<>();
        try {
            ClientPacketListener conn =
                    Minecraft.m_91087_().m_91403_();
            if (conn != null) {
                conn.m_105151_().forEach(k -> out.add(k.m_135782_().toString()));
            }
        } catch (Throwable ignored) {}
        return out.isEmpty() ? VanillaIds.dimensions() : out;
    }

    /** Biome dropdown source: the world registry's tags (as "#namespace:path") first,
     *  then the concrete biome ids, each sorted; falls back to the vanilla lists when
     *  no biome ids are available. */
    static List<String> biomeIds() {
        List<String> tags = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        try {
            ClientLevel level =
                    Minecraft.m_91087_().f_91073_;
            if (level != null) {
                Registry<Biome> registry =
                        level.m_9598_().m_175515_(
                                Registries.f_256952_);
                // Tag keys are prefixed with "#" to set them apart from plain biome ids.
                registry.m_203613_().forEach(
                        t -> tags.add("#" + t.f_203868_()));
                registry.m_6566_().forEach(rl -> ids.add(rl.toString()));
            }
        } catch (Throwable ignored) {}
        // Vanilla tags are added only when no biome ids were found, and then after any tags the
        // registry gave.
        if (ids.isEmpty()) {
            tags.addAll(VanillaIds.biomeTags());
            ids.addAll(VanillaIds.biomes());
        }
        // Each group is sorted on its own and tags are placed first, so "#minecraft:is_forest"
        // comes before "minecraft:plains" whatever the sort order.
        tags.sort(String::compareTo);
        ids.sort(String::compareTo);
        List<String> out = new ArrayList<>(tags.size() + ids.size());
        out.addAll(tags);
        out.addAll(ids);
        return out;
    }

    /**
     * Vanilla structure tags come first, then ids, in VanillaIds order without sorting.
     */
    private static List<String> vanillaStructures() {
        List<String> out = new ArrayList<>(VanillaIds.structureTags());
        out.addAll(VanillaIds.structures());
        return out;
    }

    /**
     * An empty world list, not a null one, selects the vanilla list; fromWorld must not be null.
     */
    private static List<String> orVanilla(List<String> fromWorld, List<String> fallback) {
        return fromWorld.isEmpty() ? fallback : fromWorld;
    }

    private static String nz(String s) { return s == null ? "" : s; }

    /**
     * Turns box text into a nullable Integer: blank or "-" give null, " -12 " gives -12 after
     * trimming, and text Integer.valueOf rejects also gives null.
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
}
