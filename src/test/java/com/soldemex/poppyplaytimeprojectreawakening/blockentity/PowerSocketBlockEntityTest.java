/*
 * Checks that a linked pair of power sockets comes back from its saved tag with the same links,
 * power timer, stored green charge and overload flag, both on a second server copy and on a client
 * copy fed the update packet. The helper fresh builds an empty block entity for the same block and
 * position, so each load starts from nothing rather than from the live object. The second test
 * loads a sparse tag and checks that only consistent state is kept. The first test puts air back
 * at both positions in its finally block, so the shared test area is left empty even when an
 * assertion fails.
 */
package com.soldemex.poppyplaytimeprojectreawakening.blockentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldemex.poppyplaytimeprojectreawakening.TestSupport;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;

import standin.Launcher;

/** A power socket's links and timers survive a save and load of its block entity, as the circuit stores them. */
class PowerSocketBlockEntityTest {
    /**
     * Asks the socket's own block, cast to EntityBlock, for a new block entity at the same
     * position and state; the cast back holds for both socket blocks used here, since each test
     * casts their entities to PowerSocketBlockEntity.
     */
    private static PowerSocketBlockEntity fresh(PowerSocketBlockEntity like) {
        BlockState state = like.m_58900_();
        return (PowerSocketBlockEntity) ((EntityBlock) state.m_60734_()).m_142194_(like.m_58899_(), state);
    }

    @Test
    void linksAndTimersSurviveSaveAndLoad() {
        Launcher game = TestSupport.game();
        BlockPos outPos = TestSupport.area();
        BlockPos inPos = outPos.m_7918_(3, 0, 0);
        BlockPos target = outPos.m_7918_(0, 0, 3);
        game.level.m_7731_(outPos, ModBlocks.POWER_SOCKET.get().m_49966_(), 3);
        game.level.m_7731_(inPos, ModBlocks.POWER_SOCKET_INPUT.get().m_49966_(), 3);
        PowerSocketBlockEntity out = (PowerSocketBlockEntity) game.level.m_7702_(outPos);
        PowerSocketBlockEntity in = (PowerSocketBlockEntity) game.level.m_7702_(inPos);
        try {
            // Each socket points at the other, and the output also gets a target, before
            // activateCircuit runs; the test requires that call to return true.
            out.setLinkedSocket(inPos);
            in.setLinkedSocket(outPos);
            out.setLinkedTarget(target);
            assertTrue(out.activateCircuit(game.level, in));
            // Powers the input with 250 and true; the later checks expect a stored green charge,
            // marked overloaded, that must survive the reload.
            in.triggerExternalPower(250, true);

            CompoundTag savedOut = out.m_187482_();
            CompoundTag savedIn = in.m_187482_();
            PowerSocketBlockEntity outAgain = fresh(out);
            PowerSocketBlockEntity inAgain = fresh(in);
            outAgain.m_142466_(savedOut);
            inAgain.m_142466_(savedIn);

            assertEquals(inPos, outAgain.getLinkedSocketPos());
            assertEquals(target, outAgain.getLinkedTargetPos());
            assertEquals(outPos, inAgain.getLinkedSocketPos());
            assertTrue(outAgain.isLinkedWith(inAgain));
            assertTrue(outAgain.isPowered());
            // Timers are compared with the live originals rather than fixed numbers, so the check
            // holds whatever the timer counts are after activation.
            assertEquals(out.getPowerTicksRemaining(), outAgain.getPowerTicksRemaining());
            assertEquals(in.getStoredGreenChargeTicks(), inAgain.getStoredGreenChargeTicks());
            assertTrue(inAgain.isStoredGreenChargeOverloaded());
            // Saving the loaded copy gives the same tag: nothing (the last circuit time included) is lost.
            assertEquals(savedOut, outAgain.m_187482_());
            assertEquals(savedIn, inAgain.m_187482_());
            // The client copy, through the update packet, gets the same links and timers.
            PowerSocketBlockEntity client = fresh(out);
            // The null first argument is the connection; only the packet built from the live
            // output socket feeds the client copy.
            client.onDataPacket(null, out.m_58483_());
            assertEquals(savedOut, client.m_187482_());
        } finally {
            // Puts air back at both sockets so the area is empty for later tests, even after a
            // failed assertion.
            game.level.m_7731_(outPos, Blocks.f_50016_.m_49966_(), 3);
            game.level.m_7731_(inPos, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    /** Loading rules: missing links stay absent, negative timers floor to 0, an overload needs a charge left. */
    @Test
    void loadKeepsOnlyConsistentState() {
        TestSupport.game();
        BlockPos pos = TestSupport.area();
        PowerSocketBlockEntity socket = (PowerSocketBlockEntity) ((EntityBlock) ModBlocks.POWER_SOCKET.get())
                .m_142194_(pos, ModBlocks.POWER_SOCKET.get().m_49966_());
        CompoundTag tag = new CompoundTag();
        // A negative timer and an overload flag with no charge: the load must clamp the first to 0
        // and drop the second.
        tag.m_128405_("PowerTicksRemaining", -5);
        tag.m_128379_("ExternalOverloaded", true);
        socket.m_142466_(tag);
        assertNull(socket.getLinkedSocketPos());
        assertNull(socket.getLinkedTargetPos());
        assertFalse(socket.hasLinks());
        assertEquals(0, socket.getPowerTicksRemaining());
        assertFalse(socket.isStoredGreenChargeOverloaded());
        // A tag with no circuit time saves Long.MIN_VALUE under LastCircuitGameTime, read back
        // from a fresh save of the loaded socket.
        assertEquals(Long.MIN_VALUE, socket.m_187482_().m_128454_("LastCircuitGameTime"));
    }
}
