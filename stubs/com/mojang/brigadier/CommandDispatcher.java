// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses a command line against it and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    /**
     * These texts differ from Brigadier's built-in errors, which read, for example, "Unknown
     * command" and "Incorrect argument for command".
     */
    private static final String UNKNOWN = "No such command";
    private static final String INCOMPLETE = "The command is not complete";
    private static final String INCORRECT = "This argument does not fit here";
    private static final String TRAILING = "Unexpected characters after an argument";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds a root command (merged with an existing one of the same name). */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Parses the command line (no leading slash) as the source and runs the command it reaches. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Failure failure = new Failure();
        Parsed parsed = parseNode(root, new StringReader(input), source, new LinkedHashMap<>(), failure);
        if (parsed == null) throw failure.error != null ? failure.error : new CommandSyntaxException(UNKNOWN, input, 0);
        return parsed.command.run(new CommandContext<>(source, parsed.args));
    }

    private record Parsed<S>(Command<S> command, Map<String, Object> args) {
    }

    private static final class Failure {
        CommandSyntaxException error;

        void offer(CommandSyntaxException e) {
            if (error == null || e.getCursor() >= error.getCursor()) error = e;
        }
    }

    private Parsed<S> parseNode(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args, Failure failure) {
        String input = reader.getString();
        if (!reader.canRead()) {
            if (node != root && node.getCommand() != null) return new Parsed<>(node.getCommand(), args);
            failure.offer(new CommandSyntaxException(node == root ? UNKNOWN : INCOMPLETE, input, reader.getCursor()));
            return null;
        }
        if (node != root) reader.skip(); // the separating space, checked by the caller
        int cursor = reader.getCursor();
        boolean tried = false;
        for (CommandNode<S> child : relevant(node, reader)) {
            if (!child.canUse(source)) continue;
            tried = true;
            reader.setCursor(cursor);
            Map<String, Object> childArgs = new LinkedHashMap<>(args);
            try {
                if (child instanceof ArgumentCommandNode<S, ?> arg) {
                    childArgs.put(arg.getName(), arg.getType().parse(reader));
                } else {
                    reader.setCursor(cursor + child.getName().length());
                }
            } catch (CommandSyntaxException e) {
                failure.offer(e);
                continue;
            } catch (RuntimeException e) {
                failure.offer(new CommandSyntaxException(String.valueOf(e.getMessage()), input, cursor));
                continue;
            }
            if (reader.canRead() && reader.peek() != ' ') {
                failure.offer(new CommandSyntaxException(TRAILING, input, reader.getCursor()));
                continue;
            }
            // The first full parse in child order wins, depth first, whereas Brigadier gathers
            // every candidate parse and ranks them.
            Parsed<S> parsed = parseNode(child, reader, source, childArgs, failure);
            if (parsed != null) return parsed;
        }
        if (!tried) failure.offer(new CommandSyntaxException(node == root ? UNKNOWN : INCORRECT, input, cursor));
        return null;
    }

    /** The literal child matching the next word if there is one, else the argument children. */
    private Collection<CommandNode<S>> relevant(CommandNode<S> node, StringReader reader) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        String word = space < 0 ? rest : rest.substring(0, space);
        CommandNode<S> literal = node.getChild(word);
        if (literal instanceof LiteralCommandNode) return List.of(literal);
        List<CommandNode<S>> args = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) if (child instanceof ArgumentCommandNode) args.add(child);
        return args;
    }
}
