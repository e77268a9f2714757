// Stand-in for Minecraft's SoundManager: takes the user-interface clicks played (they are not printed, to keep the transcript to what matters).
package net.minecraft.client.sounds;

public class SoundManager {
    /** Plays the button-click sound: nothing to hear in the stand-in game. */
    public void playClick() {
    }
}
