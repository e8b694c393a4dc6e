/*
 * Tests the grabpack item in the hands of the harness player: upkeep of the worn pack on each
 * tick, fitting hands and the magnet by clicking a slot with an item on the cursor, ejecting hands
 * with an empty cursor, placing the pack as a block, and the tooltip, the bar and the wear that
 * turns into a short circuit instead of breaking. Slot clicks are played through `click`, which
 * calls the two item overrides in the order the javadoc gives and keeps the cursor in a
 * one-element array so a handed-back item can be seen. `reset` empties both of the player's
 * inventory lists, drops the short-circuit effect and sets health back to 20 after each test.
 */
package com.soldemex.poppyplaytimeprojectreawakening.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldemex.poppyplaytimeprojectreawakening.TestSupport;
import com.soldemex.poppyplaytimeprojectreawakening.block.PlacedGrabpackBlock;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackMapRules;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModEffects;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** Wearing, fitting, ejecting, placing and wearing out the grabpack item. */
class GrabpackItemTest {
    /**
     * Shared harness; its player is used for wearing, placing and taking hits.
     */
    private final Launcher game = TestSupport.game();
    private final ServerPlayer player = game.player;

    @AfterEach
    void reset() {
        // Both inventory lists are emptied so a pack worn or stored by one test does not tick in
        // the next.
        player.m_150109_().f_35974_.replaceAll(s -> ItemStack.f_41583_);
        player.m_150109_().f_35975_.replaceAll(s -> ItemStack.f_41583_);
        player.m_21195_(ModEffects.GRABPACK_SHORT_CIRCUIT.get());
        player.m_21153_(20.0F);
    }

    /** The host's slot click: the cursor item's override first, then the slot item's; false = normal click. */
    private boolean click(Slot slot, ItemStack[] cursor, ClickAction action) {
        // Both overrides see the cursor as it was before the click.
        ItemStack carried = cursor[0];
        ItemStack inSlot = slot.m_7993_();
        // `||` stops at the first override that takes the click, so the slot item's override only
        // runs when the cursor item's declined it.
        return carried.m_41720_().m_142207_(carried, slot, action, player)
                || inSlot.m_41720_().m_142305_(inSlot, carried, slot, action, player, stack -> {
                    // The stack handed back becomes the new cursor, which is how an ejected hand
                    // reaches the test.
                    cursor[0] = stack;
                    return true;
                });
    }

    /**
     * A one-element array so `click` can replace the cursor stack in place.
     */
    private static ItemStack[] cursor(RegistryObject<?> item) {
        return new ItemStack[] {new ItemStack((net.minecraft.world.level.ItemLike) item.get())};
    }

