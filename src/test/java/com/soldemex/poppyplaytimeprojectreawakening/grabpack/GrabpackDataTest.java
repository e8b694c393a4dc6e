/*
 * Tests the grabpack state kept on an item stack and the helpers that read it: the right module
 * list and its active index, the legacy tag layout, green socket charge and overload, omni
 * charges, flare ammo and recharge, carried batteries, map rules, conductive skin suffixes, the
 * render mode on the stack and in a JSON settings file, and tolerance compares of visual states.
 * Most tests build a fresh GRABPACK_2 with `pack()` and call the static helpers directly, with no
 * ticking. The short-circuit test swaps the local player on Minecraft and puts the old one back in
 * `finally`; the render settings test writes the settings file and resets its defaults in
 * `finally`.
 */
package com.soldemex.poppyplaytimeprojectreawakening.grabpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldemex.poppyplaytimeprojectreawakening.TestSupport;
import com.soldemex.poppyplaytimeprojectreawakening.client.GrabpackClientController;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModEffects;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

import standin.Launcher;

/** The short circuit and the grabpack data rules. */
class GrabpackDataTest {
    /**
     * Only the short-circuit test uses it, to get the dimension for its client level.
     */
    private final Launcher game = TestSupport.game();

    /**
     * A new GRABPACK_2 stack with no state set by the test, so every check starts from the
     * defaults.
     */
    private static ItemStack pack() {
        return new ItemStack(ModItems.GRABPACK_2.get());
    }

