/*
 * Reads and writes map rules on an item: boolean flags in a MapRules compound and a mode string in
 * MapMode, with RULES listing the known flag names.
 */
package com.soldemex.poppyplaytimeprojectreawakening.grabpack;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class GrabpackMapRules {
	public static final String[] RULES = { "removable", "toggle_mode", "show_exit_hint", "switch_hands", "left_enabled", "right_enabled", "configure_modules" };

	private GrabpackMapRules() {}

	public static boolean allowed(ItemStack item, String rule) {
		return allowed(item.m_41783_(), rule);
	}

	public static boolean allowed(CompoundTag tag, String rule) {
		// A rule is allowed unless it is stored explicitly as false, so a null tag or a rule
		// missing from MapRules counts as allowed.
		return tag == null || !tag.m_128469_("MapRules").m_128441_(rule) || tag.m_128469_("MapRules").m_128471_(rule);
	}

	public static void set(ItemStack item, String rule, boolean value) {
		CompoundTag tag = item.m_41784_();
		CompoundTag rules = tag.m_128469_("MapRules");
		rules.m_128379_(rule, value);
		tag.m_128365_("MapRules", rules);
	}

	public static String mode(ItemStack item) {
		return mode(item.m_41783_());
	}

	public static String mode(CompoundTag tag) {
		// Any value other than active or stowed, including the result for a null tag, becomes
		// free.
		String mode = tag == null ? "" : tag.m_128461_("MapMode");
		return mode.equals("active") || mode.equals("stowed") ? mode : "free";
	}
}
