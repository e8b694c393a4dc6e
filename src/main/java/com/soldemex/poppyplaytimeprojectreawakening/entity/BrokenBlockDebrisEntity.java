/*
 * Simulates a flying piece of broken block that carries a block state, falls under gravity and,
 * after resting on the ground for a few ticks, either puts that block back into the world or
 * simply disappears. The block state and the restore flag sit in synced entity data so both sides
 * can read them, while the grounded and lifetime counters live in fields and in saved NBT. Each
 * tick ray-casts the coming step before moving, then lands, slides or keeps falling and counts
 * consecutive grounded ticks. Restoring and discarding on the ground happen only on the server,
 * and the lifetime cap removes any piece that has not finished by then.
 */
package com.soldemex.poppyplaytimeprojectreawakening.entity;

import com.soldemex.poppyplaytimeprojectreawakening.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class BrokenBlockDebrisEntity extends Entity {

    /**
     * The check is strictly greater after the increment, so a piece runs through 50 ticks and is
     * removed on the 51st.
     */
    private static final int MAX_LIFETIME_TICKS = 50;
    /**
     * Consecutive on-ground ticks before a restoring piece places its block; pieces that don't
     * restore are dropped sooner.
     */
    private static final int RESTORE_GROUNDED_TICKS = 6;
    private static final int DISCARD_GROUNDED_TICKS = 3;

    /**
     * The block state is kept as its numeric id so it fits an integer data slot; getBlockState and
     * setBlockState convert in both directions.
     */
    private static final EntityDataAccessor<Integer> DATA_BLOCK_STATE_ID =
            SynchedEntityData.m_135353_(BrokenBlockDebrisEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_RESTORE_AS_BLOCK =
            SynchedEntityData.m_135353_(BrokenBlockDebrisEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Reset to zero by any tick that ends airborne, so it counts only an unbroken run on the
     * ground.
     */
    private int groundedTicks;
    private int lifetimeTicks;

    public BrokenBlockDebrisEntity(EntityType<? extends BrokenBlockDebrisEntity> entityType, Level level) {
        super(entityType, level);
        this.f_19794_ = false;
        this.f_19850_ = false;
    }

    /**
     * Debris built this way restores as a block by default.
     */
    public BrokenBlockDebrisEntity(
            Level level,
            Vec3 spawnPos,
            BlockState blockState,
            Vec3 launchVelocity) {
        this(level, spawnPos, blockState, launchVelocity, true);
    }

    public BrokenBlockDebrisEntity(
            Level level,
            Vec3 spawnPos,
            BlockState blockState,
            Vec3 launchVelocity,
            boolean restoreAsBlock) {
        this(ModEntities.BROKEN_BLOCK_DEBRIS.get(), level);
        this.setBlockState(blockState);
        this.m_146884_(spawnPos);
        this.m_20256_(launchVelocity);
        this.setRestoreAsBlock(restoreAsBlock);
    }

    @Override
    protected void m_8097_() {
        // The default state is the same fallback that setBlockState uses for invisible shapes, and
        // restoring starts enabled.
        this.f_19804_.m_135372_(DATA_BLOCK_STATE_ID, Block.m_49956_(Blocks.f_50069_.m_49966_()));
        this.f_19804_.m_135372_(DATA_RESTORE_AS_BLOCK, true);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.setBlockState(Block.m_49803_(tag.m_128451_("BlockState")));
        // Negative saved counters are clamped to zero so a bad tag can't stretch out the lifetime
        // or grounded timer.
        this.groundedTicks = Math.max(0, tag.m_128451_("GroundedTicks"));
        this.lifetimeTicks = Math.max(0, tag.m_128451_("LifetimeTicks"));
        // The flag is read only when the key exists; a tag without it keeps the synced default of
        // true.
        if (tag.m_128441_("RestoreAsBlock")) {
            this.setRestoreAsBlock(tag.m_128471_("RestoreAsBlock"));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("BlockState", Block.m_49956_(this.getBlockState()));
        tag.m_128405_("GroundedTicks", this.groundedTicks);
        tag.m_128405_("LifetimeTicks", this.lifetimeTicks);
        tag.m_128379_("RestoreAsBlock", this.shouldRestoreAsBlock());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.lifetimeTicks++;
        if (this.lifetimeTicks > MAX_LIFETIME_TICKS) {
            this.m_146870_();
            return;
        }

        Vec3 velocity = this.m_20184_();
        // Gravity of 0.045 is added before the ray-cast, so the cast covers the full step about to
        // be taken.
        if (!this.m_20068_()) {
            velocity = velocity.m_82520_(0.0D, -0.045D, 0.0D);
        }

        // Ray-cast the step first so fast debris stops at the surface instead of tunnelling through it
        Vec3 movement = velocity;
        Vec3 current = this.m_20182_();
        Vec3 predicted = current.m_82549_(movement);
        BlockHitResult hit = this.m_9236_().m_45547_(new ClipContext(
                current,
                predicted,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this));

        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            // Backs off 0.05 along the travel direction from the hit point, so the debris rests
            // just short of the surface; on a top face it lands on it (a 0.05 gap would be more
            // than the next tick's fall, so it could never stay grounded long enough to restore).
            boolean landed = hit.m_82434_() == Direction.UP;
            // Example: moving (0.3, -0.4, 0) into a side face at x=5.0 normalises to (0.6, -0.8,
            // 0); times 0.05 that puts the piece at x=4.97, 0.04 above the hit point.
            Vec3 safePos = landed ? hit.m_82450_() : hit.m_82450_().m_82546_(movement.m_82541_().m_82490_(0.05D));
            this.m_146884_(safePos);
            movement = Vec3.f_82478_;
            // Horizontal speed is dropped and any upward speed cleared, leaving only a downward
            // part, so the piece neither slides along nor bounces off the surface it hit.
            velocity = new Vec3(0.0D, Math.min(velocity.f_82480_, 0.0D), 0.0D);
            this.m_20256_(velocity);
            // Passing landed means only a top-face hit can start the grounded count; side and
            // underside hits leave it falling.
            this.m_6853_(landed);
        } else {
            // With a clear path the normal collision-aware move runs with the gravity-adjusted
            // velocity.
            this.m_20256_(velocity);
            this.m_6478_(MoverType.SELF, this.m_20184_());
        }

        Vec3 resolvedVelocity = this.m_20184_();
        // A sideways collision during the normal move is handled like a ray-cast hit: horizontal
        // speed goes and the piece drops straight down the wall.
        if (this.f_19862_) {
            resolvedVelocity = new Vec3(0.0D, Math.min(resolvedVelocity.f_82480_, 0.0D), 0.0D);
            this.m_20256_(resolvedVelocity);
        }

        if (this.m_20096_()) {
            this.groundedTicks++;
            // On the ground it keeps 55% of horizontal speed each tick, e.g. 0.2 becomes 0.11 then
            // about 0.06, and vertical speed is zeroed.
            this.m_20334_(resolvedVelocity.f_82479_ * 0.55D, 0.0D, resolvedVelocity.f_82481_ * 0.55D);

            int groundedLimit = this.shouldRestoreAsBlock() ? RESTORE_GROUNDED_TICKS : DISCARD_GROUNDED_TICKS;
            // Only the server places blocks or discards here; a client just keeps counting.
            if (!this.m_9236_().f_46443_ && this.groundedTicks >= groundedLimit) {
                if (this.shouldRestoreAsBlock()) {
                    this.tryRestoreBlock();
                } else {
                    this.m_146870_();
                }
            }
        } else {
            this.groundedTicks = 0;
            // Airborne pieces keep 98% of their speed per tick as drag.
            this.m_20256_(resolvedVelocity.m_82490_(0.98D));
        }
    }

    /**
     * Puts the carried block near where the debris rests, then discards the debris whether or not
     * a spot was found, so a piece never tries twice.
     */
    private void tryRestoreBlock() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        BlockState state = this.getBlockState();
        // The 0.05 lift keeps a piece resting a hair below a top face, e.g. y=63.98, in cell 64
        // rather than the solid cell beneath.
        BlockPos preferred = BlockPos.m_274561_(this.m_20185_(), this.m_20186_() + 0.05D, this.m_20189_());
        // If that cell holds something that can't be replaced, the cell above becomes the starting
        // point.
        if (!serverLevel.m_8055_(preferred).m_247087_()) {
            preferred = preferred.m_7494_();
        }

        BlockPos placeAt = this.findRestorePosition(serverLevel, preferred, state);
        if (placeAt != null) {
            serverLevel.m_7731_(placeAt, state, 3);
        }
        this.m_146870_();
    }

    // Tries the preferred spot, then the surrounding 3x3x3 cube
    private BlockPos findRestorePosition(ServerLevel level, BlockPos preferred, BlockState state) {
        if (this.canRestoreAt(level, preferred, state)) {
            return preferred;
        }

        // The scan runs from the lowest layer up, so lower free cells win over higher ones; null
        // means nothing in the cube fits and no block is placed.
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos candidate = preferred.m_7918_(dx, dy, dz);
                    if (this.canRestoreAt(level, candidate, state)) {
                        return candidate;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A spot qualifies only when its current block can be replaced and the carried state can
     * survive at that position.
     */
    private boolean canRestoreAt(ServerLevel level, BlockPos pos, BlockState state) {
        if (!level.m_8055_(pos).m_247087_()) {
            return false;
        }
        return state.m_60710_(level, pos);
    }

    public BlockState getBlockState() {
        return Block.m_49803_(this.f_19804_.m_135370_(DATA_BLOCK_STATE_ID));
    }

    public void setBlockState(BlockState blockState) {
        // Invisible-shaped states such as air are swapped for the fallback so the debris has
        // something to draw and never restores as an invisible block.
        BlockState safeState = blockState.m_60799_() == RenderShape.INVISIBLE
                ? Blocks.f_50069_.m_49966_()
                : blockState;
        this.f_19804_.m_135381_(DATA_BLOCK_STATE_ID, Block.m_49956_(safeState));
    }

    public boolean shouldRestoreAsBlock() {
        return this.f_19804_.m_135370_(DATA_RESTORE_AS_BLOCK);
    }

    public void setRestoreAsBlock(boolean restoreAsBlock) {
        this.f_19804_.m_135381_(DATA_RESTORE_AS_BLOCK, restoreAsBlock);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawning packet lets the client create this modded entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
