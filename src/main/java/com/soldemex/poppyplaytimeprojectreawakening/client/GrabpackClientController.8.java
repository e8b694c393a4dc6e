package com.soldemex.poppyplaytimeprojectreawakening.client;

import com.soldemex.poppyplaytimeprojectreawakening.blockentity.HandScannerBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PowerSocketBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PuzzleTowerBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.RelayChain;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.network.ModNetwork;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only tick logic for the grabpack. LEFT and RIGHT hold per-arm state and, like the other
 * statics, are shared by the one local player.
 */
@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class GrabpackClientController {
    private static final SideState LEFT = new SideState(false);
    private static final SideState RIGHT = new SideState(true);

    private static boolean passThroughMode;
    private static boolean passThroughForcedHolster;

    private static boolean handWheelActive;
    private static int powerSocketCircuitCooldownTicks;
    private static int greenSocketChargeTicks;
    private static boolean greenSocketOverloaded;

    /**
     * Returns false so the caller can fall back to other handling. Door use is refused while the
     * hand wheel is open, during a switch or holster animation, or while overloaded.
     */
    private static boolean tryUseTargetedDoor(LocalPlayer player, Minecraft minecraft) {
        if (player == null || minecraft == null || minecraft.f_91077_ == null || handWheelActive || isSwitchAnimating() || isHolsterAnimating() || isGrabpackOverloaded()) {
            return false;
        }

        if (!(minecraft.f_91077_ instanceof BlockHitResult hit) || hit.m_6662_() != HitResult.Type.BLOCK) {
            return false;
        }

        BlockPos targetPos = hit.m_82425_();
        BlockState state = player.m_9236_().m_8055_(targetPos);
        if (!isNormalDoorInteractionBlock(state)) {
            return false;
        }

        // Normalise before the range check, so a click on an upper half is measured from the lower
        // half the server receives.
        targetPos = normalizeDoorInteractionPos(targetPos, state);
        // Squared distance, i.e. within 5 blocks of the eyes
        if (player.m_146892_().m_82557_(Vec3.m_82512_(targetPos)) > 25.0D) {
            return false;
        }

        ModNetwork.sendUseBlock(targetPos);
        return true;
    }

    private static boolean isNormalDoorInteractionBlock(BlockState state) {
        return state.m_60734_() instanceof DoorBlock
                || state.m_60734_() instanceof TrapDoorBlock
                || state.m_60734_() instanceof FenceGateBlock;
    }

    /**
     * An upper door half maps to the position below it; other blocks, and doors without the half
     * property, pass through unchanged.
     */
    private static BlockPos normalizeDoorInteractionPos(BlockPos pos, BlockState state) {
        if (state.m_60734_() instanceof DoorBlock && state.m_61138_(DoorBlock.f_52730_)) {
            return state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER ? pos.m_7495_() : pos;
        }
        return pos;
    }

    /**
     * While inside a pass-through block, the grabpack is holstered once and the player is slowed.
     * The flag records whether this mode did the holstering, so leaving only unholsters what it
     * holstered itself.
     */
    private static void tickPassThroughMode(LocalPlayer player) {
        boolean insidePassThrough = isInsidePassThroughBlock(player);
        if (insidePassThrough) {
            passThroughMode = true;
            if (!isHolstered() && !isHolsterAnimating()) {
                toggleHolster();
                passThroughForcedHolster = true;
            }

            if (player.f_108618_ != null) {
                // Movement input is cut to 8% each tick inside the block.
                player.f_108618_.f_108567_ *= 0.08F;
                player.f_108618_.f_108566_ *= 0.08F;
            }
            player.m_6858_(false);
            // Horizontal velocity keeps 12% per tick and vertical is untouched, so falling is not
            // slowed.
            player.m_20256_(player.m_20184_().m_82542_(0.12D, 1.0D, 0.12D));
            return;
        }

        if (!passThroughMode) {
            return;
        }

        // Runs once on the tick the player leaves. Later ticks outside exit early above.
        passThroughMode = false;
        if (passThroughForcedHolster && isHolstered() && !isHolsterAnimating()) {
            toggleHolster();
        }
        passThroughForcedHolster = false;
    }

    private static boolean isInsidePassThroughBlock(LocalPlayer player) {
        // The box is pulled in by 0.02 first, so only resting against a face of a neighbouring
        // pass-through block does not count as inside.
        AABB box = player.m_20191_().m_82400_(-0.02D);
        BlockPos min = BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_);
        BlockPos max = BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_);
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            if (player.m_9236_().m_8055_(pos).m_60713_(ModBlocks.PASS_THROUGH_BLOCK.get())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fraction of the cable in use along its wrapped path. For example, 12 blocks of path on a
     * 24-block cable gives 0.5. An inactive side gives 0.
     */
    private static double reachUsageForSide(LocalPlayer player, SideState side, float partialTick) {
        if (!side.active) {
            return 0.0D;
        }
        Vec3 origin = launcherOrigin(player, side.rightSide, partialTick);
        Vec3 endpoint = side.prevEndpoint.m_165921_(side.endpoint, partialTick);
        return computeCablePathLength(side, origin, endpoint) / maxCableLengthFor(player);
    }

    /**
     * Always 3.05 per call, whatever the arguments.
     */
    private static double computeRetractSpeed(LocalPlayer player, SideState side, Vec3 origin) {
        return 3.05D;
    }

    /**
     * Builds look/right/up axes. When looking straight up or down the horizontal look vanishes, so
     * yaw is used instead. 0.017453292 is pi/180. Yaw 90 gives forward (-1, 0, 0).
     */
    private static ViewBasis computeViewBasis(Player player, float partialTick) {
        Vec3 look = player.m_20252_(partialTick).m_82541_();
        Vec3 horizontalForward = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        if (horizontalForward.m_82556_() < 1.0E-6D) {
            float yaw = Mth.m_14179_(partialTick, player.f_19859_, player.m_146908_());
            float yawRadians = yaw * 0.017453292F;
            horizontalForward = new Vec3(-Mth.m_14031_(yawRadians), 0.0D, Mth.m_14089_(yawRadians));
        } else {
            horizontalForward = horizontalForward.m_82541_();
        }

        // Right is perpendicular to both forward and look, so up = right x look is unit length in
        // the normal case.
        Vec3 right = horizontalForward.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        if (right.m_82556_() < 1.0E-6D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            right = right.m_82541_();
        }

        Vec3 up = right.m_82537_(look);
        if (up.m_82556_() < 1.0E-6D) {
            up = new Vec3(0.0D, 1.0D, 0.0D);
        } else {
            up = up.m_82541_();
        }

        return new ViewBasis(look, right, up);
    }

    /**
     * Retraction walks back through wrap anchors, last first, and unused distance carries over to
     * the next leg. For example, with 3.05 to spend and an anchor 1.0 away, the anchor is reached
     * and removed, and 2.05 moves toward the next target.
     */
    private static void advanceRetractAlongPath(LocalPlayer player, SideState side, double remainingDistance) {
        if (remainingDistance <= 0.0D) {
            return;
        }

        while (remainingDistance > 0.0D) {
            Vec3 target = side.wrapAnchors.isEmpty() ? getRetractTargetOrigin(player, side) : side.wrapAnchors.get(side.wrapAnchors.size() - 1).point();
            Vec3 delta = target.m_82546_(side.endpoint);
            double distance = delta.m_82553_();

            // Already at the target: nothing is spent. Reaching the launcher picks up any item and
            // clears the side. Battery carry state and its sync grace survive the clear.
            if (distance <= 1.0E-5D) {
                side.endpoint = target;
                if (!side.wrapAnchors.isEmpty()) {
                    removeWrapAnchor(side, side.wrapAnchors.size() - 1);
                    continue;
                }

                pickupGrabbedItem(player, side);
                boolean keepCarriedBattery = side.carryingBattery;
                int keepBatterySyncGrace = side.batterySyncGraceTicks;
                side.cachedOrigin = Vec3.f_82478_;
                side.cachedEndpoint = Vec3.f_82478_;
                side.clear();
                side.carryingBattery = keepCarriedBattery;
                side.batterySyncGraceTicks = keepBatterySyncGrace;
                return;
            }

            if (distance <= remainingDistance) {
                side.endpoint = target;
                remainingDistance -= distance;
                if (!side.wrapAnchors.isEmpty()) {
                    removeWrapAnchor(side, side.wrapAnchors.size() - 1);
                    continue;
                }

                pickupGrabbedItem(player, side);
                boolean keepCarriedBattery = side.carryingBattery;
                int keepBatterySyncGrace = side.batterySyncGraceTicks;
                side.cachedOrigin = Vec3.f_82478_;
                side.cachedEndpoint = Vec3.f_82478_;
                side.clear();
                side.carryingBattery = keepCarriedBattery;
                side.batterySyncGraceTicks = keepBatterySyncGrace;
                return;
            }

            // Budget runs out mid-leg: move partway and stop.
            side.endpoint = side.endpoint.m_82549_(delta.m_82541_().m_82490_(remainingDistance));
            return;
        }
    }

    /**
     * Returns true when the launch is finished: target reached or cable exhausted. The remaining
     * cable is measured in a straight line from origin to endpoint, not along wraps.
     */
    private static boolean advanceLaunchTowardsTarget(LocalPlayer player, SideState side, double distanceStep) {
        Vec3 origin = launcherOrigin(player, side.rightSide, 1.0F);
        Vec3 delta = side.targetEndpoint.m_82546_(side.endpoint);
        double distance = delta.m_82553_();
        if (distance <= 1.0E-5D) {
            side.cachedOrigin = origin;
            side.cachedEndpoint = side.endpoint;
            return true;
        }

        double maxStep = Math.min(distanceStep, distance);
        double remainingCable = maxCableLengthFor(player) - origin.m_82554_(side.endpoint);
        if (remainingCable <= 1.0E-5D) {
            side.targetEndpoint = side.endpoint;
            side.hitNormal = Vec3.f_82478_;
            side.lengthLimited = true;
            return true;
        }

        double allowedStep = Math.min(maxStep, remainingCable);
        if (allowedStep <= 1.0E-5D) {
            side.targetEndpoint = side.endpoint;
            side.hitNormal = Vec3.f_82478_;
            side.lengthLimited = true;
            return true;
        }

        Vec3 nextEndpoint = side.endpoint.m_82549_(delta.m_82541_().m_82490_(allowedStep));
        side.endpoint = nextEndpoint;
        side.cachedOrigin = origin;
        side.cachedEndpoint = nextEndpoint;

        // Step was cut by the cable, not by distance. For example, a 30-block cable with 28.5
        // already out and a 3.0 step allows 1.5. The endpoint is pinned there, and a zero
        // hitNormal marks that no surface was hit.
        boolean reachedCableLimit = allowedStep + 1.0E-5D < maxStep;
        if (reachedCableLimit) {
            side.targetEndpoint = nextEndpoint;
            side.hitNormal = Vec3.f_82478_;
            side.lengthLimited = true;
            return true;
        }

        side.lengthLimited = false;
        return distance <= distanceStep;
    }

    /**
     * prevEndpoint is copied first so rendering can interpolate. Grace ticks keep the hand
     * attached until the server's scanning state catches up, even if the scanner entity is
     * missing.
     */
    private static void tickScannerAttachment(LocalPlayer player, SideState side) {
        side.prevEndpoint = side.endpoint;
        if (side.scannerSyncGraceTicks > 0) {
            side.scannerSyncGraceTicks--;
        }

        HandScannerBlockEntity scanner = getScannerEntity(player.m_9236_(), side.scannerPos);
        if (scanner != null) {
            Vec3 scannerAnchor = scannerAnchor(side.scannerPos, scanner.m_58900_());
            side.endpoint = scannerAnchor;
            side.targetEndpoint = scannerAnchor;
            side.hitNormal = scannerNormal(scanner.m_58900_());
            Vec3 origin = launcherOrigin(player, side.rightSide, 1.0F);
            refreshWrapsIfNeeded(player, side, origin, scannerAnchor);
            if (scanner.isScanning() || side.scannerSyncGraceTicks > 0) {
                return;
            }
        } else if (side.scannerSyncGraceTicks > 0) {
            return;
        }

        side.scanningScanner = false;
        side.scannerPos = null;
        startRetract(player, side);
    }

    /**
     * Charged flags are rebuilt from scratch every tick. Any activation sets an 18-tick cooldown.
     * The early returns mean that while the cooldown runs, at most the first tower of a side is
     * examined, and external sockets are skipped.
     */
    private static void tickPowerSocketCircuit(LocalPlayer player) {
        if (powerSocketCircuitCooldownTicks > 0) {
            powerSocketCircuitCooldownTicks--;
        }

        List<BlockPos> leftPoweredTowers = findPoweredTowersAlongCable(player, LEFT);
        List<BlockPos> rightPoweredTowers = findPoweredTowersAlongCable(player, RIGHT);

        LEFT.powerSocketCharged = LEFT.holdingPowerSocket && LEFT.powerSocketOutput;
        RIGHT.powerSocketCharged = RIGHT.holdingPowerSocket && RIGHT.powerSocketOutput;
        if (!leftPoweredTowers.isEmpty()) {
            LEFT.powerSocketCharged = true;
        }
        if (!rightPoweredTowers.isEmpty()) {
            RIGHT.powerSocketCharged = true;
        }

        syncPoweredTowerStates(player, leftPoweredTowers, rightPoweredTowers);

        if (LEFT.holdingPowerSocket && RIGHT.holdingPowerSocket && LEFT.powerSocketPos != null && RIGHT.powerSocketPos != null) {
            PowerSocketBlockEntity leftSocket = getPowerSocketEntity(player.m_9236_(), LEFT.powerSocketPos);
            PowerSocketBlockEntity rightSocket = getPowerSocketEntity(player.m_9236_(), RIGHT.powerSocketPos);
            // Needs exactly one output and one input socket. The input position is chosen by
            // isInputVariant, independently of the output choice.
            if (leftSocket != null && rightSocket != null && leftSocket.isOutputVariant() != rightSocket.isOutputVariant()) {
                BlockPos outputPos = leftSocket.isOutputVariant() ? LEFT.powerSocketPos : RIGHT.powerSocketPos;
                BlockPos inputPos = leftSocket.isInputVariant() ? LEFT.powerSocketPos : RIGHT.powerSocketPos;
                PowerSocketBlockEntity outputSocket = leftSocket.isOutputVariant() ? leftSocket : rightSocket;
                PowerSocketBlockEntity inputSocket = leftSocket.isInputVariant() ? leftSocket : rightSocket;
                if (outputSocket.isLinkedWith(inputSocket)) {
                    LEFT.powerSocketCharged = true;
                    RIGHT.powerSocketCharged = true;
                    // The relay check starts from the output socket's linked target and must end
                    // at the input socket being held.
                    boolean relayReady = isRelayChainReady(player.m_9236_(), outputSocket.getLinkedTargetPos(), inputPos);
                    if (powerSocketCircuitCooldownTicks <= 0 && relayReady) {
                        ModNetwork.sendPowerSocketActivate(outputPos, inputPos);
                        powerSocketCircuitCooldownTicks = 18;
                        startRetract(player, LEFT);
                        startRetract(player, RIGHT);
                    }
                }
            }
        }

        for (BlockPos towerPos : leftPoweredTowers) {
            tickTowerPoweredInputSocket(player, towerPos, LEFT, RIGHT);
            if (powerSocketCircuitCooldownTicks > 0) {
                return;
            }
        }

        for (BlockPos towerPos : rightPoweredTowers) {
            tickTowerPoweredInputSocket(player, towerPos, RIGHT, LEFT);
            if (powerSocketCircuitCooldownTicks > 0) {
                return;
            }
        }

        tickExternallyPoweredInputSocket(player, LEFT);
        if (powerSocketCircuitCooldownTicks > 0) {
            return;
        }
        tickExternallyPoweredInputSocket(player, RIGHT);
    }

    /**
     * The local counter takes the synced value when that is higher, otherwise counts down one per
     * tick. Overload stays latched until the counter reaches zero.
     */
    private static void tickGreenSocketCharge(LocalPlayer player) {
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        int syncedTicks = GrabpackData.getGreenSocketChargeTicks(chest);
        boolean syncedOverloaded = GrabpackData.isGreenSocketOverloaded(chest);
        if (syncedTicks > greenSocketChargeTicks) {
            greenSocketChargeTicks = syncedTicks;
        } else if (greenSocketChargeTicks > 0) {
            greenSocketChargeTicks--;
        }
        if (syncedOverloaded) {
            greenSocketOverloaded = true;
        } else if (greenSocketChargeTicks <= 0) {
            greenSocketOverloaded = false;
        }
        // In creative, a green right module counts as charged regardless of the counter.
        boolean creativeAlwaysCharged = hasCreativeGrabpack(player)
                && GrabpackData.getRightModule(chest).orElse(null) == GrabpackModuleColor.GREEN;
        if (!isGreenSocketCharged(player) && !creativeAlwaysCharged) {
            return;
        }

        if (GrabpackData.getRightModule(chest).orElse(null) != GrabpackModuleColor.GREEN) {
            return;
        }

        RIGHT.powerSocketCharged = true;
        // Particles only on even ticks.
        if ((player.f_19797_ % 2) != 0) {
            return;
        }

        Vec3 origin = launcherOrigin(player, true, 1.0F);
        // Horizontal drift is within plus or minus 0.04, upward drift between 0 and 0.05. Two
        // particles are spawned, at 0.02 and 0.14 above the launcher.
        double spread = 0.08D;
        player.m_9236_().m_7106_(ParticleTypes.f_175830_,
                origin.f_82479_,
                origin.f_82480_ + 0.02D,
                origin.f_82481_,
                (player.m_217043_().m_188500_() - 0.5D) * spread,
                player.m_217043_().m_188500_() * 0.05D,
                (player.m_217043_().m_188500_() - 0.5D) * spread);
        player.m_9236_().m_7106_(ParticleTypes.f_175830_,
                origin.f_82479_,
                origin.f_82480_ + 0.14D,
                origin.f_82481_,
                (player.m_217043_().m_188500_() - 0.5D) * spread,
                player.m_217043_().m_188500_() * 0.05D,
                (player.m_217043_().m_188500_() - 0.5D) * spread);
    }

    /**
     * An input socket held alone fires when its linked output socket links back to it and is
     * powered. The charged flag is set even during cooldown.
     */
    private static void tickExternallyPoweredInputSocket(LocalPlayer player, SideState side) {
        if (!side.holdingPowerSocket || side.powerSocketOutput || side.powerSocketPos == null) {
            return;
        }

        PowerSocketBlockEntity inputSocket = getPowerSocketEntity(player.m_9236_(), side.powerSocketPos);
        if (inputSocket == null || !inputSocket.isInputVariant() || inputSocket.getLinkedSocketPos() == null) {
            return;
        }

        PowerSocketBlockEntity outputSocket = getPowerSocketEntity(player.m_9236_(), inputSocket.getLinkedSocketPos());
        if (outputSocket == null || !outputSocket.isLinkedWith(inputSocket)) {
            return;
        }

        if (!outputSocket.isPowered()) {
            return;
        }

        side.powerSocketCharged = true;
        if (powerSocketCircuitCooldownTicks > 0) {
            return;
        }

        ModNetwork.sendPowerSocketActivate(outputSocket.m_58899_(), side.powerSocketPos);
        powerSocketCircuitCooldownTicks = 18;
        startRetract(player, side);
    }

    private static void tickTowerPoweredInputSocket(LocalPlayer player, BlockPos towerPos, SideState outputSide, SideState inputSide) {
        if (towerPos == null || !outputSide.holdingPowerSocket || !outputSide.powerSocketOutput || outputSide.powerSocketPos == null
                || !inputSide.holdingPowerSocket || inputSide.powerSocketOutput || inputSide.powerSocketPos == null) {
            return;
        }

        PowerSocketBlockEntity inputSocket = getPowerSocketEntity(player.m_9236_(), inputSide.powerSocketPos);
        PowerSocketBlockEntity outputSocket = getPowerSocketEntity(player.m_9236_(), outputSide.powerSocketPos);
        if (inputSocket == null || outputSocket == null || !outputSocket.isOutputVariant() || !outputSocket.isLinkedWith(inputSocket)) {
            return;
        }

        boolean towerMatchesOutputTarget = towerPos.equals(outputSocket.getLinkedTargetPos());
        boolean towerMatchesInputTarget = towerPos.equals(inputSocket.getLinkedTargetPos());
        BlockPos outputTargetPos = outputSocket.getLinkedTargetPos();
        boolean towerRoutesToInput = outputTargetPos != null && player.m_9236_().m_7702_(outputTargetPos) instanceof PuzzleTowerBlockEntity
                && isRelayChainReady(player.m_9236_(), outputTargetPos, inputSide.powerSocketPos);
        // The tower counts when it is either socket's linked target, or when the output's target
        // tower chain reaches the held input.
        if (!towerMatchesOutputTarget && !towerMatchesInputTarget && !towerRoutesToInput) {
            return;
        }

        outputSide.powerSocketCharged = true;
        inputSide.powerSocketCharged = true;

        if (powerSocketCircuitCooldownTicks > 0) {
            return;
        }

        ModNetwork.sendPowerSocketActivate(outputSide.powerSocketPos, inputSide.powerSocketPos);
        powerSocketCircuitCooldownTicks = 18;
        // Only the input arm retracts. The output arm stays attached.
        startRetract(player, inputSide);
    }

    /**
     * No start position, or a start that is not a puzzle tower, means there is no relay to
     * satisfy, so the result is ready. Each query starts with a fresh visited set.
     */
    private static boolean isRelayChainReady(Level level, BlockPos relayStartPos, BlockPos expectedInputPos) {
        if (relayStartPos == null) {
            return true;
        }
        if (!(level.m_7702_(relayStartPos) instanceof PuzzleTowerBlockEntity)) {
            return true;
        }
        return isRelayChainPowered(level, relayStartPos, expectedInputPos, new HashSet<>());
    }

    private static boolean isRelayChainPowered(Level level, BlockPos relayPos, BlockPos expectedInputPos, Set<BlockPos> visited) {
        return RelayChain.isPowered(
                relayPos,
                expectedInputPos,
                pos -> {
                    BlockEntity blockEntity = level.m_7702_(pos);
                    return blockEntity instanceof PuzzleTowerBlockEntity tower ? tower.getLinkedTargetPos() : null;
                },
                pos -> {
                    // Positions failing the level's m_46749_ check count as unpowered without
                    // looking up a block entity.
                    if (!level.m_46749_(pos)) {
                        return false;
                    }
                    BlockEntity blockEntity = level.m_7702_(pos);
                    return blockEntity instanceof PuzzleTowerBlockEntity tower && tower.isActive();
                }
        );
    }

    /**
     * Orthonormal axes whenever the fallbacks in computeViewBasis are not hit.
     */
    private record ViewBasis(Vec3 look, Vec3 right, Vec3 up) {
    }
}
