// Stand-in for FTB Quests' ObjectCompletedEvent: posted when a team completes a quest.
package dev.ftb.mods.ftbquests.events;

import java.util.ArrayList;
import java.util.List;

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

    /** The listeners of one kind of completion. */
    public static final class Listeners {
        private final List<Listener> listeners = new ArrayList<>();

        public void register(Listener listener) {
            listeners.add(listener);
        }

        /** Quest stand-in: tells every listener about a completion. */
        public void post(ObjectCompletedEvent event) {
            for (Listener l : List.copyOf(listeners)) {
                l.act(event);
            }
        }
    }

    public static final Listeners QUEST = new Listeners();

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
