// Stand-in for FTB Quests' CustomTask: a task whose progress other mods add (here: encounter wins).
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.quest.Quest;

public class CustomTask extends Task {
    public CustomTask(long id, String title, Quest quest, long maxProgress) {
        super(id, title, quest, maxProgress);
    }
}
