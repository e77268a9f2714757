/*
 * Routes every quest-integration call through an optional adapter that exists only when the
 * ftbquests mod is loaded and its adapter class can be built by reflection. Until init succeeds,
 * available returns false, choices returns an empty list, completed returns false, and
 * encounterCompleted and validatePack return without acting. Runtime failures inside the adapter
 * during reads and completions are logged and turned into neutral results. validatePack instead
 * throws IllegalArgumentException, so a pack naming unknown quest or task ids is refused.
 */
package net.quameno.encounter.scenario;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModList;

public final class QuestBridge {
    /**
     * One picker entry: the quest or task code string as id, and its display title.
     */
    public record Choice(String id, String title) {}

    public interface Adapter {
        boolean completed(ServerPlayer player, String questId);
        void encounterCompleted(UUID encounterRunId, EncounterDefinition.QuestLink link,
                                List<ServerPlayer> participants);
        List<Choice> choices(boolean customTasks);
        boolean hasQuest(String questId);
        boolean hasCustomTask(String taskId);
    }

    private static Adapter adapter;
    /**
     * Set before the mod check, so init probes only once, even when the mod is absent or the
     * adapter fails to construct; a failed load is not retried.
     */
    private static boolean initialized;

    private QuestBridge() {}

    public static void init() {
        if (initialized) return;
        initialized = true;
        if (!ModList.get().isLoaded("ftbquests")) return;
        try {
            // Loading by name means the adapter class, which imports the quest library, is only
            // resolved when the mod is present.
            adapter = (Adapter) Class.forName(
                    "net.quameno.encounter.scenario.compat.FtbQuestsAdapter")
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            // adapter stays null, so the bridge behaves exactly as if the mod were absent.
            LogUtils.getLogger().error("FTB Quests integration could not start", e);
        }
    }

    public static boolean available() { return adapter != null; }
    public static List<Choice> choices(boolean customTasks) {
        if (adapter == null) return List.of();
        try {
            return adapter.choices(customTasks);
        } catch (RuntimeException e) {
            LogUtils.getLogger().warn("FTB Quests picker is unavailable", e);
            return List.of();
        }
    }

    public static boolean completed(ServerPlayer player, String questId) {
        if (adapter == null || player == null) return false;
        try {
            return adapter.completed(player, questId);
        } catch (RuntimeException e) {
            LogUtils.getLogger().warn("Could not read FTB quest {}", questId, e);
            return false;
        }
    }

    public static void encounterCompleted(UUID encounterRunId, EncounterDefinition.QuestLink link,
                                          List<ServerPlayer> participants) {
        // Only the target for the selected mode counts. With CUSTOM_TASK, a blank completionTaskId
        // means nothing to credit even if completionQuestId is set. With any other mode, only
        // completionQuestId is checked.
        boolean hasConfiguredTarget = link.completionMode
                == EncounterDefinition.QuestLink.CompletionMode.CUSTOM_TASK
                ? !link.completionTaskId.isEmpty()
                : !link.completionQuestId.isEmpty();
        if (adapter == null || !link.enabled || !hasConfiguredTarget
                || participants.isEmpty()) {
            return;
        }
        try {
            adapter.encounterCompleted(encounterRunId, link, participants);
        } catch (RuntimeException e) {
            LogUtils.getLogger().error(
                    "Could not update FTB task for encounter run {}", encounterRunId, e);
        }
    }

    /**
     * Blank ids are allowed and skipped, and disabled links are not checked at all. Each non-blank
     * id is looked up according to its role and mode, and the first unknown one aborts with an
     * exception naming the encounter.
     */
    public static void validatePack(EncounterDefinition.Pack pack) {
        if (adapter == null) return;
        for (EncounterDefinition encounter : pack.encounters) {
            EncounterDefinition.QuestLink link = encounter.ftbQuests;
            if (!link.enabled) continue;
            if (!link.startQuestId.isEmpty() && !adapter.hasQuest(link.startQuestId))
                throw new IllegalArgumentException("Unknown FTB start quest in "
                        + encounter.id + ": " + link.startQuestId);
            if (!link.requiredQuestId.isEmpty() && !adapter.hasQuest(link.requiredQuestId))
                throw new IllegalArgumentException("Unknown FTB required quest in "
                        + encounter.id + ": " + link.requiredQuestId);
            if (link.completionMode
                    == EncounterDefinition.QuestLink.CompletionMode.CUSTOM_TASK
                    && !link.completionTaskId.isEmpty()
                    && !adapter.hasCustomTask(link.completionTaskId))
                throw new IllegalArgumentException("Expected an FTB Custom Task in "
                        + encounter.id + ": " + link.completionTaskId);
            if (link.completionMode
                    == EncounterDefinition.QuestLink.CompletionMode.COMPLETE_QUEST
                    && !link.completionQuestId.isEmpty()
                    && !adapter.hasQuest(link.completionQuestId))
                throw new IllegalArgumentException("Unknown FTB completion quest in "
                        + encounter.id + ": " + link.completionQuestId);
        }
    }
}
