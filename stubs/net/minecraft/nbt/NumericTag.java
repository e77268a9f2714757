// Stand-in for Minecraft's NumericTag (with its ByteTag, IntTag and LongTag): a whole number in a saved-data tree; booleans are a byte 0/1.
package net.minecraft.nbt;

final class NumericTag implements Tag {
    /** TAG_BYTE, TAG_INT or TAG_LONG: how wide the number is written. */
    private final byte id;
    final long value;

    NumericTag(byte id, long value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag t && t.id == id && t.value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
