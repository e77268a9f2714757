// Stand-in for Brigadier's Suggestions: the completions offered for the text from a start position.
package com.mojang.brigadier.suggestion;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private final int start;
    private final List<String> list;

    public Suggestions(int start, List<String> list) {
        this.start = start;
        this.list = List.copyOf(list);
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(0, List.of()));
    }

    /** Where the suggested texts replace the input. */
    public int getStart() {
        return start;
    }

    /** The suggested texts, in the order given. */
    public List<String> getList() {
        return list;
    }
}
