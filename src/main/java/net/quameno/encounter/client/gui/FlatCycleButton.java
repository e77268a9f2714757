/*
 * Holds a private copy of the values and an index into it. Left click steps forward through
 * m_5691_, and right click steps back in m_6375_; both go through cycle, which wraps the index,
 * relabels the button and then fires the callback. setValue moves the index without firing the
 * callback. Rendering starts from the neutral palette and swaps in a fuller palette when the
 * colour supplier returns one of four Style colours.
 */
package net.quameno.encounter.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/** Flat, text-only value button that cycles forward on click and backward on
 *  right-click. ON/OFF and small enums use the same primary/normal/danger palette
 *  as FlatButton.
 *
 *  <p>Extends vanilla {@link Button}, which supplies click/focus/narration;
 *  {@link #m_87963_} draws the themed look instead of vanilla's sprites. */
public class FlatCycleButton<T> extends Button {
    /** Fired on click/right-click AFTER the value advances. */
    @FunctionalInterface
    public interface OnValueChange<T> {
        /**
         * Receives the value the index has just moved to.
         */
        void onValueChange(FlatCycleButton<T> button, T value);
    }

    /**
     * When empty, getValue returns null, cycling does nothing, and the label stays empty.
     */
    private final List<T> values;
    /**
     * Always within 0..size-1 while values is non-empty.
     */
    private int index;
    private final Function<T, Component> labelSupplier;
    private final OnValueChange<T> onValueChange;
    private Function<T, Integer> colorSupplier;

    /** Prefer {@link #builder}; the values list is defensively copied. */
    public FlatCycleButton(int x, int y, int w, int h, List<T> values, T initialValue,
                           Function<T, Component> labelSupplier, OnValueChange<T> onValueChange) {
        // The press action is a no-op because m_5691_ is overridden; the empty label is replaced
        // by updateText below.
        super(x, y, w, h, Component.m_237119_(), b -> {}, f_252438_);
        this.values = new ArrayList<>(values);
        int idx = this.values.indexOf(initialValue);
        // An initial value missing from the list, including null, starts at the first value.
        this.index = idx >= 0 ? idx : 0;
        this.labelSupplier = labelSupplier;
        this.onValueChange = onValueChange;
        updateText();
    }

    public static <T> Builder<T> builder(Function<T, Component> labelSupplier) {
        return new Builder<>(labelSupplier);
    }

    /** ON/OFF cycler: colored by state, initialized to {@code initial}. */
    public static Builder<Boolean> onOffBuilder(boolean initial) {
        // With TRUE first, each click alternates ON and OFF. The OK colour for TRUE makes the
        // renderer use the full OK palette.
        return new Builder<Boolean>(v -> Boolean.TRUE.equals(v) ? CommonComponents.f_130653_ : CommonComponents.f_130654_)
            .withValues(List.of(Boolean.TRUE, Boolean.FALSE))
            .withInitialValue(initial)
            .withColor(v -> Boolean.TRUE.equals(v) ? Style.OK : Style.TEXT_FAINT);
    }

    public T getValue() {
        if (values.isEmpty()) return null;
        return values.get(index);
    }

    public void setValue(T value) {
        int i = values.indexOf(value);
        // Unknown values and the current value are ignored, and no callback fires.
        if (i >= 0 && i != index) {
            index = i;
            updateText();
        }
    }

    private void updateText() {
        if (!values.isEmpty()) {
            this.m_93666_(labelSupplier.apply(values.get(index)));
        }
    }

    public void cycle(int delta) {
        if (values.isEmpty()) return;
        // Java's % keeps the sign, so a negative result is corrected below. Example: size 3, index
        // 0, delta -1 gives -1, then 2.
        index = (index + delta) % values.size();
        if (index < 0) index += values.size();
        T next = values.get(index);
        updateText();
        if (onValueChange != null) onValueChange.onValueChange(this, next);
    }

