// Stand-in for Minecraft's RegistryAccess: the registries of a server or level, looked up by their keys.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

import java.util.LinkedHashMap;
import java.util.Map;

public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new LinkedHashMap<>();

    /** The given registries, each under its own key. */
    public RegistryAccess(Iterable<? extends Registry<?>> registries) {
        for (Registry<?> r : registries) this.registries.put(r.key(), r);
    }

    /** The registry with the key; throws if there is none. */
    @SuppressWarnings("unchecked")
    public <T> Registry<T> m_175515_(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> r = registries.get(key);
        if (r == null) throw new IllegalStateException("No registry " + key);
        return (Registry<T>) r;
    }
}
