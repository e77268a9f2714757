// Stand-in for Minecraft's ClientPacketListener: the client's connection to the (integrated) server while in a world.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import standin.StandInGame;

public class ClientPacketListener {
    /** The dimensions the server has. */
    public Set<ResourceKey<Level>> m_105151_() {
        Set<ResourceKey<Level>> keys = new LinkedHashSet<>();
        // Unlike Minecraft's, which answers from what the server has sent, this stub reads the
        // integrated server directly, so with no server both methods give empty results.
        MinecraftServer server = StandInGame.server();
        if (server != null) {
            for (ServerLevel level : server.m_129785_()) {
                keys.add(level.m_46472_());
            }
        }
        return keys;
    }

    /** The players online. */
    public Collection<PlayerInfo> m_105142_() {
        List<PlayerInfo> players = new ArrayList<>();
        MinecraftServer server = StandInGame.server();
        if (server != null) {
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                players.add(new PlayerInfo(player.m_36316_()));
            }
        }
        return players;
    }
}
