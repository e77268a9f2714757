// Stand-in for Minecraft's SpawnPlacements: where each entity type may be placed and its own spawn rule.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class SpawnPlacements {
    /** An entity type's own spawn rule (dark enough, right ground, difficulty...). */
    public interface SpawnPredicate {
        boolean test(EntityType<?> type, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random);
    }

    public enum Type {
        ON_GROUND, IN_WATER, NO_RESTRICTIONS;

        /** Ground placement: a solid block below, room for the body, no fluid; water placement: in water. */
        public boolean canSpawnAt(LevelReader level, BlockPos pos, EntityType<?> type) {
            if (this == NO_RESTRICTIONS) return true;
            BlockState at = level.m_8055_(pos);
            BlockState above = level.m_8055_(pos.m_6630_(1));
            if (this == IN_WATER) return at.fluid().isWater() && !above.m_60734_().isSolid();
            BlockState below = level.m_8055_(pos.m_6625_(1));
            return below.m_60734_().isSolid() && !at.m_60734_().isSolid() && at.fluid().m_76178_()
                    && !above.m_60734_().isSolid() && above.fluid().m_76178_();
        }
    }

    public static Type m_21752_(EntityType<?> type) {
        return type.placement();
    }

    /** The entity type's own spawn rule at the position. */
    public static boolean m_217074_(EntityType<?> type, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        SpawnPredicate p = type.spawnPredicate();
        return p == null || p.test(type, level, spawnType, pos, random);
    }
}
