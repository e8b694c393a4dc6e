/*
 * Tests the huggy survival mode end to end by toggling its game rules and advancing server ticks.
 * A countdown runs first, then a hunter Huggy is released near the player, and its level rises on
 * a timer and on hunter deaths. Hunter kills cost lives, running out of lives or having only
 * creative players ends the event, and a distant hunter is pulled back once a cooldown expires.
 * Each test reads the server-side HuggySurvivalState and the synced HuggySurvivalClientState.
 * Deaths are delivered by posting LivingDeathEvent on the Forge bus by hand. setUp builds a stone
 * floor and a full-health survival player at the test area, and tearDown puts the rules and player
 * back.
 */
package com.soldemex.poppyplaytimeprojectreawakening.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldemex.poppyplaytimeprojectreawakening.TestSupport;
import com.soldemex.poppyplaytimeprojectreawakening.client.HuggySurvivalClientState;
import com.soldemex.poppyplaytimeprojectreawakening.entity.HuggyWuggyEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** Huggy survival mode, driven by the huggySurvival game rule and server ticks. */
class HuggySurvivalManagerTest {
    private Launcher game;
    private ServerLevel level;
    private ServerPlayer player;
    private BlockPos centre;

    @BeforeEach
    void setUp() {
        game = TestSupport.game();
        level = game.level;
        player = game.player;
        centre = TestSupport.area();
        // The hunter is placed 8 to 22 blocks from the player: widen the floor to cover that ring.
        for (int x = -24; x <= 24; x++) {
            for (int z = -24; z <= 24; z++) {
                level.m_7731_(centre.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_(), 2);
            }
        }
        player.setGameMode(GameType.SURVIVAL);
        player.m_21153_(player.m_21233_());
        player.m_6034_(centre.m_123341_() + 0.5, centre.m_123342_(), centre.m_123343_() + 0.5);
    }

    @AfterEach
    void tearDown() {
        // Switching the rule off and then ticking once lets the manager end any running event and
        // remove its hunter before the next test. Without the tick, that hunter would stay in the
        // shared level.
        rule(false);
        game.tick(1);
        // Restores 3 lives, max level 8 and initial level 1, because tests change these and later
        // tests rely on those values.
        intRule(ModGameRules.HUGGY_SURVIVAL_LIVES, 3);
        intRule(ModGameRules.HUGGY_SURVIVAL_MAX_LEVEL, 8);
        intRule(ModGameRules.HUGGY_SURVIVAL_INITIAL_LEVEL, 1);
        player.messages.clear();
        player.m_6034_(0.5, 64.0, 0.5);
    }

    private void rule(boolean on) {
        level.m_46469_().m_46170_(ModGameRules.HUGGY_SURVIVAL_ENABLED).m_46246_(on, game.server);
    }

    private void intRule(GameRules.Key<GameRules.IntegerValue> key, int value) {
        level.m_46469_().m_46170_(key).m_151489_(value, game.server);
    }

    private HuggySurvivalState state() {
        return HuggySurvivalState.get(level);
    }

    private HuggyWuggyEntity hunter() {
        // Looks the hunter up by the UUID stored in the state. The result is null before release,
        // when no hunter UUID is stored.
        return (HuggyWuggyEntity) level.m_8791_(state().getHunterUuid());
    }

    /** Rule on, then the 600-tick countdown, after which the hunter is released. */
    private HuggyWuggyEntity startAndRelease() {
        // Callers that have already enabled the rule still get a full 600 ticks here, enough to
        // finish any countdown in progress.
        rule(true);
        game.tick(600);
        HuggyWuggyEntity hunter = hunter();
        assertNotNull(hunter);
        return hunter;
    }

    @Test
    void ruleOnCountsDown600TicksThenAddsHunterNearPlayerAndSyncs() {
        rule(true);
        game.tick(599);
        assertTrue(state().isCountdownActive());
        assertNull(state().getHunterUuid());
        assertTrue(HuggySurvivalClientState.isVisible());
        // One server tick of the 600 is still left, yet the client copy already reads 20.
        assertEquals(20, HuggySurvivalClientState.getCountdownTicks());

        game.tick(1);
        HuggyWuggyEntity hunter = hunter();
        assertNotNull(hunter);
        assertTrue(hunter.isHunterMode());
        assertEquals(1, hunter.getHunterLevel());
        double distance = Math.sqrt(hunter.m_20280_(player));
        // Allows for the 8 to 22 block placement ring plus slack for the half-block offsets of the
        // player and hunter positions.
        assertTrue(distance >= 7.5 && distance <= 23.5, "hunter at " + distance);
        assertEquals(player.m_20148_(), state().getTrackedPlayerUuid());
        assertEquals(0, HuggySurvivalClientState.getCountdownTicks());
        assertEquals(3, HuggySurvivalClientState.getLives());

        // Turning the rule off ends the event on the next tick and removes the hunter.
        rule(false);
        game.tick(1);
        assertFalse(state().isActive());
        assertTrue(hunter.m_213877_());
        assertFalse(HuggySurvivalClientState.isVisible());
    }

