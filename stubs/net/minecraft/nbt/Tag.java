// Stand-in for Minecraft's NBT Tag: one value of a saved-data tree.
package net.minecraft.nbt;

public interface Tag {
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;

    /** The tag's type number (8 = string, 9 = list, 10 = compound...). */
    byte getId();
}
