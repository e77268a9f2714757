/*
 * Plays whole game sessions through GameRun: config files are written into the run folder, an
 * action script is played, and the printed output is searched for chat, inventory, inspect and
 * other lines. files() always writes events.json but writes phases and variables only when given,
 * so each test controls which configs exist. Several assertions compare positions with indexOf to
 * fix the order in which rule actions and command replies appear. A run folder can be played
 * twice, which lets state be checked across a stop and a new start.
 */
package net.quameno.encounter.gameplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameRun;

/** The automation jobs in the stand-in game, through the mod as the game loads it. */
class GameplayAutomationTest {
    /**
     * This is the folder under the run root where the config files are written and read back.
     */
    private static final String DIR = "config/encounterdirector/";

    /**
     * A null phases or variables argument leaves that file unwritten, while events is always
     * written.
     */
    private static void files(Path run, String phases, String variables, String events) throws Exception {
        if (phases != null) GameRun.file(run, DIR + "phases.json", phases);
        if (variables != null) GameRun.file(run, DIR + "variables.json", variables);
        GameRun.file(run, DIR + "events.json", events);
    }

    private static long count(String out, String line) {
        // Counts lines equal to the whole text, so a longer line that merely contains it does not
        // count.
        return out.lines().filter(line::equals).count();
    }

    @Test
    void breakRuleSendsMessageAndCountsVariableUp(@TempDir Path run) throws Exception {
        // broken starts at 0 and each of the three breaks adds 1, giving 3, with the message sent
        // once per break.
        files(run, null, "{\"variables\":[{\"name\":\"broken\",\"type\":\"INTEGER\",\"defaultValue\":\"0\"}]}",
                "{\"rules\":[{\"id\":\"b\",\"trigger\":\"BLOCK_BREAK\",\"actions\":["
                        + "{\"type\":\"SEND_PLAYER_MESSAGE\",\"message\":\"You broke a block\"},"
                        + "{\"type\":\"MODIFY_VARIABLE\",\"key\":\"broken\",\"operation\":\"ADD\",\"value\":\"1\"}]}]}");
        String out = GameRun.play(run, "break 0 63 0\nbreak 1 63 0\nbreak 2 63 0\n/ed variable list");
        assertEquals(3, count(out, "[chat] You broke a block"));
        assertTrue(out.contains("[chat]   broken = 3 (integer)"), out);
    }

    @Test
    void deathRuleSetsPhaseOnlyForItsEntityType(@TempDir Path run) throws Exception {
        // Only a zombie death passes the ENTITY condition with its bare-path value, so the
        // skeleton kill leaves the phase at normal.
        files(run, "{\"defaultPhase\":\"normal\",\"phases\":[\"normal\",\"siege\"]}", null,
                "{\"rules\":[{\"id\":\"z\",\"trigger\":\"ENTITY_DEATH\","
                        + "\"conditions\":[{\"type\":\"ENTITY\",\"value\":\"zombie\"}],"
                        + "\"actions\":[{\"type\":\"SET_PHASE\",\"value\":\"siege\"}]}]}");
        String out = GameRun.play(run, "spawn minecraft:skeleton 5 64 5 spawn_egg\nkill minecraft:skeleton\n/ed phase\n"
                + "spawn minecraft:zombie 5 64 5 spawn_egg\nkill minecraft:zombie\n/ed phase");
        // Keeps only the two phase replies, one after each kill, in order.
        List<String> phases = out.lines().filter(l -> l.startsWith("[chat] [Entity Director] Active phase")).toList();
        assertEquals(List.of("[chat] [Entity Director] Active phase: normal", "[chat] [Entity Director] Active phase: siege"), phases);
    }

