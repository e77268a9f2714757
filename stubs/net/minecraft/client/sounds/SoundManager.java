// Stand-in for Minecraft's SoundManager: counts the user-interface clicks played (they are not printed, to keep the transcript to what matters).
package net.minecraft.client.sounds;

public class SoundManager {
    private int clicks;

    /** Plays the button-click sound. */
    public void playClick() {
        clicks++;
    }

    /** How many button clicks were played. */
    public int clicks() {
        return clicks;
    }
}
