package net.quameno.encounter.client.gui;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** A scrolling label/control form.
 *
 *  <p>A row here is a label drawn in a fixed-width column and any number of
 *  widgets at <b>offsets from that label's right edge</b>, so the same form can
 *  be built at any list y without the caller redoing the arithmetic. */
public class FormList extends ContainerObjectSelectionList<FormList.Row> {

    public static final int ROW_HEIGHT = 22;

    public FormList(Minecraft mc, int width, int height, int y) {
        // The list's logical height is the whole window height; y to y + height sets the visible
        // band.
        super(mc, width, mc.m_91268_().m_85446_(), y, y + height, ROW_HEIGHT);
        this.m_93488_(false);
        this.m_93496_(false);
        // Row backgrounds and the list's own frame are turned off so the themed panel shows
        // through.
        this.f_93394_ = false;
    }

    /** Row width and scrollbar position come from the shared layout helpers. */
    @Override public int m_5759_() { return Layout.listRowWidth(this.f_93388_); }

    @Override protected int m_5756_() { return Layout.scrollbarX(getLeft(), this.f_93388_); }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // A click may first jump the scroll position and is then still handled normally, so
        // widgets under the cursor still get it.
        Layout.jumpScroll(this, mx, my, button);
        return super.m_6375_(mx, my, button);
    }

    public void add(Row row) { m_7085_(row); }

    /** Widest translated label among the keys plus a 6px gap, capped at
     *  {@code max} so an outlier cannot starve the column. */
    public static int labelWidth(Font font, int max, List<String> keys) {
        int w = 0;
        for (String key : keys) w = Math.max(w, font.m_92852_(Component.m_237115_(key)));
        // A 6px gap is added after the widest label before capping. With max 120 and widest 90,
        // the result is 96.
        return Math.min(max, w + 6);
    }

    /** A subheader with an optional fold toggle. Extends Row so callers need not
     *  mix entry types — {@link FormList#add(Row)} stays the single add call. The
     *  empty label/widgets are inherited but unused: a section renders no widgets,
     *  only the rule + text it draws itself. */
    public static class Section extends Row {
        private final Component heading;
        private final int count;
        private final boolean open;
        private final Runnable onToggle;

        public Section(Component heading, int count, boolean open, Runnable onToggle) {
            // The null label and empty widget list mean Row's renderer and events have nothing to
            // act on.
            super(null, 0, List.of(), new int[0]);
            this.heading = heading;
            this.count = count;
            this.open = open;
            this.onToggle = onToggle;
        }

        /**
         * A click anywhere on a foldable section toggles it. Non-foldable sections let the click
         * pass through.
         */
        @Override public boolean m_6375_(double mx, double my, int button) {
            if (onToggle != null) {
                onToggle.run();
                return true;
            }
            return false;
        }

        @Override
        public void m_6311_(GuiGraphics g, int index, int top, int left, int width, int height,
                            int mouseX, int mouseY, boolean hovering, float partialTick) {
            Font font = Minecraft.m_91087_().f_91062_;
            int y = top + (height - 8) / 2;
            boolean foldable = onToggle != null;
            boolean hot = hovering && foldable;
            if (hot) g.m_280509_(left - 2, top + 1, left + width, top + height - 1, Style.ROW_HOVER);
            int x = left;
            if (foldable) {
                g.m_280056_(font, open ? "\u25be" : "\u25b8", x, y, hot ? Style.TEXT : Style.TEXT_DIM, false);
                x += 10;
            }
            g.m_280614_(font, heading, x, y, Style.ACCENT, false);
            x += font.m_92852_(heading) + 6;
            if (count > 0) {
                String n = String.valueOf(count);
                g.m_280056_(font, n, x, y, Style.TEXT, false);
                x += font.m_92895_(n) + 6;
            }
            // The rule fills the rest of the row only when at least 4px remain after the heading
            // and count.
            if (x < left + width - 4)
                Style.rule(g, x, top + height / 2, left + width - x - 4);
        }
    }

    /** A label in the fixed-width column plus widgets placed at offsets from
     *  its right edge; an optional help text becomes the widgets' tooltip. */
    public static class Row extends ContainerObjectSelectionList.Entry<Row> {
        private final Component label;
        private final int labelW;
        private final List<AbstractWidget> widgets;
        private final int[] offsets;
        private final Component help;

        public Row(Component label, int labelW, List<AbstractWidget> widgets, int[] offsets) {
            this(label, labelW, widgets, offsets, null);
        }

        public Row(Component label, int labelW, List<AbstractWidget> widgets, int[] offsets, Component help) {
            // Widgets and offsets are paired by index, so a length mismatch fails at construction
            // rather than while rendering.
            if (widgets.size() != offsets.length)
                throw new IllegalArgumentException("each widget needs an offset: " + widgets.size() + " vs " + offsets.length);
            this.label = label;
            this.labelW = labelW;
            this.widgets = widgets;
            this.offsets = offsets;
            this.help = help;
            if (help != null) {
                Tooltip t = Tooltip.m_257550_(help);
                // Help becomes a shared tooltip only for widgets that do not already have one.
                for (AbstractWidget w : widgets)
                    if (w.m_278622_() == null) w.m_257544_(t);
            }
        }

        @Override public List<? extends GuiEventListener> m_6702_() { return widgets; }

        @Override public List<? extends NarratableEntry> m_142437_() { return widgets; }

        @Override
        public void m_6311_(GuiGraphics g, int index, int top, int left, int width, int height,
                            int mouseX, int mouseY, boolean hovering, float partialTick) {
            Font font = Minecraft.m_91087_().f_91062_;
            if (label != null) {
                boolean onLabel = help != null
                    && mouseX >= left && mouseX < left + labelW
                    && mouseY >= top && mouseY < top + height;
                if (onLabel) {
                    g.m_280509_(left - 2, top, left + labelW - 2, top + height, Style.ROW_HOVER);
                    Screen screen = Minecraft.m_91087_().f_91080_;
                    // The help text wraps to the screen width minus 24, clamped to 40..240px.
                    if (screen != null) screen.m_257959_(font.m_92923_(help, Math.max(40, Math.min(240, screen.f_96543_ - 24))));
                }
                Style.clipped(g, font, label.getString(), left, top + height / 2 - 4, labelW - 4,
                      onLabel ? Style.TEXT : Style.TEXT_DIM);
            }
            for (int i = 0; i < widgets.size(); i++) {
                AbstractWidget w = widgets.get(i);
                // Widget positions are reassigned on every frame from the row's current top, which
                // is what lets rows scroll without being rebuilt.
                w.m_252865_(left + labelW + offsets[i]);
                w.m_253211_(top + (height - w.m_93694_()) / 2);
                w.m_88315_(g, mouseX, mouseY, partialTick);
            }
        }
    }
}
