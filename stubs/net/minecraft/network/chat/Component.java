// Stand-in for Minecraft's chat Component: literal or translatable text; getString() gives the resolved plain text.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text: translations resolved from the lang files, siblings appended. */
    String getString();

    /** A mutable copy. */
    MutableComponent m_6881_();

    /** Literal text. */
    static MutableComponent m_237113_(String text) {
        return MutableComponent.literal(text);
    }

    /** Translatable text (shows the key if no lang file has it). */
    static MutableComponent m_237115_(String key) {
        return MutableComponent.translatable(key, new Object[0]);
    }

    /** Translatable text with arguments for its %s / %1$s / %d slots; arguments may be Components. */
    static MutableComponent m_237110_(String key, Object... args) {
        return MutableComponent.translatable(key, args == null ? new Object[0] : args.clone());
    }

    /** Empty text. */
    static MutableComponent m_237119_() {
        return MutableComponent.literal("");
    }
}
