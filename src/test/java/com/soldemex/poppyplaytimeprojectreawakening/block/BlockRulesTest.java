/*
 * Drives the mod's blocks the way the host does: clicks go through click (Forge event, the block's
 * use, then the held item's useOn), packets are sent with ModNetwork.CHANNEL.sendToServer, and
 * time moves with game.tick. Each test asserts straight after a send or a click, with no ticks
 * between. Each test takes its own floor from TestSupport.area(), and resetPlayer undoes the
 * changes tests make to the player. Sounds are caught by a single bus listener that records only
 * while heard is set.
 */
package com.soldemex.poppyplaytimeprojectreawakening.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import com.soldemex.poppyplaytimeprojectreawakening.TestSupport;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.BatterySlotBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.BoardBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.ConductivePanelBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.HandScannerBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PowerSocketBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PoweredAnimatedDoorBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.client.render.HuggyBoardBlockEntityRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.entity.GrabpackPlayerEntity;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.network.ModNetwork;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.BatterySlotExtractPacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.BatterySlotInsertPacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.ConductivePanelPacket;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlockEntities;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModEntities;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModSounds;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.PlayLevelSoundEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.ClientBoot;
import standin.Launcher;

/** Placement, battery slot, jump pad, siren, conductive panels, link storage, board and pass-through. */
class BlockRulesTest {
    /**
     * Read when each test instance is built; JUnit builds one instance per test method by default.
     */
    private final Launcher game = TestSupport.game();