    @Test
    void wornPackTicksChargeAndFlaresAndCreativePackIsRefreshed() {
        ItemStack worn = new ItemStack(ModItems.GRABPACK_2.get());
        // Only the worn stack is given 4 flare ammo, one short of the 5 the creative check below
        // reads, so its recharge timer can start.
        GrabpackData.setGreenSocketChargeTicks(worn, 5);
        GrabpackData.setFlareAmmo(worn, 4);
        ItemStack carried = new ItemStack(ModItems.GRABPACK_2.get());
        GrabpackData.setGreenSocketChargeTicks(carried, 5);
        player.m_8061_(EquipmentSlot.CHEST, worn);
        player.m_150109_().f_35974_.set(5, carried);
        game.tick(2);
        // Two ticks take the worn charge from 5 to 3, one per tick.
        assertEquals(3, GrabpackData.getGreenSocketChargeTicks(worn));
        // The first tick only starts the recharge timer, the second counts it down.
        assertEquals(GrabpackData.FLARE_RECHARGE_DURATION_TICKS - 1, GrabpackData.getFlareRechargeTicks(worn));
        assertEquals(5, GrabpackData.getGreenSocketChargeTicks(carried), "only the worn pack is kept up");

        ItemStack creative = new ItemStack(ModItems.CREATIVE_GRABPACK.get());
        // Set up far from the creative loadout, so the checks below show what one tick of upkeep
        // rewrites.
        creative.m_41721_(30);
        GrabpackData.setMagnetModule(creative, true);
        GrabpackData.setOmniCharges(creative, 1);
        GrabpackData.setFlareAmmo(creative, 0);
        player.m_8061_(EquipmentSlot.CHEST, creative);
        game.tick(1);
        // After one tick the 30 reads back as 0, Unbreakable is set, the left hand is blue, the
        // right list is the full seven-module loadout in that order, the magnet flag is off, omni
        // charges go from 1 to 4 and flare ammo from 0 to 5.
        assertEquals(0, creative.m_41773_());
        assertTrue(creative.m_41783_().m_128471_("Unbreakable"));
        assertEquals(GrabpackModuleColor.BLUE, GrabpackData.getLeftModule(creative).orElseThrow());
        assertEquals(List.of(GrabpackModuleColor.RED, GrabpackModuleColor.PURPLE, GrabpackModuleColor.GREEN,
                GrabpackModuleColor.FLARE, GrabpackModuleColor.PRESSURE, GrabpackModuleColor.CONDUCTIVE,
                GrabpackModuleColor.OMNI), GrabpackData.getRightModules(creative));
        assertFalse(GrabpackData.hasMagnetModule(creative));
        assertEquals(4, GrabpackData.getOmniCharges(creative));
        assertEquals(5, GrabpackData.getFlareAmmo(creative));
        // A new creative stack already carries the loadout, and the legacy creative pack gets no purple.
        assertTrue(GrabpackData.hasRightModuleColor(ModItems.CREATIVE_GRABPACK.get().m_7968_(), GrabpackModuleColor.OMNI));
        assertFalse(GrabpackData.hasRightModuleColor(ModItems.CREATIVE_GRABPACK_1.get().m_7968_(), GrabpackModuleColor.PURPLE));
    }

    @Test
    void handsAndMagnetAttachFromTheCursor() {
        ItemStack pack = new ItemStack(ModItems.GRABPACK_2.get());
        Slot slot = new Slot(pack);
        // A stack of two red hands: the primary click fits one and leaves one on the cursor.
        ItemStack[] red = {new ItemStack(ModItems.RED_HAND.get()).m_255036_(2)};
        assertTrue(click(slot, red, ClickAction.PRIMARY));
        assertEquals(1, red[0].m_41613_());
        // A secondary click fits a hand as well; blue goes to the left side.
        assertTrue(click(slot, cursor(ModItems.BLUE_HAND), ClickAction.SECONDARY));
        ItemStack[] magnet = cursor(ModItems.MAGNET_MODULE);
        // The magnet is taken from the cursor, leaving it empty.
        assertTrue(click(slot, magnet, ClickAction.PRIMARY));
        assertEquals(GrabpackModuleColor.BLUE, GrabpackData.getLeftModule(pack).orElseThrow());
        assertEquals(List.of(GrabpackModuleColor.RED), GrabpackData.getRightModules(pack));
        assertTrue(GrabpackData.hasMagnetModule(pack));
        assertTrue(magnet[0].m_41619_());
    }

    @Test
    void duplicateHandsSecondMagnetPurpleOnLegacyAndMagnetOnCreativeAreRefused() {
        ItemStack pack = new ItemStack(ModItems.GRABPACK_2.get());
        // The pack already has a left hand, RED on the right and the magnet, so each of the three
        // clicks below is a duplicate.
        GrabpackData.setLeftModule(pack, GrabpackModuleColor.BLUE);
        GrabpackData.addRightModule(pack, GrabpackModuleColor.RED);
        GrabpackData.setMagnetModule(pack, true);
        Slot slot = new Slot(pack);
        for (RegistryObject<?> module : List.of(ModItems.RED_HAND, ModItems.BLUE_HAND, ModItems.MAGNET_MODULE)) {
            ItemStack[] held = cursor(module);
            // A refused fit returns false so the normal click goes ahead, and the cursor keeps its
            // one item.
            assertFalse(click(slot, held, ClickAction.PRIMARY));
            assertEquals(1, held[0].m_41613_());
        }
        assertEquals(List.of(GrabpackModuleColor.RED), GrabpackData.getRightModules(pack));

        // GRABPACK_1 refuses a purple hand and the creative pack refuses the magnet.
        Slot legacy = new Slot(new ItemStack(ModItems.GRABPACK_1.get()));
        assertFalse(click(legacy, cursor(ModItems.PURPLE_HAND), ClickAction.PRIMARY));
        Slot creative = new Slot(new ItemStack(ModItems.CREATIVE_GRABPACK.get()));
        assertFalse(click(creative, cursor(ModItems.MAGNET_MODULE), ClickAction.PRIMARY));
        assertFalse(GrabpackData.hasMagnetModule(creative.m_7993_()));

        // With module changes locked by the map rules the click is swallowed and nothing is fitted.
        ItemStack locked = new ItemStack(ModItems.GRABPACK_2.get());
        GrabpackMapRules.set(locked, "configure_modules", false);
        ItemStack[] green = cursor(ModItems.GREEN_HAND);
        // Returns true, so the normal click is also stopped, yet the cursor still holds its green
        // hand.
        assertTrue(click(new Slot(locked), green, ClickAction.PRIMARY));
        assertFalse(GrabpackData.hasRightModule(locked));
        assertEquals(1, green[0].m_41613_());
    }

