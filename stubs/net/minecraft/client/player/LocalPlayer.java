// Stand-in for Minecraft's LocalPlayer: the client's view of the player, mirroring the server's player "Dev".
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import standin.StandInGame;

public class LocalPlayer {
    private final ServerPlayer mirrored;

    public LocalPlayer(ServerPlayer mirrored) {
        this.mirrored = mirrored;
    }

    /** The server player this client player shows. */
    public ServerPlayer mirrored() {
        return mirrored;
    }

    /** Shows a message in the chat, or above the hotbar when {@code actionBar}. */
    public void m_5661_(Component message, boolean actionBar) {
        StandInGame.print((actionBar ? "[actionbar] " : "[chat] ") + Font.strip(message.getString()));
    }

    /** The level the player is in. */
    public ClientLevel m_9236_() {
        return Minecraft.m_91087_().f_91073_;
    }

    public BlockPos m_20183_() {
        return mirrored.m_20183_();
    }

    public double m_20186_() {
        return mirrored.m_20186_();
    }

    public ChunkPos m_146902_() {
        return mirrored.m_146902_();
    }
}
