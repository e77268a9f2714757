// Stand-in for Minecraft's TitleScreen: the main menu shown outside a world (a title and nothing else).
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.m_237113_("Minecraft"));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, f_96544_ / 4, 0xFFFFFFFF);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** Escape does not leave the main menu. */
    @Override
    public void m_7379_() {
    }
}
