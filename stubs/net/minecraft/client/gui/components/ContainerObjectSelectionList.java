// Stand-in for Minecraft's ContainerObjectSelectionList: a selection list whose rows hold widgets that get the row's events.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>> extends AbstractSelectionList<E> {
    public ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        super(minecraft, width, height, y0, y1, itemHeight);
    }

    /** A row holding widgets: clicks, keys and characters go to them, and it keeps which one has the focus. */
    public abstract static class Entry<E extends Entry<E>> extends AbstractSelectionList.Entry<E> implements ContainerEventHandler {
        /**
         * Minecraft's entry also keeps a dragging flag for the ContainerEventHandler drag methods;
         * this stub keeps only the focused child and has no dragging.
         */
        private GuiEventListener focusedChild;

        @Override
        public abstract List<? extends GuiEventListener> m_6702_();

        /** The widgets the narrator would read. */
        public abstract List<? extends NarratableEntry> m_142437_();

        @Override
        public GuiEventListener m_7222_() {
            return focusedChild;
        }

        @Override
        public void m_7522_(GuiEventListener child) {
            if (focusedChild != null && focusedChild != child) {
                focusedChild.m_93692_(false);
            }
            if (child != null) {
                child.m_93692_(true);
            }
            focusedChild = child;
        }

        @Override
        public void m_93692_(boolean focused) {
            super.m_93692_(focused);
            if (!focused) {
                m_7522_(null);
            }
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            return ContainerEventHandler.super.m_6375_(mouseX, mouseY, button);
        }

        @Override
        public boolean mouseReleased(double mouseX, double mouseY, int button) {
            return ContainerEventHandler.super.mouseReleased(mouseX, mouseY, button);
        }

        @Override
        public boolean mouseScrolled(double mouseX, double mouseY, double amount) {
            return ContainerEventHandler.super.mouseScrolled(mouseX, mouseY, amount);
        }

        @Override
        public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
            return ContainerEventHandler.super.m_7933_(keyCode, scanCode, modifiers);
        }

        @Override
        public boolean charTyped(char c, int modifiers) {
            return ContainerEventHandler.super.charTyped(c, modifiers);
        }
    }
}
