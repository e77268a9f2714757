// Stand-in for Minecraft's AbstractWidget: a rectangle on a screen with a label, hover, focus, tooltip and clicks.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {
    /** Whether the widget reacts to clicks and keys. */
    public boolean f_93623_ = true;
    /** Whether the widget is drawn and reachable at all. */
    public boolean f_93624_ = true;
    protected int width;
    protected int height;
    private int x;
    private int y;
    private Component message;
    protected boolean isHovered;
    private boolean focused;
    private Tooltip tooltip;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) {
            return;
        }
        isHovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        m_87963_(graphics, mouseX, mouseY, partialTick);
        if (tooltip != null && isHovered) {
            Screen screen = Minecraft.m_91087_().f_91080_;
            if (screen != null) {
                screen.m_257959_(tooltip.lines(Minecraft.m_91087_().f_91062_));
            }
        }
    }

    /** Draws the widget's body. */
    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    public void m_252865_(int x) {
        this.x = x;
    }

    public void m_253211_(int y) {
        this.y = y;
    }

    public int m_252754_() {
        return x;
    }

    public int m_252907_() {
        return y;
    }

    public int m_5711_() {
        return width;
    }

    public int m_93694_() {
        return height;
    }

    public void m_93674_(int width) {
        this.width = width;
    }

    public void m_257544_(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public Tooltip m_278622_() {
        return tooltip;
    }

    public void m_93666_(Component message) {
        this.message = message;
    }

    public Component m_6035_() {
        return message;
    }

    /** Whether the mouse was over the widget when it was last drawn. */
    public boolean m_274382_() {
        return isHovered;
    }

    @Override
    public boolean m_93696_() {
        return focused;
    }

    @Override
    public void m_93692_(boolean focused) {
        this.focused = focused;
    }

    /** Whether the widget is shown and enabled. */
    public boolean m_142518_() {
        return f_93624_ && f_93623_;
    }

    /** Whether a click at (x, y) lands on this shown, enabled widget. */
    protected boolean m_93680_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return m_93680_(mouseX, mouseY);
    }

    @Override
    public boolean canTakeFocus() {
        return f_93623_ && f_93624_;
    }

    /** Plays the button-click sound. */
    public void m_7435_(SoundManager sounds) {
        sounds.playClick();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0 && m_93680_(mouseX, mouseY)) {
            onClick(mouseX, mouseY);
            return true;
        }
        return false;
    }

    /** A left click landed on the widget. */
    protected void onClick(double mouseX, double mouseY) {
    }
}
