// Stand-in for Minecraft's BossEvent: a boss bar's name, progress, colour and style.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    /**
     * Only RED, and PROGRESS below; Minecraft also offers six other colours and four notched
     * overlays.
     */
    public enum BossBarColor { RED }

    public enum BossBarOverlay { PROGRESS }

    protected Component name;
    protected float progress = 1.0f;
    protected BossBarColor color;
    protected BossBarOverlay overlay;

    protected BossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public void m_142711_(float progress) {
        this.progress = progress;
    }
}
