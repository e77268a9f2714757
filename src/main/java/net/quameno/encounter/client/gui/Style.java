package net.quameno.encounter.client.gui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Shared drawing helpers: one palette and a set of primitives built from {@code fill} calls and
 * the font, with no textures.
 */
public final class Style {

    // Surfaces.
    public static final int PANEL = 0xC8_10_10_14;
    /**
     * Colours are ARGB; the leading byte is alpha, so 0xFF is opaque and the list washes below are
     * faint.
     */
    public static final int BORDER = 0xFF_3C_3C_46;
    public static final int BAR = 0xE0_18_18_20;
    public static final int RULE = 0xFF_2C_2C_34;
    public static final int TEXT = 0xFF_E8_E8_EC;
    public static final int TEXT_DIM = 0xFF_9A_9A_A4;
    public static final int TEXT_FAINT = 0xFF_6A_6A_74;
    public static final int ACCENT = 0xFF_67_C0_FF;
    public static final int OK = 0xFF_7F_D6_7F;
    public static final int WARN = 0xFF_E6_C1_58;
    public static final int BAD = 0xFF_E0_6C_6C;

    // List states. Selection gets a tint plus a 2px accent bar.
    public static final int ROW_ALT = 0x14_FF_FF_FF;
    public static final int ROW_HOVER = 0x24_FF_FF_FF;
    public static final int ROW_SELECTED = 0x38_67_C0_FF;
    public static final int ROW_SELECTED_EDGE = ACCENT;

    // Widget faces: a neutral plate by default; primary carries the accent, danger the red.
    public static final int BUTTON_FILL = 0x18_FF_FF_FF;
    public static final int BUTTON_FILL_HOVER = 0x30_FF_FF_FF;
    public static final int PRIMARY_FILL = 0x28_67_C0_FF;
    public static final int PRIMARY_FILL_HOVER = 0x40_67_C0_FF;
    public static final int DANGER_FILL_HOVER = 0x30_E0_6C_6C;
    /** Focus colour: the text colour, not the accent. */
    public static final int FOCUS = TEXT;

    private Style() {
    }

    /** A filled panel with a one-pixel border. */
    public static void panel(GuiGraphics g, int x, int y, int w, int h) {
        // The border is drawn over the edges of the fill, so the panel's outer size stays w by h.
        g.m_280509_(x, y, x + w, y + h, PANEL);
        g.m_280509_(x, y, x + w, y + 1, BORDER);
        g.m_280509_(x, y + h - 1, x + w, y + h, BORDER);
        g.m_280509_(x, y, x + 1, y + h, BORDER);
        g.m_280509_(x + w - 1, y, x + w, y + h, BORDER);
    }

