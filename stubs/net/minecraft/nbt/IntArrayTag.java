// Stand-in for Minecraft's IntArrayTag: an int array (UUIDs are kept as four ints) in a saved-data tree.
package net.minecraft.nbt;

import java.util.Arrays;

final class IntArrayTag implements Tag {
    final int[] value;

    IntArrayTag(int[] value) {
        this.value = value;
    }

    @Override
    public byte getId() {
        return TAG_INT_ARRAY;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntArrayTag t && Arrays.equals(t.value, value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        return Arrays.toString(value);
    }
}
