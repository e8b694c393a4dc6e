package com.soldemex.poppyplaytimeprojectreawakening.client;

import com.soldemex.poppyplaytimeprojectreawakening.block.PuzzleTowerGeometry;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.ConductivePanelBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.HandScannerBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PowerSocketBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PuzzleTowerBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.network.ModNetwork;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side grabpack controller. Each hand keeps its own state, and puzzle tower power is sent
 * to the server only when it changes.
 */
@Mod.EventBusSubscriber(modid = "poppyplaytimenew", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GrabpackClientController {
    /**
     * The constructor flag sets rightSide. Several rules below apply only to the right hand.
     */
    private static final SideState LEFT = new SideState(false);
    private static final SideState RIGHT = new SideState(true);
    /**
     * Towers last reported as powered. Each sync compares against this set, so a tower is switched
     * off only once, when it leaves the set.
     */
    private static final Set<BlockPos> POWERED_TOWER_POSITIONS = new HashSet<>();

    // Point and surface normal where a hand touches a puzzle tower.
    private record TowerContact(Vec3 anchor, Vec3 normal) {
    }

    // Hand scanner under the crosshair together with its anchor, normal and facing.
    private record TargetedScanner(BlockPos pos, Vec3 anchor, Vec3 normal, Direction direction) {
    }

    // Crash gate position with the point and normal the hand attaches to.
    private record CrashGateContact(BlockPos pos, Vec3 anchor, Vec3 normal) {
    }

    /**
     * Returns the towers the cable of this side touches. The list is empty unless the hand is
     * active and holds an output power socket with a known position.
     */
    private static List<BlockPos> findPoweredTowersAlongCable(LocalPlayer player, SideState side) {
        if (!side.active || !side.holdingPowerSocket || !side.powerSocketOutput || side.powerSocketPos == null) {
            return List.of();
        }

        Vec3 origin = launcherOrigin(player, side.rightSide, 1.0F);
        List<Vec3> cablePoints = buildCableRenderControlPoints(origin, side, side.endpoint);
        // A cable needs at least two control points to form a segment.
        if (cablePoints.size() < 2) {
            return List.of();
        }

        // A set, because the sample boxes of neighbouring points overlap and would list the same
        // block many times.
        Set<BlockPos> candidates = new HashSet<>();
        for (int i = 0; i < cablePoints.size() - 1; i++) {
            Vec3 start = cablePoints.get(i);
            Vec3 end = cablePoints.get(i + 1);
            // At least one step per segment, so the interpolation below never divides by zero and
            // a zero-length segment still checks its start point.
            int samples = Math.max(1, Mth.m_14165_(start.m_82554_(end) / 0.55D));
            for (int sample = 0; sample <= samples; sample++) {
                Vec3 point = start.m_165921_(end, sample / (double) samples);
                BlockPos center = BlockPos.m_274446_(point);
                // The search box reaches four blocks below each sample but only one above it, so
                // towers standing under a sagging cable are still found.
                for (int dy = -4; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        for (int dz = -1; dz <= 1; dz++) {
                            candidates.add(center.m_7918_(dx, dy, dz));
                        }
                    }
                }
            }
        }

        List<BlockPos> poweredTowers = new ArrayList<>();
        for (BlockPos pos : candidates) {
            if (!(player.m_9236_().m_7702_(pos) instanceof PuzzleTowerBlockEntity)) {
                continue;
            }
            // distanceToTowerCable returns only 0 or Double.MAX_VALUE, so this test is a yes/no
            // check. The 0.045 tolerance is applied inside PuzzleTowerGeometry.touches.
            double distance = distanceToTowerCable(cablePoints, pos.m_7949_());
            if (distance <= 0.045D) {
                poweredTowers.add(pos.m_7949_());
            }
        }
        return poweredTowers;
    }

    /**
     * Merges the towers powered by either cable with any tower held directly by a charged hand. It
     * then sends off messages for towers that dropped out and on messages for new ones.
     */
    private static void syncPoweredTowerStates(LocalPlayer player, List<BlockPos> leftPoweredTowers, List<BlockPos> rightPoweredTowers) {
        Set<BlockPos> currentPositions = new HashSet<>(leftPoweredTowers);
        currentPositions.addAll(rightPoweredTowers);
        if (LEFT.holdingPuzzleTower && LEFT.powerSocketCharged && LEFT.puzzleTowerPos != null) {
            currentPositions.add(LEFT.puzzleTowerPos);
        }
        if (RIGHT.holdingPuzzleTower && RIGHT.powerSocketCharged && RIGHT.puzzleTowerPos != null) {
            currentPositions.add(RIGHT.puzzleTowerPos);
        }

        // Off messages go out before on messages. A tower handed from one cable to the other stays
        // in currentPositions, so it is never switched off.
        for (BlockPos previousPos : new HashSet<>(POWERED_TOWER_POSITIONS)) {
            if (!currentPositions.contains(previousPos)) {
                ModNetwork.sendPuzzleTowerState(previousPos, false);
            }
        }

        // Every 20 ticks all powered towers are sent again, otherwise only newly powered ones.
        boolean refresh = player.f_19797_ % 20 == 0;
        for (BlockPos currentPos : currentPositions) {
            if (refresh || !POWERED_TOWER_POSITIONS.contains(currentPos)) {
                ModNetwork.sendPuzzleTowerState(currentPos, true);
            }
        }

        // The tracked set now matches what the server was last told is on.
        // releaseTrackedPoweredTowers depends on this.
        POWERED_TOWER_POSITIONS.clear();
        POWERED_TOWER_POSITIONS.addAll(currentPositions);
    }

    /**
     * Switches off every tracked tower and forgets it, whatever either hand is doing now.
     */
    private static void releaseTrackedPoweredTowers() {
        for (BlockPos towerPos : POWERED_TOWER_POSITIONS) {
            ModNetwork.sendPuzzleTowerState(towerPos, false);
        }
        POWERED_TOWER_POSITIONS.clear();
    }

    /**
     * Only the touch or no-touch result matters, so the first touching segment ends the loop.
     */
    private static double distanceToTowerCable(List<Vec3> cablePoints, BlockPos towerPos) {
        for (int i = 0; i < cablePoints.size() - 1; i++) {
            Vec3 start = cablePoints.get(i);
            Vec3 end = cablePoints.get(i + 1);
            if (PuzzleTowerGeometry.touches(towerPos, start, end, 0.045D)) {
                return 0D;
            }
        }
        return Double.MAX_VALUE;
    }

    /**
     * Only RED and BLUE modules can use a scanner. The scanner at grabbedBlockPos is tried first,
     * then the closest free scanner within 1.5 of the endpoint.
     */
    private static boolean trySnapToNearbyScanner(LocalPlayer player, SideState side) {
        GrabpackModuleColor moduleColor = moduleColorForSide(player, side);
        if (moduleColor != GrabpackModuleColor.RED && moduleColor != GrabpackModuleColor.BLUE) {
            return false;
        }

        HandScannerBlockEntity scanner = findPreferredScanner(player.m_9236_(), side, moduleColor);
        if (scanner == null) {
            scanner = findNearbyScanner(player.m_9236_(), side.endpoint, 1.5D, moduleColor);
        }
        if (scanner == null) {
            return false;
        }

        // The hand snaps to the scanner anchor. Previous, current and target endpoints are all set
        // to it, so the cable does not animate from the old position.
        Vec3 scannerAnchor = scannerAnchor(scanner.m_58899_(), scanner.m_58900_());
        side.active = true;
        side.launching = false;
        side.retracting = false;
        side.retractDelayTicks = 0;
        side.prevEndpoint = scannerAnchor;
        side.endpoint = scannerAnchor;
        side.targetEndpoint = scannerAnchor;
        side.hitNormal = scannerNormal(scanner.m_58900_());
        side.cachedOrigin = launcherOrigin(player, side.rightSide, 1.0F);
        side.cachedEndpoint = scannerAnchor;
        updateCableWraps(player.m_9236_(), side, side.cachedOrigin, scannerAnchor);
        side.holdingItem = false;
        // -1 marks that no item entity is held.
        side.grabbedItemId = -1;
        side.grabAnimationTicks = 5;
        side.scanningScanner = true;
        side.scannerPos = scanner.m_58899_().m_7949_();
        side.scannerSyncGraceTicks = 8;
        // Starts the scan with false. cancelScannerScan sends the same position with true.
        ModNetwork.sendScannerScan(side.scannerPos, false);
        playGrabpackSound(player, ModSounds.GRABPACK_ATTACH.get(), 0.80F, 1.04F);
        return true;
    }

    /**
     * Returns the scanner under the crosshair, or null if the module colour, the scanner state or
     * an obstacle rules it out.
     */
    private static TargetedScanner findTargetedScanner(LocalPlayer player, Vec3 launchOrigin, GrabpackModuleColor moduleColor) {
        if (moduleColor != GrabpackModuleColor.RED && moduleColor != GrabpackModuleColor.BLUE) {
            return null;
        }
        HitResult hitResult = Minecraft.m_91087_().f_91077_;
        if (!(hitResult instanceof BlockHitResult blockHitResult) || hitResult.m_6662_() != HitResult.Type.BLOCK) {
            return null;
        }
        HandScannerBlockEntity scanner = getScannerEntity(player.m_9236_(), blockHitResult.m_82425_());
        if (scanner == null || !scanner.canAccept(moduleColor) || scanner.isScanning() || scanner.isSpent()) {
            return null;
        }
        Vec3 anchor = scannerAnchor(blockHitResult.m_82425_(), scanner.m_58900_());
        BlockHitResult launchHit = player.m_9236_().m_45547_(new ClipContext(
                launchOrigin,
                anchor,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        ));
        // A block hit on the launch line counts as blocked unless that block is the scanner
        // itself.
        if (launchHit.m_6662_() == HitResult.Type.BLOCK && !launchHit.m_82425_().equals(blockHitResult.m_82425_())) {
            return null;
        }
        Vec3 normal = scannerNormal(scanner.m_58900_());
        return new TargetedScanner(
                blockHitResult.m_82425_().m_7949_(),
                anchor,
                normal,
                Direction.m_122366_(normal.f_82479_, normal.f_82480_, normal.f_82481_)
        );
    }

    /**
     * Sends the cancel message only if a scan position is known. The local scan state is cleared
     * either way.
     */
    private static void cancelScannerScan(SideState side) {
        if (side.scannerPos != null) {
            ModNetwork.sendScannerScan(side.scannerPos, true);
        }
        side.scanningScanner = false;
        side.scannerPos = null;
        side.scannerSyncGraceTicks = 0;
    }

    private static boolean trySnapToNearbyItem(LocalPlayer player, SideState side) {
        // If the side already holds anything, this returns true without changing the hold, the
        // same result as a successful snap. So an existing attachment is never replaced.
        if (side.holdingItem || side.holdingLever || side.holdingHandle || side.holdingSurface || side.holdingPowerSocket || side.holdingPuzzleTower || side.scanningScanner) {
            return true;
        }

        ItemEntity nearbyItem = findNearbyItem(player.m_9236_(), side.endpoint, 1.5D);
        if (nearbyItem == null) {
            return false;
        }

        // The hand anchors at 35% of the item's height above its position, not at its base.
        Vec3 itemAnchor = nearbyItem.m_20182_().m_82520_(0.0D, nearbyItem.m_20206_() * 0.35D, 0.0D);
        side.active = true;
        side.launching = false;
        side.retracting = false;
        side.retractDelayTicks = 0;
        side.hitNormal = Vec3.f_82478_;
        side.prevEndpoint = itemAnchor;
        side.endpoint = itemAnchor;
        side.targetEndpoint = itemAnchor;
        side.cachedOrigin = launcherOrigin(player, side.rightSide, 1.0F);
        side.cachedEndpoint = itemAnchor;
        updateCableWraps(player.m_9236_(), side, side.cachedOrigin, itemAnchor);
        side.holdingItem = true;
        side.grabbedItemId = nearbyItem.m_19879_();
        side.grabAnimationTicks = 5;
        syncGrabbedItemClient(player.m_9236_(), side);
        playGrabpackSound(player, ModSounds.GRABPACK_ATTACH.get(), 0.82F, 1.08F);
        return true;
    }

    // Attaches the hand to a handle near the cable endpoint, if one is within reach.
    private static boolean trySnapToNearbyHandle(LocalPlayer player, SideState side) {
        if (side.holdingItem || side.holdingLever || side.holdingHandle || side.holdingSurface || side.holdingPowerSocket || side.holdingPuzzleTower || side.scanningScanner) {
            return true;
        }

        // The right hand uses a smaller handle reach: 1.30 against 1.5.
        double handleRadius = side.rightSide ? 1.30D : 1.5D;
        BlockPos nearbyHandle = findNearbyHandle(player.m_9236_(), side.endpoint, handleRadius);
        if (nearbyHandle == null) {
            return false;
        }

        BlockState state = player.m_9236_().m_8055_(nearbyHandle);
        Vec3 anchor = handleAnchor(nearbyHandle, state);
        side.active = true;
        side.launching = false;
        side.retracting = false;
        side.retractDelayTicks = 0;
        side.prevEndpoint = anchor;
        side.endpoint = anchor;
        side.targetEndpoint = anchor;
        side.hitNormal = handleNormal(state);
        side.cachedOrigin = launcherOrigin(player, side.rightSide, 1.0F);
        side.cachedEndpoint = anchor;
        updateCableWraps(player.m_9236_(), side, side.cachedOrigin, anchor);
        side.holdingHandle = true;
        // With a creative grabpack, holding input keeps pulling straight after attach. Otherwise
        // the input must be released before the handle reacts.
        boolean continuePullOnAttach = hasCreativeGrabpack(player) && isSideInputHeld(side.rightSide);
        side.awaitingPostAttachRelease = !continuePullOnAttach;
        side.pullingHeldAttachment = continuePullOnAttach;
        // Rope length is measured from 60% of the player's height to the anchor. It never goes
        // below 0.95, so standing next to the handle still leaves some rope.
        side.handleRopeLength = Math.max(0.95D, player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.60D, 0.0D).m_82554_(anchor));
        side.grabbedBlockPos = nearbyHandle.m_7949_();
        side.grabAnimationTicks = 5;
        playGrabpackSound(player, ModSounds.GRABPACK_ATTACH.get(), 0.84F, 0.94F);
        return true;
    }

    private static boolean trySnapToNearbyCrashGate(LocalPlayer player, SideState side) {
        if (side.holdingItem || side.holdingLever || side.holdingHandle || side.holdingSurface || side.holdingPowerSocket || side.holdingPuzzleTower || side.scanningScanner) {
            return true;
        }
        // Crash gates snap from much farther away, about 3.35 blocks, than levers and scanners at
        // 1.5.
        CrashGateContact gateContact = findNearbyCrashGate(player.m_9236_(), side.endpoint, 3.3499999046325684D);
        if (gateContact == null) {
            return false;
        }

        side.active = true;
        side.launching = false;
        side.retracting = false;
        side.retractDelayTicks = 0;
        side.prevEndpoint = gateContact.anchor();
        side.endpoint = gateContact.anchor();
        side.targetEndpoint = gateContact.anchor();
        side.hitNormal = gateContact.normal();
        side.cachedOrigin = launcherOrigin(player, side.rightSide, 1.0F);
        side.cachedEndpoint = gateContact.anchor();
        updateCableWraps(player.m_9236_(), side, side.cachedOrigin, gateContact.anchor());
        side.holdingHandle = false;
        side.awaitingPostAttachRelease = false;
        // A crash gate is held as a lever. Pulling starts at once if input is already held, unlike
        // a plain lever.
        side.holdingLever = true;
        side.grabbedBlockPos = gateContact.pos();
        side.leverPulling = isSideInputHeld(side.rightSide);
        side.leverHoldTicks = 0;
        side.grabAnimationTicks = 5;
        playGrabpackSound(player, ModSounds.GRABPACK_ATTACH.get(), 0.80F, 0.92F);
        return true;
    }

    private static boolean trySnapToNearbyLever(LocalPlayer player, SideState side) {
        if (side.holdingItem || side.holdingLever || side.holdingHandle || side.holdingSurface || side.holdingPowerSocket || side.holdingPuzzleTower || side.scanningScanner) {
            return true;
        }

        BlockPos nearbyLever = findNearbyLever(player.m_9236_(), side.endpoint, 1.5D);
        if (nearbyLever == null) {
            return false;
        }

        BlockState state = player.m_9236_().m_8055_(nearbyLever);
        Vec3 anchor = leverAnchor(nearbyLever, state);
        side.active = true;
        side.launching = false;
        side.retracting = false;
        side.retractDelayTicks = 0;
        side.prevEndpoint = anchor;
        side.endpoint = anchor;
        side.targetEndpoint = anchor;
        side.hitNormal = leverNormal(state);
        side.cachedOrigin = launcherOrigin(player, side.rightSide, 1.0F);
        side.cachedEndpoint = anchor;
        updateCableWraps(player.m_9236_(), side, side.cachedOrigin, anchor);
        side.holdingHandle = false;
        side.awaitingPostAttachRelease = false;
        side.holdingLever = true;
        side.grabbedBlockPos = nearbyLever.m_7949_();
        side.leverPulling = false;
        side.leverHoldTicks = 0;
        side.grabAnimationTicks = 5;
        playGrabpackSound(player, ModSounds.GRABPACK_ATTACH.get(), 0.82F, 1.0F);
        return true;
    }

    private static boolean trySnapToNearbyPowerSocket(LocalPlayer player, SideState side) {
        // A right-hand CONDUCTIVE module triggers a conductive panel when the endpoint lies in its
        // shape bounds grown by 0.10. This check runs before the holding check, so it fires even
        // while the hand holds something, and the hand then retracts.
        if (side.rightSide && moduleColorForSide(player, side) == GrabpackModuleColor.CONDUCTIVE) {
            BlockPos center = BlockPos.m_274446_(side.endpoint);
            for (BlockPos panelPos : BlockPos.m_121940_(center.m_7918_(-1, -1, -1), center.m_7918_(1, 1, 1))) {
                if (player.m_9236_().m_7702_(panelPos) instanceof ConductivePanelBlockEntity panel) {
                    if (panel.m_58900_().m_60808_(player.m_9236_(), panelPos).m_83215_().m_82338_(panelPos).m_82400_(0.10D).m_82390_(side.endpoint)) {
                        ModNetwork.sendConductivePanel(panelPos.m_7949_());
                        startRetract(player, side);
                        return true;
                    }
                }
            }
        }
        if (side.holdingItem || side.holdingLever || side.holdingHandle || side.holdingSurface || side.holdingPowerSocket || side.holdingPuzzleTower || side.scanningScanner) {
            return true;
        }

        PowerSocketBlockEntity socket = findNearbyPowerSocket(player, side, side.endpoint, 1.5D);
        if (socket == null) {
            return false;
        }

        Vec3 anchor = powerSocketAnchor(socket.m_58899_(), socket.m_58900_());
        side.active = true;
        side.launching = false;
        side.retracting = false;
        side.retractDelayTicks = 0;
        side.prevEndpoint = anchor;
        side.endpoint = anchor;
        side.targetEndpoint = anchor;
        side.hitNormal = powerSocketNormal(socket.m_58900_());
        side.cachedOrigin = launcherOrigin(player, side.rightSide, 1.0F);
        side.cachedEndpoint = anchor;
        updateCableWraps(player.m_9236_(), side, side.cachedOrigin, anchor);
        side.holdingPowerSocket = true;
        side.awaitingPostAttachRelease = false;
        side.powerSocketPos = socket.m_58899_().m_7949_();
        side.powerSocketOutput = socket.isOutputVariant();
        // An output socket counts as charged as soon as it is grabbed. Other sockets start
        // uncharged until the green logic below charges them.
        side.powerSocketCharged = side.powerSocketOutput;
        // Only a right-hand OMNI module on a green charge socket recharges. The recharge counter
        // restarts on every attach.
        side.omniChargingSocket = side.rightSide
                && moduleColorForSide(player, side) == GrabpackModuleColor.OMNI
                && isGreenChargeSocket(player.m_9236_().m_8055_(side.powerSocketPos));
        side.omniRechargeTicks = 0;

        if (side.rightSide && side.holdingPowerSocket && moduleColorForSide(player, side) == GrabpackModuleColor.GREEN) {
            if (isGreenChargeSocket(player.m_9236_().m_8055_(side.powerSocketPos))) {
                if (startGreenSocketCharge(player, side.powerSocketPos)) {
                    side.powerSocketCharged = true;
                }
            } else if (isGreenInputSocket(player.m_9236_().m_8055_(side.powerSocketPos))) {
                // Charge is moved into an input socket only if the socket or the pack already
                // holds some. Charged then reflects the socket after the transfer.
                if (socket.hasStoredGreenCharge() || isGreenSocketCharged(player)) {
                    transferGreenSocketCharge(player, socket);
                    side.powerSocketCharged = socket.hasStoredGreenCharge() || socket.isPowered();
                }
            }
        }
        side.grabAnimationTicks = 5;
        playGrabpackSound(player, ModSounds.GRABPACK_ATTACH.get(), 0.82F, 1.06F);
        return true;
    }

    private static boolean trySnapToNearbyPuzzleTower(LocalPlayer player, SideState side) {
        if (side.holdingItem || side.holdingLever || side.holdingHandle || side.holdingSurface || side.holdingPowerSocket || side.holdingPuzzleTower || side.scanningScanner) {
            return true;
        }

        // Towers snap from a 2.95 radius, and the anchor is taken from the tower surface nearest
        // the endpoint.
        PuzzleTowerBlockEntity tower = findNearbyPuzzleTower(player.m_9236_(), side.endpoint, 2.95D);
        if (tower == null) {
            return false;
        }

        BlockPos towerPos = tower.m_58899_().m_7949_();
        TowerContact contact = puzzleTowerContact(towerPos, side.endpoint);
        Vec3 anchor = contact.anchor();
        side.active = true;
        side.launching = false;
        side.retracting = false;
        side.retractDelayTicks = 0;
        side.prevEndpoint = anchor;
        side.endpoint = anchor;
        side.targetEndpoint = anchor;
        side.hitNormal = contact.normal();
        side.cachedOrigin = launcherOrigin(player, side.rightSide, 1.0F);
        side.cachedEndpoint = anchor;
        updateCableWraps(player.m_9236_(), side, side.cachedOrigin, anchor);
        side.holdingPuzzleTower = true;
        side.puzzleTowerPos = towerPos.m_7949_();
        side.grabbedBlockPos = towerPos.m_7949_();
        side.grabAnimationTicks = 5;
        // A charged hand powers the tower at once, without waiting for the next sync.
        if (side.powerSocketCharged) {
            ModNetwork.sendPuzzleTowerState(towerPos, true);
        }
        playGrabpackSound(player, ModSounds.GRABPACK_ATTACH.get(), 0.80F, 1.12F);
        return true;
    }

    private static HandScannerBlockEntity findNearbyScanner(Level level, Vec3 center, double radius, GrabpackModuleColor color) {
        BlockPos min = BlockPos.m_274561_(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius);
        BlockPos max = BlockPos.m_274561_(center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
        HandScannerBlockEntity closest = null;
        // Distances are compared squared. Starting at radius squared keeps only scanners whose
        // anchor lies strictly inside the radius, even though the block box is a cube.
        double closestDistance = radius * radius;
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            if (!(level.m_7702_(pos) instanceof HandScannerBlockEntity scanner) || !scanner.canAccept(color) || scanner.isScanning() || scanner.isSpent()) {
                continue;
            }
            double distance = scannerAnchor(pos, scanner.m_58900_()).m_82557_(center);
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = scanner;
            }
        }
        return closest;
    }

    private static HandScannerBlockEntity findPreferredScanner(Level level, SideState side, GrabpackModuleColor color) {
        if (side.grabbedBlockPos == null) {
            return null;
        }
        HandScannerBlockEntity scanner = getScannerEntity(level, side.grabbedBlockPos);
        if (scanner == null || !scanner.canAccept(color) || scanner.isScanning() || scanner.isSpent()) {
            return null;
        }
        Vec3 anchor = scannerAnchor(side.grabbedBlockPos, scanner.m_58900_());
        // 2.25 is 1.5 squared, the same reach as the fallback search.
        return anchor.m_82557_(side.endpoint) <= 2.25D ? scanner : null;
    }

    /**
     * A null position gives null, so callers can pass grabbedBlockPos without checking it.
     */
    private static HandScannerBlockEntity getScannerEntity(Level level, BlockPos pos) {
        if (pos == null) {
            return null;
        }
        return level.m_7702_(pos) instanceof HandScannerBlockEntity scanner ? scanner : null;
    }
}
