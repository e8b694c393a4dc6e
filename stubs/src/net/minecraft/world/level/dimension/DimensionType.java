// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.level.dimension;

/** f_223549_: whether the dimension is natural (mobs spawn there naturally). */
public record DimensionType(boolean f_223549_) {
}
