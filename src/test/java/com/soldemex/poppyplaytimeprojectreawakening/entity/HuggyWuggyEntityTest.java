/*
 * Tests Huggy Wuggy's behaviour in the live test level. Each test spawns one Huggy as from a spawn
 * egg, places the player with put, and sometimes builds a stone wall. It then ticks the game and
 * checks targeting, dash, screech and jumpscare, animation clips, sequence modes and damage. The
 * director tests drive the poppydev huggy command by the Huggy's id and read progress from the
 * MapDirector compound in its persistent data. The player and level come from TestSupport, so
 * reset returns the player to survival, clears its effects, refills its health, zeroes its motion
 * and moves it back to playerHome after every test.
 */
package com.soldemex.poppyplaytimeprojectreawakening.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.BooleanSupplier;

import com.soldemex.poppyplaytimeprojectreawakening.TestSupport;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** Huggy Wuggy's AI and the map director, from a spawn-egg spawn and the level's entity ticks. */
class HuggyWuggyEntityTest {
    private final Launcher game = TestSupport.game();
    /**
     * Captured when the test instance is built, before the test moves the player, so reset can
     * send it back there.
     */
    private final Vec3 playerHome = game.player.m_20182_();
    private HuggyWuggyEntity huggy;

    @AfterEach
    void reset() {
        if (huggy != null) {
            huggy.m_146870_();
        }
        game.player.m_8127_();
        game.player.setGameMode(GameType.SURVIVAL);
        game.player.m_20260_(false);
        game.player.m_6858_(false);
        game.player.activeEffects().clear();
        game.player.m_21153_(game.player.m_21233_());
        game.player.m_20256_(Vec3.f_82478_);
        game.player.m_6021_(playerHome.f_82479_, playerHome.f_82480_, playerHome.f_82481_);
    }

    private HuggyWuggyEntity spawn(BlockPos pos) {
        if (huggy != null) {
            huggy.m_146870_();
        }
        huggy = ModEntities.HUGGY_WUGGY.get().m_20592_(game.level, ItemStack.f_41583_, game.player, pos,
                MobSpawnType.SPAWN_EGG, true, false);
        // The spawn must succeed; the tests use huggy without further null checks.
        assertNotNull(huggy);
        return huggy;
    }

    private void put(BlockPos floor, double dx, double dz) {
        // Centres the player on floor's column, offset by (dx, dz), always at y 64; put(c, 0, 5)
        // stands it 5 blocks along z from a Huggy spawned at c.
        game.player.m_6021_(floor.m_123341_() + 0.5 + dx, 64, floor.m_123343_() + 0.5 + dz);
    }

    private boolean tickUntil(int max, BooleanSupplier done) {
        // done is checked before each tick, so a condition already true costs no ticks; after max
        // ticks the last check decides.
        for (int i = 0; i < max; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            game.tick(1);
        }
        return done.getAsBoolean();
    }

    private void wall(BlockPos c, int dz, int height) {
        // A stone wall 15 blocks wide (x from -7 to 7) at z offset dz, height blocks tall from the
        // area's level.
        for (int x = -7; x <= 7; x++) {
            for (int y = 0; y < height; y++) {
                game.level.m_7731_(c.m_7918_(x, y, dz), Blocks.f_50069_.m_49966_(), 3);
            }
        }
    }

    @Test
    void spawnedHuggyTargetsSurvivalPlayerDashesAndJumpscaresIt() {
        BlockPos c = TestSupport.area();
        put(c, 0, 5);
        spawn(c);
        // A one-element array lets the lambda record across ticks whether a dash was ever active,
        // since a captured local must be effectively final.
        boolean[] dashed = {false};
        assertTrue(tickUntil(60, () -> {
            dashed[0] |= huggy.isSpecialAttackActive();
            return game.player.m_20202_() == huggy;
        }), "the captive rides the Huggy");
        assertEquals(game.player, huggy.m_5448_());
        assertTrue(dashed[0], "a target 5 blocks away is dashed at");
        assertTrue(huggy.isJumpscareActive());
        assertEquals(HuggyWuggyEntity.ANIMATION_JUMPSCARE, huggy.getActiveAnimationClip());
        // Thirty more ticks carry the jumpscare to its end.
        game.tick(30);
        assertNull(game.player.m_20202_(), "released when the jumpscare ends");
        assertEquals(0.0F, game.player.m_21223_(), "28 damage kills an unarmoured player");
    }

