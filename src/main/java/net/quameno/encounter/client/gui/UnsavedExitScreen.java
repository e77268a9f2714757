/*
 * Asks whether to save pending rule edits before leaving the editor for another screen, offering
 * save-and-leave, discard and keep-editing. Saving goes through RuleSession.saveThen, whose
 * callback switches to the destination only if this prompt is still the current screen, so a save
 * that completes after the player moved on does not pull them away. While a save is pending the
 * prompt shows a waiting notice; otherwise it shows the session's error, or else a failure caught
 * here.
 */
package net.quameno.encounter.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

final class UnsavedExitScreen extends DirectorScreen {
    private final Screen editor, destination;
    private final RuleSession session;
    private String error = "";

    UnsavedExitScreen(Screen editor, Screen destination, RuleSession session) {
        super(Component.m_237113_("Unsaved changes"));
        this.editor = editor;
        this.destination = destination;
        this.session = session;
    }

    @Override
    protected void m_7856_() {
        // Buttons are 72 to 96 wide; on a 320-wide screen each is (320 - 44) / 3 = 92, the row
        // spans 288 and starts at 16.
        int gap = 6, buttonWidth = Math.max(72, Math.min(96, (f_96543_ - 32 - gap * 2) / 3));
        int total = buttonWidth * 3 + gap * 2, x = (f_96543_ - total) / 2, y = f_96544_ / 2 + 12;
        m_142416_(FlatButton.primary(Component.m_237113_("Save & leave"), b -> {
            try {
                session.saveThen(() -> { if (f_96541_.f_91080_ == this) f_96541_.m_91152_(destination); });
            } catch (RuntimeException failure) {
                error = failure.getMessage() == null ? "Could not save rules" : failure.getMessage();
            }
        }).bounds(x, y, buttonWidth, 20).build());
        // Ignored while a save is still pending, so leaving without saving cannot happen in the
        // middle of one.
        m_142416_(FlatButton.danger(Component.m_237113_("Discard"), b -> { if (!session.savePending()) f_96541_.m_91152_(destination); })
                .bounds(x + buttonWidth + gap, y, buttonWidth, 20).build());
        m_142416_(FlatButton.normal(Component.m_237113_("Keep editing"), b -> m_7379_())
                .bounds(x + (buttonWidth + gap) * 2, y, buttonWidth, 20).build());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(g, mouseX, mouseY, partialTick);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, f_96544_ / 2 - 35, 0xFFE5BB76);
        g.m_280137_(f_96547_, "Save your changes before leaving?", f_96543_ / 2, f_96544_ / 2 - 17, 0xFFE0E0E0);
        String notice = session.savePending() ? "Waiting for server confirmation..."
                : (!session.saveError().isEmpty() ? session.saveError() : error);
        if (!notice.isEmpty())
            Style.clipped(g, f_96547_, notice, Math.max(8, (f_96543_ - 300) / 2), f_96544_ / 2 + 42,
                    Math.min(300, f_96543_ - 16), session.savePending() ? Style.WARN : Style.BAD);
    }

    @Override
    public void m_7379_() { f_96541_.m_91152_(editor); }
}
