package net.quameno.encounter.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.quameno.encounter.network.ClientNetworkHandlers;
import net.quameno.encounter.scenario.client.EncounterEditor;

/**
 * The rail on the left of a screen: nav buttons on top, then a filter stack.
 *
 * <p>Entries are described first and only positioned when {@link #place}
 * is called with a real {@link Layout}; draw-only entries (headings,
 * hairlines) are positioned the same way.
 */
public final class Sidebar {
    public static final int FIELD_W = 100;

    /** Two rail rhythms: NORMAL when the stack fits, COMPACT otherwise. */
    private record Metrics(int navPitch, int gap, int heading, int fieldPad,
                           int hairline, int topPad) {
        /**
         * Arguments are navPitch, gap, heading, fieldPad, hairline and topPad.
         */
        static final Metrics NORMAL = new Metrics(19, 10, 15, 5, 6, 6);
        static final Metrics COMPACT = new Metrics(18, 4, 11, 2, 4, 3);
    }

    /** The describe-then-place op vocabulary. */
    private sealed interface Op {}

    private record Nav(Component label, boolean current, Runnable onPress) implements Op {}
    private record Gap() implements Op {}
    private record Head(String text) implements Op {}
    private record Hair() implements Op {}
    private record Field(AbstractWidget widget) implements Op {}
    private record Pair(AbstractWidget left, AbstractWidget right) implements Op {}
    private record Row(List<AbstractWidget> widgets) implements Op {}

    /** A heading, or a hairline when text is null, to draw at a placed y. */
    private record Drawn(int y, String text) {}

    private final List<Op> ops = new ArrayList<>();
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private final List<Drawn> drawn = new ArrayList<>();
    private Layout layout;
    private boolean placed = false;

    public Sidebar nav(Component label, boolean current, Runnable onPress) {
        ops.add(new Nav(label, current, onPress));
        return this;
    }

    /** Breathing room. */
    public Sidebar gap() {
        ops.add(new Gap());
        return this;
    }

    public Sidebar heading(String text) {
        ops.add(new Head(text));
        return this;
    }

    public Sidebar hairline() {
        ops.add(new Hair());
        return this;
    }

    public Sidebar field(AbstractWidget widget) {
        ops.add(new Field(widget));
        return this;
    }

    /** Two half-width fields on one row. */
    public Sidebar pair(AbstractWidget left, AbstractWidget right) {
        ops.add(new Pair(left, right));
        return this;
    }

    public Sidebar row(AbstractWidget... widgets) {
        ops.add(new Row(List.of(widgets)));
        return this;
    }

    /** The shared section nav. Callers hop or navigate; the highlight and
     * the "current screen is not a link" rule live in {@link SidebarButton}. */
    public Sidebar sections(int currentIndex,
                            IntFunction<Runnable> hop,
                            Consumer<Runnable> externalNavigation) {
        // Called for its side effect on the local UI preferences.
        UiPreferences.local();
        String[] keys = {"mobs", "rules", "spawners", "loot"};
        for (int i = 0; i < keys.length; i++) {
            boolean current = i == currentIndex;
            nav(Component.m_237115_("gui.encounterdirector.nav." + keys[i]),
                    current, current ? null : hop.apply(i));
        }
        // Screens outside this family are opened through externalNavigation.
        nav(Component.m_237115_("gui.encounterdirector.nav.encounters"), false,
                () -> externalNavigation.accept(EncounterEditor::request));
        nav(Component.m_237113_("Automation"), false,
                () -> externalNavigation.accept(ClientNetworkHandlers::requestGameplayScreen));
        nav(Component.m_237113_("Tools"), false,
                () -> externalNavigation.accept(() -> Minecraft.m_91087_()
                        .m_91152_(new DirectorToolsScreen(Minecraft.m_91087_().f_91080_))));
        nav(Component.m_237113_("Guide"), false,
                () -> externalNavigation.accept(() -> Minecraft.m_91087_()
                        .m_91152_(new GameplayHelpScreen(Minecraft.m_91087_().f_91080_, "Mobs"))));
        return this;
    }

    /** The vertical space this sidebar needs at the COMPACT rhythm. */
    public int requiredHeight() {
        // COMPACT is the smallest rhythm, so this is the least height the stack can take.
        return height(Metrics.COMPACT);
    }

