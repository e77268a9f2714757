/*
 * Plays scripted sessions through GameRun against one encounter pack and checks the output text
 * for chat, spawn, boss bar, inventory, draw and screen lines. setUp writes the pack and the
 * datapack function that arena's completion calls, and most tests then play a single command
 * script and search its output. Some tests play several sessions in one run directory to cover
 * saved state, and one rewrites the pack file between commands.
 */
package net.quameno.encounter.scenario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.GameRun;

/** Encounters in the stand-in game: the /encounter commands, waves, kills, zones, elites, rewards and saving. */
class EncounterGameTest {
    /**
     * The path is relative to the run directory, like every file GameRun.file writes.
     */
    static final String FILE = "config/encounterdirector/encounters.json";

    /**
     * arena: started by command, one wave of two zombies, rewards on completion. ruins: a zone at 100..116 that
     * starts on entry and times out after 100 ticks. gauntlet: its first wave skips to the finale, an elite with a
     * boss bar. retired: switched off.
     */
    static final String PACK = """
            {"version":1,"encounters":[
             {"id":"arena","enabled":true,"cooldownTicks":40,
              "phases":[{"id":"wave_1","budget":2,"maxSpawns":2,"warmupTicks":0,"radius":5,
                         "entries":[{"mob":"minecraft:zombie"}]}],
              "onStart":{"message":"The arena awakens."},
              "onComplete":{"message":"Arena cleared!","experience":50,"rewards":[{"item":"minecraft:emerald","count":3}],
                            "function":"test:victory",
                            "gameplayActions":[{"type":"SEND_PLAYER_MESSAGE","message":"Gameplay says well done"}]},
              "onAbort":{"message":"The arena falls silent."}},
             {"id":"ruins","enabled":true,"enterTrigger":true,"cooldownTicks":200,"timeoutTicks":100,"playerRadius":32,
              "zone":{"minX":100,"minY":60,"minZ":100,"maxX":116,"maxY":80,"maxZ":116},
              "phases":[{"id":"wave_1","budget":1,"maxSpawns":1,"warmupTicks":5,"radius":6,
                         "entries":[{"mob":"minecraft:zombie"}]}],
              "onStart":{"message":"You disturbed the ruins."},
              "onAbort":{"message":"The ruins go quiet."}},
             {"id":"gauntlet","enabled":true,
              "phases":[{"id":"first","budget":1,"maxSpawns":1,"warmupTicks":0,"radius":4,"next":"finale",
                         "entries":[{"mob":"minecraft:zombie"}],"onComplete":{"message":"First wave down"}},
                        {"id":"skipped","budget":1,"maxSpawns":1,"entries":[{"mob":"minecraft:zombie"}]},
                        {"id":"finale","budget":1,"maxSpawns":1,"warmupTicks":0,"radius":4,
                         "entries":[{"mob":"minecraft:skeleton",
                                     "elite":{"name":"Bone Lord","bossBar":true,"health":3,"damage":2}}]}],
              "onComplete":{"message":"Gauntlet won"}},
             {"id":"retired","enabled":false}
            ]}
            """;

    private static Path setUp(Path run) throws Exception {
        GameRun.file(run, FILE, PACK);
        // The pack's test:victory names this function, and its tellraw text is what the completion
        // test looks for in chat.
        GameRun.file(run, "world/datapacks/test/data/test/functions/victory.mcfunction", "tellraw @a \"Victory at the arena\"\n");
        return run;
    }

    @Test
    void startSpawnsTheFirstWaveAndStatusShowsTheRun(@TempDir Path run) throws Exception {
        String out = GameRun.play(setUp(run), "/encounter start arena\ntick 2\n/encounter status\nstop");

        assertTrue(out.contains("[chat] The arena awakens."), out);
        assertTrue(out.contains("[chat] Started "), out);
        // Splitting on the spawn marker gives one more piece than there are matches, hence the
        // minus one; arena's budget of 2 should yield two zombies.
        assertEquals(2, out.split("\\[spawn] minecraft:zombie", -1).length - 1, out);
        // budget=0 shows that both budget points went into the two spawns.
        assertTrue(out.contains("arena / wave_1 ACTIVE alive=2 kills=0 budget=0"), out);
    }

