// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** The side this JVM plays; the launcher may change it (one JVM hosts both sides, so CLIENT by default). */
    public static Dist dist = Dist.CLIENT;
}