    public static void bar(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + h, BAR);
    }

    public static void outline(GuiGraphics g, int x, int y, int w, int h, int colour) {
        g.m_280509_(x, y, x + w, y + 1, colour);
        g.m_280509_(x, y + h - 1, x + w, y + h, colour);
        // The side strips skip the corner pixels already covered by the top and bottom strips, so
        // translucent colours do not double up.
        g.m_280509_(x, y + 1, x + 1, y + h - 1, colour);
        g.m_280509_(x + w - 1, y + 1, x + w, y + h - 1, colour);
    }

    public static void rule(GuiGraphics g, int x, int y, int w) {
        g.m_280509_(x, y, x + w, y + 1, RULE);
    }

    /** A bar with a bottom rule, the title on the left and an optional status right-aligned. */
    public static void header(GuiGraphics g, Font font, int x, int w, int y, int h,
                              Component title, Component status) {
        bar(g, x, y, w, h);
        rule(g, x, y + h, w);
        // 8px padding on each side; the status gets at most half the inner width.
        int inner = Math.max(0, w - 16);
        int statusWidth = status == null ? 0 : Math.min(font.m_92852_(status), inner / 2);
        // When a status is shown an extra 8px gap separates it from the title.
        int titleWidth = Math.max(0, inner - statusWidth - (status == null ? 0 : 8));
        if (font.m_92852_(title) <= titleWidth) {
            // Text is 8px high, so (h - 8) / 2 centres it vertically.
            g.m_280614_(font, title, x + 8, y + (h - 8) / 2, TEXT, false);
        } else {
            clipped(g, font, title.getString(), x + 8, y + (h - 8) / 2, titleWidth, TEXT);
        }
        if (status != null) {
            // The status is right-aligned inside the 8px padding.
            int statusX = x + w - statusWidth - 8;
            if (font.m_92852_(status) <= statusWidth) {
                g.m_280614_(font, status, statusX, y + (h - 8) / 2, TEXT_DIM, false);
            } else {
                clipped(g, font, status.getString(), statusX, y + (h - 8) / 2, statusWidth, TEXT_DIM);
            }
        }
    }

    /** Footer: a top rule over the same translucent bar. */
    public static void footer(GuiGraphics g, int x, int w, int y, int h) {
        rule(g, x, y, w);
        // The bar starts one pixel lower so it does not cover the rule.
        bar(g, x, y + 1, w, h - 1);
    }

    /** A one-pixel vertical rule, the dividing line between two columns. */
    public static void vrule(GuiGraphics g, int x, int y, int h) {
        g.m_280509_(x, y, x + 1, y + h, RULE);
    }

    /** The sidebar's background strip and its dividing rule, when the layout has a sidebar. */
    public static void sidebar(GuiGraphics g, Layout l) {
        if (!l.hasSidebar()) {
            return;
        }
        g.m_280509_(l.sidebarX(), l.contentTop(), l.sidebarX() + l.sidebarW(), l.footerY(), BAR);
        vrule(g, l.sidebarX() + l.sidebarW(), l.contentTop(), l.footerY() - l.contentTop());
    }

    /** A micro-label over a short rule, for a group of sidebar controls. */
    public static void sidebarHeading(GuiGraphics g, Font font, Layout l, int y, String text) {
        g.m_280056_(font, text, l.sidebarX() + 8, y, TEXT_FAINT, false);
        rule(g, l.sidebarX() + 6, y + 10, l.sidebarW() - 12);
    }

    /**
     * The one-line gloss under the header, plus an optional warning line, then a rule below.
     */
    public static void summary(GuiGraphics g, Font font, Layout l, Component sentence, Component warning) {
        int x = l.innerX();
        int w = l.innerW();
        clipped(g, font, sentence.getString(), x, l.contentTop() + 4, w, TEXT_DIM);
        if (warning != null) {
            // The warning row sits 11px below the summary, above the rule at +25 that the list's
            // top margin of 26 clears.
            clipped(g, font, "! " + warning.getString(), x, l.contentTop() + 15, w, WARN);
        }
        rule(g, l.contentX(), l.contentTop() + 25, l.contentW());
    }

    /**
     * The form's error line just above the footer, drawn only when there is a message.
     */
    public static void formError(GuiGraphics g, Font font, Layout l, String message) {
        if (message == null || message.isEmpty()) {
            return;
        }
        // Sits in the 20px gap the editor leaves between its list and the footer.
        rule(g, l.contentX(), l.footerY() - 20, l.contentW());
        clipped(g, font, message, l.contentX() + 6, l.footerY() - 15, Math.max(0, l.contentW() - 12), BAD);
    }

    // ---------- list states ----------

    /**
     * One list row: the zebra tint on alternates, the hover or selection wash, a thin divider
     * under it, and the accent bar that marks what is selected.
     */
    public static void row(GuiGraphics g, int left, int top, int w, int h,
                           int index, boolean selected, boolean hovered) {
        // Odd rows get the tint, so row 0 is never tinted.
        if (index % 2 == 1) {
            g.m_280509_(left, top, left + w, top + h, ROW_ALT);
        }
        if (selected) {
            g.m_280509_(left, top, left + w, top + h, ROW_SELECTED);
            g.m_280509_(left, top, left + 2, top + h, ROW_SELECTED_EDGE);
        } else if (hovered) {
            g.m_280509_(left, top, left + w, top + h, ROW_HOVER);
        }
        // The divider is the row's last pixel, inside its height rather than under it.
        g.m_280509_(left, top + h - 1, left + w, top + h, RULE);
    }

    /**
     * One list record drawn as its own small outlined card.
     */
    public static void ruleCard(GuiGraphics g, int left, int top, int w, int h,
                                int index, boolean selected, boolean hovered) {
        // The card is inset 1px at the top and 2px at the bottom, leaving a gap between stacked
        // cards.
        int y0 = top + 1;
        int y1 = top + h - 2;
        // Cards alternate between two fills, and on odd rows hover stacks a second wash of the
        // same colour.
        g.m_280509_(left, y0, left + w, y1, index % 2 == 0 ? BUTTON_FILL : ROW_HOVER);
        if (selected) {
            g.m_280509_(left, y0, left + w, y1, ROW_SELECTED);
        } else if (hovered) {
            g.m_280509_(left, y0, left + w, y1, ROW_HOVER);
        }
        int edge = selected ? ROW_SELECTED_EDGE : RULE;
        outline(g, left, y0, w, y1 - y0, edge);
        if (selected) {
            g.m_280509_(left, y0, left + 2, y1, ACCENT);
        }
    }

    /**
     * A collapsible group header: open/closed arrow, the label in the accent colour and the item
     * count on the right.
     */
    public static void groupRow(GuiGraphics g, Font font, int left, int top, int w, int h,
                                String label, int count, boolean open, boolean hovered) {
        g.m_280509_(left, top, left + w, top + h, BAR);
        if (hovered) {
            g.m_280509_(left, top, left + w, top + h, ROW_HOVER);
        }
        int ty = top + (h - 8) / 2;
        g.m_280056_(font, open ? "▾" : "▸", left + 6, ty,
                hovered ? TEXT : TEXT_DIM, false);
        g.m_280056_(font, label, left + 16, ty, ACCENT, false);
        String n = String.valueOf(count);
        // The count is right-aligned 6px in from the edge.
        g.m_280056_(font, n, left + w - font.m_92895_(n) - 6, ty, TEXT_FAINT, false);
        g.m_280509_(left, top + h - 1, left + w, top + h, RULE);
    }

    // ---------- value tags ----------

    /**
     * A tiny value tag: coloured text on a faint wash with a left accent nick.
     * Returns the drawn width, to lay the next token after it.
     */
    public static int tag(GuiGraphics g, Font font, int x, int y, String text, int colour) {
        // 6px of padding: the 1px nick and a 3px gap before the text, with 2px after it.
        int w = font.m_92895_(text) + 6;
        // Keeps the tag colour's RGB and sets alpha to 0x33, so the wash matches the text colour
        // at low strength.
        g.m_280509_(x, y - 2, x + w, y + 10, (colour & 0x00FFFFFF) | 0x33000000);
        g.m_280509_(x, y - 2, x + 1, y + 10, colour);
        g.m_280056_(font, text, x + 4, y, colour, false);
        return w;
    }

    // ---------- text helpers ----------

    /** Draw text truncated to {@code maxWidth} pixels. */
    public static void clipped(GuiGraphics g, Font font, String text, int x, int y, int maxWidth, int colour) {
        // Cuts off the text at the pixel width with no ellipsis.
        g.m_280056_(font, font.m_92834_(text, maxWidth), x, y, colour, false);
    }

    /** Draw text truncated to {@code maxWidth} pixels and centred around centreX. */
    public static void clippedCentered(GuiGraphics g, Font font, String text, int centreX, int y,
                                       int maxWidth, int colour) {
        String shown = font.m_92834_(text, maxWidth);
        // Centred on the cut-off text, so a clipped string stays centred.
        g.m_280056_(font, shown, centreX - font.m_92895_(shown) / 2, y, colour, false);
    }
}
