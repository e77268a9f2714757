// Stand-in for Brigadier's CommandSyntaxException: a command that cannot be parsed or run, with where it failed.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    /** A failure not tied to a place in the input. */
    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    /** A failure at cursor in the input. */
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, true, false);
        this.input = input;
        this.cursor = cursor;
    }

    /** The command line that failed, or null. */
    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
