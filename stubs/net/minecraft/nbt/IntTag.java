// Stand-in for Minecraft's IntTag: an int in a saved-data tree.
package net.minecraft.nbt;

final class IntTag implements Tag {
    final int value;

    IntTag(int value) {
        this.value = value;
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntTag t && t.value == value;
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
