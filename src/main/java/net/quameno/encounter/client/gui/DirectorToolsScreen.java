/*
 * Shows tool toggles and a 5×5 grid of per-chunk mob counts centred on the player, all inside a
 * 520-wide panel. m_7856_ takes a density snapshot, builds the layout and places the buttons in
 * two columns. Each frame, m_88315_ draws the grid from that same snapshot, which changes only
 * when the screen is initialised or "Refresh graph" is pressed. m_280273_ paints the dimmed
 * backdrop, panel, header and footer, and m_7379_ returns to the screen that opened this one.
 */
package net.quameno.encounter.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.quameno.encounter.client.ChunkDensityTracker;
import net.quameno.encounter.client.SpawnControlClient;
import net.quameno.encounter.network.ClientNetworkHandlers;

public final class DirectorToolsScreen extends DirectorScreen {
    private final Screen parent;
    private ChunkDensityTracker.DensitySnapshot density;
    private Button hudButton;
    private Button particlesButton;
    private Layout layout;

    public DirectorToolsScreen(Screen parent) {
        super(Component.m_237113_("Entity Director — Tools"));
        this.parent = parent;
    }

    @Override protected void m_7856_() {
        density = ChunkDensityTracker.snapshot(f_96541_);
        layout = Layout.of(this.f_96543_, this.f_96544_, 520, 0);
        // Two equal columns with an 8px gap, never narrower than 70: innerW 500 gives (500 - 8) /
        // 2 = 246.
        int buttonWidth = Math.max(70, (layout.innerW() - 8) / 2);
        int left = layout.innerX();
        int controlsY = layout.contentTop() + 8;
        // The label is rebuilt after the toggle so the button text shows the new state.
        hudButton = FlatButton.normal(Component.m_237113_(hudLabel()), b -> {
            SpawnControlClient.toggleHud();
            b.m_93666_(Component.m_237113_(hudLabel()));
        }).bounds(left, controlsY, buttonWidth, 20).build();
        particlesButton = FlatButton.normal(Component.m_237113_(particleLabel()), b -> {
            ChunkDensityTracker.toggleHeatmap();
            b.m_93666_(Component.m_237113_(particleLabel()));
        }).bounds(left + buttonWidth + 8, controlsY, buttonWidth, 20).build();
        m_142416_(hudButton);
        m_142416_(particlesButton);
        Button inspect = FlatButton.normal(Component.m_237113_("World Inspector"), b -> ClientNetworkHandlers.requestWorldInspector())
            .bounds(left, controlsY + 24, buttonWidth, 20).build();
        // Enabled only when f_96541_.m_91403_() is non-null; FlatButton reads f_93623_ and draws a
        // disabled button with faint text and no hover.
        inspect.f_93623_ = f_96541_.m_91403_() != null;
        m_142416_(inspect);
        // Replaces the shared snapshot; the next frame's grid and totals read the new one.
        m_142416_(FlatButton.normal(Component.m_237113_("Refresh graph"), b -> density = ChunkDensityTracker.snapshot(f_96541_))
            .bounds(left + buttonWidth + 8, controlsY + 24, buttonWidth, 20).build());
        m_142416_(FlatButton.normal(Component.m_237113_("Back"), b -> m_7379_())
            .bounds(layout.right() - 96, layout.footerY() + 5, 88, 20).build());
    }

    private String hudLabel() { return "Debug HUD: " + (DebugHudOverlay.enabled ? "On" : "Off"); }
    private String particleLabel() { return "Crowd particles: " + (ChunkDensityTracker.heatmapEnabled ? "On" : "Off"); }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float delta) {
        super.m_88315_(g, mx, my, delta);
        // Starts below the two button rows, which end at contentTop + 52.
        int top = layout.contentTop() + 59;
        // Cell size fits five cells both across and down, clamped to 8..32. Example: innerW 500
        // and footerY - top = 200 give min(97, 34) = 34, which is clamped to 32.
        int cell = Math.max(8, Math.min(32, Math.min((layout.innerW() - 12) / 5, (layout.footerY() - top - 30) / 5)));
        int left = layout.x() + (layout.w() - cell * 5) / 2;
        // Without a player or level the grid is replaced by a hint, and the early return skips the
        // info lines.
        if (f_96541_.f_91074_ == null || f_96541_.f_91073_ == null) {
            Style.clipped(g, f_96547_, "Join a world to view client-loaded mob density.", layout.innerX(), top + 20, layout.innerW(), Style.TEXT_DIM); return;
        }
        // dz walks rows and dx walks columns; adding 2 maps offsets -2..2 to cell indices 0..4.
        for (int dz = -2; dz <= 2; dz++) for (int dx = -2; dx <= 2; dx++) {
            int count = density.at(dx, dz);
            int x = left + (dx + 2) * cell; int y = top + (dz + 2) * cell;
            // Bands are tested from the top down, so a count takes the highest band it reaches;
            // zero falls through to the last colour.
            int fill = count >= ChunkDensityTracker.CROWD_THRESHOLD ? 0xCCAF4646 : count >= 10 ? 0xCCB88B3E : count > 0 ? 0xCC497B58 : 0xCC303840;
            // Inset by one pixel on each side, which leaves a visible gap between neighbouring
            // cells.
            g.m_280509_(x + 1, y + 1, x + cell - 1, y + cell - 1, fill);
            // The centre cell gets extra strips along its top and bottom edges.
            if (dx == 0 && dz == 0) { g.m_280509_(x, y, x + cell, y + 1, 0xFF80CAFF); g.m_280509_(x, y + cell - 1, x + cell, y + cell, 0xFF80CAFF); }
            g.m_280137_(f_96547_, Integer.toString(count), x + cell / 2, y + (cell - 8) / 2, -1);
        }
        // The info lines sit 4px below the grid and 11px apart.
        int infoY = top + cell * 5 + 4;
        Style.clipped(g, f_96547_, "5×5 loaded chunks · center = you · north ↑", layout.innerX(), infoY, layout.innerW(), Style.TEXT_DIM);
        Style.clipped(g, f_96547_, "Total " + density.total() + "  |  Peak " + density.peak() + "  |  Crowd 20+", layout.innerX(), infoY + 11, layout.innerW(), Style.TEXT_DIM);
    }

    @Override public void m_280273_(GuiGraphics g) {
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x88000000);
        Style.panel(g, layout.x(), layout.y(), layout.w(), layout.h());
        Style.header(g, f_96547_, layout.x(), layout.w(), layout.y(), Layout.HEADER_H, this.f_96539_, null);
        Style.footer(g, layout.x(), layout.w(), layout.footerY(), layout.footerH());
    }

    /**
     * Goes back to the parent screen rather than closing the whole UI.
     */
    @Override public void m_7379_() { f_96541_.m_91152_(parent); }
    /**
     * Returns false.
     */
    @Override public boolean m_7043_() { return false; }
}
