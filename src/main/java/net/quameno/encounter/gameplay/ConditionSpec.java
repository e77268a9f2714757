/*
 * Defines one configurable rule condition and checks it against an event's RuleContext and the
 * GameplayEngine. test picks the value to examine by type, then passes it to compareText,
 * compareNumber or bool, each of which builds a ConditionResult that carries the expected and
 * actual text. GameplayConfig validates the public fields before use. blockTarget works out which
 * block a BLOCK check reads, and blockId reads that block only when its chunk is loaded.
 */
package net.quameno.encounter.gameplay;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.quameno.encounter.engine.Conditions;
import net.quameno.encounter.spatial.BiomeMatcher;

public final class ConditionSpec implements RuleCondition {
    public enum Type {
        PHASE, AREA, VARIABLE, PLAYER, ENTITY, DIMENSION, BIOME, DISTANCE, TIME, WEATHER, DIFFICULTY,
        BLOCK, LIGHT, SPAWN_SOURCE, PLAYER_KILL, ENCOUNTER
    }
    public enum Operator { EQUALS, NOT_EQUALS, GREATER, GREATER_OR_EQUAL, LESS, LESS_OR_EQUAL, CONTAINS, NOT_CONTAINS }
    public enum BlockPosition { CURRENT, ABOVE, BELOW, OFFSET }
    public enum LightType { BLOCK, SKY, FULL }

    public Type type = Type.ENTITY;
    public Operator operator = Operator.EQUALS;
    public String key = "", value = "";
    /**
     * Threshold for VARIABLE, DISTANCE and LIGHT checks; DISTANCE uses it only when it is
     * positive.
     */
    public double number = 0.0D;
    /**
     * Fallback DISTANCE threshold, used when number is zero or negative.
     */
    public double distance = 0.0D;
    public BlockPosition blockPosition = BlockPosition.CURRENT;
    public int offsetX = 0;
    public int offsetY = 0;
    public int offsetZ = 0;
    /**
     * Step count for ABOVE and BELOW only; blockTarget uses its absolute value and raises it to at
     * least 1, while OFFSET uses offsetX/Y/Z instead.
     */
    public int offset = 1;
    public LightType lightType = LightType.FULL;

    /**
     * Field-by-field copy; the strings and enums can be shared because they are immutable.
     */
    public ConditionSpec copy() {
        ConditionSpec c = new ConditionSpec();
        c.type = type; c.operator = operator; c.key = key; c.value = value; c.number = number; c.distance = distance;
        c.blockPosition = blockPosition; c.offsetX = offsetX; c.offsetY = offsetY; c.offsetZ = offsetZ; c.offset = offset; c.lightType = lightType;
        return c;
    }

    public ConditionResult test(RuleContext c, GameplayEngine engine) {
        // Every branch below reads c.level(), so a missing level ends the check here with the
        // "missing event context" reason.
        if (c == null || c.level() == null) return fail("event has no server level", "none");
        // A null value is treated as empty, and surrounding spaces are dropped before any
        // comparison.
        String expected = value == null ? "" : value.trim();
        return switch (type) {
            case PHASE -> compareText(expected, engine.activePhase(), operator);
            case AREA -> {
                boolean inside = engine.areas().contains(expected, c.level(), c.position());
                // NOT_EQUALS and NOT_CONTAINS mean "must be outside"; every other operator,
                // numeric ones included, means "must be inside". For example, with NOT_EQUALS and
                // the position inside, wanted is false and the check fails.
                boolean wanted = operator != Operator.NOT_EQUALS && operator != Operator.NOT_CONTAINS;
                yield bool(expected, inside == wanted, inside ? "inside" : "outside");
            }
            // The engine resolves the variable named by key and compares it using the operator,
            // the text value and number.
            case VARIABLE -> engine.compareVariable(key, operator, expected, number);
            case PLAYER -> compareText(expected, c.player() == null ? "" : c.player().m_36316_().getName(), operator);
            case ENTITY -> compareText(expected, id(c.entity()), operator);
            case DIMENSION -> compareText(expected, c.level().m_46472_().m_135782_().toString(), operator);
            case BIOME -> compareText(expected, BiomeMatcher.nameAt(c.level(), c.position()), operator);
            case DISTANCE -> {
                Entity target = c.entity();
                if (c.player() == null || target == null) yield fail("player and entity", "missing context");
                // The actual distance is the square root of what m_20280_ returns. With number 0
                // and distance 8, the threshold passed to compareNumber is 8.
                double actual = Math.sqrt(c.player().m_20280_(target));
                yield compareNumber(number > 0.0D ? number : distance, actual, operator);
            }
            // For TIME, WEATHER and DIFFICULTY, pass or fail comes only from Conditions, and the
            // operator is ignored; the third argument is just the text reported as the actual
            // value.
            case TIME -> bool(expected, Conditions.timeMatches(c.level(), expected), c.level().m_46461_() ? "day" : "night");
            case WEATHER -> bool(expected, Conditions.weatherMatches(c.level(), c.position(), expected), c.level().m_46470_() ? "thunder" : c.level().m_46758_(c.position()) ? "rain" : "clear");
            case DIFFICULTY -> bool(expected, Conditions.difficultyMatches(c.level(), expected), c.level().m_46791_().m_19036_());
            case BLOCK -> compareText(expected, blockId(c, blockTarget(c)), operator);
            // Reads light through the context's cache for the chosen lightType and compares it
            // with number.
            case LIGHT -> compareNumber(number, c.cache().light(c.level(), c.position(), lightType), operator);
            // An absent spawn type is compared as the literal text "unavailable".
            case SPAWN_SOURCE -> compareText(expected, c.spawnType() == null ? "unavailable" : c.spawnType().name().toLowerCase(Locale.ROOT), operator);
            case ENCOUNTER -> {
                ConditionResult idResult = compareText(expected, c.changedName(), operator);
                // The value is first compared with changedName using the operator; only if that
                // passes and key is not blank is key also matched to oldValue with EQUALS. With
                // value "raid" and key "waiting", changedName "raid" passes and oldValue must then
                // equal "waiting".
                yield key.isBlank() || !idResult.passed() ? idResult : compareText(key, c.oldValue(), Operator.EQUALS);
            }
            case PLAYER_KILL -> {
                // parseBoolean returns true only for "true" in any case, so a blank or other value
                // requires a kill that is not a player kill.
                boolean want = Boolean.parseBoolean(expected);
                yield bool(Boolean.toString(want), c.playerKill() == want, Boolean.toString(c.playerKill()));
            }
        };
    }