    @Test
    void emptyCursorEjectsHandsInTheOrderTheyWereFitted() {
        ItemStack pack = new ItemStack(ModItems.GRABPACK_2.get());
        Slot slot = new Slot(pack);
        // Fitted order is red (right), blue (left), green (right), then the magnet.
        assertTrue(click(slot, cursor(ModItems.RED_HAND), ClickAction.PRIMARY));
        assertTrue(click(slot, cursor(ModItems.BLUE_HAND), ClickAction.PRIMARY));
        assertTrue(click(slot, cursor(ModItems.GREEN_HAND), ClickAction.PRIMARY));
        assertTrue(click(slot, cursor(ModItems.MAGNET_MODULE), ClickAction.PRIMARY));

        List<Object> ejected = new ArrayList<>();
        // Three secondary clicks with an empty cursor hand back one hand each, in fitted order
        // across both sides: red, blue, green.
        for (int i = 0; i < 3; i++) {
            ItemStack[] empty = {ItemStack.f_41583_};
            assertTrue(click(slot, empty, ClickAction.SECONDARY));
            ejected.add(empty[0].m_41720_());
        }
        assertEquals(List.of(ModItems.RED_HAND.get(), ModItems.BLUE_HAND.get(), ModItems.GREEN_HAND.get()), ejected);
        assertFalse(GrabpackData.hasLeftModule(pack));
        assertFalse(GrabpackData.hasRightModule(pack));
        assertTrue(GrabpackData.hasMagnetModule(pack), "the magnet is not ejected");

        // Nothing left to eject, or a left click with an empty cursor: the normal click goes ahead.
        ItemStack[] empty = {ItemStack.f_41583_};
        // Nothing is left to eject, so false lets the normal click go ahead.
        assertFalse(click(slot, empty, ClickAction.SECONDARY));
        GrabpackData.addRightModule(pack, GrabpackModuleColor.RED);
        // Even with a hand fitted again, a primary click with an empty cursor ejects nothing and
        // returns false.
        assertFalse(click(slot, empty, ClickAction.PRIMARY));
        assertTrue(empty[0].m_41619_());
    }

