// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.core.registries;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BuiltInRegistries {
    /** Blocks by id; the stand-in's registries (DeferredRegister) fill it through register. */
    public static final MapRegistry<Block> f_256975_ = new MapRegistry<>(new ResourceLocation("minecraft", "air"));

    /**
     * A plain id-to-value map with a default id (as for blocks: unknown ids read as air, unregistered
     * values report the default id). m_255303_ (the lookup handed to NbtUtils) is the registry itself.
     */
    public static class MapRegistry<T> implements net.minecraft.core.Registry<T> {
        private final ResourceLocation defaultId;
        private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
        private final Map<T, ResourceLocation> byValue = new HashMap<>();

        MapRegistry(ResourceLocation defaultId) {
            this.defaultId = defaultId;
        }

        public T register(ResourceLocation id, T value) {
            byId.put(id, value);
            byValue.put(value, id);
            return value;
        }

        public ResourceLocation m_7981_(T value) {
            return byValue.getOrDefault(value, defaultId);
        }

        public T m_7745_(ResourceLocation id) {
            return byId.containsKey(id) ? byId.get(id) : byId.get(defaultId);
        }

        public MapRegistry<T> m_255303_() {
            return this;
        }
    }
}