    @Test
    void levelTimerRaisesLevelUpToMaxRuleAndHunterFollows() {
        // An initial level of 12 above a max of 3 is clamped, so the first tick yields level 3.
        intRule(ModGameRules.HUGGY_SURVIVAL_INITIAL_LEVEL, 12);
        intRule(ModGameRules.HUGGY_SURVIVAL_MAX_LEVEL, 3);
        rule(true);
        game.tick(1);
        assertEquals(3, state().getCurrentLevel());

        // The rule stays on from the step above, so startAndRelease releases a hunter in the same
        // event with the max raised to 4.
        intRule(ModGameRules.HUGGY_SURVIVAL_MAX_LEVEL, 4);
        HuggyWuggyEntity hunter = startAndRelease();
        // Shortening the timer to 4 ticks makes the next level-up due within this test: level 3
        // goes to 4 and the timer restarts at the interval, within 2 ticks.
        state().setLevelTimerTicks(4);
        game.tick(4);
        assertEquals(4, state().getCurrentLevel());
        assertEquals(HuggySurvivalState.LEVEL_UP_INTERVAL_TICKS, state().getLevelTimerTicks(), 2);
        assertEquals(4, hunter.getHunterLevel());
        // Twenty more ticks give the client copy time to receive the new level.
        game.tick(20);
        assertEquals(4, HuggySurvivalClientState.getCurrentLevel());

        // At the max level the timer restarts but the level stays.
        state().setLevelTimerTicks(4);
        game.tick(4);
        assertEquals(4, state().getCurrentLevel());
    }

    @Test
    void hunterDeathRaisesLevelAndNewHunterComesAfterTheDelay() {
        HuggyWuggyEntity first = startAndRelease();
        // A death caused by the player counts as a hunter kill and raises the level from 1 to 2.
        // The event is only posted here, so the test removes the entity itself.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(first, new DamageSource("player", player, player, false)));
        first.m_146870_();
        assertEquals(2, state().getCurrentLevel());
        assertEquals(HuggySurvivalState.RESPAWN_DELAY_TICKS, HuggySurvivalClientState.getRespawnDelayTicks());

        // Four ticks before the respawn delay ends there is still no hunter. The last 4 ticks
        // bring a new one with a new UUID at the raised level.
        game.tick(HuggySurvivalState.RESPAWN_DELAY_TICKS - 4);
        assertNull(state().getHunterUuid());
        game.tick(4);
        HuggyWuggyEntity second = hunter();
        assertNotNull(second);
        assertNotEquals(first.m_20148_(), second.m_20148_());
        assertEquals(2, second.getHunterLevel());
    }

    @Test
    void onlyHunterKillsTakeLivesAndNoLivesLeftEndsTheEvent() {
        intRule(ModGameRules.HUGGY_SURVIVAL_LIVES, 2);
        HuggyWuggyEntity hunter = startAndRelease();

        // A fall death has no hunter as its source, so the stored lives stay at the rule's 2.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(player, new DamageSource("fall", null, null, true)));
        assertEquals(2, state().getLives(player.m_20148_(), 2));

        DamageSource byHunter = new DamageSource("mob", hunter, hunter, false);
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(player, byHunter));
        assertEquals(1, HuggySurvivalClientState.getLives());
        assertEquals("event.poppyplaytimenew.huggy_survival.lives_left[1]", player.messages.get(player.messages.size() - 1).getString());

        // The second hunter kill leaves 0 lives. Two ticks later the event is over, the rule has
        // been switched off and the hunter has been removed.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(player, byHunter));
        game.tick(2);
        assertFalse(state().isActive());
        assertFalse(level.m_46469_().m_46207_(ModGameRules.HUGGY_SURVIVAL_ENABLED));
        assertTrue(hunter.m_213877_());
    }

    @Test
    void creativeOnlyServerAtReleaseStopsTheEventAndClearsTheRule() {
        rule(true);
        game.tick(1);
        // The only player turns creative during the countdown. At release there is no survival
        // player to hunt, so the event stops and the rule is cleared.
        player.setGameMode(GameType.CREATIVE);
        game.tick(599);
        assertFalse(state().isActive());
        assertFalse(level.m_46469_().m_46207_(ModGameRules.HUGGY_SURVIVAL_ENABLED));
        player.setGameMode(GameType.SURVIVAL);
    }

    @Test
    void distantHunterIsRelocatedNearThePlayerOnlyOnceTheCooldownIsOver() {
        HuggyWuggyEntity hunter = startAndRelease();
        BlockPos far = centre.m_7918_(450, 0, 0);
        level.m_7731_(far.m_7495_(), Blocks.f_50069_.m_49966_(), 2);
        hunter.m_6034_(far.m_123341_() + 0.5, far.m_123342_(), far.m_123343_() + 0.5);
        // The cooldown exceeds the 2 ticks run next, so the hunter 450 blocks away stays beyond
        // 400 blocks, compared here as a squared distance.
        assertTrue(state().getTeleportCooldownTicks() > 10);
        game.tick(2);
        assertTrue(hunter.m_20280_(player) > 400 * 400);

        // With the cooldown at 0, the next ticks move the hunter back within the placement ring
        // and restart the cooldown at the NORMAL difficulty interval.
        state().setTeleportCooldownTicks(0);
        game.tick(2);
        double distance = Math.sqrt(hunter.m_20280_(player));
        assertTrue(distance <= 23.5, "hunter at " + distance);
        assertEquals(HuggySurvivalDifficulty.NORMAL.getTeleportIntervalTicks(), state().getTeleportCooldownTicks(), 2);
    }
}
