/*
 * Computes the rectangles that director screens share: a centred panel with a header, an optional
 * left sidebar, a content area and a footer strip. The panel width comes from the current UI
 * preference, while the static helpers derive list row widths and the scrollbar column so the
 * jumpScroll click test matches where the scrollbar sits.
 */
package net.quameno.encounter.client.gui;

import net.minecraft.client.gui.components.AbstractSelectionList;

public record Layout(int x, int y, int w, int h,
                     int sidebarX, int sidebarW,
                     int contentX, int contentW,
                     int contentTop, int contentBottom,
                     int footerY, int footerH) {

    public static final int HEADER_H = 20;

    public static final int FOOTER_H = 30;

    public static final int SIDEBAR_W = 112;

    public static final int PAD = 6;

    private static final int SIDEBAR_MIN_SCREEN_W = 420;

    public static final int SCROLLBAR_W = 6;

    /**
     * The panel spans the full height minus 2 px at top and bottom; with screenH 240, contentTop
     * is 23 and footerY is 2 + 236 - 30 = 208.
     */
    public static Layout of(int screenW, int screenH, int maxW, int sidebarNeedsPx) {
        int w = UiPreferences.current().widthFor(maxW, screenW);
        int x = screenW / 2 - w / 2;
        int y = 2;
        int h = screenH - 4;

        int contentTop = y + HEADER_H + 1;
        int footerY = y + h - FOOTER_H;

        // A sidebar appears only when requested, the screen is at least 420 px wide and the
        // content height fits the requested size.
        boolean sidebar = sidebarNeedsPx > 0
                && screenW >= SIDEBAR_MIN_SCREEN_W
                && (footerY - contentTop) >= sidebarNeedsPx;
        int sidebarW = sidebar ? SIDEBAR_W : 0;
        int sidebarX = x + 1;
        // Content starts after the 1 px border, plus the sidebar and a 1 px divider when present;
        // without one, contentW is w - 2.
        int contentX = x + 1 + sidebarW + (sidebar ? 1 : 0);
        int contentW = (x + w - 1) - contentX;
        // contentBottom and footerY are the same value, so content ends where the footer begins.
        return new Layout(x, y, w, h, sidebarX, sidebarW, contentX, contentW,
                contentTop, footerY, footerY, FOOTER_H);
    }

    public static int scrollbarX(int listX, int listWidth) {
        return listX + listWidth - SCROLLBAR_W - 2;
    }

    public static int listRowWidth(int listWidth) {
        return listWidth - 24;
    }

    public static int formFieldWidth(int listWidth, int labelWidth) {
        return listRowWidth(listWidth) - labelWidth;
    }

    // A left click on the scrollbar column jumps the list to the matching position.
    public static void jumpScroll(AbstractSelectionList<?> list, double mouseX, double mouseY, int button) {
        // Only the primary button counts, and only inside the scrollbar column given by
        // scrollbarX.
        if (button != 0) return;
        int bar = scrollbarX(list.getLeft(), list.getWidth());
        if (mouseX < bar || mouseX >= bar + SCROLLBAR_W) return;
        int max = list.m_93518_();
        if (max <= 0) return;

        // The click's fraction of the list height scales the maximum scroll: on a list from 40 to
        // 240, a click at 140 scrolls to half of the maximum.
        double f = (mouseY - list.getTop()) / Math.max(1, list.getBottom() - list.getTop());
        list.m_93410_(f * max);
    }

    public boolean hasSidebar() { return sidebarW > 0; }

    public int right() { return x + w; }

    public int innerX() { return contentX + PAD; }

    public int innerW() { return contentW - PAD * 2; }
}
