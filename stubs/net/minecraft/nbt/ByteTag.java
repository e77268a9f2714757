// Stand-in for Minecraft's ByteTag: a byte (booleans are kept as 0/1) in a saved-data tree.
package net.minecraft.nbt;

final class ByteTag implements Tag {
    final byte value;

    ByteTag(byte value) {
        this.value = value;
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteTag t && t.value == value;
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