    @Test
    void phaseChangedRuleRunsOnPhaseSet(@TempDir Path run) throws Exception {
        files(run, "{\"defaultPhase\":\"normal\",\"phases\":[\"normal\",\"night\"]}", null,
                "{\"rules\":[{\"id\":\"p\",\"trigger\":\"PHASE_CHANGED\",\"conditions\":[{\"type\":\"PHASE\",\"value\":\"night\"}],"
                        + "\"actions\":[{\"type\":\"BROADCAST_SERVER_MESSAGE\",\"message\":\"Night falls\"}]}]}");
        String out = GameRun.play(run, "/ed phase set night\n/ed phase set night\n/ed phase clear\n/ed status");
        // Setting the same phase again does not dispatch; clearing back to normal fails the PHASE condition.
        assertEquals(1, count(out, "[chat] Night falls"));
        // The rule's broadcast comes before the command's own reply, so the rule runs while the
        // phase is being set.
        assertTrue(out.indexOf("[chat] Night falls") < out.indexOf("[chat] [Entity Director] Active phase set to night"), out);
        // Of the two dispatches, both rules were evaluated but only one executed, because the
        // clear back to normal fails the PHASE condition.
        assertTrue(out.lines().anyMatch(l -> l.startsWith("[chat] Gameplay: phase=normal, generation=")
                && l.endsWith(", dispatches=2, evaluated=2, executed=1")), out);
    }

    @Test
    void areaConditionHoldsOnlyInsideAreaMadeByCommand(@TempDir Path run) throws Exception {
        files(run, null, null, "{\"rules\":[{\"id\":\"a\",\"trigger\":\"BLOCK_PLACE\","
                + "\"conditions\":[{\"type\":\"AREA\",\"value\":\"camp\"}],"
                + "\"actions\":[{\"type\":\"SEND_PLAYER_MESSAGE\",\"message\":\"in camp\"}]}]}");
        // The first place comes before the area exists, and the area is then made by command
        // before two more places.
        String out = GameRun.play(run, "place minecraft:stone 0 64 0\n/ed area create camp\n/ed area list\n"
                + "place minecraft:stone 1 64 0\nplace minecraft:stone 0 64 0");
        assertTrue(out.contains("[chat] [Entity Director] Areas (1): camp"), out);
        assertEquals(1, count(out, "[chat] in camp"));
        // The one message comes after the place at (1, 64, 0), the first place made once the area
        // exists.
        assertTrue(out.indexOf("[chat] in camp") > out.indexOf("[place] minecraft:stone at 1 64 0"), out);
        // The new area is saved to areas.json with its name and a minY of 64.
        String areas = GameRun.read(run, DIR + "areas.json");
        assertTrue(areas.contains("\"name\": \"camp\"") && areas.contains("\"minY\": 64"), areas);
    }

    @Test
    void giveItemAndApplyEffectChangeThePlayer(@TempDir Path run) throws Exception {
        // The place rule gives 20 ender pearls and applies speed for 600 ticks at amplifier 1.
        files(run, null, null, "{\"rules\":[{\"id\":\"g\",\"trigger\":\"BLOCK_PLACE\",\"actions\":["
                + "{\"type\":\"GIVE_ITEM\",\"value\":\"minecraft:ender_pearl\",\"count\":20},"
                + "{\"type\":\"APPLY_EFFECT\",\"value\":\"minecraft:speed\",\"duration\":600,\"amplifier\":1}]}]}");
        String out = GameRun.play(run, "inventory\nplace minecraft:stone 2 64 2\ninventory\ninspect player");
        assertTrue(out.contains("[inventory] (empty), xp 0"), out);
        // Ender pearls stack to 16, so 20 arrive as a stack of 16 and a stack of 4.
        assertTrue(out.contains("[inventory] minecraft:ender_pearl x16, minecraft:ender_pearl x4, xp 0"), out);
        assertTrue(out.contains("effects [minecraft:speed 1 (600)]"), out);
    }

    @Test
    void phaseAndVariablesSurviveStopAndStart(@TempDir Path run) throws Exception {
        files(run, "{\"defaultPhase\":\"normal\",\"phases\":[\"normal\",\"siege\"]}",
                "{\"variables\":[{\"name\":\"score\",\"type\":\"DECIMAL\",\"defaultValue\":\"0\"}]}", "{\"rules\":[]}");
        // The first run changes the phase and the variable and ends with stop, and the second run
        // in the same folder must read both back.
        GameRun.play(run, "/ed phase set siege\n/ed variable set score 2.5\nstop");
        String out = GameRun.play(run, "/ed phase\n/ed variable list");
        assertTrue(out.contains("[chat] [Entity Director] Active phase: siege"), out);
        assertTrue(out.contains("[chat]   score = 2.5 (decimal)"), out);
    }

