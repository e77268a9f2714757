// Stand-in for Minecraft's KeyboardHandler: holds the clipboard text.
package net.minecraft.client;

import standin.StandInGame;

public class KeyboardHandler {
    private String clipboard = "";

    /** Copies text to the clipboard (the player sees what was copied). */
    public void m_90911_(String text) {
        clipboard = text == null ? "" : text;
        StandInGame.print("[clipboard] " + clipboard);
    }

    /** The clipboard's text. */
    public String m_90876_() {
        return clipboard;
    }

    /** The player put this text on the clipboard outside the game (the `clipboard` action). */
    public void setFromOutside(String text) {
        clipboard = text == null ? "" : text;
    }
}
