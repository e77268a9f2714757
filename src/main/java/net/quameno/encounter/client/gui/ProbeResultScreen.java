/*
 * Shows a rule probe's result lines as a scrolling list inside a panel, with a header carrying the
 * location text and a footer holding a status summary and a button that returns to the parent
 * screen. Initialisation builds the layout from the screen size, sizes the list to fill the
 * content area down to the footer and adds one row per line. Rendering reads that layout, so the
 * panel is drawn only after initialisation has run. The footer status and its colour both skip the
 * line keyed "verdict", so they report on the individual axes.
 */
package net.quameno.encounter.client.gui;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.quameno.encounter.engine.RuleProbe;

/** First-class probe verdict: every axis and whether it passed. */
public class ProbeResultScreen extends DirectorScreen {

    /**
     * The screen handed back to the client when this one closes.
     */
    private final Screen parent;
    private final List<RuleProbe.Line> lines;
    /**
     * Shown beside the title in the header.
     */
    private final String where;

    /**
     * Null until initialisation runs, which is why rendering checks it first.
     */
    private Layout layout;
    private LineList list;

    public ProbeResultScreen(Screen parent, List<RuleProbe.Line> lines, String where) {
        super(Component.m_237115_("gui.encounterdirector.probe.title"));
        this.parent = parent;
        this.lines = lines;
        this.where = where;
    }

    @Override
    protected void m_7856_() {
        layout = Layout.of(this.f_96543_, this.f_96544_, 420, 0);
        Layout l = layout;
        // The list starts 6 pixels below the content top and stops 4 above the footer: with
        // contentTop 40 and footerY 300 it starts at 46 and is 250 tall.
        int listTop = l.contentTop() + 6;
        list = new LineList(this.f_96541_, l.contentW(), l.footerY() - listTop - 4, listTop);
        list.m_93507_(l.contentX());
        list.fill(lines);
        this.m_142416_(list);
        int bw = 74;
        this.m_142416_(FlatButton.normal(CommonComponents.f_130655_, b -> this.m_7379_())
                .bounds(l.right() - bw - 8, l.footerY() + 5, bw, 20).build());
    }

    /**
     * Names the first failing axis by its translation key, so the summary points at one cause
     * rather than the overall verdict.
     */
    private Component status() {
        for (RuleProbe.Line line : lines) {
            if (!line.pass() && !line.key().equals("verdict"))
                return Component.m_237110_("gui.encounterdirector.probe.failed",
                        Component.m_237115_("gui.encounterdirector.probe." + line.key()));
        }
        return Component.m_237115_("gui.encounterdirector.probe.matched");
    }

    @Override
    public void m_280273_(GuiGraphics g) {
        super.m_280273_(g);
        Layout l = layout;
        if (l == null) return;
        Style.panel(g, l.x(), l.y(), l.w(), l.h());
        Style.header(g, this.f_96547_, l.x(), l.w(), l.y(), Layout.HEADER_H, this.f_96539_,
                Component.m_237113_(where));
        Style.footer(g, l.x(), l.w(), l.footerY(), l.footerH());
        // The width of w minus 100 keeps the status text clear of the 74-pixel button placed 8
        // pixels from the right edge.
        Style.clipped(g, this.f_96547_, status().getString(),
                l.x() + 8, l.footerY() + 11, l.w() - 100, anyFailed() ? Style.BAD : Style.OK);
    }

    /**
     * Must apply the same test as status(), otherwise the text and its colour could disagree.
     */
    private boolean anyFailed() {
        for (RuleProbe.Line line : lines) {
            if (!line.pass() && !line.key().equals("verdict")) return true;
        }
        return false;
    }

    @Override
    public void m_7379_() {
        if (this.f_96541_ != null) this.f_96541_.m_91152_(parent);
    }

    public static class LineList extends ObjectSelectionList<LineList.Row> {

        LineList(Minecraft mc, int width, int height, int y) {
            // Rows are 30 pixels tall, which leaves room for the two text lines drawn at offsets 5
            // and 18.
            super(mc, width, mc.m_91268_().m_85446_(), y, y + height, 30);
            this.m_93488_(false);
            this.m_93496_(false);
            this.f_93394_ = false;
        }

        @Override
        public int m_5759_() { return Layout.listRowWidth(this.f_93388_); }

        @Override
        protected int m_5756_() { return Layout.scrollbarX(this.getLeft(), this.f_93388_); }

        @Override
        public boolean m_6375_(double mx, double my, int button) {
            // Runs before the default handling so a press can move the scroll position first.
            Layout.jumpScroll(this, mx, my, button);
            return super.m_6375_(mx, my, button);
        }

        void fill(List<RuleProbe.Line> lines) {
            // Clears any earlier rows, so calling this again replaces the list rather than
            // appending to it.
            this.m_93516_();
            for (RuleProbe.Line line : lines) this.m_7085_(new Row(this, line));
            this.m_6987_(null);
        }

        public static class Row extends ObjectSelectionList.Entry<Row> {

            private final LineList parent;
            private final RuleProbe.Line line;

            Row(LineList parent, RuleProbe.Line line) {
                this.parent = parent;
                this.line = line;
            }

            @Override
            public Component m_142172_() {
                return Component.m_237115_("gui.encounterdirector.probe." + line.key());
            }

            @Override
            public boolean m_6375_(double mx, double my, int button) {
                // Always declines clicks, so no row becomes selected.
                return false;
            }

            @Override
            public void m_6311_(GuiGraphics g, int index, int top, int left, int width, int height,
                                int mouseX, int mouseY, boolean hovering, float partialTick) {
                Font font = Minecraft.m_91087_().f_91062_;
                // The verdict row gets a separator rule and a brighter label so it stands apart
                // from the axis rows.
                boolean verdict = line.key().equals("verdict");
                Style.row(g, left, top, width, height, index, false, false);
                if (verdict) Style.rule(g, left, top, width);

                int colour = line.pass() ? Style.OK : Style.BAD;
                g.m_280509_(left + 4, top + 4, left + 7, top + height - 5, colour);

                int x = left + 13;
                int y1 = top + 5, y2 = top + 18;
                Style.clipped(g, font, Component.m_237115_("gui.encounterdirector.probe." + line.key()).getString(),
                        x, y1, 96, verdict ? Style.TEXT : Style.TEXT_DIM);

                String mark = line.pass() ? "✓" : "✗";
                // The tag is sized to the mark plus 6 pixels and sits 6 pixels in from the right
                // edge.
                int mw = font.m_92895_(mark) + 6;
                Style.tag(g, font, left + width - mw - 6, y1, mark, colour);

                // The value column begins at 113, which is the label offset of 13 plus its
                // 96-pixel width plus a 4-pixel gap.
                int cx = left + 113;
                String wanted = line.wanted().isEmpty()
                        ? Component.m_237115_("gui.encounterdirector.probe.any").getString() : line.wanted();
                // Leaves room for the mark tag, with a floor of 20: for a width of 400 and a mark
                // width of 14, it gives 400 − 14 − 20 − 113 = 253.
                Style.clipped(g, font, wanted, cx, y1, Math.max(20, width - mw - 20 - 113), Style.TEXT);
                Style.clipped(g, font, Component.m_237110_("gui.encounterdirector.probe.here", line.actual()).getString(),
                        cx, y2, Math.max(20, width - 24 - 113), Style.TEXT_FAINT);
            }
        }
    }
}
