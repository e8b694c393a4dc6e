package com.soldemex.poppyplaytimeprojectreawakening.grabpack;

import java.util.Locale;
import java.util.Optional;

/**
 * How the grabpack is drawn: SIMPLE or REAL. id() is the lowercase constant name, which is what
 * GrabpackData and the render settings file store.
 */
public enum GrabpackRenderMode {
	SIMPLE,
	REAL;

	public String id() {
		return this.name().toLowerCase(Locale.ROOT);
	}

	/**
	 * Cycles in declaration order, and REAL wraps back to SIMPLE.
	 */
	public GrabpackRenderMode next() {
		return values()[(this.ordinal() + 1) % values().length];
	}

	/**
	 * For example, SIMPLE gives "screen.poppyplaytimenew.grabpack_settings.render_mode.simple".
	 */
	public String translationKey() {
		return "screen.poppyplaytimenew.grabpack_settings.render_mode." + this.id();
	}

	/**
	 * Matching is exact and case-sensitive. Null, blank or unknown ids give an empty Optional.
	 */
	public static Optional<GrabpackRenderMode> fromId(String id) {
		if (id == null || id.isBlank()) return Optional.empty();
		for (GrabpackRenderMode mode : values()) {
			if (mode.id().equals(id)) return Optional.of(mode);
		}
		return Optional.empty();
	}
}
