/*
 * Turns a tag's ConductiveEnergy value into a texture suffix while ConductiveUntil exceeds
 * gameTime; a null tag, an expired time or an unknown value gives an empty string.
 */
package com.soldemex.poppyplaytimeprojectreawakening.grabpack;

import net.minecraft.nbt.CompoundTag;

public final class ConductiveEnergy {
	private ConductiveEnergy() {}

	public static String textureSuffix(CompoundTag tag, long gameTime) {
		return tag != null && tag.m_128454_("ConductiveUntil") > gameTime ? switch (tag.m_128461_("ConductiveEnergy")) {
			case "energy" -> "electricity";
			case "heat" -> "fire";
			case "cold" -> "ice";
			default -> "";
		} : "";
	}
}
