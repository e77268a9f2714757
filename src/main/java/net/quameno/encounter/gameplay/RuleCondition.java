package net.quameno.encounter.gameplay;

/** A condition test for a rule. */
public interface RuleCondition { ConditionResult test(RuleContext ctx, GameplayEngine engine); }
