// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.level.chunk;

import java.util.Set;

import net.minecraft.core.BlockPos;

/** A 16x16 column of a level, as far as the mod asks about it: where its block entities are. */
public class ChunkAccess {
    private final Set<BlockPos> blockEntityPositions;

    public ChunkAccess(Set<BlockPos> blockEntityPositions) {
        this.blockEntityPositions = blockEntityPositions;
    }

    public Set<BlockPos> getBlockEntitiesPos() {
        return blockEntityPositions;
    }
}
