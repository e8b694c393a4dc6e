// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package com.mojang.blaze3d.platform;

/** The game window: size in pixels, gui scale and the GLFW handle (0 when no real window is open). */
public final class Window {
    public long handle;
    public int width;
    public int height;
    public int guiScale = 1;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public long m_85439_() {
        return handle;
    }

    public int m_85443_() {
        return width;
    }

    public int m_85444_() {
        return height;
    }

    public int m_85445_() {
        return width / guiScale;
    }

    public int m_85446_() {
        return height / guiScale;
    }
}
