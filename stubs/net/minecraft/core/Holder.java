// Stand-in for Minecraft's Holder: a registry entry (its value, id and tags).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import java.util.Optional;
import java.util.stream.Stream;

public interface Holder<T> {
    /** The entry's key, empty if the value is not registered. */
    Optional<ResourceKey<T>> m_203543_();

    /** True if the entry is in the tag. */
    boolean m_203656_(TagKey<T> tag);

    /** True if the entry has the id. */
    boolean m_203373_(ResourceLocation id);

    /** The tags the entry is in. */
    Stream<TagKey<T>> m_203616_();

    /** An entry of a Registry; reads the registry's current state. */
    final class Reference<T> implements Holder<T> {
        private final Registry<T> registry;
        private final T value;

        Reference(Registry<T> registry, T value) {
            this.registry = registry;
            this.value = value;
        }

        @Override
        public Optional<ResourceKey<T>> m_203543_() {
            ResourceLocation id = registry.idOf(value);
            return id == null ? Optional.empty() : Optional.of(ResourceKey.m_135785_(registry.key(), id));
        }

        @Override
        public boolean m_203656_(TagKey<T> tag) {
            ResourceLocation id = registry.idOf(value);
            return id != null && registry.isInTag(tag, id);
        }

        @Override
        public boolean m_203373_(ResourceLocation id) {
            return id != null && id.equals(registry.idOf(value));
        }

        @Override
        public Stream<TagKey<T>> m_203616_() {
            ResourceLocation id = registry.idOf(value);
            return id == null ? Stream.empty() : registry.m_203613_().filter(t -> registry.isInTag(t, id));
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Reference<?> r && r.registry == registry && r.value == value;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(value);
        }

        @Override
        public String toString() {
            return "Reference{" + registry.idOf(value) + "}";
        }
    }
}
