/*
 * Kinds of game event that can fire a rule, chosen by GameplayRule.trigger.
 */
package net.quameno.encounter.gameplay;

public enum TriggerType {
    ENTITY_SPAWN, ENTITY_DEATH, PLAYER_JOIN, PLAYER_LEAVE, PLAYER_CHANGED_DIMENSION,
    BLOCK_BREAK, BLOCK_PLACE, PHASE_CHANGED, VARIABLE_CHANGED, ENCOUNTER_EVENT
}
