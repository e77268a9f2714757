// Stand-in for Minecraft's CommandSourceStack: who runs a command (entity, place, level, permission) and where replies go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import standin.StandInGame;

import java.util.function.Supplier;

public class CommandSourceStack {
    private final Entity entity;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final MinecraftServer server;
    private final boolean silent;

    /**
     * A source; entity is null for the server itself. Replies to a player source print as "[chat] text",
     * replies to any other source as "[console] text".
     */
    public CommandSourceStack(Entity entity, Vec3 position, ServerLevel level, int permissionLevel, MinecraftServer server) {
        this(entity, position, level, permissionLevel, server, false);
    }

    private CommandSourceStack(Entity entity, Vec3 position, ServerLevel level, int permissionLevel, MinecraftServer server,
                               boolean silent) {
        this.entity = entity;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.server = server;
        this.silent = silent;
    }

    /** True if the source's permission level is at least level. */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** The server. */
    public MinecraftServer m_81377_() {
        return server;
    }

    /** The level the command runs in. */
    public ServerLevel m_81372_() {
        return level;
    }

    /** Where the command runs. */
    public Vec3 m_81371_() {
        return position;
    }

    /** The entity running the command, or null. */
    public Entity m_81373_() {
        return entity;
    }

    /** The player running the command, or null. */
    public ServerPlayer m_230896_() {
        return entity instanceof ServerPlayer p ? p : null;
    }

    /** The player running the command; fails if the source is not a player. */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("Only a player can run this command");
    }

    /** Sends a success reply (the message is made only if it is shown). */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        // broadcastToOps is ignored in this stub; in Minecraft, true can also send the message to
        // operators.
        if (!silent) reply(message.get());
    }

    /** Sends a failure reply. */
    public void m_81352_(Component message) {
        if (!silent) reply(message);
    }

    private void reply(Component message) {
        StandInGame.print((entity instanceof ServerPlayer ? "[chat] " : "[console] ") + message.getString());
    }

    /** A copy in another level. */
    public CommandSourceStack m_81327_(ServerLevel level) {
        return new CommandSourceStack(entity, position, level, permissionLevel, server, silent);
    }

    /** A copy at another position. */
    public CommandSourceStack m_81348_(Vec3 position) {
        return new CommandSourceStack(entity, position, level, permissionLevel, server, silent);
    }

    /** A copy with another permission level. */
    public CommandSourceStack m_81325_(int permissionLevel) {
        return new CommandSourceStack(entity, position, level, permissionLevel, server, silent);
    }

    /** A copy whose replies are not shown. */
    public CommandSourceStack m_81324_() {
        return new CommandSourceStack(entity, position, level, permissionLevel, server, true);
    }
}
