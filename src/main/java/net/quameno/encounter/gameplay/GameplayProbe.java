/*
 * Carries one rule's evaluation as plain values: for each condition its type, pass flag, expected
 * and actual text and detail, whether the rule executed, each action's success, and a result text.
 */
package net.quameno.encounter.gameplay;

import java.util.List;

/** Read-only evaluation result for a single rule. */
public record GameplayProbe(
        String ruleId, String ruleName, boolean enabled,
        List<ConditionLine> conditions, boolean executed,
        List<ActionLine> actions, String result) {
    public record ConditionLine(String type, boolean passed, String expected,
                                String actual, String detail) {}
    public record ActionLine(String type, boolean succeeded, String detail) {}
}
