/*
 * Stateless helpers that decide how rules behave: matching phase names, testing whether a block
 * lies inside an area, comparing and changing variables that are stored as strings, ordering and
 * dispatching rules, and evaluating condition trees. Variable values are parsed by type on every
 * call, and modifyVariable writes them back as text, so its output can be passed to
 * compareVariable or modifyVariable again. ordered sorts rules by descending priority, then by id,
 * and dispatchOrder walks that order. The class holds no state.
 */
package net.quameno.encounter.gameplay;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/** Pure, dependency-free gameplay semantics. */
public final class GameplayLogic {
    private GameplayLogic() {}

    public static boolean phaseMatches(String expected, String active) {
        // Case and leading or trailing whitespace are ignored, so " Siege " matches "siege"; a
        // null on either side is never a match, even null against null.
        return expected != null && active != null && expected.trim().equalsIgnoreCase(active.trim());
    }

    public static boolean areaContains(AreaDefinition area, String dimension, int x, int y, int z) {
        // A missing or disabled area contains no position.
        if (area == null || !area.enabled) return false;
        // Null dimensions become "" so the comparisons below never see null.
        String normalizedArea = area.dimension == null ? "" : area.dimension.trim();
        String normalizedTarget = dimension == null ? "" : dimension.trim();
        int targetNamespace = normalizedTarget.indexOf(':');
        int areaNamespace = normalizedArea.indexOf(':');
        // The dimensions match when they are equal ignoring case, or when one side carries a
        // prefix up to its first ':' and its remainder equals the other side. For example,
        // "minecraft:the_nether" matches "the_nether" in either direction, but "a:x" does not
        // match "b:x".
        boolean dimensionMatches = normalizedArea.equalsIgnoreCase(normalizedTarget)
                || targetNamespace >= 0 && normalizedArea.equalsIgnoreCase(normalizedTarget.substring(targetNamespace + 1))
                || areaNamespace >= 0 && normalizedArea.substring(areaNamespace + 1).equalsIgnoreCase(normalizedTarget);
        if (!dimensionMatches) return false;
        // A null shape is treated as BOX.
        AreaDefinition.Shape shape = area.shape == null ? AreaDefinition.Shape.BOX : area.shape;
        // The offsets run from the block's centre (coordinate + 0.5) to the area centre and are
        // used only by the round shapes; block 0 with centreX 0 gives cx 0.5.
        double cx = x + 0.5 - area.centerX, cy = y + 0.5 - area.centerY, cz = z + 0.5 - area.centerZ;
        return switch (shape) {
            // The bounds are inclusive on both ends and compare the integer block coordinates; if
            // an axis has min greater than max, no block is inside.
            case BOX -> x >= area.minX && x <= area.maxX && y >= area.minY && y <= area.maxY && z >= area.minZ && z <= area.maxZ;
            // Compares squared distances, so no square root is needed; with radius 2, offsets
            // (1.5, 0.5, 0.5) give 2.75 ≤ 4, which is inside.
            case SPHERE -> cx * cx + cy * cy + cz * cz <= area.radius * area.radius;
            // The cylinder stands along Y, centred on centerY: radius 3 and height 4 accept |cy| ≤
            // 2 with a horizontal distance of up to 3.
            case CYLINDER -> cx * cx + cz * cz <= area.radius * area.radius && Math.abs(cy) <= area.height * 0.5;
        };
    }

    public static ConditionResult compareVariable(VariableDefinition.Type type, String actual,
            ConditionSpec.Operator operator, String expected) {
        try {
            return switch (type) {
                // Both INTEGER and DECIMAL are compared as doubles; note that expected is passed
                // first and actual second.
                case INTEGER, DECIMAL -> ConditionSpec.compareNumber(Double.parseDouble(expected),
                        Double.parseDouble(actual), operator);
                // Booleans are compared as text, so spelling and case handling follow compareText.
                case BOOLEAN, STRING -> ConditionSpec.compareText(expected, actual, operator);
            };
        } catch (RuntimeException e) {
            // Any RuntimeException becomes a failed result instead of propagating: a number that
            // does not parse, a null value or a null type.
            return ConditionResult.fail(expected, actual, "invalid comparison value");
        }
    }

