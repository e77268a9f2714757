// Stand-in for Minecraft's Font: measures, cuts and wraps text with one AWT font (line height 9).
package net.minecraft.client.gui;

import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /** Height of one line of text in GUI pixels. */
    public static final int LINE_HEIGHT = 9;
    /** Distance from the top of a line to the text's baseline, in GUI pixels. */
    static final float BASELINE = 7f;

    private final java.awt.Font awt = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9);
    private final FontRenderContext context = new FontRenderContext(null, true, true);

    public Font() {
    }

    java.awt.Font awtFont() {
        return awt;
    }

    /** Pixel width of a string; formatting codes (section sign + letter) take no room. */
    public int m_92895_(String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        String plain = strip(text);
        if (plain.isEmpty()) {
            return 0;
        }
        return (int) Math.ceil(awt.getStringBounds(plain, context).getWidth());
    }

    /** Pixel width of a component's text. */
    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }

    /** Pixel width of one wrapped line. */
    public int width(FormattedCharSequence line) {
        return m_92895_(line.text());
    }

    /** The longest start of {@code text} that fits in {@code maxWidth} pixels. */
    public String m_92834_(String text, int maxWidth) {
        if (m_92895_(text) <= maxWidth) {
            return text;
        }
        int end = 0;
        while (end < text.length() && m_92895_(text.substring(0, end + 1)) <= maxWidth) {
            end++;
        }
        // A formatting code is never cut in half.
        if (end > 0 && text.charAt(end - 1) == '\u00a7') {
            end--;
        }
        return text.substring(0, end);
    }

    /** Word-wraps a component's text to lines of at most {@code maxWidth} pixels; newlines always break. */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            wrap(paragraph, Math.max(1, maxWidth), lines);
        }
        return lines;
    }

    private void wrap(String paragraph, int maxWidth, List<FormattedCharSequence> out) {
        String rest = paragraph;
        while (m_92895_(rest) > maxWidth) {
            String fits = m_92834_(rest, maxWidth);
            int cut = fits.lastIndexOf(' ');
            if (cut <= 0) {
                // A single word wider than the line is broken where it stops fitting.
                cut = Math.max(1, fits.length());
                out.add(FormattedCharSequence.of(rest.substring(0, cut)));
                rest = rest.substring(cut);
            } else {
                out.add(FormattedCharSequence.of(rest.substring(0, cut)));
                rest = rest.substring(cut + 1);
            }
        }
        out.add(FormattedCharSequence.of(rest));
    }

    /** The text without its formatting codes. */
    public static String strip(String text) {
        if (text.indexOf('\u00a7') < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7') {
                i++;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
