// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.entity.projectile;

/** The item a thrown entity looks like (what its renderer draws). */
public interface ItemSupplier {
}
