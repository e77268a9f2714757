// Stand-in for Minecraft's GuiGraphics: draws fills, text and item squares into a BufferedImage and records every string drawn.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** Picture pixels per GUI pixel, so that the text in the picture can be read. */
    private static final int SCALE = 2;

    /** One string drawn, at its GUI position, without formatting codes. */
    public record DrawnString(int x, int y, String text) {
    }

    private final int width;
    private final int height;
    private final BufferedImage image;
    private final Graphics2D g;
    private final List<DrawnString> drawn = new ArrayList<>();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    /** A canvas of {@code width} x {@code height} GUI pixels, filled with {@code backgroundArgb}. */
    public GuiGraphics(int width, int height, int backgroundArgb) {
        this.width = width;
        this.height = height;
        this.image = new BufferedImage(width * SCALE, height * SCALE, BufferedImage.TYPE_INT_ARGB);
        this.g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g.setComposite(AlphaComposite.SrcOver);
        g.setColor(new Color(backgroundArgb | 0xFF000000, true));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.scale(SCALE, SCALE);
    }

    public BufferedImage image() {
        return image;
    }

    /** Every string drawn so far, in drawing order. */
    public List<DrawnString> drawnStrings() {
        return drawn;
    }

    public void dispose() {
        g.dispose();
    }

    // ---------- fills ----------

    /** Fills the rectangle between the corners (x1, y1) and (x2, y2) with an ARGB colour. */
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        int left = Math.min(x1, x2), right = Math.max(x1, x2);
        int top = Math.min(y1, y2), bottom = Math.max(y1, y2);
        if (right == left || bottom == top || (argb >>> 24) == 0) {
            return;
        }
        g.setColor(new Color(argb, true));
        g.fillRect(left, top, right - left, bottom - top);
    }

    /** A one-pixel frame. */
    private void outline(int x, int y, int w, int h, int argb) {
        m_280509_(x, y, x + w, y + 1, argb);
        m_280509_(x, y + h - 1, x + w, y + h, argb);
        m_280509_(x, y + 1, x + 1, y + h - 1, argb);
        m_280509_(x + w - 1, y + 1, x + w, y + h - 1, argb);
    }

    // ---------- scissor ----------

    /** From now on only the rectangle (x1, y1)-(x2, y2) (inside any enclosing one) is drawn. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rectangle r = new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        Rectangle outer = scissors.peek();
        if (outer != null) {
            r = r.intersection(outer);
            if (r.width < 0 || r.height < 0) {
                r = new Rectangle(x1, y1, 0, 0);
            }
        }
        scissors.push(r);
        g.setClip(r);
    }

    public void disableScissor() {
        if (!scissors.isEmpty()) {
            scissors.pop();
        }
        g.setClip(scissors.peek());
    }

    // ---------- text ----------

    /** Draws a string at (x, y); returns the x just after it. */
    public int m_280056_(Font font, String text, int x, int y, int argb, boolean shadow) {
        if (text == null) {
            return x;
        }
        // A colour given without alpha is drawn opaque; the shadow is a dark copy one pixel down and right.
        int colour = (argb >>> 24) == 0 ? argb | 0xFF000000 : argb;
        if (shadow) {
            drawPlain(font, text, x + 1, y + 1, (colour & 0xFF000000) | 0x202020);
        }
        drawPlain(font, text, x, y, colour);
        record(font, text, x, y);
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    /** Draws a component's text. */
    public int m_280614_(Font font, Component text, int x, int y, int argb, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, argb, shadow);
    }

    /** Draws a string with its shadow. */
    public int m_280488_(Font font, String text, int x, int y, int argb) {
        return m_280056_(font, text, x, y, argb, true);
    }

    /** Draws one wrapped line with its shadow. */
    public int m_280648_(Font font, FormattedCharSequence line, int x, int y, int argb) {
        return m_280649_(font, line, x, y, argb, true);
    }

    /** Draws one wrapped line. */
    public int m_280649_(Font font, FormattedCharSequence line, int x, int y, int argb, boolean shadow) {
        return m_280056_(font, line.text(), x, y, argb, shadow);
    }

    /** Draws a string centred on {@code centreX}, with its shadow. */
    public void m_280137_(Font font, String text, int centreX, int y, int argb) {
        m_280056_(font, text, centreX - font.m_92895_(text) / 2, y, argb, true);
    }

    /** Draws a component centred on {@code centreX}, with its shadow. */
    public void m_280653_(Font font, Component text, int centreX, int y, int argb) {
        m_280137_(font, text.getString(), centreX, y, argb);
    }

    /** A tooltip box below and right of the mouse, kept on the screen, with the given lines. */
    public void renderTooltip(Font font, List<FormattedCharSequence> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) {
            return;
        }
        int w = 0;
        for (FormattedCharSequence line : lines) {
            w = Math.max(w, font.width(line));
        }
        int h = lines.size() * Font.LINE_HEIGHT;
        int x = Math.max(3, Math.min(mouseX + 10, width - w - 3));
        int y = Math.max(3, Math.min(mouseY + 10, height - h - 3));
        m_280509_(x - 2, y - 2, x + w + 2, y + h + 2, 0xF0202030);
        outline(x - 3, y - 3, w + 6, h + 6, 0xFF5060A0);
        for (FormattedCharSequence line : lines) {
            m_280649_(font, line, x, y, 0xFFFFFFFF, true);
            y += Font.LINE_HEIGHT;
        }
    }

    /** The text without its formatting codes, in one colour. */
    private void drawPlain(Font font, String text, int x, int y, int argb) {
        g.setFont(font.awtFont());
        g.setColor(new Color(argb, true));
        g.drawString(Font.strip(text), (float) x, y + Font.BASELINE);
    }

    private void record(Font font, String text, int x, int y) {
        String plain = Font.strip(text);
        if (plain.isBlank()) {
            return;
        }
        Rectangle box = new Rectangle(x, y, Math.max(1, font.m_92895_(plain)), Font.LINE_HEIGHT);
        Rectangle visible = scissors.isEmpty() ? new Rectangle(0, 0, width, height)
                : scissors.peek().intersection(new Rectangle(0, 0, width, height));
        if (box.intersects(visible)) {
            drawn.add(new DrawnString(x, y, plain));
        }
    }

    // ---------- items ----------

    /** An item's icon as a plain 16 x 16 square whose colour comes from the item's id. */
    public void m_280203_(ItemStack stack, int x, int y) {
        if (stack == null || stack.m_41619_()) {
            return;
        }
        String id = String.valueOf(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()));
        int rgb = (id.hashCode() * 0x9E3779B1) >>> 8;
        m_280509_(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | rgb);
        outline(x + 1, y + 1, 14, 14, 0xFF000000 | ((rgb & 0xFEFEFE) >> 1));
    }
}
