// Stand-in for Minecraft's Screen: a full-window menu holding widgets; it passes events to them and tracks the keyboard focus.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

public abstract class Screen extends AbstractContainerEventHandler implements Renderable {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    public int f_96543_;
    public int f_96544_;
    protected Font f_96547_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private List<FormattedCharSequence> tooltip;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** Opens the screen at a GUI size: forgets its widgets and builds them again. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_232761_();
    }

    /** Builds the widgets; called on every (re)initialisation. */
    protected void m_7856_() {
    }

    /** Called when the screen is replaced. */
    public void removed() {
    }

    /** Called once per client tick while the screen is open. */
    public void m_86600_() {
    }

    /** Whether the game pauses while the screen is open (single player). */
    public boolean m_7043_() {
        return true;
    }

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        return children;
    }

    /** Adds a widget that is both drawn and given events. */
    protected <T extends GuiEventListener & Renderable & NarratableEntry> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    /** Removes every widget. */
    protected void m_169413_() {
        renderables.clear();
        children.clear();
    }

    /** Removes every widget, drops the focus and builds the widgets again. */
    protected void m_232761_() {
        m_169413_();
        m_7522_(null);
        m_7856_();
    }

    /** Gives the keyboard focus to a widget when the screen opens. */
    public void m_264313_(GuiEventListener widget) {
        m_7522_(widget);
    }

    /** Draws the widgets. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : List.copyOf(renderables)) {
            renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** Darkens what lies behind the screen. */
    public void m_280273_(GuiGraphics graphics) {
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xB0000000);
    }

    /** Shows these lines as a tooltip after this frame's drawing. */
    public void m_257959_(List<FormattedCharSequence> lines) {
        this.tooltip = lines;
    }

    /** Draws a whole frame: the screen, then the tooltip it asked for. */
    public void renderWithTooltip(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        tooltip = null;
        m_88315_(graphics, mouseX, mouseY, partialTick);
        if (tooltip != null) {
            graphics.renderTooltip(f_96547_, tooltip, mouseX, mouseY);
            tooltip = null;
        }
    }

    /** Closes the screen (Escape): back to no screen. */
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    /** Escape closes; other keys go to the focused widget; Tab moves the focus. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape always closes in this stub; Minecraft's Screen first asks shouldCloseOnEsc.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            m_7379_();
            return true;
        }
        if (super.m_7933_(keyCode, scanCode, modifiers)) {
            return true;
        }
        // Minecraft's Screen also moves the focus with the arrow keys; this stub handles only Tab.
        if (keyCode == GLFW.GLFW_KEY_TAB) {
            moveFocus((modifiers & GLFW.GLFW_MOD_SHIFT) != 0 ? -1 : 1);
            return true;
        }
        return false;
    }

    private void moveFocus(int step) {
        List<GuiEventListener> focusable = new ArrayList<>();
        for (GuiEventListener child : children) {
            if (child.canTakeFocus()) {
                focusable.add(child);
            }
        }
        if (focusable.isEmpty()) {
            return;
        }
        int at = focusable.indexOf(m_7222_());
        int next = at < 0 ? (step > 0 ? 0 : focusable.size() - 1) : Math.floorMod(at + step, focusable.size());
        m_7522_(focusable.get(next));
    }

    /** Whether Ctrl is held (from the modifiers of the key action being handled). */
    public static boolean m_96637_() {
        // Reads the current key action's modifiers here; Minecraft's checks whether a Control key
        // (Command on macOS) is held.
        return (Minecraft.m_91087_().m_91268_().heldModifiers() & GLFW.GLFW_MOD_CONTROL) != 0;
    }
}
