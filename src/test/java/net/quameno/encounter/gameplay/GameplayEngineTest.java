/*
 * Drives GameplayEngine against config files written into a temporary directory and checks how
 * rules are picked, ordered and run. start writes the phases, variables, areas and events JSON,
 * points FMLPaths.CONFIGDIR at them, loads GameplayConfig, then creates a server and fetches its
 * engine, so it must run before any other helper. The small builders assemble rule and condition
 * JSON by string concatenation, and fire and matched run one dispatch at a fixed position.
 * tearDown sends a ServerStoppedEvent for the started server and puts the config directory back,
 * because that path is shared static state.
 */
package net.quameno.encounter.gameplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rule engine's dispatch: condition trees, flow STOP, statistics, re-entry depth and areas. */
class GameplayEngineTest {
    @TempDir
    Path dir;
    /**
     * Captured when the test instance is built, before start changes it, so tearDown can restore
     * the shared static path.
     */
    private final Path oldConfig = FMLPaths.CONFIGDIR.get();
    private MinecraftServer server;
    private GameplayEngine engine;

    @AfterEach
    void tearDown() {
        // Only a test that got as far as creating the server has an engine to stop.
        if (server != null) GameplayEngine.stopped(new ServerStoppedEvent(server));
        FMLPaths.CONFIGDIR.set(oldConfig);
    }

    private void start(String variables, String areas, String rules) throws Exception {
        Path config = dir.resolve("config");
        Path files = config.resolve("encounterdirector");
        Files.createDirectories(files);
        // Every test shares these two phases: normal is the default, and siege is the one the
        // rules test for.
        Files.writeString(files.resolve("phases.json"), "{\"defaultPhase\":\"normal\",\"phases\":[\"normal\",\"siege\"]}", StandardCharsets.UTF_8);
        Files.writeString(files.resolve("variables.json"), "{\"variables\":[" + variables + "]}", StandardCharsets.UTF_8);
        Files.writeString(files.resolve("areas.json"), "{\"areas\":[" + areas + "]}", StandardCharsets.UTF_8);
        Files.writeString(files.resolve("events.json"), "{\"rules\":[" + rules + "]}", StandardCharsets.UTF_8);
        // The directory is switched after the files exist and before GameplayConfig.load, so the
        // load runs while the path points at the files just written.
        FMLPaths.CONFIGDIR.set(config);
        GameplayConfig.load();
        server = new MinecraftServer(dir.resolve("world"));
        engine = GameplayEngine.get(server);
    }

    private static String integer(String name) {
        return "{\"name\":\"" + name + "\",\"type\":\"INTEGER\",\"defaultValue\":\"0\"}";
    }

    private static String add(String variable) {
        return "{\"type\":\"MODIFY_VARIABLE\",\"key\":\"" + variable + "\",\"operation\":\"ADD\",\"value\":\"1\"}";
    }

    private static String phase(String name) {
        return "{\"kind\":\"CONDITION\",\"condition\":{\"type\":\"PHASE\",\"value\":\"" + name + "\"}}";
    }

    private static String atLeast(String variable, int n) {
        return "{\"kind\":\"CONDITION\",\"condition\":{\"type\":\"VARIABLE\",\"key\":\"" + variable
                + "\",\"operator\":\"GREATER_OR_EQUAL\",\"number\":" + n + "}}";
    }

    /**
     * The node's own condition is null, so it acts only through its children; nesting group calls
     * builds trees such as NOT(ANY(...)).
     */
    private static String group(String kind, String... children) {
        return "{\"kind\":\"" + kind + "\",\"condition\":null,\"children\":[" + String.join(",", children) + "]}";
    }

    private GameplayEngine.DispatchResult fire(TriggerType trigger, ServerLevel level, BlockPos pos) {
        return engine.dispatch(RuleContext.builder(trigger, level, pos).build());
    }

    private int matched(TriggerType trigger) {
        // Every dispatch through this helper uses the same level and position, so only the trigger
        // and the engine state vary between calls.
        return fire(trigger, server.m_129783_(), BlockPos.f_121853_).matchedRules();
    }

    /**
     * Both setters must report success, or a mistyped phase would silently leave the previous
     * state in place and skew the expected row.
     */
    private void state(String phase, String n) {
        assertTrue(engine.setPhase(phase, null));
        assertTrue(engine.modifyVariable("n", ActionSpec.VariableOperation.SET, n, null));
    }

