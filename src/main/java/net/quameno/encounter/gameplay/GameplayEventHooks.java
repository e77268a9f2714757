/*
 * Forge event listeners that turn server events into RuleContexts and hand them to the gameplay
 * engine. Each handler uses GameplayEngine.existing, so it never creates an engine, and returns
 * early when there is no engine or no rule for its trigger; no context is built for triggers that
 * have no rules. The spawn, death, break and place handlers run at lowest priority, so they see
 * the event after listeners at higher priorities.
 */
package net.quameno.encounter.gameplay;

import java.util.Locale;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quameno.encounter.scenario.EncounterLifecycleEvent;

public final class GameplayEventHooks {
    private GameplayEventHooks(){}
    /**
     * Skips spawns that are already cancelled, and levels that the helper cannot resolve to a
     * ServerLevel.
     */
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void spawn(MobSpawnEvent.FinalizeSpawn event){Mob mob=event.getEntity();ServerLevel level=level(event.getLevel());if(level==null||mob==null||event.isSpawnCancelled())return;GameplayEngine engine=active(level,TriggerType.ENTITY_SPAWN);if(engine==null)return;engine.dispatch(RuleContext.builder(TriggerType.ENTITY_SPAWN,level,mob.m_20183_()).entity(mob).spawnType(event.getSpawnType()).build());}
    /**
     * The killer is the damage source's entity only when it is living; player and playerKill are
     * set only when that killer is a ServerPlayer.
     */
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void death(LivingDeathEvent event){LivingEntity dead=event.getEntity();if(!(dead.m_9236_()instanceof ServerLevel level))return;GameplayEngine engine=active(level,TriggerType.ENTITY_DEATH);if(engine==null)return;LivingEntity killer=event.getSource().m_7639_()instanceof LivingEntity living?living:null;ServerPlayer player=killer instanceof ServerPlayer serverPlayer?serverPlayer:null;engine.dispatch(RuleContext.builder(TriggerType.ENTITY_DEATH,level,dead.m_20183_()).entity(dead).killer(killer).player(player).playerKill(player!=null).build());}
    /**
     * The player fills both the player and entity slots, at the player's position.
     */
    @SubscribeEvent public static void join(PlayerEvent.PlayerLoggedInEvent event){if(!(event.getEntity()instanceof ServerPlayer player))return;GameplayEngine engine=active(player.m_284548_(),TriggerType.PLAYER_JOIN);if(engine!=null)engine.dispatch(RuleContext.builder(TriggerType.PLAYER_JOIN,player.m_284548_(),player.m_20183_()).player(player).entity(player).build());}
    @SubscribeEvent public static void leave(PlayerEvent.PlayerLoggedOutEvent event){if(!(event.getEntity()instanceof ServerPlayer player))return;GameplayEngine engine=active(player.m_284548_(),TriggerType.PLAYER_LEAVE);if(engine!=null)engine.dispatch(RuleContext.builder(TriggerType.PLAYER_LEAVE,player.m_284548_(),player.m_20183_()).player(player).entity(player).build());}
    /**
     * The context uses the player's level as read when the event fires.
     */
    @SubscribeEvent public static void changedDimension(PlayerEvent.PlayerChangedDimensionEvent event){if(!(event.getEntity()instanceof ServerPlayer player))return;GameplayEngine engine=active(player.m_284548_(),TriggerType.PLAYER_CHANGED_DIMENSION);if(engine!=null)engine.dispatch(RuleContext.builder(TriggerType.PLAYER_CHANGED_DIMENSION,player.m_284548_(),player.m_20183_()).player(player).entity(player).build());}
    /**
     * The position is the broken block's, not the player's; placements by entities that are not
     * players are ignored in the handler below.
     */
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void breakBlock(BlockEvent.BreakEvent event){if(!(event.getPlayer()instanceof ServerPlayer player))return;GameplayEngine engine=active(player.m_284548_(),TriggerType.BLOCK_BREAK);if(engine==null)return;engine.dispatch(RuleContext.builder(TriggerType.BLOCK_BREAK,player.m_284548_(),event.getPos()).player(player).entity(player).block(event.getState()).build());}
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void placeBlock(BlockEvent.EntityPlaceEvent event){if(!(event.getEntity()instanceof ServerPlayer player))return;GameplayEngine engine=active(player.m_284548_(),TriggerType.BLOCK_PLACE);if(engine==null)return;engine.dispatch(RuleContext.builder(TriggerType.BLOCK_PLACE,player.m_284548_(),event.getPos()).player(player).entity(player).block(event.getPlacedBlock()).build());}
    /**
     * The change carries the encounter id, the lower-case kind, and the phase id, or the reason
     * when the phase id is null or blank; no player or entity is set.
     */
    @SubscribeEvent public static void encounter(EncounterLifecycleEvent event){if(event.level==null)return;GameplayEngine engine=active(event.level,TriggerType.ENCOUNTER_EVENT);if(engine==null)return;engine.dispatch(RuleContext.builder(TriggerType.ENCOUNTER_EVENT,event.level,event.origin).change(event.encounterId,event.kind.name().toLowerCase(Locale.ROOT),event.phaseId!=null&&!event.phaseId.isBlank()?event.phaseId:event.reason).build());}
    private static GameplayEngine active(ServerLevel level,TriggerType trigger){GameplayEngine engine=GameplayEngine.existing(level.m_7654_());return engine!=null&&engine.hasRules(trigger)?engine:null;}
    /**
     * Accepts a ServerLevel directly or resolves one through a ServerLevelAccessor; any other
     * accessor gives null.
     */
    private static ServerLevel level(Object accessor){if(accessor instanceof ServerLevel level)return level;if(accessor instanceof ServerLevelAccessor serverAccessor)return serverAccessor.m_6018_();return null;}
}
