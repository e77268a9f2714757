// Stand-in for Minecraft's ChatFormatting: the chat colours the mod uses.
package net.minecraft;

public enum ChatFormatting {
    AQUA,
    GOLD,
    GRAY,
    GREEN,
    RED,
    YELLOW
}
