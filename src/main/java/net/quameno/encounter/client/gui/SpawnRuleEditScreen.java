/*
 * Edits one spawn rule through a form whose inputs all write into a scratch copy made in the
 * constructor, while the target rule is changed only when commit succeeds. The build method lays
 * out the form list and footer buttons from a cached Layout, and every rebuild (opening or closing
 * the conditions, picking a spawn type) rereads the scratch rule, so edits already stored survive
 * the rebuild. Commit normalises the scratch fields, runs the condition and mob-pattern checks,
 * and on failure keeps the screen open with an error key that the render method draws below the
 * live rule summary.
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
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MobSpawnType;
import net.quameno.encounter.config.SpawnRule;
import net.quameno.encounter.network.ClientNetworkHandlers;

/**
 * Structured editor for one spawn rule, rendered in the shared director style:
 * a header (title + rule id), category {@link FormList}s, and a footer with
 * Apply / Cancel. Edits land in a private {@link SpawnRule#copy() scratch copy}
 * and only reach the target rule when Apply is pressed, so Cancel is a true
 * no-op.
 *
 * <p>The condition list is collapsible and starts closed, with a count badge
 * in its section header. Toggling it rebuilds the screen's widgets.
 *
 * <p>Validation here is cheap and local: the shape of the mob pattern and the
 * conditions' own checks.
 */
public class SpawnRuleEditScreen extends DirectorScreen {
	/**
	 * Width of the "..." picker button beside the mob box; the mob box is narrowed by this plus a
	 * 2 px gap so the pair fills exactly one field width.
	 */
	private static final int PICK_W = 22;

	private final Screen parent;
	private final RuleSession session;
	private final SpawnRule target;
	private final SpawnRule scratch;          // every edit input lands here
	private final Runnable onSaved;
	/**
	 * Chooses the title key and the primary button label ("Add" or "Apply").
	 */
	private final boolean isNew;

	private EditBox mobBox;
	private EditBox rateBox;
	private EditBox priorityBox;
	private EditBox noteBox;

	private Button spawnTypeButton;
	private FlatCycleButton<SpawnRule.Action> actionButton;

	private FormList list;
	private Layout layout;

	private FormList list() {
		return list;
	}

	/**
	 * Starts at 64 and is recomputed on each build; row() reads it, so it must be set before any
	 * row is created.
	 */
	private int labelW = 64;

	/** The condition list starts collapsed. */
	private boolean conditionsOpen = false;
	private ConditionRows conditions;

	/**
	 * An empty string means no error is drawn; it is set only by a failed commit and is not
	 * cleared by a rebuild.
	 */
	private String errorKey = "";

	public SpawnRuleEditScreen(Screen parent, RuleSession session, SpawnRule target,
							   boolean isNew, Runnable onSaved) {
		super(Component.m_237115_(isNew
				? "gui.encounterdirector.edit.title.new"
				: "gui.encounterdirector.edit.title.edit"));

		this.parent = parent;
		this.session = session;
		this.target = target;
		// Taking the copy once here means rebuilds keep editing the same scratch rule, and Cancel
		// simply discards it.
		this.scratch = target.copy();
		this.isNew = isNew;
		this.onSaved = onSaved;
	}