    @Test
    void conditionTreesCombineWithAllAnyAndNot() throws Exception {
        start(integer("n"), "",
                "{\"id\":\"all\",\"trigger\":\"BLOCK_BREAK\",\"conditionTree\":" + group("ALL", phase("siege"), atLeast("n", 3)) + "},"
                + "{\"id\":\"any\",\"trigger\":\"BLOCK_PLACE\",\"conditionTree\":" + group("ANY", phase("siege"), atLeast("n", 3)) + "},"
                // The tree replaces the flat list, whose condition would never hold.
                + "{\"id\":\"not\",\"trigger\":\"PLAYER_JOIN\",\"conditions\":[{\"type\":\"PHASE\",\"value\":\"nowhere\"}],"
                + "\"conditionTree\":" + group("NOT", group("ANY", phase("siege"), atLeast("n", 3))) + "}");
        // The columns are BLOCK_BREAK (ALL), BLOCK_PLACE (ANY) and PLAYER_JOIN (NOT ANY). For
        // example, the third state, siege with n=3, satisfies both leaves, so ALL and ANY match
        // and NOT fails, giving 1 1 0.
        int[][] expected = {{0, 0, 1}, {0, 1, 0}, {1, 1, 0}, {0, 1, 0}};
        String[][] states = {{"normal", "0"}, {"siege", "0"}, {"siege", "3"}, {"normal", "5"}};
        for (int i = 0; i < states.length; i++) {
            state(states[i][0], states[i][1]);
            int[] got = {matched(TriggerType.BLOCK_BREAK), matched(TriggerType.BLOCK_PLACE), matched(TriggerType.PLAYER_JOIN)};
            // The state is the failure message, so a failing row names its phase and n.
            assertEquals(java.util.Arrays.toString(expected[i]), java.util.Arrays.toString(got), String.join(" ", states[i]));
        }
    }

    @Test
    void stopEndsDispatchOnlyWhenItsRuleMatches() throws Exception {
        // Rule d has the highest priority but is disabled, a and b share priority 5, and c at
        // priority 1 comes last; b's STOP is guarded by a siege condition.
        start(integer("a") + "," + integer("b") + "," + integer("c") + "," + integer("d"), "",
                "{\"id\":\"c\",\"priority\":1,\"trigger\":\"BLOCK_BREAK\",\"actions\":[" + add("c") + "]},"
                + "{\"id\":\"b\",\"priority\":5,\"flow\":\"STOP\",\"trigger\":\"BLOCK_BREAK\","
                + "\"conditions\":[{\"type\":\"PHASE\",\"value\":\"siege\"}],\"actions\":[" + add("b") + "]},"
                + "{\"id\":\"a\",\"priority\":5,\"trigger\":\"BLOCK_BREAK\",\"actions\":[" + add("a") + "]},"
                + "{\"id\":\"d\",\"priority\":9,\"enabled\":false,\"flow\":\"STOP\",\"trigger\":\"BLOCK_BREAK\",\"actions\":[" + add("d") + "]}");
        // In phase normal, b's condition fails, so its STOP never applies and a and c are the two
        // matches.
        GameplayEngine.DispatchResult first = fire(TriggerType.BLOCK_BREAK, server.m_129783_(), BlockPos.f_121853_);
        assertEquals(2, first.matchedRules());
        assertFalse(first.stopped());
        engine.setPhase("siege", null);
        GameplayEngine.DispatchResult second = fire(TriggerType.BLOCK_BREAK, server.m_129783_(), BlockPos.f_121853_);
        // In siege, a runs, then b matches and its STOP ends the dispatch before the
        // lower-priority c is reached.
        assertTrue(second.stopped());
        // "a" runs before "b" (same priority, id order), "c" only in the first dispatch, disabled "d" never.
        assertEquals("2 1 1 0", engine.variable("a").value + " " + engine.variable("b").value + " "
                + engine.variable("c").value + " " + engine.variable("d").value);
        // b was evaluated in both dispatches, but c only in the first, because the stop in the
        // second ended the dispatch before c was evaluated.
        assertEquals("2 1", engine.ruleStatistics().get("b").evaluated() + " " + engine.ruleStatistics().get("c").evaluated());
    }

