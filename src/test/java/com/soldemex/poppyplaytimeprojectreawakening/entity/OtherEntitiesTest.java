/*
 * Tests the statue, the grabpack player mobs, the flare projectile and the broken block debris by
 * putting each into the shared game world, advancing it tick by tick, and checking health, motion,
 * blocks, effects and equipment. Every test works on the one `game` harness and its player, so
 * `reset` runs after each test: it removes whatever entity `spawned` holds and puts the player
 * back to survival, with its chest slot, effects and other state reset and its position returned
 * to `playerHome`. Mobs go through `spawn`, which records them for that cleanup; entities built
 * another way are assigned to `spawned` by hand. `tickUntil` waits for a condition up to a tick
 * ceiling instead of for a fixed count.
 */
package com.soldemex.poppyplaytimeprojectreawakening.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;

import com.soldemex.poppyplaytimeprojectreawakening.TestSupport;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModEffects;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModEntities;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** The statue, grabpack player mobs, flare and broken block debris, each from its spawn and the entity ticks. */
class OtherEntitiesTest {
    /**
     * The harness from TestSupport; `reset` undoes what each test did to its player so the next
     * test starts from the same state.
     */
    private final Launcher game = TestSupport.game();
    /**
     * JUnit builds a new instance for each test method, so this is read before the test moves the
     * player, and `reset` moves the player back here.
     */
    private final Vec3 playerHome = game.player.m_20182_();
    /**
     * Only the last entity assigned here is removed in `reset`; it stays null when a test creates
     * nothing.
     */
    private net.minecraft.world.entity.Entity spawned;

    @AfterEach
    void reset() {
        // Null when the test created no entity, so cleanup must skip the removal.
        if (spawned != null) {
            spawned.m_146870_();
        }
        game.player.setGameMode(GameType.SURVIVAL);
        game.player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        game.player.activeEffects().clear();
        game.player.m_21153_(game.player.m_21233_());
        game.player.m_20254_(0);
        game.player.m_20256_(Vec3.f_82478_);
        game.player.m_6021_(playerHome.f_82479_, playerHome.f_82480_, playerHome.f_82481_);
    }

    /**
     * Creates the mob through the entity type's spawn call, with the player as spawner and
     * SPAWN_EGG as the reason, fails the test at once if nothing came back, and records the mob
     * for cleanup.
     */
    private <T extends Mob> T spawn(EntityType<T> type, BlockPos pos) {
        T mob = type.m_20592_(game.level, ItemStack.f_41583_, game.player, pos, MobSpawnType.SPAWN_EGG, true, false);
        assertNotNull(mob);
        spawned = mob;
        return mob;
    }