	@Override
	protected void m_7856_() {
		// Clearing the cache makes each rebuild compute a fresh Layout instead of reusing the one
		// from the previous build.
		layout = null;
		Layout l = layout();
		// The label column fits every label, the condition rows included, capped
		// at half the inner width, so it does not change when the section opens.
		List<String> labelKeys = new ArrayList<>(List.of(
				"gui.encounterdirector.edit.label.mob",
				"gui.encounterdirector.edit.label.spawn",
				"gui.encounterdirector.edit.label.action",
				"gui.encounterdirector.edit.label.priority",
				"gui.encounterdirector.edit.label.note"));
		labelKeys.addAll(ConditionRows.LABEL_KEYS);
		labelW = FormList.labelWidth(f_96547_, l.innerW() / 2, labelKeys);
		int fw = Layout.formFieldWidth(l.contentW(), labelW);
		// Two half fields plus a 6 px gap fill one field: with fw 200, halfW is 97, and the second
		// widget starts at offset 103 and ends at 200.
		int halfW = (fw - 6) / 2;

		int listTop = l.contentTop() + 26;
		// Leaves 20 px between the bottom of the list and the footer.
		int listH = l.footerY() - listTop - 20;
		list = new FormList(f_96541_, l.contentW(), listH, listTop);
		list.m_93507_(l.contentX());

		list.add(section("identity"));
		mobBox = autoBox(fw - PICK_W - 2, scratch.mobId, v -> scratch.mobId = v,
				SpawnRuleEditScreen::mobIds);
		mobBox.m_257771_(Component.m_237115_("gui.encounterdirector.edit.hint.mob"));
		list.add(row("mob", List.of(mobBox,
				picker("gui.encounterdirector.edit.label.mob",
						() -> scratch.mobId, v -> scratch.mobId = v,
						SpawnRuleEditScreen::mobIds,
						MobBrowserScreen.mobDecorator())),
				new int[]{0, fw - PICK_W}));

		// MobSpawnType is a vanilla enum, so the value set is known statically.
		List<String> spawnTypes = new ArrayList<>();
		// The empty entry stands for "no spawn type", so normalising an unknown value falls back
		// to it and the button shows the default label.
		spawnTypes.add("");
		for (MobSpawnType t : MobSpawnType.values()) spawnTypes.add(t.name());
		String selectedSpawnType = normaliseSpawnType(scratch.spawnType, spawnTypes);
		spawnTypeButton = FlatButton.normal(
						selectedSpawnType.isEmpty()
								? Component.m_237115_("gui.encounterdirector.edit.spawntype.default")
								: Component.m_237113_(selectedSpawnType),
						b -> f_96541_.m_91152_(new RegistryPickerScreen(this,
								Component.m_237115_("gui.encounterdirector.edit.label.spawn"),
								selectedSpawnType,
								() -> spawnTypes.stream()
										.filter(v -> !v.isEmpty()).toList(),
								v -> {
									// The picker writes the scratch rule and then rebuilds, which
									// reruns normalisation and relabels the button with the new
									// value.
									scratch.spawnType = v;
									m_232761_();
								})))
				.bounds(0, 0, fw, 18).build();
		list.add(row("spawn", List.of(spawnTypeButton), new int[]{0}));

		// Folded by default; the section header shows how many conditions are set.
		list.add(conditionSection(ConditionRows.countSet(scratch)));
		conditions = new ConditionRows(scratch, this, session);
		// The rows are created on every build but added to the list only while the section is
		// open; they read and commit the same scratch rule either way.
		if (conditionsOpen) conditions.addTo(list(), labelW, fw, halfW);

		list.add(section("outcome"));
		// Fixed-size cycler; colouring keeps the choice readable.
		actionButton = FlatCycleButton.builder((SpawnRule.Action a) ->
						Component.m_237115_("gui.encounterdirector.edit.action."
								+ a.name().toLowerCase(Locale.ROOT)))
				.withValues(SpawnRule.Action.values())
				.withInitialValue(scratch.action)
				.withColor(a -> switch (a) {
					case ALLOW, KEEP -> Style.OK;
					case DENY, DESPAWN -> Style.BAD;
					case RATE -> Style.WARN;
				})
				.create(0, 0, halfW, 18, Component.m_237113_("Action"),
						(b, v) -> {
							scratch.action = v;
							rateBox.m_94186_(v == SpawnRule.Action.RATE);
						});
		// An empty or invalid entry gives 100 before clamping; the filter below allows at most
		// three digits, so typing 999 is stored as 100.
		rateBox = box(halfW, String.valueOf(scratch.rate), v -> scratch.rate =
				clamp(parseIntOr(v, 100)));
		rateBox.m_94153_(s -> s.isEmpty() || s.matches("\\d{1,3}"));
		rateBox.m_257771_(Component.m_237115_("gui.encounterdirector.edit.hint.rate"));
		rateBox.m_94186_(scratch.action == SpawnRule.Action.RATE);
		list.add(row("action", List.of(actionButton, rateBox), new int[]{0, halfW + 6}));

		priorityBox = box(halfW, String.valueOf(scratch.priority),
				v -> scratch.priority = parseIntOr(v, 0));
		// Allows a lone "-" so a negative number can be typed; parseIntOr turns "-" or an empty
		// box into 0.
		priorityBox.m_94153_(s -> s.isEmpty() || s.equals("-") || s.matches("-?\\d{1,6}"));
		list.add(row("priority", List.of(priorityBox,
				FlatCycleButton.onOffBuilder(scratch.enabled)
						.create(0, 0, halfW, 18, Component.m_237113_("Enabled"),
								(b, v) -> scratch.enabled = v)),
				new int[]{0, halfW + 6}));

		noteBox = box(fw, scratch.note, v -> scratch.note = v);
		noteBox.m_94199_(128);
		noteBox.m_257771_(Component.m_237115_("gui.encounterdirector.edit.hint.note"));
		list.add(row("note", List.of(noteBox), new int[]{0}));

		m_142416_(list);

		// Footer actions.
		int by = l.footerY() + 5;
		int bw = 74;
		m_142416_(FlatButton.normal(CommonComponents.f_130656_, b -> m_7379_())
				.bounds(l.right() - bw - 8, by, bw, 20).build());
		m_142416_(FlatButton.primary(Component.m_237113_(isNew ? "Add to draft" : "Apply to draft"),
						b -> commit())
				.bounds(l.right() - bw - 124, by, 112, 20).build());

		// Left-side tools act on the scratch rule directly; the probe is only
		// offered while connected to a server.
		int leftX = l.x() + 8;
		if (f_96541_ != null && f_96541_.m_91403_() != null) {
			m_142416_(FlatButton.normal(Component.m_237115_("gui.encounterdirector.probe.button"),
							b -> ClientNetworkHandlers.probeRule(scratch))
					.bounds(leftX, by, 72, 20).build());
			// Moves the copy button right by the probe's width plus 4 px; without the probe it
			// starts at the left edge.
			leftX += 76;
		}
		// Copies the scratch rule to the clipboard as JSON.
		m_142416_(FlatButton.normal(Component.m_237115_("gui.encounterdirector.copy_json"),
						b -> RuleClipboard.copy(scratch))
				.bounds(leftX, by, 72, 20).build());
	}

