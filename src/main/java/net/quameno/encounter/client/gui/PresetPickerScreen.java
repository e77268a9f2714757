/*
 * Shows a fixed list of rule presets. Clicking a row selects it and enables Use, and Use runs the
 * preset's action, which builds a fresh rule from PresetRules and opens the matching edit screen.
 * That edit screen gets a callback that adds the rule to the session and marks it dirty. It also
 * gets a return screen from destination, which reuses the parent when the parent is already the
 * right list screen. The footer also returns to the parent and exports or imports all rules
 * through RuleClipboard.
 */
package net.quameno.encounter.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.quameno.encounter.config.LootRule;
import net.quameno.encounter.config.SpawnRule;
import net.quameno.encounter.config.SpawnerRule;

public class PresetPickerScreen extends DirectorScreen {
    private final Screen parent;
    private final RuleSession session;
    private PresetList list;
    private Button useButton;

    /**
     * category picks the row's tag colour and, through destination, the return screen; a null
     * apply makes Use do nothing.
     */
    public record Preset(Component title, Component desc, String category, Runnable apply) {}

    public PresetPickerScreen(Screen parent, RuleSession session) {
        super(Component.m_237115_("gui.encounterdirector.presets.title"));
        this.parent = parent;
        this.session = session;
    }

    @Override
    protected void m_7856_() {
        Layout l = Layout.of(f_96543_, f_96544_, 460, 0);
        int listTop = l.contentTop() + 19;
        list = new PresetList(this.f_96541_, l.contentW(),
                l.footerY() - listTop, listTop, 34, () -> useButton.f_93623_ = true);
        list.m_93507_(l.contentX());
        populatePresets();
        m_142416_(list);

        // With bw 84, the button at right - 92 returns to the parent, and Use sits at right - 180,
        // ending 4 pixels before it.
        int by = l.footerY() + 5, bw = 84;
        m_142416_(FlatButton.normal(CommonComponents.f_130656_, b -> m_7379_())
                .bounds(l.right() - bw - 8, by, bw, 20).build());
        useButton = FlatButton.primary(Component.m_237115_("gui.encounterdirector.presets.use"), b -> useSelected())
                .bounds(l.right() - bw * 2 - 12, by, bw, 20).build();
        // Use stays disabled until the first row click, and nothing here disables it again.
        useButton.f_93623_ = false;
        m_142416_(useButton);
        m_142416_(FlatButton.normal(Component.m_237113_("Export All"),
                        b -> RuleClipboard.exportAll(session))
                .bounds(l.x() + 8, by, 76, 20).build());
        m_142416_(FlatButton.normal(Component.m_237113_("Import All"),
                        b -> { if (RuleClipboard.importAll(session)) m_7379_(); })
                .bounds(l.x() + 88, by, 76, 20).build());
    }

    private void useSelected() {
        // Does nothing when there is no list, no selection or no apply action.
        PresetEntry sel = list == null ? null : list.m_93511_();
        if (sel != null && sel.preset.apply() != null) sel.preset.apply().run();
    }

    private Screen destination(String category) {
        // Reusing a parent of the right type means leaving the editor returns to the existing
        // list; otherwise a new list screen is built whose own back target is the parent. An
        // unknown category throws.
        return switch (category) {
            case "SPAWN" -> parent instanceof SpawnControlScreen ? parent : new SpawnControlScreen(parent, session);
            case "SPAWNER" -> parent instanceof SpawnerListScreen ? parent : new SpawnerListScreen(parent, session);
            case "LOOT" -> parent instanceof LootListScreen ? parent : new LootListScreen(parent, session);
            default -> throw new IllegalArgumentException("Unknown preset category: " + category);
        };
    }

