// Stand-in for Minecraft's AbstractContainerEventHandler: keeps a container's focused child.
package net.minecraft.client.gui.components.events;

public abstract class AbstractContainerEventHandler implements ContainerEventHandler {
    private GuiEventListener focused;

    @Override
    public GuiEventListener m_7222_() {
        return focused;
    }

    /** Moves the keyboard focus to {@code child}: the old child loses it, the new one gains it. */
    @Override
    public void m_7522_(GuiEventListener child) {
        if (focused != null && focused != child) {
            focused.m_93692_(false);
        }
        if (child != null) {
            child.m_93692_(true);
        }
        focused = child;
    }

    @Override
    public void m_93692_(boolean focus) {
        if (!focus) {
            m_7522_(null);
        }
    }

    @Override
    public boolean m_93696_() {
        return focused != null;
    }
}