	private Layout layout() {
		// Built lazily with a fixed width of 400, so render and background calls reuse the layout
		// of the last build.
		if (layout == null) layout = Layout.of(f_96543_, f_96544_, 400, 0);
		return layout;
	}

	private FormList.Row row(String labelKey, List<AbstractWidget> widgets, int[] offsets) {
		return new FormList.Row(
				Component.m_237115_("gui.encounterdirector.edit.label." + labelKey),
				labelW, widgets, offsets,
				help("gui.encounterdirector.edit.desc." + labelKey));
	}

	/** The lang description for a key, or null when absent. */
	private static Component help(String key) {
		// Rows whose description key has no translation get a null help instead of showing the raw
		// key.
		return I18n.m_118936_(key) ? Component.m_237115_(key) : null;
	}

	private EditBox box(int w, String value, Consumer<String> sink) {
		EditBox b = new EditBox(f_96547_, 0, 0, w, 18, Component.m_237119_());
		b.m_94199_(256);
		// A null value becomes an empty box; the sink is attached after the initial text is set.
		b.m_94144_(value == null ? "" : value);
		if (sink != null) b.m_94151_(sink);
		return b;
	}

	private AutoCompleteEditBox autoBox(int w, String value,
										  Consumer<String> sink,
										  Supplier<List<String>> idSupplier) {
		AutoCompleteEditBox b = new AutoCompleteEditBox(f_96547_, w, 18, Component.m_237119_(), idSupplier);
		b.m_94199_(256);
		b.m_94144_(value == null ? "" : value);
		if (sink != null) b.m_94151_(sink);
		return b;
	}

	private Button picker(String titleKey,
						  Supplier<String> get,
						  Consumer<String> set,
						  Supplier<List<String>> source) {
		return picker(titleKey, get, set, source, null);
	}

	private Button picker(String titleKey,
						  Supplier<String> get,
						  Consumer<String> set,
						  Supplier<List<String>> source,
						  RegistryPickerScreen.Decorator decorator) {
		return FlatButton.normal(Component.m_237113_("..."), b -> {
					if (f_96541_ != null) {
						// get.get() runs at click time, so the picker opens on the current scratch
						// value rather than on the value at build time.
						f_96541_.m_91152_(new RegistryPickerScreen(this,
								Component.m_237115_(titleKey), get.get(), source,
								picked -> {
									set.accept(picked);
									// A pick goes into the scratch rule but not into the mob box's
									// text, so the box is refreshed from the scratch rule.
									syncBoxesFromScratch();
								}, decorator));
					}
				})
				.bounds(0, 0, PICK_W, 18).build();
	}

	private void syncBoxesFromScratch() {
		if (mobBox != null) mobBox.m_94144_(nz(scratch.mobId));
	}

