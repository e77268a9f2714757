// Stand-in for Minecraft's PlayerList: the online players and their op levels.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<String, Integer> opLevels = new HashMap<>();

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    /** The online player with the id, or null. */
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    /** Sends a message to every online player (chat, or the action bar with overlay). */
    public void m_240416_(Component message, boolean overlay) {
        for (ServerPlayer p : new ArrayList<>(players)) p.m_5661_(message, overlay);
    }

    /** The op level (0-4) of a player name. */
    public int opLevel(String name) {
        return opLevels.getOrDefault(name, 0);
    }

    public void setOpLevel(String name, int level) {
        opLevels.put(name, Math.max(0, Math.min(4, level)));
    }
}
