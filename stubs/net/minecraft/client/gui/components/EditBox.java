// Stand-in for Minecraft's EditBox: a one-line text field with cursor, selection, max length, filter, hint, suggestion and responder.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    /** Index of the first character shown (the text scrolls when it is wider than the box). */
    private int displayPos;
    private int cursorPos;
    /** The other end of the selection; equal to cursorPos when nothing is selected. */
    private int highlightPos;
    private Predicate<String> filter = Objects::nonNull;
    private Consumer<String> responder;
    private String suggestion;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** Called with the new text after every change. */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    /** Grey text shown after the cursor when it is at the end (null: none). */
    public void m_94167_(String suggestion) {
        this.suggestion = suggestion;
    }

    /** Grey text shown while the box is empty and not focused. */
    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    /** Only text the filter accepts is ever set or typed. */
    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    public void m_94186_(boolean editable) {
        this.editable = editable;
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            onValueChange(value);
        }
    }

    /** Replaces the text (cut to the max length) if the filter accepts it, moves the cursor to the end and tells the responder. */
    public void m_94144_(String text) {
        if (!filter.test(text)) {
            return;
        }
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        m_94201_();
        highlightPos = cursorPos;
        onValueChange(value);
    }

    public String m_94155_() {
        return value;
    }

    public int m_94207_() {
        return cursorPos;
    }

    public void m_94201_() {
        moveCursorTo(value.length(), false);
    }

    @Override
    public boolean m_142518_() {
        return super.m_142518_() && editable;
    }

    private boolean canConsumeInput() {
        return f_93624_ && m_93696_() && editable;
    }

    private void onValueChange(String text) {
        if (responder != null) {
            responder.accept(text);
        }
    }

    /** Puts {@code text} in place of the selection (or at the cursor). */
    private void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + (end - start);
        if (text.length() > room) {
            text = text.substring(0, Math.max(0, room));
        }
        String next = value.substring(0, start) + text + value.substring(end);
        if (!filter.test(next)) {
            return;
        }
        value = next;
        moveCursorTo(start + text.length(), false);
        onValueChange(value);
    }

    private static boolean allowedChar(char c) {
        return c != '\u00a7' && !Character.isISOControl(c);
    }

    /** Deletes the selection, or {@code count} characters (negative: before the cursor). */
    private void deleteText(int count) {
        if (value.isEmpty()) {
            return;
        }
        if (highlightPos != cursorPos) {
            insertText("");
            return;
        }
        int target = Math.max(0, Math.min(value.length(), cursorPos + count));
        int start = Math.min(target, cursorPos);
        int end = Math.max(target, cursorPos);
        if (start == end) {
            return;
        }
        String next = value.substring(0, start) + value.substring(end);
        if (!filter.test(next)) {
            return;
        }
        value = next;
        moveCursorTo(start, false);
        onValueChange(value);
    }

    private void moveCursorTo(int pos, boolean select) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
        if (!select) {
            highlightPos = cursorPos;
        }
        scrollToCursor();
    }

    private void scrollToCursor() {
        int inner = innerWidth();
        displayPos = Math.min(displayPos, value.length());
        if (cursorPos < displayPos) {
            displayPos = cursorPos;
        }
        while (displayPos < cursorPos && font.m_92895_(value.substring(displayPos, cursorPos)) > inner) {
            displayPos++;
        }
    }

    private int innerWidth() {
        return width - 8;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        boolean ctrl = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
        boolean shift = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
        if (ctrl && !shift && keyCode == GLFW.GLFW_KEY_A) {
            moveCursorTo(value.length(), false);
            highlightPos = 0;
            return true;
        }
        // Unlike Minecraft's EditBox, which also handles Ctrl+C, Ctrl+V and Ctrl+X with the
        // clipboard and makes Ctrl with Backspace, Delete, Left or Right act on whole words, this
        // stub only moves and deletes single characters and has no clipboard.
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> deleteText(-1);
            case GLFW.GLFW_KEY_DELETE -> deleteText(1);
            case GLFW.GLFW_KEY_LEFT -> moveCursorTo(cursorPos - 1, shift);
            case GLFW.GLFW_KEY_RIGHT -> moveCursorTo(cursorPos + 1, shift);
            case GLFW.GLFW_KEY_HOME -> moveCursorTo(0, shift);
            case GLFW.GLFW_KEY_END -> moveCursorTo(value.length(), shift);
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!canConsumeInput() || !allowedChar(c)) {
            return false;
        }
        insertText(Character.toString(c));
        return true;
    }

    @Override
    public boolean canTakeFocus() {
        return f_93624_ && editable;
    }

    @Override
    protected boolean m_93680_(double mouseX, double mouseY) {
        return f_93624_ && editable && mouseX >= m_252754_() && mouseY >= m_252907_()
                && mouseX < m_252754_() + width && mouseY < m_252907_() + height;
    }

    /** A click puts the cursor under the mouse. */
    @Override
    protected void onClick(double mouseX, double mouseY) {
        int offset = (int) Math.floor(mouseX) - m_252754_() - 4;
        String shown = font.m_92834_(value.substring(displayPos), innerWidth());
        moveCursorTo(displayPos + font.m_92834_(shown, offset).length(), false);
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_(), y = m_252907_();
        g.m_280509_(x, y, x + width, y + height, m_93696_() ? 0xFFFFFFFF : 0xFF808080);
        g.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        int colour = editable ? 0xFFFFFFFF : 0xFF909090;
        int textX = x + 4;
        int textY = y + (height - 8) / 2;
        String shown = font.m_92834_(value.substring(displayPos), innerWidth());
        int cursorInShown = cursorPos - displayPos;
        g.enableScissor(x + 1, y + 1, x + width - 1, y + height - 1);
        if (!shown.isEmpty()) {
            g.m_280056_(font, shown, textX, textY, colour, true);
        }
        int selStart = Math.max(0, Math.min(shown.length(), Math.min(cursorPos, highlightPos) - displayPos));
        int selEnd = Math.max(0, Math.min(shown.length(), Math.max(cursorPos, highlightPos) - displayPos));
        if (selStart != selEnd) {
            int sx = textX + font.m_92895_(shown.substring(0, selStart));
            int ex = textX + font.m_92895_(shown.substring(0, selEnd));
            g.m_280509_(sx, textY - 1, ex, textY + 9, 0x806080FF);
        }
        int cursorX = textX + font.m_92895_(shown.substring(0, Math.max(0, Math.min(shown.length(), cursorInShown))));
        // Minecraft's EditBox hides the suggestion once the text has reached the max length; this
        // stub shows it whenever the cursor is at the end.
        if (suggestion != null && cursorPos == value.length()) {
            g.m_280056_(font, suggestion, cursorX, textY, 0xFF909090, true);
        }
        if (value.isEmpty() && hint != null && !m_93696_()) {
            g.m_280614_(font, hint, textX, textY, 0xFF909090, true);
        }
        // In Minecraft the cursor blinks and is drawn as an underscore when it sits at the end of
        // text shorter than the max length; this stub always draws a steady one-pixel bar.
        if (m_93696_() && editable) {
            g.m_280509_(cursorX, textY - 1, cursorX + 1, textY + 9, 0xFFFFFFFF);
        }
        g.disableScissor();
    }
}
