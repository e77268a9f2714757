/*
 * Calls the static compare helpers on ConditionSpec, and GameplayLogic.compareVariable, with no
 * world at all. Each call returns a ConditionResult, and the tests read back passed() and, for
 * some results, expected(), actual() or detail().
 */
package net.quameno.encounter.gameplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.quameno.encounter.gameplay.ConditionSpec.Operator;

import org.junit.jupiter.api.Test;

/** The compare rules every condition rests on. */
class ConditionCompareTest {

    @Test
    void textMatchesBarePathOnlyOneWayAndIgnoresCase() {
        // The first argument is the expected text and the second the actual, so a bare path that
        // is expected matches a namespaced actual.
        assertTrue(ConditionSpec.compareText("zombie", "minecraft:zombie", Operator.EQUALS).passed());
        assertTrue(ConditionSpec.compareText("MINECRAFT:Zombie", "minecraft:zombie", Operator.EQUALS).passed());
        // The reverse fails, because a namespaced expected needs a namespaced actual.
        assertFalse(ConditionSpec.compareText("minecraft:zombie", "zombie", Operator.EQUALS).passed());
        // NOT_EQUALS is the inverse, so the same bare-path match fails it.
        assertFalse(ConditionSpec.compareText("zombie", "minecraft:zombie", Operator.NOT_EQUALS).passed());
        // Ordering operators on text fall back to equality.
        assertFalse(ConditionSpec.compareText("a", "b", Operator.GREATER).passed());
        // b and B count as equal under LESS_OR_EQUAL, since case is ignored.
        assertTrue(ConditionSpec.compareText("b", "B", Operator.LESS_OR_EQUAL).passed());
    }

    @Test
    void textContainsIsCaseInsensitiveAndEmptyIsInEverything() {
        assertTrue(ConditionSpec.compareText("NETHER", "minecraft:the_nether", Operator.CONTAINS).passed());
        assertFalse(ConditionSpec.compareText("nether", "minecraft:the_nether", Operator.NOT_CONTAINS).passed());
        // An empty expected is contained in any actual, and NOT_CONTAINS still fails with a null
        // actual, so null also counts as containing it.
        assertTrue(ConditionSpec.compareText("", "anything", Operator.CONTAINS).passed());
        assertFalse(ConditionSpec.compareText("", null, Operator.NOT_CONTAINS).passed());
    }

    @Test
    void numbersCompareActualAgainstExpectedAtTheBoundaries() {
        // Expected comes first and actual second: 10 against 10 fails GREATER at the boundary but
        // passes GREATER_OR_EQUAL.
        assertFalse(ConditionSpec.compareNumber(10, 10, Operator.GREATER).passed());
        assertTrue(ConditionSpec.compareNumber(10, 10, Operator.GREATER_OR_EQUAL).passed());
        // Actual 9.5 is less than expected 10, while actual 10.5 is not at most 10.
        assertTrue(ConditionSpec.compareNumber(10, 9.5, Operator.LESS).passed());
        assertFalse(ConditionSpec.compareNumber(10, 10.5, Operator.LESS_OR_EQUAL).passed());
        assertTrue(ConditionSpec.compareNumber(3, 4, Operator.NOT_EQUALS).passed());
        // CONTAINS fails for numbers even when they are equal.
        assertFalse(ConditionSpec.compareNumber(3, 3, Operator.CONTAINS).passed());
        // Expected and actual come back as decimal text, with 5 giving 5.0.
        ConditionResult r = ConditionSpec.compareNumber(5, 2, Operator.EQUALS);
        assertEquals("5.0", r.expected());
        assertEquals("2.0", r.actual());
    }

    @Test
    void variablesCompareByTheirTypeAndBadValuesFailWithoutThrowing() {
        // The second argument is the variable's value and the fourth the comparison value, and
        // INTEGER compares numerically, so 5 equals 5.0.
        assertTrue(GameplayLogic.compareVariable(VariableDefinition.Type.INTEGER, "5", Operator.EQUALS, "5.0").passed());
        assertTrue(GameplayLogic.compareVariable(VariableDefinition.Type.DECIMAL, "2.5", Operator.GREATER, "2").passed());
        assertTrue(GameplayLogic.compareVariable(VariableDefinition.Type.STRING, "Red", Operator.EQUALS, "red").passed());
        // A comparison value that does not parse fails with this detail instead of throwing.
        ConditionResult bad = GameplayLogic.compareVariable(VariableDefinition.Type.INTEGER, "5", Operator.EQUALS, "five");
        assertFalse(bad.passed());
        assertEquals("invalid comparison value", bad.detail());
        // A null operator also fails rather than throwing.
        assertFalse(GameplayLogic.compareVariable(VariableDefinition.Type.INTEGER, "5", null, "5").passed());
    }
}
