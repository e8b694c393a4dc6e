package com.soldemex.poppyplaytimeprojectreawakening.client;
import com.soldemex.poppyplaytimeprojectreawakening.block.CrashGateBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.DashHandleBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.HandleBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.PowerSocketBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.PuzzleTowerBlock;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.BatterySlotBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.CrashGateBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.network.ModNetwork;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class GrabpackClientController {
    /**
     * Per-side latches. Once set, they stay set until tickToggleReleaseState sees that side's
     * input released, so a single press cannot toggle twice.
     */
    private static boolean leftToggleBlockedUntilRelease;
    private static boolean rightToggleBlockedUntilRelease;

    private record TowerContact(Vec3 anchor, Vec3 normal) {
    }

    private record CrashGateContact(BlockPos pos, Vec3 anchor, Vec3 normal) {
    }

    /**
     * Scans every block position in the axis-aligned cube reaching radius from center on each
     * axis. Returns the nearest crash gate whose block entity allows a grabpack trigger, or null
     * if none qualifies.
     */
    private static CrashGateContact findNearbyCrashGate(Level level, Vec3 center, double radius) {
            BlockPos min = BlockPos.m_274561_(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius);
            BlockPos max = BlockPos.m_274561_(center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
            CrashGateContact closest = null;
            // Seeded with radius * radius, and a candidate must be strictly below it. If no gate
            // beats this starting value, the result is null.
            double closestDistance = radius * radius;

            for (BlockPos pos : BlockPos.m_121940_(min, max)) {
                BlockState state = level.m_8055_(pos);
                if (!(state.m_60734_() instanceof CrashGateBlock)) {
                    continue;
                }
                if (!(level.m_7702_(pos) instanceof CrashGateBlockEntity gate) || !gate.canGrabpackTrigger()) {
                    continue;
                }

                VoxelShape interactionShape = state.m_60820_(level, pos);
                // A gate with an empty interaction shape is measured from its block center, so it
                // can still be found.
                double distance = interactionShape.m_83281_()
                        ? Vec3.m_82512_(pos).m_82557_(center)
                        : distanceToShape(pos, interactionShape, center);
                if (distance < closestDistance) {
                    closestDistance = distance;
                    // The grab point is the one nearest the search center, so the hand attaches to
                    // the closest side of the gate.
                    CrashGateBlock.GrabPoint grabPoint = CrashGateBlock.nearestGrabPoint(level, pos.m_7949_(), state, center);
                    closest = new CrashGateContact(pos.m_7949_(), grabPoint.anchor(), grabPoint.normal());
                }
            }

            return closest;
        }

    /**
     * Both lever blocks and crash gates are held through the lever flags. If the block at the held
     * position is now something else, all lever state is cleared and false is returned.
     */
    private static boolean syncHeldLever(Level level, SideState side) {
            if (!side.holdingLever || side.grabbedBlockPos == null) {
                return false;
            }

            BlockState state = level.m_8055_(side.grabbedBlockPos);
            Vec3 anchor;
            Vec3 normal;
            if (state.m_60734_() instanceof LeverBlock) {
                anchor = leverAnchor(side.grabbedBlockPos, state);
                normal = leverNormal(state);
            } else if (state.m_60734_() instanceof CrashGateBlock) {
                // Recomputed from the current endpoint every tick, so the hand follows the nearest
                // grab point of the gate.
                CrashGateBlock.GrabPoint grabPoint = CrashGateBlock.nearestGrabPoint(level, side.grabbedBlockPos, state, side.endpoint);
                anchor = grabPoint.anchor();
                normal = grabPoint.normal();
            } else {
                side.holdingLever = false;
                side.grabbedBlockPos = null;
                side.leverPulling = false;
                side.leverHoldTicks = 0;
                return false;
            }

            // Endpoint, target and cached endpoint are all pinned to the anchor, so the hand
            // cannot drift while held.
            side.endpoint = anchor;
            side.targetEndpoint = anchor;
            side.hitNormal = normal;
            side.cachedEndpoint = anchor;
            return true;
        }

    /**
     * If the held position no longer holds a handle, only the handle flag and position are cleared
     * before returning false.
     */
    private static boolean syncHeldHandle(Level level, SideState side) {
            if (!side.holdingHandle || side.grabbedBlockPos == null) {
                return false;
            }

            BlockState state = level.m_8055_(side.grabbedBlockPos);
            if (!isHandleLikeBlock(state)) {
                side.holdingHandle = false;
                side.grabbedBlockPos = null;
                return false;
            }

            Vec3 anchor = handleAnchor(side.grabbedBlockPos, state);
            side.endpoint = anchor;
            side.targetEndpoint = anchor;
            side.hitNormal = handleNormal(state);
            side.cachedEndpoint = anchor;
            return true;
        }

    /**
     * lostBlock can only be true when a block position was recorded. A surface hold with a null
     * grabbedBlockPos relies on the anchor and normal alone.
     */
    private static boolean syncHeldSurface(Level level, SideState side) {
            boolean lostBlock = side.grabbedBlockPos != null
                    && (!level.m_46749_(side.grabbedBlockPos) || level.m_8055_(side.grabbedBlockPos).m_60795_());
            // A non-finite anchor or normal, or a normal at or below the 0.001 threshold, ends the
            // hold. Both vectors are reset to zero so stale values are not reused.
            if (lostBlock || !side.holdingSurface || !isFinite(side.surfaceAnchor) || !isFinite(side.surfaceNormal)
                    || side.surfaceNormal.m_82556_() <= 0.001D) {
                side.holdingSurface = false;
                side.surfaceAnchor = Vec3.f_82478_;
                side.surfaceNormal = Vec3.f_82478_;
                return false;
            }

            side.endpoint = side.surfaceAnchor;
            side.targetEndpoint = side.surfaceAnchor;
            side.hitNormal = side.surfaceNormal;
            side.cachedEndpoint = side.surfaceAnchor;
            return true;
        }

    private static boolean syncHeldPowerSocket(Level level, SideState side) {
            if (!side.holdingPowerSocket || side.powerSocketPos == null) {
                return false;
            }

            BlockState state = level.m_8055_(side.powerSocketPos);
            if (!(state.m_60734_() instanceof PowerSocketBlock)) {
                side.holdingPowerSocket = false;
                side.powerSocketPos = null;
                side.powerSocketOutput = false;
                side.powerSocketCharged = false;
                return false;
            }

            Vec3 anchor = powerSocketAnchor(side.powerSocketPos, state);
            side.endpoint = anchor;
            side.targetEndpoint = anchor;
            side.hitNormal = powerSocketNormal(state);
            side.cachedEndpoint = anchor;
            return true;
        }

    private static boolean syncHeldPuzzleTower(Level level, SideState side, Vec3 reference) {
            if (!side.holdingPuzzleTower || side.puzzleTowerPos == null) {
                return false;
            }

            BlockState state = level.m_8055_(side.puzzleTowerPos);
            if (!(state.m_60734_() instanceof PuzzleTowerBlock)) {
                releasePuzzleTower(side);
                return false;
            }

            // The contact is recomputed from reference each tick, so the anchor moves around the
            // tower as the reference moves.
            TowerContact towerContact = puzzleTowerContact(side.puzzleTowerPos, reference);
            Vec3 anchor = towerContact.anchor();
            side.endpoint = anchor;
            side.targetEndpoint = anchor;
            side.hitNormal = towerContact.normal();
            side.cachedEndpoint = anchor;
            return true;
        }

    /**
     * Needs a carried battery and an expired cooldown. The search covers 1.2 blocks around the
     * hand's endpoint. Client state changes before the server is told, so the hand snaps to the
     * slot at once.
     */
    private static boolean tryInsertBatteryIntoNearbySlot(LocalPlayer player, SideState side) {
            if (!side.carryingBattery || side.batterySlotInteractionCooldownTicks > 0) {
                return false;
            }

            BatterySlotBlockEntity slot = findNearbyBatterySlot(player.m_9236_(), side.endpoint, 1.2D, false);
            if (slot == null) {
                return false;
            }

            BlockState state = slot.m_58900_();
            Vec3 anchor = batterySlotAnchor(slot.m_58899_(), state);
            side.prevEndpoint = side.endpoint;
            side.endpoint = anchor;
            side.targetEndpoint = anchor;
            side.hitNormal = batterySlotNormal(state);
            side.cachedOrigin = launcherOrigin(player, side.rightSide, 1.0F);
            side.cachedEndpoint = anchor;
            side.carryingBattery = false;
            side.batteryPendingAction = false;
            side.batteryHoldTicks = 0;
            // Grace of 12 ticks against a cooldown of 10, so chest data cannot override this
            // change for 2 ticks after another slot action is allowed.
            side.batterySyncGraceTicks = 12;
            side.batterySlotInteractionCooldownTicks = 10;
            ModNetwork.sendInsertBatterySlot(slot.m_58899_(), side.rightSide);
            playGrabpackSound(player, SoundEvents.f_12011_, 0.82F, 1.25F);
            startRetract(player, side);
            return true;
        }

    /**
     * Refused while the hand carries or holds anything, or is scanning. On success the side is
     * forced active and retracts from the slot with the battery.
     */
    private static boolean tryExtractBatteryFromNearbySlot(LocalPlayer player, SideState side) {
            if (side.carryingBattery || side.holdingItem || side.holdingLever || side.holdingHandle
                    || side.holdingSurface || side.holdingPowerSocket || side.holdingPuzzleTower
                    || side.scanningScanner || side.batterySlotInteractionCooldownTicks > 0) {
                return false;
            }

            BatterySlotBlockEntity slot = findNearbyBatterySlot(player.m_9236_(), side.endpoint, 1.2D, true);
            if (slot == null) {
                return false;
            }

            BlockState state = slot.m_58900_();
            Vec3 anchor = batterySlotAnchor(slot.m_58899_(), state);
            side.active = true;
            side.launching = false;
            side.retracting = false;
            side.retractDelayTicks = 0;
            side.prevEndpoint = side.endpoint;
            side.endpoint = anchor;
            side.targetEndpoint = anchor;
            side.hitNormal = batterySlotNormal(state);
            side.cachedOrigin = launcherOrigin(player, side.rightSide, 1.0F);
            side.cachedEndpoint = anchor;
            side.carryingBattery = true;
            side.batteryPendingAction = false;
            side.batteryHoldTicks = 0;
            side.batterySyncGraceTicks = 12;
            side.batterySlotInteractionCooldownTicks = 10;
            ModNetwork.sendExtractBatterySlot(slot.m_58899_(), side.rightSide);
            playGrabpackSound(player, SoundEvents.f_12012_, 0.82F, 1.1F);
            startRetract(player, side);
            return true;
        }

    /**
     * During the grace period, chest data can only set carryingBattery to true, never clear it.
     * After grace, chest data wins outright, and losing the battery cancels any pending action.
     */
    private static void syncCarriedBatteryState(LocalPlayer player, SideState side) {
            ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
            boolean synced = GrabpackData.hasCarriedBattery(chest, side.rightSide);
            if (side.batterySyncGraceTicks > 0) {
                side.batterySyncGraceTicks--;
                if (synced) {
                    side.carryingBattery = true;
                }
                return;
            }

            side.carryingBattery = synced;
            if (!synced) {
                side.batteryPendingAction = false;
                side.batteryHoldTicks = 0;
            }
    }

    private static void tickCarriedBatteryAction(LocalPlayer player, SideState side) {
            if (!side.batteryPendingAction) {
                return;
            }
            // A pending action is dropped if the battery is gone or the hand is already out.
            if (!side.carryingBattery || side.active) {
                side.batteryPendingAction = false;
                side.batteryHoldTicks = 0;
                return;
            }

            // Holding the input long enough drops the battery; releasing earlier launches the hand.
            if (isSideInputHeld(side.rightSide)) {
                side.batteryHoldTicks++;
                // At 12 held ticks the battery drops. dropCarriedBattery clears the pending flag,
                // so this branch fires once.
                if (side.batteryHoldTicks >= 12) {
                    dropCarriedBattery(player, side);
                }
                return;
            }

            side.batteryPendingAction = false;
            side.batteryHoldTicks = 0;
            launchSide(player, side);
    }

    private static void dropCarriedBattery(LocalPlayer player, SideState side) {
            // Drop point sits 0.18 blocks beyond the launcher origin along the player vector.
            Vec3 dropPos = launcherOrigin(player, side.rightSide, 1.0F)
                    .m_82549_(player.m_20154_().m_82490_(0.18D));
            side.carryingBattery = false;
            side.batteryPendingAction = false;
            side.batteryHoldTicks = 0;
            side.batterySyncGraceTicks = 12;
            ModNetwork.sendDropBattery(side.rightSide, dropPos);
            playGrabpackSound(player, SoundEvents.f_12019_, 0.42F, 0.64F);
    }

    private static boolean isBatteryItemEntity(Level level, int entityId) {
            // Only a live item entity whose stack is the battery item counts.
            if (!(level.m_6815_(entityId) instanceof ItemEntity itemEntity) || !itemEntity.m_6084_()) {
                return false;
            }
            return itemEntity.m_32055_().m_150930_(ModItems.BATTERY.get());
    }

    private static void tickHeldHandle(LocalPlayer player, SideState side) {
            if (!side.holdingHandle) {
                return;
            }

            boolean dashHandle = isDashHandleHeld(player.m_9236_(), side);
            boolean creativeGrabpack = hasCreativeGrabpack(player);
            // The press that attached the hand must be released before the handle reacts, so
            // attaching does not also start reeling in.
            if (side.awaitingPostAttachRelease) {
                if (!isSideInputHeld(side.rightSide)) {
                    side.awaitingPostAttachRelease = false;
                    side.pullingHeldAttachment = false;
                }
                return;
            }

            // For handles, the no-fall message and the local reset run every tick, unlike
            // surfaces, which send it only in creative.
            ModNetwork.sendGrabpackNoFall();
            player.f_19789_ = 0.0F;
            boolean inputHeld = isSideInputHeld(side.rightSide);
            if (!inputHeld) {
                // Releasing while reeling in detaches. Releasing without reeling keeps the cable
                // swinging.
                if (side.pullingHeldAttachment) {
                    side.pullingHeldAttachment = false;
                    startRetract(player, side);
                    return;
                }
                applyHeldCableImpulse(player, side, false, dashHandle, creativeGrabpack);
                return;
            }
            if (!side.pullingHeldAttachment) {
                applyHeldCableImpulse(player, side, false, dashHandle, creativeGrabpack);
                return;
            }

            // Rope shortens per tick down to a floor of 0.95. From 5.0 that takes 116 ticks for a
            // normal handle (4.05 / 0.035) and 50 for a dash handle (4.05 / 0.082).
            double reelInPerTick = dashHandle ? 0.082D : 0.035D;
            side.handleRopeLength = Math.max(0.95D, side.handleRopeLength - reelInPerTick);
            applyHeldCableImpulse(player, side, inputHeld, dashHandle, creativeGrabpack);
    }

    private static void tickHeldSurface(LocalPlayer player, SideState side) {
            if (!side.holdingSurface) {
                return;
            }

            // Pressure surfaces are checked before the post-attach release wait, so they ignore
            // it.
            if (side.pressureSurface) {
                tickHeldPressureSurface(player, side);
                return;
            }

            if (side.awaitingPostAttachRelease) {
                if (!isSideInputHeld(side.rightSide)) {
                    side.awaitingPostAttachRelease = false;
                    side.pullingHeldAttachment = false;
                }
                return;
            }

            player.f_19789_ = 0.0F;
            boolean creativeGrabpack = hasCreativeGrabpack(player);
            if (creativeGrabpack) {
                ModNetwork.sendGrabpackNoFall();
            }
            boolean inputHeld = isSideInputHeld(side.rightSide);
            if (!inputHeld) {
                if (side.pullingHeldAttachment) {
                    side.pullingHeldAttachment = false;
                    startRetract(player, side);
                    return;
                }
                // Magnet surfaces get no cable impulse unless reeling in, when the magnet pull
                // replaces the rope.
                if (!side.magnetSurface) {
                    applyHeldCableImpulse(player, side, false, false, creativeGrabpack);
                }
                return;
            }
            if (!side.pullingHeldAttachment) {
                if (!side.magnetSurface) {
                    applyHeldCableImpulse(player, side, false, false, creativeGrabpack);
                }
                return;
            }

            if (side.magnetSurface) {
                ModNetwork.sendGrabpackNoFall();
                tickHeldMagnetSurface(player, side);
                return;
            }
            side.handleRopeLength = Math.max(0.95D, side.handleRopeLength - 0.035D);
            applyHeldCableImpulse(player, side, inputHeld, false, creativeGrabpack);
    }

    /**
     * Charge ticks are capped at the duration, and particles spawn every 6th tick while held. A
     * release only fires when a charge was started.
     */
    private static void tickHeldPressureSurface(LocalPlayer player, SideState side) {
            boolean inputHeld = isSideInputHeld(side.rightSide);
            if (inputHeld) {
                side.pressureCharging = true;
                int durationTicks = pressureChargeDurationTicks(player, side);
                side.pressureChargeTicks = Math.min(durationTicks, side.pressureChargeTicks + 1);
                if (side.pressureChargeTicks % 6 == 0) {
                    double spread = 0.05D + getPressureCharge() * 0.16D;
                    player.m_9236_().m_7106_(ParticleTypes.f_123797_,
                            side.endpoint.f_82479_,
                            side.endpoint.f_82480_,
                            side.endpoint.f_82481_,
                            (player.m_217043_().m_188500_() - 0.5D) * spread,
                            (player.m_217043_().m_188500_() - 0.5D) * spread,
                            (player.m_217043_().m_188500_() - 0.5D) * spread);
                }
                return;
            }
            if (!side.pressureCharging) {
                return;
            }

            // Releasing the input fires a blast scaled by how long it was charged.
            side.pressureCharging = false;
            int durationTicks = pressureChargeDurationTicks(player, side);
            // Charge is the held fraction, clamped to 0..1. For example, 15 of 30 ticks gives 0.5.
            float charge = Mth.m_14036_((float) side.pressureChargeTicks / (float) durationTicks, 0.0F, 1.0F);
            side.pressureChargeTicks = 0;
            // Without a recorded block position no blast is sent, but the hand still retracts.
            if (side.grabbedBlockPos != null) {
                ModNetwork.sendPressureBlast(side.grabbedBlockPos, charge);
            }
            startRetract(player, side);
    }

    /**
     * Pulls the player toward the anchor from a point at 60% of the player's m_20206_.
     */
    private static void tickHeldMagnetSurface(LocalPlayer player, SideState side) {
            player.f_19789_ = 0.0F;
            Vec3 harnessPos = player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.60D, 0.0D);
            Vec3 toAnchor = side.endpoint.m_82546_(harnessPos);
            double distance = toAnchor.m_82553_();
            // Stops at near-zero distance, since dividing by it below would blow up.
            if (distance <= 1.0E-5D) {
                return;
            }

            boolean inputHeld = isSideInputHeld(side.rightSide);
            side.handleRopeLength = Math.max(0.60D, side.handleRopeLength - 0.05D);
            Vec3 direction = toAnchor.m_82490_(1.0D / distance);
            double maxPullSpeed = inputHeld ? 0.78D : 0.56D;
            // Near the anchor, speed is distance * 1.08 clamped between 0.20 and the cap. Farther
            // out, it is 0.32 + min(1.25, d) * 0.24, so at 3 blocks it is 0.62. Under 0.32 it
            // eases further: at d = 0.2 it gives 0.184.
            double pullSpeed = distance < 1.15D
                    ? Math.max(0.20D, Math.min(maxPullSpeed, distance * 1.08D))
                    : Math.min(maxPullSpeed, 0.32D + Math.min(1.25D, distance) * 0.24D);
            if (distance < 0.32D) {
                pullSpeed = Math.min(pullSpeed, Math.max(0.14D, distance * 0.92D));
            }
            Vec3 nextVelocity = direction.m_82490_(pullSpeed);
            Vec3 velocity = player.m_20184_();
            double forwardSpeed = velocity.m_82526_(direction);
            // Only 5% of sideways velocity is kept, which damps swing while pulling straight in.
            Vec3 lateralVelocity = velocity.m_82546_(direction.m_82490_(forwardSpeed)).m_82490_(0.05D);
            nextVelocity = nextVelocity.m_82549_(lateralVelocity);
            player.m_20256_(nextVelocity);
            player.f_19864_ = true;
    }

    private static void tickHeldLever(LocalPlayer player, SideState side) {
            if (!side.holdingLever) {
                return;
            }

            if (!side.leverPulling) {
                return;
            }

            // Releasing before the required hold retracts without using the block.
            if (!isSideInputHeld(side.rightSide)) {
                side.leverPulling = false;
                side.leverHoldTicks = 0;
                startRetract(player, side);
                return;
            }

            side.leverHoldTicks++;
            int holdTicksRequired = heldLeverUseTicks(player.m_9236_(), side);
            if (side.leverHoldTicks < holdTicksRequired) {
                return;
            }

            if (side.grabbedBlockPos != null) {
                // The use message is sent once, after which the hand lets go.
                ModNetwork.sendUseBlock(side.grabbedBlockPos);
            }
            side.leverPulling = false;
            side.leverHoldTicks = 0;
            startRetract(player, side);
    }

    private static boolean isSideInputHeld(boolean rightSide) {
        Minecraft minecraft = Minecraft.m_91087_();
        boolean mappedInputHeld = rightSide
                ? minecraft.f_91066_.f_92095_.m_90857_()
                : minecraft.f_91066_.f_92096_.m_90857_();
        // With a screen open, only the key mapping counts.
        if (mappedInputHeld || minecraft.f_91080_ != null) {
            return mappedInputHeld;
        }

        // Fall back to the raw mouse button state when no screen is open.
        int mouseButton = rightSide ? 1 : 0;
        return GLFW.glfwGetMouseButton(minecraft.m_91268_().m_85439_(), mouseButton) == GLFW.GLFW_PRESS;
    }

    /**
     * Crash gates need 20 held ticks and levers 60, so one and three seconds at 20 ticks per
     * second.
     */
    private static int heldLeverUseTicks(Level level, SideState side) {
        if (side.grabbedBlockPos != null && level.m_8055_(side.grabbedBlockPos).m_60734_() instanceof CrashGateBlock) {
            return 20;
        }
        return 60;
    }

    private static boolean shouldIgnoreToggleUntilRelease(boolean rightSide) {
        return rightSide ? rightToggleBlockedUntilRelease : leftToggleBlockedUntilRelease;
    }

    private static void blockToggleUntilRelease(boolean rightSide) {
        if (rightSide) {
            rightToggleBlockedUntilRelease = true;
        } else {
            leftToggleBlockedUntilRelease = true;
        }
    }

    private static void tickToggleReleaseState() {
        if (!isSideInputHeld(false)) {
            leftToggleBlockedUntilRelease = false;
        }
        if (!isSideInputHeld(true)) {
            rightToggleBlockedUntilRelease = false;
        }
    }

    /**
     * Falls back to WALL and NORTH when the state lacks those properties. The anchor sits 0.28
     * blocks from center: down for floor, up for ceiling, along a facing-derived direction for
     * walls.
     */
    private static Vec3 leverAnchor(BlockPos pos, BlockState state) {
        Vec3 center = Vec3.m_82512_(pos);
        AttachFace face = state.m_61138_(BlockStateProperties.f_61376_)
                ? state.m_61143_(BlockStateProperties.f_61376_)
                : AttachFace.WALL;
        Direction facing = state.m_61138_(BlockStateProperties.f_61374_)
                ? state.m_61143_(BlockStateProperties.f_61374_)
                : Direction.NORTH;

        return switch (face) {
            case FLOOR -> center.m_82520_(0.0D, -0.28D, 0.0D);
            case CEILING -> center.m_82520_(0.0D, 0.28D, 0.0D);
            case WALL -> center.m_82549_(Vec3.m_82528_(facing.m_122424_().m_122436_()).m_82490_(0.28D));
        };
    }

    /**
     * Dash handles are grabbed 0.10 above center and 0.18 out along facing. Other handles are
     * grabbed 0.34 above and 0.02 out.
     */
    private static Vec3 handleAnchor(BlockPos pos, BlockState state) {
        Direction facing = state.m_61138_(HandleBlock.f_54117_) ? state.m_61143_(HandleBlock.f_54117_) : Direction.NORTH;
        Vec3 center = Vec3.m_82512_(pos).m_82520_(0.0D, state.m_60734_() instanceof DashHandleBlock ? 0.10D : 0.34D, 0.0D);
        double forwardOffset = state.m_60734_() instanceof DashHandleBlock ? 0.18D : 0.02D;
        return center.m_82549_(Vec3.m_82528_(facing.m_122436_()).m_82490_(forwardOffset));
    }

    private static Vec3 handleNormal(BlockState state) {
        Direction facing = state.m_61138_(HandleBlock.f_54117_) ? state.m_61143_(HandleBlock.f_54117_) : Direction.NORTH;
        return Vec3.m_82528_(facing.m_122424_().m_122436_());
    }

    /**
     * Either block type keeps a handle hold alive in syncHeldHandle.
     */
    private static boolean isHandleLikeBlock(BlockState state) {
        return state.m_60734_() instanceof HandleBlock || state.m_60734_() instanceof DashHandleBlock;
    }

}
