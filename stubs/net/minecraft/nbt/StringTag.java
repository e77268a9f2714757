// Stand-in for Minecraft's StringTag: a text value in a saved-data tree.
package net.minecraft.nbt;

public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = value;
    }

    /** A tag holding the text. */
    public static StringTag m_129297_(String value) {
        if (value == null) throw new NullPointerException("A string tag needs a text");
        return new StringTag(value);
    }

    String value() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag s && s.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
