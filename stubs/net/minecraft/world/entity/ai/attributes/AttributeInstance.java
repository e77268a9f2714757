// Stand-in for Minecraft's AttributeInstance: an entity's base value and modifiers of one attribute.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AttributeInstance {
    private final Attribute attribute;
    private double base;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute, double base) {
        this.attribute = attribute;
        this.base = base;
    }

    public double m_22115_() {
        return base;
    }

    public void m_22100_(double value) {
        this.base = value;
    }

    public void m_22120_(UUID id) {
        modifiers.remove(id);
    }

    /** Adds a permanent modifier; one with the same id must not be present. */
    public void m_22125_(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.id())) throw new IllegalArgumentException("A modifier with the id " + modifier.id() + " is already there");
        modifiers.put(modifier.id(), modifier);
    }

    /** The modifiers in the order they were added. */
    public java.util.Collection<AttributeModifier> modifiers() {
        return modifiers.values();
    }

    /** The base, plus the additions, plus the base-multiplied parts, then times each total multiplier; kept in range. */
    public double getValue() {
        double v = base;
        for (AttributeModifier m : modifiers.values())
            if (m.operation() == AttributeModifier.Operation.ADDITION) v += m.amount();
        double result = v;
        for (AttributeModifier m : modifiers.values())
            if (m.operation() == AttributeModifier.Operation.MULTIPLY_BASE) result += v * m.amount();
        for (AttributeModifier m : modifiers.values())
            if (m.operation() == AttributeModifier.Operation.MULTIPLY_TOTAL) result *= 1.0 + m.amount();
        return attribute.sanitize(result);
    }
}
