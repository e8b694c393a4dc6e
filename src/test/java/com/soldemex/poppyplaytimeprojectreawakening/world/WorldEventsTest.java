/*
 * Drives the omni pulse end to end: each test sends a GrabpackOmniPulsePacket aimed at a statue
 * entity through ModNetwork.CHANNEL, then checks the level right after the call, so the handler
 * has run by the time sendToServer returns. setUp gives the player a grabpack with the OMNI right
 * module and 3 charges, places the statue on the centre block and the player 7 blocks west of it,
 * then ticks 5 times. tearDown takes off the pack, clears effects and the paralysis tag, and moves
 * the player back. wire() places redstone wire and power() reads it back, and game.tick advances
 * time so that restores and expiries can be timed.
 */
package com.soldemex.poppyplaytimeprojectreawakening.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.soldemex.poppyplaytimeprojectreawakening.TestSupport;
import com.soldemex.poppyplaytimeprojectreawakening.entity.StatueHuggyEntity;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.network.ModNetwork;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.GrabpackOmniPulsePacket;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModEntities;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** The omni redstone pulse and restore, and omni paralysis: both from the omni pulse packet. */
class WorldEventsTest {
    /**
     * One wire block instance supplies block states for every test; its property f_55500_ is the
     * level that wire() sets and power() reads, from 0 to 15 in these tests.
     */
    private static final Block WIRE = new RedStoneWireBlock(BlockBehaviour.Properties.m_284310_().m_60910_());

    private Launcher game;
    private ServerLevel level;
    private ServerPlayer player;
    private BlockPos centre;
    private StatueHuggyEntity target;

    @BeforeEach
    void setUp() {
        game = TestSupport.game();
        level = game.level;
        player = game.player;
        centre = TestSupport.area();
        player.m_6034_(centre.m_123341_() - 6.5, centre.m_123342_(), centre.m_123343_() + 0.5);
        ItemStack pack = new ItemStack(ModItems.GRABPACK_2.get());
        GrabpackData.setRightModule(pack, GrabpackModuleColor.OMNI);
        GrabpackData.setOmniCharges(pack, 3);
        player.m_8061_(EquipmentSlot.CHEST, pack);
        target = ModEntities.STATUE_HUGGY.get().m_20615_(level);
        target.m_6034_(centre.m_123341_() + 0.5, centre.m_123342_(), centre.m_123343_() + 0.5);
        level.m_7967_(target);
        game.tick(5);
    }

    @AfterEach
    void tearDown() {
        target.m_146870_();
        player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        player.activeEffects().clear();
        player.getPersistentData().m_128473_("OmniParalysisUntil");
        player.m_6034_(0.5, 64.0, 0.5);
    }

    /**
     * Places wire at the centre offset by dx and dz with the given level, using flag 3, and
     * returns the position so the test can read it back.
     */
    private BlockPos wire(int dx, int dz, int power) {
        BlockPos pos = centre.m_7918_(dx, 0, dz);
        level.m_7731_(pos, WIRE.m_49966_().m_61124_(RedStoneWireBlock.f_55500_, power), 3);
        return pos;
    }

    private int power(BlockPos pos) {
        return level.m_8055_(pos).m_61143_(RedStoneWireBlock.f_55500_);
    }

    /**
     * Aims the pulse at the statue, naming it by its m_19879_ value.
     */
    private void pulse() {
        ModNetwork.CHANNEL.sendToServer(new GrabpackOmniPulsePacket(target.m_19879_()));
    }

    @Test
    void omniPulsePowersNearbyWireAndRestoresItAfterEightTicks() {
        // Offset (2, 3) is about 3.6 blocks from the centre, so the pulse reaches it and raises it
        // from 0 to 15, spending one of the 3 charges.
        BlockPos near = wire(2, 3, 0);
        pulse();
        assertEquals(15, power(near));
        assertEquals(2, GrabpackData.getOmniCharges(player.m_6844_(EquipmentSlot.CHEST)));
        // It is still 15 after 7 ticks, and the eighth tick puts back the original 0.
        game.tick(7);
        assertEquals(15, power(near));
        game.tick(1);
        assertEquals(0, power(near));
    }

