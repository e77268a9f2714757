// Stand-in for Minecraft's ServerPlayer: the server's side of a connected player (level, messages, op level).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) level;
    }

    /** A system message in the player's chat. */
    public void m_213846_(Component message) {
        m_5661_(message, false);
    }

    @Override
    public MinecraftServer m_20194_() {
        return server;
    }

    /** The op level from the server's op list. */
    @Override
    public int permissionLevel() {
        return server.m_6846_().opLevel(m_36316_().getName());
    }
}
