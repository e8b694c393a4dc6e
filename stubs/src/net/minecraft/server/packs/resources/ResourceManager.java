// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

/** Reads assets/<namespace>/<path> from the classpath. */
public interface ResourceManager {
    default Optional<Resource> m_213713_(ResourceLocation location) {
        String name = "assets/" + location.m_135827_() + "/" + location.m_135815_();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL url = loader != null ? loader.getResource(name) : null;
        if (url == null) url = ResourceManager.class.getClassLoader().getResource(name);
        return Optional.ofNullable(url).map(Resource::new);
    }
}
