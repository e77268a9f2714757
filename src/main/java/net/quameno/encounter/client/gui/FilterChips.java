/*
 * Lays out single-select chips left to right and wraps them onto new rows within a width limit.
 * Each placement rebuilds the button list. select re-skins those buttons by index and then
 * notifies the callback, so chips added after a placement get no button until the chips are placed
 * again.
 */
package net.quameno.encounter.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/**
 * A wrapping group of single-select filter chips.
 *
 * <p>{@link #placeWrapped} returns where the group ended, so callers derive the
 * next row from that instead of assuming one line.
 */
public class FilterChips<T> {
    public record Chip<T>(T value, Component label, int width) {}
    /** Built chips and the y just below the last chip row. */
    public record Placement(List<AbstractWidget> widgets, int bottomY) {}

    private final List<Chip<T>> chips = new ArrayList<>();
    private final List<FlatButton> buttons = new ArrayList<>();
    private T selected;
    private final Consumer<T> onSelect;

    public FilterChips(T initial, Consumer<T> onSelect) {
        this.selected = initial;
        this.onSelect = onSelect;
    }

    public FilterChips<T> add(T value, Component label, int width) {
        chips.add(new Chip<>(value, label, width));
        return this;
    }

    public List<AbstractWidget> place(int startX, int y, int height) {
        // A width limit of Integer.MAX_VALUE never triggers a wrap, so every chip stays on one
        // row.
        return placeWrapped(startX, y, height, Integer.MAX_VALUE).widgets();
    }

    public Placement placeWrapped(int startX, int y, int height, int maxW) {
        buttons.clear();
        int curX = startX, curY = y;
        for (Chip<T> c : chips) {
            final T val = c.value;
            // A chip is never wider than maxW, and never narrower than 1.
            int chipW = Math.min(c.width, Math.max(1, maxW));
            // Wraps only when the chip is not first on its row, so an oversized chip still gets
            // placed. Example: startX 10, maxW 100, chips 60 wide: the second chip would start at
            // 73, and 63 + 60 > 100, so it moves to y + height + 3.
            if (curX > startX && curX - startX + chipW > maxW) {
                curX = startX;
                curY += height + 3;
            }
            // Comparing by identity first lets null values match a null selection.
            boolean isSel = (val == selected || (val != null && val.equals(selected)));
            FlatButton btn = (isSel ?
                FlatButton.primary(c.label(), b -> select(val)) :
                FlatButton.normal(c.label(), b -> select(val))
            ).bounds(curX, curY, chipW, height).build();
            buttons.add(btn);
            curX += chipW + 3;
        }
        // Returned as a copy so the next placement's clear() leaves this list intact.
        return new Placement(new ArrayList<>(buttons), curY + height);
    }

    public void select(T val) {
        this.selected = val;
        // Stops at the shorter of the two lists, since chips can outnumber the placed buttons.
        for (int i = 0; i < chips.size() && i < buttons.size(); i++) {
            T chipVal = chips.get(i).value();
            boolean isSel = (chipVal == selected || (chipVal != null && chipVal.equals(selected)));
            buttons.get(i).setKind(isSel ? FlatButton.Kind.PRIMARY : FlatButton.Kind.NORMAL);
        }
        if (onSelect != null) {
            onSelect.accept(val);
        }
    }

    public T getSelected() {
        return selected;
    }
}
