/*
 * Lists grabpack module colors, each with a forced-left flag, a default-right flag and a packed
 * RGB value, and looks them up by lowercase id. BLUE is the only entry forced left and the only
 * one not defaulting right.
 */
package com.soldemex.poppyplaytimeprojectreawakening.grabpack;

import java.util.Locale;
import java.util.Optional;

public enum GrabpackModuleColor {
	BLUE(true, false, 0x2F76FF),
	RED(false, true, 0xD93A30),
	PURPLE(false, true, 0x8E49D9),
	GREEN(false, true, 0x39C96A),
	FLARE(false, true, 0xFF8A3B),
	PRESSURE(false, true, 0xD6B429),
	CONDUCTIVE(false, true, 0xB9C4CB),
	OMNI(false, true, 0x37E0CF),
	MAGNET(false, true, 0xE4C63E);

	private final boolean forcedLeft;
	private final boolean rightSide;
	private final int rgb;

	GrabpackModuleColor(boolean forcedLeft, boolean rightSide, int rgb) {
		this.forcedLeft = forcedLeft;
		this.rightSide = rightSide;
		this.rgb = rgb;
	}

	public boolean forcedLeft() {
		return this.forcedLeft;
	}

	public boolean defaultRightSide() {
		return this.rightSide;
	}

	public int rgb() {
		return this.rgb;
	}

	/**
	 * Locale.ROOT keeps ids the same under any default locale.
	 */
	public String id() {
		return this.name().toLowerCase(Locale.ROOT);
	}

	/**
	 * Null or blank input returns empty without scanning; matching is exact, so "Blue" finds
	 * nothing while "blue" finds BLUE.
	 */
	public static Optional<GrabpackModuleColor> fromId(String id) {
		if (id == null || id.isBlank()) return Optional.empty();
		for (GrabpackModuleColor color : values()) {
			if (color.id().equals(id)) return Optional.of(color);
		}
		return Optional.empty();
	}
}
