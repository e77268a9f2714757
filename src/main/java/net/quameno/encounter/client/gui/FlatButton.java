package net.quameno.encounter.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Flat, text-only button used by the whole director UI. Three kinds:
 *  {@link #primary} = the action / selected chip, {@link #normal} = navigation,
 *  {@link #danger} = destructive. PRIMARY ≠ hovered UI state ({@code m_274382_}). */
public class FlatButton extends Button {
    /** The button's visual kind. PRIMARY is the action/selected color. */
    public enum Kind { PRIMARY, NORMAL, DANGER }
    private Kind kind;

    /** Mutable kind for widgets that re-skin in place (filter chips re-selecting
     *  without rebuilding). */
    public void setKind(Kind kind) {
        this.kind = kind;
    }

    private FlatButton(Kind kind, int x, int y, int w, int h, Component label, OnPress onPress) {
        // The label is painted in m_87963_; the constructor only stores geometry, label, action
        // and kind.
        super(x, y, w, h, label, onPress, f_252438_);
        this.kind = kind;
    }

    /** Action button: tinted fill, accent outline, light label. */
    public static Builder primary(Component label, OnPress onPress) { return new Builder(Kind.PRIMARY, label, onPress); }

    /** Neutral navigation button: faint fill, soft border and label. */
    public static Builder normal(Component label, OnPress onPress) { return new Builder(Kind.NORMAL, label, onPress); }

    /** Destructive button: red label, red fill and outline on hover. */
    public static Builder danger(Component label, OnPress onPress) { return new Builder(Kind.DANGER, label, onPress); }

    public static final class Builder {
        private final Kind kind;
        private final Component label;
        private final OnPress onPress;
        /**
         * Geometry defaults to 150x20 at 0,0 when bounds is never called.
         */
        private int x, y, width = 150, height = 20;

        private Builder(Kind kind, Component label, OnPress onPress) {
            this.kind = kind; this.label = label; this.onPress = onPress;
        }

        /** Screen-relative geometry, passed straight to {@code Button}. */
        public Builder bounds(int x, int y, int width, int height) {
            this.x = x; this.y = y; this.width = width; this.height = height;
            return this;
        }

        /** Constructs the widget. Call X/Y-dependent transforms ({@code m_252865_}
         *  &c.) on the RESULT; mutating the builder after {@code build()} does
         *  nothing. Builders are cheap — prefer one per widget. */
        public FlatButton build() {
            return new FlatButton(kind, x, y, width, height, label, onPress);
        }
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_(), y = m_252907_(), w = m_5711_(), h = m_93694_();
        // A disabled button never counts as hot, so it shows no hover fill.
        boolean on = this.f_93623_;
        boolean hot = on && m_274382_();
        int fill, border, text;
        switch (kind) {
            case PRIMARY -> {
                fill = !on ? Style.BUTTON_FILL : hot ? Style.PRIMARY_FILL_HOVER : Style.PRIMARY_FILL;
                border = on ? Style.ACCENT : Style.BORDER;
                text = on ? Style.TEXT : Style.TEXT_FAINT;
            }
            case DANGER -> {
                fill = hot ? Style.DANGER_FILL_HOVER : Style.BUTTON_FILL;
                border = hot ? Style.BAD : Style.BORDER;
                // DANGER keeps its red label when not hovered and changes only fill and border on
                // hover.
                text = !on ? Style.TEXT_FAINT : Style.BAD;
            }
            default -> {
                fill = hot ? Style.BUTTON_FILL_HOVER : Style.BUTTON_FILL;
                border = hot ? Style.ACCENT : Style.BORDER;
                text = !on ? Style.TEXT_FAINT : (hot ? Style.TEXT : Style.TEXT_DIM);
            }
        }
        g.m_280509_(x, y, x + w, y + h, fill);
        // Keyboard focus overrides the kind's border with a light outline.
        Style.outline(g, x, y, w, h, m_93696_() ? Style.FOCUS : border);
        // The label is clipped 3px inside each side, and the 8 in (h - 8) / 2 assumes the font
        // height.
        Style.clippedCentered(g, Minecraft.m_91087_().f_91062_, this.m_6035_().getString(), x + w / 2, y + (h - 8) / 2, w - 6, text);
    }
}