	private void commit() {
		// Normalisation runs before validation so that whitespace alone counts as an empty mob id
		// and passes the pattern check.
		scratch.mobId = nz(scratch.mobId).trim();
		scratch.note = nz(scratch.note).trim();
		// Pending condition input is written into the scratch rule before it is validated.
		conditions.commit();
		scratch.rate = clamp(scratch.rate);

		String conditionError = conditions.validate();
		if (conditionError != null) {
			errorKey = conditionError;
			// On any failure the target is untouched and the screen stays open showing the error.
			return;
		}
		if (!scratch.mobId.isEmpty() && !isValidMobPattern(scratch.mobId)) {
			errorKey = "gui.encounterdirector.edit.error.mob";
			return;
		}

		// The target changes only here; onSaved runs after the copy, and the screen then returns
		// to the parent.
		target.assignFrom(scratch);
		if (onSaved != null) onSaved.run();
		m_7379_();
	}

	/**
	 * Checks the shape of a mob pattern: {@code *}, {@code namespace:*}, or a
	 * parseable resource location with a namespace. Registry membership is not
	 * checked here.
	 */
	private static boolean isValidMobPattern(String s) {
		if (s.equals("*")) return true;
		int colon = s.indexOf(':');
		// Rejects a missing namespace or path: ":zombie" (colon at 0) and "minecraft:" (colon
		// last) both fail.
		if (colon <= 0 || colon == s.length() - 1) return false;
		// "minecraft:*" is accepted as a whole-namespace wildcard without being parsed as a
		// resource location.
		if (s.endsWith(":*")) return true;
		// Any other value with a namespace, such as "minecraft:zombie", is accepted only if it
		// parses as a resource location.
		return ResourceLocation.m_135820_(s) != null;
	}

	private static String normaliseSpawnType(String raw, List<String> allowed) {
		if (raw == null) return "";
		// " zombie_spawn " would become "ZOMBIE_SPAWN"; anything not in the allowed list maps to
		// "" (the default).
		String v = raw.trim().toUpperCase(Locale.ROOT);
		return allowed.contains(v) ? v : "";
	}

	private static int clamp(int rate) {
		// Keeps the rate in 0..100: 150 becomes 100 and -5 becomes 0.
		return Math.max(0, Math.min(100, rate));
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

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

	private static int parseIntOr(String s, int fallback) {
		if (s == null) return fallback;
		s = s.trim();
		// A blank value or a lone minus sign gives the fallback instead of throwing; overflow is
		// caught the same way.
		if (s.isEmpty() || s.equals("-")) return fallback;
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** Mob id suggestions. */
	private static List<String> mobIds() {
		return MobBrowserScreen.spawnableIds();
	}

	// --- chrome -------------------------------------------------------------

	@Override
	public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		super.m_88315_(g, mouseX, mouseY, partialTick);
		Layout l = layout();
		// The summary and its warning are rebuilt from the scratch rule on every frame, so they
		// follow unsaved edits.
		Style.summary(g, f_96547_, l, RuleSummary.of(scratch), RuleSummary.warning(scratch));
		if (!errorKey.isEmpty()) {
			Style.formError(g, f_96547_, l, Component.m_237115_(errorKey).getString());
		}
	}

	@Override
	public void m_280273_(GuiGraphics g) {
		super.m_280273_(g);
		Layout l = layout();
		Style.panel(g, l.x(), l.y(), l.w(), l.h());
		Style.header(g, f_96547_, l.x(), l.w(), l.y(), Layout.HEADER_H, this.f_96539_,
				Component.m_237110_("gui.encounterdirector.edit.id", scratch.id));
		Style.footer(g, l.x(), l.w(), l.footerY(), l.footerH());
	}

	@Override
	public void m_7379_() {
		// Leaves by returning to the parent without writing the scratch rule, which is why Cancel
		// changes nothing.
		if (f_96541_ != null) f_96541_.m_91152_(parent);
	}

	private FormList.Section section(String key) {
		return new FormList.Section(
				Component.m_237115_("gui.encounterdirector.section." + key), 0, true, null);
	}

	/** The collapsible condition section; its toggle flips the open state and rebuilds the screen. */
	private FormList.Section conditionSection(int setCount) {
		return new FormList.Section(
				Component.m_237115_("gui.encounterdirector.section.where"),
				setCount, conditionsOpen,
				() -> {
					conditionsOpen = !conditionsOpen;
					m_232761_();
				});
	}
}
