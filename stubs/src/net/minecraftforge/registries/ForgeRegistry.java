// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A map-backed registry; one per registry key, created on first use. */
final class ForgeRegistry<V> implements IForgeRegistry<V> {
    static final Map<ResourceKey<?>, ForgeRegistry<?>> BY_KEY = new LinkedHashMap<>();

    private final ResourceKey<Registry<V>> key;
    private final BiConsumer<ResourceLocation, V> mirror;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();

    private ForgeRegistry(ResourceKey<Registry<V>> key, BiConsumer<ResourceLocation, V> mirror) {
        this.key = key;
        this.mirror = mirror;
    }

    static <V> ForgeRegistry<V> create(String name, BiConsumer<ResourceLocation, V> mirror) {
        ResourceKey<Registry<V>> key = ResourceKey.m_135788_(new ResourceLocation("minecraft", name));
        ForgeRegistry<V> registry = new ForgeRegistry<>(key, mirror);
        BY_KEY.put(key, registry);
        return registry;
    }

    @SuppressWarnings("unchecked")
    static <V> ForgeRegistry<V> forKey(ResourceKey<? extends Registry<V>> key) {
        java.util.Objects.requireNonNull(ForgeRegistries.BLOCKS); // the standard registries exist before any lookup
        return (ForgeRegistry<V>) BY_KEY.computeIfAbsent(key, k -> new ForgeRegistry<>((ResourceKey<Registry<V>>) key, null));
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    @Override
    public void register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key);
        }
        byId.put(id, value);
        // Only registries created with a mirror also fill a vanilla registry; in Forge every one
        // of these registries is backed by its vanilla counterpart.
        if (mirror != null) {
            mirror.accept(id, value);
        }
    }

    @Override
    public Collection<V> getValues() {
        return Collections.unmodifiableCollection(byId.values());
    }

    @Override
    public java.util.Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(byId.keySet());
    }
}
