// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.client.player;

/** Movement input of the local player for this tick. */
public class Input {
    public float f_108566_;
    public float f_108567_;
}