    @AfterEach
    void resetPlayer() {
        // Every slot is cleared, not only those a test used, so a worn pack or held item from one
        // test never reaches the next.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            game.player.m_8061_(slot, ItemStack.f_41583_);
        }
        // Drops the stored link state, so the next test's clicks with the LINK tool start from the
        // same state as any other.
        game.player.getPersistentData().m_128473_("poppyplaytimenew_link_state");
        game.player.m_146922_(0.0F);
        game.player.m_6034_(0.5, 64.0, 0.5);
    }

    /** The host's right-click on one face of a block: the Forge event, the block's use, then the held item's useOn. */
    private InteractionResult click(BlockPos pos, Direction face, ItemStack held) {
        // The stack goes in the main hand first, since the event, the block's use and useOn all
        // act for MAIN_HAND.
        game.player.m_8061_(EquipmentSlot.MAINHAND, held);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(game.player, InteractionHand.MAIN_HAND, pos);
        // A listener that cancels the event ends the click here with its cancellation result, so
        // neither the block nor the item sees it.
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return event.getCancellationResult();
        }
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos).m_82549_(Vec3.m_82528_(face.m_122436_()).m_82490_(0.5)), face, pos, false);
        InteractionResult used = game.level.m_8055_(pos).m_60664_(game.level, game.player, InteractionHand.MAIN_HAND, hit);
        // If the block's result passes the m_19077_ check, or nothing is held, the item never gets
        // useOn; otherwise the item's result is returned in place of the block's.
        if (used.m_19077_() || held.m_41619_()) {
            return used;
        }
        return held.m_41720_().m_6225_(new UseOnContext(game.level, game.player, InteractionHand.MAIN_HAND, held, hit));
    }

    @SuppressWarnings("unchecked")
    private <T> T place(Item item, BlockPos pos) {
        // Clicks the UP face with a fresh one-item stack, so a placement lands on pos only when
        // the block there supports it; the cast is unchecked, and a wrong T fails at the caller's
        // assignment, or null comes back if pos holds no block entity.
        click(pos.m_7495_(), Direction.UP, new ItemStack(item));
        return (T) game.level.m_7702_(pos);
    }

    private ItemStack wearPack(GrabpackModuleColor right) {
        // A fresh GRABPACK_2 with the chosen right module; the stack handed to the chest slot is
        // returned so tests can change or read its data later.
        ItemStack pack = new ItemStack(ModItems.GRABPACK_2.get());
        GrabpackData.setRightModule(pack, right);
        game.player.m_8061_(EquipmentSlot.CHEST, pack);
        return pack;
    }

    /** Sounds played while {@link #heard} is set; the listener is added once, as the bus has no removal. */
    private static List<PlayLevelSoundEvent.AtPosition> heard;
    /**
     * Guards addListener so it runs once; listenForSounds is synchronized so two callers cannot
     * both add it.
     */
    private static boolean listening;

    private static synchronized void listenForSounds() {
        if (!listening) {
            listening = true;
            MinecraftForge.EVENT_BUS.addListener(net.minecraftforge.eventbus.api.EventPriority.NORMAL, false,
                    PlayLevelSoundEvent.AtPosition.class, (Consumer<PlayLevelSoundEvent.AtPosition>) e -> {
                        // The listener stays registered for the whole run, but records only while
                        // a test has set heard.
                        if (heard != null) {
                            heard.add(e);
                        }
                    });
        }
    }

    @Test
    void placementFacesTheClickedWallOrThePlayerAndNeedsSturdySupport() {
        BlockPos base = TestSupport.area();
        BlockPos wall = base.m_7918_(0, 0, 1);
        game.level.m_7731_(wall, Blocks.f_50069_.m_49966_(), 3);
        // The scanner lands at base, beside the wall's clicked face, and must face SOUTH, away
        // from the wall, and start unlit.
        click(wall, Direction.NORTH, new ItemStack(ModBlocks.HAND_SCANNER_BLUE_ITEM.get()));
        assertEquals(Direction.SOUTH, game.level.m_8055_(base).m_61143_(HandScannerBlock.FACING));
        assertFalse(game.level.m_8055_(base).m_61143_(HandScannerBlock.LIT));

        // With this value given to m_146922_, the gate and the door both come out facing WEST:
        // these follow the player, not a clicked face.
        game.player.m_146922_(-90.0F);
        BlockPos gatePos = base.m_7918_(3, 0, 0);
        place(ModBlocks.CRASH_GATE_ITEM.get(), gatePos);
        assertEquals(Direction.WEST, game.level.m_8055_(gatePos).m_61143_(CrashGateBlock.FACING));
        BlockPos doorPos = base.m_7918_(-3, 0, 0);
        place(ModBlocks.VENT_DOOR_ITEM.get(), doorPos);
        assertEquals(Direction.WEST, game.level.m_8055_(doorPos).m_61143_(PoweredAnimatedDoorBlock.FACING));

        // A lone block four up with nothing under the spot north of it: each door and gate item
        // must leave that spot empty and keep its one item.
        BlockPos high = base.m_7918_(0, 4, -4);
        game.level.m_7731_(high, Blocks.f_50069_.m_49966_(), 3);
        for (Item item : List.of(ModBlocks.CRASH_GATE_ITEM.get(), ModBlocks.VENT_DOOR_ITEM.get(), ModBlocks.SLIDING_GATE_ITEM.get())) {
            ItemStack stack = new ItemStack(item);
            click(high, Direction.NORTH, stack);
            assertTrue(game.level.m_8055_(high.m_121945_(Direction.NORTH)).m_60795_(), item + " placed in the air");
            assertEquals(1, stack.m_41613_());
        }

        // Taking away the floor under the placed gate and door must remove them as well.
        game.level.m_7731_(gatePos.m_7495_(), Blocks.f_50016_.m_49966_(), 3);
        game.level.m_7731_(doorPos.m_7495_(), Blocks.f_50016_.m_49966_(), 3);
        assertTrue(game.level.m_8055_(gatePos).m_60795_());
        assertTrue(game.level.m_8055_(doorPos).m_60795_());
    }

    @Test
    void batterySlotTakesOneBatteryAndGivesItBack() {
        BlockPos slotPos = TestSupport.area();
        BatterySlotBlockEntity slot = place(ModBlocks.BATTERY_SLOT_ITEM.get(), slotPos);
        game.player.m_6034_(slotPos.m_123341_() + 0.5, 64, slotPos.m_123343_() + 3.5);
        ItemStack pack = wearPack(GrabpackModuleColor.PURPLE);
        // The first insert comes before any battery is carried, so nothing may go in.
        ModNetwork.CHANNEL.sendToServer(new BatterySlotInsertPacket(slotPos, true));
        assertFalse(slot.hasBattery());

        // Batteries are set under both the true and the false key; inserting with true moves only
        // that one, and inserting with false while the slot is full must leave the false battery
        // in place.
        GrabpackData.setCarriedBattery(pack, true, true);
        GrabpackData.setCarriedBattery(pack, false, true);
        ModNetwork.CHANNEL.sendToServer(new BatterySlotInsertPacket(slotPos, true));
        assertTrue(slot.hasBattery());
        assertTrue(game.level.m_8055_(slotPos).m_61143_(BatterySlotBlock.FILLED));
        assertFalse(GrabpackData.hasCarriedBattery(pack, true));
        ModNetwork.CHANNEL.sendToServer(new BatterySlotInsertPacket(slotPos, false));
        assertTrue(GrabpackData.hasCarriedBattery(pack, false));

        // Extracting with false leaves the slot full; extracting with true empties it, clears
        // FILLED and gives the battery back under the true key.
        ModNetwork.CHANNEL.sendToServer(new BatterySlotExtractPacket(slotPos, false));
        assertTrue(slot.hasBattery());
        ModNetwork.CHANNEL.sendToServer(new BatterySlotExtractPacket(slotPos, true));
        assertFalse(slot.hasBattery());
        assertFalse(game.level.m_8055_(slotPos).m_61143_(BatterySlotBlock.FILLED));
        assertTrue(GrabpackData.hasCarriedBattery(pack, true));
    }

    private <T extends net.minecraft.world.entity.Mob> T mobAbove(net.minecraft.world.entity.EntityType<T> type, BlockPos pad, ItemStack chest, boolean sneaking) {
        // Each mob starts three blocks over the pad's middle, with the chest item and sneak flag
        // it is given, and falls onto the pad during the first ticks.
        T mob = type.m_20615_(game.level);
        mob.m_6034_(pad.m_123341_() + 0.5, pad.m_123342_() + 3.0, pad.m_123343_() + 0.5);
        mob.m_8061_(EquipmentSlot.CHEST, chest);
        mob.m_20260_(sneaking);
        game.level.m_7967_(mob);
        return mob;
    }

    @Test
    void purpleJumpPadLaunchesOnlyAnUprightMobWithThePurpleHand() {
        BlockPos pad = TestSupport.area();
        BlockPos sneakPad = pad.m_7918_(4, 0, 0), barePad = pad.m_7918_(-4, 0, 0);
        for (BlockPos pos : List.of(pad, sneakPad, barePad)) {
            place(ModBlocks.PURPLE_JUMP_PAD_ITEM.get(), pos);
        }
        ItemStack purple = new ItemStack(ModItems.GRABPACK_2.get());
        GrabpackData.setRightModule(purple, GrabpackModuleColor.PURPLE);
        GrabpackPlayerEntity jumper = mobAbove(ModEntities.PLAYER.get(), pad, purple, false);
        GrabpackPlayerEntity sneaker = mobAbove(ModEntities.PLAYER.get(), sneakPad, purple.m_41777_(), true);
        net.minecraft.world.entity.Mob bare = mobAbove(ModEntities.HUGGY_WUGGY.get(), barePad, ItemStack.f_41583_, false);
        // The sneaker and the bare mob are sampled only after tick 15, once their three-block fall
        // is over, so their start at pad + 3 is not counted; the jumper is sampled throughout and
        // must pass pad + 5.
        double highest = 0, sneakerHighest = 0, bareHighest = 0;
        for (int i = 0; i < 40; i++) {
            game.tick(1);
            highest = Math.max(highest, jumper.m_20186_());
            if (i > 15) {
                sneakerHighest = Math.max(sneakerHighest, sneaker.m_20186_());
                bareHighest = Math.max(bareHighest, bare.m_20186_());
            }
        }
        for (net.minecraft.world.entity.Mob mob : List.of(jumper, sneaker, bare)) {
            // m_146870_ runs on all three before any assertion, so it happens even when an
            // assertion below fails.
            mob.m_146870_();
        }
        assertTrue(highest > pad.m_123342_() + 5, "launched to " + highest);
        assertTrue(sneakerHighest < pad.m_123342_() + 2, "sneaker rose to " + sneakerHighest);
        assertTrue(bareHighest < pad.m_123342_() + 2, "bare mob rose to " + bareHighest);
    }

    @Test
    void poweredSirenSoundsEverySixtyNineTicks() {
        BlockPos sirenPos = TestSupport.area();
        BlockPos slotPos = sirenPos.m_7918_(1, 0, 0);
        place(ModBlocks.SIREN_BLOCK_ITEM.get(), sirenPos);
        place(ModBlocks.BATTERY_SLOT_ITEM.get(), slotPos);
        listenForSounds();
        List<Long> alarms = new ArrayList<>();
        heard = new ArrayList<>();
        try {
            // Twenty ticks with no battery: the siren must stay unlit and never sound SIREN_ALARM.
            game.tick(20);
            assertFalse(game.level.m_8055_(sirenPos).m_61143_(SirenBlock.LIT));
            assertTrue(heard.stream().noneMatch(e -> e.getSound() == ModSounds.SIREN_ALARM.get()));
            game.player.m_6034_(slotPos.m_123341_() + 0.5, 64, slotPos.m_123343_() + 3.5);
            GrabpackData.setCarriedBattery(wearPack(GrabpackModuleColor.PURPLE), true, true);
            // A battery put into the slot next to the siren is what makes it sound.
            ModNetwork.CHANNEL.sendToServer(new BatterySlotInsertPacket(slotPos, true));
            for (int i = 0; i < 150; i++) {
                // heard is cleared every tick, so each alarm is timed to the single tick it was
                // heard on; 150 ticks leave room for exactly three alarms 69 apart, e.g. at t, t +
                // 69 and t + 138.
                heard.clear();
                game.tick(1);
                if (heard.stream().anyMatch(e -> e.getSound() == ModSounds.SIREN_ALARM.get())) {
                    alarms.add(game.level.m_46467_());
                }
            }
        } finally {
            // Reset in finally so the shared listener stops recording even if an assertion inside
            // fails.
            heard = null;
        }
        assertTrue(game.level.m_8055_(sirenPos).m_61143_(SirenBlock.LIT));
        assertEquals(3, alarms.size());
        assertEquals(69, alarms.get(1) - alarms.get(0));
        assertEquals(69, alarms.get(2) - alarms.get(1));
    }

    @Test
    void conductivePanelsPassEnergyAndAChargedBlankPanelPowersItsTarget() {
        BlockPos energyPos = TestSupport.area();
        BlockPos blankPos = energyPos.m_7918_(2, 0, 0), doorPos = energyPos.m_7918_(2, 0, -4);
        ConductivePanelBlockEntity energy = place(ModBlocks.CONDUCTIVE_PANEL_ENERGY.get().m_5456_(), energyPos);
        ConductivePanelBlockEntity blank = place(ModBlocks.CONDUCTIVE_PANEL.get().m_5456_(), blankPos);
        PoweredAnimatedDoorBlockEntity door = place(ModBlocks.VENT_DOOR_ITEM.get(), doorPos);
        ItemStack tool = new ItemStack(ModItems.LINK.get());
        // Clicking the blank panel and then the door with LINK makes the door the blank panel's
        // target.
        click(blankPos, Direction.UP, tool);
        click(doorPos, Direction.UP, tool);
        assertEquals(doorPos, blank.getTarget());

        game.player.m_6034_(energyPos.m_123341_() + 1.5, 64, energyPos.m_123343_() + 3.5);
        ItemStack pack = wearPack(GrabpackModuleColor.BLUE);
        // With the BLUE module, the packet on the energy panel gives the pack no ConductiveEnergy
        // tag.
        ModNetwork.CHANNEL.sendToServer(new ConductivePanelPacket(energyPos));
        assertFalse(pack.m_41784_().m_128441_("ConductiveEnergy"));

        pack = wearPack(GrabpackModuleColor.CONDUCTIVE);
        // With CONDUCTIVE, the pack takes "energy" while the energy panel stays unlit and the
        // blank panel still reads 0 from m_60746_ toward NORTH.
        ModNetwork.CHANNEL.sendToServer(new ConductivePanelPacket(energyPos));
        assertEquals("energy", pack.m_41784_().m_128461_("ConductiveEnergy"));
        assertFalse(game.level.m_8055_(energyPos).m_61143_(ConductivePanelBlock.LIT));
        assertEquals(0, game.level.m_8055_(blankPos).m_60746_(game.level, blankPos, Direction.NORTH));

        // Sent on the charged pack at the blank panel, the charge moves over: the tag goes, the
        // texture becomes "energy", the reading is 15, and after 40 ticks the door's closed amount
        // is 0.
        ModNetwork.CHANNEL.sendToServer(new ConductivePanelPacket(blankPos));
        assertFalse(pack.m_41784_().m_128441_("ConductiveEnergy"));
        assertEquals("energy", blank.texture());
        assertEquals(15, game.level.m_8055_(blankPos).m_60746_(game.level, blankPos, Direction.NORTH));
        game.tick(40);
        assertEquals(0.0F, door.getClosedAmount(0.0F));

        // A second packet on the charged panel moves the charge back to the pack, and one tick
        // later the panel reads 0 again.
        ModNetwork.CHANNEL.sendToServer(new ConductivePanelPacket(blankPos));
        assertEquals("energy", pack.m_41784_().m_128461_("ConductiveEnergy"));
        game.tick(1);
        assertEquals(0, game.level.m_8055_(blankPos).m_60746_(game.level, blankPos, Direction.NORTH));
    }

    @Test
    void linksSurviveSaveAndLoadAndOneWayLinksAreDroppedOnTick() {
        BlockPos a = TestSupport.area();
        BlockPos b = a.m_7918_(2, 0, 0), out = a.m_7918_(0, 0, 3), in = a.m_7918_(2, 0, 3), doorPos = a.m_7918_(4, 0, 0);
        HandScannerBlockEntity first = place(ModBlocks.HAND_SCANNER_BLUE_ITEM.get(), a);
        place(ModBlocks.HAND_SCANNER_BLUE_ITEM.get(), b);
        place(ModBlocks.VENT_DOOR_ITEM.get(), doorPos);
        PowerSocketBlockEntity output = place(ModBlocks.POWER_SOCKET_ITEM.get(), out);
        PowerSocketBlockEntity input = place(ModBlocks.POWER_SOCKET_INPUT_ITEM.get(), in);
        ItemStack tool = new ItemStack(ModItems.LINK.get());
        // One LINK click on each of the five blocks, in this order, yields the links checked
        // below: a to scanner b and to door target doorPos, and out with in.
        for (BlockPos pos : List.of(a, b, doorPos, out, in)) {
            click(pos, Direction.UP, tool);
        }

        // The saved tag of first is loaded into a new HandScannerBlockEntity at the same spot,
        // which must give back both of its links.
        CompoundTag saved = first.m_187482_();
        HandScannerBlockEntity loaded = new HandScannerBlockEntity(a, game.level.m_8055_(a));
        loaded.m_142466_(saved);
        assertEquals(b, loaded.getLinkedScannerPos());
        assertEquals(doorPos, loaded.getLinkedTargetPos());
        assertTrue(output.isLinkedWith(input));

        // One tick leaves a two-way link as it is.
        game.tick(1);
        assertEquals(b, first.getLinkedScannerPos());
        // Replacing b with stone and clearing input's side leaves one-way links; the next tick
        // drops both, while first keeps its door target.
        game.level.m_7731_(b, Blocks.f_50069_.m_49966_(), 3);
        input.setLinkedSocket(null);
        game.tick(1);
        assertNull(first.getLinkedScannerPos());
        assertEquals(doorPos, first.getLinkedTargetPos());
        assertNull(output.getLinkedSocketPos());
    }

    @Test
    void boardFacesThePlacerAndIsDrawnByItsRenderer() {
        BlockPos pos = TestSupport.area();
        // With this value given to m_146922_, the board comes out facing EAST.
        game.player.m_146922_(90.0F);
        BoardBlockEntity board = place(ModBlocks.HUGGY_WUGGY_BOARD_ITEM.get(), pos);
        assertEquals(Direction.EAST, game.level.m_8055_(pos).m_61143_(BoardBlock.FACING));
        assertEquals(ModBlockEntities.BOARD.get(), board.m_58903_());
        // The renderer is the one ClientBoot holds for BOARD, so this also checks that it was
        // registered for that type.
        HuggyBoardBlockEntityRenderer renderer = assertInstanceOf(HuggyBoardBlockEntityRenderer.class,
                ClientBoot.BLOCK_ENTITY_RENDERERS.get(ModBlockEntities.BOARD.get()));
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        // Rendered with light 0xF000F0 and overlay 0; at least one buffer must be written, and the
        // first one must hold vertices.
        renderer.m_6922_(board, 0.0F, new PoseStack(), buffers, 0xF000F0, 0);
        assertFalse(buffers.buffers.isEmpty());
        assertFalse(buffers.buffers.values().iterator().next().vertices.isEmpty());
    }

    @Test
    void passThroughBlockLetsEntitiesThroughButTakesClicks() {
        BlockPos pos = TestSupport.area().m_7918_(0, 0, 2);
        ItemStack placing = new ItemStack(ModItems.PASS_THROUGH_TOOL.get());
        // The tool places the block on the floor and uses up its one item.
        click(pos.m_7495_(), Direction.UP, placing);
        assertTrue(game.level.m_8055_(pos).m_60713_(ModBlocks.PASS_THROUGH_BLOCK.get()));
        assertTrue(placing.m_41619_());

        Vec3 eye = new Vec3(pos.m_123341_() + 0.5, 64.5, pos.m_123343_() - 3.5);
        Vec3 far = eye.m_82520_(0, 0, 8);
        // Two rays along z from 3.5 before the block: the OUTLINE ray must hit pos and the
        // COLLIDER ray must miss, so the block can be clicked but has no collision.
        BlockHitResult outline = game.level.m_45547_(new ClipContext(eye, far, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, game.player));
        assertEquals(HitResult.Type.BLOCK, outline.m_6662_());
        assertEquals(pos, outline.m_82425_());
        assertEquals(HitResult.Type.MISS, game.level.m_45547_(new ClipContext(eye, far, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, game.player)).m_6662_());

        GrabpackPlayerEntity walker = ModEntities.PLAYER.get().m_20615_(game.level);
        walker.m_6034_(pos.m_123341_() + 0.5, 64, pos.m_123343_() - 1.5);
        // The walker starts 1.5 short of the block and moves 3 along z, so it ends at pos z + 1.5
        // (-1.5 + 3) only if it passed straight through.
        walker.m_6478_(net.minecraft.world.entity.MoverType.SELF, new Vec3(0, 0, 3));
        assertEquals(pos.m_123343_() + 1.5, walker.m_20189_(), 1.0E-6);

        // A click with a second tool on the block itself must remove it.
        click(pos, Direction.UP, new ItemStack(ModItems.PASS_THROUGH_TOOL.get()));
        assertTrue(game.level.m_8055_(pos).m_60795_());
    }
}
