/*
 * Lets puzzle tower shapes take over a ray clip's result when one is hit closer to the ray start
 * than the hit passed in. clip covers every chunk under the ray's horizontal bounds, lists the
 * tower positions in each chunk, and tests PuzzleTowerGeometry.SHAPE at each one. Those per-chunk
 * lists are cached per Level and dropped whenever level.m_46467_() returns a new value, so clips
 * made before it changes reuse them.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client;

import com.soldemex.poppyplaytimeprojectreawakening.block.PuzzleTowerBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.PuzzleTowerGeometry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

final class TowerCableCollision {
/**
 * Keyed weakly, so a Level's cache entry can be discarded once nothing else strongly references
 * that Level.
 */
private static final Map<Level, Cache> CACHES = new WeakHashMap<>();

private static final class Cache {
long tick = Long.MIN_VALUE;
final Map<Long,List<BlockPos>> chunks = new HashMap<>();
}

static BlockHitResult clip(Level level, Vec3 from, Vec3 to, BlockHitResult ordinary){
Cache cache = CACHES.computeIfAbsent(level, lvl -> new Cache());
if(cache.tick != level.m_46467_()){ cache.tick = level.m_46467_(); cache.chunks.clear(); }
// Shifting right by 4 turns a block coordinate into its 16-wide chunk coordinate: 33 gives 2 and
// -1 gives -1.
int minX = Mth.m_14107_(Math.min(from.f_82479_, to.f_82479_)) >> 4;
int maxX = Mth.m_14107_(Math.max(from.f_82479_, to.f_82479_)) >> 4;
int minZ = Mth.m_14107_(Math.min(from.f_82481_, to.f_82481_)) >> 4;
int maxZ = Mth.m_14107_(Math.max(from.f_82481_, to.f_82481_)) >> 4;
// A ray spanning more than 256 chunks, such as more than a 16 by 16 area, skips tower testing and
// keeps the ordinary result.
if(((long)(maxX - minX + 1) * (maxZ - minZ + 1)) > 256L) return ordinary;
BlockHitResult best = ordinary;
// If the ordinary result is a block hit, a tower must be strictly closer than it; otherwise any
// tower hit wins.
double bestDistanceSqr = ordinary.m_6662_() == HitResult.Type.BLOCK ? ordinary.m_82450_().m_82557_(from) : Double.MAX_VALUE;
for(int x = minX; x <= maxX; x++) for(int z = minZ; z <= maxZ; z++){
int cx=x, cz=z;
long key = ChunkPos.asLong(x, z);
// getChunk with false returns null for a chunk that is not available at FULL status, and the empty
// list is cached for that chunk.
List<BlockPos> towers = cache.chunks.computeIfAbsent(key, ignored -> {
ChunkAccess chunk = level.getChunkSource().getChunk(cx, cz, ChunkStatus.FULL, false);
if(chunk == null) return List.of();
return chunk.getBlockEntitiesPos().stream()
.filter(pos -> level.m_8055_(pos).m_60734_() instanceof PuzzleTowerBlock)
.map(BlockPos::m_7949_)
.toList();
});
for(BlockPos pos : towers){
BlockHitResult hit = PuzzleTowerGeometry.SHAPE.clip(from, to, pos);
// The strict comparison keeps the earlier hit when two distances tie.
if(hit != null && hit.m_82450_().m_82557_(from) < bestDistanceSqr){ best = hit; bestDistanceSqr = hit.m_82450_().m_82557_(from); }
}
}
return best;
}
}
