package net.quameno.encounter.client.gui;

import net.quameno.encounter.config.LootRule;
import net.quameno.encounter.config.SpawnRule;
import net.quameno.encounter.config.SpawnerRule;

/**
 * One-click example rules that can be tweaked in the editor afterwards.
 * These helpers only construct data.
 *
 * Each helper returns a fresh rule.
 */
public final class PresetRules {

	private PresetRules() {}

	/** Denies natural Creeper spawns; the action is spelled out explicitly. */
	public static SpawnRule blockCreeper() {
		// Each call builds a new instance, so a preset added twice yields two independent rules
		// that can be edited separately.
		SpawnRule r = new SpawnRule();
		r.mobId = "minecraft:creeper";
		r.spawnType = "NATURAL";
		r.action = SpawnRule.Action.DENY;
		r.note = "No natural Creeper spawns";
		return r;
	}

	/** A rate example: natural night Zombie spawns at a rate of 50. */
	public static SpawnRule thinNightZombies() {
		SpawnRule r = new SpawnRule();
		r.mobId = "minecraft:zombie";
		r.spawnType = "NATURAL";
		r.time = "night";
		r.action = SpawnRule.Action.RATE;
		// The rate of 50 pairs with the note's "by 50%"; how the engine reads this number is
		// defined by SpawnRule, not here.
		r.rate = 50;
		r.note = "Reduce natural night Zombie spawns by 50%";
		return r;
	}

	/** Disabled by default; maxCount/countRadius are kept so it can be
	 * enabled later without retyping its numbers. */
	public static SpawnRule zombieCrowdCuller() {
		SpawnRule r = new SpawnRule();
		r.mobId = "minecraft:zombie";
		r.action = SpawnRule.Action.DESPAWN;
		// Saved disabled, so adding this preset changes nothing until the user switches it on; the
		// count limits below are already filled in.
		r.enabled = false;
		r.maxCount = 8;
		r.countRadius = 32;
		r.note = "Optional: cull Zombies at 8+ within 32 blocks";
		return r;
	}

	/**
	 * Rare overworld night Blaze spawner with a small group size.
	 */
	public static SpawnerRule nightBlazeAmbush() {
		SpawnerRule r = new SpawnerRule();
		r.mobId = "minecraft:blaze";
		r.dimension = "minecraft:overworld";
		r.time = "night";
		r.intervalSeconds = 20;
		// Checked every 20 seconds with a 0.25 chance, a group of one or two spawns about once per
		// 80 seconds on average.
		r.chancePerCheck = 0.25f;
		r.groupMin = 1;
		r.groupMax = 2;
		// Spawn distance is kept between 16 and 32 blocks, and maxNearby caps the Blazes counted
		// nearby at 4.
		r.minDistance = 16;
		r.maxDistance = 32;
		r.maxNearby = 4;
		r.validSpawn = false;
		r.note = "Rare night Blaze spawner";
		return r;
	}

	/** Adds a guaranteed skull drop on player kills. */
	public static LootRule witherSkeletonSkull() {
		LootRule r = new LootRule();
		r.mobId = "minecraft:wither_skeleton";
		r.action = LootRule.Action.ADD;
		r.chance = 100;
		r.playerKillOnly = true;
		LootRule.Drop d = new LootRule.Drop();
		d.item = "minecraft:wither_skeleton_skull";
		d.min = 1;
		d.max = 1;
		r.drops.add(d);
		r.note = "Guaranteed skull drop";
		return r;
	}

	/** Removes Rotten Flesh from Zombie drops; the drop list names the item to remove. */
	public static LootRule removeZombieRottenFlesh() {
		LootRule r = new LootRule();
		r.mobId = "minecraft:zombie";
		r.action = LootRule.Action.REMOVE;
		r.chance = 100;
		r.playerKillOnly = false;
		// The drop's min and max stay at their defaults because REMOVE only uses the item id to
		// pick what to strip.
		LootRule.Drop d = new LootRule.Drop();
		d.item = "minecraft:rotten_flesh";
		r.drops.add(d);
		r.note = "Remove Rotten Flesh from Zombie drops";
		return r;
	}
}
