/*
 * Holds a fixed catalogue of quest-link presets with short descriptions. For each preset, nextStep
 * gives a hint naming the id fields the user must still fill in. apply resets a QuestLink to the
 * shared defaults plus the preset's own tweak, clearing every id and leaving the link disabled, so
 * a preset never activates anything by itself. Names are matched as exact strings, so ALL,
 * nextStep and apply's switch must be kept in step when a preset is added or renamed.
 */
package net.quameno.encounter.scenario;

import java.util.List;

import net.quameno.encounter.scenario.EncounterDefinition.QuestLink.CompletionMode;
import net.quameno.encounter.scenario.EncounterDefinition.QuestLink.CreditPolicy;
import net.quameno.encounter.scenario.EncounterDefinition.QuestLink.StartOrigin;

public final class QuestPresets {
    public record Preset(String name, String description) {}

    public static final List<Preset> ALL = List.of(
        new Preset("Quest starts encounter", "Quest complete \u2192 start in zone"),
        new Preset("Encounter progresses task", "Encounter win \u2192 Custom Task progress"),
        new Preset("Quest-gated encounter", "Quest complete \u2192 allow zone start"),
        new Preset("Repeatable challenge", "Repeatable quest \u2192 repeatable encounter"),
        new Preset("Two-way example", "Quest complete \u2192 encounter win \u2192 task"),
        new Preset("Complete full quest (advanced)", "Encounter win \u2192 force-complete whole quest")
    );

    private QuestPresets() {}

    public static String nextStep(String name) {
        return switch (name) {
            case "Quest starts encounter", "Repeatable challenge" ->
                "Choose Start quest ID, then enable the link.";
            case "Encounter progresses task" ->
                "Choose Completion task ID, then enable the link.";
            case "Quest-gated encounter" ->
                "Choose Required quest ID, then enable the link.";
            case "Two-way example" ->
                "Choose Start quest and Completion task IDs, then enable.";
            case "Complete full quest (advanced)" ->
                "Choose Completion quest ID, then enable the link.";
            default -> throw new IllegalArgumentException("Unknown reference preset");
        };
    }

    /**
     * The check against ALL runs before any field is touched, so an unknown name leaves the link
     * unchanged.
     */
    public static void apply(EncounterDefinition.QuestLink link, String name) {
        if (ALL.stream().noneMatch(p -> p.name().equals(name)))
            throw new IllegalArgumentException("Unknown reference preset");
        link.enabled = false;
        link.startQuestId = "";
        link.requiredQuestId = "";
        link.completionTaskId = "";
        link.completionQuestId = "";
        link.startRequiresZone = true;
        link.startRepeatable = false;
        link.startOrigin = StartOrigin.ZONE_CENTER;
        link.gateZoneTrigger = true;
        link.gateQuestTrigger = true;
        link.gateManualStart = false;
        link.gateAutomationStart = false;
        link.completionMode = CompletionMode.CUSTOM_TASK;
        // One progress unit per win; FtbQuestsAdapter caps each increment at the task's maximum
        // progress.
        link.progressPerWin = 1;
        link.credit = CreditPolicy.PRESENT;
        // Four of the six presets differ only in which ids the user fills in afterwards, so their
        // branches are empty. Repeatable challenge sets startRepeatable, and the advanced preset
        // switches completionMode to COMPLETE_QUEST.
        switch (name) {
            case "Quest starts encounter" -> {
            }
            case "Encounter progresses task" -> {
            }
            case "Quest-gated encounter" -> {
            }
            case "Repeatable challenge" -> link.startRepeatable = true;
            case "Two-way example" -> {
            }
            case "Complete full quest (advanced)" ->
                link.completionMode = CompletionMode.COMPLETE_QUEST;
            default -> throw new IllegalStateException("Missing preset mapping");
        }
    }
}
