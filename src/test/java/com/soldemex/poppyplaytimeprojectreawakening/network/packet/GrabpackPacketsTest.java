/*
 * Sends each grabpack packet through the ModNetwork helper a client would call, then checks the
 * server-side result on the pack's data, the world and other players. It also checks the channel
 * log's direction and recipient. Setup places the player in a fresh area, zeroes its look angles
 * and clears the channel log, so a test can read log entry 0 as its own send. reset strips
 * equipment, inventory, effects, game mode, permission level, f_19789_, motion and position,
 * removes named persistent keys and discards any second player. Helpers equip a generation 2 pack
 * with right modules, spawn another player or a dropped item at an x offset, and list entities of
 * a type.
 */
package com.soldemex.poppyplaytimeprojectreawakening.network.packet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.soldemex.poppyplaytimeprojectreawakening.TestSupport;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.BatterySlotBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.ConductivePanelBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PowerSocketBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.client.GrabpackClientController;
import com.soldemex.poppyplaytimeprojectreawakening.entity.FlareProjectileEntity;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackVisualState;
import com.soldemex.poppyplaytimeprojectreawakening.network.ModNetwork;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import standin.Launcher;

/** Each grabpack packet sent as its sender sends it, across the channel, and its server result. */
class GrabpackPacketsTest {
    private final Launcher game = TestSupport.game();
    private final ServerPlayer player = game.player;
    private BlockPos at;
    private ServerPlayer other;

    @BeforeEach
    void place() {
        at = TestSupport.area();
        player.m_6034_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
        player.m_146922_(0.0F);
        player.m_146926_(0.0F);
        // Clearing here lets tests index the log from 0 without counting packets sent by earlier
        // tests.
        ModNetwork.CHANNEL.log.clear();
    }

