// Stand-in for Minecraft's AbstractSelectionList: a vertical scrolling list of equal-height rows with one selected row.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import org.lwjgl.glfw.GLFW;

public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractContainerEventHandler
        implements Renderable, NarratableEntry {
    /** Space above the first row. */
    private static final int TOP_PADDING = 4;
    private static final int SCROLLBAR_WIDTH = 6;

    protected final int itemHeight;
    /** The list's width. */
    protected int f_93388_;
    protected int y0;
    protected int y1;
    protected int x0;
    protected int x1;
    /** Whether the selected row gets a frame. */
    protected boolean f_93394_ = true;
    private boolean renderBackground = true;
    private boolean renderTopAndBottom = true;
    private final List<E> children = new ArrayList<>();
    private double scrollAmount;
    private E selected;
    private boolean scrolling;

    /** A list {@code width} wide showing rows between y0 and y1. */
    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        this.f_93388_ = width;
        this.y0 = y0;
        this.y1 = y1;
        this.itemHeight = itemHeight;
        this.x0 = 0;
        this.x1 = width;
    }

    /** Whether the list paints its own dark background. */
    public void m_93488_(boolean render) {
        this.renderBackground = render;
    }

    /** Whether the list draws a line along its top and bottom edges. */
    public void m_93496_(boolean render) {
        this.renderTopAndBottom = render;
    }

    public int getLeft() {
        return x0;
    }

    public int getTop() {
        return y0;
    }

    public int getBottom() {
        return y1;
    }

    public int getWidth() {
        return f_93388_;
    }

    /** Moves the list's left edge. */
    public void m_93507_(int left) {
        this.x0 = left;
        this.x1 = left + f_93388_;
    }

    /** Width of a row. */
    public int m_5759_() {
        return 220;
    }

    /** X of the scroll bar. */
    protected int m_5756_() {
        return x1 - SCROLLBAR_WIDTH;
    }

    protected int rowLeft() {
        return x0 + f_93388_ / 2 - m_5759_() / 2 + 2;
    }

    protected int rowTop(int index) {
        return y0 + TOP_PADDING - (int) scrollAmount + index * itemHeight;
    }

    // ---------- entries ----------

    @Override
    public List<E> m_6702_() {
        return children;
    }

    public int m_5773_() {
        return children.size();
    }

    /** Adds a row at the end; returns its index. */
    protected int m_7085_(E entry) {
        entry.list = this;
        children.add(entry);
        return children.size() - 1;
    }

    /** Removes every row. */
    protected void m_93516_() {
        children.clear();
        selected = null;
        m_7522_(null);
    }

    public E m_93511_() {
        return selected;
    }

    public void m_6987_(E entry) {
        this.selected = entry;
    }

    /** Scrolls so that the row is in the middle of the list. */
    protected void m_93494_(E entry) {
        int index = children.indexOf(entry);
        if (index >= 0) {
            m_93410_(index * itemHeight + itemHeight / 2.0 - (y1 - y0) / 2.0);
        }
    }

    private void ensureVisible(E entry) {
        int index = children.indexOf(entry);
        if (index < 0) {
            return;
        }
        int top = rowTop(index);
        if (top - TOP_PADDING < y0) {
            m_93410_(scrollAmount - (y0 - top + TOP_PADDING));
        } else if (top + itemHeight > y1) {
            m_93410_(scrollAmount + (top + itemHeight - y1));
        }
    }

    /** The row under the mouse, or null. */
    protected E entryAt(double mouseX, double mouseY) {
        int half = m_5759_() / 2;
        int centre = x0 + f_93388_ / 2;
        int relative = (int) Math.floor(mouseY - y0) - TOP_PADDING + (int) scrollAmount;
        if (mouseX < m_5756_() && mouseX >= centre - half && mouseX <= centre + half && relative >= 0
                && mouseY >= y0 && mouseY <= y1) {
            int index = relative / itemHeight;
            if (index < children.size()) {
                return children.get(index);
            }
        }
        return null;
    }

    // ---------- scrolling ----------

    public double m_93517_() {
        return scrollAmount;
    }

    public void m_93410_(double amount) {
        scrollAmount = Math.max(0, Math.min(amount, m_93518_()));
    }

    /** How far the list can scroll. */
    public int m_93518_() {
        return Math.max(0, children.size() * itemHeight + TOP_PADDING - (y1 - y0 - 4));
    }

    // ---------- events ----------

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseY >= y0 && mouseY <= y1 && mouseX >= x0 && mouseX <= x1;
    }

    @Override
    public boolean canTakeFocus() {
        return !children.isEmpty();
    }

    /** Focusing a row selects it. */
    @Override
    public void m_7522_(GuiEventListener child) {
        super.m_7522_(child);
        int index = children.indexOf(child);
        if (index >= 0) {
            m_6987_(children.get(index));
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!isMouseOver(mouseX, mouseY)) {
            return false;
        }
        int bar = m_5756_();
        scrolling = button == 0 && mouseX >= bar && mouseX < bar + SCROLLBAR_WIDTH;
        if (scrolling && m_93518_() > 0) {
            m_93410_((mouseY - y0) / Math.max(1, y1 - y0) * m_93518_());
        }
        E entry = entryAt(mouseX, mouseY);
        if (entry != null && entry.m_6375_(mouseX, mouseY, button)) {
            m_7522_(entry);
            return true;
        }
        return scrolling;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        scrolling = false;
        E entry = entryAt(mouseX, mouseY);
        return entry != null && entry.mouseReleased(mouseX, mouseY, button);
    }

    /** One notch scrolls one row. */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double amount) {
        m_93410_(scrollAmount - amount * itemHeight);
        return true;
    }

    /** Keys go to the focused row first; Up and Down move the selection. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (super.m_7933_(keyCode, scanCode, modifiers)) {
            return true;
        }
        if ((keyCode == GLFW.GLFW_KEY_UP || keyCode == GLFW.GLFW_KEY_DOWN) && !children.isEmpty()) {
            int index = children.indexOf(selected);
            int next = index < 0 ? 0 : Math.max(0, Math.min(children.size() - 1, index + (keyCode == GLFW.GLFW_KEY_UP ? -1 : 1)));
            m_6987_(children.get(next));
            ensureVisible(children.get(next));
            return true;
        }
        return false;
    }

    // ---------- drawing ----------

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Rows removed since the last frame may leave the list scrolled past its end.
        m_93410_(scrollAmount);
        if (renderBackground) {
            g.m_280509_(x0, y0, x1, y1, 0xFF202020);
        }
        int left = rowLeft();
        int width = m_5759_();
        E hovered = isMouseOver(mouseX, mouseY) ? entryAt(mouseX, mouseY) : null;
        g.enableScissor(x0, y0, x1, y1);
        for (int i = 0; i < children.size(); i++) {
            int top = rowTop(i);
            if (top + itemHeight < y0 || top > y1) {
                continue;
            }
            E entry = children.get(i);
            if (f_93394_ && entry == selected) {
                g.m_280509_(left - 2, top - 2, left + width - 2, top + itemHeight - 2, m_93696_() ? 0x60FFFFFF : 0x30FFFFFF);
            }
            entry.m_6311_(g, i, top, left, width, itemHeight - 4, mouseX, mouseY, entry == hovered, partialTick);
        }
        g.disableScissor();
        if (renderTopAndBottom) {
            g.m_280509_(x0, y0, x1, y0 + 1, 0xFF000000);
            g.m_280509_(x0, y1 - 1, x1, y1, 0xFF000000);
        }
        int max = m_93518_();
        if (max > 0) {
            // The thumb's share of the track is the shown part's share of all rows.
            int bar = m_5756_();
            int track = y1 - y0;
            int thumb = Math.max(8, track * track / (track + max));
            int thumbTop = y0 + (int) (scrollAmount * (track - thumb) / max);
            g.m_280509_(bar, y0, bar + SCROLLBAR_WIDTH, y1, 0xFF303030);
            g.m_280509_(bar + 1, thumbTop, bar + SCROLLBAR_WIDTH - 1, thumbTop + thumb, 0xFFA0A0A0);
        }
    }

    /** One row of a selection list. */
    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        AbstractSelectionList<E> list;
        private boolean focused;

        /** Draws the row. */
        public abstract void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                int mouseX, int mouseY, boolean hovering, float partialTick);

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            return list != null && list.entryAt(mouseX, mouseY) == this;
        }

        @Override
        public void m_93692_(boolean focused) {
            this.focused = focused;
        }

        @Override
        public boolean m_93696_() {
            return focused;
        }
    }
}