    @Test
    void statisticsNameTheFirstFailingConditionAndFailedActionsDoNotStopTheRest() throws Exception {
        // flat's first condition requires n equal to 5, which fails while n is 0, so its PHASE
        // condition is never reached.
        start(integer("n"), "",
                "{\"id\":\"flat\",\"trigger\":\"BLOCK_BREAK\",\"conditions\":[{\"type\":\"VARIABLE\",\"key\":\"n\",\"value\":\"5\"},"
                + "{\"type\":\"PHASE\",\"value\":\"nowhere\"}],\"actions\":[" + add("n") + "]},"
                + "{\"id\":\"acts\",\"trigger\":\"BLOCK_PLACE\",\"actions\":[{\"type\":\"SET_PHASE\",\"value\":\"bogus\"}," + add("n") + "]}");
        fire(TriggerType.BLOCK_BREAK, server.m_129783_(), BlockPos.f_121853_);
        long checks = engine.stats().conditionChecks();
        RuleStatistics flat = engine.ruleStatistics().get("flat");
        assertEquals("1 0 1", flat.evaluated() + " " + flat.matched() + " " + flat.failures());
        assertEquals("VARIABLE: expected 5.0, actual 0.0", flat.lastFailureReason());
        // A single counted check shows that evaluation ends at the first failing condition.
        assertEquals(1, checks);
        fire(TriggerType.BLOCK_PLACE, server.m_129783_(), BlockPos.f_121853_);
        RuleStatistics acts = engine.ruleStatistics().get("acts");
        assertEquals("1 1 1", acts.executed() + " " + acts.failures() + " " + engine.variable("n").value);
        assertEquals("SET_PHASE: Unknown phase: bogus", acts.lastFailureReason());
        // The argument "*" clears the statistics of every rule.
        engine.resetRuleStatistics("*");
        assertTrue(engine.ruleStatistics().isEmpty());
    }

    @Test
    void reEntryStopsAtSixteenNestedDispatchesAndRecovers() throws Exception {
        // The rule adds to n on VARIABLE_CHANGED, and that change fires VARIABLE_CHANGED again, so
        // each action re-enters dispatch.
        start(integer("n"), "", "{\"id\":\"loop\",\"trigger\":\"VARIABLE_CHANGED\",\"actions\":[" + add("n") + "]}");
        assertTrue(engine.modifyVariable("n", ActionSpec.VariableOperation.SET, "1", null));
        // The SET to 1 dispatches, then sixteen nested ADDs run before the depth limit ends the
        // chain: 1 + 16 = 17.
        assertEquals("17", engine.variable("n").value);
        // The depth is balanced again afterwards: the next change gets the same sixteen rounds.
        assertTrue(engine.modifyVariable("n", ActionSpec.VariableOperation.SET, "100", null));
        // The same sixteen rounds again: 100 + 16 = 116.
        assertEquals("116", engine.variable("n").value);
        // Setting the same value changes nothing and dispatches nothing.
        long before = engine.stats().dispatches();
        assertTrue(engine.modifyVariable("n", ActionSpec.VariableOperation.SET, "116", null));
        assertEquals(before, engine.stats().dispatches());
    }

    @Test
    void areaConditionFindsBareDimensionAreasAndInvertsOnlyForNegativeOperators() throws Exception {
        start("", "{\"name\":\"Camp\",\"dimension\":\"overworld\",\"minX\":0,\"minY\":60,\"minZ\":0,\"maxX\":4,\"maxY\":70,\"maxZ\":4}", "");
        ServerLevel overworld = server.m_129783_();
        ServerLevel nether = server.m_129880_(net.minecraft.world.level.Level.f_46429_);
        // The area is named Camp but found as camp, and its bare dimension overworld matches the
        // overworld level; x 5 lies just past maxX 4.
        assertTrue(engine.areas().contains("camp", overworld, new BlockPos(2, 64, 2)));
        assertFalse(engine.areas().contains("camp", overworld, new BlockPos(5, 64, 2)));
        // The same coordinates in the nether level are outside, because the area belongs to
        // another dimension.
        assertFalse(engine.areas().contains("camp", nether, new BlockPos(2, 64, 2)));
        ConditionSpec area = new ConditionSpec();
        area.type = ConditionSpec.Type.AREA;
        area.value = "camp";
        RuleContext inside = RuleContext.builder(TriggerType.BLOCK_PLACE, overworld, new BlockPos(2, 64, 2)).build();
        RuleContext outside = RuleContext.builder(TriggerType.BLOCK_PLACE, overworld, new BlockPos(9, 64, 2)).build();
        // A non-negative operator such as GREATER keeps the plain in-area result.
        area.operator = ConditionSpec.Operator.GREATER;
        assertEquals("true false", area.test(inside, engine).passed() + " " + area.test(outside, engine).passed());
        // NOT_CONTAINS inverts it, so the inside position fails and the outside one passes.
        area.operator = ConditionSpec.Operator.NOT_CONTAINS;
        assertEquals("false true", area.test(inside, engine).passed() + " " + area.test(outside, engine).passed());
    }
}
