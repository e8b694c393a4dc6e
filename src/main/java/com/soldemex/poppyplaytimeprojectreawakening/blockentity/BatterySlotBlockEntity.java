/*
 * Tracks whether a battery slot holds a battery and which position it powers, keeping the block's
 * FILLED property and saved data in step. insertBattery and extractBattery change the flag only
 * when it actually changes, and report whether it did. Insertion then calls activate, which
 * forwards to PowerSocketBlockEntity.activateLinkedTarget only when both a battery and a linked
 * position exist. Every change goes through syncState, and the keys written on save are read back
 * on load and from update packets.
 */
package com.soldemex.poppyplaytimeprojectreawakening.blockentity;

import com.soldemex.poppyplaytimeprojectreawakening.block.BatterySlotBlock;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class BatterySlotBlockEntity extends BlockEntity {

	private boolean hasBattery;
	@Nullable
	private BlockPos linkedTargetPos;

	public BatterySlotBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.BATTERY_SLOT.get(), pos, state);
	}

	public boolean hasBattery() {
		return hasBattery;
	}

	@Nullable
	public BlockPos getLinkedTargetPos() {
		return linkedTargetPos;
	}

	/**
	 * Linking does not fire the target; syncState(false) skips the neighbour update because FILLED
	 * is unaffected by the link.
	 */
	public void setLinkedTarget(@Nullable BlockPos pos) {
		this.linkedTargetPos = pos == null ? null : pos.m_7949_();
		syncState(false);
	}

	/**
	 * A second insert returns false without calling activate, so the target fires once per
	 * insertion; syncState runs first so FILLED is set before the target is activated.
	 */
	public boolean insertBattery(ServerLevel level) {
		if (hasBattery) {
			return false;
		}
		hasBattery = true;
		syncState(true);
		activate(level);
		return true;
	}

	/**
	 * Removal only clears the flag and updates FILLED; nothing is sent to the linked target.
	 */
	public boolean extractBattery(ServerLevel level) {
		if (!hasBattery) {
			return false;
		}
		hasBattery = false;
		syncState(true);
		return true;
	}

	public void activate(ServerLevel level) {
		if (!hasBattery || linkedTargetPos == null) {
			return;
		}
		PowerSocketBlockEntity.activateLinkedTarget(level, linkedTargetPos);
	}

	private void syncState(boolean updateNeighbors) {
		m_6596_();
		Level level = this.f_58857_;
		if (level == null || level.m_5776_()) {
			return;
		}

		BlockState state = this.m_58900_();
		// The state is rewritten only when FILLED disagrees with hasBattery, so an unchanged flag
		// costs no block replacement while clients still get the update below.
		if (state.m_61138_(BatterySlotBlock.FILLED) && state.m_61143_(BatterySlotBlock.FILLED) != hasBattery) {
			state = state.m_61124_(BatterySlotBlock.FILLED, hasBattery);
			level.m_7731_(this.f_58858_, state, 3);
			this.m_155250_(state);
		}

		level.m_7260_(this.f_58858_, state, state, 3);
		if (updateNeighbors) {
			level.m_46672_(this.f_58858_, state.m_60734_());
		}
	}

	@Override
	protected void m_183515_(CompoundTag tag) {
		super.m_183515_(tag);
		tag.m_128379_("HasBattery", hasBattery);
		if (linkedTargetPos != null) {
			tag.m_128365_("LinkedTargetPos", NbtUtils.m_129224_(linkedTargetPos));
		}
	}

	@Override
	public void m_142466_(CompoundTag tag) {
		super.m_142466_(tag);
		hasBattery = tag.m_128471_("HasBattery");
		// An absent key gives null, matching the save path, which omits the key when no target is
		// linked.
		linkedTargetPos = tag.m_128441_("LinkedTargetPos")
			? NbtUtils.m_129239_(tag.m_128469_("LinkedTargetPos"))
			: null;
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
	public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
		CompoundTag tag = packet.m_131708_();
		if (tag != null) {
			m_142466_(tag);
		}
	}

	@Override
	@Nullable
	public Packet m_58483_() {
		return getUpdatePacket();
	}
}
