// Stand-in for Minecraft's CompoundTag: a map of named tags, the unit of saved data.
package net.minecraft.nbt;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order here; the game's compound holds them in a HashMap.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {
    }

    /** Puts a tag under the key; returns the previous one. */
    public Tag m_128365_(String key, Tag tag) {
        if (tag == null) throw new NullPointerException("No tag given for " + key);
        return tags.put(key, tag);
    }

    public void m_128359_(String key, String value) {
        tags.put(key, StringTag.m_129297_(value));
    }

    public void m_128405_(String key, int value) {
        tags.put(key, new NumericTag(TAG_INT, value));
    }

    public void m_128356_(String key, long value) {
        tags.put(key, new NumericTag(TAG_LONG, value));
    }

    public void m_128379_(String key, boolean value) {
        tags.put(key, new NumericTag(TAG_BYTE, value ? 1 : 0));
    }

    /** Puts a UUID (kept as its text). */
    public void m_128362_(String key, UUID id) {
        m_128359_(key, id.toString());
    }

    /** True if the key holds a UUID. */
    public boolean m_128403_(String key) {
        try {
            m_128342_(key);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The UUID under the key; throws if there is none. */
    public UUID m_128342_(String key) {
        return UUID.fromString(m_128461_(key));
    }

    /** The text under the key, or "". */
    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.value() : "";
    }

    /** The int under the key, or 0. */
    public int m_128451_(String key) {
        return (int) m_128454_(key);
    }

    /** The long under the key, or 0. */
    public long m_128454_(String key) {
        return tags.get(key) instanceof NumericTag n ? n.value : 0;
    }

    /** The boolean under the key, or false. */
    public boolean m_128471_(String key) {
        return m_128451_(key) != 0;
    }

    /** The compound under the key, or a new empty one (not stored). */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list under the key whose elements have the type number, or a new empty list (not stored). */
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == type)) return l;
        return new ListTag();
    }

    /** The keys. */
    public Set<String> m_128431_() {
        return Collections.unmodifiableSet(tags.keySet());
    }

    Map<String, Tag> entries() {
        return tags;
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        tags.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':').append(v));
        return sb.append('}').toString();
    }
}
