/*
 * Tracks whether a puzzle tower is active from two sources, both counted down each server tick:
 * one block-wide countdown set through setTouched or touch, and per-player leases kept in
 * TowerPowerLeases. The active flag is mirrored into the block's LIT property by syncState, and on
 * the client isActive reads LIT instead. The tower also stores a linked source and target
 * position, which are saved and sent to clients; player leases are not saved and are cleared on
 * load.
 */
package com.soldemex.poppyplaytimeprojectreawakening.blockentity;

import com.soldemex.poppyplaytimeprojectreawakening.block.PuzzleTowerBlock;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlockEntities;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class PuzzleTowerBlockEntity extends BlockEntity {
    public static final int ACTIVE_TICKS = 200;

    private int activeTicks;
    /**
     * Not written to the save data, so leases are lost when the entity is loaded.
     */
    private final TowerPowerLeases playerPower = new TowerPowerLeases();
    @Nullable
    private BlockPos linkedSourcePos;
    @Nullable
    private BlockPos linkedTargetPos;

    public PuzzleTowerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PUZZLE_TOWER.get(), pos, state);
    }

    /**
     * Clients read the LIT property because they never receive the leases or a running countdown.
     */
    public boolean isActive() {
        if (f_58857_ != null && f_58857_.m_5776_()) {
            return m_58900_().m_61143_(PuzzleTowerBlock.LIT);
        }
        return activeTicks > 0 || playerPower.remainingTicks() > 0;
    }

    @Nullable
    public BlockPos getLinkedTargetPos() {
        return linkedTargetPos;
    }

    @Nullable
    public BlockPos getLinkedSourcePos() {
        return linkedSourcePos;
    }

    /**
     * Changing a link syncs to clients without notifying neighbours.
     */
    public void setLinkedSource(@Nullable BlockPos pos) {
        linkedSourcePos = pos != null ? pos.m_7949_() : null;
        syncState(false);
    }

    public void setLinkedTarget(@Nullable BlockPos pos) {
        linkedTargetPos = pos != null ? pos.m_7949_() : null;
        syncState(false);
    }

    /**
     * Touching sets a fresh 200-tick countdown, so touching again at 150 ticks left restarts it;
     * neighbours are notified only when it is switched on.
     */
    public void setTouched(boolean active) {
        int newTicks = active ? ACTIVE_TICKS : 0;
        if (activeTicks == newTicks) {
            return;
        }
        activeTicks = newTicks;
        syncState(active);
    }

    /**
     * Compares activity before and after, so refreshing a lease while the tower is already active
     * sends no update.
     */
    public void setPlayerTouched(UUID player, boolean active) {
        boolean wasActive = isActive();
        if (active) {
            playerPower.touch(player, ACTIVE_TICKS);
        } else {
            playerPower.release(player);
        }
        if (wasActive != isActive()) {
            syncState(true);
        }
    }

    /**
     * The level argument is not used; this is the same as setTouched(true).
     */
    public void touch(ServerLevel level) {
        setTouched(true);
    }

    /**
     * Resyncs when activity changed this tick, or when LIT disagrees with it, for example after
     * loading cleared the leases.
     */
    public static void serverTick(ServerLevel level, BlockPos pos, BlockState state, PuzzleTowerBlockEntity tower) {
        boolean wasActive = tower.isActive();
        tower.playerPower.tick();
        if (tower.activeTicks > 0) {
            tower.activeTicks--;
            tower.m_6596_();
        }
        if (wasActive != tower.isActive() || state.m_61143_(PuzzleTowerBlock.LIT) != tower.isActive()) {
            tower.syncState(true);
        }
    }

    private void syncState(boolean notifyNeighbors) {
        m_6596_();
        if (f_58857_ == null || f_58857_.m_5776_()) {
            return;
        }

        BlockState state = m_58900_();
        boolean lit = isActive();
        if (state.m_61138_(PuzzleTowerBlock.LIT) && state.m_61143_(PuzzleTowerBlock.LIT) != lit) {
            state = state.m_61124_(PuzzleTowerBlock.LIT, lit);
            f_58857_.m_7731_(f_58858_, state, 3);
            m_155250_(state);
        }
        f_58857_.m_7260_(f_58858_, state, state, 3);
        if (notifyNeighbors) {
            f_58857_.m_46672_(f_58858_, state.m_60734_());
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("ActiveTicks", activeTicks);
        if (linkedSourcePos != null) {
            tag.m_128365_("LinkedSourcePos", NbtUtils.m_129224_(linkedSourcePos));
        }
        if (linkedTargetPos != null) {
            tag.m_128365_("LinkedTargetPos", NbtUtils.m_129224_(linkedTargetPos));
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        activeTicks = Math.max(0, tag.m_128451_("ActiveTicks"));
        // Player leases are dropped rather than restored.
        playerPower.clear();
        linkedSourcePos = tag.m_128441_("LinkedSourcePos") ? NbtUtils.m_129239_(tag.m_128469_("LinkedSourcePos")) : null;
        linkedTargetPos = tag.m_128441_("LinkedTargetPos") ? NbtUtils.m_129239_(tag.m_128469_("LinkedTargetPos")) : null;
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
        if (tag != null) {
            m_142466_(tag);
        }
    }

    @Nullable
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