    @Test
    void eachGameTriggerReachesItsRules(@TempDir Path run) throws Exception {
        // The raid encounter lets /encounter start raid fire the ENCOUNTER_EVENT that the last
        // rule expects with key started.
        GameRun.file(run, DIR + "encounters.json", "{\"version\":1,\"encounters\":[{\"id\":\"raid\",\"enabled\":true,"
                + "\"phases\":[{\"id\":\"w1\",\"entries\":[{\"mob\":\"minecraft:zombie\"}],\"budget\":1}]}]}");
        StringBuilder rules = new StringBuilder("{\"rules\":[");
        // Each pair holds a trigger name and its condition JSON, where a blank string means no
        // condition; each pair becomes a rule whose id is the trigger and which broadcasts "rule
        // <trigger>".
        String[][] triggers = {{"ENTITY_SPAWN", ""}, {"PLAYER_JOIN", ""}, {"PLAYER_LEAVE", ""},
                {"PLAYER_CHANGED_DIMENSION", "{\"type\":\"DIMENSION\",\"value\":\"the_nether\"}"},
                {"ENCOUNTER_EVENT", "{\"type\":\"ENCOUNTER\",\"value\":\"raid\",\"key\":\"started\"}"}};
        for (String[] t : triggers)
            rules.append("{\"id\":\"").append(t[0]).append("\",\"trigger\":\"").append(t[0]).append("\",\"conditions\":[").append(t[1])
                    .append("],\"actions\":[{\"type\":\"BROADCAST_SERVER_MESSAGE\",\"message\":\"rule ").append(t[0]).append("\"}]},");
        // A disabled BLOCK_PLACE rule closes the array, which also takes up the trailing comma
        // left by the loop.
        files(run, null, null, rules.append("{\"id\":\"x\",\"trigger\":\"BLOCK_PLACE\",\"enabled\":false}]}").toString());
        String out = GameRun.play(run, "spawn minecraft:pig 3 64 3\nlogout\nlogin\ntp 0 64 0 minecraft:the_nether\n"
                + "tp 0 64 0 minecraft:overworld\n/encounter start raid");
        // The player joins at the start and again after the logout; the way back to the overworld fails DIMENSION.
        for (String[] t : triggers) assertEquals(t[0].equals("PLAYER_JOIN") ? 2 : 1, count(out, "[chat] rule " + t[0]), t[0] + "\n" + out);
    }

