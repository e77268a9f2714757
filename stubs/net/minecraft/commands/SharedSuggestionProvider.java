// Stand-in for Minecraft's SharedSuggestionProvider: suggests the candidates that match what was typed.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import net.minecraft.resources.ResourceLocation;

import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {
    /** Ids whose full text or path starts with what was typed. */
    static CompletableFuture<Suggestions> m_82926_(Iterable<ResourceLocation> ids, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        boolean full = typed.indexOf(':') >= 0;
        for (ResourceLocation id : ids) {
            if (id.toString().startsWith(typed) || (!full && id.m_135815_().startsWith(typed))) builder.suggest(id.toString());
        }
        return builder.buildFuture();
    }

    /** Texts starting with what was typed (case ignored). */
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> texts, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (String s : texts) if (s.toLowerCase(java.util.Locale.ROOT).startsWith(typed)) builder.suggest(s);
        return builder.buildFuture();
    }

    /** Texts starting with what was typed (case ignored). */
    static CompletableFuture<Suggestions> m_82981_(Stream<String> texts, SuggestionsBuilder builder) {
        return m_82970_(texts::iterator, builder);
    }
}
