// Stand-in for Minecraft's CommonComponents: the shared button texts the mod uses.
package net.minecraft.network.chat;

/**
 * Literals; the game translates these.
 */
public final class CommonComponents {
    /** "ON". */
    public static final Component f_130653_ = Component.m_237113_("ON");
    /** "OFF". */
    public static final Component f_130654_ = Component.m_237113_("OFF");
    /** "Done". */
    public static final Component f_130655_ = Component.m_237113_("Done");
    /** "Cancel". */
    public static final Component f_130656_ = Component.m_237113_("Cancel");

    private CommonComponents() {
    }
}
