/*
 * Asks a yes-or-no question with a red Delete button and a Cancel button, and reports the answer
 * through the result consumer. Delete passes true, and Cancel or closing the screen passes false.
 * What happens afterwards, including which screen comes next, is left to the consumer.
 */
package net.quameno.encounter.client.gui;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class DirectorConfirmScreen extends DirectorScreen {
    private final Component detail;
    private final Consumer<Boolean> result;

    public DirectorConfirmScreen(Component title, Component detail, Consumer<Boolean> result) {
        super(title);
        this.detail = detail;
        this.result = result;
    }

    @Override
    protected void m_7856_() {
        int gap = 8, buttonWidth = 88;
        // Centres the two buttons and their gap: a 400-wide screen gives x = (400 - 176 - 8) / 2 =
        // 108.
        int x = (this.f_96543_ - buttonWidth * 2 - gap) / 2;
        int y = this.f_96544_ / 2 + 16;
        this.m_142416_(FlatButton.danger(Component.m_237113_("Delete"), b -> result.accept(true)).bounds(x, y, buttonWidth, 20).build());
        this.m_142416_(FlatButton.normal(Component.m_237113_("Cancel"), b -> result.accept(false)).bounds(x + buttonWidth + gap, y, buttonWidth, 20).build());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(g, mouseX, mouseY, partialTick);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.f_96544_ / 2 - 24, 0xFFE5BB76);
        // The detail text is cut to fit within the screen width minus 32 pixels and centred below
        // the title.
        g.m_280137_(this.f_96547_, this.f_96547_.m_92834_(this.detail.getString(), this.f_96543_ - 32), this.f_96543_ / 2, this.f_96544_ / 2 - 4, 0xFFE0E0E0);
    }

    @Override public void m_280273_(GuiGraphics g) {
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x88000000);
        // The backdrop panel is centred, at most 360 pixels wide, and keeps at least 8 pixels from
        // each side on narrow screens.
        int panelWidth = Math.min(360, this.f_96543_ - 16);
        g.m_280509_((this.f_96543_ - panelWidth) / 2, this.f_96544_ / 2 - 42, (this.f_96543_ + panelWidth) / 2, this.f_96544_ / 2 + 44, 0xE0181920);
    }
    /**
     * Closing the screen counts as Cancel, so the consumer always hears an answer.
     */
    @Override public void m_7379_() { result.accept(false); }
}
