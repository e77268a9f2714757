// Stand-in for Minecraft's Window: the game window's GUI-scaled size and the modifier keys held.
package com.mojang.blaze3d.platform;

public final class Window {
    private int guiWidth = 427;
    private int guiHeight = 240;
    private int heldModifiers;

    public int guiWidth() {
        return guiWidth;
    }

    public int m_85446_() {
        return guiHeight;
    }

    /** Changes the GUI-scaled size (the `size` action). */
    public void resize(int width, int height) {
        this.guiWidth = width;
        this.guiHeight = height;
    }

    /** GLFW modifier bits (Shift 1, Ctrl 2) held during the current key action. */
    public int heldModifiers() {
        return heldModifiers;
    }

    public void setHeldModifiers(int modifiers) {
        this.heldModifiers = modifiers;
    }
}
