/*
 * Exercises the mod's door blocks in a game from TestSupport: a sliding gate driven by a battery
 * slot, a crash gate driven by grabpack-use packets, and Huggy Wuggy breaking a vent door and a
 * crash gate. Each test places blocks through item use via place, drives the server by sending
 * packets on ModNetwork.CHANNEL and advancing game.tick, then checks block-state properties, the
 * closed amount and whether the position collides. Assertions made right after sendToServer rely
 * on the packet being handled before that call returns. resetPlayer restores the player after
 * every test.
 */
package com.soldemex.poppyplaytimeprojectreawakening.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.soldemex.poppyplaytimeprojectreawakening.TestSupport;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.CrashGateBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PoweredAnimatedDoorBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.entity.BrokenBlockDebrisEntity;
import com.soldemex.poppyplaytimeprojectreawakening.entity.HuggyWuggyEntity;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModEntities;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.network.ModNetwork;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.BatterySlotExtractPacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.BatterySlotInsertPacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.GrabpackUseBlockPacket;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** Powered animated doors, the crash gate cycle, Huggy breaking doors and gates. */
class DoorAndGateTest {
    private final Launcher game = TestSupport.game();

    /**
     * Runs after every test so the equipment and player values one test changes do not carry into
     * the next.
     */
    @AfterEach
    void resetPlayer() {
        // Covers every slot, including CHEST used by wearPack and MAINHAND used by place.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            game.player.m_8061_(slot, ItemStack.f_41583_);
        }
        game.player.m_21153_(game.player.m_21233_());
        game.player.m_6034_(0.5, 64.0, 0.5);
        game.player.m_20256_(Vec3.f_82478_);
    }

    /** Places the item's block on the floor at pos, as a click on the top of the block below (player facing south). */
    @SuppressWarnings("unchecked")
    private <T> T place(Item item, BlockPos pos) {
        ItemStack stack = new ItemStack(item);
        game.player.m_8061_(EquipmentSlot.MAINHAND, stack);
        // The click targets the block under pos on its UP face, so the block is placed at pos
        // itself.
        BlockPos below = pos.m_7495_();
        item.m_6225_(new UseOnContext(game.level, game.player, InteractionHand.MAIN_HAND, stack,
                new BlockHitResult(Vec3.m_82512_(below).m_82520_(0, 0.5, 0), Direction.UP, below, false)));
        // Unchecked cast to whatever type the caller assigns to; a block entity of the wrong class
        // fails with ClassCastException at the call site, not here.
        return (T) game.level.m_7702_(pos);
    }

    /**
     * Returns the same stack that was equipped so a test can change its data through GrabpackData
     * after wearing it.
     */
    private ItemStack wearPack() {
        ItemStack pack = new ItemStack(ModItems.GRABPACK_2.get());
        game.player.m_8061_(EquipmentSlot.CHEST, pack);
        return pack;
    }

    /**
     * True when the collision shape at pos is not empty; the gate tests use it to check that
     * collision follows the animation.
     */
    private boolean collides(BlockPos pos) {
        return !game.level.m_8055_(pos).m_60812_(game.level, pos).m_83281_();
    }

    @Test
    void slidingGateOpensOnRedstoneAndItsCollisionFollows() {
        BlockPos gatePos = TestSupport.area();
        BlockPos slotPos = gatePos.m_7918_(0, 0, 1);
        PoweredAnimatedDoorBlockEntity gate = place(ModBlocks.SLIDING_GATE_ITEM.get(), gatePos);
        place(ModBlocks.BATTERY_SLOT_ITEM.get(), slotPos);
        // Lets the freshly placed gate and slot settle before the closed-state checks.
        game.tick(5);
        assertTrue(collides(gatePos));
        assertFalse(game.level.m_8055_(gatePos).m_61143_(PoweredAnimatedDoorBlock.OPEN));

        game.player.m_6034_(gatePos.m_123341_() + 3.5, 64, gatePos.m_123343_() + 0.5);
        ItemStack pack = wearPack();
        // Gives the pack a carried battery so the insert packet has one to put into the slot.
        GrabpackData.setCarriedBattery(pack, false, true);
        ModNetwork.CHANNEL.sendToServer(new BatterySlotInsertPacket(slotPos, false));
        // POWERED is already set as the packet returns, before any tick passes.
        assertTrue(game.level.m_8055_(gatePos).m_61143_(PoweredAnimatedDoorBlock.POWERED));
        game.tick(30);
        assertTrue(game.level.m_8055_(gatePos).m_61143_(PoweredAnimatedDoorBlock.OPEN));
        // After 30 ticks the gate is OPEN but only partly moved, and it still collides, so
        // collision clears only once the gate is fully open.
        float halfway = gate.getClosedAmount(0.0F);
        assertTrue(halfway > 0.2F && halfway < 0.8F, "half open: " + halfway);
        assertTrue(collides(gatePos));
        game.tick(40);
        assertEquals(0.0F, gate.getClosedAmount(0.0F));
        assertFalse(collides(gatePos));
        // While the slot stays filled the gate stays open; nothing closes it on a timer.
        game.tick(200);
        assertFalse(collides(gatePos));

        // Removing the battery reverses the cycle: within 80 ticks the gate is fully closed,
        // collides and loses OPEN.
        ModNetwork.CHANNEL.sendToServer(new BatterySlotExtractPacket(slotPos, false));
        game.tick(80);
        assertEquals(1.0F, gate.getClosedAmount(0.0F));
        assertTrue(collides(gatePos));
        assertFalse(game.level.m_8055_(gatePos).m_61143_(PoweredAnimatedDoorBlock.OPEN));
    }

    @Test
    void crashGateClosesOnGrabpackUseAndIgnoresATriggerMidCycle() {
        BlockPos gatePos = TestSupport.area();
        CrashGateBlockEntity gate = place(ModBlocks.CRASH_GATE_ITEM.get(), gatePos);
        game.tick(1);
        // A crash gate is placed open, so it does not collide yet.
        assertFalse(collides(gatePos));
        game.player.m_6034_(gatePos.m_123341_() + 0.5, 64, gatePos.m_123343_() + 20.5);
        // Without a worn grabpack the use packet is ignored and the gate stays ready to trigger.
        ModNetwork.CHANNEL.sendToServer(new GrabpackUseBlockPacket(gatePos));
        assertTrue(gate.canGrabpackTrigger());

        wearPack();
        ModNetwork.CHANNEL.sendToServer(new GrabpackUseBlockPacket(gatePos));
        assertFalse(gate.canGrabpackTrigger());
        // Closing takes 14 ticks to reach a closed amount of 1.0.
        game.tick(14);
        assertEquals(1.0F, gate.getClosedAmount(0.0F));
        assertTrue(collides(gatePos));
        // Mid-cycle, both a direct triggerClose and another use packet are refused.
        assertFalse(gate.triggerClose(game.level));
        ModNetwork.CHANNEL.sendToServer(new GrabpackUseBlockPacket(gatePos));
        // The gate then reopens by itself: after 120 more ticks it uses its open clip, and 20
        // ticks later it is ready again and no longer collides.
        game.tick(120);
        assertTrue(gate.usesOpenClip());
        game.tick(20);
        assertTrue(gate.canGrabpackTrigger());
        assertFalse(collides(gatePos));
    }

    /** A hunting Huggy meets a closed vent door, then a closed crash gate, in a wall between it and the player. */
    @Test
    void fifthHuggyHitRemovesTheDoorOrGateAndSpawnsDebris() {
        for (Item item : new Item[] {ModBlocks.VENT_DOOR_ITEM.get(), ModBlocks.CRASH_GATE_ITEM.get()}) {
            BlockPos c = TestSupport.area();
            BlockPos doorPos = c.m_7918_(0, 0, 3);
            // Builds a two-high wall 15 blocks long at z+3, between Huggy's spawn at c and the
            // player at z+6.5.
            for (int x = -7; x <= 7; x++) {
                game.level.m_7731_(c.m_7918_(x, 0, 3), Blocks.f_50069_.m_49966_(), 3);
                game.level.m_7731_(c.m_7918_(x, 1, 3), Blocks.f_50069_.m_49966_(), 3);
            }
            // Replaces the wall block at doorPos so the door can be placed in the gap.
            game.level.m_7731_(doorPos, Blocks.f_50016_.m_49966_(), 3);
            BlockEntity door = place(item, doorPos);
            // A crash gate is placed open, so it is closed first and given its 14 closing ticks.
            if (door instanceof CrashGateBlockEntity gate) {
                assertTrue(gate.triggerClose(game.level));
                game.tick(14);
            }
            game.player.m_6034_(c.m_123341_() + 0.5, 64, c.m_123343_() + 6.5);
            HuggyWuggyEntity huggy = ModEntities.HUGGY_WUGGY.get().m_20592_(game.level, ItemStack.f_41583_,
                    game.player, c, MobSpawnType.SPAWN_EGG, true, false);
            huggy.setHunterMode(true);
            huggy.m_6710_(game.player);
            int hits = 0;
            // Stops as soon as doorPos is empty or after 110 ticks; hits is read before each tick,
            // so after the breaking tick it holds the count from before it: 4 means the fifth hit
            // broke the block.
            for (int t = 0; t < 110 && !game.level.m_46859_(doorPos); t++) {
                hits = door.m_5995_().m_128451_("HuggyHits");
                game.tick(1);
            }
            // Removes Huggy so it does not act during the next item's run.
            huggy.m_146870_();
            assertTrue(game.level.m_46859_(doorPos), "Huggy broke the " + item);
            assertEquals(4, hits, "it stood through four hits");
            List<BrokenBlockDebrisEntity> debris = game.level.m_45976_(BrokenBlockDebrisEntity.class, new AABB(doorPos).m_82400_(8));
            assertEquals(12, debris.size());
            // Removes the debris so the next iteration's count of 12 sees only its own pieces.
            debris.forEach(net.minecraft.world.entity.Entity::m_146870_);
        }
    }
}
