/*
 * Static client copy of the Huggy survival mode status: update overwrites every field at once and
 * the getters read it back.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client;

public final class HuggySurvivalClientState {
    private static boolean active;
    private static int countdownTicks;
    private static int respawnDelayTicks;
    private static int levelTimerTicks;
    private static int currentLevel;
    private static int lives;

    private HuggySurvivalClientState() {
    }

    /**
     * Clamps the values so counters and lives are never negative and the level is at least 1; for
     * example, lives of -2 is stored as 0.
     */
    public static void update(boolean active, int countdownTicks, int respawnDelayTicks, int levelTimerTicks, int currentLevel, int lives) {
        HuggySurvivalClientState.active = active;
        HuggySurvivalClientState.countdownTicks = Math.max(0, countdownTicks);
        HuggySurvivalClientState.respawnDelayTicks = Math.max(0, respawnDelayTicks);
        HuggySurvivalClientState.levelTimerTicks = Math.max(0, levelTimerTicks);
        HuggySurvivalClientState.currentLevel = Math.max(1, currentLevel);
        HuggySurvivalClientState.lives = Math.max(0, lives);
    }

    /**
     * Resets to an inactive state with level 1 and every other counter at zero.
     */
    public static void clear() {
        update(false, 0, 0, 0, 1, 0);
    }

    /**
     * Returns the active flag, since there is no separate visibility field.
     */
    public static boolean isVisible() {
        return active;
    }

    public static int getCountdownTicks() {
        return countdownTicks;
    }

    public static int getRespawnDelayTicks() {
        return respawnDelayTicks;
    }

    public static int getLevelTimerTicks() {
        return levelTimerTicks;
    }

    public static int getCurrentLevel() {
        return currentLevel;
    }

    public static int getLives() {
        return lives;
    }
}
