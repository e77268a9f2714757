/*
 * Builds RegistryPickerScreen.Decorator instances that give registry ids a readable name and no
 * icon. Biomes use the game's translation for the id, but only when one exists. Dimensions and
 * other paths title-case the last segment of the id, and paths return null for tag ids starting
 * with "#". A null name means no readable name could be made.
 */
package net.quameno.encounter.client.gui;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class Decorators {
    private Decorators() {}

    private static abstract class TextOnly implements RegistryPickerScreen.Decorator {
        /**
         * Every decorator here shares this icon: the f_41583_ stack for every id.
         */
        @Override public ItemStack icon(String id) { return ItemStack.f_41583_; }
    }

    public static RegistryPickerScreen.Decorator biomes() {
        return new TextOnly() {
            @Override public String name(String id) {
                String key = translationKey("biome", id);
                // The translated name is used only when I18n reports the key, so ids with no
                // translation get null.
                return (key != null && I18n.m_118936_(key)) ? Component.m_237115_(key).getString() : null;
            }
        };
    }

    public static RegistryPickerScreen.Decorator dimensions() {
        return new TextOnly() {
            @Override public String name(String id) { return titleCase(lastSegment(id)); }
        };
    }

    public static RegistryPickerScreen.Decorator paths() {
        return new TextOnly() {
            @Override public String name(String id) {
                if (id.startsWith("#")) return null;
                return titleCase(lastSegment(id));
            }
        };
    }

    /**
     * "mod:deep_cave" with prefix "biome" gives "biome.mod.deep_cave". An id with no colon, or
     * with the colon first or last, gives null.
     */
    private static String translationKey(String prefix, String id) {
        int colon = id.indexOf(':');
        if (colon <= 0 || colon == id.length() - 1) return null;
        return prefix + "." + id.substring(0, colon) + "." + id.substring(colon + 1);
    }

    /**
     * The namespace and any folders are dropped: "mod:caves/deep_dark" gives "deep_dark". An id
     * with no colon is used whole.
     */
    private static String lastSegment(String id) {
        int colon = id.indexOf(':');
        String path = colon >= 0 ? id.substring(colon + 1) : id;
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    /**
     * Underscores and hyphens become spaces and start a new capitalised word: "deep_dark" gives
     * "Deep Dark" and "END-city" gives "End City". An input that ends up blank after trimming,
     * such as "_", gives null.
     */
    private static String titleCase(String raw) {
        if (raw.isEmpty()) return null;
        StringBuilder sb = new StringBuilder(raw.length());
        boolean start = true;
        for (char c : raw.toCharArray()) {
            if (c == '_' || c == '-') { sb.append(' '); start = true; }
            else if (start) { sb.append(Character.toUpperCase(c)); start = false; }
            else sb.append(Character.toLowerCase(c));
        }
        String out = sb.toString().trim();
        return out.isEmpty() ? null : out;
    }
}
