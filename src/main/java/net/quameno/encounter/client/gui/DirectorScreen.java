/*
 * Base class for these screens: its render draws the m_280273_ backdrop first and then the
 * superclass render on top.
 */
package net.quameno.encounter.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class DirectorScreen extends Screen {
    protected DirectorScreen(Component title) { super(title); }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The backdrop is drawn here before the superclass render, so any subclass that overrides
        // m_280273_ gets its panel drawn behind the widgets.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
