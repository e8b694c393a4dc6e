/*
 * Runs a panel that either hands energy to a grabpack or holds it for later, depending on whether
 * its block's energy() is "blank". transfer is the player-facing exchange: a source panel writes
 * its energy and an expiry tick into the chest item's tag and starts a 60-tick cooldown. A blank
 * panel either gives its stored charge back to an empty hand or takes the hand's charge when
 * accepts allows it. tick counts the cooldown down, recomputes remaining from the absolute
 * storedUntil tick and drives the linked target. sync keeps LIT and clients in step.
 */
package com.soldemex.poppyplaytimeprojectreawakening.blockentity;

import com.soldemex.poppyplaytimeprojectreawakening.block.ConductivePanelBlock;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackMapRules;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlockEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class ConductivePanelBlockEntity extends BlockEntity {
	/**
	 * remaining is the stored charge in ticks, capped at 72000; duration is how long a source
	 * panel's charge lasts in the hand; cooldown counts down from 60 after each give.
	 */
	private int remaining, duration = 200, cooldown;
	/**
	 * Absolute game tick at which the stored charge ends; 0 means no running expiry.
	 */
	private long storedUntil;
	private String stored = "blank", accepts = "any";
	private BlockPos target;
	/**
	 * Makes a non-continuous target fire once per stored charge; cleared on relink and whenever a
	 * new charge is taken in.
	 */
	private boolean targetTriggered;

	public ConductivePanelBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.CONDUCTIVE_PANEL.get(), pos, state);
	}

	public String source() {
		return ((ConductivePanelBlock) m_58900_().m_60734_()).energy();
	}

	public String texture() {
		// A blank panel shows what it holds; a source panel shows "blank" while cooling down, e.g.
		// "heat" becomes "blank" for 60 ticks after a give.
		return source().equals("blank") ? stored : (cooldown > 0 ? "blank" : source());
	}

	public void configure(String accepts, int duration) {
		this.accepts = accepts;
		this.duration = duration;
		sync();
	}

	public void setTarget(BlockPos pos) {
		this.target = pos == null ? null : pos.m_7949_();
		this.targetTriggered = false;
		sync();
	}

	public BlockPos getTarget() {
		return target;
	}

	public boolean transfer(Player player) {
		ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
		if (f_58857_ == null || f_58857_.f_46443_ || !player.m_6084_() || player.m_5833_()
			|| !GrabpackData.isGrabpack(chest)
			|| GrabpackData.getRightModule(chest).orElse(null) != GrabpackModuleColor.CONDUCTIVE
			|| !GrabpackMapRules.allowed(chest, "right_enabled") || GrabpackMapRules.mode(chest).equals("stowed")) {
			return false;
		}

		CompoundTag tag = chest.m_41784_();
		long now = f_58857_.m_7654_().m_129783_().m_46467_();
		if (storedUntil > 0L) {
			// Refreshes remaining before deciding, e.g. storedUntil 1000 at now 940 gives 60.
			this.remaining = (int) Math.max(0L, Math.min(72000L, storedUntil - now));
		}
		if (remaining == 0) {
			stored = "blank";
		}
		// An expired or missing hand expiry yields 0, which makes the hand count as "blank"; e.g.
		// ConductiveUntil 700 at now 500 gives 200.
		int handRemaining = (int) Math.max(0L, Math.min(72000L, tag.m_128454_("ConductiveUntil") - now));
		String handSource = handRemaining > 0 ? tag.m_128461_("ConductiveEnergy") : "blank";
		// Branch order matters: a source panel only ever gives, and a blank panel gives back
		// before it considers taking.
		if (!source().equals("blank")) {
			if (cooldown > 0) {
				return false;
			}
			tag.m_128359_("ConductiveEnergy", source());
			tag.m_128356_("ConductiveUntil", now + duration);
			cooldown = 60;
		} else if (remaining > 0 && handRemaining == 0) {
			tag.m_128359_("ConductiveEnergy", stored);
			tag.m_128356_("ConductiveUntil", now + remaining);
			remaining = 0;
			stored = "blank";
			storedUntil = 0L;
		} else if (remaining == 0 && handRemaining > 0
			&& (accepts.equals("any") || accepts.equals(handSource))) {
			stored = handSource;
			remaining = handRemaining;
			storedUntil = now + handRemaining;
			targetTriggered = false;
			tag.m_128473_("ConductiveEnergy");
			tag.m_128473_("ConductiveUntil");
		} else {
			return false;
		}

		CompoundTag events = player.getPersistentData().m_128469_("PoppyEvents");
		events.m_128405_("conductive_transfer",
			Math.min(Integer.MAX_VALUE - 1, events.m_128451_("conductive_transfer")) + 1);
		events.m_128356_("last_tick", now);
		events.m_128365_("last_pos", NbtUtils.m_129224_(f_58858_));
		player.getPersistentData().m_128365_("PoppyEvents", events);
		sync();
		return true;
	}

	public static void tick(Level level, BlockPos pos, BlockState state, ConductivePanelBlockEntity be) {
		boolean changed = false;
		if (be.cooldown > 0) {
			--be.cooldown;
			// Only reaching zero counts as a change, because that is when a source panel turns lit
			// again.
			changed = be.cooldown == 0;
			be.m_6596_();
		}
		if (be.remaining > 0) {
			long now = level.m_7654_().m_129783_().m_46467_();
			// A charge with no expiry tick, such as one loaded without StoredUntil, is anchored to
			// the current time.
			if (be.storedUntil == 0L) {
				be.storedUntil = now + be.remaining;
			}
			be.remaining = (int) Math.max(0L, Math.min(72000L, be.storedUntil - now));
			be.m_6596_();
			if (be.remaining == 0) {
				be.stored = "blank";
				changed = true;
			} else if (be.target != null && level.m_46749_(be.target)) {
				BlockEntity linked = level.m_7702_(be.target);
				// Sockets and powered doors are re-activated every 4 ticks while energy remains
				boolean continuous = linked instanceof PowerSocketBlockEntity
					|| linked instanceof PoweredAnimatedDoorBlockEntity;
				// One-shot targets fire once; sockets and powered doors also fire whenever game
				// time is a multiple of 4, e.g. ticks 100, 104 and 108.
				if (!be.targetTriggered || continuous && level.m_46467_() % 4L == 0L) {
					PowerSocketBlockEntity.activateLinkedTarget((ServerLevel) level, be.target);
					be.targetTriggered = true;
				}
			}
		}
		// Clears a spent charge once remaining reaches 0, even after a load, so stored never
		// outlives its expiry.
		if (be.remaining == 0 && be.storedUntil > 0L) {
			be.storedUntil = 0L;
			be.stored = "blank";
			changed = true;
		}
		boolean lit = be.source().equals("blank") ? be.remaining > 0 : be.cooldown == 0;
		// Syncing only on a real change or a stale LIT value avoids a block update every tick.
		if (changed || state.m_61143_(ConductivePanelBlock.LIT) != lit) {
			be.sync();
		}
	}

	private void sync() {
		m_6596_();
		if (f_58857_ == null || f_58857_.f_46443_) {
			return;
		}
		// Blank panels are lit while holding charge; source panels are lit whenever they are not
		// cooling down.
		boolean lit = source().equals("blank") ? remaining > 0 : cooldown == 0;
		BlockState current = m_58900_();
		if (current.m_61143_(ConductivePanelBlock.LIT) != lit) {
			f_58857_.m_7731_(f_58858_, current.m_61124_(ConductivePanelBlock.LIT, lit), 3);
		}
		f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
		f_58857_.m_46672_(f_58858_, m_58900_().m_60734_());
	}

	@Override
	protected void m_183515_(CompoundTag tag) {
		super.m_183515_(tag);
		tag.m_128405_("Remaining", remaining);
		tag.m_128405_("Duration", duration);
		tag.m_128405_("Cooldown", cooldown);
		tag.m_128356_("StoredUntil", storedUntil);
		tag.m_128359_("Stored", stored);
		tag.m_128359_("Accepts", accepts);
		tag.m_128379_("TargetTriggered", targetTriggered);
		if (target != null) {
			tag.m_128365_("Target", NbtUtils.m_129224_(target));
		}
	}

	@Override
	public void m_142466_(CompoundTag tag) {
		super.m_142466_(tag);
		// Loaded values are clamped: Remaining to 0..72000, Cooldown to 0..60 and Duration to
		// 1..72000 (200 if absent); unknown energy names fall back to "blank" or "any".
		remaining = Math.max(0, Math.min(72000, tag.m_128451_("Remaining")));
		storedUntil = Math.max(0L, tag.m_128454_("StoredUntil"));
		duration = tag.m_128441_("Duration") ? Math.max(1, Math.min(72000, tag.m_128451_("Duration"))) : 200;
		cooldown = Math.max(0, Math.min(60, tag.m_128451_("Cooldown")));
		stored = tag.m_128461_("Stored");
		if (!List.of("energy", "heat", "cold").contains(stored)) {
			stored = "blank";
		}
		accepts = tag.m_128461_("Accepts");
		if (!List.of("energy", "heat", "cold").contains(accepts)) {
			accepts = "any";
		}
		target = tag.m_128441_("Target") ? NbtUtils.m_129239_(tag.m_128469_("Target")) : null;
		targetTriggered = tag.m_128471_("TargetTriggered");
	}

	@Override
	public CompoundTag m_5995_() {
		return m_187482_();
	}

	public ClientboundBlockEntityDataPacket getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.m_195640_(this);
	}

	@Override
	public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
		if (packet.m_131708_() != null) {
			m_142466_(packet.m_131708_());
		}
	}

	@Override
	public Packet m_58483_() {
		return getUpdatePacket();
	}
}