    @Test
    void packIsPlacedAsTheBlockOfItsGeneration() {
        // The block under the test area; the pack is used on its top face.
        BlockPos floor = TestSupport.area().m_7495_();
        // A fixed yaw makes the player's facing, and so the FACING checked below, the same on
        // every run.
        player.m_146922_(0.0F);
        ItemStack pack = new ItemStack(ModItems.GRABPACK_1.get()).m_255036_(2);
        InteractionResult result = pack.m_41720_().m_6225_(new UseOnContext(game.level, player, InteractionHand.MAIN_HAND,
                pack, new BlockHitResult(Vec3.m_82512_(floor), Direction.UP, floor, false)));
        // Placement returns CONSUME, puts the GRABPACK_1 block above the floor with FACING derived
        // from the player's facing, and takes one item, leaving 1 of 2.
        assertEquals(InteractionResult.CONSUME, result);
        var placed = game.level.m_8055_(floor.m_7494_());
        assertEquals(ModBlocks.PLACED_GRABPACK_1.get(), placed.m_60734_());
        assertEquals(player.m_6350_().m_122424_(), placed.m_61143_(PlacedGrabpackBlock.FACING));
        assertEquals(1, pack.m_41613_());

        // Clicked block and the one on its face both taken: nothing is placed or used up.
        BlockPos side = floor.m_7918_(1, 0, 0);
        // Fills the space above the second clicked block, so there is nowhere to place.
        game.level.m_7731_(side.m_7494_(), Blocks.f_50069_.m_49966_(), 3);
        assertEquals(InteractionResult.FAIL, pack.m_41720_().m_6225_(new UseOnContext(game.level, player,
                InteractionHand.MAIN_HAND, pack, new BlockHitResult(Vec3.m_82512_(side), Direction.UP, side, false))));
        assertEquals(1, pack.m_41613_());
        // The worn pack itself is not placed.
        player.m_8061_(EquipmentSlot.CHEST, pack.m_41777_());
        BlockPos free = floor.m_7918_(-1, 0, 0);
        assertEquals(InteractionResult.PASS, pack.m_41720_().m_6225_(new UseOnContext(game.level, player,
                InteractionHand.MAIN_HAND, pack, new BlockHitResult(Vec3.m_82512_(free), Direction.UP, free, false))));
    }

    @Test
    void tooltipBarAndWearThatMalfunctionsInsteadOfBreaking() {
        ItemStack pack = new ItemStack(ModItems.GRABPACK_1.get());
        GrabpackData.setLeftModule(pack, GrabpackModuleColor.BLUE);
        List<Component> tooltip = new ArrayList<>();
        // Expected lines are the strings `getString` gives for each tooltip component, the
        // translation key followed by its arguments in brackets; a GRABPACK_1 uses the grabpack_2
        // keys plus its own limit line.
        pack.m_41720_().m_7373_(pack, game.level, tooltip, null);
        List<String> lines = tooltip.stream().map(Component::getString).toList();
        assertTrue(lines.contains("tooltip.poppyplaytimenew.grabpack_2.left[item.poppyplaytimenew.blue_hand]"), lines::toString);
        assertTrue(lines.contains("tooltip.poppyplaytimenew.grabpack_2.right[tooltip.poppyplaytimenew.grabpack_2.none]"));
        assertTrue(lines.contains("tooltip.poppyplaytimenew.grabpack_2.magnet_off"));
        assertTrue(lines.contains("tooltip.poppyplaytimenew.grabpack_1.limit"));

        // At 125 the bar is 7 wide, against 13 for an unworn pack, and its color is hue 1/6 at
        // full saturation and brightness.
        pack.m_41721_(125);
        assertEquals(7, pack.m_41720_().m_142158_(pack));
        assertEquals(Mth.m_14169_(1.0F / 6.0F, 1.0F, 1.0F), pack.m_41720_().m_142159_(pack));

        // Hits wear the worn pack by 2 each, and the host's armor wear adds nothing; at the ceiling it stays whole
        // and short-circuits instead.
        pack.m_41721_(249);
        player.m_8061_(EquipmentSlot.CHEST, pack);
        player.m_6469_(new DamageSource("generic", null, null, false), 8.0F);
        assertEquals(GrabpackItem.MAX_GRABPACK_DURABILITY, pack.m_41773_());
        assertFalse(pack.m_41619_());
        // At the ceiling the pack malfunctions, its bar is 0 wide and the wearer gets a short
        // circuit of amplifier 1, the level that shorts the whole pack.
        assertTrue(GrabpackItem.isMalfunctioning(pack));
        assertEquals(0, pack.m_41720_().m_142158_(pack));
        assertEquals(1, player.m_21124_(ModEffects.GRABPACK_SHORT_CIRCUIT.get()).m_19564_());

        ItemStack creative = new ItemStack(ModItems.CREATIVE_GRABPACK.get());
        // Wear of 300 leaves the creative pack at 0, not malfunctioning and with a full bar of 13;
        // the last check on it returns true.
        GrabpackItem.damageGrabpack(creative, 300);
        assertEquals(0, creative.m_41773_());
        assertFalse(GrabpackItem.isMalfunctioning(creative));
        assertEquals(13, creative.m_41720_().m_142158_(creative));
        assertTrue(creative.m_41790_());
    }
}
