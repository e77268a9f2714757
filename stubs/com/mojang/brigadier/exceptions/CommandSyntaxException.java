// Stand-in for Brigadier's CommandSyntaxException: a command that cannot be parsed or run, with where it failed.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private static final int CONTEXT_AMOUNT = 10;

    private final String message;
    private final String input;
    private final int cursor;

    /** A failure not tied to a place in the input. */
    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    /** A failure at cursor in the input. */
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, true, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? message : message + " at position " + cursor + ": " + context;
    }

    /** The message without the position. */
    public String getRawMessage() {
        return message;
    }

    /** The input up to the failure, "...<last 10 chars><--[HERE]", or null. */
    public String getContext() {
        if (input == null || cursor < 0) return null;
        int at = Math.min(input.length(), cursor);
        StringBuilder sb = new StringBuilder();
        if (at > CONTEXT_AMOUNT) sb.append("...");
        sb.append(input, Math.max(0, at - CONTEXT_AMOUNT), at);
        sb.append("<--[HERE]");
        return sb.toString();
    }

    /** The command line that failed, or null. */
    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
