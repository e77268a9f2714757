// Stand-in for FTB Quests' QuestObjectBase: a quest-file object (quest or task) with a 64-bit id and a title.
package dev.ftb.mods.ftbquests.quest;

import java.util.Optional;

import net.minecraft.network.chat.Component;

public abstract class QuestObjectBase {
    public final long id;
    private final String title;

    protected QuestObjectBase(long id, String title) {
        this.id = id;
        this.title = title;
    }

    /** Parses a hex id ("1A2B", or with a leading '#'); empty when it is not one. */
    public static Optional<Long> parseHexId(String id) {
        if (id == null) {
            return Optional.empty();
        }
        String s = id.startsWith("#") ? id.substring(1) : id;
        if (s.isEmpty() || s.length() > 16) {
            return Optional.empty();
        }
        try {
            return Optional.of(Long.parseUnsignedLong(s, 16));
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }

    /** The id as 16 upper-case hex digits. */
    public String getCodeString() {
        return String.format("%016X", id);
    }

    public Component getTitle() {
        return Component.m_237113_(title);
    }
}