    @AfterEach
    void reset() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            player.m_8061_(slot, ItemStack.f_41583_);
        }
        player.m_150109_().f_35974_.replaceAll(stack -> ItemStack.f_41583_);
        player.activeEffects().clear();
        player.setGameMode(GameType.SURVIVAL);
        player.permissionLevel = 0;
        player.f_19789_ = 0.0F;
        player.m_20256_(Vec3.f_82478_);
        player.m_6034_(0.5, 64.0, 0.5);
        // Removes the persistent keys named here, so per-player state that the handlers keep under
        // them does not carry over into the next test.
        for (String key : new String[] { "PoppyPressureBlastTick", "PoppyOmniRechargeTick", "PoppyEvents" }) {
            player.getPersistentData().m_128473_(key);
        }
        // other is set only by the other helper, so tests that never call it skip this discard.
        if (other != null) {
            other.m_146870_();
        }
    }

    private ItemStack wear(GrabpackModuleColor... right) {
        ItemStack pack = new ItemStack(ModItems.GRABPACK_2.get());
        for (GrabpackModuleColor color : right) {
            GrabpackData.addRightModule(pack, color);
        }
        player.m_8061_(EquipmentSlot.CHEST, pack);
        // Returns what the chest slot holds after equipping; later assertions inspect that stack.
        return player.m_6844_(EquipmentSlot.CHEST);
    }

    private ServerPlayer other(double dx) {
        // Stored in the field as well as returned so that reset can discard this player after the
        // test.
        other = new ServerPlayer(game.server, game.level, "Other");
        other.m_6034_(player.m_20185_() + dx, player.m_20186_(), player.m_20189_());
        game.level.m_7967_(other);
        return other;
    }

    private ItemEntity drop(ItemStack stack, double dx) {
        ItemEntity item = new ItemEntity(game.level, player.m_20185_() + dx, player.m_20186_(), player.m_20189_(), stack);
        game.level.m_7967_(item);
        return item;
    }

    private <T> List<T> entities(Class<T> type) {
        return game.level.entityList().stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    // ---- pickup, batteries and battery slots ----

    @Test
    void pickupItemGoesIntoTheSendersInventory() {
        wear();
        ItemEntity item = drop(new ItemStack(ModItems.GAS_MASK.get()), 6);
        // The item lies 6 along x. It must disappear from the world and end up in inventory slot
        // 0.
        ModNetwork.sendPickupItem(item.m_19879_());
        assertTrue(item.m_213877_());
        assertTrue(player.m_150109_().m_8020_(0).m_150930_(ModItems.GAS_MASK.get()));
        // The log was cleared in setup, so entry 0 is the pickup itself. It travels to the server
        // with this player recorded as the sender.
        SimpleChannel.Sent sent = ModNetwork.CHANNEL.log.get(0);
        assertTrue(sent.toServer());
        assertEquals(player, sent.player());
    }

    @Test
    void batteryIsCarriedSlottedTakenBackAndDropped() {
        ItemStack pack = wear();
        ItemEntity battery = drop(new ItemStack(ModItems.BATTERY.get()), 4);
        BlockPos slotPos = at.m_7918_(3, 0, 2);
        game.level.m_7731_(slotPos, ModBlocks.BATTERY_SLOT.get().m_49966_(), 3);
        BatterySlotBlockEntity slot = (BatterySlotBlockEntity) game.level.m_7702_(slotPos);

        // The boolean picks a side of the pack, and the same flag is then passed to
        // hasCarriedBattery to check that side.
        ModNetwork.sendCarryBattery(battery.m_19879_(), true);
        assertTrue(battery.m_213877_());
        assertTrue(GrabpackData.hasCarriedBattery(pack, true));

        ModNetwork.sendInsertBatterySlot(slotPos, true);
        assertTrue(slot.hasBattery());
        assertFalse(GrabpackData.hasCarriedBattery(pack, true));

        // Extracting with false fills the other side, so the battery has moved from one side, into
        // the slot, and back out to the opposite side.
        ModNetwork.sendExtractBatterySlot(slotPos, false);
        assertFalse(slot.hasBattery());
        assertTrue(GrabpackData.hasCarriedBattery(pack, false));

        // The drop point is 2 along x, and exactly one item entity must sit at that exact position
        // holding a battery.
        Vec3 dropAt = player.m_20182_().m_82520_(2, 0, 0);
        ModNetwork.sendDropBattery(false, dropAt);
        assertFalse(GrabpackData.hasCarriedBattery(pack, false));
        List<ItemEntity> dropped = entities(ItemEntity.class).stream()
                .filter(e -> e.m_20182_().equals(dropAt)).collect(Collectors.toList());
        assertEquals(1, dropped.size());
        assertTrue(dropped.get(0).m_32055_().m_150930_(ModItems.BATTERY.get()));
    }

    @Test
    void batteryGuardsRefuseWrongItemsFullSidesAndFarDrops() {
        ItemStack pack = wear();
        ItemEntity mask = drop(new ItemStack(ModItems.GAS_MASK.get()), 2);
        // A gas mask is not a battery, so the entity stays in the world and nothing is carried.
        ModNetwork.sendCarryBattery(mask.m_19879_(), true);
        assertFalse(mask.m_213877_());
        assertFalse(GrabpackData.hasCarriedBattery(pack, true));

        // Marks the true side as already carrying a battery, so a second carry onto that side is
        // refused.
        GrabpackData.setCarriedBattery(pack, true, true);
        ItemEntity battery = drop(new ItemStack(ModItems.BATTERY.get()), 2);
        ModNetwork.sendCarryBattery(battery.m_19879_(), true);
        assertFalse(battery.m_213877_());

        // Both drops are refused: one target is 11 away and the other has a NaN coordinate, so the
        // true side still carries its battery.
        ModNetwork.sendDropBattery(true, player.m_20182_().m_82520_(11, 0, 0));
        ModNetwork.sendDropBattery(true, new Vec3(Double.NaN, 64, 0));
        assertTrue(GrabpackData.hasCarriedBattery(pack, true));

        BlockPos slotPos = at.m_7918_(3, 0, 2);
        game.level.m_7731_(slotPos, ModBlocks.BATTERY_SLOT.get().m_49966_(), 3);
        BatterySlotBlockEntity slot = (BatterySlotBlockEntity) game.level.m_7702_(slotPos);
        // The false side carries nothing, so inserting from it leaves the slot empty. The true
        // side then fills the slot, and once the false side is marked as carrying, extracting onto
        // it is refused.
        ModNetwork.sendInsertBatterySlot(slotPos, false);
        assertFalse(slot.hasBattery());
        ModNetwork.sendInsertBatterySlot(slotPos, true);
        GrabpackData.setCarriedBattery(pack, false, true);
        ModNetwork.sendExtractBatterySlot(slotPos, false);
        assertTrue(slot.hasBattery(), "a side that carries one takes no second battery");
    }

    @Test
    void withoutAGrabpackNothingIsPickedUp() {
        ItemEntity item = drop(new ItemStack(ModItems.GAS_MASK.get()), 2);
        ModNetwork.sendPickupItem(item.m_19879_());
        // Without a worn pack the item stays in the world and slot 0 stays empty.
        assertFalse(item.m_213877_());
        assertTrue(player.m_150109_().m_8020_(0).m_41619_());
    }

    // ---- active module and settings ----

    @Test
    void activeModuleIsClampedToTheListAndSettingsSetTheGuard() {
        ItemStack pack = wear(GrabpackModuleColor.RED, GrabpackModuleColor.GREEN, GrabpackModuleColor.FLARE);
        ModNetwork.sendSetActiveRightModule(1);
        assertEquals(GrabpackModuleColor.GREEN, GrabpackData.getRightModule(pack).orElseThrow());
        // Index 7 in a list of three modules clamps to 2, the last valid index.
        ModNetwork.sendSetActiveRightModule(7);
        assertEquals(2, GrabpackData.getActiveRightIndex(pack));

        ModNetwork.sendGrabpackSettings(false);
        assertFalse(GrabpackData.isSneakGuardEnabled(pack));
        ModNetwork.sendGrabpackSettings(true);
        assertTrue(GrabpackData.isSneakGuardEnabled(pack));
    }

    @Test
    void mapRuleForbidsSwitchingHands() {
        ItemStack pack = wear(GrabpackModuleColor.RED, GrabpackModuleColor.GREEN);
        // Turning off the switch_hands map rule makes the later index change a no-op, so RED stays
        // active.
        com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackMapRules.set(pack, "switch_hands", false);
        ModNetwork.sendSetActiveRightModule(1);
        assertEquals(GrabpackModuleColor.RED, GrabpackData.getRightModule(pack).orElseThrow());
    }

    // ---- module powers ----

    @Test
    void flareShootSpawnsAFlareAndSpendsAmmoThenWaitsForCooldown() {
        ItemStack pack = wear(GrabpackModuleColor.FLARE);
        ModNetwork.sendFlareShoot();
        // One shot spends exactly one unit from a full FLARE_MAX_AMMO.
        assertEquals(GrabpackData.FLARE_MAX_AMMO - 1, GrabpackData.getFlareAmmo(pack));
        List<FlareProjectileEntity> flares = entities(FlareProjectileEntity.class);
        assertEquals(1, flares.size());
        assertTrue(flares.get(0).m_20184_().f_82481_ > 1.0, "flies along the look (south at yaw 0)");
        assertTrue(flares.get(0).m_20185_() < player.m_20185_(), "leaves from the right hand, west when facing south");
        ModNetwork.sendFlareShoot();
        // The second shot comes right after the first without any tick passing, so the cooldown
        // refuses it and ammo is unchanged.
        assertEquals(GrabpackData.FLARE_MAX_AMMO - 1, GrabpackData.getFlareAmmo(pack), "cooldown refuses a second shot");
        // Discards the flares so that later entity lists in this level start without them.
        flares.forEach(FlareProjectileEntity::m_146870_);
    }

    @Test
    void greenChargeFromAnOutputSocketFeedsAShock() {
        ItemStack pack = wear(GrabpackModuleColor.GREEN);
        BlockPos socketPos = at.m_7918_(2, 0, 2);
        game.level.m_7731_(socketPos, ModBlocks.GREEN_SOCKET.get().m_49966_(), 3);
        PowerSocketBlockEntity socket = (PowerSocketBlockEntity) game.level.m_7702_(socketPos);

        ModNetwork.sendGreenCharge(socketPos);
        // An output socket hands over 200 ticks of charge and stops reporting its green output as
        // ready.
        assertEquals(200, GrabpackData.getGreenSocketChargeTicks(pack));
        assertFalse(socket.isGreenOutputReady());

        ServerPlayer target = other(3);
        // With charge stored, the shock puts MobEffects.f_19597_ on the target 3 away and spends
        // the charge down to 0.
        ModNetwork.sendGreenShock(target.m_19879_(), true);
        assertNotNull(target.m_21124_(MobEffects.f_19597_));
        assertEquals(0, GrabpackData.getGreenSocketChargeTicks(pack));
    }

    @Test
    void greenShockWithoutChargeOrWithAFalseOverloadDoesNothing() {
        ItemStack pack = wear(GrabpackModuleColor.GREEN);
        ServerPlayer target = other(3);
        // No charge was ever taken, so this shock applies no effect and the green module stays
        // fitted.
        ModNetwork.sendGreenShock(target.m_19879_(), true, true);
        assertNull(target.m_21124_(MobEffects.f_19597_));
        assertTrue(GrabpackData.hasRightModuleColor(pack, GrabpackModuleColor.GREEN));
    }

    @Test
    void greenChargeIntoAnInputSocketPowersIt() {
        ItemStack pack = wear(GrabpackModuleColor.GREEN);
        // Starts with 150 ticks of charge. All of it moves into the input socket, which becomes
        // powered, and the pack drops to 0.
        GrabpackData.setGreenSocketChargeTicks(pack, 150);
        BlockPos inputPos = at.m_7918_(-2, 0, 2);
        game.level.m_7731_(inputPos, ModBlocks.GREEN_SOCKET_INPUT.get().m_49966_(), 3);
        PowerSocketBlockEntity input = (PowerSocketBlockEntity) game.level.m_7702_(inputPos);
        ModNetwork.sendGreenCharge(inputPos);
        assertTrue(input.isPowered());
        assertEquals(150, input.getStoredGreenChargeTicks());
        assertEquals(0, GrabpackData.getGreenSocketChargeTicks(pack));
    }

    @Test
    void pressureBlastBreaksTheSameBlockAroundTheImpact() {
        wear(GrabpackModuleColor.PRESSURE);
        BlockPos impact = at.m_7918_(0, 0, 4);
        BlockPos next = impact.m_7494_();
        game.level.m_7731_(impact, Blocks.f_50450_.m_49966_(), 3);
        game.level.m_7731_(next, Blocks.f_50450_.m_49966_(), 3);
        game.tick(3);
        // A 0.5 blast breaks the glass at the impact and the matching block above it, but leaves
        // the stone below.
        ModNetwork.sendPressureBlast(impact, 0.5F);
        assertTrue(game.level.m_8055_(impact).m_60795_());
        assertTrue(game.level.m_8055_(next).m_60795_());
        assertFalse(game.level.m_8055_(impact.m_7495_()).m_60795_(), "the stone floor is another block");
    }

    @Test
    void pressureBlastTooWeakOrTooSoonBreaksNothing() {
        wear(GrabpackModuleColor.PRESSURE);
        BlockPos impact = at.m_7918_(0, 1, 4);
        game.level.m_7731_(impact, Blocks.f_50450_.m_49966_(), 3);
        game.tick(3);
        // A strength of 0.1 is too weak to break anything. The 1.0 blast that follows comes in the
        // same tick, so it is ignored too.
        ModNetwork.sendPressureBlast(impact, 0.1F);
        assertFalse(game.level.m_8055_(impact).m_60795_());
        ModNetwork.sendPressureBlast(impact, 1.0F);
        assertFalse(game.level.m_8055_(impact).m_60795_(), "a second blast in the same tick is ignored");
    }

    @Test
    void omniPulseParalysesAroundTheTargetAndRechargeRefills() {
        ItemStack pack = wear(GrabpackModuleColor.OMNI);
        // Exactly one charge, so the first pulse uses it up and the second has nothing to spend.
        GrabpackData.setOmniCharges(pack, 1);
        ServerPlayer target = other(4);
        float health = target.m_21223_();
        ModNetwork.sendOmniPulse(target.m_19879_());
        assertEquals(0, GrabpackData.getOmniCharges(pack));
        assertNotNull(target.m_21124_(MobEffects.f_19597_));
        assertTrue(target.m_21223_() < health);
        // The target gets the effect and loses health, while the sender, near the centre of the
        // pulse, gets no effect.
        assertNull(player.m_21124_(MobEffects.f_19597_), "the sender is spared");

        // Clears the target's effects so that the absence after the second pulse proves nothing
        // was applied again.
        target.activeEffects().clear();
        ModNetwork.sendOmniPulse(target.m_19879_());
        assertNull(target.m_21124_(MobEffects.f_19597_), "no charge left");

        BlockPos socketPos = at.m_7918_(2, 0, -2);
        game.level.m_7731_(socketPos, ModBlocks.GREEN_SOCKET.get().m_49966_(), 3);
        // Recharging from a green socket restores one charge; an immediate second recharge is held
        // back by the per-player cooldown.
        ModNetwork.sendOmniRecharge(socketPos);
        assertEquals(1, GrabpackData.getOmniCharges(pack));
        ModNetwork.sendOmniRecharge(socketPos);
        assertEquals(1, GrabpackData.getOmniCharges(pack), "per-player cooldown");
    }

    @Test
    void conductivePanelChargesTheHandOnlyInSight() {
        ItemStack pack = wear(GrabpackModuleColor.CONDUCTIVE);
        BlockPos panelPos = at.m_7918_(0, 1, 3);
        game.level.m_7731_(panelPos, ModBlocks.CONDUCTIVE_PANEL_ENERGY.get().m_49966_(), 3);
        BlockPos wall = at.m_7918_(0, 1, 2);
        // The stone at (0, 1, 2) sits between the player and the panel at (0, 1, 3), which blocks
        // the line of sight.
        game.level.m_7731_(wall, Blocks.f_50069_.m_49966_(), 3);
        ModNetwork.sendConductivePanel(panelPos);
        assertFalse(pack.m_41784_().m_128441_("ConductiveEnergy"), "a block in the way hides the panel");

        game.level.m_7471_(wall, false);
        ModNetwork.sendConductivePanel(panelPos);
        // With the wall gone the pack's tag gets the panel's energy type and an expiry tick later
        // than the current game time.
        assertEquals("energy", pack.m_41784_().m_128461_("ConductiveEnergy"));
        assertTrue(pack.m_41784_().m_128454_("ConductiveUntil") > game.level.m_46467_());
    }

    // ---- creative light, jump boost, no-fall ----

    @Test
    void creativeLightIsPlacedClampedAndMovedThenCleared() {
        wear();
        BlockPos first = at.m_7918_(1, 1, 1);
        BlockPos second = at.m_7918_(2, 1, 1);
        // A requested level of 40 clamps to 15. Moving the light to second with 0 removes the
        // first block and gives level 1, so the range is 1 to 15.
        ModNetwork.sendCreativeGrabpackLight(true, first, 40);
        assertEquals(15, game.level.m_8055_(first).m_61143_(BlockStateProperties.f_61422_));
        ModNetwork.sendCreativeGrabpackLight(true, second, 0);
        assertTrue(game.level.m_8055_(first).m_60795_());
        assertEquals(1, game.level.m_8055_(second).m_61143_(BlockStateProperties.f_61422_));
        // The overload without a level clears the light at the given position.
        ModNetwork.sendCreativeGrabpackLight(false, second);
        assertTrue(game.level.m_8055_(second).m_60795_());
    }

    @Test
    void lightNeedsAFlashlightPackOrAGlowbyAndAnEmptySpot() {
        BlockPos spot = at.m_7918_(1, 1, 1);
        // Neither a pack nor a glowby is held, so no light is placed.
        ModNetwork.sendCreativeGrabpackLight(true, spot);
        assertTrue(game.level.m_8055_(spot).m_60795_(), "no pack, no glowby");
        player.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.GRABPACK_1.get()));
        ModNetwork.sendCreativeGrabpackLight(true, spot);
        assertTrue(game.level.m_8055_(spot).m_60795_(), "a generation 1 pack has no flashlight");
        player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        player.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(ModItems.GLOWBY.get()));
        // This spot is the stone floor under the area, which a light must not replace even when
        // the player holds a glowby.
        ModNetwork.sendCreativeGrabpackLight(true, at.m_7918_(0, -1, 0));
        assertTrue(game.level.m_8055_(at.m_7918_(0, -1, 0)).m_60713_(Blocks.f_50069_), "stone is not replaced");
        ModNetwork.sendCreativeGrabpackLight(true, spot);
        assertTrue(game.level.m_8055_(spot).m_60713_(Blocks.f_152480_));
        ModNetwork.sendCreativeGrabpackLight(false, spot);
        // A light that the map placed is not taken over, so it is not removed with the sender's.
        game.level.m_7731_(spot, Blocks.f_152480_.m_49966_(), 3);
        ModNetwork.sendCreativeGrabpackLight(true, spot);
        ModNetwork.sendCreativeGrabpackLight(false, spot);
        assertTrue(game.level.m_8055_(spot).m_60713_(Blocks.f_152480_));
    }

    @Test
    void jumpBoostLaunchesAlongTheLookAndNoFallClearsTheFall() {
        // Needs no pack. At zero look angles the boost gives 1.25 upward and 0.75 along z, with no
        // x part.
        ModNetwork.sendPurpleJumpPadBoost();
        Vec3 motion = player.m_20184_();
        assertEquals(1.25, motion.f_82480_, 1e-9);
        assertEquals(0.75, motion.f_82481_, 1e-9);
        assertEquals(0.0, motion.f_82479_, 1e-9);

        // Sets f_19789_ to 9 with no pack worn, and the no-fall packet must leave it as it is.
        player.f_19789_ = 9.0F;
        ModNetwork.sendGrabpackNoFall();
        assertEquals(9.0F, player.f_19789_, "no grabpack, no hanging from one");
        wear();
        ModNetwork.sendGrabpackNoFall();
        assertEquals(0.0F, player.f_19789_);
        player.m_20256_(Vec3.f_82478_);
        game.tick(2); // lands, leaving the jump pad's no-fall set
    }

    // ---- gas mask toggle ----

    @Test
    void gasMaskTogglesBetweenInventoryAndHead() {
        // The mask starts in slot 5. Toggling moves it to the head, and toggling again puts it in
        // slot 0 rather than back in slot 5.
        player.m_150109_().f_35974_.set(5, new ItemStack(ModItems.GAS_MASK.get()));
        ModNetwork.sendToggleGasMask();
        assertTrue(player.m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.GAS_MASK.get()));
        assertTrue(player.m_150109_().m_8020_(5).m_41619_());
        ModNetwork.sendToggleGasMask();
        assertTrue(player.m_6844_(EquipmentSlot.HEAD).m_41619_());
        assertTrue(player.m_150109_().m_8020_(0).m_150930_(ModItems.GAS_MASK.get()));
    }

    // ---- visual state relay ----

    @Test
    void visualStateIsSanitizedAndRelayedToTrackingPlayersOnly() {
        wear();
        ServerPlayer watcher = other(5);
        // Sends out-of-range values: a grab phase of 1.7, a NaN endpoint and a made-up player id
        // of 12345. The relay must clamp, zero and replace them.
        GrabpackVisualState.Side side = new GrabpackVisualState.Side(true, true, false, false, 1.7F,
                Vec3.f_82478_, new Vec3(Double.NaN, 0, 0), Vec3.f_82478_, Vec3.f_82478_, Vec3.f_82478_, Vec3.f_82478_,
                new Vec3[] { new Vec3(1, 2, 3) });
        ModNetwork.sendGrabpackVisualState(new GrabpackVisualState(12345, side, GrabpackVisualState.Side.inactive()));

        // Keeps only the packets sent to clients. The watcher 5 away is the single recipient, and
        // the sender gets no copy of its own state.
        List<SimpleChannel.Sent> relayed = ModNetwork.CHANNEL.log.stream()
                .filter(s -> !s.toServer()).collect(Collectors.toList());
        assertEquals(1, relayed.size());
        assertEquals(watcher, relayed.get(0).player());
        GrabpackVisualState state = ((GrabpackVisualStatePacket) relayed.get(0).message()).state();
        assertEquals(player.m_19879_(), state.playerId());
        // 1.7 clamps to 1.0, the NaN endpoint becomes the zero vector, and the inactive right side
        // stays inactive.
        assertEquals(1.0F, state.left().grabPhase());
        assertEquals(Vec3.f_82478_, state.left().endpoint());
        assertFalse(state.right().active());

        player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        // With the pack removed, even two active sides go out inactive.
        ModNetwork.sendGrabpackVisualState(new GrabpackVisualState(0, side, side));
        GrabpackVisualState bare = ((GrabpackVisualStatePacket) ModNetwork.CHANNEL.log.get(ModNetwork.CHANNEL.log.size() - 1).message()).state();
        assertFalse(bare.left().active(), "no grabpack: sides go out inactive");
    }

    @Test
    void relayFromAnotherPlayerReachesThisClient() throws ReflectiveOperationException {
        Minecraft client = Minecraft.m_91087_();
        ClientLevel before = client.f_91073_;
        // When the client has no level, one is made for the server level's dimension, and the
        // previous value is put back at the end.
        if (before == null) {
            client.f_91073_ = new ClientLevel(game.level.m_46472_());
        }
        ServerPlayer remote = other(5);
        GrabpackVisualState.Side side = new GrabpackVisualState.Side(true, false, false, false, 0.5F,
                Vec3.f_82478_, new Vec3(1, 2, 3), Vec3.f_82478_, Vec3.f_82478_, Vec3.f_82478_, Vec3.f_82478_, new Vec3[0]);
        // Sends as the server would for players tracking remote. Log entry 0 must go to this
        // player's client and land in the controller's cache under remote's id.
        ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> remote),
                new GrabpackVisualStatePacket(new GrabpackVisualState(remote.m_19879_(), side, GrabpackVisualState.Side.inactive())));
        SimpleChannel.Sent sent = ModNetwork.CHANNEL.log.get(0);
        assertFalse(sent.toServer());
        assertEquals(player, sent.player());
        assertTrue(remoteVisuals().containsKey(remote.m_19879_()), "applied on the client through DistExecutor");
        // Removes the cached entry so later tests start without this remote state.
        remoteVisuals().remove(remote.m_19879_());
        client.f_91073_ = before;
    }

    /** The client controller's cache of other players' visual states (the client's own world is set if absent). */
    private static java.util.Map<?, ?> remoteVisuals() throws ReflectiveOperationException {
        // The cache is a private static field, so it is read through reflection with access forced
        // on.
        java.lang.reflect.Field field = GrabpackClientController.class.getDeclaredField("REMOTE_VISUALS");
        field.setAccessible(true);
        return (java.util.Map<?, ?>) field.get(null);
    }

    // ---- damage meter ----

    @Test
    void damageMeterGoesToTheWearersClient() {
        // Runs one tick before the pack is worn and clears the log afterwards, so only the next
        // tick's packets are counted. Exactly one damage meter packet must go to the wearer's
        // client.
        game.tick(1);
        wear();
        ModNetwork.CHANNEL.log.clear();
        game.tick(1);
        List<SimpleChannel.Sent> meters = ModNetwork.CHANNEL.log.stream()
                .filter(s -> s.message() instanceof GrabpackDamageMeterPacket).collect(Collectors.toList());
        assertEquals(1, meters.size());
        assertFalse(meters.get(0).toServer());
        assertEquals(player, meters.get(0).player());
    }
}
