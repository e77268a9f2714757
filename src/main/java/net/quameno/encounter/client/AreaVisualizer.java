/*
 * Shows a temporary particle outline of one area on the client. preview stores the area and starts
 * a 240-tick countdown. tick is called once per client tick; it counts down and, every 12th tick,
 * draws the outline that matches the area's shape. When the countdown ends the stored area is
 * cleared, and a new preview call replaces any outline still showing.
 */
package net.quameno.encounter.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.quameno.encounter.gameplay.AreaDefinition;

public final class AreaVisualizer {
    private static AreaDefinition area;
    private static int ticks;
    private AreaVisualizer() {}
    /**
     * A null source clears the preview and zeroes the countdown. Otherwise it keeps the result of
     * source.copy() rather than source itself.
     */
    public static void preview(AreaDefinition source) { area = source == null ? null : source.copy(); ticks = area == null ? 0 : 240; }

    public static void tick(Minecraft minecraft) {
        // The countdown is decremented before the client checks, so it keeps running while those
        // fields are null. Trace from 240: draws happen at 228, 216, down to 0, twenty in all, and
        // the call after the one that leaves 0 drops the area.
        if (area == null || ticks-- <= 0 || minecraft.f_91073_ == null || minecraft.f_91074_ == null) { if (ticks <= 0) area = null; return; }
        // Only draw every 12 ticks
        if (ticks % 12 != 0) return;
        String dimension = minecraft.f_91073_.m_46472_().m_135782_().toString();
        // Only draws while the player is in the area's dimension; the countdown keeps running
        // elsewhere. A bare path such as "overworld" matches too, as in GameplayLogic.areaContains.
        if (!dimension.equalsIgnoreCase(area.dimension) && !dimension.substring(dimension.indexOf(':') + 1).equalsIgnoreCase(area.dimension)) return;
        // A null shape falls back to BOX.
        var shape = area.shape == null ? AreaDefinition.Shape.BOX : area.shape;
        switch (shape) { case BOX -> box(minecraft, area); case SPHERE -> sphere(minecraft, area); case CYLINDER -> cylinder(minecraft, area); }
    }

    private static void particle(Minecraft mc, double x, double y, double z) {
        mc.f_91073_.m_7106_(ParticleTypes.f_123810_, x, y, z, 0, 0, 0);
    }
    /**
     * Treats the max coordinates as inclusive block positions, so the outer faces sit at max + 1.
     * Each of the 9 steps (t = 0, 0.125, up to 1) places 8 points on the bottom and top rectangles
     * and 4 on the vertical corner lines, 108 points per draw.
     */
    private static void box(Minecraft mc, AreaDefinition r) {
        int steps = 8;
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            double x = r.minX + (r.maxX - r.minX) * t;
            double y = r.minY + (r.maxY - r.minY) * t;
            double z = r.minZ + (r.maxZ - r.minZ) * t;
            for (int top = 0; top < 2; top++) {
                double levelY = top == 0 ? r.minY : r.maxY + 1.0D;
                particle(mc, x, levelY, r.minZ); particle(mc, x, levelY, r.maxZ + 1.0D);
                particle(mc, r.minX, levelY, z); particle(mc, r.maxX + 1.0D, levelY, z);
            }
            particle(mc, r.minX, y, r.minZ); particle(mc, r.maxX + 1.0D, y, r.minZ);
            particle(mc, r.minX, y, r.maxZ + 1.0D); particle(mc, r.maxX + 1.0D, y, r.maxZ + 1.0D);
        }
    }
    /**
     * Three circles of the same radius through the center, in the horizontal, X-Y and Y-Z planes,
     * each with 32 points 11.25 degrees apart.
     */
    private static void sphere(Minecraft mc, AreaDefinition r) {
        for (int ring = 0; ring < 3; ring++) for (int i = 0; i < 32; i++) {
            double angle = Math.PI * 2.0D * i / 32.0D;
            double a = Math.cos(angle) * r.radius;
            double b = Math.sin(angle) * r.radius;
            if (ring == 0) particle(mc, r.centerX + a, r.centerY, r.centerZ + b);
            if (ring == 1) particle(mc, r.centerX + a, r.centerY + b, r.centerZ);
            if (ring == 2) particle(mc, r.centerX, r.centerY + a, r.centerZ + b);
        }
    }
    /**
     * The height is centered on centerY: height 10 at centerY 64 puts the rings at 59 and 69. The
     * middle ring gets only the points where i is a multiple of 8, four in all.
     */
    private static void cylinder(Minecraft mc, AreaDefinition r) {
        double low = r.centerY - r.height * 0.5D, high = r.centerY + r.height * 0.5D;
        for (int i = 0; i < 32; i++) {
            double angle = Math.PI * 2.0D * i / 32.0D;
            double x = r.centerX + Math.cos(angle) * r.radius;
            double z = r.centerZ + Math.sin(angle) * r.radius;
            particle(mc, x, low, z);
            particle(mc, x, high, z);
            if ((i & 7) == 0) particle(mc, x, r.centerY, z);
        }
    }
}
