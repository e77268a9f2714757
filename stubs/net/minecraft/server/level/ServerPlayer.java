// Stand-in for Minecraft's ServerPlayer: the server's side of a connected player (level, messages, op level).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    /** A player in the level; its server (Entity.m_20194_) is the level's. */
    public ServerPlayer(ServerLevel level, GameProfile profile) {
        super(level, profile);
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) level;
    }

    /** A system message in the player's chat. */
    public void m_213846_(Component message) {
        m_5661_(message, false);
    }

    /** The op level from the server's op list. */
    @Override
    public int permissionLevel() {
        return m_20194_().m_6846_().opLevel(m_36316_().getName());
    }
}