    private int height(Metrics m) {
        int h = m.topPad();
        for (Op op : ops) {
            if (op instanceof Nav)
                h += m.navPitch();
            else if (op instanceof Gap)
                h += m.gap();
            else if (op instanceof Head)
                h += m.heading();
            else if (op instanceof Hair)
                h += m.hairline();
            else if (op instanceof Field f)
                h += f.widget().m_93694_() + m.fieldPad();
            else if (op instanceof Pair p)
                h += Math.max(p.left().m_93694_(), p.right().m_93694_()) + m.fieldPad();
            else if (op instanceof Row r) {
                int maxH = 0;
                for (AbstractWidget w : r.widgets())
                    maxH = Math.max(maxH, w.m_93694_());
                h += maxH + m.fieldPad();
            }
        }
        return h;
    }

    /** Lay out the stack in order and return the placed widgets. The NORMAL
     * rhythm is used when it fits above the footer, COMPACT otherwise. */
    public List<AbstractWidget> place(Layout layout) {
        // The layout is kept and the lists are cleared on every call, so placing again replaces
        // the earlier result and never adds to it.
        this.layout = layout;
        this.placed = true;
        widgets.clear();
        drawn.clear();
        // Without a sidebar nothing is placed, and render draws nothing.
        if (!layout.hasSidebar())
            return List.of();
        int remaining = layout.footerY() - layout.contentTop();
        // NORMAL is used only if its full height fits between content top and footer; otherwise
        // COMPACT.
        Metrics m = height(Metrics.NORMAL) <= remaining ? Metrics.NORMAL : Metrics.COMPACT;
        int x = layout.sidebarX();
        int y = layout.contentTop() + m.topPad();
        for (Op op : ops) {
            if (op instanceof Nav n) {
                // One-pixel inset on each side of the rail.
                widgets.add(new SidebarButton(x + 1, y, layout.sidebarW() - 2,
                        n.label(), n.current(), n.onPress()));
                y += m.navPitch();
            } else if (op instanceof Gap) {
                y += m.gap();
            } else if (op instanceof Head h) {
                drawn.add(new Drawn(y, h.text()));
                y += m.heading();
            } else if (op instanceof Hair) {
                // The hairline is stored higher by heading minus hairline, and render adds 10
                // back. With NORMAL that is y-9+10, so it lands at y+1.
                drawn.add(new Drawn(y - (m.heading() - m.hairline()), null));
                y += m.hairline();
            } else if (op instanceof Field f) {
                AbstractWidget w = f.widget();
                // Fields start 6 pixels in from the rail and are FIELD_W wide.
                w.m_252865_(x + 6);
                w.m_253211_(y);
                w.m_93674_(FIELD_W);
                widgets.add(w);
                y += w.m_93694_() + m.fieldPad();
            } else if (op instanceof Pair p) {
                // Each half is (100-4)/2 = 48 wide, with a 4-pixel gutter between the two.
                int half = (FIELD_W - 4) / 2;
                p.left().m_252865_(x + 6);
                p.left().m_253211_(y);
                p.left().m_93674_(half);
                p.right().m_252865_(x + 6 + half + 4);
                p.right().m_253211_(y);
                p.right().m_93674_(half);
                widgets.add(p.left());
                widgets.add(p.right());
                y += Math.max(p.left().m_93694_(), p.right().m_93694_()) + m.fieldPad();
            } else if (op instanceof Row r) {
                // N widgets split the field width evenly.
                int count = r.widgets().size();
                int gap = 3;
                // For 3 widgets: gaps 3*2 = 6 and width (100-6)/3 = 31 each. An empty row would
                // divide by zero here.
                int totalGaps = gap * (count - 1);
                int itemW = (FIELD_W - totalGaps) / count;
                int curX = x + 6;
                int maxH = 0;
                for (int i = 0; i < count; i++) {
                    AbstractWidget w = r.widgets().get(i);
                    w.m_252865_(curX);
                    w.m_253211_(y);
                    w.m_93674_(itemW);
                    widgets.add(w);
                    curX += itemW + gap;
                    maxH = Math.max(maxH, w.m_93694_());
                }
                y += maxH + m.fieldPad();
            }
        }
        return widgets;
    }

    /** Draws the rail background, headings and hairlines; the widgets are
     * rendered by the caller. */
    public void render(GuiGraphics g, Font font) {
        if (!placed || layout == null || !layout.hasSidebar())
            return;
        Style.sidebar(g, layout);
        for (Drawn d : drawn) {
            if (d.text() == null)
                Style.rule(g, layout.sidebarX() + 6, d.y() + 10,
                        layout.sidebarW() - 12);
            else
                Style.sidebarHeading(g, font, layout, d.y(), d.text());
        }
    }
}
