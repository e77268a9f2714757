// Stand-in for Minecraft's PathNavigation: a mob's walk target; the stand-in moves the mob one step a tick.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;

public class PathNavigation {
    private final Mob mob;
    private double tx, ty, tz, speed;
    private boolean moving;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /** True when the mob has no path to follow. */
    public boolean m_26571_() {
        return !moving;
    }

    /** Starts walking to the point; false if the mob cannot walk (no AI). */
    public boolean m_26519_(double x, double y, double z, double speed) {
        if (mob.m_21525_()) return false;
        this.tx = x;
        this.ty = y;
        this.tz = z;
        this.speed = speed;
        this.moving = true;
        return true;
    }

    /** One tick of walking: up to 0.25 blocks times the speed towards the target. */
    public void tick() {
        if (!moving) return;
        // Moves in a straight line through blocks, unlike Minecraft, which follows a computed
        // path.
        double dx = tx - mob.m_20185_(), dz = tz - mob.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        double step = 0.25 * speed;
        if (dist <= step) {
            mob.m_7678_(tx, ty, tz, 0, 0);
            moving = false;
        } else {
            mob.m_7678_(mob.m_20185_() + dx / dist * step, mob.m_20186_(), mob.m_20189_() + dz / dist * step, 0, 0);
        }
    }
}
