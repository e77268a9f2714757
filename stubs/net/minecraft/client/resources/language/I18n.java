// Stand-in for Minecraft's client I18n: asks the loaded language whether a translation key exists.
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

public final class I18n {
    private I18n() {
    }

    /** Whether the language has a text for {@code key}. */
    public static boolean m_118936_(String key) {
        return Language.has(key);
    }
}
