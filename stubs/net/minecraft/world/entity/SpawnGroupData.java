// Stand-in for Minecraft's SpawnGroupData: data shared by a spawned group (unused by the stand-in world).
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
