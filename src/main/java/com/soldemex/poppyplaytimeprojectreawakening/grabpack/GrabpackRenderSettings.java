/*
 * Holds three render settings in static fields, loads them lazily from a JSON file in the Forge
 * config directory, and rewrites the whole file after every change. Every public method is
 * synchronized on the class, and all of them except resetDefaults pass through ensureLoaded first.
 * Values from the file and from setters are clamped to fixed ranges.
 */
package com.soldemex.poppyplaytimeprojectreawakening.grabpack;

import com.soldemex.poppyplaytimeprojectreawakening.PoppyPlaytimeProjectReawakeningMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

public final class GrabpackRenderSettings {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final Path CONFIG_PATH = FMLPaths.CONFIGDIR.get().resolve("poppyplaytimenew_grabpack_render.json");

	/**
	 * Set before the file is read, so a missing or unreadable file is never retried on later
	 * calls.
	 */
	private static boolean loaded;
	private static GrabpackRenderMode renderMode = GrabpackRenderMode.SIMPLE;
	private static float motionStrength = 1.0F;
	private static float cableThickness = 1.0F;

	private GrabpackRenderSettings() {
	}

	public static synchronized GrabpackRenderMode getRenderMode() {
		ensureLoaded();
		return renderMode;
	}

	public static synchronized boolean isSimpleMode() {
		return getRenderMode() == GrabpackRenderMode.SIMPLE;
	}

	public static synchronized GrabpackRenderMode setRenderMode(GrabpackRenderMode mode) {
		ensureLoaded();
		// A null mode becomes REAL, not the SIMPLE used as the default elsewhere.
		renderMode = mode == null ? GrabpackRenderMode.REAL : mode;
		save();
		return renderMode;
	}

	public static synchronized GrabpackRenderMode toggleRenderMode() {
		ensureLoaded();
		return setRenderMode(renderMode.next());
	}

	public static synchronized float getMotionStrength() {
		ensureLoaded();
		return motionStrength;
	}

	public static synchronized float setMotionStrength(float value) {
		ensureLoaded();
		// Range is 0.0 to 1.6; for example 2.0 is stored as 1.6.
		motionStrength = clamp(value, 0.0F, 1.6F);
		save();
		return motionStrength;
	}

	public static synchronized float getCableThickness() {
		ensureLoaded();
		return cableThickness;
	}

	public static synchronized float setCableThickness(float value) {
		ensureLoaded();
		// Range is 0.65 to 1.8; for example 0.5 is stored as 0.65.
		cableThickness = clamp(value, 0.65F, 1.8F);
		save();
		return cableThickness;
	}

	/**
	 * Skips ensureLoaded; if nothing has loaded yet, the next getter reads the file this method
	 * just wrote, which holds the defaults.
	 */
	public static synchronized void resetDefaults() {
		renderMode = GrabpackRenderMode.SIMPLE;
		motionStrength = 1.0F;
		cableThickness = 1.0F;
		save();
	}

	private static void ensureLoaded() {
		if (loaded) {
			return;
		}

		loaded = true;
		if (!Files.isRegularFile(CONFIG_PATH)) {
			return;
		}

		try {
			String json = Files.readString(CONFIG_PATH, StandardCharsets.UTF_8);
			JsonObject root = GSON.fromJson(json, JsonObject.class);
			if (root != null && root.has("renderMode")) {
				// An unknown renderMode id falls back to SIMPLE, and each of the three keys is
				// optional.
				renderMode = GrabpackRenderMode.fromId(root.get("renderMode").getAsString()).orElse(GrabpackRenderMode.SIMPLE);
			}
			if (root != null && root.has("motionStrength")) {
				motionStrength = clamp(root.get("motionStrength").getAsFloat(), 0.0F, 1.6F);
			}
			if (root != null && root.has("cableThickness")) {
				cableThickness = clamp(root.get("cableThickness").getAsFloat(), 0.65F, 1.8F);
			}
		} catch (Exception exception) {
			PoppyPlaytimeProjectReawakeningMod.LOGGER.warn("Failed to load grabpack render settings from {}", CONFIG_PATH, exception);
			renderMode = GrabpackRenderMode.SIMPLE;
			motionStrength = 1.0F;
			cableThickness = 1.0F;
		}
	}

	/**
	 * Creates the parent directory first; an IOException is only logged, so the in-memory value
	 * stays changed even when the write fails.
	 */
	private static void save() {
		try {
			Files.createDirectories(CONFIG_PATH.getParent());
			JsonObject root = new JsonObject();
			root.addProperty("renderMode", renderMode.id());
			root.addProperty("motionStrength", motionStrength);
			root.addProperty("cableThickness", cableThickness);
			Files.writeString(CONFIG_PATH, GSON.toJson(root), StandardCharsets.UTF_8);
		} catch (IOException exception) {
			PoppyPlaytimeProjectReawakeningMod.LOGGER.warn("Failed to save grabpack render settings to {}", CONFIG_PATH, exception);
		}
	}

	private static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}
}
