/*
 * Drives the block-facing packets through ModNetwork's send helpers and checks the resulting block
 * and block-entity state in the server level. Before each test the player is placed in a fresh
 * area taken from TestSupport. Afterwards reset clears the chest slot, restores survival mode and
 * moves the player back, undoing what the tests change on the shared player. The wear helper
 * equips a generation 2 grabpack with a chosen left module. The put helper places a block and
 * returns its block entity as whatever type the caller assigns. The tests cover lever, door and
 * crash gate use, hand scanners, scanner settings, power socket pairs and puzzle towers, each with
 * its refusals.
 */
package com.soldemex.poppyplaytimeprojectreawakening.network.packet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.soldemex.poppyplaytimeprojectreawakening.TestSupport;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.CrashGateBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.HandScannerBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PowerSocketBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PuzzleTowerBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.network.ModNetwork;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import standin.Launcher;

/** Using blocks, scanners, power sockets and puzzle towers through the channel. */
class BlockPacketsTest {
    /**
     * Built directly from the vanilla LeverBlock and DoorBlock classes rather than taken from the
     * mod's registries; the use handler acts on these instances.
     */
    private static final Block LEVER = new LeverBlock(BlockBehaviour.Properties.m_284310_());
    private static final Block DOOR = new DoorBlock(BlockBehaviour.Properties.m_284310_());

    private final Launcher game = TestSupport.game();
    private final ServerPlayer player = game.player;
    private BlockPos at;

    @BeforeEach
    void place() {
        at = TestSupport.area();
        player.m_6034_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
    }

    @AfterEach
    void reset() {
        player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        player.setGameMode(GameType.SURVIVAL);
        player.m_6034_(0.5, 64.0, 0.5);
    }

    private ItemStack wear(GrabpackModuleColor left) {
        ItemStack pack = new ItemStack(ModItems.GRABPACK_2.get());
        GrabpackData.setLeftModule(pack, left);
        player.m_8061_(EquipmentSlot.CHEST, pack);
        return pack;
    }

    /**
     * The cast is unchecked and T is taken from the caller's assignment. Because of erasure, a
     * block whose entity is of another type fails with ClassCastException at the caller's
     * assignment, not inside this method.
     */
    private <T> T put(Block block, BlockPos pos) {
        game.level.m_7731_(pos, block.m_49966_(), 3);
        @SuppressWarnings("unchecked")
        T entity = (T) game.level.m_7702_(pos);
        return entity;
    }

