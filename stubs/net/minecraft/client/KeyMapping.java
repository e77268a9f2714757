// Stand-in for Minecraft's KeyMapping: a named key binding that counts presses while no screen is open.
package net.minecraft.client;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    /** Every key mapping made, by name. */
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    /** Key mapping by bound key. */
    private static final Map<InputConstants.Key, KeyMapping> BY_KEY = new HashMap<>();

    private final String name;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.defaultKey = InputConstants.Type.KEYSYM.m_84895_(keyCode);
        this.key = defaultKey;
        ALL.put(name, this);
        BY_KEY.put(key, this);
    }

    public String getName() {
        return name;
    }

    /** The key this mapping is bound to. */
    public InputConstants.Key getKey() {
        return key;
    }

    /** Binds the mapping to another key (the key lookup follows after {@link #m_90854_()}). */
    public void m_90848_(InputConstants.Key key) {
        this.key = key;
    }

    /** Takes one press off the count; false when there is none left. */
    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** Rebuilds the key lookup from every mapping's current key. */
    public static void m_90854_() {
        BY_KEY.clear();
        for (KeyMapping mapping : ALL.values()) {
            BY_KEY.put(mapping.key, mapping);
        }
    }

    /** Every key mapping made, in the order made. */
    public static Collection<KeyMapping> all() {
        return Collections.unmodifiableCollection(ALL.values());
    }

    /** A new game start: every mapping back on its default key, with no presses waiting. */
    public static void resetAll() {
        for (KeyMapping mapping : ALL.values()) {
            mapping.key = mapping.defaultKey;
            mapping.clickCount = 0;
        }
        m_90854_();
    }

    /** A key was pressed while no screen was open: the mapping bound to it counts one press. */
    public static void click(InputConstants.Key key) {
        KeyMapping mapping = BY_KEY.get(key);
        if (mapping != null) {
            mapping.clickCount++;
        }
    }
}
