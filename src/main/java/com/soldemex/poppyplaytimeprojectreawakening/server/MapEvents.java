/*
 * Counts how often a player has triggered each named map event in their persistent data, recording
 * the game time and, when given, the block position of the latest trigger.
 */
package com.soldemex.poppyplaytimeprojectreawakening.server;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.entity.player.Player;

public final class MapEvents {
	private MapEvents() {}
	public static void mark(Player player, String event, BlockPos pos) {
		CompoundTag events = player.getPersistentData().m_128469_("PoppyEvents");
		// Negative stored counts restart from 0, and the count stops at Integer.MAX_VALUE instead
		// of overflowing.
		events.m_128405_(event, Math.min(Integer.MAX_VALUE - 1, Math.max(0, events.m_128451_(event))) + 1);
		events.m_128356_("last_tick", player.m_9236_().m_46467_());
		if (pos != null) events.m_128365_("last_pos", NbtUtils.m_129224_(pos));
		player.getPersistentData().m_128365_("PoppyEvents", events);
	}
}
