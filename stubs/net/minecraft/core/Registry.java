// Stand-in for Minecraft's Registry: a working id <-> value map with tags; the world fills it with register/addTag.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<ResourceLocation>> tags = new LinkedHashMap<>();

    /** An empty registry named by key; unknown ids read as null. */
    public Registry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    /** A registry whose unknown ids read as the value of defaultId (like the game's item and entity registries). */
    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    /** Adds a value under an id and returns it. */
    public <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + key.m_135782_());
        byId.put(id, value);
        // A value registered under a second id keeps only its last id in this stub; Minecraft's
        // registries reject a duplicate value.
        byValue.put(value, id);
        return value;
    }

    /** Puts the ids into the tag (creating the tag if needed). */
    public void addTag(TagKey<T> tag, ResourceLocation... ids) {
        Set<ResourceLocation> set = tags.computeIfAbsent(tag, t -> new LinkedHashSet<>());
        Collections.addAll(set, ids);
    }

    /** The registry's own key. */
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    ResourceLocation idOf(T value) {
        return value == null ? null : byValue.get(value);
    }

    boolean isInTag(TagKey<T> tag, ResourceLocation id) {
        Set<ResourceLocation> set = tags.get(tag);
        return set != null && set.contains(id);
    }

    /** True if the id is registered. */
    public boolean m_7804_(ResourceLocation id) {
        return id != null && byId.containsKey(id);
    }

    /** The value of the id (the default value, or null, if unknown). */
    public T m_7745_(ResourceLocation id) {
        T v = id == null ? null : byId.get(id);
        return v != null || defaultId == null ? v : byId.get(defaultId);
    }

    /** The value of the id, if registered. */
    public Optional<T> m_6612_(ResourceLocation id) {
        return Optional.ofNullable(id == null ? null : byId.get(id));
    }

    /** The id of the value (the default id, or null, if not registered). */
    public ResourceLocation m_7981_(T value) {
        ResourceLocation id = idOf(value);
        return id != null ? id : defaultId;
    }

    /** All ids. */
    public Set<ResourceLocation> m_6566_() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    /** All tags that have been filled. */
    public Stream<TagKey<T>> m_203613_() {
        return tags.keySet().stream();
    }

    /** The value as a registry entry. */
    public Holder<T> m_263177_(T value) {
        return new Holder.Reference<>(this, value);
    }

    /** The values, in registration order. */
    @Override
    public java.util.Iterator<T> iterator() {
        return Collections.unmodifiableCollection(byId.values()).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.m_135782_() + "]";
    }
}
