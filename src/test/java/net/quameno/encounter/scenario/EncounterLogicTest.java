/*
 * Checks the pure rules of EncounterLogic without a game: validate, expand, choose and completed.
 * Each validation case starts from a default one-encounter pack, changes one thing through refusal
 * and compares the exact exception message, so rewording a message breaks these tests. Picks take
 * a fixed roll in place of a random source, and completed is called with hand-set counts, so every
 * case is deterministic.
 */
package net.quameno.encounter.scenario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

/** The rules encounter runs rest on: pack validation, group expansion, weighted picks and phase completion. */
class EncounterLogicTest {

    /** The message validate gives for a one-encounter pack after the change. */
    private static String refusal(Consumer<EncounterDefinition> change) {
        // A fresh pack is built on each call, so one case's change never carries into the next;
        // assertThrows also fails the test if validate accepts the changed pack.
        EncounterDefinition.Pack pack = new EncounterDefinition.Pack();
        EncounterDefinition d = new EncounterDefinition();
        change.accept(d);
        pack.encounters.add(d);
        return assertThrows(IllegalArgumentException.class, () -> EncounterLogic.validate(pack)).getMessage();
    }

    private static EncounterDefinition.Entry entry(String mob, int cost, int weight) {
        EncounterDefinition.Entry e = new EncounterDefinition.Entry();
        e.mob = mob;
        e.cost = cost;
        e.weight = weight;
        return e;
    }

    @Test
    void validateRefusesPacksARunCouldNotCarryOut() {
        EncounterDefinition.Pack fine = new EncounterDefinition.Pack();
        fine.encounters.add(new EncounterDefinition());
        // The unchanged default must pass, so each refusal below comes from its own change; the
        // messages show the default encounter is new_encounter, with first phase wave_1.
        EncounterLogic.validate(fine);

        assertEquals("Budget/max_spawns cannot guarantee kill_count for all weighted choices: wave_1", refusal(d -> {
            d.phases.get(0).objective = EncounterDefinition.Objective.KILL_COUNT;
            d.phases.get(0).entries.add(entry("minecraft:skeleton", 3, 1));
        }));
        assertEquals("Phase next must reference a later phase: wave_1", refusal(d -> {
            EncounterDefinition.Phase second = new EncounterDefinition.Phase();
            second.id = "wave_2";
            second.next = "wave_1";
            d.phases.add(second);
        }));
        assertEquals("player_radius must cover the trigger zone horizontally", refusal(d -> {
            d.enterTrigger = true;
            d.zone.maxX = 200;
            d.zone.maxZ = 200;
        }));
        assertEquals("Phase cannot afford any entry: wave_1", refusal(d -> d.phases.get(0).entries.get(0).cost = 11));
        assertEquals("Enabled FTB Quests link has no quest or task ID: new_encounter", refusal(d -> {
            d.ftbQuests.enabled = true;
            d.ftbQuests.completionQuestId = "1A";
        }));
        // The hex check applies here even though this link is not enabled.
        assertEquals("FTB quest/task ID must be hexadecimal", refusal(d -> d.ftbQuests.startQuestId = "quest1"));
        assertEquals("Unknown group: elites", refusal(d -> d.phases.get(0).entries.get(0).mob = "@elites"));
    }

    @Test
    void groupsExpandWithMultipliedWeightsAndMustNotReachThemselves() {
        Map<String, List<EncounterDefinition.Entry>> groups = Map.of(
                "undead", List.of(entry("minecraft:zombie", 1, 3), entry("@bones", 1, 2)),
                "bones", List.of(entry("minecraft:skeleton", 2, 5)));
        // Worked weights: @undead at 2 times zombie at 3 gives 6; @bones sits inside it, so 2 × 2
        // × skeleton's 5 gives 20. Group markers drop out and only mobs remain, in list order.
        List<EncounterLogic.Choice> choices = EncounterLogic.expand(List.of(entry("@undead", 1, 2)), groups);

        assertEquals(List.of("minecraft:zombie", "minecraft:skeleton"), choices.stream().map(c -> c.entry().mob).toList());
        assertEquals(List.of(6.0, 20.0), choices.stream().map(EncounterLogic.Choice::weight).toList());

        // a and b reach each other; the message names a, the group entered from the top-level
        // list.
        IllegalArgumentException cyclic = assertThrows(IllegalArgumentException.class, () -> EncounterLogic.expand(
                List.of(entry("@a", 1, 1)), Map.of("a", List.of(entry("@b", 1, 1)), "b", List.of(entry("@a", 1, 1)))));
        assertEquals("Cyclic group: a", cyclic.getMessage());
    }

    @Test
    void picksStayWithinTheRemainingBudget() {
        List<EncounterLogic.Choice> choices = EncounterLogic.expand(
                List.of(entry("minecraft:zombie", 1, 1), entry("minecraft:skeleton", 4, 3)), Map.of());

        // Weights 1 and 3 give the zombie a quarter of the total 4; the test expects a roll of 0.1
        // to land on it and 0.5 on the skeleton, whose cost equals the budget 4.
        assertEquals("minecraft:skeleton", EncounterLogic.choose(choices, 4, () -> 0.5).entry().mob);
        assertEquals("minecraft:zombie", EncounterLogic.choose(choices, 4, () -> 0.1).entry().mob);
        // The skeleton no longer fits: every roll picks the zombie.
        assertEquals("minecraft:zombie", EncounterLogic.choose(choices, 3, () -> 0.99).entry().mob);
        // With budget 0 no entry fits, and choose gives null rather than throwing.
        assertNull(EncounterLogic.choose(choices, 0, () -> 0.5));
    }

    @Test
    void aPhaseCompletesOnlyByItsObjectiveAndNeverBeforeSomethingSpawned() {
        EncounterDefinition.Phase p = new EncounterDefinition.Phase();
        // Under the default objective, the third argument at 0 (nothing spawned, as the test name
        // puts it) keeps the phase open even with 10,000 in the last argument.
        assertFalse(EncounterLogic.completed(p, true, 0, 0, 0, 10_000));
        assertFalse(EncounterLogic.completed(p, false, 3, 0, 3, 0));
        assertFalse(EncounterLogic.completed(p, true, 3, 1, 2, 0));
        assertTrue(EncounterLogic.completed(p, true, 3, 0, 0, 0));

        p.objective = EncounterDefinition.Objective.KILL_COUNT;
        p.killCount = 2;
        assertFalse(EncounterLogic.completed(p, true, 3, 0, 1, 0));
        // The fifth argument 2 reaches killCount 2, and the phase completes even with the second
        // argument false.
        assertTrue(EncounterLogic.completed(p, false, 3, 1, 2, 0));

        p.objective = EncounterDefinition.Objective.SURVIVE_TIME;
        p.durationTicks = 100;
        assertFalse(EncounterLogic.completed(p, true, 3, 0, 3, 99));
        // The limit is inclusive: 99 falls short of durationTicks 100, and 100 completes.
        assertTrue(EncounterLogic.completed(p, false, 3, 3, 0, 100));
    }
}
