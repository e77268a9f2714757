package net.quameno.encounter.gameplay;

/** Action run for a matched rule. */
public interface RuleAction { ActionResult execute(RuleContext ctx, GameplayEngine engine); }