    @Test
    void shortCircuitDisablesTheRightHandThenTheWholePack() {
        // The client controller reads the worn pack and effects from Minecraft's local player, so
        // the test installs its own player wearing a pack with blue on the left and red on the
        // right, and keeps the previous one to restore.
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer before = minecraft.f_91074_;
        LocalPlayer local = new LocalPlayer(new ClientLevel(game.level.m_46472_()), "Player");
        ItemStack worn = pack();
        GrabpackData.setLeftModule(worn, GrabpackModuleColor.BLUE);
        GrabpackData.addRightModule(worn, GrabpackModuleColor.RED);
        local.m_8061_(EquipmentSlot.CHEST, worn);
        minecraft.f_91074_ = local;
        try {
            // Entries are [left, right]; with no effect neither side is shorted.
            assertEquals(List.of(false, false), shorted());
            local.m_7292_(new MobEffectInstance(ModEffects.GRABPACK_SHORT_CIRCUIT.get(), 40, 0));
            assertEquals(List.of(false, true), shorted(), "amplifier 0 shorts the right hand only");
            // The amplifier 0 effect is removed before the amplifier 1 one is added, so the second
            // check sees only the new level.
            local.m_21195_(ModEffects.GRABPACK_SHORT_CIRCUIT.get());
            local.m_7292_(new MobEffectInstance(ModEffects.GRABPACK_SHORT_CIRCUIT.get(), 40, 1));
            assertEquals(List.of(true, true), shorted(), "amplifier 1 shorts the whole pack");
            // A press of either button is swallowed and launches nothing.
            for (int button : new int[] {0, 1}) {
                InputEvent.InteractionKeyMappingTriggered press =
                        new InputEvent.InteractionKeyMappingTriggered(button, null, InteractionHand.MAIN_HAND);
                // `post` returns true when the event was cancelled, which here means the press is
                // swallowed.
                assertTrue(MinecraftForge.EVENT_BUS.post(press));
            }
            assertFalse(GrabpackClientController.getSideRenderState(false).active());
            assertFalse(GrabpackClientController.getSideRenderState(true).active());
            // A creative pack never shorts out.
            local.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.CREATIVE_GRABPACK.get()).m_41720_().m_7968_());
            assertEquals(List.of(false, false), shorted());
        } finally {
            // Restored even when an assertion fails, so later tests see the original local player.
            minecraft.f_91074_ = before;
        }
    }

    /**
     * Queries the left side (false) first and the right side (true) second, which gives the [left,
     * right] order the assertions use.
     */
    private static List<Boolean> shorted() {
        return List.of(GrabpackClientController.getSideRenderState(false).shorted(),
                GrabpackClientController.getSideRenderState(true).shorted());
    }

    @Test
    void rightModuleListKeepsItsActiveIndexInRangeAndLegacyMagnetMovesToItsFlag() {
        ItemStack stack = pack();
        // Four adds, but BLUE is refused on the right, leaving RED, GREEN, FLARE in the order they
        // were added.
        GrabpackData.addRightModule(stack, GrabpackModuleColor.RED);
        GrabpackData.addRightModule(stack, GrabpackModuleColor.GREEN);
        GrabpackData.addRightModule(stack, GrabpackModuleColor.FLARE);
        GrabpackData.addRightModule(stack, GrabpackModuleColor.BLUE);
        assertEquals(List.of(GrabpackModuleColor.RED, GrabpackModuleColor.GREEN, GrabpackModuleColor.FLARE),
                GrabpackData.getRightModules(stack), "blue only goes left, duplicates are ignored");
        // The first module added is the active one.
        assertEquals(GrabpackModuleColor.RED, GrabpackData.getRightModule(stack).orElseThrow());
        // FLARE is at index 2, the last, so one cycle wraps to index 0, which is RED.
        assertTrue(GrabpackData.setActiveRightModule(stack, GrabpackModuleColor.FLARE));
        assertTrue(GrabpackData.cycleRightModule(stack));
        assertEquals(GrabpackModuleColor.RED, GrabpackData.getRightModule(stack).orElseThrow(), "cycling wraps");
        // Worked case: the list is RED, GREEN, FLARE with index 2 active; removing RED shifts it
        // to GREEN, FLARE and the active module is still FLARE, now at index 1.
        GrabpackData.setActiveRightIndex(stack, 2);
        assertTrue(GrabpackData.removeRightModule(stack, GrabpackModuleColor.RED));
        assertEquals(GrabpackModuleColor.FLARE, GrabpackData.getRightModule(stack).orElseThrow());
        assertTrue(GrabpackData.removeRightModule(stack, GrabpackModuleColor.GREEN));
        assertTrue(GrabpackData.removeRightModule(stack, GrabpackModuleColor.FLARE));
        assertFalse(GrabpackData.hasRightModule(stack));
        // With an empty list there is nothing to cycle to, so cycling returns false.
        assertFalse(GrabpackData.cycleRightModule(stack));

        ItemStack legacy = pack();
        // Writes the tag by hand, with a magnet entry and an unknown entry in the right list, the
        // way legacy stacks kept it.
        CompoundTag tag = legacy.m_41784_();
        ListTag list = new ListTag();
        list.add(StringTag.m_129297_("green"));
        list.add(StringTag.m_129297_("magnet"));
        list.add(StringTag.m_129297_("bogus"));
        tag.m_128365_("RightModules", list);
        tag.m_128405_("ActiveRightIndex", 3);
        // Reading drops the unknown entry and turns "magnet" into the magnet flag, leaving only
        // GREEN; index 3 is out of range for one entry, so it reads as 0.
        assertEquals(List.of(GrabpackModuleColor.GREEN), GrabpackData.getRightModules(legacy));
        assertTrue(GrabpackData.hasMagnetModule(legacy));
        assertEquals(0, GrabpackData.getActiveRightIndex(legacy));
        // A stack of another item reports no right module.
        assertFalse(GrabpackData.hasRightModule(new ItemStack(ModItems.GAS_MASK.get())));
    }

    @Test
    void energyMetersAndCarriedBatteries() {
        ItemStack stack = pack();
        // The overload flag is refused while the charge is 0.
        GrabpackData.setGreenSocketOverloaded(stack, true);
        assertFalse(GrabpackData.isGreenSocketOverloaded(stack), "no overload without a charge");
        // With a charge of 1 the flag holds; one charge tick takes it to 0 and clears the overload
        // too.
        GrabpackData.setGreenSocketChargeTicks(stack, 1);
        GrabpackData.setGreenSocketOverloaded(stack, true);
        assertTrue(GrabpackData.isGreenSocketOverloaded(stack));
        assertEquals(0, GrabpackData.tickGreenSocketCharge(stack));
        assertFalse(GrabpackData.isGreenSocketOverloaded(stack), "the overload ends with the charge");

        // A fresh stack starts at the maximum omni charge, so the first recharge after one use
        // fills it and the next one has nothing to add.
        assertEquals(GrabpackData.OMNI_MAX_CHARGES, GrabpackData.getOmniCharges(stack));
        assertTrue(GrabpackData.consumeOmniCharge(stack, false));
        assertTrue(GrabpackData.rechargeOmni(stack, false));
        assertFalse(GrabpackData.rechargeOmni(stack, false), "already full");
        // At 0 charges a use with false fails; a use with true succeeds and leaves the count at
        // the maximum.
        GrabpackData.setOmniCharges(stack, 0);
        assertFalse(GrabpackData.consumeOmniCharge(stack, false));
        assertTrue(GrabpackData.consumeOmniCharge(stack, true));
        assertEquals(GrabpackData.OMNI_MAX_CHARGES, GrabpackData.getOmniCharges(stack));

        // A fresh stack starts with full flare ammo: every one of the FLARE_MAX_AMMO shots
        // succeeds and the next one fails.
        for (int shot = 0; shot < GrabpackData.FLARE_MAX_AMMO; shot++) {
            assertTrue(GrabpackData.consumeFlareAmmo(stack, false));
        }
        assertFalse(GrabpackData.consumeFlareAmmo(stack, false));
        assertEquals(GrabpackData.FLARE_FIRE_COOLDOWN_DURATION_TICKS, GrabpackData.getFlareFireCooldownTicks(stack));
        // Runs FLARE_MAX_AMMO x FLARE_RECHARGE_DURATION_TICKS ticks, enough for a refill of one
        // shot per recharge period; the recharge timer and fire cooldown must both end at 0.
        for (int tick = 0; tick < GrabpackData.FLARE_MAX_AMMO * GrabpackData.FLARE_RECHARGE_DURATION_TICKS; tick++) {
            GrabpackData.tickFlareRecharge(stack, false);
        }
        assertEquals(GrabpackData.FLARE_MAX_AMMO, GrabpackData.getFlareAmmo(stack), "a running timer refills one shot every 60 ticks");
        assertEquals(0, GrabpackData.getFlareRechargeTicks(stack));
        assertEquals(0, GrabpackData.getFlareFireCooldownTicks(stack));

        // Batteries are kept per side: setting the `true` side leaves the `false` side without
        // one, and setting false removes it again.
        GrabpackData.setCarriedBattery(stack, true, true);
        assertTrue(GrabpackData.hasCarriedBattery(stack, true));
        assertFalse(GrabpackData.hasCarriedBattery(stack, false));
        GrabpackData.setCarriedBattery(stack, true, false);
        assertFalse(GrabpackData.hasCarriedBattery(stack, true));
    }

    @Test
    void mapRulesModeAndConductiveSkin() {
        ItemStack stack = pack();
        // A rule is allowed until it is set false, and setting one leaves the others allowed.
        assertTrue(GrabpackMapRules.allowed(stack, "switch_hands"));
        GrabpackMapRules.set(stack, "switch_hands", false);
        assertFalse(GrabpackMapRules.allowed(stack, "switch_hands"));
        assertTrue(GrabpackMapRules.allowed(stack, "removable"));
        // With no MapMode the mode is "free"; "stowed" is read back as stored, but "Active" is not
        // a mode the reader takes, so it gives "free".
        assertEquals("free", GrabpackMapRules.mode(stack));
        stack.m_41784_().m_128359_("MapMode", "stowed");
        assertEquals("stowed", GrabpackMapRules.mode(stack));
        stack.m_41784_().m_128359_("MapMode", "Active");
        assertEquals("free", GrabpackMapRules.mode(stack));

        CompoundTag skin = new CompoundTag();
        // ConductiveUntil is the end tick: at 99 the heat skin gives "fire", and at 100 it has
        // expired and gives no suffix.
        skin.m_128356_("ConductiveUntil", 100L);
        skin.m_128359_("ConductiveEnergy", "heat");
        assertEquals("fire", ConductiveEnergy.textureSuffix(skin, 99L));
        assertEquals("", ConductiveEnergy.textureSuffix(skin, 100L), "expired at its end tick");
        // Both later checks use tick 0, before the end tick, so only the energy name decides the
        // suffix.
        skin.m_128359_("ConductiveEnergy", "cold");
        assertEquals("ice", ConductiveEnergy.textureSuffix(skin, 0L));
        skin.m_128359_("ConductiveEnergy", "energy");
        assertEquals("electricity", ConductiveEnergy.textureSuffix(skin, 0L));
    }

    @Test
    void renderModeOnTheStackAndInTheSettingsFile() throws Exception {
        // Ids are matched exactly, so "SIMPLE" finds nothing.
        assertEquals(Optional.of(GrabpackRenderMode.SIMPLE), GrabpackRenderMode.fromId("simple"));
        assertEquals(Optional.empty(), GrabpackRenderMode.fromId("SIMPLE"));
        assertEquals(GrabpackRenderMode.SIMPLE, GrabpackRenderMode.REAL.next());
        ItemStack stack = pack();
        // A fresh stack reads REAL; toggling stores "simple" and toggling back removes the key, so
        // REAL is the default.
        assertEquals(GrabpackRenderMode.REAL, GrabpackData.getRenderMode(stack));
        assertEquals(GrabpackRenderMode.SIMPLE, GrabpackData.toggleRenderMode(stack));
        assertEquals("simple", stack.m_41783_().m_128461_("RenderMode"));
        assertEquals(GrabpackRenderMode.REAL, GrabpackData.toggleRenderMode(stack));
        assertFalse(stack.m_41783_().m_128441_("RenderMode"), "REAL is stored as no key");
        // An unknown stored value reads back as REAL.
        stack.m_41784_().m_128359_("RenderMode", "fancy");
        assertEquals(GrabpackRenderMode.REAL, GrabpackData.getRenderMode(stack));

        // The render settings file in the Forge config directory, read back to check what the
        // setters wrote.
        Path file = FMLPaths.CONFIGDIR.get().resolve("poppyplaytimenew_grabpack_render.json");
        try {
            // Each setter returns the value it stored after limiting it: 2.0 motion strength comes
            // back as 1.6 and 0.1 cable thickness as 0.65.
            assertEquals(GrabpackRenderMode.REAL, GrabpackRenderSettings.setRenderMode(GrabpackRenderMode.REAL));
            assertEquals(1.6F, GrabpackRenderSettings.setMotionStrength(2.0F));
            assertEquals(0.65F, GrabpackRenderSettings.setCableThickness(0.1F));
            // The file already holds all three values after the setters, with no separate save
            // call.
            JsonObject saved = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            assertEquals("real", saved.get("renderMode").getAsString());
            assertEquals(1.6F, saved.get("motionStrength").getAsFloat());
            assertEquals(0.65F, saved.get("cableThickness").getAsFloat());
            assertEquals(GrabpackRenderMode.SIMPLE, GrabpackRenderSettings.toggleRenderMode());
        } finally {
            // Runs even when an assertion fails, so later tests see the default settings.
            GrabpackRenderSettings.resetDefaults();
        }
        // After the reset the file holds "simple", so the settings default differs from the stack
        // default of REAL.
        assertEquals("simple", JsonParser.parseString(Files.readString(file)).getAsJsonObject().get("renderMode").getAsString());
    }

    @Test
    void visualStatesCompareWithinTolerance() {
        // A grab phase of 2.0 reads back as 1.0, and a null bend point reads back as the zero
        // vector.
        GrabpackVisualState.Side side = new GrabpackVisualState.Side(true, false, false, false, 2.0F, null,
                new Vec3(1, 2, 3), null, null, null, null, new Vec3[] {null});
        assertEquals(1.0F, side.grabPhase());
        assertEquals(Vec3.f_82478_, side.bendPoints()[0]);
        GrabpackVisualState state = new GrabpackVisualState(7, side, null);
        assertTrue(state.hasAnyActiveSide());
        // Differs only by 0.005 in one coordinate, with a null second side against an inactive
        // one, and still compares equal.
        GrabpackVisualState.Side near = new GrabpackVisualState.Side(true, false, false, false, 1.0F, null,
                new Vec3(1.005, 2, 3), null, null, null, null, new Vec3[1]);
        assertTrue(state.approximatelyEquals(new GrabpackVisualState(7, near, GrabpackVisualState.Side.inactive())));
        // A difference of 0.02 is past the tolerance.
        GrabpackVisualState.Side far = new GrabpackVisualState.Side(true, false, false, false, 1.0F, null,
                new Vec3(1.02, 2, 3), null, null, null, null, new Vec3[1]);
        assertFalse(state.approximatelyEquals(new GrabpackVisualState(7, far, null)));
        // A null bend array against one holding a point makes the states unequal.
        GrabpackVisualState.Side fewerBends = new GrabpackVisualState.Side(true, false, false, false, 1.0F, null,
                new Vec3(1, 2, 3), null, null, null, null, null);
        assertFalse(state.approximatelyEquals(new GrabpackVisualState(7, fewerBends, null)));
        // A different leading number makes the states unequal even with the same side.
        assertFalse(state.approximatelyEquals(new GrabpackVisualState(8, side, null)));
    }
}
