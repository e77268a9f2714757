// Stand-in for Minecraft's MobEffect: a status effect type (registered under its id).
package net.minecraft.world.effect;

public class MobEffect {
}
