/*
 * Prompts before switching editor sections while rule edits are unsaved, offering only to save
 * first or to keep editing. Save & open hands RuleSession.saveThen a callback that, if this prompt
 * is still current, returns to the editor and then runs the destination action. Notices follow the
 * same order as the exit prompt: a pending save first, then the session's error, then the message
 * of a failure thrown by saveThen.
 */
package net.quameno.encounter.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

final class UnsavedNavigationScreen extends DirectorScreen {
    private final Screen editor;
    private final RuleSession session;
    /**
     * Action that opens the requested section; it runs only from the saveThen callback.
     */
    private final Runnable destination;
    private String error = "";
    private Layout layout;

    UnsavedNavigationScreen(Screen editor, RuleSession session, Runnable destination) {
        super(Component.m_237113_("Unsaved rule changes"));
        this.editor = editor;
        this.session = session;
        this.destination = destination;
    }

    @Override
    protected void m_7856_() {
        layout = Layout.of(f_96543_, f_96544_, 420, 0);
        // The button row sits at least 55 below the content top, or just below mid-height on
        // taller screens.
        int y = Math.max(layout.contentTop() + 55, f_96544_ / 2 + 8), gap = 8;
        // Two buttons at most 116 wide, centred in the panel; with innerW 404 each is min(116,
        // 198) = 116 and the pair spans 240.
        int buttonW = Math.min(116, (layout.innerW() - gap) / 2), left = layout.x() + (layout.w() - buttonW * 2 - gap) / 2;
        m_142416_(FlatButton.primary(Component.m_237113_("Save & open"), b -> saveAndOpen())
                .bounds(left, y, buttonW, 20).build());
        m_142416_(FlatButton.normal(Component.m_237113_("Keep editing"), b -> m_7379_())
                .bounds(left + buttonW + gap, y, buttonW, 20).build());
    }

    private void saveAndOpen() {
        try {
            session.saveThen(() -> {
                // A save that completes after the player left this prompt does nothing.
                if (f_96541_.f_91080_ != this) return;
                // The editor is restored before the destination runs, so the destination action
                // starts from the editor screen.
                f_96541_.m_91152_(editor);
                destination.run();
            });
        } catch (RuntimeException failure) {
            error = failure.getMessage() == null ? "Could not save rules" : failure.getMessage();
        }
    }

    @Override
    public void m_280273_(GuiGraphics g) {
        super.m_280273_(g);
        Style.panel(g, layout.x(), layout.y(), layout.w(), layout.h());
        Style.header(g, f_96547_, layout.x(), layout.w(), layout.y(), Layout.HEADER_H, f_96539_, null);
        Style.footer(g, layout.x(), layout.w(), layout.footerY(), layout.footerH());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float delta) {
        super.m_88315_(g, mx, my, delta);
        int x = layout.innerX(), y = Math.max(layout.contentTop() + 20, f_96544_ / 2 - 34);
        Style.clipped(g, f_96547_, "Save rule changes before opening another section.", x, y, layout.innerW(), Style.TEXT);
        String notice = session.savePending() ? "Waiting for server confirmation..."
                : (!session.saveError().isEmpty() ? session.saveError() : error);
        if (!notice.isEmpty()) Style.clipped(g, f_96547_, notice, x, y + 17, layout.innerW(),
                session.savePending() ? Style.WARN : Style.BAD);
    }

    @Override
    public void m_7379_() { f_96541_.m_91152_(editor); }
}
