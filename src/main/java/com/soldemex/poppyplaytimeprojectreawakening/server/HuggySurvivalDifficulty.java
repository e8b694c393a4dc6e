/*
 * Lists the three survival difficulties. Each carries a numeric id, a translation key suffix,
 * health, damage and armor scale factors, and a teleport interval in ticks. fromId maps a stored
 * id back to a constant, falling back to NORMAL for unknown ids, and next cycles through the
 * constants. NORMAL is 1.0 on every scale.
 */
package com.soldemex.poppyplaytimeprojectreawakening.server;

public enum HuggySurvivalDifficulty {
    /**
     * The intervals of 440, 320 and 220 ticks are 22, 16 and 11 seconds; 0.82 without D is still a
     * double.
     */
    EASY(0, "easy", 0.82, 0.84D, 0.85D, 440),
    NORMAL(1, "normal", 1.0, 1.0D, 1.0D, 320),
    HARD(2, "hard", 1.18D, 1.12D, 1.18D, 220);

    private final int id;
    private final String key;
    private final double healthScale;
    private final double damageScale;
    private final double armorScale;
    private final int teleportIntervalTicks;

    HuggySurvivalDifficulty(int id, String key, double healthScale, double damageScale, double armorScale, int teleportIntervalTicks) {
        this.id = id;
        this.key = key;
        this.healthScale = healthScale;
        this.damageScale = damageScale;
        this.armorScale = armorScale;
        this.teleportIntervalTicks = teleportIntervalTicks;
    }

    public int getId() {
        return id;
    }

    public String getTranslationKey() {
        return "screen.poppyplaytimenew.event_tool.difficulty." + key;
    }

    public double getHealthScale() {
        return healthScale;
    }

    public double getDamageScale() {
        return damageScale;
    }

    public double getArmorScale() {
        return armorScale;
    }

    public int getTeleportIntervalTicks() {
        return teleportIntervalTicks;
    }

    public HuggySurvivalDifficulty next() {
        // The modulo wraps HARD back to EASY: (2 + 1) % 3 = 0.
        return values()[(ordinal() + 1) % values().length];
    }

    public static HuggySurvivalDifficulty fromId(int id) {
        for (HuggySurvivalDifficulty difficulty : values()) {
            if (difficulty.id == id) {
                return difficulty;
            }
        }
        return NORMAL;
    }
}