    @Test
    void killingTheWaveCompletesItWithRewardsMessagesFunctionAndActions(@TempDir Path run) throws Exception {
        String out = GameRun.play(setUp(run), String.join("\n", "/encounter start arena", "tick 2",
                "kill minecraft:zombie by player", "kill minecraft:zombie by player", "tick 2", "inventory",
                "/encounter status", "stop"));

        assertTrue(out.contains("[chat] Arena cleared!"), out);
        assertTrue(out.contains("[chat] Gameplay says well done"), out);
        assertTrue(out.contains("[chat] Victory at the arena"), out);
        // These are arena's onComplete rewards: three emeralds and 50 experience.
        assertTrue(out.contains("[inventory] minecraft:emerald x3, xp 50"), out);
        // No encounter is still counted as running once the wave is cleared.
        assertTrue(out.contains("[chat] Encounters: 0/16"), out);
    }

    @Test
    void enteringAZoneStartsItsEncounterAndTheTimeoutEndsIt(@TempDir Path run) throws Exception {
        String out = GameRun.play(setUp(run), "tick 10\n/encounter status\ntp 108 64 108\ntick 10\n/encounter status\ntick 100\nstop");

        // An idle tick, with zones but no run, counts toward the peak too.
        Matcher idle = Pattern.compile("scheduler ([0-9.]+) ms \\(peak ([0-9.]+) ms\\)").matcher(out);
        assertTrue(idle.find(), out);
        assertTrue(Double.parseDouble(idle.group(2)) >= Double.parseDouble(idle.group(1)), out);
        // The ruins message must come after the teleport to 108,64,108, inside the 100..116 zone,
        // which shows that entering the zone started the encounter.
        assertTrue(out.indexOf("[chat] You disturbed the ruins.") > out.indexOf("[tp] Dev"), out);
        assertTrue(out.contains("ruins / wave_1 WARMUP"), out);
        // The later tick 100 reaches ruins' timeoutTicks of 100, which ends the run with its
        // onAbort message.
        assertTrue(out.contains("[chat] The ruins go quiet."), out);
    }

    @Test
    void stopAllEndsEveryRun(@TempDir Path run) throws Exception {
        String out = GameRun.play(setUp(run), String.join("\n", "/encounter start arena", "tp 108 64 108", "tick 10",
                "/encounter stop all", "/encounter status", "stop"));

        // Both runs end: arena, started by command, and ruins, started by the teleport.
        assertTrue(out.contains("[chat] Stopped 2 encounter(s)"), out);
        assertTrue(out.contains("[chat] The ruins go quiet."), out);
        assertTrue(out.contains("[chat] Encounters: 0/16 | tracked 0/1024"), out);
    }

    @Test
    void aRunAndItsCooldownSurviveARestart(@TempDir Path run) throws Exception {
        // The first session starts arena, kills one of its two zombies and stops, leaving the run
        // half done.
        GameRun.play(setUp(run), "/encounter start arena\ntick 2\nkill minecraft:zombie by player\ntick 1\nstop");
        String out = GameRun.play(run, String.join("\n", "/encounter status", "kill minecraft:zombie by player",
                "tick 2", "stop"));
        // A third session starts after arena was completed in the second, so it meets that
        // completion's cooldown.
        String again = GameRun.play(run, "/encounter start arena\nstop");

        // The restored run still counts one zombie alive and one kill.
        assertTrue(out.contains("arena / wave_1 ACTIVE alive=1 kills=1"), out);
        assertTrue(out.contains("[chat] Arena cleared!"), out);
        assertTrue(again.contains("[chat] Encounter is on cooldown"), again);
    }

    @Test
    void aCompletedWaveMovesToItsNextPhaseWhoseEliteShowsABossBar(@TempDir Path run) throws Exception {
        // gauntlet's first phase names finale as next, so the skipped phase never runs.
        String out = GameRun.play(setUp(run), String.join("\n", "/encounter start gauntlet", "tick 2",
                "kill minecraft:zombie by player", "tick 2", "/encounter status", "tick 20", "inspect minecraft:skeleton",
                "kill minecraft:skeleton by player", "tick 1", "stop"));

        assertTrue(out.contains("[chat] First wave down"), out);
        assertTrue(out.contains("gauntlet / finale"), out);
        assertTrue(out.contains("[bossbar] show Bone Lord 100% (red)"), out);
        // The elite settings health 3 and damage 2 show up in the inspection as 60/60 health and
        // attack damage 4.
        assertTrue(out.contains("name Bone Lord, health 60/60"), out);
        assertTrue(out.contains("attack_damage 4"), out);
        assertTrue(out.contains("[bossbar] hide Bone Lord"), out);
        assertTrue(out.contains("[chat] Gauntlet won"), out);
    }

