// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

/** A route to a block; the stand-in walks straight there, so the target always counts as reachable. */
public class Path {
    public final BlockPos target;

    public Path(BlockPos target) {
        this.target = target;
    }

    public boolean m_77403_() {
        return true;
    }
}
