// Stand-in for Brigadier's StringArgumentType: a single word or the rest of the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    /** One word of letters, digits and _ - . + */
    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    /** Everything up to the end of the line. */
    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        if (greedy) {
            String text = reader.getRemaining();
            reader.setCursor(reader.getString().length());
            return text;
        }
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        // Brigadier's word() returns an empty string here; this stub refuses it.
        if (word.isEmpty()) throw new CommandSyntaxException("A word is missing here", reader.getString(), start);
        return word;
    }
}
