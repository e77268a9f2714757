// Stand-in for Minecraft's AttributeModifier: an id'd change to an attribute's value.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

/**
 * One attribute change; without equals, same-id modifiers differ here, unlike Minecraft's, which
 * match by id.
 */
public class AttributeModifier {
    public enum Operation { ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL }

    private final UUID id;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public UUID id() {
        return id;
    }

    public String name() {
        return name;
    }

    public double amount() {
        return amount;
    }

    public Operation operation() {
        return operation;
    }

    @Override
    public String toString() {
        return name + " " + operation + " " + amount;
    }
}
