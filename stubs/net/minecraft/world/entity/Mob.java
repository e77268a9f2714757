// Stand-in for Minecraft's Mob: a living entity with AI flag, target, navigation, persistence and spawn-cancel flag.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;

public class Mob extends LivingEntity {
    private boolean noAi;
    private boolean persistenceRequired;
    private boolean spawnCancelled;
    private LivingEntity target;
    private final PathNavigation navigation = new PathNavigation(this);

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public boolean m_21525_() {
        return noAi;
    }

    public void m_21557_(boolean noAi) {
        this.noAi = noAi;
    }

    public void m_21530_() {
        this.persistenceRequired = true;
    }

    /** True once m_21530_ made the mob persistent. */
    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public boolean isSpawnCancelled() {
        return spawnCancelled;
    }

    public void setSpawnCancelled(boolean cancel) {
        this.spawnCancelled = cancel;
    }

    public LivingEntity m_5448_() {
        return target;
    }

    public void m_6710_(LivingEntity target) {
        this.target = target;
    }

    /** Can this mob attack the target: a living, visible one that is not of its own kind. */
    public boolean m_6779_(LivingEntity target) {
        return target != null && target != this && target.m_6084_() && target.m_6095_() != m_6095_() && !target.m_5833_();
    }

    public PathNavigation m_21573_() {
        return navigation;
    }

    /** No liquid at the mob's feet and no solid block in its box. */
    public boolean m_6914_(LevelReader level) {
        // This checks for liquid only at the feet block; Minecraft checks the whole bounding box.
        return level.m_6425_(m_20183_()).m_76178_() && level.m_45786_(this);
    }

    /** Whether the mob may despawn when nobody is near (hostile, not persistent, not named). */
    public boolean removeWhenFarAway() {
        return m_6095_().m_20674_() == MobCategory.MONSTER && !persistenceRequired && getCustomName() == null;
    }

    @Override
    public void tick() {
        super.tick();
        if (target != null && !target.m_6084_()) target = null;
        if (!noAi) navigation.tick();
    }
}
