// Stand-in for Minecraft's Attributes: the vanilla attributes (registered under minecraft:generic.* ids).
package net.minecraft.world.entity.ai.attributes;

/**
 * Holds six vanilla attributes as shared constants, each built from its translation key and two
 * numbers.
 */
public class Attributes {
    /** generic.max_health */
    public static final Attribute f_22276_ = new Attribute("attribute.name.generic.max_health", 1.0, 1024.0);
    /** generic.follow_range */
    public static final Attribute f_22277_ = new Attribute("attribute.name.generic.follow_range", 0.0, 2048.0);
    /** generic.knockback_resistance */
    public static final Attribute f_22278_ = new Attribute("attribute.name.generic.knockback_resistance", 0.0, 1.0);
    /** generic.movement_speed */
    public static final Attribute f_22279_ = new Attribute("attribute.name.generic.movement_speed", 0.0, 1024.0);
    /** generic.attack_damage */
    public static final Attribute f_22281_ = new Attribute("attribute.name.generic.attack_damage", 0.0, 2048.0);
    /** generic.armor */
    public static final Attribute f_22284_ = new Attribute("attribute.name.generic.armor", 0.0, 30.0);
}
