/*
 * Runs poppydev if and unless conditions through the launcher's dispatcher and checks whether the
 * command after run executed. The tests cover the grabpack tests on the chest slot (equipped,
 * hand, mode, policy, charge), event counts, countdown timers and block areas. ran detects
 * execution through a marker timer that the branch's command sets on the player. reset records the
 * player's start position, and cleanUp empties the chest slot and inventory, drops the MapTimers
 * and PoppyEvents data, restores the position and clears feedback.
 */
package com.soldemex.poppyplaytimeprojectreawakening.server;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;

import com.soldemex.poppyplaytimeprojectreawakening.TestSupport;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackMapRules;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** /poppydev if|unless <players> <test> run <command> through the launcher's dispatcher. */
class MapConditionCommandsTest {
    final Launcher game = TestSupport.game();
    Vec3 start;

    @BeforeEach
    void reset() {
        // The position is captured before cleanUp runs, so cleanUp can return the player to it
        // after each test.
        start = game.player.m_20182_();
        cleanUp();
    }

    @AfterEach
    void cleanUp() {
        game.player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        Collections.fill(game.player.m_150109_().f_35974_, ItemStack.f_41583_);
        game.player.getPersistentData().m_128473_("MapTimers");
        game.player.getPersistentData().m_128473_("PoppyEvents");
        game.player.m_6034_(start.f_82479_, start.f_82480_, start.f_82481_);
        game.feedback.clear();
    }

    /** Whether the branch ran its command: that command sets a marker timer on the player. */
    boolean ran(String test) {
        // The marker is removed first, so a marker left by an earlier call cannot make this branch
        // look as if it ran.
        game.player.getPersistentData().m_128469_("MapTimers").m_128473_("ran");
        game.runCommand("poppydev " + test + " run poppydev @s timer ran 1");
        return game.player.getPersistentData().m_128469_("MapTimers").m_128441_("ran");
    }

    ItemStack chest() {
        return game.player.m_6844_(EquipmentSlot.CHEST);
    }

    @Test
    void ifAndUnlessRunTheRestForMatchingPlayersOnly() {
        // With no pack worn, "if equipped" matches no player, so nothing runs and the result is 0.
        assertEquals(0, game.runCommand("poppydev if @p equipped run poppydev @p mode stowed"));
        // With no pack, "unless equipped" matches, so its equip 2 command puts a pack in the chest
        // slot.
        assertEquals(1, game.runCommand("poppydev unless @p equipped run poppydev @p equip 2"));
        assertFalse(chest().m_41619_());
        assertEquals(1, game.runCommand("poppydev if @p equipped run poppydev @p mode stowed"));
        assertEquals("stowed", GrabpackMapRules.mode(chest()));
        // A failing command after run is dropped quietly, as the host does with forked branches.
        assertEquals(0, game.runCommand("poppydev if @p equipped run poppydev @p mode dance"));
        assertTrue(game.feedback.isEmpty());
    }

    @Test
    void packTestsReadTheChestSlot() {
        assertTrue(ran("unless @p mode free"));            // no pack: every mode test fails
        assertFalse(ran("if @p policy removable true"));
        game.runCommand("poppydev @p equip 2");
        game.runCommand("poppydev @p left add blue");
        game.runCommand("poppydev @p policy toggle_mode false");
        game.runCommand("poppydev @p charge omni 2");
        assertTrue(ran("if @p hand blue"));
        assertFalse(ran("if @p hand red"));
        assertFalse(ran("if @p hand rainbow"));            // unknown colour: error, nothing runs
        assertFalse(ran("unless @p hand rainbow"));
        assertTrue(ran("if @p mode free"));
        assertTrue(ran("if @p policy toggle_mode false"));
        assertTrue(ran("if @p policy removable true"));
        assertFalse(ran("if @p policy flying true"));      // unknown rule is just false
        assertTrue(ran("unless @p policy flying true"));
        assertTrue(ran("if @p charge omni 2 2"));
        // A range of 3 to 4 excludes a charge of 2.
        assertFalse(ran("if @p charge omni 3 4"));
        // With bounds 3 then 1 a charge of 2 does not match, so charge bounds are not reordered
        // the way area corners are.
        assertFalse(ran("if @p charge omni 3 1"));
        assertFalse(ran("unless @p charge battery 0 9"));  // unknown meter: error, nothing runs
    }

    @Test
    void eventAndTimerRanges() {
        assertTrue(ran("if @p event door 0 0"));           // a missing event reads 0
        assertFalse(ran("if @p timer door 0 100"));        // a missing timer never matches
        CompoundTag events = new CompoundTag();
        events.m_128405_("door", 3);
        game.player.getPersistentData().m_128365_("PoppyEvents", events);
        assertTrue(ran("if @p event door 1 3"));
        game.runCommand("poppydev @p timer door 100");
        // The timer counts down one per tick: 100 minus 40 ticks leaves exactly 60, which the
        // range 60 to 60 matches and 61 to 100 does not.
        game.tick(40);
        assertTrue(ran("if @p timer door 60 60"));
        assertFalse(ran("if @p timer door 61 100"));
    }

    @Test
    void areaCoversWholeBlocksWithCornersInEitherOrder() {
        BlockPos at = TestSupport.area();
        int x = at.m_123341_();
        // Standing at x + 2.9 puts the player inside block x + 2, so a box whose corners are
        // blocks x and x + 2 matches, and one ending at x + 1 does not.
        game.player.m_6034_(x + 2.9, 64, 0.5);
        assertTrue(ran("if @p area " + x + " 64 0 " + (x + 2) + " 65 0"));
        assertTrue(ran("if @p area " + (x + 2) + " 65 0 " + x + " 64 0"));
        assertFalse(ran("if @p area " + x + " 64 0 " + (x + 1) + " 65 0"));
        // The player's z of 0.5 lies in block 0, not block 1, so the unless branch runs.
        assertTrue(ran("unless @p area " + x + " 64 1 " + (x + 2) + " 65 1"));
    }
}