    @Test
    void safeCommandsRunThroughTheServerDispatcherAndOthersAreRefused(@TempDir Path run) throws Exception {
        // This datapack function is called by the function command, and its tellraw line must
        // reach chat.
        GameRun.file(run, "world/datapacks/p/data/test/functions/hello.mcfunction", "tellraw @a \"from function\"\n");
        // Each command sits inside a JSON string, so inner quotes are escaped once for Java and
        // once for JSON.
        String[] commands = {"/title @a actionbar {\\\"text\\\":\\\"placed\\\"}", "tellraw @a {\\\"text\\\":\\\"hi all\\\"}",
                "playsound minecraft:block.note_block.pling master @a", "particle minecraft:flame ~ ~ ~ 0 0 0 0 5",
                "function test:hello", "ed variable set v 7"};
        StringBuilder actions = new StringBuilder();
        // Each command becomes its own RUN_SAFE_COMMAND action followed by a comma, and the
        // PLAY_SOUND appended after them ends the list without one.
        for (String c : commands) actions.append("{\"type\":\"RUN_SAFE_COMMAND\",\"value\":\"").append(c).append("\"},");
        actions.append("{\"type\":\"PLAY_SOUND\",\"value\":\"minecraft:entity.player.levelup\"}");
        files(run, null, "{\"variables\":[{\"name\":\"v\",\"type\":\"INTEGER\",\"defaultValue\":\"0\"}]}",
                "{\"rules\":[{\"id\":\"c\",\"trigger\":\"BLOCK_PLACE\",\"actions\":[" + actions + "]}]}");
        String out = GameRun.play(run, "place minecraft:stone 2 64 2\ntick\n/ed variable list");
        // Each allowed command's effect, and the sound action's, appears exactly once.
        for (String line : List.of("[actionbar] placed", "[chat] hi all", "[sound] minecraft:block.note_block.pling",
                "[particles] 5", "[chat] from function", "[sound] minecraft:entity.player.levelup"))
            assertEquals(1, count(out, line), line + "\n" + out);
        // "ed" exists on the server but is not on the allow-list.
        assertTrue(out.contains("[chat]   v = 0 (integer)"), out);
    }
    @Test
    void entityActionsChangeTheSpawnedMob(@TempDir Path run) throws Exception {
        // Only spawn-egg spawns pass SPAWN_SOURCE, so the husk spawned by a command is left
        // untouched.
        files(run, null, null, "{\"rules\":[{\"id\":\"s\",\"trigger\":\"ENTITY_SPAWN\","
                + "\"conditions\":[{\"type\":\"SPAWN_SOURCE\",\"value\":\"spawn_egg\"}],\"actions\":["
                + "{\"type\":\"MODIFY_MAX_HEALTH\",\"target\":\"ENTITY\",\"amount\":40},"
                + "{\"type\":\"SET_HEALTH\",\"target\":\"ENTITY\",\"amount\":5},"
                + "{\"type\":\"ADD_HEALTH\",\"target\":\"ENTITY\",\"amount\":2},"
                + "{\"type\":\"MODIFY_SPEED\",\"target\":\"ENTITY\",\"operation\":\"MULTIPLY\",\"amount\":2},"
                + "{\"type\":\"MODIFY_ATTACK_DAMAGE\",\"target\":\"ENTITY\",\"operation\":\"ADD\",\"amount\":3},"
                + "{\"type\":\"MODIFY_KNOCKBACK_RESISTANCE\",\"target\":\"ENTITY\",\"amount\":0.5},"
                + "{\"type\":\"EQUIP_ITEM\",\"target\":\"ENTITY\",\"key\":\"head\",\"value\":\"minecraft:leather_helmet\"},"
                + "{\"type\":\"SET_AI\",\"target\":\"ENTITY\",\"value\":\"false\"},"
                + "{\"type\":\"APPLY_EFFECT\",\"target\":\"ENTITY\",\"value\":\"minecraft:slowness\",\"duration\":100}]}]}");
        String out = GameRun.play(run, "spawn minecraft:zombie 3 64 3 spawn_egg\ninspect minecraft:zombie\n"
                + "spawn minecraft:husk 6 64 3 command\ninspect minecraft:husk");
        // Health 7/40 follows the action order of max health 40, then set to 5, then add 2;
        // movement speed 0.46 doubles the zombie's base 0.23, and attack damage 6 is its base 3
        // plus 3.
        assertTrue(out.contains("[inspect] minecraft:zombie #2 at 3.50 64 3.50 in minecraft:overworld, health 7/40, "
                + "effects [minecraft:slowness 0 (100)], attributes [max_health 40, movement_speed 0.46, attack_damage 6, armor 2, "
                + "follow_range 16, knockback_resistance 0.50], equipment [head minecraft:leather_helmet x1], ai off"), out);
        // A spawn of another source is not touched.
        assertTrue(out.lines().anyMatch(l -> l.startsWith("[inspect] minecraft:husk") && l.contains("ai on") && l.contains("equipment []")), out);
    }

