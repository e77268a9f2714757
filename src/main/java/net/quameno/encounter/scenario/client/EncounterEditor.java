package net.quameno.encounter.scenario.client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.quameno.encounter.client.gui.DirectorScreen;
import net.quameno.encounter.client.gui.FlatButton;
import net.quameno.encounter.client.gui.Layout;
import net.quameno.encounter.client.gui.RegistryPickerScreen;
import net.quameno.encounter.client.gui.Sidebar;
import net.quameno.encounter.client.gui.Style;
import net.quameno.encounter.network.port.PacketDistributor;
import net.quameno.encounter.scenario.EncounterCatalog;
import net.quameno.encounter.scenario.EncounterDefinition;
import net.quameno.encounter.scenario.QuestBridge;
import net.quameno.encounter.scenario.QuestPresets;
import net.quameno.encounter.scenario.net.EncounterNetwork;

/**
 * Editor for the server's encounter pack. request asks the server for the catalog; each reply
 * opens this screen, or updates it when it is already open. Edits stay local until Save sends the
 * whole pack with the revision it was loaded at, so a save made from an older catalog is refused.
 * Outside a world it edits the local encounters.json, which a world validates when it loads it.
 */
public final class EncounterEditor extends DirectorScreen {
    /**
     * The prefix of every translation key the editor uses.
     */
    private static final String K = "gui.encounterdirector.encounters.";
    private static final int ROW_H = 16;
    /**
     * A row is 16 high, with a 2-pixel gap before the next one.
     */
    private static final int ROW_PITCH = 18;

    /** Which quest link id a preset asks for, by the words its next step names it with. */
    private enum Slot {
        /**
         * Each text must appear word for word in QuestPresets.nextStep, since slots() finds slots
         * by substring.
         */
        START("Start quest"), REQUIRED("Required quest"), TASK("Completion task"), QUEST("Completion quest");

        private final String words;

        Slot(String words) { this.words = words; }
    }

    /** A wrapped line of the text under the list. */
    private record Line(FormattedCharSequence text, int colour) {}

    private final Screen parent;
    private EncounterDefinition.Pack pack = new EncounterDefinition.Pack();
    private int revision;
    private String status = "";
    private String error = "";
    private Component notice;
    /** The notice, the server's status and the error, wrapped to the panel at each init. */
    private final List<Line> info = new ArrayList<>();
    /** Opened outside a world: Save writes the local file; Start, Stop and Refresh do nothing. */
    private boolean local;
    private String selected = "";
    /**
     * Set by local edits; a reply replaces the pack only when nothing is unsaved or when it
     * answers a successful save. Back discards the edits.
     */
    private boolean dirty;
    /**
     * True from a remote Save until the next reply, so that reply may replace the pack despite
     * dirty.
     */
    private boolean saving;
    /** Index into QuestPresets.ALL of the preset last applied to the selected encounter. */
    private int preset = -1;
    /**
     * Clamped at each init, so a shrunk list or window never leaves it past the last page.
     */
    private int page;
    private Layout layout;
    private Sidebar sidebar;
    private int listTop;

    private EncounterEditor(Screen parent) {
        super(Component.m_237115_(K + "title"));
        this.parent = parent;
    }

    /** Asks the server for the catalog, whose reply opens the editor; offline it opens on the local file. */
    public static void request() {
        Minecraft mc = Minecraft.m_91087_();
        // The server reads no revision for "open"; the reply carries the current one.
        if (mc.m_91403_() != null) {
            // Revision 0 is a placeholder; the server does not read it for "open".
            PacketDistributor.sendToServer(new EncounterNetwork.Request("open", 0, "", ""));
            return;
        }
        // The editor returns to the current screen on Back.
        EncounterEditor editor = new EncounterEditor(mc.f_91080_);
        editor.local = true;
        editor.status = Component.m_237115_(K + "local").getString();
        try {
            // read parses and validates; no registry is available offline, so unknown ids go
            // through until a world loads the file.
            editor.pack = EncounterCatalog.read();
        } catch (IOException | IllegalArgumentException e) {
            editor.error = String.valueOf(e.getMessage());
        }
        mc.m_91152_(editor);
    }

