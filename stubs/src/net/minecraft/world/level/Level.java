// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.PlayLevelSoundEvent;
import net.minecraftforge.event.VanillaGameEvent;

/**
 * A world kept in memory: block states and block entities by position, entities by id, game and
 * day time. tick() advances time, ticks block entities through their block's ticker, then entities.
 */
public abstract class Level implements LevelAccessor {
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 320;

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final DimensionType dimensionType = new DimensionType(true);
    private final WorldBorder worldBorder = new WorldBorder();
    private final ChunkSource chunkSource = new ChunkSource(this);
    private long gameTime;
    private long dayTime;

    protected Level(boolean clientSide, ResourceKey<Level> dimension) {
        this.f_46443_ = clientSide;
        this.dimension = dimension;
    }

    public abstract MinecraftServer m_7654_();

    public abstract GameRules m_46469_();

    public abstract List<? extends Player> m_6907_();

    public boolean m_5776_() {
        return f_46443_;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public DimensionType m_6042_() {
        return dimensionType;
    }

    public WorldBorder m_6857_() {
        return worldBorder;
    }

    public ChunkSource getChunkSource() {
        return chunkSource;
    }

    public Difficulty m_46791_() {
        // Always NORMAL here, unlike the host, which reads the level's configured difficulty.
        return Difficulty.NORMAL;
    }

    public DifficultyInstance m_6436_(BlockPos pos) {
        // A default instance that ignores pos, unlike the host, which derives it from difficulty,
        // time and the chunk.
        return new DifficultyInstance();
    }

    public long m_46467_() {
        return gameTime;
    }

    public long m_46468_() {
        return dayTime;
    }

    public boolean m_46462_() {
        // Night here is day time 13000 to 22999 of each 24000, while the host derives it from sky
        // darkness.
        long t = dayTime % 24000L;
        return t >= 13000L && t < 23000L;
    }

    public int m_141937_() {
        return MIN_Y;
    }

    public int m_151558_() {
        return MAX_Y;
    }

    public boolean m_46749_(BlockPos pos) {
        // Only the height is checked, while the host also rejects positions beyond its horizontal
        // world limit.
        return pos.m_123342_() >= MIN_Y && pos.m_123342_() < MAX_Y;
    }

    public boolean m_46805_(BlockPos pos) {
        // Always true here, so every position counts as loaded, unlike the host.
        return true;
    }

    // ---- blocks ----

    @Override
    public BlockState m_8055_(BlockPos pos) {
        // Unset positions read as plain air, including outside the height range, where the host
        // gives void air instead.
        BlockState state = states.get(pos);
        return state != null ? state : Blocks.f_50016_.m_49966_();
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        BlockEntity be = pos == null ? null : blockEntities.get(pos);
        return be == null || be.m_58901_() ? null : be;
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        // Always empty here, so no block holds water or lava, unlike the host, which reads the
        // fluid from the block state.
        return FluidState.EMPTY;
    }

    public boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }

