package net.quameno.encounter.gameplay;

/** Immutable per-rule statistics. */
public record RuleStatistics(long evaluated, long matched, long executed, long failures,
                             long lastExecutionTick, String lastFailureReason) {}