    /** Runs on the client thread for every reply of the server. */
    public static void receive(EncounterNetwork.Reply reply) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof EncounterEditor editor) {
            editor.accept(reply);
            // An open editor takes the reply in place and keeps its selection, page and notice.
            editor.m_232761_();
            return;
        }
        EncounterEditor editor = new EncounterEditor(mc.f_91080_);
        editor.accept(reply);
        mc.m_91152_(editor);
    }

    private void accept(EncounterNetwork.Reply reply) {
        status = reply.status();
        error = reply.error();
        // This reads as !dirty || (saving && error.isEmpty()). A status reply or a failed save
        // keeps unsaved edits, while the reply to a successful save replaces them.
        if (!dirty || saving && error.isEmpty()) {
            revision = reply.revision();
            try {
                pack = EncounterCatalog.parse(reply.json());
            } catch (IllegalArgumentException e) {
                // A reply whose JSON does not parse shows an empty pack with the parse error,
                // rather than a stale pack.
                pack = new EncounterDefinition.Pack();
                error = String.valueOf(e.getMessage());
            }
            dirty = false;
        }
        // Every reply ends a pending save, whether it succeeded or not.
        saving = false;
    }

    private EncounterDefinition current() {
        // The selection is kept by id, so it survives a reply that reorders the pack.
        for (EncounterDefinition d : pack.encounters) if (d.id.equals(selected)) return d;
        // Without a valid selection the first encounter is selected, so the controls have a target.
        if (pack.encounters.isEmpty()) return null;
        selected = pack.encounters.get(0).id;
        preset = -1;
        return pack.encounters.get(0);
    }

    @Override
    protected void m_7856_() {
        EncounterDefinition d = current();
        sidebar = new Sidebar();
        sidebar.heading(d == null ? Component.m_237115_(K + "none_selected").getString() : d.id);
        List<AbstractWidget> controls = new ArrayList<>();
        controls.add(FlatButton.normal(Component.m_237115_(d != null && d.enabled ? K + "turn_off" : K + "turn_on"), b -> {
            d.enabled = !d.enabled;
            dirty = true;
            m_232761_();
        }).bounds(0, 0, Sidebar.FIELD_W, 18).build());
        controls.add(FlatButton.normal(Component.m_237115_(K + "use_zone"), b -> useZone(d))
                .bounds(0, 0, Sidebar.FIELD_W, 18).build());
        controls.add(FlatButton.normal(Component.m_237115_(K + "preset"), b -> nextPreset(d))
                .bounds(0, 0, Sidebar.FIELD_W, 18).build());
        if (QuestBridge.available()) {
            FlatButton quest = FlatButton.normal(questLabel(d), b -> pickQuest(d))
                    .bounds(0, 0, Sidebar.FIELD_W, 18).build();
            // The quest picker fills the ids the chosen preset asks for, so it waits for a preset.
            quest.f_93623_ = preset >= 0;
            controls.add(quest);
        }
        FlatButton start = FlatButton.primary(Component.m_237115_(K + "start"), b -> send("start", "", d.id))
                .bounds(0, 0, 48, 18).build();
        FlatButton stop = FlatButton.danger(Component.m_237115_(K + "stop"), b -> send("stop", "", d.id))
                .bounds(0, 0, 48, 18).build();
        for (AbstractWidget w : controls) sidebar.field(w);
        sidebar.pair(start, stop);
        controls.add(start);
        controls.add(stop);
        // Every handler above uses d, so with no encounter selected each control's flag is
        // cleared, as the quest button's is without a preset.
        for (AbstractWidget w : controls) w.f_93623_ &= d != null;

        layout = Layout.of(f_96543_, f_96544_, 520, sidebar.requiredHeight());
        Layout l = layout;
        listTop = l.contentTop() + 4;
        if (l.hasSidebar()) {
            sidebar.place(l).forEach(w -> m_142416_(w));
        } else {
            // Without room for the rail the same controls sit in rows of three above the list.
            int w = (l.innerW() - 8) / 3;
            for (int i = 0; i < controls.size(); i++) {
                AbstractWidget c = controls.get(i);
                c.m_252865_(l.innerX() + i % 3 * (w + 4));
                c.m_253211_(listTop + i / 3 * 20);
                c.m_93674_(w);
                m_142416_(c);
            }
            // The row count rounds up: 7 controls take (7+2)/3 = 3 rows, which is 60 pixels.
            listTop += (controls.size() + 2) / 3 * 20;
        }

        // At least one list row is reserved above the text. Each text line is 10 pixels high.
        wrapInfo(l.innerW(), (l.footerY() - 6 - listTop - ROW_PITCH) / 10);
        int rows = Math.max(1, (infoTop() - 2 - listTop) / ROW_PITCH);
        // Rounds up: 25 encounters at 10 rows give 3 pages; an empty pack still has 1 page.
        int pages = Math.max(1, (pack.encounters.size() + rows - 1) / rows);
        page = Math.max(0, Math.min(page, pages - 1));
        for (int i = page * rows, y = listTop; i < Math.min(pack.encounters.size(), (page + 1) * rows); i++, y += ROW_PITCH) {
            EncounterDefinition e = pack.encounters.get(i);
            Component label = Component.m_237110_(K + (e.enabled ? "row.on" : "row.off"), e.id);
            // The selected row is a primary button with a no-op handler, so pressing it again
            // changes nothing.
            FlatButton.Builder row = e.id.equals(selected)
                    ? FlatButton.primary(label, b -> {})
                    : FlatButton.normal(label, b -> {
                        selected = e.id;
                        // A new selection forgets the preset, so the quest picker waits again
                        // until a preset is chosen for this encounter.
                        preset = -1;
                        notice = null;
                        m_232761_();
                    });
            m_142416_(row.bounds(l.innerX(), y, l.innerW(), ROW_H).build());
        }

        int by = l.footerY() + 5;
        int bw = 74;
        if (pages > 1) {
            FlatButton previous = FlatButton.normal(Component.m_237113_("\u2039"), b -> { page--; m_232761_(); })
                    .bounds(l.x() + 8, by, 20, 20).build();
            FlatButton next = FlatButton.normal(Component.m_237113_("\u203a"), b -> { page++; m_232761_(); })
                    .bounds(l.x() + 32, by, 20, 20).build();
            previous.f_93623_ = page > 0;
            next.f_93623_ = page < pages - 1;
            m_142416_(previous);
            m_142416_(next);
        }
        m_142416_(FlatButton.normal(Component.m_237115_(K + "back"), b -> m_7379_())
                .bounds(l.right() - bw - 8, by, bw, 20).build());
        m_142416_(FlatButton.primary(Component.m_237115_(K + "save"), b -> save())
                .bounds(l.right() - bw * 2 - 12, by, bw, 20).build());
        m_142416_(FlatButton.normal(Component.m_237115_(K + "refresh"), b -> send("status", "", ""))
                .bounds(l.right() - bw * 3 - 16, by, bw, 20).build());
    }

    /** Top of the text under the list, which ends just above the footer. */
    private int infoTop() {
        return layout.footerY() - 6 - info.size() * 10;
    }

    /** Wraps the notice and the error in full, and as much of the status as the other lines leave room for. */
    private void wrapInfo(int width, int maxLines) {
        // The error is collected first but added last, so it is counted against maxLines before
        // any status line is taken.
        info.clear();
        List<Line> tail = new ArrayList<>();
        if (!error.isEmpty())
            for (FormattedCharSequence line : f_96547_.m_92923_(Component.m_237113_(error), width))
                tail.add(new Line(line, Style.BAD));
        if (notice != null)
            for (FormattedCharSequence line : f_96547_.m_92923_(notice, width)) info.add(new Line(line, Style.ACCENT));
        for (String part : status.isEmpty() ? new String[0] : status.split("\n"))
            for (FormattedCharSequence line : f_96547_.m_92923_(Component.m_237113_(part), width))
                if (info.size() + tail.size() < maxLines) info.add(new Line(line, Style.TEXT_DIM));
        info.addAll(tail);
    }

    private void useZone(EncounterDefinition d) {
        if (ZoneSelection.apply(d)) {
            dirty = true;
            notice = Component.m_237115_(K + "zone_applied");
        } else {
            notice = Component.m_237115_(K + "zone_missing");
        }
        m_232761_();
    }

    /** Each press applies the next preset to the link, which leaves the link off until its ids are picked. */
    private void nextPreset(EncounterDefinition d) {
        // The first press goes from -1 to preset 0. QuestPresets.ALL must not be empty, or the
        // modulo divides by zero.
        preset = (preset + 1) % QuestPresets.ALL.size();
        String name = QuestPresets.ALL.get(preset).name();
        // Overwrites the encounter's link with the preset, whatever ids it held before.
        QuestPresets.apply(d.ftbQuests, name);
        dirty = true;
        notice = Component.m_237113_(name + ": " + QuestPresets.nextStep(name));
        m_232761_();
    }

    /** The ids each preset's next step asks for, in that order. */
    private static List<Slot> slots(String preset) {
        String step = QuestPresets.nextStep(preset);
        List<Slot> wanted = new ArrayList<>();
        // The result follows the Slot declaration order, not the order in which the words appear
        // in the step.
        for (Slot s : Slot.values()) if (step.contains(s.words)) wanted.add(s);
        return wanted;
    }

    private static String get(EncounterDefinition.QuestLink link, Slot slot) {
        return switch (slot) {
            case START -> link.startQuestId;
            case REQUIRED -> link.requiredQuestId;
            case TASK -> link.completionTaskId;
            case QUEST -> link.completionQuestId;
        };
    }

    private static void set(EncounterDefinition.QuestLink link, Slot slot, String id) {
        switch (slot) {
            case START -> link.startQuestId = id;
            case REQUIRED -> link.requiredQuestId = id;
            case TASK -> link.completionTaskId = id;
            case QUEST -> link.completionQuestId = id;
        }
    }

    /** The first id the preset still lacks, or its first id when all are set. */
    private Slot nextSlot(EncounterDefinition d) {
        List<Slot> wanted = slots(QuestPresets.ALL.get(preset).name());
        for (Slot s : wanted) if (get(d.ftbQuests, s).isEmpty()) return s;
        // The preset's next step must name at least one slot, or get(0) throws.
        return wanted.get(0);
    }

    private Component questLabel(EncounterDefinition d) {
        if (d == null || preset < 0) return Component.m_237115_(K + "quest.none");
        Slot slot = nextSlot(d);
        String id = get(d.ftbQuests, slot);
        return Component.m_237110_(K + "quest." + slot.name().toLowerCase(Locale.ROOT), id.isEmpty() ? "-" : id);
    }

    /** Picks the next id from FTB Quests' list and switches the link on once every id is set. */
    private void pickQuest(EncounterDefinition d) {
        Slot slot = nextSlot(d);
        // A completion task is picked from FTB Quests' tasks; every other slot is picked from its
        // quests.
        boolean task = slot == Slot.TASK;
        List<QuestBridge.Choice> choices = QuestBridge.choices(task);
        f_96541_.m_91152_(new RegistryPickerScreen(this, Component.m_237115_(K + (task ? "pick_task" : "pick_quest")),
                get(d.ftbQuests, slot), () -> choices.stream().map(QuestBridge.Choice::id).toList(), id -> {
                    // An empty pick leaves the link unchanged.
                    if (id.isEmpty()) return;
                    set(d.ftbQuests, slot, id);
                    dirty = true;
                    List<Slot> wanted = slots(QuestPresets.ALL.get(preset).name());
                    // The link is switched on only once every wanted id is set. It is never
                    // switched off here.
                    if (wanted.stream().noneMatch(s -> get(d.ftbQuests, s).isEmpty())) {
                        d.ftbQuests.enabled = true;
                        notice = Component.m_237115_(K + "link_enabled");
                    }
                }, new RegistryPickerScreen.Decorator() {
                    @Override public ItemStack icon(String id) { return null; }
                    @Override public String name(String id) {
                        for (QuestBridge.Choice c : choices) if (c.id().equals(id)) return c.title();
                        return null;
                    }
                }, false));
    }

    private void save() {
        String json = EncounterCatalog.JSON.toJson(pack);
        // The request payload carries at most this much; the server's own check would come too late.
        if (json.length() > EncounterCatalog.MAX_JSON) {
            error = Component.m_237110_(K + "too_large", json.length(), EncounterCatalog.MAX_JSON).getString();
        } else if (local) {
            // Checked as the server parses it; its registry check waits for a world to load the file.
            try {
                EncounterCatalog.write(EncounterCatalog.path(), EncounterCatalog.parse(json));
                dirty = false;
                error = "";
            } catch (IOException | IllegalArgumentException e) {
                error = String.valueOf(e.getMessage());
            }
        } else {
            // Set before sending, so the reply to this save may replace the pack even though it is
            // dirty.
            saving = true;
            send("save", json, "");
        }
        m_232761_();
    }

    private void send(String operation, String json, String encounter) {
        // In local mode, Start, Stop and Refresh send nothing. Save writes the file instead of
        // calling this.
        if (local) return;
        if (f_96541_.m_91403_() == null) {
            error = Component.m_237115_(K + "offline").getString();
            // No reply will come, so the pending save is cleared here rather than in accept.
            saving = false;
            m_232761_();
            return;
        }
        PacketDistributor.sendToServer(new EncounterNetwork.Request(operation, revision, json, encounter));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(g, mouseX, mouseY, partialTick);
        Layout l = layout;
        // The layout is null until the first init.
        if (l == null) return;
        if (pack.encounters.isEmpty())
            Style.clipped(g, f_96547_, Component.m_237115_(K + "empty").getString(), l.innerX(), listTop + 4, l.innerW(), Style.TEXT_DIM);
        int y = infoTop();
        for (Line line : info) {
            g.m_280649_(f_96547_, line.text(), l.innerX(), y, line.colour(), false);
            y += 10;
        }
    }

    /** Ctrl+S saves, as in the automation manager. */
    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        // Key 83 is S and modifier bit 2 is Ctrl.
        if (key == 83 && (modifiers & 2) != 0) {
            save();
            return true;
        }
        return super.m_7933_(key, scanCode, modifiers);
    }

    @Override
    public void m_280273_(GuiGraphics g) {
        super.m_280273_(g);
        Layout l = layout;
        if (l == null) return;
        Style.panel(g, l.x(), l.y(), l.w(), l.h());
        Style.header(g, f_96547_, l.x(), l.w(), l.y(), 20, f_96539_,
                Component.m_237110_(K + "count", pack.encounters.size(), revision)
                        .m_6881_().m_7220_(Component.m_237113_(dirty ? " *" : "")));
        sidebar.render(g, f_96547_);
        Style.footer(g, l.x(), l.w(), l.footerY(), l.footerH());
    }

    /** Back returns to the screen the editor was opened from; unsaved edits are dropped. */
    @Override
    public void m_7379_() {
        if (f_96541_ != null) f_96541_.m_91152_(parent);
    }
}
