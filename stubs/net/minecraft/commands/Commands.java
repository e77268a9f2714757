// Stand-in for Minecraft's Commands: the server's command dispatcher, node helpers and running a command line.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import net.minecraft.network.chat.Component;
import org.slf4j.Logger;

public class Commands {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** The dispatcher that RegisterCommandsEvent hands to the mods. */
    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** A literal node. */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** An argument node. */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs a command line (a leading "/" is dropped) as the source; failures are replied to the source. */
    public int m_230957_(CommandSourceStack source, String command) {
        return perform(dispatcher, source, command);
    }

    /**
     * Runs a command line on any dispatcher (also the client one): returns the command's result, or 0 after
     * replying the failure (its message, then the line and where in it) to the source.
     */
    public static int perform(CommandDispatcher<CommandSourceStack> dispatcher, CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                source.m_81352_(Component.m_237113_("  in /" + e.getInput() + ", at character " + (e.getCursor() + 1)));
            }
            return 0;
        } catch (RuntimeException e) {
            LOGGER.error("/{} failed", line, e);
            source.m_81352_(Component.m_237113_("The command failed (see the log)"));
            return 0;
        }
    }
}
