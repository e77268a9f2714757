// Stand-in for Minecraft's Button: a labelled widget that runs its action when clicked or when Enter/Space is pressed on it.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class Button extends AbstractWidget {
    /** The narration every button gets unless it says otherwise: its own label. */
    public static final CreateNarration f_252438_ = Supplier::get;

    protected final OnPress onPress;

    /**
     * The narration argument is ignored in this stub; Minecraft's Button keeps it to build its
     * narration.
     */
    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** Runs the button's action. */
    public void m_5691_() {
        onPress.onPress(this);
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        m_7435_(Minecraft.m_91087_().m_91106_());
        m_5691_();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!f_93623_ || !f_93624_) {
            return false;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_SPACE || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            m_7435_(Minecraft.m_91087_().m_91106_());
            m_5691_();
            return true;
        }
        return false;
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_(), y = m_252907_();
        int fill = !f_93623_ ? 0xFF2A2A2A : isHovered ? 0xFF7080B0 : 0xFF6F6F6F;
        g.m_280509_(x, y, x + width, y + height, 0xFF000000);
        g.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, m_93696_() ? 0xFFFFFFFF : fill);
        g.m_280509_(x + 2, y + 2, x + width - 2, y + height - 2, fill);
        g.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), x + width / 2, y + (height - 8) / 2,
                f_93623_ ? 0xFFFFFFFF : 0xFF909090);
    }

    /** What a button does when pressed. */
    public interface OnPress {
        void onPress(Button button);
    }

    /** Builds what the narrator would say for a button from its default narration. */
    public interface CreateNarration {
        Component createNarrationMessage(Supplier<Component> defaultNarration);
    }
}
