/*
 * Holds the mod's one SimpleChannel, poppyplaytimenew:main, registers 29 packet classes on it, and
 * offers one static helper per message. register must run before any send. It hands out numeric
 * ids from the shared counter nextPacketId in call order, so both ends agree on which id means
 * which class only when they register the same classes in the same order. Most helpers send from
 * client to server with sendToServer. sendHuggySurvivalSettingsSync, sendDamageMeter and
 * sendHuggySurvivalRuntimeSync instead target one ServerPlayer through PacketDistributor.PLAYER.
 */
package com.soldemex.poppyplaytimeprojectreawakening.network;

import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackVisualState;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.BatterySlotExtractPacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.BatterySlotInsertPacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.ConductivePanelPacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.CreativeGrabpackLightPacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.GrabpackCarryBatteryPacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.GrabpackDamageMeterPacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.GrabpackDropBatteryPacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.GrabpackFlareShootPacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.GrabpackGreenChargePacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.GrabpackGreenShockPacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.GrabpackNoFallPacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.GrabpackOmniPulsePacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.GrabpackOmniRechargePacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.GrabpackPickupItemPacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.GrabpackPressureBlastPacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.GrabpackSetActiveRightModulePacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.GrabpackSettingsPacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.GrabpackUseBlockPacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.GrabpackVisualStatePacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.HuggySurvivalOpenRequestPacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.HuggySurvivalRuntimeSyncPacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.HuggySurvivalSettingsPacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.HuggySurvivalSettingsSyncPacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.PowerSocketActivatePacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.PurpleJumpPadBoostPacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.PuzzleTowerStatePacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.ScannerScanPacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.ScannerSettingsPacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.ToggleGasMaskPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetwork {
    /**
     * Both acceptance predicates use equals against this string, so a peer must report exactly
     * "2". Changing it to "3" on one side only makes the handshake reject the other side.
     */
    private static final String PROTOCOL_VERSION = "2";
    /**
     * Built once when the class loads. Every helper below and every registerMessage call share
     * this single channel instance.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * Each registerMessage call reads the current value and then advances it, so the first packet
     * gets 0 and the 29th gets 28. Nothing resets it, so a second call to register would continue
     * from 29.
     */
    private static int nextPacketId = 0;

    private ModNetwork() {
    }

    /**
     * Call order is the wire contract, because ids follow position: GrabpackDamageMeterPacket is
     * 0, GrabpackPickupItemPacket is 1 and ConductivePanelPacket is 28. Inserting or reordering a
     * line shifts every later id. Appending at the end leaves existing ids unchanged. Each line
     * ties a class to its encode, decode and handle method references.
     */
    public static void register() {
        CHANNEL.registerMessage(nextPacketId++, GrabpackDamageMeterPacket.class, GrabpackDamageMeterPacket::encode, GrabpackDamageMeterPacket::decode, GrabpackDamageMeterPacket::handle);
        CHANNEL.registerMessage(nextPacketId++, GrabpackPickupItemPacket.class, GrabpackPickupItemPacket::encode, GrabpackPickupItemPacket::decode, GrabpackPickupItemPacket::handle);
        CHANNEL.registerMessage(nextPacketId++, GrabpackSetActiveRightModulePacket.class, GrabpackSetActiveRightModulePacket::encode, GrabpackSetActiveRightModulePacket::decode, GrabpackSetActiveRightModulePacket::handle);
        CHANNEL.registerMessage(nextPacketId++, GrabpackCarryBatteryPacket.class, GrabpackCarryBatteryPacket::encode, GrabpackCarryBatteryPacket::decode, GrabpackCarryBatteryPacket::handle);
        CHANNEL.registerMessage(nextPacketId++, GrabpackDropBatteryPacket.class, GrabpackDropBatteryPacket::encode, GrabpackDropBatteryPacket::decode, GrabpackDropBatteryPacket::handle);
        CHANNEL.registerMessage(nextPacketId++, GrabpackFlareShootPacket.class, GrabpackFlareShootPacket::encode, GrabpackFlareShootPacket::decode, GrabpackFlareShootPacket::handle);
        CHANNEL.registerMessage(nextPacketId++, BatterySlotInsertPacket.class, BatterySlotInsertPacket::encode, BatterySlotInsertPacket::decode, BatterySlotInsertPacket::handle);
        CHANNEL.registerMessage(nextPacketId++, BatterySlotExtractPacket.class, BatterySlotExtractPacket::encode, BatterySlotExtractPacket::decode, BatterySlotExtractPacket::handle);
        CHANNEL.registerMessage(nextPacketId++, GrabpackNoFallPacket.class, GrabpackNoFallPacket::encode, GrabpackNoFallPacket::decode, GrabpackNoFallPacket::handle);
        CHANNEL.registerMessage(nextPacketId++, GrabpackGreenChargePacket.class, GrabpackGreenChargePacket::encode, GrabpackGreenChargePacket::decode, GrabpackGreenChargePacket::handle);
        CHANNEL.registerMessage(nextPacketId++, GrabpackGreenShockPacket.class, GrabpackGreenShockPacket::encode, GrabpackGreenShockPacket::decode, GrabpackGreenShockPacket::handle);
        CHANNEL.registerMessage(nextPacketId++, GrabpackUseBlockPacket.class, GrabpackUseBlockPacket::encode, GrabpackUseBlockPacket::decode, GrabpackUseBlockPacket::handle);
        // GrabpackVisualStatePacket lands on id 12 and GrabpackSettingsPacket on id 13. Both are
        // counted from the damage meter packet at id 0.
        CHANNEL.registerMessage(nextPacketId++, GrabpackVisualStatePacket.class, GrabpackVisualStatePacket::encode, GrabpackVisualStatePacket::decode, GrabpackVisualStatePacket::handle);
        CHANNEL.registerMessage(nextPacketId++, GrabpackSettingsPacket.class, GrabpackSettingsPacket::encode, GrabpackSettingsPacket::decode, GrabpackSettingsPacket::handle);
        CHANNEL.registerMessage(nextPacketId++, PurpleJumpPadBoostPacket.class, PurpleJumpPadBoostPacket::encode, PurpleJumpPadBoostPacket::decode, PurpleJumpPadBoostPacket::handle);
        CHANNEL.registerMessage(nextPacketId++, ScannerScanPacket.class, ScannerScanPacket::encode, ScannerScanPacket::decode, ScannerScanPacket::handle);
        CHANNEL.registerMessage(nextPacketId++, ScannerSettingsPacket.class, ScannerSettingsPacket::encode, ScannerSettingsPacket::decode, ScannerSettingsPacket::handle);
        CHANNEL.registerMessage(nextPacketId++, PowerSocketActivatePacket.class, PowerSocketActivatePacket::encode, PowerSocketActivatePacket::decode, PowerSocketActivatePacket::handle);
        CHANNEL.registerMessage(nextPacketId++, PuzzleTowerStatePacket.class, PuzzleTowerStatePacket::encode, PuzzleTowerStatePacket::decode, PuzzleTowerStatePacket::handle);
        CHANNEL.registerMessage(nextPacketId++, CreativeGrabpackLightPacket.class, CreativeGrabpackLightPacket::encode, CreativeGrabpackLightPacket::decode, CreativeGrabpackLightPacket::handle);
        CHANNEL.registerMessage(nextPacketId++, ToggleGasMaskPacket.class, ToggleGasMaskPacket::encode, ToggleGasMaskPacket::decode, ToggleGasMaskPacket::handle);
        // The four Huggy survival packets take ids 21 to 24 in this listed order.
        CHANNEL.registerMessage(nextPacketId++, HuggySurvivalOpenRequestPacket.class, HuggySurvivalOpenRequestPacket::encode, HuggySurvivalOpenRequestPacket::decode, HuggySurvivalOpenRequestPacket::handle);
        CHANNEL.registerMessage(nextPacketId++, HuggySurvivalSettingsPacket.class, HuggySurvivalSettingsPacket::encode, HuggySurvivalSettingsPacket::decode, HuggySurvivalSettingsPacket::handle);
        CHANNEL.registerMessage(nextPacketId++, HuggySurvivalSettingsSyncPacket.class, HuggySurvivalSettingsSyncPacket::encode, HuggySurvivalSettingsSyncPacket::decode, HuggySurvivalSettingsSyncPacket::handle);
        CHANNEL.registerMessage(nextPacketId++, HuggySurvivalRuntimeSyncPacket.class, HuggySurvivalRuntimeSyncPacket::encode, HuggySurvivalRuntimeSyncPacket::decode, HuggySurvivalRuntimeSyncPacket::handle);
        // The last four registrations take ids 25 to 28, starting with
        // GrabpackPressureBlastPacket.
        CHANNEL.registerMessage(nextPacketId++, GrabpackPressureBlastPacket.class, GrabpackPressureBlastPacket::encode, GrabpackPressureBlastPacket::decode, GrabpackPressureBlastPacket::handle);
        CHANNEL.registerMessage(nextPacketId++, GrabpackOmniPulsePacket.class, GrabpackOmniPulsePacket::encode, GrabpackOmniPulsePacket::decode, GrabpackOmniPulsePacket::handle);
        CHANNEL.registerMessage(nextPacketId++, GrabpackOmniRechargePacket.class, GrabpackOmniRechargePacket::encode, GrabpackOmniRechargePacket::decode, GrabpackOmniRechargePacket::handle);
        CHANNEL.registerMessage(nextPacketId++, ConductivePanelPacket.class, ConductivePanelPacket::encode, ConductivePanelPacket::decode, ConductivePanelPacket::handle);
    }

    /**
     * Carries only the int entity id, not the entity object, so the receiver has to look the
     * entity up itself.
     */
    public static void sendPickupItem(int entityId) {
        CHANNEL.sendToServer(new GrabpackPickupItemPacket(entityId));
    }

    public static void sendConductivePanel(BlockPos pos) {
        CHANNEL.sendToServer(new ConductivePanelPacket(pos));
    }

    /**
     * targetIndex goes out exactly as given, with no range check at this point.
     */
    public static void sendSetActiveRightModule(int targetIndex) {
        CHANNEL.sendToServer(new GrabpackSetActiveRightModulePacket(targetIndex));
    }

    /**
     * rightSide travels as a plain flag next to the entity id.
     */
    public static void sendCarryBattery(int entityId, boolean rightSide) {
        CHANNEL.sendToServer(new GrabpackCarryBatteryPacket(entityId, rightSide));
    }

    /**
     * dropPos is a Vec3, so the drop point keeps fractional coordinates instead of being snapped
     * to a block position.
     */
    public static void sendDropBattery(boolean rightSide, Vec3 dropPos) {
        CHANNEL.sendToServer(new GrabpackDropBatteryPacket(rightSide, dropPos));
    }

    /**
     * Has no payload fields, so the packet's type alone tells the receiver what to do.
     */
    public static void sendFlareShoot() {
        CHANNEL.sendToServer(new GrabpackFlareShootPacket());
    }

    /**
     * Insert and extract take the same position-plus-side arguments but are separate packet
     * classes with separate ids (6 and 7).
     */
    public static void sendInsertBatterySlot(BlockPos slotPos, boolean rightSide) {
        CHANNEL.sendToServer(new BatterySlotInsertPacket(slotPos, rightSide));
    }

    public static void sendExtractBatterySlot(BlockPos slotPos, boolean rightSide) {
        CHANNEL.sendToServer(new BatterySlotExtractPacket(slotPos, rightSide));
    }

    public static void sendGrabpackNoFall() {
        CHANNEL.sendToServer(new GrabpackNoFallPacket());
    }

    /**
     * Three overloads fill in defaults. The one-argument form sends socketCharged=false and
     * overloaded=false, and the two-argument form fixes overloaded to false. Each builds the
     * packet directly rather than calling the fullest overload.
     */
    public static void sendGreenShock(int entityId) {
        CHANNEL.sendToServer(new GrabpackGreenShockPacket(entityId, false, false));
    }

    public static void sendGreenShock(int entityId, boolean socketCharged) {
        CHANNEL.sendToServer(new GrabpackGreenShockPacket(entityId, socketCharged, false));
    }

    /**
     * Only this overload lets a caller set overloaded to true.
     */
    public static void sendGreenShock(int entityId, boolean socketCharged, boolean overloaded) {
        CHANNEL.sendToServer(new GrabpackGreenShockPacket(entityId, socketCharged, overloaded));
    }

    public static void sendGreenCharge(BlockPos socketPos) {
        CHANNEL.sendToServer(new GrabpackGreenChargePacket(socketPos));
    }

    /**
     * charge is forwarded as a raw float with no clamping at this point.
     */
    public static void sendPressureBlast(BlockPos impactPos, float charge) {
        CHANNEL.sendToServer(new GrabpackPressureBlastPacket(impactPos, charge));
    }

    public static void sendOmniPulse(int entityId) {
        CHANNEL.sendToServer(new GrabpackOmniPulsePacket(entityId));
    }

    public static void sendOmniRecharge(BlockPos socketPos) {
        CHANNEL.sendToServer(new GrabpackOmniRechargePacket(socketPos));
    }

    public static void sendUseBlock(BlockPos pos) {
        CHANNEL.sendToServer(new GrabpackUseBlockPacket(pos));
    }

    /**
     * Sends display state from client to server, just like the request-style helpers around it.
     */
    public static void sendGrabpackVisualState(GrabpackVisualState state) {
        CHANNEL.sendToServer(new GrabpackVisualStatePacket(state));
    }

    public static void sendPurpleJumpPadBoost() {
        CHANNEL.sendToServer(new PurpleJumpPadBoostPacket());
    }

    /**
     * A scan and a cancel use the same packet type and differ only by the cancel flag.
     */
    public static void sendScannerScan(BlockPos pos, boolean cancel) {
        CHANNEL.sendToServer(new ScannerScanPacket(pos, cancel));
    }

    /**
     * The delay is sent exactly as given. No range check on autoCloseDelayTicks happens at this
     * point.
     */
    public static void sendScannerSettings(BlockPos pos, boolean autoCloseEnabled, int autoCloseDelayTicks) {
        CHANNEL.sendToServer(new ScannerSettingsPacket(pos, autoCloseEnabled, autoCloseDelayTicks));
    }

    /**
     * The two positions go out in output-then-input order, which matches the packet constructor's
     * parameter order.
     */
    public static void sendPowerSocketActivate(BlockPos outputPos, BlockPos inputPos) {
        CHANNEL.sendToServer(new PowerSocketActivatePacket(outputPos, inputPos));
    }

    public static void sendPuzzleTowerState(BlockPos towerPos, boolean active) {
        CHANNEL.sendToServer(new PuzzleTowerStatePacket(towerPos, active));
    }

    /**
     * Defaults lightLevel to 15 and delegates, so both overloads build the same packet type.
     */
    public static void sendCreativeGrabpackLight(boolean enabled, BlockPos pos) {
        sendCreativeGrabpackLight(enabled, pos, 15);
    }

    public static void sendCreativeGrabpackLight(boolean enabled, BlockPos pos, int lightLevel) {
        CHANNEL.sendToServer(new CreativeGrabpackLightPacket(enabled, pos, lightLevel));
    }

    public static void sendToggleGasMask() {
        CHANNEL.sendToServer(new ToggleGasMaskPacket());
    }

    public static void sendHuggySurvivalOpenRequest() {
        CHANNEL.sendToServer(new HuggySurvivalOpenRequestPacket());
    }

    /**
     * The nine settings values are forwarded positionally in parameter order. Swapping two int
     * arguments, such as lives and initialLevel, would still compile because the types match.
     */
    public static void sendHuggySurvivalSettings(
            boolean enabled,
            int difficultyId,
            int lives,
            int initialLevel,
            int maxLevel,
            boolean stopOnDragonDeath,
            boolean naturalSpawn,
            boolean canBreakWalls,
            int breakAggression
    ) {
        CHANNEL.sendToServer(new HuggySurvivalSettingsPacket(enabled, difficultyId, lives, initialLevel, maxLevel, stopOnDragonDeath, naturalSpawn, canBreakWalls, breakAggression));
    }

    /**
     * The server-to-client counterpart of sendHuggySurvivalSettings. It carries the same nine
     * fields first, then runtimeActive, countdownTicks and currentLevel, for twelve constructor
     * arguments in total.
     */
    public static void sendHuggySurvivalSettingsSync(
            ServerPlayer player,
            boolean enabled,
            int difficultyId,
            int lives,
            int initialLevel,
            int maxLevel,
            boolean stopOnDragonDeath,
            boolean naturalSpawn,
            boolean canBreakWalls,
            int breakAggression,
            boolean runtimeActive,
            int countdownTicks,
            int currentLevel
    ) {
        // PacketDistributor.PLAYER with a supplier of the given player delivers this packet to
        // that one connection only.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new HuggySurvivalSettingsSyncPacket(enabled, difficultyId, lives, initialLevel, maxLevel, stopOnDragonDeath, naturalSpawn, canBreakWalls, breakAggression, runtimeActive, countdownTicks, currentLevel));
    }

    /**
     * Sent from server to the given player. normalizedFill is not clamped at this point.
     */
    public static void sendDamageMeter(ServerPlayer player, float normalizedFill) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new GrabpackDamageMeterPacket(normalizedFill));
    }

    /**
     * Sends six runtime values to one player, in the packet constructor's order: active,
     * countdownTicks, respawnDelayTicks, levelTimerTicks, currentLevel, lives.
     */
    public static void sendHuggySurvivalRuntimeSync(ServerPlayer player, boolean active, int countdownTicks, int respawnDelayTicks, int levelTimerTicks, int currentLevel, int lives) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new HuggySurvivalRuntimeSyncPacket(active, countdownTicks, respawnDelayTicks, levelTimerTicks, currentLevel, lives));
    }

    /**
     * Unlike the three helpers above, this goes from client to server and carries a single
     * boolean.
     */
    public static void sendGrabpackSettings(boolean sneakGuardEnabled) {
        CHANNEL.sendToServer(new GrabpackSettingsPacket(sneakGuardEnabled));
    }
}