    @Test
    void hunterLevelOneOnlyMeleesAndLetsCreativePlayersBe() {
        BlockPos c = TestSupport.area();
        put(c, 0, 2.5);
        // In hunter mode with the player 2.5 blocks away, the first damage seen must be a single
        // melee hit.
        spawn(c).setHunterMode(true);
        assertTrue(tickUntil(60, () -> game.player.m_21223_() < 20.0F));
        assertEquals(13.0F, game.player.m_21223_(), 1.0E-4, "one 7-point melee hit, no jumpscare");
        assertNull(game.player.m_20202_());
        assertFalse(huggy.isSpecialAttackActive());

        game.player.setGameMode(GameType.CREATIVE);
        // Health is refilled so the check below shows no damage taken in creative.
        game.player.m_21153_(20.0F);
        game.tick(40);
        assertNull(huggy.m_5448_(), "a creative player is dropped as target");
        assertEquals(20.0F, game.player.m_21223_());
    }

    @Test
    void aDashWhileTheJumpscareCoolsDownHitsOnceAndEnds() {
        BlockPos c = TestSupport.area();
        put(c, 0, 5);
        spawn(c);
        // The Huggy is saved to a tag, JumpscareCooldown is set to 240 there, and the tag is
        // loaded back, so the dash happens while the jumpscare is cooling down.
        CompoundTag saved = new CompoundTag();
        huggy.m_7380_(saved);
        saved.m_128405_("JumpscareCooldown", 240);
        huggy.m_7378_(saved);
        boolean[] dashed = {false};
        // The |= keeps dashed true once seen; the wait ends at the first damage after a dash.
        assertTrue(tickUntil(60, () -> (dashed[0] |= huggy.isSpecialAttackActive()) && game.player.m_21223_() < 20.0F));
        assertFalse(huggy.isSpecialAttackActive(), "the hit ends the dash");
        assertNull(game.player.m_20202_());
    }

    @Test
    void farTargetIsScreechedAtUntilSightIsLost() {
        BlockPos c = TestSupport.area();
        put(c, 0, 7.5);
        spawn(c);
        // The player is picked as target on a random tenth of the ticks, so the wait allows a late pick.
        assertTrue(tickUntil(100, huggy::isScreechActive));
        // Position is taken once the screech has started, and must stay within 0.05 ten ticks
        // later.
        Vec3 at = huggy.m_20182_();
        game.tick(10);
        assertTrue(huggy.isScreechActive());
        assertEquals(0.0, huggy.m_20182_().m_82554_(at), 0.05, "it stands still while screeching");
        assertEquals(HuggyWuggyEntity.ANIMATION_SCREECH, huggy.getActiveAnimationClip());

        // A 7-high wall at z offset 4 stands between the Huggy at c and the player at z 7.5.
        wall(c, 4, 7);
        game.tick(2);
        assertFalse(huggy.isScreechActive(), "lost sight ends the screech");
    }

    @Test
    void unseenTargetIsFollowedByItsFootstepsUnlessSneaking() {
        assertTrue(headsForHeardCell(false), "sprinting steps are heard through the wall");
        assertFalse(headsForHeardCell(true), "sneaking makes no sound");
    }