    private void populatePresets() {
        List<Preset> presets = new ArrayList<>();

        // 1 — SpawnRule: Block Creeper Natural Spawns
        presets.add(new Preset(
                Component.m_237113_("Block Creeper Natural Spawns"),
                Component.m_237113_("Blocks natural Creeper spawns in every dimension."),
                "SPAWN",
                () -> {
                    // The rule is built and destination is chosen each time the preset is applied,
                    // so using a preset twice gives two separate rule objects.
                    SpawnRule r = PresetRules.blockCreeper();
                    f_96541_.m_91152_(new SpawnRuleEditScreen(destination("SPAWN"), session, r, true, () -> { session.rules.add(r); session.markDirty(); }));
                }
        ));

        // 2 — SpawnRule: Thin Night Zombies (Rate 50%)
        presets.add(new Preset(
                Component.m_237113_("Thin Night Zombies (Rate 50%)"),
                Component.m_237113_("Halves natural Zombie spawn attempts at night."),
                "SPAWN",
                () -> {
                    SpawnRule r = PresetRules.thinNightZombies();
                    f_96541_.m_91152_(new SpawnRuleEditScreen(destination("SPAWN"), session, r, true, () -> { session.rules.add(r); session.markDirty(); }));
                }
        ));

        // 3 — SpawnRule: Zombie Crowd Culler (8 within 32 blocks)
        presets.add(new Preset(
                Component.m_237113_("Zombie Crowd Culler (8 within 32 blocks)"),
                Component.m_237113_("Despawns Zombies when 8+ Zombies are nearby; review before enabling."),
                "SPAWN",
                () -> {
                    SpawnRule r = PresetRules.zombieCrowdCuller();
                    f_96541_.m_91152_(new SpawnRuleEditScreen(destination("SPAWN"), session, r, true, () -> { session.rules.add(r); session.markDirty(); }));
                }
        ));

        // 4 — SpawnerRule: Night Blaze Ambush
        presets.add(new Preset(
                Component.m_237113_("Night Blaze Ambush (Spawner)"),
                Component.m_237113_("Spawns 1-2 Blazes in Overworld nights; bypasses vanilla mob rules."),
                "SPAWNER",
                () -> {
                    SpawnerRule r = PresetRules.nightBlazeAmbush();
                    f_96541_.m_91152_(new SpawnerRuleEditScreen(destination("SPAWNER"), session, r, true, () -> { session.spawners.add(r); session.markDirty(); }));
                }
        ));

        // 5 — LootRule: Guaranteed Wither Skeleton Skull
        presets.add(new Preset(
                Component.m_237113_("Guaranteed Wither Skeleton Skull"),
                Component.m_237113_("Forces a 100% skull drop on player kill."),
                "LOOT",
                () -> {
                    LootRule r = PresetRules.witherSkeletonSkull();
                    f_96541_.m_91152_(new LootRuleEditScreen(destination("LOOT"), session, r, true, () -> { session.loot.add(r); session.markDirty(); }));
                }
        ));

        // 6 — LootRule: Remove Zombie Rotten Flesh Drops
        presets.add(new Preset(
                Component.m_237113_("Remove Rotten Flesh from Zombie Drops"),
                Component.m_237113_("Removes Rotten Flesh dropped by Zombies; edit mob or item as needed."),
                "LOOT",
                () -> {
                    LootRule r = PresetRules.removeZombieRottenFlesh();
                    f_96541_.m_91152_(new LootRuleEditScreen(destination("LOOT"), session, r, true, () -> { session.loot.add(r); session.markDirty(); }));
                }
        ));

        // List order here is display order.
        for (Preset p : presets) {
            list.add(p);
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_280273_(GuiGraphics g) {
        super.m_280273_(g);
        // The header count reads the list's entries and shows 0 before the list exists.
        Layout l = Layout.of(f_96543_, f_96544_, 460, 0);
        Style.panel(g, l.x(), l.y(), l.w(), l.h());
        Style.header(g, f_96547_, l.x(), l.w(), l.y(), Layout.HEADER_H, f_96539_,
                Component.m_237113_("Presets: " + (list != null ? list.getPresetCount() : 0)));
        Style.clipped(g, f_96547_, "Select a preset, edit and save the rule, then Save all.",
                l.contentX() + 6, l.contentTop() + 5, l.contentW() - 12, Style.TEXT_DIM);
        Style.footer(g, l.x(), l.w(), l.footerY(), l.footerH());
    }

    @Override
    public void m_7379_() {
        // Returns to the parent; both the button beside Use and a successful import go through
        // this.
        if (f_96541_ != null) f_96541_.m_91152_(parent);
    }

    public static class PresetList extends ObjectSelectionList<PresetEntry> {
        /**
         * Run after every row click, whichever button was pressed.
         */
        private final Runnable onSelection;

        public PresetList(Minecraft mc, int width, int height, int y, int itemHeight, Runnable onSelection) {
            super(mc, width, mc.m_91268_().m_85446_(), y, y + height, itemHeight);
            this.m_93488_(false);
            this.m_93496_(false);
            this.f_93394_ = false;
            this.onSelection = onSelection;
        }

        public int getPresetCount() {
            return this.m_5773_();
        }

        public void add(Preset p) {
            this.m_7085_(new PresetEntry(this, p));
        }

        @Override
        public int m_5759_() {
            return Layout.listRowWidth(this.f_93388_);
        }

        @Override
        protected int m_5756_() {
            return Layout.scrollbarX(getLeft(), this.f_93388_);
        }
    }

    public static class PresetEntry extends ObjectSelectionList.Entry<PresetEntry> {
        public final Preset preset;
        private final PresetList list;

        public PresetEntry(PresetList list, Preset preset) {
            this.list = list;
            this.preset = preset;
        }

        @Override
        public boolean m_6375_(double mx, double my, int button) {
            list.m_6987_(this);
            list.onSelection.run();
            return true;
        }

        @Override
        public void m_6311_(GuiGraphics g, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovering, float partialTick) {
            boolean selected = list.m_93511_() == this;
            Style.row(g, left, top, width, height, index, selected, hovering);

            Font font = Minecraft.m_91087_().f_91062_;
            int ty = top + 4;

            // SPAWN uses the accent colour, SPAWNER the warning colour, and any other category the
            // OK colour.
            int catCol = "SPAWN".equals(preset.category) ? Style.ACCENT :
                         "SPAWNER".equals(preset.category) ? Style.WARN : Style.OK;
            // The title starts 8 pixels after the tag width that Style.tag returns, and the
            // description sits 12 pixels lower, clipped to the row width less 12.
            int tagW = Style.tag(g, font, left + 4, ty, preset.category, catCol);

            // Draw title
            g.m_280614_(font, preset.title, left + tagW + 8, ty, Style.TEXT, false);

            // Draw description
            Style.clipped(g, font, preset.desc.getString(), left + 6, ty + 12, width - 12, Style.TEXT_DIM);
        }

        @Override
        public Component m_142172_() {
            return preset.title;
        }
    }
}
