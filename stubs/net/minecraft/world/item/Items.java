// Stand-in for Minecraft's Items: the items the mod names (looked up in the item registry).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public class Items {
    /** minecraft:air */
    public static final Item f_41852_ = BuiltInRegistries.item("air");
    /** minecraft:egg (unknown-mob icon) */
    public static final Item f_42007_ = BuiltInRegistries.item("egg");
    /** minecraft:iron_block (iron golem icon) */
    public static final Item f_41913_ = BuiltInRegistries.item("iron_block");
    /** minecraft:carved_pumpkin (snow golem icon) */
    public static final Item f_42047_ = BuiltInRegistries.item("carved_pumpkin");
    /** minecraft:nether_star (wither icon) */
    public static final Item f_42686_ = BuiltInRegistries.item("nether_star");
    /** minecraft:dragon_head (ender dragon icon) */
    public static final Item f_42683_ = BuiltInRegistries.item("dragon_head");
    /** minecraft:echo_shard (warden icon) */
    public static final Item f_220224_ = BuiltInRegistries.item("echo_shard");
    /** minecraft:zombie_head (giant icon) */
    public static final Item f_42681_ = BuiltInRegistries.item("zombie_head");
    /** minecraft:bow (illusioner icon) */
    public static final Item f_42411_ = BuiltInRegistries.item("bow");
    /** minecraft:prismarine_shard (elder guardian icon) */
    public static final Item f_42695_ = BuiltInRegistries.item("prismarine_shard");
    /** minecraft:wither_skeleton_skull (wither skeleton icon) */
    public static final Item f_42679_ = BuiltInRegistries.item("wither_skeleton_skull");
    /** minecraft:iron_sword (monster icon) */
    public static final Item f_42383_ = BuiltInRegistries.item("iron_sword");
    /** minecraft:wheat (creature icon) */
    public static final Item f_42405_ = BuiltInRegistries.item("wheat");
    /** minecraft:feather (ambient icon) */
    public static final Item f_42402_ = BuiltInRegistries.item("feather");
    /** minecraft:water_bucket (water creature icon) */
    public static final Item f_42447_ = BuiltInRegistries.item("water_bucket");
    /** minecraft:glow_ink_sac (underground water creature icon) */
    public static final Item f_151056_ = BuiltInRegistries.item("glow_ink_sac");
    /** minecraft:axolotl_bucket (axolotl icon) */
    public static final Item f_42528_ = BuiltInRegistries.item("axolotl_bucket");
}
