// Stand-in for Forge's ForgeEventFactory: fires the finalize-spawn hook for a mob about to spawn.
package net.minecraftforge.event;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;

public class ForgeEventFactory {
    private ForgeEventFactory() {
    }

    /**
     * Posts MobSpawnEvent.FinalizeSpawn at the mob's position; a spawn a listener cancelled marks
     * the mob (Mob.isSpawnCancelled), and the caller keeps it out of the level. Returns the group data.
     */
    public static SpawnGroupData onFinalizeSpawn(Mob mob, ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType spawnType, SpawnGroupData spawnData, CompoundTag spawnTag) {
        MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, level, spawnType,
                mob.m_20185_(), mob.m_20186_(), mob.m_20189_());
        MinecraftForge.EVENT_BUS.post(event);
        if (event.isSpawnCancelled()) {
            mob.setSpawnCancelled(true);
            return null;
        }
        // Forge would call the mob's finalizeSpawn here; this returns spawnData untouched.
        return spawnData;
    }
}
