/*
 * A server-ticked state machine moves a powered door through closed, opening, open and closing
 * states, and times each animation from the game tick when the state began. Redstone power or a
 * timed external open makes the door open and stay open; losing both makes it close, and
 * reverseState turns a half-finished animation around without a jump. syncState mirrors the state
 * into the block's OPEN and POWERED properties and sends a block update to clients, where the load
 * method restores the fields that getAnimationPhase and getClosedAmount read. Huggy attacks add up
 * hits, and reaching the block's threshold breaks the door into debris and removes it.
 */
package com.soldemex.poppyplaytimeprojectreawakening.blockentity;

import com.soldemex.poppyplaytimeprojectreawakening.block.PoweredAnimatedDoorBlock;
import com.soldemex.poppyplaytimeprojectreawakening.entity.BrokenBlockDebrisEntity;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class PoweredAnimatedDoorBlockEntity extends BlockEntity implements AnimatedDoorCollisionAccess, HuggyBreakableDoor {
    /**
     * getAnimationClipIndex picks the close clip for closed and closing, and the open clip for
     * opening and open.
     */
    private static final int CLIP_OPEN_INDEX = 0;
    private static final int CLIP_CLOSE_INDEX = 1;

    /**
     * State codes run from 0 to 3; loading clamps a stored state into this range.
     */
    private static final int STATE_CLOSED = 0;
    private static final int STATE_OPENING = 1;
    private static final int STATE_OPEN = 2;
    private static final int STATE_CLOSING = 3;

    private boolean redstonePowered;
    /**
     * Keeps the door open while positive and counts down by one each server tick.
     */
    private int externalOpenTicks;
    private int state = STATE_CLOSED;
    /**
     * Tick at which the current state began; elapsed animation time is the current tick minus
     * this, and reverseState moves it back to resume mid-clip.
     */
    private long stateStartGameTime;
    /**
     * Capped at the block's hit threshold, so it never grows past it.
     */
    private int huggyHits;

    public PoweredAnimatedDoorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.POWERED_ANIMATED_DOOR.get(), pos, state);
    }

    /**
     * The countdown is decremented before shouldStayOpen is read, so a count of 1 already lets the
     * door close on this tick unless it is powered. Transitions that start a movement play a
     * sound; the two that only finish an animation are silent.
     */
    public static void serverTick(ServerLevel level, BlockPos pos, BlockState state, PoweredAnimatedDoorBlockEntity door) {
        if (!(state.m_60734_() instanceof PoweredAnimatedDoorBlock block)) {
            return;
        }

        // A start time of zero or less counts as unset; without this, elapsed would be huge and
        // the first animation would finish at once.
        if (door.stateStartGameTime <= 0) {
            door.stateStartGameTime = level.m_46467_();
        }
        if (door.externalOpenTicks > 0) {
            door.externalOpenTicks--;
            // Marks the entity changed so the shrinking countdown is saved.
            door.m_6596_();
        }
        boolean shouldStayOpen = door.redstonePowered || door.externalOpenTicks > 0;
        long elapsed = level.m_46467_() - door.stateStartGameTime;
        switch (door.state) {
            case STATE_CLOSED:
                if (shouldStayOpen) {
                    door.setState(level, STATE_OPENING);
                    level.m_5594_(null, pos, SoundEvents.f_12056_, SoundSource.BLOCKS, 0.95F, 1.05F);
                }
                break;
            case STATE_OPENING:
                if (!shouldStayOpen) {
                    door.reverseState(level, block, STATE_CLOSING);
                    level.m_5594_(null, pos, SoundEvents.f_12055_, SoundSource.BLOCKS, 0.95F, 0.95F);
                } else if (elapsed >= block.getOpenAnimationTicks()) {
                    door.setState(level, STATE_OPEN);
                }
                break;
            case STATE_OPEN:
                if (!shouldStayOpen) {
                    door.setState(level, STATE_CLOSING);
                    level.m_5594_(null, pos, SoundEvents.f_12055_, SoundSource.BLOCKS, 0.95F, 0.95F);
                }
                break;
            case STATE_CLOSING:
                if (shouldStayOpen) {
                    door.reverseState(level, block, STATE_OPENING);
                    level.m_5594_(null, pos, SoundEvents.f_12056_, SoundSource.BLOCKS, 0.95F, 1.0F);
                } else if (elapsed >= block.getCloseAnimationTicks()) {
                    door.setState(level, STATE_CLOSED);
                }
                break;
            default:
                // Resets any unknown state code to closed.
                door.setState(level, STATE_CLOSED);
                break;
        }
    }

    /**
     * Repeated reports of the same power level do nothing; a change syncs the block properties
     * without notifying neighbours, and the next tick acts on it.
     */
    public void setRedstonePowered(boolean redstonePowered) {
        if (this.redstonePowered == redstonePowered) {
            return;
        }
        this.redstonePowered = redstonePowered;
        syncState(false);
    }

    /**
     * The countdown is only ever extended: with 30 ticks left, a request for 20 keeps 30 and
     * counts as unchanged. A closing door is reversed and a closed one starts opening here rather
     * than on the next tick, so the tick's opening sound is not played on this path. Returns true
     * in every case.
     */
    public boolean triggerExternalOpen(ServerLevel level, int ticks) {
        boolean changed = externalOpenTicks < ticks;
        externalOpenTicks = Math.max(externalOpenTicks, ticks);
        if (state == STATE_CLOSING && currentBlock() != null) {
            reverseState(level, currentBlock(), STATE_OPENING);
        } else if (state == STATE_CLOSED) {
            setState(level, STATE_OPENING);
        } else if (changed) {
            syncState(false);
        }
        return true;
    }

    public int getAnimationClipIndex() {
        return state == STATE_CLOSED || state == STATE_CLOSING ? CLIP_CLOSE_INDEX : CLIP_OPEN_INDEX;
    }

    public boolean usesOpenClip() {
        return state == STATE_OPENING || state == STATE_OPEN;
    }

    /**
     * Progress of the current clip from 0 to 1, including the partial tick. Example: a 10-tick
     * close clip 4 ticks in with partialTick 0.5 gives 0.45. With no level the time reads as 0 and
     * elapsed is clamped to 0; closed and open both report a full phase of 1.
     */
    public float getAnimationPhase(float partialTick) {
        long gameTime = f_58857_ != null ? f_58857_.m_46467_() : 0L;
        float elapsed = Math.max(0.0F, (gameTime - stateStartGameTime) + partialTick);
        PoweredAnimatedDoorBlock block = currentBlock();
        if (block == null) {
            return state == STATE_CLOSED ? 1.0F : 0.0F;
        }
        return switch (state) {
            case STATE_OPENING -> Mth.m_14036_(elapsed / block.getOpenAnimationTicks(), 0.0F, 1.0F);
            case STATE_OPEN -> 1.0F;
            case STATE_CLOSING -> Mth.m_14036_(elapsed / block.getCloseAnimationTicks(), 0.0F, 1.0F);
            default -> 1.0F;
        };
    }

    @Override
    public float getClosedAmount(float partialTick) {
        return switch (state) {
            case STATE_OPENING -> 1.0F - Mth.m_14036_(getAnimationPhase(partialTick), 0.0F, 1.0F);
            case STATE_OPEN -> 0.0F;
            case STATE_CLOSING -> Mth.m_14036_(getAnimationPhase(partialTick), 0.0F, 1.0F);
            case STATE_CLOSED -> 1.0F;
            default -> 1.0F;
        };
    }

    /**
     * True exactly in the states that triggerExternalOpen turns toward opening.
     */
    public boolean canAcceptExternalOpen() {
        return state == STATE_CLOSED || state == STATE_CLOSING;
    }

    @Override
    public boolean registerHuggyAttack(ServerLevel level, Vec3 attackDirection) {
        PoweredAnimatedDoorBlock block = currentBlock();
        if (block == null) {
            return false;
        }

        huggyHits = Math.min(block.getHuggyHitsToBreak(), huggyHits + 1);
        m_6596_();
        level.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);

        if (huggyHits < block.getHuggyHitsToBreak()) {
            level.m_5594_(null, f_58858_, SoundEvents.f_11667_, SoundSource.HOSTILE, 0.9F, 0.95F);
            level.m_8767_(ParticleTypes.f_123797_, f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.75, f_58858_.m_123343_() + 0.5,
                    5, 0.25, 0.35, 0.25, 0.05);
            return false;
        }

        destroyDoor(level, attackDirection.m_82541_(), block);
        return true;
    }

    @Override
    public AABB getRenderBoundingBox() {
        PoweredAnimatedDoorBlock block = currentBlock();
        return block != null ? block.getRenderBounds(f_58858_) : super.getRenderBoundingBox();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128379_("RedstonePowered", redstonePowered);
        tag.m_128405_("ExternalOpenTicks", externalOpenTicks);
        tag.m_128405_("DoorState", state);
        tag.m_128356_("StateStartGameTime", stateStartGameTime);
        tag.m_128405_("HuggyHits", huggyHits);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        redstonePowered = tag.m_128471_("RedstonePowered");
        externalOpenTicks = Math.max(0, tag.m_128451_("ExternalOpenTicks"));
        state = Mth.m_14045_(tag.m_128451_("DoorState"), STATE_CLOSED, STATE_CLOSING);
        stateStartGameTime = tag.m_128454_("StateStartGameTime");
        huggyHits = Math.max(0, tag.m_128451_("HuggyHits"));
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        m_142466_(tag);
    }

    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt) {
        CompoundTag tag = pkt.m_131708_();
        // A packet without a tag is ignored.
        if (tag != null) {
            m_142466_(tag);
        }
    }

    /**
     * Starts the new state at the current tick and notifies neighbours as well as clients.
     */
    private void setState(ServerLevel level, int newState) {
        state = newState;
        stateStartGameTime = level.m_46467_();
        syncState(true);
    }

    // Switches direction mid-animation, starting the new clip at the mirrored phase so the door does not jump.
    private void reverseState(ServerLevel level, PoweredAnimatedDoorBlock block, int newState) {
        long gameTime = level.m_46467_();
        // Clamped so a start tick in the future does not give a negative phase.
        long elapsedTicks = Math.max(0, gameTime - stateStartGameTime);
        float currentPhase;
        if (state == STATE_OPENING) {
            currentPhase = Mth.m_14036_((float) elapsedTicks / block.getOpenAnimationTicks(), 0.0F, 1.0F);
        } else if (state == STATE_CLOSING) {
            currentPhase = Mth.m_14036_((float) elapsedTicks / block.getCloseAnimationTicks(), 0.0F, 1.0F);
        } else {
            // From closed or open there is no clip to mirror, so the new state simply starts now.
            setState(level, newState);
            return;
        }

        int newDuration = newState == STATE_OPENING ? block.getOpenAnimationTicks() : block.getCloseAnimationTicks();
        // Example: 5 ticks into a 20-tick opening gives phase 0.25, so 0.75 is kept; with a
        // 12-tick close clip the start moves back 9 ticks, and closing phase 9/12 = 0.75 equals
        // the opening closed amount 1 - 0.25.
        float preservedPhase = 1.0F - currentPhase;
        state = newState;
        stateStartGameTime = gameTime - Math.round(preservedPhase * newDuration);
        syncState(true);
    }

    private void syncState(boolean notifyNeighbors) {
        // Always marks the entity changed; on the client, or with no level, nothing else happens.
        m_6596_();
        if (f_58857_ == null || f_58857_.m_5776_()) {
            return;
        }

        BlockState state = m_58900_();
        // OPEN is true in every state except closed, including while the door is still closing.
        boolean open = this.state != STATE_CLOSED;
        boolean powered = redstonePowered;
        // A property is only written when the block state has it and its value differs.
        if (state.m_61138_(PoweredAnimatedDoorBlock.OPEN) && state.m_61143_(PoweredAnimatedDoorBlock.OPEN) != open) {
            state = state.m_61124_(PoweredAnimatedDoorBlock.OPEN, open);
        }
        if (state.m_61138_(PoweredAnimatedDoorBlock.POWERED) && state.m_61143_(PoweredAnimatedDoorBlock.POWERED) != powered) {
            state = state.m_61124_(PoweredAnimatedDoorBlock.POWERED, powered);
        }
        // The local state is only reassigned when a property changed, so comparing it with the
        // current state shows whether the block must be rewritten.
        if (state != m_58900_()) {
            f_58857_.m_7731_(f_58858_, state, 3);
            m_155250_(state);
        }
        // The block update is sent even when no property changed, so clients get new timing data
        // on every sync.
        f_58857_.m_7260_(f_58858_, state, state, 3);
        if (notifyNeighbors) {
            f_58857_.m_46672_(f_58858_, state.m_60734_());
        }
    }

    private void destroyDoor(ServerLevel level, Vec3 attackDirection, PoweredAnimatedDoorBlock block) {
        // A near-zero direction falls back to +Z; side is the horizontal perpendicular (-z, 0, x).
        Vec3 forward = attackDirection.m_82556_() > 1.0E-5 ? attackDirection : new Vec3(0.0, 0.0, 1.0);
        Vec3 side = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_).m_82541_();
        BlockState debrisState = block.getDebrisState();
        Vec3 base = Vec3.m_82539_(f_58858_).m_82520_(0.0, 0.35, 0.0);

        // Spawns a 4-row by 3-column grid, 12 debris pieces, spaced 0.36 sideways and 0.52
        // vertically. Higher rows start further forward and fly faster: the top row (y = 3) gets a
        // forward speed of 0.54 and an upward speed of 0.25.
        for (int y = 0; y < 4; y++) {
            for (int x = -1; x <= 1; x++) {
                Vec3 spawnPos = base
                        .m_82549_(side.m_82490_(x * 0.36))
                        .m_82520_(0.0, y * 0.52, 0.0)
                        .m_82549_(forward.m_82490_(0.08 + y * 0.04));
                Vec3 velocity = forward.m_82490_(0.42 + y * 0.04)
                        .m_82549_(side.m_82490_(x * 0.14))
                        .m_82520_(0.0, 0.16 + y * 0.03, 0.0);
                level.m_7967_(new BrokenBlockDebrisEntity(level, spawnPos, debrisState, velocity, false));
            }
        }

        level.m_8767_(ParticleTypes.f_123813_, f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.8, f_58858_.m_123343_() + 0.5,
                1, 0.0, 0.0, 0.0, 0.0);
        level.m_5594_(null, f_58858_, SoundEvents.f_12600_, SoundSource.HOSTILE, 1.15F, 0.88F);
        // The block is removed after the effects, so the position is still valid for them.
        level.m_7471_(f_58858_, false);
    }

    @Nullable
    private PoweredAnimatedDoorBlock currentBlock() {
        return m_58900_().m_60734_() instanceof PoweredAnimatedDoorBlock block ? block : null;
    }

    @Nullable
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
