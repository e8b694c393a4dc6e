/*
 * Holds one shared survival round in which a hunter is released after a countdown. The round keeps
 * the respawn delay, level-up timer, teleport and cross-dimension cooldowns, stuck counter, last
 * hunter position, hunter and tracked-player UUIDs, and each player's remaining lives. get always
 * resolves the copy stored on the overworld, so callers in any dimension see the same state. Every
 * mutator marks the data as changed, and m_7176_ writes the same keys that load reads back. start
 * and stop both reset every field: start arms the countdown and level timer, while stop clears the
 * active flag and resets the level to 1.
 */
package com.soldemex.poppyplaytimeprojectreawakening.server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

public final class HuggySurvivalState extends SavedData {
	private static final String DATA_NAME = "poppyplaytimenew_huggy_survival";
	/**
	 * All three are in game ticks at 20 per second: 600 ticks of countdown, a 1200-tick respawn
	 * delay and 6000 ticks between level-ups.
	 */
	public static final int COUNTDOWN_TICKS = 30 * 20;
	public static final int RESPAWN_DELAY_TICKS = 60 * 20;
	public static final int LEVEL_UP_INTERVAL_TICKS = 5 * 60 * 20;

	private boolean active;
	private int countdownTicks;
	private int respawnDelayTicks;
	private int levelTimerTicks;
	private int teleportCooldownTicks;
	private int crossDimensionTransferTicks;
	/**
	 * Kept at 1 or more by load, start, setCurrentLevel and incrementLevel; stop resets it to 1.
	 */
	private int currentLevel;
	private int stuckTicks;
	private double lastHunterX;
	private double lastHunterY;
	private double lastHunterZ;
	@Nullable
	private UUID hunterUuid;
	@Nullable
	private UUID trackedPlayerUuid;
	/**
	 * Keyed by player UUID. A value of 0 is possible once consumeLife has used up a player's
	 * lives.
	 */
	private final Map<UUID, Integer> remainingLives = new HashMap<>();

	/**
	 * Always reads from the overworld's storage under DATA_NAME, loading the saved copy or
	 * creating an empty one on first use, so every dimension gets the same instance.
	 */
	public static HuggySurvivalState get(ServerLevel level) {
		ServerLevel overworld = level.m_7654_().m_129783_();
		return overworld.m_8895_().m_164861_(HuggySurvivalState::load, HuggySurvivalState::new, DATA_NAME);
	}

