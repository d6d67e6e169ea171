// Stand-in for the host's MappedRegistry.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    void register(ResourceLocation name, T value) {
        // No frozen check and no check for a value already registered here; the host throws for
        // both.
        if (byId.containsKey(name)) throw new IllegalStateException("Duplicate registration " + name + " in " + key.location());
        byId.put(name, value);
        byValue.put(value, name);
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public T get(ResourceLocation name) { return byId.get(name); }

    @Override
    public ResourceLocation getKey(T value) { return byValue.get(value); }

    @Override
    public Iterator<T> iterator() { return byId.values().iterator(); }
}
