// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft;

public final class Util {
    private static final OS PLATFORM = new OS();

    private Util() {
    }

    public static long m_137550_() {
        return System.nanoTime() / 1_000_000L;
    }

    public static OS m_137581_() {
        return PLATFORM;
    }

    /** Opening links is left to the desktop; the stand-in records the last one asked for. */
    public static final class OS {
        public volatile String lastOpened;

        public void m_137646_(String uri) {
            lastOpened = uri;
        }
    }
}
