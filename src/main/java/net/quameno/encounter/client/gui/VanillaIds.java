/*
 * Builds sorted, immutable string lists of vanilla ids for pickers: the three built-in dimensions,
 * biome and structure keys, registry entries, and item, biome and structure tags. Each getter
 * fills its static field on the first call and returns the cached list after that; the methods are
 * synchronized so concurrent first calls compute once. Biomes, structures and tags come from
 * reading the public static fields of a named holder class by reflection, and any failure is
 * swallowed, so a list can come back empty and then stays that way for the session.
 */
package net.quameno.encounter.client.gui;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;

/** Client-local vanilla id lists for pickers, gathered by reflection over vanilla holder classes. */
public final class VanillaIds {
    private static List<String> dimensions, biomes, structures, setpieces, itemTags, biomeTags, structureTags;

    private VanillaIds() {}

    public static synchronized List<String> dimensions() {
        if (dimensions == null) dimensions = List.of(
                Level.f_46428_.m_135782_().toString(),
                Level.f_46429_.m_135782_().toString(),
                Level.f_46430_.m_135782_().toString());
        return dimensions;
    }

    public static synchronized List<String> biomes() {
        if (biomes == null) biomes = keysOf("net.minecraft.world.level.biome.Biomes");
        return biomes;
    }

    public static synchronized List<String> structures() {
        if (structures == null) structures = keysOf("net.minecraft.world.level.levelgen.structure.BuiltinStructures");
        return structures;
    }

    public static synchronized List<String> setpieces() {
        if (setpieces == null) {
            List<String> out = new ArrayList<>();
            try {
                // Ids are lowercased with Locale.ROOT so the result does not depend on the default
                // locale.
                BuiltInRegistries.f_257014_.m_6566_()
                        .forEach(rl -> out.add(rl.toString().toLowerCase(Locale.ROOT)));
                out.sort(String::compareTo);
            } catch (Throwable ignored) {}
            // Stored even when empty, so a failing lookup is not retried.
            setpieces = List.copyOf(out);
        }
        return setpieces;
    }

    public static synchronized List<String> itemTags() {
        if (itemTags == null) itemTags = tagsOf("net.minecraft.tags.ItemTags");
        return itemTags;
    }

    public static synchronized List<String> biomeTags() {
        if (biomeTags == null) biomeTags = tagsOf("net.minecraft.tags.BiomeTags");
        return biomeTags;
    }

    public static synchronized List<String> structureTags() {
        if (structureTags == null) structureTags = tagsOf("net.minecraft.tags.StructureTags");
        return structureTags;
    }

    private static List<String> tagsOf(String className) {
        List<String> out = new ArrayList<>();
        try {
            Class<?> holder = Class.forName(className);
            for (Field f : holder.getFields()) {
                // Only static fields whose declared type is TagKey or a subtype are read;
                // f.get(null) needs the field to be static.
                if (!Modifier.isStatic(f.getModifiers()) || !TagKey.class.isAssignableFrom(f.getType())) continue;
                Object value = f.get(null);
                // Tags are written with a leading # to set them apart from plain ids.
                if (value instanceof TagKey<?> key) out.add("#" + key.f_203868_());
            }
            // Sorting runs only after a full scan; an exception skips it and returns what was
            // gathered so far.
            out.sort(String::compareTo);
        } catch (Throwable ignored) {}
        return List.copyOf(out);
    }

    private static List<String> keysOf(String className) {
        List<String> out = new ArrayList<>();
        try {
            Class<?> holder = Class.forName(className);
            for (Field f : holder.getFields()) {
                // Same filter as tagsOf, for ResourceKey fields; each key becomes its location
                // string.
                if (!Modifier.isStatic(f.getModifiers()) || !ResourceKey.class.isAssignableFrom(f.getType())) continue;
                Object value = f.get(null);
                if (value instanceof ResourceKey<?> key)
                    out.add(key.m_135782_().toString());
            }
            out.sort(String::compareTo);
        } catch (Throwable ignored) {}
        return List.copyOf(out);
    }
}
