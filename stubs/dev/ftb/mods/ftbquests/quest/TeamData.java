// Stand-in for FTB Quests' TeamData: one team's quest progress (every player is a team of one).
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import dev.ftb.mods.ftbquests.events.ObjectCompletedEvent;
import dev.ftb.mods.ftbquests.quest.task.Task;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import standin.StandInGame;

public class TeamData {
    private final UUID teamId;
    private final Map<Long, Long> taskProgress = new HashMap<>();
    private final Set<Long> completedQuests = new HashSet<>();
    boolean locked;

    TeamData(UUID teamId) {
        this.teamId = teamId;
    }

    /** The player's team data; a player's own team has the player's UUID as its id. */
    public static TeamData get(Player player) {
        return player == null ? null : BaseQuestFile.current().team(player.m_20148_());
    }

    public UUID getTeamId() {
        return teamId;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isCompleted(QuestObjectBase object) {
        if (object instanceof Task task) {
            return progress(task) >= task.getMaxProgress();
        }
        return completedQuests.contains(object.id);
    }

    /** A quest's tasks can progress once every quest it depends on is completed. */
    public boolean canStartTasks(Quest quest) {
        for (Quest dependency : quest.dependencies) {
            if (!isCompleted(dependency)) {
                return false;
            }
        }
        return true;
    }

    public void addProgress(Task task, long amount) {
        long before = progress(task);
        long after = Math.max(0, Math.min(task.getMaxProgress(), before + amount));
        taskProgress.put(task.id, after);
        StandInGame.print("[quest] task " + task.getCodeString() + " progress " + after + "/" + task.getMaxProgress());
        Quest quest = task.getQuest();
        if (!completedQuests.contains(quest.id) && quest.tasks.stream().allMatch(this::isCompleted)) {
            complete(quest, true);
        }
    }

    long progress(Task task) {
        return taskProgress.getOrDefault(task.id, 0L);
    }

    /** Completes the quest with all its tasks and posts ObjectCompletedEvent.QUEST to the listeners. */
    void complete(Quest quest, boolean notify) {
        for (Task task : quest.tasks) {
            taskProgress.put(task.id, task.getMaxProgress());
        }
        if (!completedQuests.add(quest.id)) {
            return;
        }
        List<ServerPlayer> online = new ArrayList<>();
        ServerPlayer player = StandInGame.player();
        if (player != null && player.m_20148_().equals(teamId)) {
            online.add(player);
        }
        if (notify) {
            StandInGame.print("[toast] Quest completed: " + quest.getTitle().getString());
        }
        ObjectCompletedEvent.post(ObjectCompletedEvent.QUEST, new ObjectCompletedEvent(this, quest, online));
    }

    /** Clears the quest and its tasks. */
    void reset(Quest quest) {
        for (Task task : quest.tasks) {
            taskProgress.remove(task.id);
        }
        completedQuests.remove(quest.id);
    }
}
