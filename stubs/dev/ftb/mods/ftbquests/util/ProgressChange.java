// Stand-in for FTB Quests' ProgressChange: how a forced progress change is made (reset or complete, notify).
package dev.ftb.mods.ftbquests.util;

import java.util.UUID;

import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;

public class ProgressChange {
    private boolean reset;
    private boolean notifications;

    /** A change made to origin in file by the player; the stand-in keeps only the flags below. */
    public ProgressChange(BaseQuestFile file, QuestObjectBase origin, UUID playerId) {
    }

    public ProgressChange setReset(boolean reset) {
        this.reset = reset;
        return this;
    }

    public ProgressChange withNotifications() {
        this.notifications = true;
        return this;
    }

    public boolean isReset() {
        return reset;
    }

    public boolean hasNotifications() {
        return notifications;
    }
}
