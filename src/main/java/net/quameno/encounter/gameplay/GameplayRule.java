/*
 * Mutable rule definition: the trigger that fires it, the priority and flow used by GameplayLogic
 * ordering and dispatch, a flat condition list, an optional condition tree, and actions. copy
 * builds new lists filled with each element's copy() result, so adding or removing items in the
 * copy's lists leaves the original's lists unchanged.
 */
package net.quameno.encounter.gameplay;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A persisted gameplay rule. */
public final class GameplayRule {
    public enum Flow { CONTINUE, STOP }

    /**
     * The default is the first 8 hex characters of a random UUID: short, but not checked for
     * uniqueness.
     */
    public String id = UUID.randomUUID().toString().substring(0, 8);
    public String name = "New rule";
    public boolean enabled = true;
    /** Higher priority executes first; disabled rules are skipped before execution. */
    public int priority;
    public TriggerType trigger = TriggerType.ENTITY_DEATH;
    public Flow flow = Flow.CONTINUE;
    public List<ConditionSpec> conditions = new ArrayList<>();
    /** Optional condition tree. */
    public ConditionNode conditionTree;
    public List<ActionSpec> actions = new ArrayList<>();

    public GameplayRule copy() {
        GameplayRule out = new GameplayRule();
        // The copy keeps the same id, so it ties and sorts exactly like the original.
        out.id = id; out.name = name; out.enabled = enabled; out.priority = priority;
        out.trigger = trigger; out.flow = flow;
        // A null list becomes an empty list in the copy.
        out.conditions = conditions == null ? new ArrayList<>() : new ArrayList<>(conditions.stream().map(ConditionSpec::copy).toList());
        out.conditionTree = conditionTree == null ? null : conditionTree.copy();
        out.actions = actions == null ? new ArrayList<>() : new ArrayList<>(actions.stream().map(ActionSpec::copy).toList());
        return out;
    }
}
