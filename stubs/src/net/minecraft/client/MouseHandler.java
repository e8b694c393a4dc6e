// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.client;

/** Cursor position in window pixels and whether the game holds the mouse grabbed. */
public class MouseHandler {
    public double xpos;
    public double ypos;
    private boolean grabbed;

    public double m_91589_() {
        return xpos;
    }

    public double m_91594_() {
        return ypos;
    }

    /** Marks the next cursor move as a jump to ignore; nothing to do without real mouse input. */
    public void m_91599_() {
    }

    public boolean m_91600_() {
        return grabbed;
    }

    public void m_91601_() {
        grabbed = true;
    }

    /** Releases the mouse and puts the cursor in the middle of the window. */
    public void m_91602_() {
        grabbed = false;
        com.mojang.blaze3d.platform.Window window = Minecraft.m_91087_().m_91268_();
        xpos = window.m_85443_() / 2.0D;
        ypos = window.m_85444_() / 2.0D;
    }
}
