package net.quameno.encounter.structures;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.quameno.encounter.compat.StructurifyCompat;

import org.slf4j.Logger;

/**
 * What the editor's structure target can be picked from:
 *  - every structure in the server's STRUCTURE registry, and
 *  - every structure TAG, plus
 *  - every SETPIECE (a structure template or a setpiece type from the built-in
 *    registry).
 *
 * A tag id is sent with a leading '#'.
 */
public final class StructureCatalog {

    /** Cap on the id list sent to the editor, to bound the payload. */
    private static final int MAX_SENT = 8000;

    private StructureCatalog() {}

    /**
     * Every structure and structure tag the server knows, sorted within each
     * half. Empty if the server isn't reachable or the lookup fails.
     */
    public static List<String> ids(ServerPlayer player) {
        MinecraftServer server = player == null ? null : player.m_20194_();
        if (server == null) return List.of();
        try {
            Registry<Structure> registry = server.m_206579_()
                    .m_175515_(Registries.f_256944_);

            List<String> tags = new ArrayList<>();
            // The '#' prefix is what marks a tag apart from a plain id in this list and in
            // disabled.
            registry.m_203613_().forEach(t -> tags.add("#" + t.f_203868_()));
            tags.sort(String::compareTo);

            List<String> plain = new ArrayList<>();
            registry.m_6566_().forEach(k -> plain.add(k.toString()));
            plain.sort(String::compareTo);

            // Tags first, then plain ids.
            List<String> out = new ArrayList<>(tags.size() + plain.size());
            out.addAll(tags);
            out.addAll(plain);
            return out;
        } catch (Throwable ignored) {
            return List.of();
        }
    }

    /**
     * Every structure template and setpiece type the server knows, for the
     * setpiece picker: templates first, then types, each half lowercased and
     * sorted, cut to at most {@link #MAX_SENT} entries.
     */
    public static List<String> setpieceIds(ServerPlayer player) {
        MinecraftServer server = player == null ? null : player.m_20194_();
        if (server == null) return List.of();
        try {
            List<String> templates = new ArrayList<>();
            server.m_236738_().m_230355_()
                    .forEach(id -> templates.add(id.toString().toLowerCase(Locale.ROOT)));
            templates.sort(String::compareTo);

            List<String> types = new ArrayList<>();
            BuiltInRegistries.f_257014_
                    .m_6566_().forEach(id -> types.add(id.toString().toLowerCase(Locale.ROOT)));
            types.sort(String::compareTo);

            List<String> out = new ArrayList<>(templates.size() + types.size());
            out.addAll(templates);
            out.addAll(types);
            // Past the cap only the first MAX_SENT ids are sent, with a warning;
            // a setpiece missing from the list can still be typed by hand.
            if (out.size() <= MAX_SENT) return out;
            LOGGER.warn(
                    "{} setpieces found; sending the first {}. The picker will be "
                            + "incomplete, but a setpiece can still be typed by hand.",
                    out.size(), MAX_SENT);
            // The sublist is a view over out; copying it gives a list that no longer depends on
            // out. Example: 9000 ids send the first 8000, so a cut only ever drops types from the
            // end, never templates before types.
            return List.copyOf(out.subList(0, MAX_SENT));
        } catch (Throwable ignored) {
            return List.of();
        }
    }

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The Structurify ids switched off among {@code all}, in the form
     * {@code all} spells them. Same vocabulary as {@link #ids}: a bare id, or
     * '#tag' for a structure tag.
     */
    public static List<String> disabled(List<String> all) {
        Set<String> off = StructurifyCompat.disabledStructures();
        // No disabled ids means nothing to mark, whatever all holds.
        if (off.isEmpty()) return List.of();
        // A "*" entry takes priority over any named entries in the same set; none of them are
        // matched one by one in that case.
        if (off.contains(StructurifyCompat.ALL)) {
            // every plain structure id is disabled; tags are not listed
            List<String> out = new ArrayList<>();
            for (String id : all) if (!id.startsWith("#")) out.add(id);
            return out;
        }
        // Exact match first, otherwise the first entry of 'all' that matches
        // ignoring case.
        Set<String> present = new LinkedHashSet<>(all);
        List<String> out = new ArrayList<>();
        // Output follows the order of off, not of all. Two off ids differing only in case can both
        // map to one candidate, which is then listed twice.
        for (String id : off) {
            if (present.contains(id)) {
                out.add(id);
                continue;
            }
            // Case-insensitive fallback: for "Minecraft:Village", the caller gets the spelling all
            // uses, such as "minecraft:village", so the editor can match it exactly. An id with no
            // match at all is dropped.
            String lower = id.toLowerCase(Locale.ROOT);
            for (String candidate : all) {
                if (candidate.toLowerCase(Locale.ROOT).equals(lower)) {
                    out.add(candidate);
                    break;
                }
            }
        }
        return out;
    }
}
