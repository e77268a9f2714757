// Stand-in for Minecraft's LongTag: a long in a saved-data tree.
package net.minecraft.nbt;

final class LongTag implements Tag {
    final long value;

    LongTag(long value) {
        this.value = value;
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongTag t && t.value == value;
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
