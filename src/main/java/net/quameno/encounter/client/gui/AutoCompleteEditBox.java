/*
 * Adds prefix completion over ids from a supplier to EditBox. Every text change rebuilds the list
 * of matching ids and hands m_94167_ the rest of the first match. Tab cycles the full matches into
 * the box, and Right at the end of the text accepts the first. The constructor keeps the
 * superclass responder slot for onInternalChange, and the overridden m_94151_ stores a caller's
 * responder so it runs after the matches are rebuilt.
 */
package net.quameno.encounter.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class AutoCompleteEditBox extends EditBox {
    private final Supplier<List<String>> idSupplier;
    private final List<String> currentMatches = new ArrayList<>();
    /**
     * Next position in currentMatches for Tab. It only grows and is wrapped by a modulo when used,
     * so with three matches successive Tabs pick 0, 1, 2, 0.
     */
    private int matchIndex = 0;
    private Consumer<String> externalResponder;

    public AutoCompleteEditBox(Font font, int width, int height, Component title, Supplier<List<String>> idSupplier) {
        super(font, 0, 0, width, height, title);
        this.idSupplier = idSupplier;
        super.m_94151_(this::onInternalChange);
    }

    @Override
    public void m_94151_(Consumer<String> responder) {
        // Replaces rather than chains: only the last responder given is kept, and the superclass
        // slot stays on onInternalChange.
        this.externalResponder = responder;
    }

    private void onInternalChange(String text) {
        updateSuggestions(text);
        if (externalResponder != null) externalResponder.accept(text);
    }

    public void updateSuggestions(String text) {
        currentMatches.clear();
        matchIndex = 0;
        // Blank text or a missing supplier leaves no matches, so Tab and Right fall through to the
        // superclass.
        if (text == null || text.isBlank() || idSupplier == null) { m_94167_(null); return; }
        String query = text.trim().toLowerCase(Locale.ROOT);
        List<String> pool = idSupplier.get();
        if (pool == null || pool.isEmpty()) { m_94167_(null); return; }
        for (String id : pool) {
            String lower = id.toLowerCase(Locale.ROOT);
            // An id matches when it starts with the query or, for a query without a colon, when
            // its part after a colon does; "zom" matches "minecraft:zombie" by the second test.
            if (lower.startsWith(query)) { currentMatches.add(id); continue; }
            if (!query.contains(":") && lower.contains(":" + query)) currentMatches.add(id);
        }
        if (!currentMatches.isEmpty()) {
            String best = currentMatches.get(0);
            // Only a prefix match can give a tail. If "minecraft:zombie" is the first match, query
            // "zom" offers nothing, while query "minecraft:z" offers "ombie".
            if (best.toLowerCase(Locale.ROOT).startsWith(query)) {
                m_94167_(best.substring(query.length()));
            } else m_94167_(null);
        } else m_94167_(null);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Keys are handled only when both m_142518_ and m_93696_ hold; otherwise false is returned
        // and the superclass never sees the key.
        if (m_142518_() && m_93696_()) {
            // Tab: cycle through the matches
            if (keyCode == GLFW.GLFW_KEY_TAB) {
                if (!currentMatches.isEmpty()) {
                    List<String> matches = List.copyOf(currentMatches); int index = matchIndex;
                    // Setting the value fires the responder, which rebuilds the matches for the
                    // full id and resets matchIndex, so the typed query's matches are put back.
                    m_94144_(matches.get(index % matches.size())); m_94201_();
                    // Advancing from the saved index rather than the reset one makes each Tab take
                    // the next match.
                    currentMatches.clear(); currentMatches.addAll(matches); matchIndex = index + 1; return true;
                }
            // Right arrow at the end of the text: accept the first match
            } else if (keyCode == GLFW.GLFW_KEY_RIGHT) {
                if (m_94207_() == m_94155_().length() && !currentMatches.isEmpty()) {
                    m_94144_(currentMatches.get(0)); m_94201_(); return true;
                }
            }
            return super.m_7933_(keyCode, scanCode, modifiers);
        }
        return false;
    }
}
