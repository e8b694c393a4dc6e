// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package com.mojang.blaze3d.vertex;

/** Drawing is not done by the stand-in; the last uploaded buffer is kept for inspection. */
public final class BufferUploader {
    public static BufferBuilder.RenderedBuffer lastDrawn;

    private BufferUploader() {
    }

    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        lastDrawn = buffer;
    }
}