    @Test
    void takingSpawningAndEncounterActionsWork(@TempDir Path run) throws Exception {
        GameRun.file(run, DIR + "encounters.json", "{\"version\":1,\"encounters\":[{\"id\":\"raid\",\"enabled\":true,"
                + "\"phases\":[{\"id\":\"w1\",\"entries\":[{\"mob\":\"minecraft:zombie\"}],\"budget\":1}]}]}");
        // Placing gives 10 bones and speed, and breaking then removes 7 bones and the speed,
        // spawns two pigs and starts raid.
        files(run, null, null, "{\"rules\":["
                + "{\"id\":\"p\",\"trigger\":\"BLOCK_PLACE\",\"actions\":[{\"type\":\"GIVE_ITEM\",\"value\":\"minecraft:bone\",\"count\":10},"
                + "{\"type\":\"APPLY_EFFECT\",\"value\":\"minecraft:speed\"}]},"
                + "{\"id\":\"b\",\"trigger\":\"BLOCK_BREAK\",\"actions\":[{\"type\":\"REMOVE_ITEM\",\"value\":\"minecraft:bone\",\"count\":7},"
                + "{\"type\":\"REMOVE_EFFECT\",\"value\":\"minecraft:speed\"},"
                + "{\"type\":\"SPAWN_ENTITY\",\"value\":\"minecraft:pig\",\"count\":2},"
                + "{\"type\":\"START_ENCOUNTER\",\"value\":\"raid\"}]}]}");
        String out = GameRun.play(run, "place minecraft:stone 2 64 2\nbreak 2 64 2\ninventory\ninspect player\n"
                + "inspect minecraft:pig\n/encounter status");
        // 10 bones given minus 7 removed leaves 3.
        assertTrue(out.contains("[inventory] minecraft:bone x3, xp 0"), out);
        assertTrue(out.contains("effects []"), out);
        assertTrue(out.lines().anyMatch(l -> l.startsWith("[inspect] minecraft:pig") && l.contains(" at 1 64 1 ")), out);
        // The encounter has started and waits in WARMUP with none of its mobs alive yet.
        assertTrue(out.contains("raid / w1 WARMUP alive=0"), out);
    }

    @Test
    void edCommandsListChangeAndRefuseUnknownNames(@TempDir Path run) throws Exception {
        files(run, "{\"defaultPhase\":\"normal\",\"phases\":[\"normal\",\"siege\"]}",
                "{\"variables\":[{\"name\":\"n\",\"type\":\"INTEGER\",\"defaultValue\":\"4\"}]}", "{\"rules\":[]}");
        // Each command's reply is checked below, and the later reset puts n back to its default 4.
        String out = GameRun.play(run, "/ed phase list\n/ed phase set bogus\n/ed variable set n 9\n/ed variable set n abc\n"
                + "/ed variable set nope 1\n/ed variable reset n\n/ed variable\n/ed area create camp\n/ed area create CAMP\n"
                + "/ed area delete camp\n/ed area delete camp\n/ed area");
        // CAMP is refused as a duplicate of camp, so area names compare without case, and the
        // second delete of camp finds nothing.
        for (String line : List.of("Phases: normal, siege", "Unknown phase: bogus", "n = 9", "Invalid value or unknown variable: n",
                "Invalid value or unknown variable: nope", "Reset n", "Area already exists: CAMP", "Deleted area camp",
                "Unknown area: camp", "Areas (0): "))
            assertTrue(out.contains("[chat] [Entity Director] " + line + "\n"), line + "\n" + out);
        // After the good set, the refused set and the reset, n is back at its default of 4.
        assertTrue(out.contains("[chat]   n = 4 (integer)"), out);
        // The deletion is written back to areas.json.
        assertFalse(GameRun.read(run, DIR + "areas.json").contains("camp"));
    }

    @Test
    void aDefaultPhaseWithSpacesAddsNoSecondPhaseAndTheConfigStillSaves(@TempDir Path run) throws Exception {
        // The default phase carries a leading space, and the phase list must still name just the
        // two phases.
        files(run, "{\"defaultPhase\":\" siege\",\"phases\":[\"normal\",\"siege\"]}", null, "{\"rules\":[]}");
        String out = GameRun.play(run, "/ed area create camp\n/ed reload\n/ed phase list");
        // The trailing newline makes the match exact, so a third phase name would fail it.
        assertTrue(out.contains("[chat] [Entity Director] Phases: normal, siege\n"), out);
        // The area made before the reload is still saved, so the config with the spaced default
        // still writes.
        assertTrue(GameRun.read(run, DIR + "areas.json").contains("\"name\": \"camp\""), out);
    }
}
