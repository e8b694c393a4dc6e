// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** Packed overlay coordinates meaning "no overlay" (u 0, v 10). */
    public static final int f_118083_ = 10 << 16;

    private OverlayTexture() {
    }
}
