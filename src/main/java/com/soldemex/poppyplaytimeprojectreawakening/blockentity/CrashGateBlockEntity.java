/*
 * Runs a gate that cycles OPEN, CLOSING, CLOSED_WAIT, OPENING and back to OPEN, timed from the
 * game tick each state began. triggerClose starts the cycle only from OPEN, and serverTick
 * advances it after 14, 120 and 20 ticks. getAnimationPhase and getClosedAmount turn the elapsed
 * time into renderer and collision fractions. The block's CLOSED property is true only during
 * CLOSED_WAIT. Five attacks through registerHuggyAttack replace the gate with twelve debris
 * entities.
 */
package com.soldemex.poppyplaytimeprojectreawakening.blockentity;

import com.soldemex.poppyplaytimeprojectreawakening.block.CrashGateBlock;
import com.soldemex.poppyplaytimeprojectreawakening.entity.BrokenBlockDebrisEntity;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlockEntities;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class CrashGateBlockEntity extends BlockEntity implements AnimatedDoorCollisionAccess, HuggyBreakableDoor {
	/**
	 * Only OPENING plays clip 1; every other state uses clip 0.
	 */
	private static final int CLIP_CLOSE_INDEX = 0;
	private static final int CLIP_OPEN_INDEX = 1;
	/**
	 * Load clamps the state to STATE_OPEN..STATE_OPENING, so new states must stay inside this
	 * range.
	 */
	private static final int STATE_OPEN = 0;
	private static final int STATE_CLOSING = 1;
	private static final int STATE_CLOSED_WAIT = 2;
	private static final int STATE_OPENING = 3;
	/**
	 * Durations are in game ticks; one full close-wait-open cycle lasts 14 + 120 + 20 = 154 ticks.
	 */
	private static final int CLOSE_ANIMATION_TICKS = 14;
	private static final int OPEN_ANIMATION_TICKS = 20;
	private static final int REOPEN_DELAY_TICKS = 120;
	private static final int HUGGY_HITS_TO_DESTROY = 5;

	private int state = STATE_OPEN;
	/**
	 * A value of 0 or less counts as unset and is replaced on the next server tick.
	 */
	private long stateStartGameTime;
	/**
	 * Only registerHuggyAttack and load assign this, so hits carry over across open and close
	 * cycles.
	 */
	private int huggyHits;

	public CrashGateBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.CRASH_GATE.get(), pos, state);
	}

	public static void serverTick(ServerLevel level, BlockPos pos, BlockState state, CrashGateBlockEntity gate) {
		// Covers a newly placed gate or one loaded without StateStartGameTime.
		if (gate.stateStartGameTime <= 0L) {
			gate.stateStartGameTime = level.m_46467_();
		}

		long elapsed = level.m_46467_() - gate.stateStartGameTime;
		// The else-if chain advances at most one state per tick; OPEN has no timeout and waits for
		// triggerClose.
		if (gate.state == STATE_CLOSING && elapsed >= CLOSE_ANIMATION_TICKS) {
			gate.setState(level, STATE_CLOSED_WAIT);
		} else if (gate.state == STATE_CLOSED_WAIT && elapsed >= REOPEN_DELAY_TICKS) {
			gate.setState(level, STATE_OPENING);
		} else if (gate.state == STATE_OPENING && elapsed >= OPEN_ANIMATION_TICKS) {
			gate.setState(level, STATE_OPEN);
		}
	}

	public boolean canGrabpackTrigger() {
		return state == STATE_OPEN;
	}

	/**
	 * Returns false in any state but OPEN, so repeated triggers cannot restart a running cycle.
	 */
	public boolean triggerClose(ServerLevel level) {
		if (!canGrabpackTrigger()) {
			return false;
		}
		setState(level, STATE_CLOSING);
		level.m_5594_(null, this.f_58858_, SoundEvents.f_12055_,
			SoundSource.BLOCKS, 1.0F, 0.95F);
		return true;
	}

	@Override
	public boolean registerHuggyAttack(ServerLevel level, Vec3 attackDirection) {
		// Capped at 5: hits one to four play a sound and return false, and the fifth destroys the
		// gate.
		huggyHits = Math.min(HUGGY_HITS_TO_DESTROY, huggyHits + 1);
		m_6596_();
		level.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);

		if (huggyHits < HUGGY_HITS_TO_DESTROY) {
			level.m_5594_(null, this.f_58858_, SoundEvents.f_11667_, SoundSource.HOSTILE, 0.95F, 0.9F);
			return false;
		}

		// destroyGate falls back to +Z when this direction is near zero.
		destroyGate(level, attackDirection.m_82541_());
		return true;
	}

	public int getAnimationClipIndex() {
		return state == STATE_OPENING ? CLIP_OPEN_INDEX : CLIP_CLOSE_INDEX;
	}

	public boolean usesOpenClip() {
		return state == STATE_OPENING;
	}

	/**
	 * For example, CLOSING at 7 elapsed ticks with partialTick 0 gives 7 / 14 = 0.5; with no level
	 * the time is taken as 0 and the phase clamps to 0.
	 */
	public float getAnimationPhase(float partialTick) {
		long gameTime = this.f_58857_ != null ? this.f_58857_.m_46467_() : 0L;
		float elapsedTicks = Math.max(0.0F, gameTime - stateStartGameTime + partialTick);
		return switch (state) {
			case STATE_CLOSING -> Mth.m_14036_(elapsedTicks / CLOSE_ANIMATION_TICKS, 0.0F, 1.0F);
			case STATE_OPENING -> Mth.m_14036_(elapsedTicks / OPEN_ANIMATION_TICKS, 0.0F, 1.0F);
			case STATE_CLOSED_WAIT -> 1.0F;
			default -> 0.0F;
		};
	}

	@Override
	public float getClosedAmount(float partialTick) {
		return switch (state) {
			case STATE_CLOSING -> Mth.m_14036_(getAnimationPhase(partialTick), 0.0F, 1.0F);
			case STATE_OPENING -> 1.0F - Mth.m_14036_(getAnimationPhase(partialTick), 0.0F, 1.0F);
			case STATE_CLOSED_WAIT -> 1.0F;
			default -> 0.0F;
		};
	}

	@Override
	public AABB getRenderBoundingBox() {
		return CrashGateBlock.renderBounds(this.f_58858_);
	}

	@Override
	protected void m_183515_(CompoundTag tag) {
		super.m_183515_(tag);
		tag.m_128405_("GateState", state);
		tag.m_128356_("StateStartGameTime", stateStartGameTime);
		tag.m_128405_("HuggyHits", huggyHits);
	}

	@Override
	public void m_142466_(CompoundTag tag) {
		super.m_142466_(tag);
		// Out-of-range saved states clamp into 0..3 and negative hit counts become 0.
		state = Mth.m_14045_(tag.m_128451_("GateState"), STATE_OPEN, STATE_OPENING);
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

	/**
	 * Every transition resets the start tick, which all the serverTick timeouts and animation
	 * phases measure from.
	 */
	private void setState(ServerLevel level, int newState) {
		state = newState;
		stateStartGameTime = level.m_46467_();
		syncBlockState(level);
	}

	private void syncBlockState(ServerLevel level) {
		m_6596_();
		BlockState current = this.m_58900_();
		// CLOSING and OPENING leave CLOSED false, so partial closure is only visible through
		// getClosedAmount.
		boolean closed = state == STATE_CLOSED_WAIT;
		if (current.m_61138_(CrashGateBlock.CLOSED) && current.m_61143_(CrashGateBlock.CLOSED) != closed) {
			current = current.m_61124_(CrashGateBlock.CLOSED, closed);
			level.m_7731_(this.f_58858_, current, 3);
			this.m_155250_(current);
		}
		level.m_7260_(this.f_58858_, current, current, 3);
		level.m_46672_(this.f_58858_, current.m_60734_());
	}

	private void destroyGate(ServerLevel level, Vec3 attackDirection) {
		Vec3 forward = attackDirection.m_82556_() > 0.00001D ? attackDirection : new Vec3(0.0D, 0.0D, 1.0D);
		// Horizontal vector perpendicular to forward, e.g. forward (0, 0, 1) gives side (-1, 0,
		// 0).
		Vec3 side = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_).m_82541_();
		BlockState debrisState = ModBlocks.CRASH_GATE_DEBRIS.get().m_49966_();
		Vec3 base = Vec3.m_82539_(this.f_58858_).m_82520_(0.0D, 0.2D, 0.0D);

		// Four rows of three pieces, 0.82 apart vertically and 0.62 apart sideways; higher rows
		// fly faster, e.g. row 3 moves forward at 0.38 + 3 * 0.06 = 0.56.
		for (int y = 0; y < 4; y++) {
			for (int x = -1; x <= 1; x++) {
				Vec3 spawnPos = base
					.m_82549_(side.m_82490_(x * 0.62D))
					.m_82520_(0.0D, y * 0.82D, 0.0D)
					.m_82549_(forward.m_82490_(0.12D + y * 0.03D));
				Vec3 velocity = forward.m_82490_(0.38D + y * 0.06D)
					.m_82549_(side.m_82490_(x * 0.12D))
					.m_82520_(0.0D, 0.18D + y * 0.03D, 0.0D);
				level.m_7967_(new BrokenBlockDebrisEntity(level, spawnPos, debrisState, velocity, false));
			}
		}

		level.m_5594_(null, this.f_58858_, SoundEvents.f_12600_, SoundSource.HOSTILE, 1.2F, 0.86F);
		// The effects use the gate position and the debris state before m_7471_ runs as the last
		// step.
		level.m_46796_(2001, this.f_58858_, Block.m_49956_(debrisState));
		level.m_7471_(this.f_58858_, false);
	}
}