    public static String modifyVariable(VariableDefinition.Type type, String current,
            ActionSpec.VariableOperation operation, String operand) {
        return switch (type) {
            case INTEGER -> {
                long a = Long.parseLong(current);
                // TOGGLE skips parsing the operand, so it reaches the unsupported-operation error
                // below and not a NumberFormatException.
                long b = operation == ActionSpec.VariableOperation.TOGGLE ? 0 : Long.parseLong(operand);
                yield Long.toString(switch (operation) {
                    case SET -> b;
                    // The exact variants throw ArithmeticException on long overflow instead of
                    // wrapping, for example Long.MAX_VALUE + 1.
                    case ADD -> Math.addExact(a, b);
                    case SUBTRACT -> Math.subtractExact(a, b);
                    case MULTIPLY -> Math.multiplyExact(a, b);
                    default -> throw new IllegalArgumentException("Unsupported integer operation");
                });
            }
            case DECIMAL -> {
                double a = Double.parseDouble(current);
                double b = operation == ActionSpec.VariableOperation.TOGGLE ? 0 : Double.parseDouble(operand);
                double result = switch (operation) {
                    case SET -> b;
                    case ADD -> a + b;
                    case SUBTRACT -> a - b;
                    case MULTIPLY -> a * b;
                    default -> throw new IllegalArgumentException("Unsupported decimal operation");
                };
                // Infinity and NaN are rejected (1e308 * 10, or SET "NaN"), so a decimal this
                // method returns is always finite.
                if (!Double.isFinite(result)) throw new IllegalArgumentException("Non-finite result");
                yield Double.toString(result);
            }
            case BOOLEAN -> Boolean.toString(switch (operation) {
                // parseBoolean treats anything except "true" in any case as false, so SET "yes"
                // stores "false".
                case SET -> Boolean.parseBoolean(operand);
                case TOGGLE -> !Boolean.parseBoolean(current);
                default -> throw new IllegalArgumentException("Unsupported boolean operation");
            });
            case STRING -> switch (operation) {
                case SET -> operand == null ? "" : operand;
                // ADD appends the operand; both SET and ADD treat a null operand as empty.
                case ADD -> current + (operand == null ? "" : operand);
                default -> throw new IllegalArgumentException("Unsupported string operation");
            };
        };
    }

    public static List<GameplayRule> ordered(Collection<GameplayRule> rules) {
        // The input collection is copied and left unsorted.
        List<GameplayRule> out = new ArrayList<>(rules);
        // Priorities 5 "b", 5 "a" and 10 "c" give the order c, a, b.
        out.sort(Comparator.comparingInt((GameplayRule r) -> r.priority).reversed()
                .thenComparing(r -> r.id));
        return out;
    }

    public static List<String> dispatchOrder(Collection<GameplayRule> rules, TriggerType trigger,
            Predicate<GameplayRule> matches) {
        List<String> executed = new ArrayList<>();
        for (GameplayRule rule : ordered(rules)) {
            // The matches predicate is called only for enabled rules with this trigger, in
            // priority order, and never after a STOP.
            if (!rule.enabled || rule.trigger != trigger || !matches.test(rule)) continue;
            executed.add(rule.id);
            // A STOP rule ends dispatch only when it matched and was recorded; a STOP rule that
            // does not match is skipped and dispatch goes on.
            if (rule.flow == GameplayRule.Flow.STOP) break;
        }
        return executed;
    }

    /** Evaluate a condition tree with deterministic operator semantics. Empty operator lists are identities. */
    public static boolean evaluateTree(ConditionNode node, Predicate<ConditionSpec> condition) {
        // A missing node or kind counts as passed.
        if (node == null || node.kind == null) return true;
        var children = node.children == null ? List.<ConditionNode>of() : node.children;
        return switch (node.kind) {
            // A CONDITION node with no spec fails, unlike a missing node.
            case CONDITION -> node.condition != null && condition.test(node.condition);
            // allMatch and anyMatch short-circuit, so later children and their predicate calls are
            // skipped once the result is known.
            case ALL -> children.stream().allMatch(child -> evaluateTree(child, condition));
            case ANY -> children.stream().anyMatch(child -> evaluateTree(child, condition));
            // NOT needs exactly one child; zero or several children make it false.
            case NOT -> children.size() == 1 && !evaluateTree(children.get(0), condition);
        };
    }
}
