/*
 * Answers Forge's despawn-permission check by looking up a despawn rule for the mob's type id and
 * block position. Each lookup step that yields null or an empty id returns early and leaves the
 * event result unset.
 */
package net.quameno.encounter.mobs;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quameno.encounter.config.SpawnConfig;
import net.quameno.encounter.config.SpawnRule;
import net.quameno.encounter.engine.SpawnEvaluator;

/**
 * Applies despawn rules by answering Forge's despawn-permission event
 * for matching mobs: {@code DESPAWN} allows removal, any other action denies it.
 */
public final class DespawnManager {

    private DespawnManager() {}

    /**
     * HIGHEST priority runs this before lower-priority handlers, which still see the event
     * afterwards and can overwrite the result set here.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMobDespawn(MobSpawnEvent.AllowDespawn event) {
        if (!SpawnConfig.hasDespawnRules()) {
            return;
        }
        Mob mob = event.getEntity();
        if (mob == null) {
            return;
        }
        ServerLevel level = event.getLevel().m_6018_();
        if (level == null) {
            return;
        }
        String mobId = SpawnEvaluator.idOf(mob.m_6095_());
        if (mobId.isEmpty()) {
            return;
        }
        // A null rule means no despawn rule matched this mob id and position, so the game's normal
        // despawn decision stands.
        SpawnRule rule = SpawnEvaluator.evaluateDespawn(level, mobId, mob.m_20183_());
        if (rule == null) {
            return;
        }
        // For example, a matching rule whose action is DESPAWN yields ALLOW, and a rule with any
        // other action yields DENY and keeps the mob alive.
        event.setResult(rule.action == SpawnRule.Action.DESPAWN ? Event.Result.ALLOW : Event.Result.DENY);
    }
}