    @Test
    void aCooldownHoldsASecondStartBackUntilItRunsOut(@TempDir Path run) throws Exception {
        // Stopping arena starts its 40-tick cooldown, so the immediate restart is refused; after
        // tick 40 the third start goes through, giving two Started lines.
        String out = GameRun.play(setUp(run), String.join("\n", "/encounter start arena", "/encounter stop arena",
                "/encounter start arena", "tick 40", "/encounter start arena", "stop"));

        assertTrue(out.contains("[chat] Encounter is on cooldown"), out);
        assertEquals(2, out.split("\\[chat] Started ", -1).length - 1, out);
    }

    @Test
    void waveSpawnsGoThroughTheSpawnRules(@TempDir Path run) throws Exception {
        GameRun.file(setUp(run), "config/encounterdirector/rules.json",
                "[{\"mobId\":\"minecraft:zombie\",\"action\":\"DENY\"}]");
        // The DENY rule blocks every zombie the wave tries to spawn.
        String out = GameRun.play(run, "/encounter start arena\ntick 5\n/encounter status\nstop");

        assertFalse(out.contains("[spawn] minecraft:zombie"), out);
        // age=5 and rejected=5 show one refused attempt per tick, with the budget of 2 left
        // unspent.
        assertTrue(out.contains("arena / wave_1 SPAWNING alive=0 kills=0 budget=2 scale=1.0 age=5 rejected=5"), out);
    }

    @Test
    void everyEncounterCommandNeedsPermission(@TempDir Path run) throws Exception {
        // At op 0 with owner off, both /encounter commands count as unknown; at op 2, the edit
        // command opens the editor screen.
        String out = GameRun.play(setUp(run), String.join("\n", "op 0", "owner off", "/encounter start arena",
                "/encounter", "op 2", "/encounter edit", "stop"));

        assertEquals(2, out.split("No such command", -1).length - 1, out);
        assertFalse(out.contains("The arena awakens."), out);
        assertTrue(out.contains("[screen] EncounterEditor"), out);
    }

    @Test
    void theEditorSavesInAWorldOrToTheLocalFileAndShowsAStaleRevisionInFull(@TempDir Path run) throws Exception {
        String out = GameRun.play(setUp(run), String.join("\n", "/edencounters", "click 100 52", "tick 10",
                "click 265 222", "/encounter list", "/encounter reload", "click 100 52", "tick 10", "key s ctrl",
                "screen", "size 640 400", "menu", "config", "click 90 113", "click 120 52", "key s ctrl", "join", "/encounter reload",
                "/encounter list", "stop"));

        // Splitting on arena's list entry gives three pieces for two /encounter list outputs: the
        // first shows arena off, the second shows it on again.
        String[] lists = out.split("\\[chat] arena \\[", -1);
        assertEquals(3, lists.length, out);
        assertTrue(lists[1].startsWith("off]"), out);
        // The stale-revision message is drawn at this spot, ending with its final words.
        assertTrue(out.contains("[draw] 166 192 \"change again.\""), out);
        assertTrue(lists[2].startsWith("on]"), out);
    }

    @Test
    void listShowsOnAndOffAndABrokenFileIsRefusedOnReloadKeepingTheOldPack(@TempDir Path run) throws Exception {
        setUp(run);
        // The middle step writes a doubled comma into the pack, breaking its JSON between the two
        // list commands.
        String out = GameRun.playEditing(run, "/encounter list",
                () -> GameRun.file(run, FILE, PACK.replace("\"budget\":2,", "\"budget\":2,,")),
                "/encounter reload\n/encounter list\n/encounter start retired\nstop");

        // Three pieces means the full list was printed twice, before and after the failed reload,
        // so the old pack stayed loaded.
        String[] lists = out.split("\\[chat] arena \\[on]\nruins \\[on]\ngauntlet \\[on]\nretired \\[off]", -1);
        assertEquals(3, lists.length, out);
        assertTrue(lists[1].contains("[chat] Invalid encounter JSON: "), out);
        // retired is switched off, so starting it is refused.
        assertTrue(out.contains("[chat] Unknown or disabled encounter: retired"), out);
    }
}
