/*
 * Implements QuestBridge.Adapter over the FTB Quests API. It reads quest completion for a player's
 * team, checks that ids name a quest or Custom Task, lists quests or Custom Tasks for a picker,
 * and credits team progress when an encounter run finishes. The constructor also registers a
 * quest-completion listener that forwards the quest code string, team id and online members to
 * EncounterManager.questCompleted one tick later. Ids are hex strings parsed by id, and a parse
 * failure becomes -1 before the lookup.
 */
package net.quameno.encounter.scenario.compat;

import com.mojang.logging.LogUtils;

import dev.architectury.event.EventResult;
import dev.ftb.mods.ftbquests.api.FTBQuestsAPI;
import dev.ftb.mods.ftbquests.events.ObjectCompletedEvent;
import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.CustomTask;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.util.ProgressChange;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.quameno.encounter.scenario.EncounterDefinition;
import net.quameno.encounter.scenario.EncounterManager;
import net.quameno.encounter.scenario.QuestBridge;

public final class FtbQuestsAdapter implements QuestBridge.Adapter {
    public FtbQuestsAdapter() {
        ObjectCompletedEvent.QUEST.register(event -> {
            // Copied so the deferred task works on the members online when the quest completed.
            List<ServerPlayer> participants = List.copyOf(event.getOnlineMembers());
            // With nobody online there is no player to reach the server through, so nothing is
            // scheduled.
            if (participants.isEmpty()) return EventResult.pass();
            MinecraftServer server = participants.get(0).m_20194_();
            if (server == null) return EventResult.pass();
            String questId = event.getQuest().getCodeString();
            UUID teamId = event.getData().getTeamId();
            // Handle the completion on the next server tick.
            server.m_6937_(new TickTask(server.m_129921_() + 1, () ->
                    EncounterManager.get(server).questCompleted(questId, teamId, participants)));
            // Every path returns pass, leaving the event uncancelled.
            return EventResult.pass();
        });
    }

    private static long id(String raw) { return QuestObjectBase.parseHexId(raw).orElse(-1L); }

    @Override
    public boolean completed(ServerPlayer player, String questId) {
        BaseQuestFile file = FTBQuestsAPI.api().getQuestFile(true);
        if (file == null) return false;
        Quest quest = file.getQuest(id(questId));
        TeamData team = TeamData.get(player);
        // False when the file is absent, the quest id resolves to nothing, or the player has no
        // team data.
        return quest != null && team != null && team.isCompleted(quest);
    }

    @Override
    public boolean hasQuest(String questId) {
        BaseQuestFile file = FTBQuestsAPI.api().getQuestFile(true);
        return file != null && file.getQuest(id(questId)) != null;
    }

    @Override
    public boolean hasCustomTask(String taskId) {
        BaseQuestFile file = FTBQuestsAPI.api().getQuestFile(true);
        return file != null && file.getTask(id(taskId)) instanceof CustomTask;
    }

    @Override
    public void encounterCompleted(UUID encounterRunId, EncounterDefinition.QuestLink link,
                                   List<ServerPlayer> participants) {
        BaseQuestFile file = FTBQuestsAPI.api().getQuestFile(true);
        if (file == null) return;
        // Only the lookup matching completionMode runs, so at most one of task and quest is
        // non-null; the loop below branches on that.
        Task task = link.completionMode == EncounterDefinition.QuestLink.CompletionMode.CUSTOM_TASK
                ? file.getTask(id(link.completionTaskId)) : null;
        Quest quest = link.completionMode == EncounterDefinition.QuestLink.CompletionMode.COMPLETE_QUEST
                ? file.getQuest(id(link.completionQuestId)) : null;
        if (link.completionMode == EncounterDefinition.QuestLink.CompletionMode.CUSTOM_TASK
                && !(task instanceof CustomTask)) {
            LogUtils.getLogger().warn("FTB completion task {} is missing or not a Custom Task",
                    link.completionTaskId);
            return;
        }
        if (link.completionMode
                        == EncounterDefinition.QuestLink.CompletionMode.COMPLETE_QUEST
                && quest == null) {
            LogUtils.getLogger().warn("FTB completion quest {} is missing",
                    link.completionQuestId);
            return;
        }
        // Collects team ids so each team is credited once per run. Two participants on one team
        // produce one addProgress call, not two.
        HashSet<UUID> credited = new HashSet<>();
        for (ServerPlayer player : participants) {
            TeamData team = TeamData.get(player);
            if (team == null || !credited.add(team.getTeamId())) continue;
            if (task != null) {
                // Skips teams that already finished the task or cannot yet start its quest.
                if (team.isCompleted(task) || !team.canStartTasks(task.getQuest())) continue;
                // The increment is capped at the task's maximum: progressPerWin 5 on a task with
                // maximum 3 adds 3.
                team.addProgress(task, Math.min(link.progressPerWin, task.getMaxProgress()));
            } else if (quest != null) {
                if (team.isCompleted(quest) || team.isLocked()) continue;
                // Attributed to the first participant seen from this team, with setReset(false)
                // and notifications turned on.
                ProgressChange change = new ProgressChange(file, quest, player.m_20148_())
                        .setReset(false).withNotifications();
                quest.forceProgressRaw(team, change);
            }
        }
    }

    @Override
    public List<QuestBridge.Choice> choices(boolean customTasks) {
        BaseQuestFile file = FTBQuestsAPI.api().getQuestFile(false);
        if (file == null) return List.of();
        ArrayList<QuestBridge.Choice> result = new ArrayList<>();
        for (QuestObjectBase object : file.getAllObjects()) {
            // The flag picks which type is listed: Custom Tasks when true, quests otherwise.
            if (customTasks ? object instanceof CustomTask : object instanceof Quest) {
                result.add(new QuestBridge.Choice(object.getCodeString(),
                        object.getTitle().getString()));
            }
        }
        // Sorted by title for display; id stays the value stored in the link.
        result.sort(Comparator.comparing(QuestBridge.Choice::title));
        return List.copyOf(result);
    }
}
