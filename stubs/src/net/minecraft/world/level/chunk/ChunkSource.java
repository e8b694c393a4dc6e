// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.level.chunk;

import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.world.level.Level;

/** Every chunk of the stand-in's levels counts as loaded. */
public class ChunkSource {
    private final Level level;

    public ChunkSource(Level level) {
        this.level = level;
    }

    public ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        Set<net.minecraft.core.BlockPos> inChunk = level.blockEntityPositions().stream()
                .filter(p -> p.m_123341_() >> 4 == chunkX && p.m_123343_() >> 4 == chunkZ)
                .collect(Collectors.toSet());
        return new ChunkAccess(inChunk);
    }
}
