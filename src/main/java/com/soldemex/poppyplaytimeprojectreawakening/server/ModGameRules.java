/*
 * Registers the game rules that control the hunter's natural spawning, wall breaking and
 * aggression, and the survival round's settings. Registration happens in the static initializers,
 * so calling the empty init only forces the class to load before the rules are needed.
 */
package com.soldemex.poppyplaytimeprojectreawakening.server;

import net.minecraft.world.level.GameRules;

public final class ModGameRules {
	/**
	 * Natural spawning is filed under the spawning category; all the other rules are in the mobs
	 * category.
	 */
	public static final GameRules.Key<GameRules.BooleanValue> HUGGY_NATURAL_SPAWN =
			GameRules.m_46189_("huggyNaturalSpawn", GameRules.Category.SPAWNING, GameRules.BooleanValue.m_46250_(false));
	public static final GameRules.Key<GameRules.BooleanValue> HUGGY_CAN_BREAK_WALLS =
			GameRules.m_46189_("huggyCanBreakWalls", GameRules.Category.MOBS, GameRules.BooleanValue.m_46250_(true));
	public static final GameRules.Key<GameRules.IntegerValue> HUGGY_BREAK_AGGRESSION =
			GameRules.m_46189_("huggyBreakAggression", GameRules.Category.MOBS, GameRules.IntegerValue.m_46312_(4));
	/**
	 * The survival rules default to off, difficulty 1, 3 lives, stopping when the dragon dies, a
	 * starting level of 1 and a maximum of 8. HuggySurvivalState clamps both lives and levels to
	 * at least 1 on its side.
	 */
	public static final GameRules.Key<GameRules.BooleanValue> HUGGY_SURVIVAL_ENABLED =
			GameRules.m_46189_("huggySurvival", GameRules.Category.MOBS, GameRules.BooleanValue.m_46250_(false));
	public static final GameRules.Key<GameRules.IntegerValue> HUGGY_SURVIVAL_DIFFICULTY =
			GameRules.m_46189_("huggySurvivalDifficulty", GameRules.Category.MOBS, GameRules.IntegerValue.m_46312_(1));
	public static final GameRules.Key<GameRules.IntegerValue> HUGGY_SURVIVAL_LIVES =
			GameRules.m_46189_("huggySurvivalLives", GameRules.Category.MOBS, GameRules.IntegerValue.m_46312_(3));
	public static final GameRules.Key<GameRules.BooleanValue> HUGGY_SURVIVAL_STOP_ON_DRAGON =
			GameRules.m_46189_("huggySurvivalStopOnDragonDeath", GameRules.Category.MOBS, GameRules.BooleanValue.m_46250_(true));
	public static final GameRules.Key<GameRules.IntegerValue> HUGGY_SURVIVAL_INITIAL_LEVEL =
			GameRules.m_46189_("huggySurvivalInitialLevel", GameRules.Category.MOBS, GameRules.IntegerValue.m_46312_(1));
	public static final GameRules.Key<GameRules.IntegerValue> HUGGY_SURVIVAL_MAX_LEVEL =
			GameRules.m_46189_("huggySurvivalMaxLevel", GameRules.Category.MOBS, GameRules.IntegerValue.m_46312_(8));

	private ModGameRules() {
	}

	public static void init() {
	}
}
