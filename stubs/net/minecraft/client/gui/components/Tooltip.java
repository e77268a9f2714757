// Stand-in for Minecraft's Tooltip: the text a widget shows while the mouse is over it.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Tooltip {
    private static final int MAX_WIDTH = 200;

    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    /** A tooltip showing {@code message}. */
    public static Tooltip m_257550_(Component message) {
        return new Tooltip(message);
    }

    /** The message wrapped to the tooltip width. */
    public List<FormattedCharSequence> lines(Font font) {
        return font.m_92923_(message, MAX_WIDTH);
    }
}