    @Test
    void pulseKeepsFirstOriginalOnRepeatSkipsFarOrChangedWireAndNeedsCharge() {
        // One wire 2 blocks out at level 4, one 2 blocks the other way at 0, and one 11 blocks
        // out, which the pulse leaves at 0.
        BlockPos repeated = wire(0, 2, 4);
        BlockPos changed = wire(0, -2, 0);
        BlockPos far = wire(0, 11, 0);
        pulse();
        assertEquals(0, power(far));
        // The wire is set to 3 after the pulse, so the restore must leave it alone; at the end it
        // still reads 3, not 0.
        level.m_7731_(changed, WIRE.m_49966_().m_61124_(RedStoneWireBlock.f_55500_, 3), 3);
        game.tick(4);
        pulse(); // extends the expiry to 12 ticks after the first pulse
        game.tick(4);
        // Tick 8 after the first pulse, when a single pulse would already have been restored; the
        // second pulse keeps the wire at 15.
        assertEquals(15, power(repeated));
        game.tick(4);
        // Tick 12 restores 4, the level from before the first pulse, not the 15 that the second
        // pulse found.
        assertEquals(4, power(repeated));
        assertEquals(3, power(changed));

        // No charge left: nothing is pulsed.
        GrabpackData.setOmniCharges(player.m_6844_(EquipmentSlot.CHEST), 0);
        pulse();
        assertEquals(4, power(repeated));
    }

    @Test
    void omniPulseParalysesEntitiesAroundTheTargetFor100TicksButNotTheSender() {
        // A plain mob 7 blocks from the target: paralysed but out of the 5-block damage range.
        Mob mob = new Mob(null, level) {
        };
        mob.m_6034_(centre.m_123341_() + 0.5, centre.m_123342_(), centre.m_123343_() + 7.5);
        level.m_7967_(mob);
        Mob far = new Mob(null, level) {
        };
        // This mob stands 12 blocks from the statue, outside the paralysis range.
        far.m_6034_(centre.m_123341_() + 0.5, centre.m_123342_(), centre.m_123343_() - 11.5);
        level.m_7967_(far);
        // The sender now stands 3 blocks from the statue, inside the range, yet must get no
        // paralysis tag.
        player.m_6034_(centre.m_123341_() - 2.5, centre.m_123342_(), centre.m_123343_() + 0.5);
        game.tick(3);
        float health = mob.m_21223_();
        pulse();
        long until = mob.getPersistentData().m_128454_("OmniParalysisUntil");
        // The end of the paralysis is the level's m_46467_ value plus 100, stored under
        // OmniParalysisUntil on each paralysed entity, the statue included.
        assertEquals(level.m_46467_() + 100L, until);
        assertEquals(until, target.getPersistentData().m_128454_("OmniParalysisUntil"));
        // The effect f_19597_ is applied with amplifier 7.
        assertEquals(7, mob.m_21124_(MobEffects.f_19597_).m_19564_());
        assertEquals(health, mob.m_21223_());
        assertFalse(player.getPersistentData().m_128441_("OmniParalysisUntil"));
        assertFalse(far.getPersistentData().m_128441_("OmniParalysisUntil"));

        double x = mob.m_20185_();
        // A push of 0.4 along x does not move the paralysed mob over one tick.
        mob.m_20256_(new Vec3(0.4, 0.0, 0.0));
        game.tick(1);
        assertEquals(x, mob.m_20185_(), 1.0E-9);

        // Runs to one tick before the stored end; the last tick then clears the tag and the same
        // push moves the mob again.
        game.tick((int) (until - level.m_46467_()) - 1);
        mob.m_20256_(new Vec3(0.4, 0.0, 0.0));
        game.tick(1);
        assertFalse(mob.getPersistentData().m_128441_("OmniParalysisUntil"));
        assertNotEquals(x, mob.m_20185_());
        // tearDown removes only the statue, so these two mobs are removed here.
        mob.m_146870_();
        far.m_146870_();
    }
}
