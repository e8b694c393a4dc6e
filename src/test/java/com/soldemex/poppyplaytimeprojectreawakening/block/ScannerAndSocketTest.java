/*
 * Covers the linked puzzle blocks: hand scanners, power sockets (output, input and green), battery
 * slots, puzzle towers, a siren and vent doors. Blocks are placed and linked by simulated right
 * clicks through click, which follows the host's order: the Forge event, then the block's use,
 * then the held item's useOn. Tests then send packets on ModNetwork.CHANNEL and advance ticks,
 * checking power, redstone signal, door closed amount and the chat messages the player received.
 * resetPlayer undoes equipment, the sneak flag, game mode, link-tool state and messages after each
 * test, since later assertions expect them clear.
 */
package com.soldemex.poppyplaytimeprojectreawakening.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.soldemex.poppyplaytimeprojectreawakening.TestSupport;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.HandScannerBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PowerSocketBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PoweredAnimatedDoorBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PuzzleTowerBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.client.screen.HandScannerSettingsScreen;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.item.LinkItem;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.network.ModNetwork;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.BatterySlotInsertPacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.GrabpackGreenChargePacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.PowerSocketActivatePacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.PuzzleTowerStatePacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.ScannerScanPacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.ScannerSettingsPacket;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** Status lines, hand scanners, power sockets with the tower gate, redstone, green sockets, tower leases. */
class ScannerAndSocketTest {
    private final Launcher game = TestSupport.game();

