// Stand-in for Minecraft's Difficulty: the four difficulty levels.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL(0, "peaceful"), EASY(1, "easy"), NORMAL(2, "normal"), HARD(3, "hard");

    private final int id;
    private final String key;

    Difficulty(int id, String key) {
        this.id = id;
        this.key = key;
    }

    public int m_19028_() {
        return id;
    }

    public String m_19036_() {
        return key;
    }

    /** The difficulty named by its key ("hard") or id ("3"), or null. */
    public static Difficulty byName(String name) {
        // Unlike Minecraft's byName, which matches the key exactly, this also takes the id and
        // ignores case.
        for (Difficulty d : values())
            if (d.key.equalsIgnoreCase(name) || String.valueOf(d.id).equals(name)) return d;
        return null;
    }
}
