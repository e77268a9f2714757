// Stand-in for Forge's Dist: the physical side (the stand-in game always runs as the client).
package net.minecraftforge.api.distmarker;

public enum Dist {
    /**
     * Forge also has DEDICATED_SERVER.
     */
    CLIENT
}
