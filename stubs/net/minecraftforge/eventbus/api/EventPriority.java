// Stand-in for Forge's EventPriority: listener order, HIGHEST first.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    /**
     * There is no LOW here, unlike Forge, whose priorities are HIGHEST, HIGH, NORMAL, LOW and
     * LOWEST.
     */
    HIGHEST, HIGH, NORMAL, LOWEST
}
