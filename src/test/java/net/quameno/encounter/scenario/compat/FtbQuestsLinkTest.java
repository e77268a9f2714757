/*
 * Drives a whole game run with the ftbquests mod id, a quest book built from actions, and one
 * encounter pack, then reads the printed chat and quest lines. PACK ties encounter trial to three
 * quest IDs and BOOK creates the quests and tasks those IDs point at, so the two must change
 * together. The tests cover a quest completion starting the encounter and a win crediting the
 * custom task, the gate on manual starts with and without a loaded quest file, and pack checks
 * against the book.
 */
package net.quameno.encounter.scenario.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.quameno.encounter.scenario.EncounterCatalog;
import net.quameno.encounter.scenario.QuestBridge;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.GameRun;

/** The FTB Quests link in the stand-in game started with `ftbquests`: quest starts, the quest gate, win credit. */
class FtbQuestsLinkTest {
    /** Short: the link names it by number, as the quest's code 00000000000000A1 does. */
    static final String START = "A1";
    /**
     * REQUIRED and TASK are full sixteen-digit IDs, unlike START; each must also appear in BOOK.
     */
    static final String REQUIRED = "3C4D5E6F708192A3";
    static final String TASK = "2B3C4D5E6F708192";

    /** trial: started when START completes, gated on REQUIRED for manual starts only, a win adds 1 to TASK. */
    static final String PACK = """
            {"version":1,"encounters":[
             {"id":"trial","enabled":true,"cooldownTicks":20,
              "phases":[{"id":"wave_1","budget":1,"maxSpawns":1,"warmupTicks":0,"radius":4,
                         "entries":[{"mob":"minecraft:zombie"}]}],
              "onComplete":{"message":"Trial won"},
              "ftbQuests":{"enabled":true,"startQuestId":"%s","startRequiresZone":false,"startOrigin":"PLAYER_POSITION",
                           "requiredQuestId":"%s","gateQuestTrigger":false,"gateManualStart":true,
                           "completionMode":"CUSTOM_TASK","completionTaskId":"%s","progressPerWin":1}}
            ]}
            """.formatted(START, REQUIRED, TASK);

    /**
     * Quest 0B0B0B0B0B0B0B0B holds two tasks: TASK, a custom task with target 2, and
     * 0C0C0C0C0C0C0C0C, added without a type, which the last test uses as a task that is not
     * custom.
     */
    static final String BOOK = String.join("\n",
            "quest add " + START + " Call the trial",
            "quest add 0B0B0B0B0B0B0B0B Win the trial",
            "quest task 0B0B0B0B0B0B0B0B " + TASK + " custom 2",
            "quest task 0B0B0B0B0B0B0B0B 0C0C0C0C0C0C0C0C",
            "quest add " + REQUIRED + " Prove yourself");

    @Test
    void completingTheLinkedQuestStartsTheEncounterAndAWinCreditsTheCustomTask(@TempDir Path run) throws Exception {
        GameRun.file(run, "config/encounterdirector/encounters.json", PACK);
        // The gate is off for quest starts, so REQUIRED need not be done.
        String out = GameRun.play(run, String.join("\n", BOOK, "quest complete " + START, "tick 2",
                "/encounter status", "kill minecraft:zombie by player", "tick 2", "stop"), "ftbquests");

        // alive=1 shows the single zombie allowed by maxSpawns 1 was out within the two ticks
        // after the quest completed.
        assertTrue(out.contains("trial / wave_1 ACTIVE alive=1"), out);
        assertTrue(out.contains("[chat] Trial won"), out);
        // progressPerWin 1 against the task's target 2 gives 1/2.
        assertTrue(out.contains("[quest] task " + TASK + " progress 1/2"), out);
    }

    @Test
    void aGatedManualStartWaitsForTheRequiredQuest(@TempDir Path run) throws Exception {
        GameRun.file(run, "config/encounterdirector/encounters.json", PACK);
        String out = GameRun.play(run, String.join("\n", BOOK, "/encounter start trial",
                "quest complete " + REQUIRED, "/encounter start trial", "stop"), "ftbquests");

        assertTrue(out.contains("[chat] Required FTB quest not completed: " + REQUIRED), out);
        // Exactly one "Started" means the first start was refused and the second, after REQUIRED
        // was completed, went through.
        assertEquals(1, out.split("\\[chat] Started ", -1).length - 1, out);
    }

    @Test
    void withNoQuestFileLoadedTheGateReadsNotCompletedWithoutAnError(@TempDir Path run) throws Exception {
        GameRun.file(run, "config/encounterdirector/encounters.json", PACK);
        String out = GameRun.play(run, String.join("\n", BOOK, "quest unload", "/encounter start trial", "stop"), "ftbquests");

        assertTrue(out.contains("[chat] Required FTB quest not completed: " + REQUIRED), out);
        assertFalse(out.contains("Could not read FTB quest"), out);
    }

    @Test
    void aPackMayOnlyLinkQuestsThatExistAndCustomTasks(@TempDir Path run) throws Exception {
        // The quest book stays after the game ends, and the bridge stays connected.
        GameRun.play(run, BOOK + "\nstop", "ftbquests");
        assertTrue(QuestBridge.available());
        // The unchanged pack passes: every linked ID exists in the book and TASK is a custom task.
        QuestBridge.validatePack(EncounterCatalog.parse(PACK));

        IllegalArgumentException plainTask = assertThrows(IllegalArgumentException.class,
                () -> QuestBridge.validatePack(EncounterCatalog.parse(PACK.replace(TASK, "0C0C0C0C0C0C0C0C"))));
        assertEquals("Expected an FTB Custom Task in trial: 0C0C0C0C0C0C0C0C", plainTask.getMessage());
        IllegalArgumentException unknown = assertThrows(IllegalArgumentException.class,
                () -> QuestBridge.validatePack(EncounterCatalog.parse(PACK.replace(START, "ABCDEF"))));
        assertEquals("Unknown FTB start quest in trial: ABCDEF", unknown.getMessage());
    }
}
