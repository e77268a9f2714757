// Stand-in for Minecraft's GuiEventListener: something on a screen that takes mouse, key and character events.
package net.minecraft.client.gui.components.events;

/**
 * Unlike Minecraft's, this stub has no mouseDragged or keyReleased hooks.
 */
public interface GuiEventListener {
    /** Mouse button pressed at (x, y); true when this element used the click. */
    default boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    /** Wheel turned by {@code amount} notches (positive = up). */
    default boolean mouseScrolled(double mouseX, double mouseY, double amount) {
        return false;
    }

    /** Key pressed (GLFW key code, scan code, GLFW modifier bits). */
    default boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    default boolean charTyped(char c, int modifiers) {
        return false;
    }

    default boolean isMouseOver(double mouseX, double mouseY) {
        return false;
    }

    /** Sets whether this element has keyboard focus. */
    void m_93692_(boolean focused);

    boolean m_93696_();

    /** Whether Tab can move the keyboard focus onto this element. */
    default boolean canTakeFocus() {
        return false;
    }
}