    /**
     * A hunter sees the player at (-2.5, 4.5), loses sight behind a wall while the player sprints on at (2.5, 4.5);
     * whether it then searches the heard 2x2 cell (centre 3, 5).
     */
    private boolean headsForHeardCell(boolean sneaking) {
        BlockPos c = TestSupport.area();
        BlockPos heard = c.m_7918_(3, 0, 5);
        // Set once the Huggy's path target matches the heard cell on any of the 30 ticks.
        boolean headed = false;
        put(c, -3, 4);
        spawn(c).setHunterMode(true);
        assertTrue(tickUntil(200, () -> huggy.m_5448_() != null));
        // Footsteps are checked on ticks divisible by 10: make the first one the next tick, before the Huggy has
        // walked along the wall to where two wall blocks muffle them (target pick-up time is random).
        huggy.f_19797_ += 9 - huggy.f_19797_ % 10;
        // The wall at z offset 2 runs between the Huggy and the player at z 4.5.
        wall(c, 2, 7);
        game.player.m_20260_(sneaking);
        game.player.m_6858_(!sneaking);
        // Each tick the player is put back at (2.5, 4.5) with 0.3 x motion, so it keeps moving
        // without leaving the spot.
        for (int i = 0; i < 30; i++) {
            put(c, 2, 4);
            game.player.m_20334_(0.3, 0.0, 0.0);
            game.tick(1);
            headed |= huggy.m_21573_().path() != null && huggy.m_21573_().path().target.equals(heard);
        }
        // The target is held throughout, so the two runs differ only in whether the heard cell was
        // searched.
        assertEquals(game.player, huggy.m_5448_());
        return headed;
    }

    @Test
    void longFallEndsInLandingRecoveryThatRefusesHits() {
        game.player.setGameMode(GameType.CREATIVE);
        BlockPos c = TestSupport.area();
        // A drop from 2 above the area; eight ticks later no sequence may have started.
        spawn(c.m_7918_(0, 2, 0));
        game.tick(8);
        assertEquals(0, huggy.getSequenceMode(), "a 2-block drop is no fall");

        // A second spawn 5 above at offset (3, 3) must show the falling clip, then land into
        // sequence mode 5.
        spawn(c.m_7918_(3, 5, 3));
        assertTrue(tickUntil(20, () -> huggy.getActiveAnimationClip() == HuggyWuggyEntity.ANIMATION_FALLING));
        assertTrue(tickUntil(30, () -> huggy.getSequenceMode() != 0));
        assertEquals(5, huggy.getSequenceMode(), "landing recovery");
        // During recovery a 5-point hit from the player is refused.
        assertFalse(huggy.m_6469_(huggy.m_269291_().m_269104_(game.player, game.player), 5.0F));
        // After 44 more ticks the recovery has ended.
        game.tick(44);
        assertEquals(0, huggy.getSequenceMode());
    }

    @Test
    void blockedHuggyBreaksTheWallIntoDebris() {
        BlockPos c = TestSupport.area();
        put(c, 0, 6);
        wall(c, 3, 2);
        spawn(c).setHunterMode(true);
        BlockPos low = c.m_7918_(0, 0, 3);
        // The low wall block at z offset 3 is polled for up to 400 ticks, then debris is searched
        // within 3 blocks of it.
        assertTrue(tickUntil(400, () -> game.level.m_46859_(low)), "the block in its way is broken");
        List<BrokenBlockDebrisEntity> debris = game.level.m_6443_(BrokenBlockDebrisEntity.class,
                new AABB(low).m_82400_(3.0), e -> true);
        assertFalse(debris.isEmpty());
        // The debris must hold stone and be set to come back as a block.
        assertTrue(debris.get(0).getBlockState().m_60713_(Blocks.f_50069_));
        assertTrue(debris.get(0).shouldRestoreAsBlock());
    }

    @Test
    void lethalHitRevivesOnceAndTheSecondEndsIt() {
        game.player.setGameMode(GameType.CREATIVE);
        BlockPos c = TestSupport.area();
        spawn(c);
        game.tick(2);
        var hit = huggy.m_269291_().m_269104_(game.player, game.player);
        // 5000 is far above its health, so the hit is lethal and starts the revive instead of a
        // death.
        assertTrue(huggy.m_6469_(hit, 5000.0F));
        assertEquals(1, huggy.getSequenceMode(), "revive starts");
        assertTrue(huggy.isWitheredTexture());
        assertTrue(huggy.m_6084_());
        assertFalse(huggy.m_6469_(hit, 5000.0F), "hits are refused during the sequence");
        // 260 ticks cover the revive; afterwards health is back at 800 and the one revive is used
        // up.
        game.tick(260);
        assertEquals(0, huggy.getSequenceMode());
        assertTrue(huggy.hasRevivedOnce());
        assertEquals(800.0F, huggy.m_21223_());

        // The same hit now starts sequence mode 4; removal comes exactly 30 ticks later, checked
        // at 29 and then at 30.
        assertTrue(huggy.m_6469_(hit, 5000.0F));
        assertEquals(4, huggy.getSequenceMode(), "final death");
        game.tick(29);
        assertFalse(huggy.m_213877_());
        game.tick(1);
        assertTrue(huggy.m_213877_(), "removed when the death animation ends");
    }

