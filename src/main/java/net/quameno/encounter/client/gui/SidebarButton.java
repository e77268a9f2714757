package net.quameno.encounter.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * A nav button on the rail. The entry for the current screen is
 * highlighted and cannot be pressed.
 */
public class SidebarButton extends Button {
    public static final int HEIGHT = 18;

    private final boolean current;

    public SidebarButton(int x, int y, int w, Component label,
                         boolean current, Runnable onPress) {
        super(x, y, w, HEIGHT, label, b -> {
            // A null action, which is how the current entry is passed, makes pressing do nothing.
            if (onPress != null)
                onPress.run();
        }, f_252438_);
        this.current = current;
        // Disabling the current entry is what stops it from being clicked or focused.
        this.f_93623_ = !current; // the current entry is not clickable
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_(), y = m_252907_();
        int w = m_5711_(), h = m_93694_();
        // The current entry never shows a hover state.
        boolean hovered = m_274382_() && !current;
        if (current) {
            // The current entry gets a translucent fill plus a 2-pixel opaque bar on its left
            // edge.
            g.m_280509_(x, y, x + w, y + h, Style.ROW_SELECTED);
            // The "you are here" mark: a bar at the button's left edge.
            g.m_280509_(x, y, x + 2, y + h, Style.ROW_SELECTED_EDGE);
        } else if (hovered) {
            g.m_280509_(x, y, x + w, y + h, Style.ROW_HOVER);
        }
        int color = current || hovered ? Style.TEXT : Style.TEXT_DIM;
        Style.clipped(g, Minecraft.m_91087_().f_91062_, m_6035_().getString(),
                x + 8, y + (h - 8) / 2, w - 12, color);
    }
}
