package net.quameno.encounter.mobs;

import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quameno.encounter.config.SpawnConfig;
import net.quameno.encounter.engine.SpawnEvaluator;

/**
 * Applies spawn rules to mob spawns: a {@code DENY} rule, or a {@code RATE} rule whose roll
 * fails, refuses the spawn. {@code ALLOW} leaves the event as it is, so vanilla decides.
 */
public final class SpawnControlManager {

    /**
     * Holds only static event handlers, so it is never instantiated.
     */
    private SpawnControlManager() {}

    /**
     * The first of the two hooks of a natural spawn. The evaluator memoizes this verdict for the
     * same mob and coordinates, so the finalize hook below reuses it and a rate is rolled once.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPositionCheck(MobSpawnEvent.PositionCheck event) {
        // Without any enabled rule the event is left untouched.
        if (!SpawnConfig.hasRules()) {
            return;
        }
        // The position check and the finalize hook ask with the same mob and coordinates, so the
        // finalize hook gets this memoized verdict.
        SpawnEvaluator.EvaluationResult result = SpawnEvaluator.evaluate(event.getEntity(), event.getLevel(),
                event.getX(), event.getY(), event.getZ(), event.getSpawnType());
        if (result.cancelled()) {
            // Only DENY is ever set here. A spot the rules accept keeps its default result, and
            // vanilla's own position checks still decide.
            event.setResult(Event.Result.DENY);
        }
    }

    /**
     * Every spawn type reaches this hook, including spawner groups and encounter waves. High
     * priority cancels before GameplayEventHooks, which listens at the lowest, sees the spawn.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        // A spawn that an earlier listener already cancelled is not evaluated, so no rate is
        // rolled for it.
        if (!SpawnConfig.hasRules() || event.isSpawnCancelled()) {
            return;
        }
        SpawnEvaluator.EvaluationResult result = SpawnEvaluator.evaluate(event.getEntity(), event.getLevel(),
                event.getX(), event.getY(), event.getZ(), event.getSpawnType());
        if (result.cancelled()) {
            event.setSpawnCancelled(true);
        }
    }
}
