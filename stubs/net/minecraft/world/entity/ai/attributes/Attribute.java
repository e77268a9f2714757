// Stand-in for Minecraft's Attribute: a named numeric property with bounds.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double min, max;

    public Attribute(String descriptionId, double min, double max) {
        this.descriptionId = descriptionId;
        this.min = min;
        this.max = max;
    }

    /** Clamps a value into the attribute's range. */
    public double sanitize(double value) {
        // This clamps like RangedAttribute; Minecraft's plain Attribute returns the value
        // unchanged.
        return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value));
    }

    @Override
    public String toString() {
        return descriptionId;
    }
}