    /**
     * Equality ignores case and also accepts a match on the text after the first colon, so
     * expected "zombie" matches "minecraft:zombie". CONTAINS lower-cases both sides, and an empty
     * expected is contained in any text. Numeric operators fall back to equality.
     */
    static ConditionResult compareText(String expected, String actual, Operator op) {
        String actualText = actual == null ? "" : actual;
        String expectedText = expected == null ? "" : expected;
        boolean same = actualText.equalsIgnoreCase(expectedText) || idPath(actualText).equalsIgnoreCase(expectedText);
        boolean contains = actualText.toLowerCase(Locale.ROOT).contains(expectedText.toLowerCase(Locale.ROOT));
        boolean pass = switch (op) {
            case EQUALS -> same;
            case NOT_EQUALS -> !same;
            case CONTAINS -> contains;
            case NOT_CONTAINS -> !contains;
            default -> same;
        };
        return pass ? ConditionResult.pass(expectedText, actualText) : ConditionResult.fail(expectedText, actualText, "comparison failed");
    }

    /**
     * Double.compare treats -0.0 and 0.0 as different and NaN as equal to itself. CONTAINS and
     * NOT_CONTAINS always fail here.
     */
    static ConditionResult compareNumber(double expected, double actual, Operator op) {
        boolean pass = switch (op) {
            case EQUALS -> Double.compare(actual, expected) == 0;
            case NOT_EQUALS -> Double.compare(actual, expected) != 0;
            case GREATER -> actual > expected;
            case GREATER_OR_EQUAL -> actual >= expected;
            case LESS -> actual < expected;
            case LESS_OR_EQUAL -> actual <= expected;
            default -> false;
        };
        return pass ? ConditionResult.pass(Double.toString(expected), Double.toString(actual)) : ConditionResult.fail(Double.toString(expected), Double.toString(actual), "comparison failed");
    }

    private static ConditionResult bool(String expected, boolean pass, String actual) {
        return pass ? ConditionResult.pass(expected, actual) : ConditionResult.fail(expected, actual, "condition did not match");
    }

    private static ConditionResult fail(String expected, String actual) { return ConditionResult.fail(expected, actual, "missing event context"); }

    /**
     * Looks up the registry key of the entity's type; it returns "" for a null entity or a missing
     * key.
     */
    private static String id(Entity e) {
        if (e == null) return "";
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(e.m_6095_());
        return id == null ? "" : id.toString();
    }

    public BlockPos blockTarget(RuleContext c) { return blockTarget(c.position()); }

    public BlockPos blockTarget(BlockPos origin) {
        // Operator-independent: an offset of 0 becomes 1 and -3 becomes 3, because the direction
        // comes from ABOVE or BELOW. A null blockPosition acts as CURRENT.
        int n = Math.max(1, Math.abs(offset));
        return switch (blockPosition == null ? BlockPosition.CURRENT : blockPosition) {
            case CURRENT -> origin;
            case ABOVE -> origin.m_6630_(n);
            case BELOW -> origin.m_6625_(n);
            case OFFSET -> origin.m_7918_(offsetX, offsetY, offsetZ);
        };
    }

    private static String blockId(RuleContext c, BlockPos pos) {
        // Shifting x and z right by 4 gives chunk coordinates, and arithmetic shift rounds down,
        // so x = -1 maps to chunk -1. If m_7232_ reports false for that chunk, the text "unloaded"
        // is compared instead of reading the block.
        if (!c.level().m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)) return "unloaded";
        // The event's own block state is reused only when the target is the event position itself;
        // any other position is read from the level.
        BlockState state = pos.equals(c.position()) && c.block() != null ? c.block() : c.level().m_8055_(pos);
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        return id == null ? "" : id.toString();
    }

    /**
     * Returns the text after the first colon, so "a:b:c" becomes "b:c"; text with no colon is
     * returned as is.
     */
    private static String idPath(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? id : id.substring(colon + 1);
    }
}
