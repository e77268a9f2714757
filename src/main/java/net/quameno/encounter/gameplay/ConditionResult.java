/*
 * Records a pass or fail with the expected and actual values as text; pass leaves detail empty and
 * fail turns a null detail into an empty string.
 */
package net.quameno.encounter.gameplay;

/** Machine-readable condition evaluation result. */
public record ConditionResult(boolean passed, String expected, String actual, String detail) {
    public static ConditionResult pass(String expected, String actual) { return new ConditionResult(true, expected, actual, ""); }
    public static ConditionResult fail(String expected, String actual, String detail) { return new ConditionResult(false, expected, actual, detail == null ? "" : detail); }
}
