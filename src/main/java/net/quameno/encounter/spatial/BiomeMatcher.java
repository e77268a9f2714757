package net.quameno.encounter.spatial;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

/**
 * Biome matcher for filters. Checks the biome holder at a position against a
 * biome id ("namespace:path") or a tag ("#namespace:path"). Stateless beyond
 * reading chunk biomes.
 */
public final class BiomeMatcher {
    private BiomeMatcher() {}

    /**
     * True when the world biome at {@code pos} matches {@code pattern}. A null
     * or blank pattern always matches. Patterns starting with "#" are tag lookups
     * against {@link Registries#f_256952_}; otherwise the pattern is a biome
     * id compared with the holder's key. Any parse failure returns false.
     */
    public static boolean matches(ServerLevel level, BlockPos pos, String pattern) {
        if (pattern == null || pattern.isBlank()) return true;
        if (level == null || pos == null) return false;
        // Uses the biome the level reports at the position, then applies the holder rule.
        return matches(level.m_204166_(pos), pattern);
    }

    /**
     * Overload taking the holder directly. Same matching rule as the level form.
     */
    public static boolean matches(Holder<Biome> biome, String pattern) {
        if (pattern == null || pattern.isBlank()) return true;
        if (biome == null) return false;
        String trimmed = pattern.trim();
        if (trimmed.startsWith("#")) {
            // The "#" is dropped before parsing; an unparsable tag id yields null and so false.
            ResourceLocation tagRl = ResourceLocation.m_135820_(trimmed.substring(1));
            return tagRl != null && biome.m_203656_(TagKey.m_203882_(Registries.f_256952_, tagRl));
        }
        // A plain id matches only the holder's exact key. A malformed id yields null, so the
        // method returns false.
        ResourceLocation rl = ResourceLocation.m_135820_(trimmed);
        return rl != null && biome.m_203373_(rl);
    }

    /**
     * The biome id at {@code pos}, or empty string when unknown.
     */
    public static String nameAt(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) return "";
        // An unregistered holder with no key gives the empty string.
        return level.m_204166_(pos).m_203543_()
                .map(k -> k.m_135782_().toString())
                .orElse("");
    }

}
