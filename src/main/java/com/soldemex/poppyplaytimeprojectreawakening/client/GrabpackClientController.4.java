package com.soldemex.poppyplaytimeprojectreawakening.client;

import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.network.ModNetwork;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModSounds;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

/**
 * Runs only on the client, so every field below is per-client static state. Both sides live for
 * the whole session and are reset field by field, never replaced.
 */
@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class GrabpackClientController {
    /**
     * The constructor flag is the rightSide value. Green shocks and charged green hits check it
     * and only fire from RIGHT.
     */
    private static final SideState LEFT = new SideState(false);
    private static final SideState RIGHT = new SideState(true);

    private static boolean purpleNoFallUntilGround;
    private static int greenSocketChargeTicks;
    private static boolean greenSocketOverloaded;
    /**
     * Instant green shock. It needs the right side, a GREEN module, a creative grabpack and Space
     * held, all checked before any targeting work. It returns false without touching the side when
     * any check fails.
     */
    private static boolean tryPerformCreativeGreenShock(LocalPlayer player, SideState side, GrabpackModuleColor moduleColor,
                                                        Vec3 origin, Vec3 eyeOrigin, Vec3 look) {
        if (!side.rightSide || moduleColor != GrabpackModuleColor.GREEN || !hasCreativeGrabpack(player)) {
            return false;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (!isKeyDown(minecraft, GLFW.GLFW_KEY_SPACE)) {
            return false;
        }
        EntityHitResult hit = findGreenShockTarget(player, eyeOrigin, look);
        if (hit == null || !(hit.m_82443_() instanceof LivingEntity livingTarget)) {
            return false;
        }
        // The cable is posed as already attached at the hit point with no launch travel.
        // startRetract then pulls it straight back from the target.
        Vec3 target = hit.m_82450_();
        clearSideAttachmentState(side, false);
        side.active = true;
        side.launching = false;
        side.retracting = false;
        side.launchKickTicks = 4;
        side.launchedTicks = 1;
        side.returnAnimationTicks = 0;
        side.grabAnimationTicks = 5;
        side.hitNormal = Vec3.f_82478_;
        side.prevEndpoint = origin;
        side.endpoint = target;
        side.targetEndpoint = target;
        side.launchStartOrigin = origin;
        side.launchTargetEndpoint = target;
        side.launchArcVector = Vec3.f_82478_;
        side.cachedOrigin = origin;
        side.cachedEndpoint = target;
        side.previousOrigin = origin;
        // Straight-line length, because the wrap anchors are cleared just below, so no bends are
        // counted.
        side.visualCableLength = origin.m_82554_(target);
        side.cableSway = Vec3.f_82478_;
        clearWrapAnchors(side);
        playGrabpackSound(player, ModSounds.GRABPACK_SHOOT.get(), 0.8F, 1.02F + player.m_217043_().m_188501_() * 0.06F);
        player.m_9236_().m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12089_, SoundSource.PLAYERS, 0.46F, 1.3F, false);
        ModNetwork.sendGreenShock(livingTarget.m_19879_(), false);
        startRetract(player, side);
        return true;
    }

    /**
     * Fires while a launch is in flight and the green socket is charged. The test segment is this
     * tick's movement from prevEndpoint to endpoint, so tickSide must save prevEndpoint before
     * advancing.
     */
    private static boolean tryHitChargedGreenTarget(LocalPlayer player, SideState side) {
        if (!side.rightSide || moduleColorForSide(player, side) != GrabpackModuleColor.GREEN || !isGreenSocketCharged(player)) {
            return false;
        }
        Vec3 start = side.prevEndpoint;
        Vec3 end = side.endpoint;
        // A segment of almost zero length means the hand did not move this tick, so there is
        // nothing to sweep.
        if (!isFinite(start) || !isFinite(end) || start.m_82557_(end) <= 0.0001D) {
            return false;
        }
        EntityHitResult hit = findLivingTargetOnSegment(player, start, end, 1.85D);
        if (hit == null || !(hit.m_82443_() instanceof LivingEntity living)) {
            return false;
        }
        Vec3 hitPos = hit.m_82450_();
        clearSideAttachmentState(side, false);
        side.active = true;
        side.launching = false;
        side.retracting = false;
        side.lengthLimited = false;
        side.retractDelayTicks = 0;
        side.grabAnimationTicks = 5;
        side.prevEndpoint = hitPos;
        side.endpoint = hitPos;
        side.targetEndpoint = hitPos;
        side.cachedOrigin = launcherOrigin(player, side.rightSide, 1.0F);
        side.cachedEndpoint = hitPos;
        side.hitNormal = Vec3.f_82478_;
        side.powerSocketCharged = false;
        // Read before the charge fields are reset below; otherwise the packet would always report
        // "not overloaded".
        boolean overloadedCharge = isGreenSocketOverloaded(player);
        // Charge is cleared both in the static fields and on the worn grabpack stack. Clearing
        // only one would let the charge come back from the other.
        greenSocketChargeTicks = 0;
        greenSocketOverloaded = false;
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        if (GrabpackData.isGrabpack(chest)) {
            GrabpackData.setGreenSocketChargeTicks(chest, 0);
            GrabpackData.setGreenSocketOverloaded(chest, false);
        }
        clearWrapAnchors(side);
        player.m_9236_().m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12089_, SoundSource.PLAYERS, 0.44F, 1.4F, false);
        ModNetwork.sendGreenShock(living.m_19879_(), true, overloadedCharge);
        startRetract(player, side);
        return true;
    }

    /**
     * Three tries in order: the current crosshair entity within 26 blocks; a sweep along the look
     * ray with 2.35 padding; then the closest living entity in a box around the ray.
     */
    private static EntityHitResult findGreenShockTarget(LocalPlayer player, Vec3 eyeOrigin, Vec3 look) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91077_ instanceof EntityHitResult entityHit
                && entityHit.m_82443_() instanceof LivingEntity living
                && living.m_6084_()
                && living != player
                && player.m_20280_(living) <= 26.0D * 26.0D) {
            return entityHit;
        }

        double range = 26.0D;
        Vec3 target = eyeOrigin.m_82549_(look.m_82490_(range));
        EntityHitResult directHit = findLivingTargetOnSegment(player, eyeOrigin, target, 2.35D);
        if (directHit != null) {
            return directHit;
        }

        LivingEntity nearest = null;
        Vec3 nearestHit = null;
        double nearestDistance = Double.MAX_VALUE;
        Vec3 direction = look.m_82541_();
        // The box covers the player's bounds stretched 26 blocks along the look, plus 2.8 on every
        // side. Only entities in it are candidates.
        AABB searchBox = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(2.8000000000000003D);
        for (LivingEntity nearbyLiving : player.m_9236_().m_6443_(LivingEntity.class, searchBox, candidate -> candidate.m_6084_() && candidate != player)) {
            AABB inflatedBox = nearbyLiving.m_20191_().m_82400_(2.35D);
            Vec3 clipPoint = inflatedBox.m_82371_(eyeOrigin, target).orElse(null);
            if (clipPoint == null) {
                // Aim point at 55% of the entity's height, about 0.99 for a 1.8-tall mob.
                Vec3 center = nearbyLiving.m_20182_().m_82520_(0.0D, nearbyLiving.m_20206_() * 0.55D, 0.0D);
                double along = center.m_82546_(eyeOrigin).m_82526_(direction);
                // Drops entities behind the eye or beyond the 26-block range along the ray.
                if (along < 0.0D || along > range) {
                    continue;
                }
                Vec3 projected = eyeOrigin.m_82549_(direction.m_82490_(along));
                // Squared value: the center must lie within 3 blocks of the ray.
                if (projected.m_82557_(center) > 9.0D) {
                    continue;
                }
                clipPoint = center;
            }
            // The nearest candidate by distance from the eye wins, whether the point came from the
            // box clip or from the projected center.
            double distance = eyeOrigin.m_82557_(clipPoint);
            if (distance < nearestDistance) {
                nearest = nearbyLiving;
                nearestHit = clipPoint;
                nearestDistance = distance;
            }
        }
        return nearest == null || nearestHit == null ? null : new EntityHitResult(nearest, nearestHit);
    }

    /**
     * Returns the first living hit along start to end, or null. A precise sweep comes first; then
     * the fallback projects each entity center onto the segment.
     */
    private static EntityHitResult findLivingTargetOnSegment(LocalPlayer player, Vec3 start, Vec3 end, double radius) {
        double segmentLengthSqr = start.m_82557_(end);
        // Also guards the division by segmentLengthSqr in the fallback loop.
        if (!isFinite(start) || !isFinite(end) || segmentLengthSqr <= 0.000001D) {
            return null;
        }
        // The box is padded 0.35 beyond the radius so entities just outside the sweep still get a
        // fallback check.
        AABB searchBox = new AABB(start, end).m_82400_(radius + 0.35D);
        EntityHitResult directHit = ProjectileUtil.m_150175_(
                player.m_9236_(),
                player,
                start,
                end,
                searchBox,
                entity -> entity instanceof LivingEntity living && living.m_6084_() && entity != player,
                (float) (segmentLengthSqr + (radius + 0.75D) * (radius + 0.75D))
        );
        if (directHit != null) {
            return directHit;
        }

        Vec3 segment = end.m_82546_(start);
        LivingEntity nearest = null;
        Vec3 nearestHit = null;
        double nearestDistance = Double.MAX_VALUE;
        // With radius 1.85 this is 2.65² = 7.0225.
        double fallbackRadiusSqr = (radius + 0.8D) * (radius + 0.8D);
        for (LivingEntity living : player.m_9236_().m_6443_(LivingEntity.class, searchBox, candidate -> candidate.m_6084_() && candidate != player)) {
            Vec3 center = living.m_20182_().m_82520_(0.0D, living.m_20206_() * 0.55D, 0.0D);
            // t is clamped to 0..1, so centers beyond either end are measured against the nearest
            // endpoint.
            double t = Mth.m_14008_(center.m_82546_(start).m_82526_(segment) / segmentLengthSqr, 0.0D, 1.0D);
            Vec3 projected = start.m_82549_(segment.m_82490_(t));
            double distance = projected.m_82557_(center);
            if (distance <= fallbackRadiusSqr) {
                // The winner is the entity whose projection is closest to start along the cable,
                // not the one closest to the line.
                double alongDistance = start.m_82557_(projected);
                if (alongDistance < nearestDistance) {
                    nearest = living;
                    nearestHit = projected;
                    nearestDistance = alongDistance;
                }
            }
        }
        return nearest == null || nearestHit == null ? null : new EntityHitResult(nearest, nearestHit);
    }

    private static void sanitizeGrabpackRuntime(LocalPlayer player) {
        sanitizeSideRuntime(player.m_9236_(), LEFT);
        sanitizeSideRuntime(player.m_9236_(), RIGHT);
    }

    /**
     * An inactive side keeps no leftover state. Any stray flag or position clears it, but the
     * battery is kept. An active side with a non-finite vector is cleared the same way.
     */
    private static void sanitizeSideRuntime(Level level, SideState side) {
        if (!side.active) {
            if (side.launching
                    || side.retracting
                    || side.holdingItem
                    || side.holdingLever
                    || side.holdingHandle
                    || side.holdingSurface
                    || side.holdingPowerSocket
                    || side.holdingPuzzleTower
                    || side.scanningScanner
                    || side.lengthLimited
                    || side.grabbedBlockPos != null
                    || side.powerSocketPos != null
                    || side.puzzleTowerPos != null
                    || (!side.carryingBattery && side.grabbedItemId >= 0)) {
                clearSideButPreserveBatteryState(side);
            }
            return;
        }

        if (!isFinite(side.launchStartOrigin)
                || !isFinite(side.launchTargetEndpoint)
                || !isFinite(side.cachedOrigin)
                || !isFinite(side.cachedEndpoint)
                || !isFinite(side.hitNormal)
                || !isFinite(side.surfaceAnchor)
                || !isFinite(side.surfaceNormal)) {
            clearSideButPreserveBatteryState(side);
            return;
        }

        // A carried battery and a held item exclude each other. The battery wins.
        if (side.carryingBattery) {
            side.holdingItem = false;
            side.grabbedItemId = -1;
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
        if (!side.scanningScanner) {
            side.scannerPos = null;
            side.scannerSyncGraceTicks = 0;
        }
        if (!side.holdingLever) {
            side.leverPulling = false;
            side.leverHoldTicks = 0;
        }
        if (!side.holdingHandle && !side.holdingSurface) {
            side.awaitingPostAttachRelease = false;
            side.pullingHeldAttachment = false;
        }
        // The id survives retraction so the grabbed item keeps following the hand home.
        if (!side.holdingItem && !side.retracting) {
            side.grabbedItemId = -1;
        }
    }

    private static void tickSide(LocalPlayer player, SideState side) {
        // Non-finite positions would spread into every calculation below, so the side is reset
        // before anything else runs.
        if (!isFinite(side.endpoint) || !isFinite(side.prevEndpoint) || !isFinite(side.targetEndpoint)) {
            clearSideButPreserveBatteryState(side);
            return;
        }

        stabilizeSideState(player.m_9236_(), side);
        if (side.returnAnimationTicks > 0) {
            side.returnAnimationTicks--;
        }
        if (side.batterySlotInteractionCooldownTicks > 0) {
            side.batterySlotInteractionCooldownTicks--;
        }
        if (side.grabAnimationTicks > 0) {
            side.grabAnimationTicks--;
        }
        if (!side.active) {
            side.visualCableLength = 0.0D;
            side.cableSway = Vec3.f_82478_;
            side.previousOrigin = Vec3.f_82478_;
            return;
        }

        Vec3 renderOrigin = launcherOrigin(player, side.rightSide, 1.0F);
        // Counted before any branch. The launch timeout and the retract-delay gate both read it.
        side.launchedTicks++;
        if (side.scanningScanner) {
            tickScannerAttachment(player, side);
            tickCableVisualState(player, side, renderOrigin);
            return;
        }
        if (side.launching) {
            boolean allowNormalSnapTargets = usesNormalSnapTargets(player, side);
            // Saved before advancing so the charged green sweep sees this tick's movement.
            side.prevEndpoint = side.endpoint;
            boolean reachedLaunchTarget = advanceLaunchTowardsTarget(player, side, 3.05);
            refreshWrapsIfNeeded(player, side, renderOrigin, side.endpoint);

            // Priority order: omni target, battery insert, battery extract, then green shock.
            // These are tried every launch tick, before and whatever the snap targets do.
            if (!side.carryingBattery && tryHitOmniTarget(player, side)) {
                return;
            }
            if (side.carryingBattery && tryInsertBatteryIntoNearbySlot(player, side)) {
                return;
            }
            if (!side.carryingBattery && tryExtractBatteryFromNearbySlot(player, side)) {
                return;
            }
            if (!side.carryingBattery && tryHitChargedGreenTarget(player, side)) {
                return;
            }
            // The jump pad and surface attaches need the launch to have arrived. Snap targets are
            // tried every tick in both branches.
            if (reachedLaunchTarget) {
                if (!side.carryingBattery && tryHandlePurpleJumpPadImpact(player, side)) {
                    return;
                }
                if (allowNormalSnapTargets && trySnapToNearbyScanner(player, side)) {
                    return;
                }
                if (allowNormalSnapTargets && trySnapToNearbyPowerSocket(player, side)) {
                    return;
                }
                if (allowNormalSnapTargets && trySnapToNearbyPuzzleTower(player, side)) {
                    return;
                }
                if (allowNormalSnapTargets && trySnapToNearbyCrashGate(player, side)) {
                    return;
                }
                if (allowNormalSnapTargets && trySnapToNearbyHandle(player, side)) {
                    return;
                }
                if (allowNormalSnapTargets && trySnapToNearbyLever(player, side)) {
                    return;
                }
                if (allowNormalSnapTargets && trySnapToNearbyItem(player, side)) {
                    return;
                }
                side.launching = false;
                side.cachedEndpoint = side.endpoint;
                if (!side.carryingBattery && tryAttachPressureSurface(player, side)) {
                    return;
                }
                if (!side.carryingBattery && tryAttachCreativeSurface(player, side)) {
                    return;
                }
                // No surface normal and no length limit means nothing was hit, so the cable comes
                // straight back.
                if (side.hitNormal.m_82556_() <= 0.001D && !side.lengthLimited) {
                    startRetract(player, side);
                } else {
                    if (!side.carryingBattery && tryAttachMagnetSurface(player, side)) {
                        return;
                    }
                    updateCableWraps(player.m_9236_(), side, side.cachedOrigin, side.endpoint);
                    side.retractDelayTicks = computeBlockRetractDelayTicks(side.cachedOrigin, side.endpoint);
                    if (side.grabbedBlockPos != null
                            && player.m_9236_().m_8055_(side.grabbedBlockPos).m_60713_(ModBlocks.PURPLE_JUMP_PAD.get())) {
                        // A purple jump pad holds the cable at least 12 ticks, however short the
                        // computed delay.
                        side.retractDelayTicks = Math.max(side.retractDelayTicks, 12);
                    }
                    playGrabpackSound(player, ModSounds.GRABPACK_ATTACH.get(), 0.8F, 0.98F + player.m_217043_().m_188501_() * 0.08F);
                }
            } else {
                if (allowNormalSnapTargets && trySnapToNearbyScanner(player, side)) {
                    return;
                }
                if (allowNormalSnapTargets && trySnapToNearbyPowerSocket(player, side)) {
                    return;
                }
                if (allowNormalSnapTargets && trySnapToNearbyPuzzleTower(player, side)) {
                    return;
                }
                if (allowNormalSnapTargets && trySnapToNearbyCrashGate(player, side)) {
                    return;
                }
                if (allowNormalSnapTargets && trySnapToNearbyHandle(player, side)) {
                    return;
                }
                if (allowNormalSnapTargets && trySnapToNearbyLever(player, side)) {
                    return;
                }
                if (allowNormalSnapTargets && trySnapToNearbyItem(player, side)) {
                    return;
                }
                // Stop the launch once it has had enough ticks to cover the full cable length.
                if (side.launchedTicks > Mth.m_14167_(maxCableLengthFor(player) / 3.05F) + 6) {
                    side.launching = false;
                    side.hitNormal = Vec3.f_82478_;
                    side.lengthLimited = true;
                    side.retractDelayTicks = 0;
                    side.cachedOrigin = renderOrigin;
                    side.cachedEndpoint = side.endpoint;
                    if (!side.carryingBattery && tryAttachCreativeSurface(player, side)) {
                        return;
                    }
                } else {
                    side.cachedOrigin = renderOrigin;
                    side.cachedEndpoint = side.endpoint;
                }
            }
        }

        if (!side.launching && !side.retracting) {
            if (side.carryingBattery && tryInsertBatteryIntoNearbySlot(player, side)) {
                return;
            }
            if (!side.carryingBattery && tryExtractBatteryFromNearbySlot(player, side)) {
                return;
            }
            // Nothing held, not length-limited and no surface normal: the hook has nothing to hang
            // on, so it retracts.
            if (!side.holdingItem && !side.holdingLever && !side.holdingHandle && !side.holdingSurface && !side.holdingPowerSocket && !side.holdingPuzzleTower && !side.lengthLimited && side.hitNormal.m_82556_() <= 0.001D) {
                startRetract(player, side);
            }
            side.prevEndpoint = side.endpoint;

            Vec3 origin = renderOrigin;
            if (side.holdingItem) {
                syncGrabbedItemClient(player.m_9236_(), side);
            } else if (side.holdingPowerSocket) {
                // Each held target must still be valid this tick. If the check fails, the side
                // retracts and skips the length check.
                if (!syncHeldPowerSocket(player.m_9236_(), side)) {
                    startRetract(player, side);
                    return;
                }
                tickOmniRecharge(player, side);
            } else if (side.holdingPuzzleTower) {
                if (!syncHeldPuzzleTower(player.m_9236_(), side, origin)) {
                    startRetract(player, side);
                    return;
                }
            } else if (side.holdingHandle) {
                if (!syncHeldHandle(player.m_9236_(), side)) {
                    startRetract(player, side);
                    return;
                }
                tickHeldHandle(player, side);
            } else if (side.holdingSurface) {
                if (!syncHeldSurface(player.m_9236_(), side)) {
                    startRetract(player, side);
                    return;
                }
                tickHeldSurface(player, side);
            } else if (side.holdingLever) {
                if (!syncHeldLever(player.m_9236_(), side)) {
                    startRetract(player, side);
                    return;
                }
                tickHeldLever(player, side);
            }
            refreshWrapsIfNeeded(player, side, origin, side.endpoint);
            // A 0.15 tolerance keeps small jitter from tripping the limit.
            if (computeCablePathLength(side, origin, side.endpoint) > maxCableLengthFor(player) + 0.15D) {
                side.lengthLimited = true;
                side.cachedOrigin = origin;
                side.cachedEndpoint = side.endpoint;
            }
        }

        // The delay starts counting down only once launchedTicks reaches 4, so a hit right after
        // firing still shows briefly.
        if (!side.launching && !side.retracting && side.retractDelayTicks > 0 && side.launchedTicks >= 4) {
            side.retractDelayTicks--;
            if (side.retractDelayTicks <= 0) {
                startRetract(player, side);
            }
        }

        if (side.launchKickTicks > 0) {
            side.launchKickTicks--;
        }

        if (side.retracting) {
            side.prevEndpoint = side.endpoint;
            advanceRetractAlongPath(player, side, computeRetractSpeed(player, side, renderOrigin));
            if (side.holdingItem) {
                syncGrabbedItemClient(player.m_9236_(), side);
            }
        }
        tickCableVisualState(player, side, renderOrigin);
    }

    /**
     * Only a free hook can bounce off a pad. The module color is checked after the pad lookup and
     * before any effect.
     */
    private static boolean tryHandlePurpleJumpPadImpact(LocalPlayer player, SideState side) {
        if (side.holdingItem || side.holdingLever || side.holdingHandle || side.holdingSurface || side.holdingPowerSocket || side.holdingPuzzleTower) {
            return false;
        }
        BlockPos jumpPadPos = findPurpleJumpPadForImpact(player, side);
        if (jumpPadPos == null) {
            return false;
        }
        GrabpackModuleColor moduleColor = moduleColorForSide(player, side);
        if (moduleColor != GrabpackModuleColor.PURPLE) {
            return false;
        }

        Vec3 impulse = purpleJumpPadImpulse(player.m_20154_());
        player.m_20256_(impulse);
        // Fall distance is zeroed and purpleNoFallUntilGround is set, so the boost is not followed
        // by fall damage before landing.
        player.f_19864_ = true;
        player.f_19789_ = 0.0F;
        purpleNoFallUntilGround = true;
        ModNetwork.sendPurpleJumpPadBoost();
        playGrabpackSound(player, ModSounds.GRABPACK_JUMP.get(), 0.64F, 1.02F + player.m_217043_().m_188501_() * 0.08F);

        side.lengthLimited = false;
        side.retractDelayTicks = 0;
        side.returnAnimationTicks = 10;
        side.cachedOrigin = launcherOrigin(player, side.rightSide, 1.0F);
        side.cachedEndpoint = side.endpoint;
        // Stored so the retract path and wraps treat the pad as the grabbed block.
        side.grabbedBlockPos = jumpPadPos.m_7949_();
        updateCableWraps(player.m_9236_(), side, side.cachedOrigin, side.endpoint);
        startRetract(player, side);
        return true;
    }

    /**
     * Horizontal part of the look at length 0.75, plus 1.25 up. Example: look (0.6, -0.5, 0.8)
     * gives (0.45, 1.25, 0.6). Looking straight up or down gives (0, 1.25, 0).
     */
    private static Vec3 purpleJumpPadImpulse(Vec3 look) {
        Vec3 horizontalLook = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        Vec3 horizontalImpulse = horizontalLook.m_82556_() <= 0.0001D
                ? Vec3.f_82478_
                : horizontalLook.m_82541_().m_82490_(0.75D);
        return horizontalImpulse.m_82520_(0.0D, 1.25D, 0.0D);
    }
}
