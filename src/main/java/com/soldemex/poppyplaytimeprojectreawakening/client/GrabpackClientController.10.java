package com.soldemex.poppyplaytimeprojectreawakening.client;

import com.soldemex.poppyplaytimeprojectreawakening.block.BatterySlotBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.DashHandleBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.HandScannerBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.PowerSocketBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.PowerSocketGeometry;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.BatterySlotBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PowerSocketBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PuzzleTowerBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.item.GrabpackItem;
import com.soldemex.poppyplaytimeprojectreawakening.network.ModNetwork;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModSounds;
import java.util.Locale;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class GrabpackClientController {
    /**
     * One state per hand; the rightSide flag lets either hand look up the other.
     */
    private static final SideState LEFT = new SideState(false);
    private static final SideState RIGHT = new SideState(true);

    /**
     * Scans every block in the cube around center, keeping the socket whose anchor is nearest.
     * Only sockets this side may attach to are considered.
     */
    private static PowerSocketBlockEntity findNearbyPowerSocket(LocalPlayer player, SideState side, Vec3 center,
            double radius) {
        Level level = player.m_9236_();
        BlockPos min = BlockPos.m_274561_(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius);
        BlockPos max = BlockPos.m_274561_(center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
        PowerSocketBlockEntity closest = null;
        // Starting from radius squared means only anchors strictly closer than radius are
        // accepted. With radius 1.5 that is a squared distance under 2.25. Returns null when none
        // qualify.
        double closestDistance = radius * radius;
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            if (level.m_7702_(pos) instanceof PowerSocketBlockEntity socket
                    && canAttachToPowerSocket(player, side, socket)) {
                double distance = powerSocketAnchor(pos, socket.m_58900_()).m_82557_(center);
                if (distance < closestDistance) {
                    closestDistance = distance;
                    closest = socket;
                }
            }
        }
        return closest;
    }

    /**
     * Returns null for a null position or for a block entity that is not a socket.
     */
    private static PowerSocketBlockEntity getPowerSocketEntity(Level level, BlockPos pos) {
        if (pos == null) {
            return null;
        }
        return level.m_7702_(pos) instanceof PowerSocketBlockEntity socket ? socket : null;
    }

    private static PuzzleTowerBlockEntity findNearbyPuzzleTower(Level level, Vec3 center, double radius) {
        BlockPos min = BlockPos.m_274561_(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius);
        BlockPos max = BlockPos.m_274561_(center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
        PuzzleTowerBlockEntity closest = null;
        double closestDistance = radius * radius;
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            if (level.m_7702_(pos) instanceof PuzzleTowerBlockEntity tower) {
                // Tower distance is measured to the contact point for this center, not to the
                // block's center.
                double distance = puzzleTowerContact(pos, center).anchor().m_82557_(center);
                if (distance < closestDistance) {
                    closestDistance = distance;
                    closest = tower;
                }
            }
        }
        return closest;
    }

    private static PuzzleTowerBlockEntity getPuzzleTowerEntity(Level level, BlockPos pos) {
        if (pos == null) {
            return null;
        }
        return level.m_7702_(pos) instanceof PuzzleTowerBlockEntity tower ? tower : null;
    }

    /**
     * Output sockets always accept. An input socket needs a green right-side exception, or a
     * linked output socket that is powered or held by the other hand. A missing or non-output link
     * refuses.
     */
    private static boolean canAttachToPowerSocket(LocalPlayer player, SideState side, PowerSocketBlockEntity socket) {
        if (socket.isOutputVariant()) {
            return true;
        }
        // A green right-side module may draw from green charge sockets or while already charged.
        if (side.rightSide && moduleColorForSide(player, side) == GrabpackModuleColor.GREEN
                && (isGreenChargeSocket(player.m_9236_().m_8055_(socket.m_58899_())) || isGreenSocketCharged(player))) {
            return true;
        }
        BlockPos linkedOutputPos = socket.getLinkedSocketPos();
        if (linkedOutputPos == null) {
            return false;
        }
        PowerSocketBlockEntity linkedOutput = getPowerSocketEntity(player.m_9236_(), linkedOutputPos);
        if (linkedOutput != null && linkedOutput.isOutputVariant()) {
            if (linkedOutput.isPowered()) {
                return true;
            }
            // The linked output counts as powered while the other hand holds it.
            SideState otherSide = side.rightSide ? LEFT : RIGHT;
            return otherSide.holdingPowerSocket && otherSide.powerSocketOutput
                    && linkedOutputPos.equals(otherSide.powerSocketPos);
        }
        return false;
    }

    /**
     * True only while the other hand holds an output socket with a known position.
     */
    private static boolean isOutputSocketHeldByOtherSide(SideState side) {
        SideState otherSide = side.rightSide ? LEFT : RIGHT;
        return otherSide.holdingPowerSocket && otherSide.powerSocketOutput && otherSide.powerSocketPos != null;
    }

    /**
     * Returns null when no module is fitted or the pack does not allow it, so equality checks
     * against a color fail.
     */
    private static GrabpackModuleColor moduleColorForSide(LocalPlayer player, SideState side) {
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        GrabpackModuleColor color = side.rightSide
                ? GrabpackData.getRightModule(chest).orElse(null)
                : GrabpackData.getLeftModule(chest).orElse(null);
        return GrabpackItem.allowsModule(chest, color) ? color : null;
    }

    private static boolean usesNormalSnapTargets(LocalPlayer player, SideState side) {
        return !side.carryingBattery;
    }

    /**
     * Only tried when this side holds nothing, and only with a magnet module and a real hit face.
     */
    private static boolean tryAttachMagnetSurface(LocalPlayer player, SideState side) {
        if (!side.holdingItem && !side.holdingLever && !side.holdingHandle && !side.holdingSurface
                && !side.holdingPowerSocket && !side.holdingPuzzleTower && !side.scanningScanner) {
            if (hasCreativeGrabpack(player)) {
                // Creative packs skip the magnet path and attach through the creative surface
                // instead.
                return false;
            }
            if (GrabpackData.hasMagnetModule(player.m_6844_(EquipmentSlot.CHEST))
                    && !(side.hitNormal.m_82556_() <= 0.001)) {
                // Step slightly into the hit face to find the block that was struck.
                BlockPos hitPos = side.grabbedBlockPos != null ? side.grabbedBlockPos
                        : BlockPos.m_274446_(side.endpoint.m_82546_(side.hitNormal.m_82541_().m_82490_(0.08)));
                if (!hasCreativeGrabpack(player) && !isMagnetCompatibleBlock(player.m_9236_().m_8055_(hitPos))) {
                    return false;
                }
                // The anchor sits 0.12 out from the face so the cable end stays outside the block.
                Vec3 anchor = side.endpoint.m_82549_(side.hitNormal.m_82541_().m_82490_(0.12));
                side.active = true;
                side.launching = false;
                side.retracting = false;
                side.retractDelayTicks = 0;
                side.prevEndpoint = anchor;
                side.endpoint = anchor;
                side.targetEndpoint = anchor;
                side.cachedOrigin = launcherOrigin(player, side.rightSide, 1.0F);
                side.cachedEndpoint = anchor;
                updateCableWraps(player.m_9236_(), side, side.cachedOrigin, anchor);
                side.holdingItem = false;
                side.grabbedItemId = -1;
                side.holdingHandle = false;
                side.holdingLever = false;
                side.holdingSurface = true;
                // If the trigger is still held when the magnet sticks, the pull continues at once.
                // Otherwise the side waits for a release before the next input counts.
                boolean continuePullOnAttach = isSideInputHeld(side.rightSide);
                side.awaitingPostAttachRelease = !continuePullOnAttach;
                side.pullingHeldAttachment = continuePullOnAttach;
                side.magnetSurface = true;
                side.surfaceAnchor = anchor;
                side.surfaceNormal = side.hitNormal;
                // The rope starts at 72% of the distance from a point 60% up the player's height
                // to the anchor, and never below 0.6. For example, 5.0 blocks away gives a 3.6
                // rope.
                side.handleRopeLength = Math.max(0.6,
                        player.m_20182_().m_82520_(0.0, player.m_20206_() * 0.6, 0.0).m_82554_(anchor) * 0.72);
                side.grabbedBlockPos = hitPos.m_7949_();
                side.grabAnimationTicks = 5;
                playGrabpackSound(player, ModSounds.GRABPACK_ATTACH.get(), 0.86F, 1.08F);
                return true;
            }
            return false;
        }
        return false;
    }

    // Magnets stick only to blocks whose registry name mentions iron.
    private static boolean isMagnetCompatibleBlock(BlockState state) {
        ResourceLocation key = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        if (key == null) {
            return false;
        }
        // The whole id is matched, namespace included, so any block from a namespace containing
        // "iron" also counts.
        return key.toString().toLowerCase(Locale.ROOT).contains("iron");
    }

    private static boolean tryAttachPressureSurface(LocalPlayer player, SideState side) {
        if (!side.carryingBattery && moduleColorForSide(player, side) == GrabpackModuleColor.PRESSURE
                && side.grabbedBlockPos != null && !(side.hitNormal.m_82556_() <= 0.001)) {
            BlockState targetState = player.m_9236_().m_8055_(side.grabbedBlockPos);
            float targetHardness = targetState.m_60800_(player.m_9236_(), side.grabbedBlockPos);
            // Air and unbreakable blocks can't take a pressure attachment.
            if (!targetState.m_60795_() && Float.isFinite(targetHardness) && !(targetHardness < 0.0F)) {
                Vec3 normal = side.hitNormal.m_82541_();
                // This sits closer to the face than the magnet's 0.12 offset.
                Vec3 anchor = side.endpoint.m_82549_(normal.m_82490_(0.045));
                side.active = true;
                side.launching = false;
                side.retracting = false;
                side.retractDelayTicks = 0;
                side.prevEndpoint = anchor;
                side.endpoint = anchor;
                side.targetEndpoint = anchor;
                side.cachedOrigin = launcherOrigin(player, side.rightSide, 1.0F);
                side.cachedEndpoint = anchor;
                updateCableWraps(player.m_9236_(), side, side.cachedOrigin, anchor);
                side.holdingSurface = true;
                side.pressureSurface = true;
                side.pressureCharging = isSideInputHeld(side.rightSide);
                side.pressureChargeTicks = 0;
                // Pressure attachments never wait for a release; a held trigger starts charging
                // instead.
                side.awaitingPostAttachRelease = false;
                side.pullingHeldAttachment = false;
                side.magnetSurface = false;
                side.surfaceAnchor = anchor;
                side.surfaceNormal = normal;
                side.grabAnimationTicks = 5;
                playGrabpackSound(player, ModSounds.GRABPACK_ATTACH.get(), 0.88F, 0.82F);
                return true;
            }
            return false;
        }
        return false;
    }

    private static boolean tryHitOmniTarget(LocalPlayer player, SideState side) {
        // Fires at most once per launch, only on the right side with an omni module and at least
        // one charge.
        if (!side.omniHitHandled && side.rightSide && moduleColorForSide(player, side) == GrabpackModuleColor.OMNI
                && getOmniCharges() > 0) {
            // Only the span travelled since the last tick is tested, so fast launches cannot skip
            // over a target.
            EntityHitResult hit = findLivingTargetOnSegment(player, side.prevEndpoint, side.endpoint, 1.7);
            if (hit != null && hit.m_82443_() instanceof LivingEntity living) {
                side.omniHitHandled = true;
                Vec3 point = hit.m_82450_();
                side.prevEndpoint = point;
                side.endpoint = point;
                side.targetEndpoint = point;
                side.cachedEndpoint = point;
                // A zero normal makes the magnet and pressure attach checks, which need a non-zero
                // hit normal, refuse this endpoint.
                side.hitNormal = Vec3.f_82478_;
                side.grabAnimationTicks = 5;
                ModNetwork.sendOmniPulse(living.m_19879_());
                player.m_9236_()
                        .m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12089_,
                        SoundSource.PLAYERS, 0.72F, 1.18F, false);
                startRetract(player, side);
                return true;
            }
            return false;
        }
        return false;
    }

    private static void tickOmniRecharge(LocalPlayer player, SideState side) {
        if (side.omniChargingSocket && side.powerSocketPos != null) {
            if (player.m_9236_().m_8055_(side.powerSocketPos).m_60713_(ModBlocks.GREEN_SOCKET.get())
                    && moduleColorForSide(player, side) == GrabpackModuleColor.OMNI) {
                if (hasCreativeGrabpack(player)) {
                    // Creative packs are topped up to the cap of 4 directly, with no server
                    // request.
                    GrabpackData.setOmniCharges(player.m_6844_(EquipmentSlot.CHEST), 4);
                    side.omniRechargeTicks = 0;
                    return;
                }
                if (getOmniCharges() >= 4) {
                    side.omniRechargeTicks = 0;
                    return;
                }
                // One charge is requested every 60 ticks while connected.
                side.omniRechargeTicks++;
                if (side.omniRechargeTicks < 60) {
                    return;
                }
                // The counter is reset before the request, so requests stay 60 ticks apart.
                // Refilling from zero to the cap of 4 takes 240 ticks.
                side.omniRechargeTicks = 0;
                ModNetwork.sendOmniRecharge(side.powerSocketPos);
                return;
            }
            // Charging stops for good once the held block is no longer a green socket or the
            // module is no longer omni; it does not resume on its own.
            side.omniChargingSocket = false;
            side.omniRechargeTicks = 0;
            return;
        }
        side.omniRechargeTicks = 0;
    }

    private static boolean tryAttachCreativeSurface(LocalPlayer player, SideState side) {
        if (hasCreativeGrabpack(player) && !side.holdingItem && !side.holdingLever && !side.holdingHandle
                && !side.holdingSurface && !side.holdingPowerSocket && !side.holdingPuzzleTower && !side.scanningScanner) {
            GrabpackModuleColor moduleColor = moduleColorForSide(player, side);
            if (moduleColor == null) {
                return false;
            }
            // Without a hit face, point the normal back toward the launcher, or against the look direction.
            Vec3 normal = side.hitNormal;
            if (normal.m_82556_() <= 0.001) {
                Vec3 origin = launcherOrigin(player, side.rightSide, 1.0F);
                normal = origin.m_82546_(side.endpoint);
                if (normal.m_82556_() <= 0.001) {
                    // With no hit face and the endpoint at the launcher, the reversed look
                    // direction is used.
                    normal = player.m_20154_().m_82490_(-1.0);
                }
            }
            normal = normal.m_82541_();
            Vec3 anchor = side.endpoint.m_82549_(normal.m_82490_(0.12));
            side.active = true;
            side.launching = false;
            side.retracting = false;
            side.retractDelayTicks = 0;
            side.prevEndpoint = anchor;
            side.endpoint = anchor;
            side.targetEndpoint = anchor;
            side.cachedOrigin = launcherOrigin(player, side.rightSide, 1.0F);
            side.cachedEndpoint = anchor;
            updateCableWraps(player.m_9236_(), side, side.cachedOrigin, anchor);
            side.holdingItem = false;
            side.grabbedItemId = -1;
            side.holdingHandle = false;
            side.holdingLever = false;
            side.holdingSurface = true;
            side.awaitingPostAttachRelease = true;
            side.pullingHeldAttachment = false;
            side.magnetSurface = false;
            side.surfaceAnchor = anchor;
            side.surfaceNormal = normal;
            // Unlike the magnet, the rope keeps the full current distance, clamped between 0.95
            // and the max cable length minus 0.5. The outer max wins, so if the cable limit is
            // under 1.45 the rope is still 0.95.
            side.handleRopeLength = Math.max(0.95,
                    Math.min(maxCableLengthFor(player) - 0.5,
                    player.m_20182_().m_82520_(0.0, player.m_20206_() * 0.6, 0.0).m_82554_(anchor)));
            // Creative attachments may hang in open air; a grabbed position that is now air is
            // dropped so it is not treated as a block.
            if (side.grabbedBlockPos != null && player.m_9236_().m_8055_(side.grabbedBlockPos).m_60795_()) {
                side.grabbedBlockPos = null;
            }
            side.grabAnimationTicks = 5;
            playGrabpackSound(player, ModSounds.GRABPACK_ATTACH.get(), 0.84F, 1.02F);
            return true;
        }
        return false;
    }

    /**
     * The anchor sits 0.36 out from the center on the side opposite the facing, and 0.05 up. A
     * block without a facing is treated as facing north, which puts the anchor at z + 0.36.
     */
    private static Vec3 scannerAnchor(BlockPos pos, BlockState state) {
        Direction facing = state.m_61138_(HandScannerBlock.FACING)
                ? state.m_61143_(HandScannerBlock.FACING) : Direction.NORTH;
        Vec3 center = Vec3.m_82512_(pos).m_82520_(0.0, 0.05, 0.0);
        return center.m_82549_(Vec3.m_82528_(facing.m_122424_().m_122436_()).m_82490_(0.36));
    }

    /**
     * Points away from the facing, matching the side scannerAnchor offsets toward.
     */
    private static Vec3 scannerNormal(BlockState state) {
        Direction facing = state.m_61138_(HandScannerBlock.FACING)
                ? state.m_61143_(HandScannerBlock.FACING) : Direction.NORTH;
        return Vec3.m_82528_(facing.m_122424_().m_122436_());
    }

    private static Vec3 powerSocketAnchor(BlockPos pos, BlockState state) {
        Direction facing = state.m_61138_(PowerSocketBlock.FACING)
                ? state.m_61143_(PowerSocketBlock.FACING) : Direction.NORTH;
        return PowerSocketGeometry.anchor(pos, facing, state.m_60713_(ModBlocks.GREEN_SOCKET.get()));
    }

    private static Vec3 powerSocketNormal(BlockState state) {
        Direction facing = state.m_61138_(PowerSocketBlock.FACING)
                ? state.m_61143_(PowerSocketBlock.FACING) : Direction.NORTH;
        // Uses the same north fallback as powerSocketAnchor so anchor and normal agree.
        return Vec3.m_82528_(facing.m_122424_().m_122436_());
    }

    private static ItemEntity findNearbyItem(Level level, Vec3 center, double radius) {
        AABB searchBox = new AABB(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,
                center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
        ItemEntity closest = null;
        double closestDistance = radius * radius;
        for (ItemEntity itemEntity : level.m_6443_(ItemEntity.class, searchBox,
                entity -> entity.m_6084_() && !entity.m_32055_().m_41619_())) {
            double distance = itemEntity.m_20182_().m_82557_(center);
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = itemEntity;
            }
        }
        return closest;
    }

    private static BatterySlotBlockEntity findNearbyBatterySlot(Level level, Vec3 center, double radius,
            boolean requireFilled) {
        BlockPos min = BlockPos.m_274561_(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius);
        BlockPos max = BlockPos.m_274561_(center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
        BatterySlotBlockEntity closest = null;
        double closestDistance = radius * radius;
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            // requireFilled true finds slots that hold a battery; false finds empty ones.
            if (level.m_7702_(pos) instanceof BatterySlotBlockEntity slot && slot.hasBattery() == requireFilled) {
                BlockState state = level.m_8055_(pos);
                // The block entity is skipped unless the block itself is a battery slot, because
                // the anchor needs that block's state.
                if (!(state.m_60734_() instanceof BatterySlotBlock)) {
                    continue;
                }
                double distance = batterySlotAnchor(pos, state).m_82557_(center);
                if (distance < closestDistance) {
                    closestDistance = distance;
                    closest = slot;
                }
            }
        }
        return closest;
    }

    private static BlockPos findNearbyLever(Level level, Vec3 center, double radius) {
        BlockPos min = BlockPos.m_274561_(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius);
        BlockPos max = BlockPos.m_274561_(center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
        BlockPos closest = null;
        double closestDistance = radius * radius;
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            BlockState state = level.m_8055_(pos);
            if (!(state.m_60734_() instanceof LeverBlock)) {
                continue;
            }
            double distance = leverAnchor(pos, state).m_82557_(center);
            if (distance < closestDistance) {
                closestDistance = distance;
                // The position handed out by the block-range loop is reused on each step, so it is
                // copied before being kept; keeping it as-is would leave closest pointing at the
                // last cell scanned.
                closest = pos.m_7949_();
            }
        }
        return closest;
    }

    private static BlockPos findNearbyHandle(Level level, Vec3 center, double radius) {
        BlockPos min = BlockPos.m_274561_(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius);
        BlockPos max = BlockPos.m_274561_(center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
        BlockPos closest = null;
        double closestDistance = radius * radius;
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            BlockState state = level.m_8055_(pos);
            if (!isHandleLikeBlock(state)) {
                continue;
            }
            // Dash handles get a slightly wider margin. A handle must first be within this
            // distance of its actual shape; only then is the nearest anchor chosen.
            double shapeTolerance = state.m_60734_() instanceof DashHandleBlock ? 0.24 : 0.2;
            if (!isPointNearBlockShape(level, pos, state, center, shapeTolerance)) {
                continue;
            }
            double distance = handleAnchor(pos, state).m_82557_(center);
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = pos.m_7949_();
            }
        }
        return closest;
    }

    // True when the point lies within the tolerance of any box of the block's shape.
    private static boolean isPointNearBlockShape(Level level, BlockPos pos, BlockState state, Vec3 point,
            double tolerance) {
        double toleranceSqr = tolerance * tolerance;
        for (AABB box : state.m_60808_(level, pos).m_83299_()) {
            AABB worldBox = box.m_82338_(pos);
            double nearestX = Mth.m_14008_(point.f_82479_, worldBox.f_82288_, worldBox.f_82291_);
            double nearestY = Mth.m_14008_(point.f_82480_, worldBox.f_82289_, worldBox.f_82292_);
            double nearestZ = Mth.m_14008_(point.f_82481_, worldBox.f_82290_, worldBox.f_82293_);
            double dx = point.f_82479_ - nearestX;
            double dy = point.f_82480_ - nearestY;
            double dz = point.f_82481_ - nearestZ;
            if (dx * dx + dy * dy + dz * dz <= toleranceSqr) {
                return true;
            }
        }
        return false;
    }
}
