/*
 * Shows the outcome of one rule test as a read-only list: the rule's name and id, each condition
 * with its expected and actual values, the overall result, then each action with its detail. Every
 * line takes a pass or fail color from its own flag, and a single Back button returns to the
 * parent screen.
 */
package net.quameno.encounter.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.quameno.encounter.gameplay.GameplayProbe;

public final class GameplayProbeScreen extends DirectorScreen {
    private final Screen parent;
    private final GameplayProbe probe;

    public GameplayProbeScreen(Screen parent, GameplayProbe probe) {
        super(Component.m_237113_("Rule Test"));
        this.parent = parent;
        this.probe = probe;
    }

    @Override
    protected void m_7856_() {
        // The only widget, centred 28 px above the bottom edge, below the panel drawn in the
        // background.
        m_142416_(FlatButton.normal(Component.m_237113_("Back"), b -> m_7379_())
                .bounds(this.f_96543_ / 2 - 50, this.f_96544_ - 28, 100, 20).build());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Text starts 240 px left of centre, 10 px inside the panel's left edge, but never closer
        // than 12 px to the screen edge.
        int x = Math.max(12, this.f_96543_ / 2 - 240);
        int y = 18;
        graphics.m_280488_(this.f_96547_, probe.ruleName() + " (#" + probe.ruleId() + ")", x, y, 0xFFFFFFFF);
        y += 16;
        // Conditions and actions advance 12 px per line; larger gaps separate the title, the
        // result and the two lists.
        for (GameplayProbe.ConditionLine line : probe.conditions()) {
            int color = line.passed() ? 0xFF70E080 : 0xFFFF7070;
            graphics.m_280488_(this.f_96547_, (line.passed() ? "✓ " : "✗ ") + line.type()
                    + "  expected: " + line.expected() + "  actual: " + line.actual(), x, y, color);
            y += 12;
        }
        y += 5;
        graphics.m_280488_(this.f_96547_, "RESULT: " + probe.result(), x, y,
                probe.executed() ? 0xFF70E080 : 0xFFFF7070);
        y += 16;
        for (GameplayProbe.ActionLine line : probe.actions()) {
            int color = line.succeeded() ? 0xFF70E080 : 0xFFFF7070;
            graphics.m_280488_(this.f_96547_, (line.succeeded() ? "✓ " : "✗ ") + line.type()
                    + " — " + line.detail(), x, y, color);
            y += 12;
        }
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x88000000);
        // The panel spans at most 500 px around the centre, stays 4 px inside narrow screens and
        // ends 36 px from the bottom, above the Back button.
        graphics.m_280509_(Math.max(4, this.f_96543_ / 2 - 250), 8, Math.min(this.f_96543_ - 4, this.f_96543_ / 2 + 250),
                this.f_96544_ - 36, 0xDD101116);
    }

    @Override
    public void m_7379_() {
        if (this.f_96541_ != null) this.f_96541_.m_91152_(parent);
    }
}
