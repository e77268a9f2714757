/*
 * Shows a fixed list of text lines a page at a time, with Previous, Back and Next buttons along
 * the bottom. The page size comes from rows(), which depends on screen height, and the current
 * page survives re-initialisation but is clamped to the last page. Back and m_7379_ return to the
 * parent screen.
 */
package net.quameno.encounter.client.gui;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Paged read-only list of world inspection lines. */
public final class WorldInspectorScreen extends DirectorScreen {
    private final Screen parent;
    private final List<String> lines;
    private int page;

    public WorldInspectorScreen(Screen parent, List<String> lines) {
        super(Component.m_237113_("Entity Director — World Inspector"));
        this.parent = parent;
        // Copied once so later changes to the caller's list do not show; a null list becomes
        // empty, while a null entry would make List.copyOf throw.
        this.lines = lines == null ? List.of() : List.copyOf(lines);
    }

    @Override
    protected void m_7856_() {
        // A taller window shows more rows a page, so the page is clamped to the new last page.
        page = Math.min(page, Math.max(0, (lines.size() - 1) / rows()));
        m_142416_(FlatButton.normal(Component.m_237113_("Previous"), b -> { if (page > 0) { page--; m_232761_(); } })
                .bounds(f_96543_ / 2 - 145, f_96544_ - 28, 80, 20).build());
        m_142416_(FlatButton.normal(Component.m_237113_("Back"), b -> m_7379_())
                .bounds(f_96543_ / 2 - 45, f_96544_ - 28, 90, 20).build());
        m_142416_(FlatButton.normal(Component.m_237113_("Next"), b -> {
            // Advances only when the next page would start before the end: at page 1 with 10 rows
            // and 25 lines, 20 < 25 moves to page 2.
            if ((page + 1) * rows() < lines.size()) { page++; m_232761_(); }
        }).bounds(f_96543_ / 2 + 65, f_96544_ - 28, 80, 20).build());
    }

    @Override
    public void m_280273_(GuiGraphics g) {
        g.m_280509_(0, 0, f_96543_, f_96544_, 0x88000000);
        g.m_280509_(5, 5, f_96543_ - 5, f_96544_ - 34, 0xE0181920);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(g, mouseX, mouseY, partialTick);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 10, 0xFF73C7FF);
        int start = page * rows(), y = 34, x = Math.max(12, f_96543_ / 2 - 280);
        for (int i = start; i < Math.min(lines.size(), start + rows()); i++, y += 14)
            g.m_280488_(f_96547_, lines.get(i), x, y, 0xFFE8E8E8);
        // Ceiling division: 25 lines in rows of 10 give 3 pages, and an empty list still reads
        // Page 1 / 1.
        g.m_280137_(f_96547_, "Page " + (page + 1) + " / " + Math.max(1, (lines.size() + rows() - 1) / rows()),
                f_96543_ / 2, f_96544_ - 42, 0xFFAAAAAA);
    }

    /**
     * Fits 14-pixel rows into the height less 88; a height of 240 gives (240 - 88) / 14 = 10 rows,
     * and never fewer than 4.
     */
    private int rows() { return Math.max(4, (f_96544_ - 88) / 14); }

    @Override
    public void m_7379_() { if (f_96541_ != null) f_96541_.m_91152_(parent); }
}
