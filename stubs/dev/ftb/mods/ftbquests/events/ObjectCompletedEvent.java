// Stand-in for FTB Quests' ObjectCompletedEvent: posted when a team completes a quest.
package dev.ftb.mods.ftbquests.events;

import java.util.List;

import dev.architectury.event.Event;
import dev.architectury.event.EventResult;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import net.minecraft.server.level.ServerPlayer;

public class ObjectCompletedEvent {
    /** One listener of the event. */
    @FunctionalInterface
    public interface Listener {
        EventResult act(ObjectCompletedEvent event);
    }

    public static final Event<Listener> QUEST = new Event<>();

    /** Quest stand-in: tells every listener of the kind about a completion. */
    public static void post(Event<Listener> kind, ObjectCompletedEvent event) {
        // Each result is ignored and every listener runs; Architectury's result events stop at the
        // first listener that does not pass.
        for (Listener l : kind.listeners()) {
            l.act(event);
        }
    }

    private final TeamData data;
    private final Quest quest;
    private final List<ServerPlayer> onlineMembers;

    public ObjectCompletedEvent(TeamData data, Quest quest, List<ServerPlayer> onlineMembers) {
        this.data = data;
        this.quest = quest;
        this.onlineMembers = onlineMembers;
    }

    public TeamData getData() {
        return data;
    }

    public Quest getQuest() {
        return quest;
    }

    public List<ServerPlayer> getOnlineMembers() {
        return onlineMembers;
    }
}
