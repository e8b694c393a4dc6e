// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

/** A route to a block; the stand-in walks straight there, and the target counts as reachable when that straight walk is clear. */
public class Path {
    public final BlockPos target;
    private final boolean reachable;

    public Path(BlockPos target, boolean reachable) {
        this.target = target;
        this.reachable = reachable;
    }

    public boolean m_77403_() {
        return reachable;
    }
}
