// Stand-in for Mojang's InputConstants: identifies a key by type and code.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

public final class InputConstants {
    private InputConstants() {
    }

    /** Kind of input: here only a keyboard key by GLFW key code. */
    public enum Type {
        KEYSYM;

        private final Map<Integer, Key> keys = new HashMap<>();

        /** The one key of this type with that code. */
        public Key m_84895_(int code) {
            return keys.computeIfAbsent(code, c -> new Key(this, c));
        }
    }

    /** One key (a value object: one instance per type and code). */
    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key k && k.type == type && k.value == value;
        }

        @Override
        public int hashCode() {
            return type.hashCode() * 31 + value;
        }

        /**
         * Gives type and code, like keysym.65; Minecraft's Key gives its name, like
         * key.keyboard.a.
         */
        @Override
        public String toString() {
            return type.name().toLowerCase() + "." + value;
        }
    }
}
