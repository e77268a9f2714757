// Stand-in for Minecraft's MutableComponent: a text part (literal or translatable) with a colour and appended siblings.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import java.util.ArrayList;
import java.util.List;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private ChatFormatting color;

    private MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(String.valueOf(text), null, null);
    }

    static MutableComponent translatable(String key, Object[] args) {
        return new MutableComponent(null, key, args);
    }

    /** Appends a sibling. */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** Applies a colour. */
    public MutableComponent m_130940_(ChatFormatting format) {
        // Any format replaces the stored one, so BOLD after RED drops the red here; Minecraft
        // merges formats into the style and keeps both.
        this.color = format;
        return this;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(key == null ? literal : Language.format(key, args));
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(literal, key, args);
        copy.siblings.addAll(siblings);
        copy.color = color;
        return copy;
    }

    @Override
    public String toString() {
        return getString();
    }
}