    @Override
    public void m_5691_() {
        cycle(1);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Handles mouse button 1 only when the widget is active, visible and under the pointer,
        // and returns true so super sees no event. Other buttons go to super, which supplies the
        // normal click.
        if (this.f_93623_ && this.f_93624_ && button == 1 && this.m_93680_(mouseX, mouseY)) {
            this.m_7435_(Minecraft.m_91087_().m_91106_());
            cycle(-1);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = this.m_252754_(), y = this.m_252907_(), w = this.m_5711_(), h = this.m_93694_();
        boolean on = this.f_93623_;
        boolean hot = on && this.m_274382_();

        // The defaults match FlatButton's NORMAL palette.
        int fill = hot ? Style.BUTTON_FILL_HOVER : Style.BUTTON_FILL;
        int border = hot ? Style.ACCENT : Style.BORDER;
        int text = !on ? Style.TEXT_FAINT : (hot ? Style.TEXT : Style.TEXT_DIM);

        T val = values.isEmpty() ? null : values.get(index);
        if (colorSupplier != null && val != null) {
            Integer c = colorSupplier.apply(val);
            if (c != null) {
                // Only a colour equal to OK, BAD, WARN or ACCENT gets a matching fill and hover
                // palette.
                if (c == Style.OK) {
                    fill = hot ? Style.PRIMARY_FILL_HOVER : Style.PRIMARY_FILL;
                    border = on ? (hot ? Style.ACCENT : Style.OK) : Style.BORDER;
                    text = on ? Style.OK : Style.TEXT_FAINT;
                } else if (c == Style.BAD) {
                    fill = hot ? Style.DANGER_FILL_HOVER : Style.BUTTON_FILL;
                    border = on ? (hot ? Style.BAD : 0x80E06C6C) : Style.BORDER;
                    text = on ? Style.BAD : Style.TEXT_FAINT;
                } else if (c == Style.WARN) {
                    fill = hot ? 0x30E6C158 : Style.BUTTON_FILL;
                    border = on ? (hot ? Style.WARN : 0x80E6C158) : Style.BORDER;
                    text = on ? Style.WARN : Style.TEXT_FAINT;
                } else if (c == Style.ACCENT) {
                    fill = hot ? Style.PRIMARY_FILL_HOVER : Style.PRIMARY_FILL;
                    border = on ? Style.ACCENT : Style.BORDER;
                    text = on ? Style.TEXT : Style.TEXT_FAINT;
                } else {
                    // Any other colour tints only the border and text; the fill stays neutral.
                    border = c;
                    text = c;
                }
            }
        }

        g.m_280509_(x, y, x + w, y + h, fill);
        Style.outline(g, x, y, w, h, this.m_93696_() ? Style.FOCUS : border);
        Style.clippedCentered(g, Minecraft.m_91087_().f_91062_, this.m_6035_().getString(), x + w / 2, y + (h - 8) / 2, w - 6, text);
    }

    public static final class Builder<T> {
        private final Function<T, Component> labelSupplier;
        /**
         * Left empty, the built button has no values.
         */
        private List<T> values = List.of();
        private T initialValue = null;
        private Function<T, Integer> colorSupplier = null;

        public Builder(Function<T, Component> labelSupplier) {
            this.labelSupplier = labelSupplier;
        }

        /** Cycle order; copied when the button is created. */
        public Builder<T> withValues(List<T> values) {
            // Stored as given; the button's constructor makes its own copy.
            this.values = values;
            return this;
        }

        public Builder<T> withValues(T[] values) {
            // List.of throws on null elements, so an array containing null fails here.
            this.values = List.of(values);
            return this;
        }

        /** Starting value; falls back to the first value when absent. */
        public Builder<T> withInitialValue(T value) {
            this.initialValue = value;
            return this;
        }

        /** Optional fill/border/text color keyed off the CURRENT value. */
        public Builder<T> withColor(Function<T, Integer> colorSupplier) {
            this.colorSupplier = colorSupplier;
            return this;
        }

        /**
         * Returns the builder unchanged.
         */
        public Builder<T> displayOnlyValue() { return this; }

        /** Constructs the cycler; click/right-click advances/retreats one step. */
        public FlatCycleButton<T> create(int x, int y, int w, int h, Component name, OnValueChange<T> onValueChange) {
            FlatCycleButton<T> btn = new FlatCycleButton<>(x, y, w, h, values, initialValue, labelSupplier, onValueChange);
            // Set after construction, so updateText in the constructor does not use it; only
            // rendering reads it.
            btn.colorSupplier = this.colorSupplier;
            return btn;
        }
    }
}
