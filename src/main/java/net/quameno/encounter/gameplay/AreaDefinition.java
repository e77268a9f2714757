/*
 * Describes a named region in one dimension that can be switched off, either as a box given by
 * min/max block bounds or as a sphere or cylinder given by a center, radius and height. contains
 * only guards the inputs and the enabled flag, then passes the level's dimension id string and the
 * block coordinates to GameplayLogic.areaContains.
 */
package net.quameno.encounter.gameplay;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** Server-side area definition. Coordinates are absolute block coordinates. */
public final class AreaDefinition {
    public enum Shape { BOX, SPHERE, CYLINDER }

    public String name = "new_area";
    public String dimension = "minecraft:overworld";
    public Shape shape = Shape.BOX;
    public int minX, minY, minZ, maxX, maxY, maxZ;
    public double centerX, centerY, centerZ, radius = 8.0D, height = 16.0D;
    public boolean enabled = true;

    /**
     * Swaps any axis whose bounds are reversed, so minX 10 and maxX 2 become 2 and 10.
     */
    public void normalize() {
        if (minX > maxX) { int t = minX; minX = maxX; maxX = t; }
        if (minY > maxY) { int t = minY; minY = maxY; maxY = t; }
        if (minZ > maxZ) { int t = minZ; minZ = maxZ; maxZ = t; }
    }

    /**
     * Returns false when the area is disabled or the level or position is null.
     */
    public boolean contains(ServerLevel level, BlockPos pos) { return enabled && level != null && pos != null && GameplayLogic.areaContains(this, level.m_46472_().m_135782_().toString(), pos.m_123341_(), pos.m_123342_(), pos.m_123343_()); }

    public AreaDefinition copy() {
        AreaDefinition c = new AreaDefinition();
        c.name = name; c.dimension = dimension; c.shape = shape; c.minX = minX; c.minY = minY; c.minZ = minZ;
        c.maxX = maxX; c.maxY = maxY; c.maxZ = maxZ; c.enabled = enabled; c.centerX = centerX; c.centerY = centerY;
        c.centerZ = centerZ; c.radius = radius; c.height = height;
        return c;
    }
}
