// Stand-in for Minecraft's Biome: a biome's weather (registered under its id in the biome registry).
package net.minecraft.world.level.biome;

public class Biome {
    public enum Precipitation { NONE, RAIN, SNOW }

    private final Precipitation precipitation;

    public Biome(Precipitation precipitation) {
        this.precipitation = precipitation;
    }

    public Precipitation precipitation() {
        return precipitation;
    }
}