    /**
     * Puts a state at pos. Flags as in the host: 1 notifies neighbours (neighborChanged), 2 sends
     * the change to clients (and, without 16, lets neighbours update their shape), 64 moving.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos.m_7949_(), state, flags, 512);
    }

    private boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (!m_46749_(pos)) {
            return false;
        }
        BlockState old = m_8055_(pos);
        if (old == state) {
            return false;
        }
        if (state.m_60795_()) {
            states.remove(pos);
        } else {
            states.put(pos, state);
        }
        Block oldBlock = old.m_60734_();
        Block newBlock = state.m_60734_();
        BlockEntity existing = blockEntities.get(pos);
        if (existing != null && oldBlock != newBlock) {
            existing.m_7651_();
            blockEntities.remove(pos);
            existing = null;
        }
        if (newBlock instanceof EntityBlock entityBlock) {
            if (existing == null) {
                BlockEntity created = entityBlock.m_142194_(pos, state);
                if (created != null) {
                    created.m_142339_(this);
                    blockEntities.put(pos, created);
                }
            } else {
                existing.m_155250_(state);
            }
        }
        boolean moving = (flags & 64) != 0;
        if (!f_46443_) {
            state.m_60696_(this, pos, old, moving);
            if ((flags & 1) != 0) {
                m_46672_(pos, newBlock);
            }
            if ((flags & 16) == 0 && recursionLeft > 0) {
                for (Direction d : Direction.values()) {
                    BlockPos np = pos.m_121945_(d);
                    BlockState neighbour = m_8055_(np);
                    BlockState updated = neighbour.m_60728_(d.m_122424_(), state, this, np, pos);
                    if (updated != neighbour) {
                        setBlock(np, updated, flags & ~1, recursionLeft - 1);
                    }
                }
            }
        }
        return true;
    }

    public boolean m_7471_(BlockPos pos, boolean isMoving) {
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3 | (isMoving ? 64 : 0));
    }

    /** Breaks the block (no drops in the stand-in): a destroy game event, then air. */
    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) {
            return false;
        }
        m_142346_(breaker, GameEvent.f_157794_, pos);
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /** Calls neighborChanged on the six neighbours of pos. */
    public void m_46672_(BlockPos pos, Block source) {
        for (Direction d : Direction.values()) {
            BlockPos np = pos.m_121945_(d);
            m_8055_(np).m_60690_(this, np, source, pos, false);
        }
    }

    /**
     * Does nothing here, while the host sends the change to clients or re-renders it.
     */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /**
     * Level events (effects and sounds) are dropped here.
     */
    public void m_46796_(int type, BlockPos pos, int data) {
    }

    public void m_6801_(int breakerId, BlockPos pos, int progress) {
    }

    /** Signal that the block at pos sends toward the block it is read from (the side it faces). */
    public int m_277086_(BlockPos pos, Direction direction) {
        BlockState state = m_8055_(pos);
        int signal = state.m_60746_(this, pos, direction);
        return state.m_60796_(this, pos) ? Math.max(signal, directSignalTo(pos)) : signal;
    }

    private int directSignalTo(BlockPos pos) {
        int best = 0;
        for (Direction d : Direction.values()) {
            BlockPos np = pos.m_121945_(d);
            best = Math.max(best, m_8055_(np).m_60775_(this, np, d));
            if (best >= 15) {
                break;
            }
        }
        return best;
    }

    public boolean m_276867_(BlockPos pos) {
        for (Direction d : Direction.values()) {
            if (m_277086_(pos.m_121945_(d), d) > 0) {
                return true;
            }
        }
        return false;
    }

    /** The position above the highest non-air block of the column (the bottom when empty). */
    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        // The heightmap type is ignored and any non-air block counts, unlike the host's per-type
        // heightmaps.
        for (int y = MAX_Y - 1; y >= MIN_Y; y--) {
            BlockPos p = new BlockPos(pos.m_123341_(), y, pos.m_123343_());
            if (!m_8055_(p).m_60795_()) {
                return p.m_7494_();
            }
        }
        return new BlockPos(pos.m_123341_(), MIN_Y, pos.m_123343_());
    }

    public Set<BlockPos> blockEntityPositions() {
        return blockEntities.keySet();
    }

    // ---- ray and collisions ----

    /** Walks the voxels along the ray and returns the first hit on a block's shape, else a miss. */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.from;
        Vec3 to = context.to;
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int endX = (int) Math.floor(to.f_82479_), endY = (int) Math.floor(to.f_82480_), endZ = (int) Math.floor(to.f_82481_);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? x + 1 - from.f_82479_ : from.f_82479_ - x);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? y + 1 - from.f_82480_ : from.f_82480_ - y);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? z + 1 - from.f_82481_ : from.f_82481_ - z);
        // After 4096 voxels the walk gives up and reports a miss, while the host has no such cap.
        int guard = 4096;
        while (guard-- > 0) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = m_8055_(pos);
            if (!state.m_60795_()) {
                BlockHitResult hit = context.shapeOf(state, this, pos).clip(from, to, pos);
                if (hit != null) {
                    return hit;
                }
            }
            if (x == endX && y == endY && z == endZ) {
                break;
            }
            if (tMaxX < tMaxY && tMaxX < tMaxZ) {
                if (tMaxX > 1.0) break;
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY < tMaxZ) {
                if (tMaxY > 1.0) break;
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                if (tMaxZ > 1.0) break;
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
        }
        Vec3 back = from.m_82546_(to);
        return BlockHitResult.m_82426_(to, Direction.m_122366_(back.f_82479_, back.f_82480_, back.f_82481_), BlockPos.m_274446_(to));
    }

    /** Collision shapes (in world coordinates) of the blocks overlapping the box. */
    public Iterable<VoxelShape> m_186434_(Entity entity, AABB box) {
        List<VoxelShape> out = new ArrayList<>();
        int x0 = (int) Math.floor(box.f_82288_) - 1, y0 = (int) Math.floor(box.f_82289_) - 1, z0 = (int) Math.floor(box.f_82290_) - 1;
        int x1 = (int) Math.floor(box.f_82291_) + 1, y1 = (int) Math.floor(box.f_82292_) + 1, z1 = (int) Math.floor(box.f_82293_) + 1;
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = m_8055_(pos);
                    if (state.m_60795_()) {
                        continue;
                    }
                    // The entity is ignored, so shapes use no entity collision context, unlike the
                    // host.
                    for (AABB local : state.m_60812_(this, pos).m_83299_()) {
                        AABB world = local.m_82338_(pos);
                        if (world.m_82381_(box)) {
                            out.add(Shapes.m_83064_(world));
                        }
                    }
                }
            }
        }
        return out;
    }

    public boolean m_45756_(Entity entity, AABB box) {
        // Only block collisions count here, while the host also checks colliding entities and the
        // world border.
        return !m_186434_(entity, box).iterator().hasNext();
    }

    public boolean m_45786_(Entity entity) {
        return m_45756_(entity, entity.m_20191_());
    }

    // ---- entities ----

    public boolean m_7967_(Entity entity) {
        // No join event is posted here, unlike the host.
        Entity known = entities.get(entity.m_19879_());
        if (entity.m_213877_() || known != null && !known.m_213877_()) {
            return false;
        }
        entities.put(entity.m_19879_(), entity);
        return true;
    }

    public Entity m_6815_(int id) {
        Entity e = entities.get(id);
        return e == null || e.m_213877_() ? null : e;
    }

    /** The entities in the level (removed ones leave at once, even between ticks). */
    public List<Entity> entityList() {
        entities.values().removeIf(Entity::m_213877_);
        return new ArrayList<>(entities.values());
    }

    /** The entities of the type touching the box and passing the filter, with the parts of multipart entities. */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entityList()) {
            addIfMatches(out, e, type, box, filter);
            if (e.isMultipartEntity()) {
                for (Entity part : e.getParts()) {
                    addIfMatches(out, part, type, box, filter);
                }
            }
        }
        return out;
    }

    private static <T extends Entity> void addIfMatches(List<T> out, Entity e, Class<T> type, AABB box, Predicate<? super T> filter) {
        if (type.isInstance(e) && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) {
            out.add(type.cast(e));
        }
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, e -> true);
    }

    // ---- sounds, particles, game events ----

    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(player, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only the Forge event is posted, and no sound is played or sent to players, unlike the
        // host.
        MinecraftForge.EVENT_BUS.post(new PlayLevelSoundEvent.AtPosition(this, new Vec3(x, y, z), sound, source, volume));
    }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void m_142346_(Entity cause, GameEvent event, BlockPos pos) {
        // Only the Forge event is posted, and game event listeners are not notified here.
        MinecraftForge.EVENT_BUS.post(new VanillaGameEvent(this, event, Vec3.m_82512_(pos), cause));
    }

    // ---- ticking ----

    /** One game tick: time, then block entity tickers, then entities (an entity removed meanwhile is skipped). */
    public void tick() {
        gameTime++;
        // Day time always advances here, with no daylight-cycle rule check as in the host.
        dayTime++;
        for (Map.Entry<BlockPos, BlockEntity> e : new ArrayList<>(blockEntities.entrySet())) {
            BlockEntity be = e.getValue();
            if (be.m_58901_() || blockEntities.get(e.getKey()) != be) {
                continue;
            }
            BlockState state = m_8055_(e.getKey());
            if (state.m_60734_() instanceof EntityBlock entityBlock) {
                @SuppressWarnings("unchecked")
                BlockEntityTicker<BlockEntity> ticker = (BlockEntityTicker<BlockEntity>) entityBlock.m_142354_(this, state, be.m_58903_());
                if (ticker != null) {
                    ticker.m_155252_(this, e.getKey(), state, be);
                }
            }
        }
        for (Entity entity : entityList()) {
            if (!entity.m_213877_()) {
                entity.m_8119_();
            }
        }
        entityList();
    }
}