	/**
	 * Rebuilds the state from a saved tag. Negative tick values are clamped to 0, and a missing or
	 * zero CurrentLevel becomes 1. UUID fields are only set when present, so they stay null
	 * otherwise.
	 */
	public static HuggySurvivalState load(CompoundTag tag) {
		HuggySurvivalState state = new HuggySurvivalState();
		state.active = tag.m_128471_("Active");
		state.countdownTicks = Math.max(0, tag.m_128451_("CountdownTicks"));
		state.respawnDelayTicks = Math.max(0, tag.m_128451_("RespawnDelayTicks"));
		state.levelTimerTicks = Math.max(0, tag.m_128451_("LevelTimerTicks"));
		state.teleportCooldownTicks = Math.max(0, tag.m_128451_("TeleportCooldownTicks"));
		state.crossDimensionTransferTicks = Math.max(0, tag.m_128451_("CrossDimensionTransferTicks"));
		state.currentLevel = Math.max(1, tag.m_128451_("CurrentLevel"));
		state.stuckTicks = Math.max(0, tag.m_128451_("StuckTicks"));
		state.lastHunterX = tag.m_128459_("LastHunterX");
		state.lastHunterY = tag.m_128459_("LastHunterY");
		state.lastHunterZ = tag.m_128459_("LastHunterZ");
		if (tag.m_128403_("HunterUuid")) {
			state.hunterUuid = tag.m_128342_("HunterUuid");
		}
		if (tag.m_128403_("TrackedPlayerUuid")) {
			state.trackedPlayerUuid = tag.m_128342_("TrackedPlayerUuid");
		}

		// Entries without a Player UUID are skipped. If a UUID repeats, the later entry's Lives
		// value overwrites the earlier one.
		if (tag.m_128425_("RemainingLives", 9)) {
			ListTag entries = tag.m_128437_("RemainingLives", 10);
			for (int i = 0; i < entries.size(); i++) {
				CompoundTag lifeTag = entries.m_128728_(i);
				if (lifeTag.m_128403_("Player")) {
					state.remainingLives.put(lifeTag.m_128342_("Player"), lifeTag.m_128451_("Lives"));
				}
			}
		}

		return state;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * While the round is active, exactly one of isCountdownActive and isHunterReleased is true.
	 * Both are false when inactive.
	 */
	public boolean isCountdownActive() {
		return active && countdownTicks > 0;
	}

	public boolean isHunterReleased() {
		return active && countdownTicks <= 0;
	}

	public int getCountdownTicks() {
		return countdownTicks;
	}

	public int getRespawnDelayTicks() {
		return respawnDelayTicks;
	}

	public int getLevelTimerTicks() {
		return levelTimerTicks;
	}

	public int getTeleportCooldownTicks() {
		return teleportCooldownTicks;
	}

	/**
	 * Clamped again on read, so callers never see a level below 1.
	 */
	public int getCurrentLevel() {
		return Math.max(1, currentLevel);
	}

	public int getCrossDimensionTransferTicks() {
		return crossDimensionTransferTicks;
	}

	public int getStuckTicks() {
		return stuckTicks;
	}

	@Nullable
	public UUID getHunterUuid() {
		return hunterUuid;
	}

	@Nullable
	public UUID getTrackedPlayerUuid() {
		return trackedPlayerUuid;
	}

	public double getLastHunterX() {
		return lastHunterX;
	}

	public double getLastHunterY() {
		return lastHunterY;
	}

	public double getLastHunterZ() {
		return lastHunterZ;
	}

	/**
	 * Returns the backing map itself rather than a copy, so writes made through it skip the change
	 * marking the other mutators perform.
	 */
	public Map<UUID, Integer> getRemainingLivesView() {
		return remainingLives;
	}

	/**
	 * Starts a fresh round: a 600-tick countdown, a full level timer and a 200-tick teleport
	 * cooldown. The level is clamped, so start(0) begins at level 1. All lives are cleared, so
	 * players need ensurePlayerLives again.
	 */
	public void start(int initialLevel) {
		this.active = true;
		this.countdownTicks = COUNTDOWN_TICKS;
		this.respawnDelayTicks = 0;
		this.levelTimerTicks = LEVEL_UP_INTERVAL_TICKS;
		this.teleportCooldownTicks = 10 * 20;
		this.crossDimensionTransferTicks = 0;
		this.currentLevel = Math.max(1, initialLevel);
		this.stuckTicks = 0;
		this.hunterUuid = null;
		this.trackedPlayerUuid = null;
		this.lastHunterX = 0.0D;
		this.lastHunterY = 0.0D;
		this.lastHunterZ = 0.0D;
		this.remainingLives.clear();
		this.m_77762_();
	}

	public void stop() {
		this.active = false;
		this.countdownTicks = 0;
		this.respawnDelayTicks = 0;
		this.levelTimerTicks = LEVEL_UP_INTERVAL_TICKS;
		this.teleportCooldownTicks = 0;
		this.crossDimensionTransferTicks = 0;
		this.currentLevel = 1;
		this.stuckTicks = 0;
		this.hunterUuid = null;
		this.trackedPlayerUuid = null;
		this.lastHunterX = 0.0D;
		this.lastHunterY = 0.0D;
		this.lastHunterZ = 0.0D;
		this.remainingLives.clear();
		this.m_77762_();
	}

	/**
	 * Only inserts when the player has no entry yet, so existing counts survive. A default of 0 or
	 * less is stored as 1. The data is marked changed even when nothing was inserted.
	 */
	public void ensurePlayerLives(ServerPlayer player, int defaultLives) {
		this.remainingLives.putIfAbsent(player.m_20148_(), Math.max(1, defaultLives));
		this.m_77762_();
	}

	/**
	 * The fallback is used only for players without an entry and is clamped to at least 1. A
	 * stored 0 is returned as 0.
	 */
	public int getLives(UUID playerUuid, int fallback) {
		return this.remainingLives.getOrDefault(playerUuid, Math.max(1, fallback));
	}

	/**
	 * Decrements and stores the result, never going below 0. For example, an unknown player with a
	 * fallback of 3 is stored with 2 and 2 is returned; a player at 0 stays at 0.
	 */
	public int consumeLife(UUID playerUuid, int fallbackLives) {
		int updated = Math.max(0, getLives(playerUuid, fallbackLives) - 1);
		this.remainingLives.put(playerUuid, updated);
		this.m_77762_();
		return updated;
	}

	public void setCountdownTicks(int countdownTicks) {
		this.countdownTicks = Math.max(0, countdownTicks);
		this.m_77762_();
	}

	public void setRespawnDelayTicks(int respawnDelayTicks) {
		this.respawnDelayTicks = Math.max(0, respawnDelayTicks);
		this.m_77762_();
	}

	public void setLevelTimerTicks(int levelTimerTicks) {
		this.levelTimerTicks = Math.max(0, levelTimerTicks);
		this.m_77762_();
	}

	public void setTeleportCooldownTicks(int teleportCooldownTicks) {
		this.teleportCooldownTicks = Math.max(0, teleportCooldownTicks);
		this.m_77762_();
	}

	public void setCurrentLevel(int currentLevel) {
		this.currentLevel = Math.max(1, currentLevel);
		this.m_77762_();
	}

	public void setCrossDimensionTransferTicks(int crossDimensionTransferTicks) {
		this.crossDimensionTransferTicks = Math.max(0, crossDimensionTransferTicks);
		this.m_77762_();
	}

	/**
	 * Raises the level by one, capped at maxLevel (itself at least 1), and restarts the level
	 * timer. For example, at level 8 with a max of 8 the level stays 8, but the timer still resets
	 * to 6000.
	 */
	public void incrementLevel(int maxLevel) {
		this.currentLevel = Math.min(Math.max(1, maxLevel), Math.max(1, this.currentLevel + 1));
		this.levelTimerTicks = LEVEL_UP_INTERVAL_TICKS;
		this.m_77762_();
	}

	public void setHunterUuid(@Nullable UUID hunterUuid) {
		this.hunterUuid = hunterUuid;
		this.m_77762_();
	}

	public void setTrackedPlayerUuid(@Nullable UUID trackedPlayerUuid) {
		this.trackedPlayerUuid = trackedPlayerUuid;
		this.m_77762_();
	}

	public void setLastHunterPos(double x, double y, double z) {
		this.lastHunterX = x;
		this.lastHunterY = y;
		this.lastHunterZ = z;
		this.m_77762_();
	}

	public void setStuckTicks(int stuckTicks) {
		this.stuckTicks = Math.max(0, stuckTicks);
		this.m_77762_();
	}

	/**
	 * Writes the fields under the keys load expects. The UUID keys and the RemainingLives list are
	 * written only when present, which matches load's presence checks.
	 */
	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		tag.m_128379_("Active", this.active);
		tag.m_128405_("CountdownTicks", this.countdownTicks);
		tag.m_128405_("RespawnDelayTicks", this.respawnDelayTicks);
		tag.m_128405_("LevelTimerTicks", this.levelTimerTicks);
		tag.m_128405_("TeleportCooldownTicks", this.teleportCooldownTicks);
		tag.m_128405_("CrossDimensionTransferTicks", this.crossDimensionTransferTicks);
		tag.m_128405_("CurrentLevel", this.currentLevel);
		tag.m_128405_("StuckTicks", this.stuckTicks);
		tag.m_128347_("LastHunterX", this.lastHunterX);
		tag.m_128347_("LastHunterY", this.lastHunterY);
		tag.m_128347_("LastHunterZ", this.lastHunterZ);
		if (this.hunterUuid != null) {
			tag.m_128362_("HunterUuid", this.hunterUuid);
		}
		if (this.trackedPlayerUuid != null) {
			tag.m_128362_("TrackedPlayerUuid", this.trackedPlayerUuid);
		}

		if (!this.remainingLives.isEmpty()) {
			ListTag entries = new ListTag();
			for (Map.Entry<UUID, Integer> entry : this.remainingLives.entrySet()) {
				CompoundTag lifeTag = new CompoundTag();
				lifeTag.m_128362_("Player", entry.getKey());
				lifeTag.m_128405_("Lives", entry.getValue());
				entries.add(lifeTag);
			}
			tag.m_128365_("RemainingLives", entries);
		}

		return tag;
	}
}