    @AfterEach
    void resetPlayer() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            game.player.m_8061_(slot, ItemStack.f_41583_);
        }
        // Clears the flag the sneaking test sets, so clicks in other tests are not treated as
        // sneaking.
        game.player.m_20260_(false);
        game.player.setGameMode(GameType.SURVIVAL);
        // Drops the stored link-tool state so a link left half made by one test cannot pair with
        // nodes in the next.
        game.player.getPersistentData().m_128473_("poppyplaytimenew_link_state");
        // Cleared because messages() is compared against the whole expected list.
        game.player.messages.clear();
        game.player.m_6034_(0.5, 64.0, 0.5);
    }

    /** The host's right-click on a block: the Forge event, then the block's use, then the held item's useOn. */
    private InteractionResult click(Level level, BlockPos pos, ItemStack held) {
        game.player.m_8061_(EquipmentSlot.MAINHAND, held);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(game.player, InteractionHand.MAIN_HAND, pos);
        // A cancelled event ends the click with its cancellation result; neither the block nor the
        // item is used.
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return event.getCancellationResult();
        }
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos).m_82520_(0, 0.5, 0), Direction.UP, pos, false);
        // The block's use is skipped only when sneaking with something in hand; an empty hand
        // while sneaking still reaches the block, which the reset test relies on.
        if (!(game.player.m_6144_() && !held.m_41619_())) {
            InteractionResult used = level.m_8055_(pos).m_60664_(level, game.player, InteractionHand.MAIN_HAND, hit);
            // When the block's result counts as handled, the held item's useOn is not called.
            if (used.m_19077_()) {
                return used;
            }
        }
        return held.m_41619_() ? InteractionResult.PASS
                : held.m_41720_().m_6225_(new UseOnContext(level, game.player, InteractionHand.MAIN_HAND, held, hit));
    }

    /** Places the item's block on the floor at pos, as a click on the top of the block below. */
    private <T> T place(Item item, BlockPos pos) {
        // Same unchecked cast as the return below; a block entity of the wrong class fails at the
        // caller's assignment.
        click(game.level, pos.m_7495_(), new ItemStack(item));
        return (T) game.level.m_7702_(pos);
    }

    /**
     * Clicks the nodes in order with one shared tool stack, which keeps its selection between
     * clicks, so order decides roles: link(out, towerPos, in) gives the tower out as its source
     * and in as its target.
     */
    private void link(BlockPos... nodes) {
        ItemStack tool = new ItemStack(ModItems.LINK.get());
        for (BlockPos pos : nodes) {
            click(game.level, pos, tool);
        }
    }

    private ItemStack wearPack(GrabpackModuleColor color) {
        ItemStack pack = new ItemStack(ModItems.GRABPACK_2.get());
        // Blue is fitted as the left module and every other color as the right one.
        if (color == GrabpackModuleColor.BLUE) {
            GrabpackData.setLeftModule(pack, color);
        } else {
            GrabpackData.setRightModule(pack, color);
        }
        game.player.m_8061_(EquipmentSlot.CHEST, pack);
        return pack;
    }

    private void standAt(BlockPos pos) {
        // Puts the player in the same column as pos, 2.5 blocks toward negative z, close enough
        // for the packets to be handled.
        game.player.m_6034_(pos.m_123341_() + 0.5, 64, pos.m_123343_() - 2.5);
    }

    private static float closed(PoweredAnimatedDoorBlockEntity door) {
        return door.getClosedAmount(0.0F);
    }

    private int signal(BlockPos pos) {
        // Reads the block's output with Direction.NORTH; the tests compare it only with 0 and 15.
        return game.level.m_8055_(pos).m_60746_(game.level, pos, Direction.NORTH);
    }

    private List<String> messages() {
        // Translatable components read as key[args], which is the form of the expected strings in
        // the status test.
        return game.player.messages.stream().map(Component::getString).toList();
    }

    @Test
    void statusLinesOfEachNodeAndLinkToolPasses() {
        BlockPos base = TestSupport.area();
        // Nodes sit two blocks apart along x so each click reaches only its own block.
        BlockPos scanner = base, socket = base.m_7918_(2, 0, 0), slot = base.m_7918_(4, 0, 0), tower = base.m_7918_(6, 0, 0);
        place(ModBlocks.HAND_SCANNER_BLUE_ITEM.get(), scanner);
        place(ModBlocks.POWER_SOCKET_ITEM.get(), socket);
        place(ModBlocks.BATTERY_SLOT_ITEM.get(), slot);
        place(ModBlocks.PUZZLE_TOWER_ITEM.get(), tower);
        for (BlockPos pos : List.of(scanner, socket, slot, tower)) {
            assertTrue(click(game.level, pos, ItemStack.f_41583_).m_19077_());
        }
        // An empty-hand click prints the scanner's three lines, the socket's two, the slot's two
        // and the tower's one; auto_close_on[5.0] is the default 100-tick delay in seconds.
        assertEquals(List.of(
                "block.poppyplaytimenew.hand_scanner.status.header[block.poppyplaytimenew.hand_scanner_blue, block.poppyplaytimenew.hand_scanner.status.idle]",
                "block.poppyplaytimenew.hand_scanner.status.no_links",
                "block.poppyplaytimenew.hand_scanner.status.auto_close_on[5.0]",
                "block.poppyplaytimenew.power_socket.status.header[block.poppyplaytimenew.power_socket, block.poppyplaytimenew.power_socket.status.idle]",
                "block.poppyplaytimenew.power_socket.status.no_links",
                "block.poppyplaytimenew.battery_slot.status.empty",
                "block.poppyplaytimenew.battery_slot.status.no_links",
                "block.poppyplaytimenew.puzzle_tower.status.off"), messages());

        game.player.messages.clear();
        ItemStack tool = new ItemStack(ModItems.LINK.get());
        for (BlockPos pos : List.of(scanner, socket, slot, tower)) {
            BlockState state = game.level.m_8055_(pos);
            game.player.m_8061_(EquipmentSlot.MAINHAND, tool);
            // With the link tool held, each block's use returns PASS so the tool's useOn does the
            // linking; the tower is not checked here.
            if (pos != tower) {
                assertEquals(InteractionResult.PASS, state.m_60664_(game.level, game.player, InteractionHand.MAIN_HAND,
                        new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false)));
            }
            click(game.level, pos, tool);
        }
        // Linking through the full click chain prints no status lines.
        assertEquals(List.of(), messages());
        // The chain leaves the slot, not the socket, as the scanner's target, and the tower stays
        // selected in the tool as the last node clicked.
        assertEquals(slot, ((HandScannerBlockEntity) game.level.m_7702_(scanner)).getLinkedTargetPos());
        assertEquals(tower, LinkItem.getSelectedLinkPos(game.player, tool));
    }

    @Test
    void blueScanPowersForFortyTicksOpensLinkedDoorAndClosesIt() {
        BlockPos scannerPos = TestSupport.area();
        BlockPos doorPos = scannerPos.m_7918_(3, 0, 0);
        HandScannerBlockEntity scanner = place(ModBlocks.HAND_SCANNER_BLUE_ITEM.get(), scannerPos);
        PoweredAnimatedDoorBlockEntity door = place(ModBlocks.VENT_DOOR_ITEM.get(), doorPos);
        link(scannerPos, doorPos);
        assertEquals(doorPos, scanner.getLinkedTargetPos());

        standAt(scannerPos);
        wearPack(GrabpackModuleColor.BLUE);
        // The scan starts and lights the scanner at once, but power comes exactly 40 ticks later:
        // off after 39, on with signal 15 after 40.
        ModNetwork.CHANNEL.sendToServer(new ScannerScanPacket(scannerPos, false));
        assertTrue(scanner.isScanning());
        assertTrue(game.level.m_8055_(scannerPos).m_61143_(HandScannerBlock.LIT));
        game.tick(39);
        assertFalse(scanner.isPowered());
        assertEquals(0, signal(scannerPos));
        game.tick(1);
        assertTrue(scanner.isPowered());
        assertEquals(15, signal(scannerPos));
        // The door is fully open 40 ticks after power; 200 ticks later it is closed again and the
        // scanner is unpowered with no signal.
        game.tick(40);
        assertEquals(0.0F, closed(door));
        game.tick(200);
        assertEquals(1.0F, closed(door));
        assertFalse(scanner.isPowered());
        assertEquals(0, signal(scannerPos));
    }

    @Test
    void wrongHandSpentScannerAndMissingPartnerDoNothing() {
        BlockPos base = TestSupport.area();
        HandScannerBlockEntity red = place(ModBlocks.HAND_SCANNER_RED_ITEM.get(), base);
        standAt(base);
        wearPack(GrabpackModuleColor.BLUE);
        // A blue module cannot scan a red scanner.
        ModNetwork.CHANNEL.sendToServer(new ScannerScanPacket(base, false));
        assertFalse(red.isScanning());

        wearPack(GrabpackModuleColor.RED);
        ModNetwork.CHANNEL.sendToServer(new ScannerScanPacket(base, false));
        game.tick(40);
        // A completed scan leaves the scanner powered and spent, and a spent scanner refuses
        // another scan.
        assertTrue(red.isPowered() && red.isSpent());
        ModNetwork.CHANNEL.sendToServer(new ScannerScanPacket(base, false));
        assertFalse(red.isScanning());

        // Two paired scanners open their shared door only when both have been scanned.
        BlockPos first = base.m_7918_(2, 0, 0), second = base.m_7918_(4, 0, 0), doorPos = base.m_7918_(3, 0, 3);
        HandScannerBlockEntity a = place(ModBlocks.HAND_SCANNER_RED_ITEM.get(), first);
        place(ModBlocks.HAND_SCANNER_RED_ITEM.get(), second);
        PoweredAnimatedDoorBlockEntity door = place(ModBlocks.VENT_DOOR_ITEM.get(), doorPos);
        // Linking first, then second, then the door pairs the two scanners and gives them the
        // shared door.
        link(first, second, doorPos);
        assertEquals(second, a.getLinkedScannerPos());
        // One scanned scanner is powered but the door stays closed; the door opens only after the
        // partner is scanned too.
        ModNetwork.CHANNEL.sendToServer(new ScannerScanPacket(first, false));
        game.tick(50);
        assertTrue(a.isPowered());
        assertEquals(1.0F, closed(door));
        ModNetwork.CHANNEL.sendToServer(new ScannerScanPacket(second, false));
        game.tick(70);
        assertEquals(0.0F, closed(door));
    }

    @Test
    void creativeUseOpensSettingsScreenWhoseButtonsReachTheServer() {
        BlockPos pos = TestSupport.area();
        HandScannerBlockEntity scanner = place(ModBlocks.HAND_SCANNER_BLUE_ITEM.get(), pos);
        // Copies the scanner's block state into a client level, where the creative empty-hand
        // click opens the settings screen.
        ClientLevel client = new ClientLevel(game.level.m_46472_());
        client.m_7731_(pos, game.level.m_8055_(pos), 3);
        standAt(pos);
        game.player.setGameMode(GameType.CREATIVE);
        assertEquals(InteractionResult.SUCCESS, click(client, pos, ItemStack.f_41583_));
        HandScannerSettingsScreen screen = assertInstanceOf(HandScannerSettingsScreen.class, Minecraft.m_91087_().f_91080_);
        // Clears the current screen so the later null-screen check in the reset test is not
        // affected.
        Minecraft.m_91087_().m_91152_(null);
        // One press of "+ 1s" raises the delay from the default 100 ticks to 120.
        press(screen, "+ 1s");
        assertEquals(120, scanner.getAutoCloseDelayTicks());
        press(screen, "screen.poppyplaytimenew.hand_scanner_settings.auto_close_on");
        assertFalse(scanner.isAutoCloseEnabled());

        // The packet's delay is clamped: 5 becomes the 20-tick minimum and 5000 the 1200-tick
        // maximum.
        ModNetwork.CHANNEL.sendToServer(new ScannerSettingsPacket(pos, true, 5));
        assertEquals(20, scanner.getAutoCloseDelayTicks());
        ModNetwork.CHANNEL.sendToServer(new ScannerSettingsPacket(pos, true, 5000));
        assertEquals(1200, scanner.getAutoCloseDelayTicks());
        game.player.setGameMode(GameType.SURVIVAL);
        // Out of creative the settings packet is ignored and the delay stays at 1200.
        ModNetwork.CHANNEL.sendToServer(new ScannerSettingsPacket(pos, true, 100));
        assertEquals(1200, scanner.getAutoCloseDelayTicks());
    }

    private static void press(HandScannerSettingsScreen screen, String label) {
        // Finds the button by its shown text; no match throws AssertionError, so a renamed label
        // fails the test instead of skipping the press.
        for (AbstractWidget widget : screen.widgets) {
            if (widget.message.getString().equals(label)) {
                ((Button) widget).m_5691_();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    @Test
    void sneakingUseResetsAPoweredScanner() {
        BlockPos pos = TestSupport.area();
        HandScannerBlockEntity scanner = place(ModBlocks.HAND_SCANNER_BLUE_ITEM.get(), pos);
        standAt(pos);
        wearPack(GrabpackModuleColor.BLUE);
        ModNetwork.CHANNEL.sendToServer(new ScannerScanPacket(pos, false));
        game.tick(40);
        assertTrue(scanner.isPowered());
        game.player.setGameMode(GameType.CREATIVE);
        game.player.m_20260_(true);
        // A creative, sneaking, empty-hand click resets the scanner: no power, not spent, no
        // signal, one reset message and no settings screen.
        click(game.level, pos, ItemStack.f_41583_);
        assertFalse(scanner.isPowered() || scanner.isSpent());
        assertEquals(0, signal(pos));
        assertEquals(List.of("block.poppyplaytimenew.hand_scanner.reset"), messages());
        assertTrue(Minecraft.m_91087_().f_91080_ == null);
    }

    @Test
    void linkedSocketCircuitLightsBothAndFiresTheInputTarget() {
        BlockPos out = TestSupport.area();
        BlockPos in = out.m_7918_(3, 0, 0), doorPos = out.m_7918_(6, 0, 0);
        PowerSocketBlockEntity output = place(ModBlocks.POWER_SOCKET_ITEM.get(), out);
        PowerSocketBlockEntity input = place(ModBlocks.POWER_SOCKET_INPUT_ITEM.get(), in);
        PoweredAnimatedDoorBlockEntity door = place(ModBlocks.VENT_DOOR_ITEM.get(), doorPos);
        standAt(out);
        wearPack(GrabpackModuleColor.BLUE);
        // Before the sockets are linked, activation powers neither of them.
        ModNetwork.CHANNEL.sendToServer(new PowerSocketActivatePacket(out, in));
        assertFalse(output.isPowered() || input.isPowered());

        link(out, in, doorPos);
        assertTrue(output.isLinkedWith(input));
        assertEquals(doorPos, input.getLinkedTargetPos());
        // With the sockets linked, activating with the input first also works; both light, only
        // the input emits 15 and the output emits 0.
        ModNetwork.CHANNEL.sendToServer(new PowerSocketActivatePacket(in, out));
        assertTrue(output.isPowered() && input.isPowered());
        assertTrue(game.level.m_8055_(out).m_61143_(PowerSocketBlock.LIT) && game.level.m_8055_(in).m_61143_(PowerSocketBlock.LIT));
        assertEquals(15, signal(in));
        assertEquals(0, signal(out));
        // The door is open within 30 ticks, and both sockets power down by 41 ticks after
        // activation.
        game.tick(30);
        assertEquals(0.0F, closed(door));
        game.tick(11);
        assertFalse(output.isPowered() || input.isPowered());
        assertEquals(0, signal(in));
    }

    @Test
    void towerRelayGateFiresOnlyWhileTheTowerChainIsPowered() {
        BlockPos out = TestSupport.area();
        BlockPos towerPos = out.m_7918_(2, 0, 0), in = out.m_7918_(4, 0, 0), doorPos = out.m_7918_(4, 0, 4);
        PowerSocketBlockEntity output = place(ModBlocks.POWER_SOCKET_ITEM.get(), out);
        PuzzleTowerBlockEntity tower = place(ModBlocks.PUZZLE_TOWER_ITEM.get(), towerPos);
        PowerSocketBlockEntity input = place(ModBlocks.POWER_SOCKET_INPUT_ITEM.get(), in);
        PoweredAnimatedDoorBlockEntity door = place(ModBlocks.VENT_DOOR_ITEM.get(), doorPos);
        // Linking out, tower, in puts the tower between the sockets as a relay; the second call
        // gives the input the door as its target.
        link(out, towerPos, in);
        link(in, doorPos);
        assertTrue(output.isLinkedWith(input));
        assertEquals(towerPos, output.getLinkedTargetPos());
        assertEquals(out, tower.getLinkedSourcePos());
        assertEquals(in, tower.getLinkedTargetPos());

        standAt(out);
        wearPack(GrabpackModuleColor.BLUE);
        // While the tower is inactive, activation leaves the door closed.
        ModNetwork.CHANNEL.sendToServer(new PowerSocketActivatePacket(out, in));
        game.tick(20);
        assertEquals(1.0F, closed(door));
        assertFalse(tower.isActive());

        // Once the tower is switched on, the same activation opens the door within 30 ticks.
        ModNetwork.CHANNEL.sendToServer(new PuzzleTowerStatePacket(towerPos, true));
        ModNetwork.CHANNEL.sendToServer(new PowerSocketActivatePacket(out, in));
        game.tick(30);
        assertEquals(0.0F, closed(door));
    }

    @Test
    void towerLeaseLastsWhileHeldAndIgnoresAnUnlinkedTower() {
        BlockPos out = TestSupport.area();
        BlockPos towerPos = out.m_7918_(2, 0, 0), in = out.m_7918_(4, 0, 0), loose = out.m_7918_(2, 0, 3);
        place(ModBlocks.POWER_SOCKET_ITEM.get(), out);
        PuzzleTowerBlockEntity tower = place(ModBlocks.PUZZLE_TOWER_ITEM.get(), towerPos);
        place(ModBlocks.POWER_SOCKET_INPUT_ITEM.get(), in);
        PuzzleTowerBlockEntity unlinked = place(ModBlocks.PUZZLE_TOWER_ITEM.get(), loose);
        link(out, towerPos, in);
        standAt(out);
        wearPack(GrabpackModuleColor.BLUE);

        // A tower not in any socket chain ignores the state packet.
        ModNetwork.CHANNEL.sendToServer(new PuzzleTowerStatePacket(loose, true));
        assertFalse(unlinked.isActive());

        ModNetwork.CHANNEL.sendToServer(new PuzzleTowerStatePacket(towerPos, true));
        assertTrue(tower.isActive());
        assertTrue(game.level.m_8055_(towerPos).m_61143_(PuzzleTowerBlock.LIT));
        // The lease lasts exactly 200 ticks: the tower is still active after 199 and off, with LIT
        // cleared, after 200.
        game.tick(199);
        assertTrue(tower.isActive());
        game.tick(1);
        assertFalse(tower.isActive());
        assertFalse(game.level.m_8055_(towerPos).m_61143_(PuzzleTowerBlock.LIT));

        ModNetwork.CHANNEL.sendToServer(new PuzzleTowerStatePacket(towerPos, true));
        // A false state ends the lease at once.
        ModNetwork.CHANNEL.sendToServer(new PuzzleTowerStatePacket(towerPos, false));
        assertFalse(tower.isActive());
    }

    @Test
    void redstoneFromFilledSlotPowersOutputSocketAndSiren() {
        BlockPos slotPos = TestSupport.area();
        // The socket and siren sit directly beside the slot on either side along x.
        BlockPos socketPos = slotPos.m_7918_(1, 0, 0), sirenPos = slotPos.m_7918_(-1, 0, 0);
        place(ModBlocks.BATTERY_SLOT_ITEM.get(), slotPos);
        PowerSocketBlockEntity socket = place(ModBlocks.POWER_SOCKET_ITEM.get(), socketPos);
        place(ModBlocks.SIREN_BLOCK_ITEM.get(), sirenPos);
        game.tick(1);
        assertFalse(socket.isPowered());
        assertFalse(game.level.m_8055_(sirenPos).m_61143_(SirenBlock.LIT));

        standAt(slotPos);
        ItemStack pack = wearPack(GrabpackModuleColor.BLUE);
        GrabpackData.setCarriedBattery(pack, true, true);
        // The slot emits 15 as soon as the battery is inserted, but the socket and siren respond
        // only after the next tick.
        ModNetwork.CHANNEL.sendToServer(new BatterySlotInsertPacket(slotPos, true));
        assertEquals(15, signal(slotPos));
        game.tick(1);
        assertTrue(socket.isPowered());
        assertTrue(game.level.m_8055_(sirenPos).m_61143_(SirenBlock.LIT));
    }

    @Test
    void greenSocketsChargeThePackAndTheInputFiresItsTarget() {
        BlockPos out = TestSupport.area();
        BlockPos in = out.m_7918_(3, 0, 0), doorPos = out.m_7918_(6, 0, 0);
        PowerSocketBlockEntity output = place(ModBlocks.GREEN_SOCKET_ITEM.get(), out);
        PowerSocketBlockEntity input = place(ModBlocks.GREEN_SOCKET_INPUT_ITEM.get(), in);
        PoweredAnimatedDoorBlockEntity door = place(ModBlocks.VENT_DOOR_ITEM.get(), doorPos);
        link(in, doorPos);
        standAt(out);
        ItemStack pack = wearPack(GrabpackModuleColor.GREEN);

        // Charging at the output socket fills the pack with 200 charge ticks and leaves the socket
        // neither ready nor lit.
        ModNetwork.CHANNEL.sendToServer(new GrabpackGreenChargePacket(out));
        assertEquals(200, GrabpackData.getGreenSocketChargeTicks(pack));
        assertFalse(output.isGreenOutputReady());
        assertFalse(game.level.m_8055_(out).m_61143_(PowerSocketBlock.LIT));
        GrabpackData.setGreenSocketChargeTicks(pack, 0);
        // A second charge from the same output, after the pack is emptied, leaves the pack at 0.
        ModNetwork.CHANNEL.sendToServer(new GrabpackGreenChargePacket(out));
        assertEquals(0, GrabpackData.getGreenSocketChargeTicks(pack));

        GrabpackData.setGreenSocketChargeTicks(pack, 150);
        // The input takes the pack's whole 150 ticks, powers up and stores the charge; its linked
        // door opens within 40 ticks.
        ModNetwork.CHANNEL.sendToServer(new GrabpackGreenChargePacket(in));
        assertEquals(0, GrabpackData.getGreenSocketChargeTicks(pack));
        assertTrue(input.isPowered() && input.hasStoredGreenCharge());
        game.tick(40);
        assertEquals(0.0F, closed(door));

        // Using the input again returns what is left of the stored charge: 150 minus the 40 ticks
        // that passed gives 110, checked within 2, and clears the input.
        ModNetwork.CHANNEL.sendToServer(new GrabpackGreenChargePacket(in));
        assertEquals(110, GrabpackData.getGreenSocketChargeTicks(pack), 2);
        assertFalse(input.hasStoredGreenCharge() || input.isPowered());
    }
}
