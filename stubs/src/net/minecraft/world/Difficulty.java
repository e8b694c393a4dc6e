// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world;

/** The mod compares against PEACEFUL; NORMAL lets a level be set to a non-peaceful difficulty. */
public enum Difficulty {
    PEACEFUL, NORMAL
}
