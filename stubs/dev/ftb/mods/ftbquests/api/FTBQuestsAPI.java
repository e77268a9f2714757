// Stand-in for FTB Quests' FTBQuestsAPI: the entry point to the quest file.
package dev.ftb.mods.ftbquests.api;

import dev.ftb.mods.ftbquests.quest.BaseQuestFile;

public final class FTBQuestsAPI {
    /** The API object; client and server share the one quest file in the stand-in game. */
    public interface API {
        BaseQuestFile getQuestFile(boolean isClient);
    }

    private static final API INSTANCE = isClient -> BaseQuestFile.current();

    private FTBQuestsAPI() {
    }

    public static API api() {
        return INSTANCE;
    }
}
