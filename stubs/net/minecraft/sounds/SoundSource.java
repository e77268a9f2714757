// Stand-in for Minecraft's SoundSource: sound categories.
package net.minecraft.sounds;

public enum SoundSource {
    /**
     * Only MASTER; the real enum has more categories.
     */
    MASTER
}
