/*
 * Lets the player choose panel width, list density and the default fold of list filters, then
 * commit them together. The constructor copies the stored values into working fields; the choice
 * buttons only change those fields and rebuild the widgets via m_232761_, so the selected option
 * is redrawn in the primary style. Apply writes the working values into the shared UiPreferences
 * and saves them; Cancel goes through m_7379_ back to the parent, leaving stored preferences
 * untouched.
 */
package net.quameno.encounter.client.gui;

import java.io.IOException;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Client-local presentation and editor-preference controls. */
public final class UiSettingsScreen extends DirectorScreen {
    private final Screen parent;
    private final UiPreferences preferences;
    /**
     * Working copies edited by the buttons; they reach UiPreferences only through apply().
     */
    private UiPreferences.Width widthChoice;
    private UiPreferences.Density densityChoice;
    private boolean expandedFilters;
    private Layout layout;
    /**
     * Last save failure, drawn by m_88315_ until the screen closes.
     */
    private String error = "";

    public UiSettingsScreen(Screen parent) {
        super(Component.m_237113_("UI settings"));
        this.parent = parent;
        this.preferences = UiPreferences.local();
        this.widthChoice = preferences.width();
        this.densityChoice = preferences.density();
        this.expandedFilters = preferences.browserFiltersExpanded();
    }

    @Override
    protected void m_7856_() {
        layout = Layout.of(f_96543_, f_96544_, 420, 0);
        Layout l = layout;
        int x = l.innerX(), w = l.innerW();
        // Three equal columns with 3-pixel gaps: with w = 404, third is 132 and the buttons start
        // at x, x + 135 and x + 270.
        int third = (w - 6) / 3;
        int y = l.contentTop();
        UiPreferences.Width[] widths = UiPreferences.Width.values();
        // Labels are matched to values() by index, so they must follow the enum declaration order.
        String[] widthNames = {"Standard", "Wide", "Extra wide"};
        for (int i = 0; i < widths.length; i++) {
            UiPreferences.Width choice = widths[i];
            // The selected option gets a no-op action; every other option records its choice and
            // rebuilds so the highlight moves.
            m_142416_((choice == widthChoice
                    ? FlatButton.primary(Component.m_237113_(widthNames[i]), b -> {})
                    : FlatButton.normal(Component.m_237113_(widthNames[i]), b -> { widthChoice = choice; m_232761_(); }))
                    .bounds(x + i * (third + 3), y + 27, third, 20).build());
        }
        UiPreferences.Density[] densities = UiPreferences.Density.values();
        String[] densityNames = {"Compact", "Standard", "Comfortable"};
        for (int i = 0; i < densities.length; i++) {
            UiPreferences.Density choice = densities[i];
            m_142416_((choice == densityChoice
                    ? FlatButton.primary(Component.m_237113_(densityNames[i]), b -> {})
                    : FlatButton.normal(Component.m_237113_(densityNames[i]), b -> { densityChoice = choice; m_232761_(); }))
                    .bounds(x + i * (third + 3), y + 73, third, 20).build());
        }
        // The label shows the current state, and clicking flips it.
        m_142416_((expandedFilters
                ? FlatButton.primary(Component.m_237113_("Expanded"), b -> { expandedFilters = false; m_232761_(); })
                : FlatButton.normal(Component.m_237113_("Collapsed"), b -> { expandedFilters = true; m_232761_(); }))
                .bounds(x, y + 119, Math.min(108, w), 20).build());
        int footer = l.footerY() + 5;
        // Resets only the working choices; nothing is stored until Apply.
        m_142416_(FlatButton.normal(Component.m_237113_("Reset"), b -> {
            widthChoice = UiPreferences.Width.STANDARD; densityChoice = UiPreferences.Density.STANDARD; expandedFilters = true; m_232761_();
        }).bounds(l.x() + 8, footer, 58, 20).build());
        m_142416_(FlatButton.primary(Component.m_237113_("Apply"), b -> apply())
                .bounds(l.right() - 164, footer, 74, 20).build());
        m_142416_(FlatButton.normal(Component.m_237113_("Cancel"), b -> m_7379_())
                .bounds(l.right() - 82, footer, 74, 20).build());
    }

    private void apply() {
        UiPreferences.Width oldWidth = preferences.width();
        UiPreferences.Density oldDensity = preferences.density();
        boolean oldFilters = preferences.browserFiltersExpanded();
        // The old values are kept first so a failed save can restore them, leaving the shared
        // instance as it was before.
        preferences.set(widthChoice, densityChoice, expandedFilters);
        try { preferences.save(); m_7379_(); }
        catch (IOException e) {
            preferences.set(oldWidth, oldDensity, oldFilters);
            error = "Could not save UI settings: " + e.getMessage();
        }
    }

    @Override
    public void m_280273_(GuiGraphics g) {
        // Returns before drawing when layout is null, which is the case until m_7856_ has run.
        super.m_280273_(g); Layout l = layout; if (l == null) return;
        Style.panel(g, l.x(), l.y(), l.w(), l.h());
        Style.header(g, f_96547_, l.x(), l.w(), l.y(), Layout.HEADER_H, f_96539_, null);
        int x = l.innerX(), y = l.contentTop();
        // Each label sits 17 pixels above its button row, whose rows are at offsets 27, 73 and 119
        // from the content top.
        g.m_280056_(f_96547_, "Panel width (all editor sections)", x, y + 10, Style.ACCENT, false);
        g.m_280056_(f_96547_, "Mob and rule list density", x, y + 56, Style.ACCENT, false);
        g.m_280056_(f_96547_, "List filters (Mobs and Block rules)", x, y + 102, Style.ACCENT, false);
        Style.clipped(g, f_96547_, "Local display only; Minecraft GUI Scale still controls text size.", x, y + 145, l.innerW(), Style.TEXT_DIM);
        Style.clipped(g, f_96547_, "Collapsed hides controls, but keeps selected filters active.", x, y + 157, l.innerW(), Style.TEXT_FAINT);
        Style.footer(g, l.x(), l.w(), l.footerY(), l.footerH());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(g, mouseX, mouseY, partialTick);
        if (!error.isEmpty()) Style.formError(g, f_96547_, layout, error);
    }

    @Override
    public void m_7379_() { if (f_96541_ != null) f_96541_.m_91152_(parent); }
}