    // ---- map director ----

    private int poppydev(String args) {
        // Addresses this Huggy by id; tests read a return of 1 as accepted and 0 as refused.
        return game.runCommand("poppydev huggy " + huggy.m_20148_() + " " + args);
    }

    @Test
    void routeModeWalksTheNodesInOrder() {
        BlockPos c = TestSupport.area();
        put(c, 0, 3);
        spawn(c);
        // x is the area's column centre, so the nodes are (x+5, 64, 0.5) and then (x+5, 64, -5.5).
        double x = c.m_123341_() + 0.5;
        assertEquals(1, poppydev("route add " + (x + 5) + " 64 0.5"));
        assertEquals(1, poppydev("route add " + (x + 5) + " 64 -5.5"));
        assertEquals(1, poppydev("mode route"));
        // Index reaching 2 marks the end of this two-node route; the Huggy must then be within 0.8
        // of the last node.
        assertTrue(tickUntil(400, () -> huggy.getPersistentData().m_128469_("MapDirector").m_128451_("Index") == 2));
        assertTrue(huggy.m_20182_().m_82554_(new Vec3(x + 5, 64, -5.5)) < 0.8);
        assertNull(huggy.m_5448_(), "the director keeps it off the nearby player");
        assertEquals(20.0F, game.player.m_21223_());
        // Moving less than 0.3 over 20 more ticks shows the route has stopped.
        Vec3 at = huggy.m_20182_();
        game.tick(20);
        assertTrue(huggy.m_20182_().m_82554_(at) < 0.3, "a finished route without loop stops");
    }

    @Test
    void loopedRouteWaitsAtNodesAndWrapsAround() {
        game.player.setGameMode(GameType.CREATIVE);
        BlockPos c = TestSupport.area();
        spawn(c);
        double x = c.m_123341_() + 0.5;
        poppydev("route add " + (x + 3) + " 64 0.5");
        poppydev("route add " + x + " 64 0.5");
        poppydev("loop true");
        // Each node holds the Huggy for 40 ticks, which the 30 still ticks after Index turns 1
        // check.
        poppydev("wait 40");
        poppydev("mode route");
        assertTrue(tickUntil(200, () -> huggy.getPersistentData().m_128469_("MapDirector").m_128451_("Index") == 1));
        Vec3 at = huggy.m_20182_();
        game.tick(30);
        assertTrue(huggy.m_20182_().m_82554_(at) < 0.3, "waits 40 ticks at the node");
        // Index 0 together with x beyond x+2 shows it wrapped round to the first node at x+3.
        assertTrue(tickUntil(300, () -> huggy.getPersistentData().m_128469_("MapDirector").m_128451_("Index") == 0
                && huggy.m_20182_().f_82479_ > x + 2), "back to the first node after the last");
    }

    @Test
    void frozenHuggyIgnoresThePlayerBesideIt() {
        BlockPos c = TestSupport.area();
        put(c, 0, 2.5);
        spawn(c);
        assertEquals(1, poppydev("mode frozen"));
        Vec3 at = huggy.m_20182_();
        game.tick(60);
        assertNull(huggy.m_5448_());
        assertEquals(20.0F, game.player.m_21223_());
        assertTrue(huggy.m_20182_().m_82554_(at) < 0.01);
        assertEquals(0, poppydev("mode sleep"), "an unknown mode is refused");

        // Back in normal mode the usual AI runs again; either damage or the player riding the
        // Huggy counts as an attack.
        assertEquals(1, poppydev("mode normal"));
        assertTrue(tickUntil(60, () -> game.player.m_21223_() < 20.0F || game.player.m_20202_() == huggy),
                "back to normal it attacks");
    }
}