    @Test
    void useBlockFlipsALeverFarAwayOpensANearDoorAndClosesACrashGate() {
        wear(GrabpackModuleColor.BLUE);
        BlockPos leverPos = at.m_7918_(0, 0, 7);
        // The lever is set with AttachFace.FLOOR and placed with offset (0, 0, 7). Flipping it
        // there shows that levers are used at a range where a door is refused in the next test.
        game.level.m_7731_(leverPos, LEVER.m_49966_().m_61124_(BlockStateProperties.f_61376_, AttachFace.FLOOR), 3);
        ModNetwork.sendUseBlock(leverPos);
        assertTrue(game.level.m_8055_(leverPos).m_61143_(BlockStateProperties.f_61448_));

        BlockPos doorPos = at.m_7918_(2, 0, 0);
        BlockState lower = DOOR.m_49966_().m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER);
        game.level.m_7731_(doorPos, lower, 3);
        game.level.m_7731_(doorPos.m_7494_(), lower.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), 3);
        // The packet names the upper half, and both halves are then asserted open, so the handler
        // must act on the door as a whole.
        ModNetwork.sendUseBlock(doorPos.m_7494_());
        assertTrue(game.level.m_8055_(doorPos).m_61143_(BlockStateProperties.f_61446_), "used through its lower half");
        assertTrue(game.level.m_8055_(doorPos.m_7494_()).m_61143_(BlockStateProperties.f_61446_));

        // The crash gate sits at offset (-6, 0, 6), farther than the door limit.
        // canGrabpackTrigger turning false after use is what the message calls closing.
        CrashGateBlockEntity gate = put(ModBlocks.CRASH_GATE.get(), at.m_7918_(-6, 0, 6));
        ModNetwork.sendUseBlock(gate.m_58899_());
        assertFalse(gate.canGrabpackTrigger(), "closing");
    }

    @Test
    void useBlockRefusesFarDoorsOtherBlocksAndPlayersWithoutAPack() {
        // No grabpack is worn yet, so this lever must stay unpowered however close it is.
        BlockPos leverPos = at.m_7918_(0, 0, 3);
        game.level.m_7731_(leverPos, LEVER.m_49966_(), 3);
        ModNetwork.sendUseBlock(leverPos);
        assertFalse(game.level.m_8055_(leverPos).m_61143_(BlockStateProperties.f_61448_), "no grabpack");

        wear(GrabpackModuleColor.BLUE);
        // The door is placed with offset (7, 0, 0) while the player stands half a block into the
        // area's origin block. That is about 6.5 blocks away, past the 5-block reach in the
        // message.
        BlockPos doorPos = at.m_7918_(7, 0, 0);
        game.level.m_7731_(doorPos, DOOR.m_49966_(), 3);
        ModNetwork.sendUseBlock(doorPos);
        assertFalse(game.level.m_8055_(doorPos).m_61143_(BlockStateProperties.f_61446_), "doors only within 5 blocks");

        // The scanner is only 2 away and a pack is worn, so the refusal can come only from its
        // block type.
        HandScannerBlockEntity scanner = put(ModBlocks.HAND_SCANNER_BLUE.get(), at.m_7918_(2, 0, 0));
        ModNetwork.sendUseBlock(scanner.m_58899_());
        assertFalse(scanner.isScanning(), "only levers, doors, gates and crash gates");
    }

    @Test
    void scannerScansForItsColourAndCancels() {
        wear(GrabpackModuleColor.BLUE);
        HandScannerBlockEntity scanner = put(ModBlocks.HAND_SCANNER_BLUE.get(), at.m_7918_(3, 0, 0));
        // A false second argument starts a scan and true cancels it, as the two assertions that
        // follow show.
        ModNetwork.sendScannerScan(scanner.m_58899_(), false);
        assertTrue(scanner.isScanning());
        ModNetwork.sendScannerScan(scanner.m_58899_(), true);
        assertFalse(scanner.isScanning());
    }

    @Test
    void scannerIgnoresAPackWithoutItsColour() {
        // The pack carries blue on the left and green on the right, while the scanner is the red
        // one, so no fitted colour matches it.
        ItemStack pack = wear(GrabpackModuleColor.BLUE);
        GrabpackData.setRightModule(pack, GrabpackModuleColor.GREEN);
        HandScannerBlockEntity scanner = put(ModBlocks.HAND_SCANNER_RED.get(), at.m_7918_(3, 0, 0));
        ModNetwork.sendScannerScan(scanner.m_58899_(), false);
        assertFalse(scanner.isScanning());
    }

    @Test
    void scannerSettingsTakeACreativePlayersValuesClamped() {
        HandScannerBlockEntity scanner = put(ModBlocks.HAND_SCANNER_BLUE.get(), at.m_7918_(3, 0, 0));
        boolean enabled = scanner.isAutoCloseEnabled();
        int delay = scanner.getAutoCloseDelayTicks();
        // Requests an inverted auto-close flag and a 5000-tick delay while the player is still in
        // survival, so both values must stay as they were.
        ModNetwork.sendScannerSettings(scanner.m_58899_(), !enabled, 5000);
        assertEquals(enabled, scanner.isAutoCloseEnabled(), "a survival player changes nothing");
        assertEquals(delay, scanner.getAutoCloseDelayTicks());

        player.setGameMode(GameType.CREATIVE);
        ModNetwork.sendScannerSettings(scanner.m_58899_(), !enabled, 5000);
        assertEquals(!enabled, scanner.isAutoCloseEnabled());
        // The 5000 requested ticks come back as 1200, the upper clamp for the delay.
        assertEquals(1200, scanner.getAutoCloseDelayTicks());

        HandScannerBlockEntity far = put(ModBlocks.HAND_SCANNER_BLUE.get(), at.m_7918_(0, 0, -7));
        // Moving the player 20 further along x puts this second scanner well past the 16-block
        // limit the message names.
        player.m_6034_(player.m_20185_() + 20, player.m_20186_(), player.m_20189_());
        ModNetwork.sendScannerSettings(far.m_58899_(), !far.isAutoCloseEnabled(), 100);
        // The comparison is with enabled, the first scanner's starting value, so it assumes every
        // newly placed scanner starts with the same auto-close default.
        assertEquals(enabled, far.isAutoCloseEnabled(), "only within 16 blocks");
    }

    @Test
    void powerSocketActivatesALinkedPairSentInEitherOrder() {
        wear(GrabpackModuleColor.BLUE);
        PowerSocketBlockEntity output = put(ModBlocks.POWER_SOCKET.get(), at.m_7918_(2, 0, 3));
        PowerSocketBlockEntity input = put(ModBlocks.POWER_SOCKET_INPUT.get(), at.m_7918_(-2, 0, 3));
        // Neither socket is linked yet, so activation must not power anything, even with a valid
        // output and input pair.
        ModNetwork.sendPowerSocketActivate(output.m_58899_(), input.m_58899_());
        assertFalse(input.isPowered(), "activation never makes a link");

        output.setLinkedSocket(input.m_58899_());
        input.setLinkedSocket(output.m_58899_());
        // After linking each socket to the other, the pair is sent input first, the reverse of the
        // earlier call, to show that argument order does not matter.
        ModNetwork.sendPowerSocketActivate(input.m_58899_(), output.m_58899_());
        assertTrue(input.isPowered());
        assertTrue(output.isPowered());
    }

    @Test
    void puzzleTowerIsHeldByALinkedTouchAndReleased() {
        PuzzleTowerBlockEntity tower = put(ModBlocks.PUZZLE_TOWER.get(), at.m_7918_(3, 0, -3));
        wear(GrabpackModuleColor.BLUE);
        ModNetwork.sendPuzzleTowerState(tower.m_58899_(), true);
        // The tower has no source or target yet, so a touch leaves it inactive.
        assertFalse(tower.isActive(), "an unlinked tower stays off");

        // Setting both a source and a target counts as linked; the same true packet then activates
        // the tower and a false one releases it.
        tower.setLinkedSource(at.m_7918_(5, 0, -3));
        tower.setLinkedTarget(at.m_7918_(1, 0, -3));
        ModNetwork.sendPuzzleTowerState(tower.m_58899_(), true);
        assertTrue(tower.isActive());
        ModNetwork.sendPuzzleTowerState(tower.m_58899_(), false);
        assertFalse(tower.isActive());
    }
}
