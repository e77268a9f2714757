/*
 * Registers the /encounter command tree and maps each subcommand to a call on the server's
 * EncounterManager, reporting results as chat feedback. Every branch is gated by mayEdit. Reload,
 * start and stop run their work through run, which turns any exception into an error message and a
 * result of 0 instead of letting it escape. Text feedback goes through say, so an empty listing
 * shows a hint to open the editor instead of a blank line.
 */
package net.quameno.encounter.scenario;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.quameno.encounter.scenario.net.EncounterNetwork;

public final class EncounterCommands {
    private EncounterCommands() {}

    /**
     * Allows the command when the source passes m_6761_ at level 2, or when its entity is a
     * ServerPlayer whose m_36316_ value the server's m_7779_ accepts. A non-player source that
     * fails the level check is refused.
     */
    public static boolean mayEdit(CommandSourceStack s) {
        return s.m_6761_(2)
                || s.m_81373_() instanceof ServerPlayer p && s.m_81377_().m_7779_(p.m_36316_());
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // With no subcommand, /encounter behaves exactly like /encounter status.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("encounter")
                .requires(EncounterCommands::mayEdit)
                .executes(c -> status(c.getSource()))
                .then(Commands.m_82127_("status").executes(c -> status(c.getSource())))
                .then(Commands.m_82127_("list").executes(c -> {
                    EncounterManager m = EncounterManager.get(c.getSource().m_81377_());
                    say(c.getSource(), m.catalog.all().stream()
                            .map(d -> d.id + (d.enabled ? " [on]" : " [off]")).collect(Collectors.joining("\n")));
                    // The catalog size becomes the command result, so it is zero when nothing is
                    // configured.
                    return m.catalog.all().size();
                }))
                .then(Commands.m_82127_("reload").executes(c -> run(c.getSource(), () -> {
                    EncounterManager m = EncounterManager.get(c.getSource().m_81377_());
                    m.catalog.load(c.getSource().m_81377_());
                    // The stored load error is cleared only after load returns; if load throws,
                    // run reports the exception and the old error stays.
                    m.loadError = "";
                    say(c.getSource(), "Encounter catalog reloaded. Active runs retain their starting configuration.");
                    return 1;
                })))
                .then(Commands.m_82127_("edit").executes(c -> {
                    // This call is not wrapped in run, so anything it throws is left to the
                    // dispatcher rather than reported by run.
                    EncounterNetwork.open(c.getSource().m_81375_());
                    return 1;
                }))
                .then(Commands.m_82127_("start")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82981_(
                                        EncounterManager.get(c.getSource().m_81377_()).catalog.all().stream().map(d -> d.id), b))
                                .executes(c -> run(c.getSource(), () -> {
                                    CommandSourceStack s = c.getSource();
                                    EncounterManager manager = EncounterManager.get(s.m_81377_());
                                    String id = StringArgumentType.getString(c, "id");
                                    // Starts at the block containing the source's position, in the
                                    // source's level. The player argument is null when the command
                                    // does not come from a ServerPlayer.
                                    UUID runId = manager.start(id, s.m_81372_(), BlockPos.m_274446_(s.m_81371_()),
                                            EncounterManager.StartSource.MANUAL,
                                            s.m_81373_() instanceof ServerPlayer player ? player : null);
                                    say(s, "Started " + runId);
                                    return 1;
                                }))))
                .then(Commands.m_82127_("stop")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82981_(Stream.concat(Stream.of("all"),
                                        EncounterManager.get(c.getSource().m_81377_()).catalog.all().stream().map(d -> d.id)), b))
                                .executes(c -> run(c.getSource(), () -> {
                                    int count = EncounterManager.get(c.getSource().m_81377_())
                                            .stop(StringArgumentType.getString(c, "id"));
                                    say(c.getSource(), "Stopped " + count + " encounter(s)");
                                    return count;
                                }))));
        dispatcher.register(root);
    }

    private static int status(CommandSourceStack s) {
        say(s, EncounterManager.get(s.m_81377_()).status());
        return 1;
    }

    private static void say(CommandSourceStack s, String text) {
        // Empty text is replaced by the editor hint; for example, list with an empty catalog joins
        // to an empty string.
        s.m_288197_(() -> Component.m_237113_(text.isEmpty() ? "No encounters configured. Use /encounter edit." : text), false);
    }

    /**
     * Returns w's result. If w throws, the exception message is sent to the source as an error and
     * the result is 0; String.valueOf turns a null message into the text null.
     */
    private static int run(CommandSourceStack s, Work w) {
        try {
            return w.run();
        } catch (Exception e) {
            s.m_81352_(Component.m_237113_(String.valueOf(e.getMessage())));
            return 0;
        }
    }

    /**
     * Like an int supplier, but allowed to throw checked exceptions so command bodies can hand
     * them to run.
     */
    @FunctionalInterface
    private interface Work {
        int run() throws Exception;
    }
}