    /**
     * Checks `done` before every tick and once more at the end, so a condition met on the last
     * tick still counts. Example: max 10 with `done` turning true after 3 ticks runs 3 ticks and
     * returns true; a condition that is already true runs no ticks at all.
     */
    private boolean tickUntil(int max, BooleanSupplier done) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) {
            game.tick(1);
        }
        return done.getAsBoolean();
    }

    // ---- statue ----

    @Test
    void statueKeepsItsSpawnYawAndOnlyACreativeHitRemovesIt() {
        BlockPos c = TestSupport.area();
        StatueHuggyEntity statue = spawn(ModEntities.STATUE_HUGGY.get(), c);
        float yaw = statue.m_146908_();
        Vec3 at = statue.m_20182_();
        // The yaw is offset by 90 and a motion of (1, 0.5, 0) is applied; three ticks later the
        // yaw must match the spawn yaw within 0.001 and the position must not have moved.
        statue.m_146922_(yaw + 90.0F);
        statue.m_5997_(1.0, 0.5, 0.0);
        game.tick(3);
        assertEquals(yaw, statue.m_146908_(), 1.0E-3);
        assertEquals(at, statue.m_20182_());

        // Both hits of 50 are refused while the player is in survival, and neither removes the
        // statue.
        assertFalse(statue.m_6469_(statue.m_269291_().m_269104_(game.player, game.player), 50.0F));
        assertFalse(statue.m_6469_(statue.m_269291_().m_287172_(), 50.0F));
        assertFalse(statue.m_213877_(), "survival and other damage are ignored");
        // Only once the player is in creative does a hit of just 1 get through and remove the
        // statue.
        game.player.setGameMode(GameType.CREATIVE);
        assertTrue(statue.m_6469_(statue.m_269291_().m_269104_(game.player, game.player), 1.0F));
        assertTrue(statue.m_213877_());
    }

    // ---- grabpack player mobs ----

    @Test
    void creativeGrabpackPlayerShocksTheGrabpackWearerThatHitIt() {
        BlockPos c = TestSupport.area();
        // A GRABPACK_2 in the player's chest slot makes the player a grabpack wearer, which the
        // shock in this test depends on.
        game.player.m_6021_(c.m_123341_() + 0.5, 64, 5.5);
        game.player.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.GRABPACK_2.get()));
        AbstractGrabpackPlayerEntity mob = spawn(ModEntities.CREATIVE_PLAYER.get(), c);
        // The creative player mob spawns already wearing a creative grabpack with a green right
        // module and a magnet.
        ItemStack pack = mob.m_6844_(EquipmentSlot.CHEST);
        assertTrue(pack.m_150930_(ModItems.CREATIVE_GRABPACK.get()));
        assertTrue(GrabpackData.hasRightModuleColor(pack, GrabpackModuleColor.GREEN));
        assertTrue(GrabpackData.hasMagnetModule(pack));
        // Five idle ticks must leave the player at 20 health, since the mob only answers a hit.
        game.tick(5);
        assertEquals(20.0F, game.player.m_21223_(), "it does not seek players out");

        // One tick after the player's hit of 1, health goes from 20 to 13, a short circuit of
        // amplifier 0 is on the player, and a vanilla effect is applied too.
        mob.m_6469_(mob.m_269291_().m_269104_(game.player, game.player), 1.0F);
        game.tick(1);
        assertEquals(13.0F, game.player.m_21223_(), 1.0E-4, "7 shock damage to a grabpack wearer");
        assertEquals(0, game.player.m_21124_(ModEffects.GRABPACK_SHORT_CIRCUIT.get()).m_19564_());
        assertNotNull(game.player.m_21124_(MobEffects.f_19597_));
        // The green charge is spent by the shock, yet the right hand is still shown as green.
        assertFalse(mob.isGreenCharged());
        assertEquals(GrabpackModuleColor.GREEN, mob.getRightVisualModule());
    }

    @Test
    void lowHealthCreativeGrabpackPlayerOverloadsOnceAndFallsBackToPurple() {
        BlockPos c = TestSupport.area();
        game.player.m_6021_(c.m_123341_() + 0.5, 64, 5.5);
        game.player.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.GRABPACK_2.get()));
        AbstractGrabpackPlayerEntity mob = spawn(ModEntities.CREATIVE_PLAYER.get(), c);
        // At 10 health the mob answers the same hit with an overload: 20 - 14 = 6 health on the
        // player and a short circuit of amplifier 1.
        mob.m_21153_(10.0F);
        mob.m_6469_(mob.m_269291_().m_269104_(game.player, game.player), 1.0F);
        game.tick(1);
        assertEquals(6.0F, game.player.m_21223_(), 1.0E-4, "14 overload damage");
        assertEquals(1, game.player.m_21124_(ModEffects.GRABPACK_SHORT_CIRCUIT.get()).m_19564_());
        ItemStack pack = mob.m_6844_(EquipmentSlot.CHEST);
        // The overload takes the green module off the mob's pack, and five more ticks of loadout
        // upkeep must not fit it again.
        assertFalse(GrabpackData.hasRightModuleColor(pack, GrabpackModuleColor.GREEN));
        game.tick(5);
        assertFalse(GrabpackData.hasRightModuleColor(mob.m_6844_(EquipmentSlot.CHEST), GrabpackModuleColor.GREEN),
                "the loadout upkeep does not give green back");
    }

    @Test
    void grabpackPlayerPullsItselfUpByAHandleTowardAHigherTarget() {
        BlockPos c = TestSupport.area();
        // A stone block with the player placed over it makes the target higher than the mob; the
        // HANDLE two blocks over and three up is what the mob pulls itself up by.
        game.level.m_7731_(c.m_7918_(4, 2, 0), Blocks.f_50069_.m_49966_(), 3);
        game.player.m_6021_(c.m_123341_() + 4.5, 67, 0.5);
        game.level.m_7731_(c.m_7918_(2, 3, 0), ModBlocks.HANDLE.get().m_49966_(), 3);
        AbstractGrabpackPlayerEntity mob = spawn(ModEntities.PLAYER.get(), c);
        ItemStack pack = mob.m_6844_(EquipmentSlot.CHEST);
        assertTrue(pack.m_150930_(ModItems.GRABPACK_2.get()));
        assertFalse(GrabpackData.hasRightModuleColor(pack, GrabpackModuleColor.GREEN));
        // With the chest slot emptied, one tick must be enough for the mob to wear a grabpack
        // again.
        mob.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        game.tick(1);
        assertTrue(GrabpackData.isGrabpack(mob.m_6844_(EquipmentSlot.CHEST)), "the loadout is put back");

        // The hit makes the player the target; within 10 ticks the mob's vertical motion must
        // reach 0.5.
        mob.m_6469_(mob.m_269291_().m_269104_(game.player, game.player), 1.0F);
        assertTrue(tickUntil(10, () -> mob.m_20184_().f_82480_ >= 0.5), "pulled upward");
        assertEquals(GrabpackModuleColor.RED, mob.getRightVisualModule());
        assertTrue(mob.getRightVisualSide().active());
        // Health is read after the pull and must be unchanged 40 ticks later, once the mob has
        // come down.
        float health = mob.m_21223_();
        game.tick(40);
        assertEquals(health, mob.m_21223_(), "no fall damage after the pull");
    }

    @Test
    void grabpackPlayerLaunchesFromANearbyJumpPadTowardAFarTarget() {
        BlockPos c = TestSupport.area();
        game.player.m_6021_(c.m_123341_() + 0.5, 64, 7.5);
        // The purple jump pad sits one block along x from the spawn point.
        game.level.m_7731_(c.m_7918_(1, 0, 0), ModBlocks.PURPLE_JUMP_PAD.get().m_49966_(), 3);
        AbstractGrabpackPlayerEntity mob = spawn(ModEntities.PLAYER.get(), c);
        // The player is moved 8 further along z after the spawn, so the target is far away when
        // the hit makes it one.
        game.player.m_6021_(c.m_123341_() + 0.5, 64, 7.5 + 8);
        mob.m_6469_(mob.m_269291_().m_269104_(game.player, game.player), 1.0F);
        // Within 20 ticks the vertical motion must pass 0.9 with the purple module shown; health
        // is then checked over 60 ticks of flight and landing.
        assertTrue(tickUntil(20, () -> mob.m_20184_().f_82480_ > 0.9), "launched by the pad");
        assertEquals(GrabpackModuleColor.PURPLE, mob.getRightVisualModule());
        float health = mob.m_21223_();
        game.tick(60);
        assertEquals(health, mob.m_21223_(), "no fall damage after the launch");
    }

    // ---- flare ----

    @Test
    void flareCarriesALightBouncesAndRemovesTheLightWhenItEnds() {
        BlockPos c = TestSupport.area();
        // Built without `spawn`, so it is assigned to `spawned` by hand for cleanup.
        FlareProjectileEntity flare = ModEntities.FLARE_PROJECTILE.get().m_20615_(game.level);
        spawned = flare;
        // Placed at height 66.5 and moving down and along x, so it reaches the floor within a few
        // ticks.
        flare.m_6034_(c.m_123341_() + 0.5, 66.5, 0.5);
        flare.m_20334_(0.2, -0.4, 0.0);
        game.level.m_7967_(flare);
        game.tick(2);
        BlockPos lit = flare.m_20183_();
        assertTrue(game.level.m_8055_(lit).m_60713_(Blocks.f_152480_), "a light block where it flies");
        // A one-element array lets the lambda keep a flag; `|=` latches it, so `tickUntil` stops
        // at the first tick with upward motion.
        boolean[] bounced = {false};
        tickUntil(20, () -> bounced[0] |= flare.m_20184_().f_82480_ > 0.0);
        assertTrue(bounced[0], "it bounces off the floor");
        assertTrue(flare.m_20186_() >= 64.0);
        // The flare must be removed within 200 more ticks, and the block at its last position must
        // then be air.
        assertTrue(tickUntil(200, flare::m_213877_), "it ends after 200 ticks");
        assertTrue(game.level.m_8055_(flare.m_20183_()).m_60795_(), "and takes its light away");
    }

    @Test
    void flareHurtsAndIgnitesWhatItHitsButNotItsOwnerAndLeavesNoLight() {
        BlockPos c = TestSupport.area();
        game.player.m_6021_(c.m_123341_() + 3.5, 64, 0.5);
        // The player is passed as the owner; it stands 3 blocks along x from the flare, which
        // moves 0.5 along x each tick.
        FlareProjectileEntity flare = new FlareProjectileEntity(game.level, game.player);
        spawned = flare;
        flare.m_6034_(c.m_123341_() + 0.5, 65.0, 0.5);
        flare.m_20334_(0.5, 0.0, 0.0);
        game.level.m_7967_(flare);
        // Twelve ticks carry the flare along x through the owner's position; it must still exist
        // and the owner must still be at 20 health.
        game.tick(12);
        assertFalse(flare.m_213877_(), "a flare flying back through its owner carries on");
        assertEquals(20.0F, game.player.m_21223_(), "the owner is not hurt");

        // After the call with null the flare is set 0.5 blocks short of the player and moving
        // toward it.
        flare.m_5602_(null);
        flare.m_6034_(c.m_123341_() + 3.0, 65.0, 0.5);
        flare.m_20334_(0.5, 0.0, 0.0);
        // Sets the counter so the next tick is the even one the hit must land on, as the message
        // of the next assertion states.
        flare.f_19797_ = 1;
        game.tick(1);
        assertTrue(flare.m_213877_(), "it ends on the hit, on an even tick");
        // The hit does 3 damage (20 - 3 = 17) and sets the player on fire.
        assertEquals(17.0F, game.player.m_21223_(), 1.0E-4);
        assertTrue(game.player.fireTicks() > 0);
        // Checks the whole 7x7x7 cube around the flare's last position, from -3 to +3 on each
        // axis, for the light block.
        for (int x = -3; x <= 3; x++) {
            for (int y = -3; y <= 3; y++) {
                for (int z = -3; z <= 3; z++) {
                    assertFalse(game.level.m_8055_(flare.m_20183_().m_7918_(x, y, z)).m_60713_(Blocks.f_152480_), "no light is left");
                }
            }
        }
    }

    // ---- broken block debris ----

    @Test
    void debrisFallsAndRestoresItsBlockWhereItLands() {
        BlockPos c = TestSupport.area();
        BrokenBlockDebrisEntity debris = ModEntities.BROKEN_BLOCK_DEBRIS.get().m_20615_(game.level);
        spawned = debris;
        debris.m_6034_(c.m_123341_() + 0.5, 67.0, 0.5);
        game.level.m_7967_(debris);
        // Nothing sets a block on this debris, yet it must leave stone at `c` where it lands
        // within 50 ticks.
        assertTrue(tickUntil(50, debris::m_213877_));
        assertTrue(game.level.m_8055_(c).m_60713_(Blocks.f_50069_), "stone restored on the floor");

        // Not assigned to `spawned`; with block restore turned off it must leave only air where it
        // lands.
        BrokenBlockDebrisEntity door = ModEntities.BROKEN_BLOCK_DEBRIS.get().m_20615_(game.level);
        door.setRestoreAsBlock(false);
        door.m_6034_(c.m_123341_() + 3.5, 66.0, 0.5);
        game.level.m_7967_(door);
        assertTrue(tickUntil(50, door::m_213877_));
        assertTrue(game.level.m_8055_(c.m_7918_(3, 0, 0)).m_60795_(), "door debris leaves no block");
    }
}
