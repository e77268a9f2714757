// Stand-in for Minecraft's FormattedCharSequence: one line of text ready to draw.
package net.minecraft.util;

public interface FormattedCharSequence {
    /** The empty line. */
    FormattedCharSequence f_13691_ = () -> "";

    /** The line's plain text. */
    String text();

    /** A line of the given text. */
    static FormattedCharSequence of(String text) {
        return () -> text;
    }
}
