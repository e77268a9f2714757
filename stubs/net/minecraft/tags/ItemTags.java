// Stand-in for Minecraft's ItemTags: the vanilla item tags (the same tags the world's registries fill).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Declares only five vanilla item tags, while Minecraft's ItemTags declares many more, such as
 * logs and planks.
 */
public final class ItemTags {
    public static final TagKey<Item> ARROWS = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("minecraft", "arrows"));
    public static final TagKey<Item> WOOL = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("minecraft", "wool"));
    public static final TagKey<Item> SWORDS = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("minecraft", "swords"));
    public static final TagKey<Item> COALS = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("minecraft", "coals"));
    public static final TagKey<Item> SKULLS = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("minecraft", "skulls"));

    private ItemTags() {
    }
}
