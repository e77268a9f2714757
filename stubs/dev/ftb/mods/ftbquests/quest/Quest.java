// Stand-in for FTB Quests' Quest: a quest with its tasks and the quests it depends on.
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.List;

import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.util.ProgressChange;

public class Quest extends QuestObjectBase {
    final List<Task> tasks = new ArrayList<>();
    final List<Quest> dependencies = new ArrayList<>();

    public Quest(long id, String title) {
        super(id, title);
    }

    /** Completes (or, with reset, clears) every task of the quest for the team at once. */
    public void forceProgressRaw(TeamData team, ProgressChange change) {
        if (change.isReset()) {
            team.reset(this);
        } else {
            team.complete(this, change.hasNotifications());
        }
    }
}
