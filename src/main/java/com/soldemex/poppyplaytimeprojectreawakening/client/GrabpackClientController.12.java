package com.soldemex.poppyplaytimeprojectreawakening.client;
import com.soldemex.poppyplaytimeprojectreawakening.block.DashHandleBlock;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.network.ModNetwork;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModSounds;
import java.util.List;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class GrabpackClientController {
    private static final SideState RIGHT = new SideState(true);
    private static int switchForwardTicks = 0;
    private static int switchDelayTicks = 0;
    private static int switchReverseTicks = 0;
    private static boolean switchApplied = false;
    private static int switchTargetRightIndex = -1;
    private static int flareClientCooldownTicks = 0;
    private static int flareFireAnimationTicks = 0;
    private static boolean magnetNoFallUntilGround = false;
    private static boolean handWheelActive = false;
    private static boolean previousGroundedForSounds = false;
    private static int grabpackStepCooldownTicks = 0;
    private static void applyHeldCableImpulse(LocalPlayer player, SideState side, boolean inputHeld, boolean dashHandle, boolean creativeGrabpack) {
        var anchor = side.wrapAnchors.isEmpty() ? side.endpoint : side.wrapAnchors.get(0).point();
        double fixedLength = 0.0D;
        var prev = anchor;
        for (int i = 1; i < side.wrapAnchors.size(); i++) {
            var next = side.wrapAnchors.get(i).point();
            fixedLength += prev.m_82554_(next);
            prev = next;
        }
        fixedLength += prev.m_82554_(side.endpoint);
        // Rope left for swinging is the handle length minus the wrapped segments, from the first
        // wrap anchor through later anchors to the endpoint. With no wrap anchors the anchor is
        // the endpoint and nothing is subtracted. The 0.95 floor keeps the radius positive: 1.75
        // minus 1.2 fixed gives 0.55, which is raised to 0.95.
        double available = Math.max(0.95D, side.handleRopeLength - fixedLength);
        applyHandleSwingImpulse(player, anchor, available, inputHeld, dashHandle, creativeGrabpack);
    }

    private static void applyHandleSwingImpulse(LocalPlayer player, Vec3 anchor, double ropeLength, boolean inputHeld, boolean dashHandle, boolean omnidirectionalPull) {
        // The rope attaches at 60% of the player's height.
        var harnessPos = player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.6D, 0.0D);
        var rope = harnessPos.m_82546_(anchor);
        double distance = rope.m_82553_();
        // Prevents dividing by a near-zero length when the harness sits on the anchor.
        if (distance <= 1.0E-5D) {
            return;
        }
        var ropeDir = rope.m_82490_(1.0D / distance);
        var velocity = player.m_20184_();
        double radialSpeed = velocity.m_82526_(ropeDir);
        var tangentialVelocity = velocity.m_82546_(ropeDir.m_82490_(radialSpeed));
        var gravity = new Vec3(0.0D, -0.08D, 0.0D);
        // Only gravity across the rope drives the pendulum. The part along the rope is carried by
        // the rope.
        var gravityTangent = gravity.m_82546_(ropeDir.m_82490_(gravity.m_82526_(ropeDir)));

        double swingGravity = dashHandle ? 0.070D : 0.046D;
        double pullStrength = dashHandle ? 0.200D : 0.120D;
        double maxPullImpulse = dashHandle ? 0.340D : 0.220D;
        double tangentDrive = dashHandle ? 0.054D : 0.024D;
        double tangentBoost = dashHandle ? 0.056D : 0.034D;
        double climbPull = dashHandle ? 0.140D : 0.075D;
        double climbVerticalBoost = dashHandle ? 0.100D : 0.055D;
        double maxTangentialSpeed = inputHeld
                ? (dashHandle ? 2.95D : 1.82D)
                : (dashHandle ? 2.45D : 1.55D);
        double maxUpwardSpeed = dashHandle ? 1.18D : 0.78D;

        // An omnidirectional (creative) pull raises both speed caps to at least 1.95.
        if (omnidirectionalPull) {
            maxTangentialSpeed = Math.max(maxTangentialSpeed, 1.95D);
            maxUpwardSpeed = 1.95D;
        }

        var impulse = gravityTangent.m_82490_(swingGravity);
        // Past full length the pull grows with stretch but is capped. Without a dash handle, 0.5
        // of stretch gives 0.5 × 0.21 = 0.105, under the 0.22 cap.
        if (distance > ropeLength) {
            double stretch = distance - ropeLength;
            impulse = impulse.m_82549_(ropeDir.m_82490_(-Math.min(stretch * (pullStrength * 1.75D), maxPullImpulse)));
        }
        // From 96% of full length, outward speed is damped by 68%, up to 0.18, so the rope
        // tightens gradually instead of snapping.
        if (distance > ropeLength * 0.96D && radialSpeed > 0.0D) {
            impulse = impulse.m_82549_(ropeDir.m_82490_(-Math.min(radialSpeed * 0.68D, 0.18D)));
        }

        if (inputHeld) {
            double directInputPull = dashHandle ? 0.155D : 0.050D;
            double tangentialBrake = dashHandle ? 0.280D : 0.120D;
            impulse = impulse.m_82549_(ropeDir.m_82490_(-directInputPull));
            if (omnidirectionalPull) {
                impulse = impulse.m_82549_(ropeDir.m_82490_(-0.085D));
            }
            if (tangentialVelocity.m_82556_() > 1.0E-5D) {
                impulse = impulse.m_82549_(tangentialVelocity.m_82490_(-tangentialBrake));
            }

            // Look direction is projected across the rope, so steering only adds swing and never
            // lengthens or shortens the rope.
            var driveDirection = player.m_20154_().m_82546_(ropeDir.m_82490_(player.m_20154_().m_82526_(ropeDir)));
            if (driveDirection.m_82556_() > 1.0E-5D) {
                var normalizedDrive = driveDirection.m_82541_();
                impulse = impulse.m_82549_(normalizedDrive.m_82490_(tangentDrive));
                if (dashHandle) {
                    impulse = impulse.m_82549_(normalizedDrive.m_82490_(0.030D));
                }
            }

            double climbGap = anchor.f_82480_ - harnessPos.f_82480_;
            // Climbing applies only when the anchor is above the harness and the pull is not
            // omnidirectional. For a 1.0 gap without a dash handle, the inward pull is min(0.075,
            // 0.075) and the lift is min(0.055, 0.05) = 0.05.
            if (!omnidirectionalPull && climbGap > 0.05D) {
                double climbStrength = Math.min(climbPull, 0.030D + climbGap * 0.045D);
                impulse = impulse.m_82549_(ropeDir.m_82490_(-climbStrength));
                impulse = impulse.m_82520_(0.0D, Math.min(climbVerticalBoost, 0.020D + climbGap * 0.030D), 0.0D);
            }
        } else if (tangentialVelocity.m_82556_() > 1.0E-5D) {
            // With no input, existing swing is pushed further along its own direction to keep
            // momentum.
            impulse = impulse.m_82549_(tangentialVelocity.m_82541_().m_82490_(tangentBoost));
        }

        // A negligible impulse leaves velocity untouched, including the speed caps below.
        if (impulse.m_82556_() <= 1.0E-6D) {
            return;
        }

        // The outward radial part of the current velocity is removed before the impulse is added,
        // and it is clamped again after. The rope can pull the player inward but never lets them
        // move away from the anchor.
        var constrainedVelocity = tangentialVelocity.m_82549_(ropeDir.m_82490_(Math.min(radialSpeed, 0.0D)));
        var nextVelocity = constrainedVelocity.m_82549_(impulse);
        double adjustedRadial = Math.min(nextVelocity.m_82526_(ropeDir), 0.0D);
        var nextTangential = nextVelocity.m_82546_(ropeDir.m_82490_(nextVelocity.m_82526_(ropeDir)));
        // Squared lengths are compared to avoid a square root.
        if (nextTangential.m_82556_() > maxTangentialSpeed * maxTangentialSpeed) {
            nextTangential = nextTangential.m_82541_().m_82490_(maxTangentialSpeed);
        }
        nextVelocity = nextTangential.m_82549_(ropeDir.m_82490_(adjustedRadial));
        // Omnidirectional pull caps total speed at 1.95 in every direction. Otherwise only upward
        // speed is capped.
        if (omnidirectionalPull && nextVelocity.m_82556_() > (1.95D * 1.95D)) {
            nextVelocity = nextVelocity.m_82541_().m_82490_(1.95D);
        } else if (nextVelocity.f_82480_ > maxUpwardSpeed) {
            nextVelocity = new Vec3(nextVelocity.f_82479_, maxUpwardSpeed, nextVelocity.f_82481_);
        }

        player.m_20256_(nextVelocity);
        player.f_19864_ = true;
    }

    private static boolean isDashHandleHeld(Level level, SideState side) {
        return side.grabbedBlockPos != null && level.m_8055_(side.grabbedBlockPos).m_60734_() instanceof DashHandleBlock;
    }

    /**
     * Battery fields are read before the clear and written back after it. A pending action
     * survives only while a battery is carried, and hold ticks reset to 0 without one. The return
     * animation keeps whichever tick count is longer, so a running animation is not cut short.
     */
    private static void clearSideButPreserveBatteryState(SideState side) {
        boolean keepCarriedBattery = side.carryingBattery;
        boolean keepBatteryPendingAction = side.batteryPendingAction && keepCarriedBattery;
        int keepBatteryHoldTicks = side.batteryHoldTicks;
        int keepBatterySyncGraceTicks = side.batterySyncGraceTicks;
        int keepBatterySlotInteractionCooldownTicks = side.batterySlotInteractionCooldownTicks;
        int keepReturnAnimationTicks = side.returnAnimationTicks;

        side.clear();

        side.carryingBattery = keepCarriedBattery;
        side.batteryPendingAction = keepBatteryPendingAction;
        side.batteryHoldTicks = keepCarriedBattery ? keepBatteryHoldTicks : 0;
        side.batterySyncGraceTicks = keepBatterySyncGraceTicks;
        side.batterySlotInteractionCooldownTicks = keepBatterySlotInteractionCooldownTicks;
        side.returnAnimationTicks = Math.max(side.returnAnimationTicks, keepReturnAnimationTicks);
    }

    /**
     * Resets every attachment field to its idle value, including the 1.75 default handle rope
     * length. The item id is optionally kept. Whether a battery is carried is not touched.
     */
    private static void clearSideAttachmentState(SideState side, boolean preserveGrabbedItemId) {
        side.holdingItem = false;
        if (!preserveGrabbedItemId) {
            side.grabbedItemId = -1;
        }
        side.holdingLever = false;
        side.holdingHandle = false;
        side.holdingSurface = false;
        side.magnetSurface = false;
        side.pressureSurface = false;
        side.pressureCharging = false;
        side.pressureChargeTicks = 0;
        side.holdingPowerSocket = false;
        side.holdingPuzzleTower = false;
        side.lengthLimited = false;
        side.awaitingPostAttachRelease = false;
        side.pullingHeldAttachment = false;
        side.handleRopeLength = 1.75D;
        side.grabbedBlockPos = null;
        side.powerSocketPos = null;
        side.puzzleTowerPos = null;
        side.powerSocketOutput = false;
        side.powerSocketCharged = false;
        side.omniChargingSocket = false;
        side.omniRechargeTicks = 0;
        side.batteryPendingAction = false;
        side.leverPulling = false;
        side.leverHoldTicks = 0;
        side.scanningScanner = false;
        side.scannerPos = null;
        side.scannerSyncGraceTicks = 0;
        side.surfaceAnchor = Vec3.f_82478_;
        side.surfaceNormal = Vec3.f_82478_;
    }

    /**
     * Only runs on an active side. Flags are normalised in priority order (power socket, puzzle
     * tower, handle, surface, lever, item), so a higher attachment clears every lower one and only
     * one kind stays held.
     */
    private static void stabilizeSideState(Level level, SideState side) {
        if (!side.active) {
            return;
        }
        // No attachment can exist while the hand is still flying out, so every hold flag and its
        // positions are dropped here and the rest of the checks are skipped.
        if (side.launching) {
            side.holdingItem = false;
            side.grabbedItemId = -1;
            side.holdingLever = false;
            side.holdingHandle = false;
            side.holdingSurface = false;
            side.holdingPowerSocket = false;
            side.holdingPuzzleTower = false;
            side.scanningScanner = false;
            side.awaitingPostAttachRelease = false;
            side.pullingHeldAttachment = false;
            side.powerSocketPos = null;
            side.puzzleTowerPos = null;
            side.powerSocketOutput = false;
            side.powerSocketCharged = false;
            side.surfaceAnchor = Vec3.f_82478_;
            side.surfaceNormal = Vec3.f_82478_;
            side.leverPulling = false;
            side.leverHoldTicks = 0;
            return;
        }
        if (side.retracting) {
            // A retracting hand keeps its item id only when an item is actually attached, so it
            // can still be reeled in.
            clearSideAttachmentState(side, side.grabbedItemId >= 0);
            return;
        }

        if (side.holdingPowerSocket) {
            side.holdingItem = false;
            side.holdingLever = false;
            side.holdingHandle = false;
            side.holdingSurface = false;
            side.holdingPuzzleTower = false;
            side.scanningScanner = false;
            side.lengthLimited = false;
        } else if (side.holdingPuzzleTower) {
            side.holdingItem = false;
            side.holdingLever = false;
            side.holdingHandle = false;
            side.holdingSurface = false;
            side.scanningScanner = false;
            side.lengthLimited = false;
        } else if (side.holdingHandle) {
            side.holdingItem = false;
            side.holdingLever = false;
            side.holdingSurface = false;
            side.scanningScanner = false;
            side.lengthLimited = false;
        } else if (side.holdingSurface) {
            side.holdingItem = false;
            side.holdingLever = false;
            side.scanningScanner = false;
            side.lengthLimited = false;
        } else if (side.holdingLever) {
            side.holdingItem = false;
            side.scanningScanner = false;
            side.lengthLimited = false;
        } else if (side.holdingItem) {
            side.scanningScanner = false;
        }

        // The grabbed block is checked only when its position is loaded. If it has turned to air,
        // every block-based hold is released.
        if (side.grabbedBlockPos != null && level.m_46749_(side.grabbedBlockPos)) {
            var grabbedState = level.m_8055_(side.grabbedBlockPos);
            if (grabbedState.m_60795_()) {
                side.holdingHandle = false;
                side.holdingLever = false;
                side.holdingPowerSocket = false;
                side.holdingPuzzleTower = false;
                side.holdingSurface = false;
                side.grabbedBlockPos = null;
                side.powerSocketPos = null;
                side.puzzleTowerPos = null;
                side.surfaceAnchor = Vec3.f_82478_;
                side.surfaceNormal = Vec3.f_82478_;
            }
        }

        if (side.holdingItem && side.grabbedItemId >= 0) {
            // A missing or dead item entity ends the hold, so nothing keeps following the hand.
            if (!(level.m_6815_(side.grabbedItemId) instanceof ItemEntity itemEntity) || !itemEntity.m_6084_()) {
                side.holdingItem = false;
                side.grabbedItemId = -1;
            }
        }

        if (!side.holdingHandle && !side.holdingLever && !side.holdingSurface) {
            // The block position survives only while a power socket or puzzle tower still uses it.
            side.grabbedBlockPos = side.holdingPowerSocket || side.holdingPuzzleTower ? side.grabbedBlockPos : null;
        }
        if (!side.holdingPowerSocket) {
            side.powerSocketPos = null;
            side.powerSocketOutput = false;
            side.powerSocketCharged = false;
        }
        if (!side.holdingPuzzleTower) {
            side.puzzleTowerPos = null;
        }
        if (!side.holdingSurface) {
            side.surfaceAnchor = Vec3.f_82478_;
            side.surfaceNormal = Vec3.f_82478_;
        }
    }

    /**
     * Missing face or facing properties fall back to a north-facing wall lever, so any block state
     * yields a unit normal.
     */
    private static Vec3 leverNormal(BlockState state) {
        var face = state.m_61138_(BlockStateProperties.f_61376_)
                ? state.m_61143_(BlockStateProperties.f_61376_)
                : AttachFace.WALL;
        var facing = state.m_61138_(BlockStateProperties.f_61374_)
                ? state.m_61143_(BlockStateProperties.f_61374_)
                : Direction.NORTH;
        return switch (face) {
            case FLOOR -> new Vec3(0.0D, 1.0D, 0.0D);
            case CEILING -> new Vec3(0.0D, -1.0D, 0.0D);
            case WALL -> Vec3.m_82528_(facing.m_122424_().m_122436_());
        };
    }

    private static void syncGrabbedItemClient(Level level, SideState side) {
        if (!side.holdingItem || side.grabbedItemId < 0) {
            return;
        }
        if (!(level.m_6815_(side.grabbedItemId) instanceof ItemEntity itemEntity) || !itemEntity.m_6084_()) {
            side.holdingItem = false;
            side.grabbedItemId = -1;
            return;
        }
        // Velocity is zeroed every tick so the item does not drift from the hand. It hangs 0.2 of
        // its own height below the endpoint.
        itemEntity.m_20256_(Vec3.f_82478_);
        itemEntity.m_6034_(
                side.endpoint.f_82479_,
                side.endpoint.f_82480_ - itemEntity.m_20206_() * 0.2D,
                side.endpoint.f_82481_
        );
    }

    private static void pickupGrabbedItem(LocalPlayer player, SideState side) {
        // A battery is carried rather than picked up. The 12 grace ticks cover the wait for the
        // carry state to sync back.
        if (side.grabbedItemId >= 0 && isBatteryItemEntity(player.m_9236_(), side.grabbedItemId)) {
            side.carryingBattery = true;
            side.batteryPendingAction = false;
            side.batteryHoldTicks = 0;
            side.batterySyncGraceTicks = 12;
            ModNetwork.sendCarryBattery(side.grabbedItemId, side.rightSide);
            return;
        }
        if (side.grabbedItemId >= 0) {
            ModNetwork.sendPickupItem(side.grabbedItemId);
        }
    }

    /**
     * Phase runs from 0 to 1. Any hold forces 1, and otherwise it follows a 5-tick countdown: 2
     * ticks left gives 0.6.
     */
    private static float getGrabAnimationPhase(SideState side) {
        if (side.holdingItem || side.holdingLever || side.holdingHandle || side.holdingSurface
                || side.holdingPowerSocket || side.holdingPuzzleTower) {
            return 1.0F;
        }
        if (side.grabAnimationTicks > 0) {
            return 1.0F - side.grabAnimationTicks / 5.0F;
        }
        return 0.0F;
    }

    private static void startRetract(LocalPlayer player, SideState side) {
        // Calling this again while already retracting does nothing.
        if (side.retracting) {
            return;
        }

        Vec3 currentOrigin = launcherOrigin(player, side.rightSide, 1.0F);

        // A hand stopped mid-launch freezes every endpoint field where it is, so the retract
        // starts from that point.
        if (side.launching) {
            side.launching = false;
            side.prevEndpoint = side.endpoint;
            side.targetEndpoint = side.endpoint;
            side.launchTargetEndpoint = side.endpoint;
            side.cachedOrigin = currentOrigin;
            side.cachedEndpoint = side.endpoint;
            clearWrapAnchors(side);
        }

        // Keep the held item ID so the attachment cleanup below does not wipe it.
        boolean retractingHeldItem = side.holdingItem && side.grabbedItemId >= 0;

        // 吸着面やハンドルから手を離しても、着地するまで落下させない
        if (side.magnetSurface || side.holdingHandle) {
            magnetNoFallUntilGround = true;
        }
        // パズルタワーを離してから retract を開始
        releasePuzzleTower(side);
        clearSideAttachmentState(side, retractingHeldItem);
        side.retracting = true;
        side.returnAnimationTicks = 10;
        side.lengthLimited = false;
        side.retractOrigin = currentOrigin;
        side.retractDelayTicks = 0;
        side.cableSway = Vec3.f_82478_;

        playGrabpackSound(
                player,
                ModSounds.GRABPACK_RETRACT.get(),
                0.82F,
                0.98F + player.m_217043_().m_188501_() * 0.08F
        );
    }

    private static void playGrabpackSound(LocalPlayer player, SoundEvent sound, float volume, float pitch) {
        player.m_9236_().m_7785_(
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                sound,
                SoundSource.PLAYERS,
                volume,
                pitch,
                false
        );
    }

    private static void tickGrabpackMovementSounds(LocalPlayer player) {
        // The vertical-speed limit keeps the takeoff tick from counting as grounded.
        boolean grounded = player.m_20096_() && player.m_20184_().f_82480_ <= 0.08D;
        boolean inGrabpackView = shouldRenderFirstPersonGrabpack(player);
        // Outside the grabpack view the grounded state is still tracked, so returning to the view
        // does not play a false landing.
        if (!inGrabpackView) {
            previousGroundedForSounds = grounded;
            grabpackStepCooldownTicks = 0;
            return;
        }

        if (!previousGroundedForSounds && grounded) {
            playGrabpackSound(
                    player,
                    ModSounds.GRABPACK_JUMP.get(),
                    0.56F,
                    0.95F + player.m_217043_().m_188501_() * 0.08F
            );
            grabpackStepCooldownTicks = 4;
        } else if (previousGroundedForSounds && !grounded && player.m_20184_().f_82480_ > 0.18D) {
            playGrabpackSound(
                    player,
                    ModSounds.GRABPACK_JUMP.get(),
                    0.64F,
                    1.02F + player.m_217043_().m_188501_() * 0.08F
            );
            grabpackStepCooldownTicks = 6;
        }

        // Landing and jump sounds set a cooldown that holds back the next step sound.
        if (grabpackStepCooldownTicks > 0) {
            grabpackStepCooldownTicks--;
        }

        double horizontalSpeed = player.m_20184_().m_165924_();
        if (grounded && horizontalSpeed > 0.055D && grabpackStepCooldownTicks <= 0) {
            // Faster movement gives a louder, lower step with a shorter gap: 6 ticks instead of 9.
            float volume = horizontalSpeed > 0.15D ? 0.54F : 0.42F;
            float pitch = horizontalSpeed > 0.15D ? 0.96F : 1.04F;
            playGrabpackSound(player, ModSounds.GRABPACK_STEP.get(), volume, pitch + player.m_217043_().m_188501_() * 0.05F);
            grabpackStepCooldownTicks = horizontalSpeed > 0.15D ? 6 : 9;
        }

        previousGroundedForSounds = grounded;
    }

    private static void tickFlareClientState(LocalPlayer player) {
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        if (!GrabpackData.isGrabpack(chest)) {
            flareClientCooldownTicks = 0;
            flareFireAnimationTicks = 0;
            return;
        }

        // Takes the larger of the local countdown and the cooldown stored on the grabpack, so the
        // local value never runs below it.
        flareClientCooldownTicks = Math.max(flareClientCooldownTicks, GrabpackData.getFlareFireCooldownTicks(chest));
        if (flareClientCooldownTicks > 0) {
            flareClientCooldownTicks--;
        }
        if (flareFireAnimationTicks > 0) {
            flareFireAnimationTicks--;
        }
    }

    private static void tickFlashlightVision(LocalPlayer player) {
        boolean shouldUseFlashlightLight = canUseRightLight(player)
                && isRightLightOn();
        if (shouldUseFlashlightLight) {
            tickCreativeFlashlightLight(player);
        } else {
            clearCreativeFlashlightLight();
        }
    }

    private static boolean tryStartRightSwitch(LocalPlayer player) {
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        List<GrabpackModuleColor> modules = getSelectableRightModules(chest);
        if (modules.size() <= 1) {
            return false;
        }
        int currentIndex = getSelectableActiveRightIndex(chest, modules);
        // Cycles to the next selectable module and wraps around. With 3 modules, index 2 goes to
        // 0.
        int targetIndex = (currentIndex + 1) % modules.size();
        return tryStartRightSwitch(player, targetIndex);
    }

    private static boolean tryStartRightSwitch(LocalPlayer player, int targetIndex) {
        var chest = player.m_6844_(EquipmentSlot.CHEST);
        List<GrabpackModuleColor> modules = getSelectableRightModules(chest);
        // A shorted hand gives feedback before the busy checks run, so the player always hears why
        // the switch failed.
        if (isRightShorted(player)) {
            triggerRightShortSwitchFeedback(player);
            return false;
        }
        if (isSideBusy(RIGHT) || isGuardBusy() || isSwitchAnimating() || isRightLightAnimating()
                || handWheelActive) {
            return false;
        }
        if (modules.size() <= 1) {
            return false;
        }
        int clampedTarget = Mth.m_14045_(targetIndex, 0, modules.size() - 1);
        int activeIndex = getSelectableActiveRightIndex(chest, modules);
        if (clampedTarget == activeIndex) {
            return false;
        }
        GrabpackModuleColor targetModule = modules.get(clampedTarget);
        // The stored target indexes the full right-module list, not the selectable subset, so the
        // chosen module is looked up again there.
        int actualTargetIndex = GrabpackData.getRightModules(chest).indexOf(targetModule);
        if (actualTargetIndex < 0) {
            return false;
        }

        // The light starts closing first, and then the switch runs 6 forward ticks.
        beginRightLightCloseForSwitch();

        switchForwardTicks = 6;
        switchDelayTicks = 0;
        switchReverseTicks = 0;
        switchApplied = false;
        switchTargetRightIndex = actualTargetIndex;

        playGrabpackSound(
                player,
                ModSounds.GRABPACK_SWITCH.get(),
                0.78F,
                1.06F + player.m_217043_().m_188501_() * 0.04F
        );
        return true;
    }
}
