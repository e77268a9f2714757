// Stand-in for Minecraft's ContainerEventHandler: an element holding child elements, passing events to them.
package net.minecraft.client.gui.components.events;

import java.util.List;

public interface ContainerEventHandler extends GuiEventListener {
    List<? extends GuiEventListener> m_6702_();

    GuiEventListener m_7222_();

    void m_7522_(GuiEventListener focused);

    /** The first child under the mouse, or null. */
    default GuiEventListener childAt(double mouseX, double mouseY) {
        for (GuiEventListener child : m_6702_()) {
            if (child.isMouseOver(mouseX, mouseY)) {
                return child;
            }
        }
        return null;
    }

    @Override
    default boolean m_6375_(double mouseX, double mouseY, int button) {
        // A copy: a child's click may rebuild this container's children.
        for (GuiEventListener child : List.copyOf(m_6702_())) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                // Minecraft's version also starts a drag here when the left button (0) is clicked;
                // this stub has no dragging and only moves the focus.
                m_7522_(child);
                return true;
            }
        }
        return false;
    }

    @Override
    default boolean mouseReleased(double mouseX, double mouseY, int button) {
        GuiEventListener child = childAt(mouseX, mouseY);
        return child != null && child.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    default boolean mouseScrolled(double mouseX, double mouseY, double amount) {
        GuiEventListener child = childAt(mouseX, mouseY);
        return child != null && child.mouseScrolled(mouseX, mouseY, amount);
    }

    @Override
    default boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        GuiEventListener focused = m_7222_();
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    default boolean charTyped(char c, int modifiers) {
        GuiEventListener focused = m_7222_();
        return focused != null && focused.charTyped(c, modifiers);
    }
}
