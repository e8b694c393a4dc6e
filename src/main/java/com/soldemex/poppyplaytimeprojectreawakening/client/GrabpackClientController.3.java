package com.soldemex.poppyplaytimeprojectreawakening.client;

import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PowerSocketBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackMapRules;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackRenderSettings;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackVisualState;
import com.soldemex.poppyplaytimeprojectreawakening.item.GrabpackItem;
import com.soldemex.poppyplaytimeprojectreawakening.network.ModNetwork;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModSounds;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class GrabpackClientController {
    private static final SideState LEFT = new SideState(false);
    private static final SideState RIGHT = new SideState(true);

    private static int switchReverseTicks;
    private static int lightReverseTicks;
    private static int rightShortSwitchFeedbackTicks;
    private static int flareClientCooldownTicks;
    private static int flareFireAnimationTicks;
    private static int holsterReverseTicks;
    private static boolean purpleNoFallUntilGround;
    private static int powerSocketCircuitCooldownTicks;
    private static final Map<Integer, RemoteVisualCacheEntry> REMOTE_VISUALS = new HashMap<>();
    /**
     * Player id -1 with both sides inactive, so no clear packet goes out until an active state has
     * been sent.
     */
    private static GrabpackVisualState lastSentVisualState = new GrabpackVisualState(-1, GrabpackVisualState.Side.inactive(),
            GrabpackVisualState.Side.inactive());
    /**
     * Starting at -1000 makes the first keep-alive check pass at once, whatever the player's tick
     * count.
     */
    private static int lastVisualSyncSentTick = -1000;

    private record WrapAnchor(BlockPos blockPos, Direction face, Vec3 point, Vec3 normal, Vec3 tangent, Vec3 winding) {
    }

    private record RemoteVisualCacheEntry(GrabpackVisualState state, long lastUpdatedTick) {
    }

    private record TargetedScanner(BlockPos pos, Vec3 anchor, Vec3 normal, Direction direction) {
    }

    public record SideRenderState(boolean active, boolean launching, boolean retracting, boolean charged,
            Vec3 prevEndpoint, Vec3 endpoint, Vec3 launchStartOrigin, Vec3 launchTargetEndpoint, Vec3 launchArcVector,
            Vec3 hitNormal, Vec3[] bendPoints, boolean holdingItem, float grabPhase, int returnAnimationTicks,
            int retractDelayTicks, int launchKickTicks,
            int launchedTicks, boolean switchAnimating, float switchPhase, boolean switchReverse,
            boolean holsterAnimating, float holsterPhase, boolean holsterReverse, boolean hidden, boolean rightSide,
            boolean shorted, boolean shortSwitchFeedbackAnimating, float shortSwitchFeedbackPhase, boolean lightOn,
            boolean lightAnimating, float lightPhase, boolean lightReverse, boolean carryingBattery) {
    }

    public static SideRenderState getSideRenderState(boolean rightSide) {
        SideState side = rightSide ? RIGHT : LEFT;
        LocalPlayer renderPlayer = Minecraft.m_91087_().f_91074_;
        boolean rightGlow = rightSide && isRightLauncherGlowActive();
        boolean bothPowerCircuitGlow = shouldGlowBothPowerHands(renderPlayer);
        // Charged if this hand's socket is charged, any power circuit glows, the right hand has a
        // charged green socket, or this hand is shorted.
        return new SideRenderState(side.active, side.launching, side.retracting, side.powerSocketCharged
                || bothPowerCircuitGlow || (rightSide && isGreenSocketChargedForSide(renderPlayer, side))
                || (rightSide && isRightShorted(renderPlayer)) || (!rightSide && isLeftShorted(renderPlayer)),
                side.prevEndpoint,
                side.endpoint, side.launchStartOrigin, side.launchTargetEndpoint, side.launchArcVector, side.hitNormal,
                side.wrapAnchors.stream().map(WrapAnchor::point).toArray(Vec3[]::new),
                side.holdingItem || side.holdingLever || side.holdingHandle || side.holdingSurface
                        || side.holdingPowerSocket || side.holdingPuzzleTower,

                getGrabAnimationPhase(side),
                side.returnAnimationTicks, side.retractDelayTicks, side.launchKickTicks, side.launchedTicks,
                rightSide && (isSwitchAnimating() || side.carryingBattery) && !side.carryingBattery, getSwitchAnimationPhase(),
                switchReverseTicks > 0, isHolsterAnimating(), getHolsterAnimationPhase(), holsterReverseTicks > 0,
                isHolstered(), rightSide, rightSide ? isRightShorted(renderPlayer) : isLeftShorted(renderPlayer),
                rightSide && rightShortSwitchFeedbackTicks > 0, getRightShortSwitchFeedbackPhase(), rightGlow,
                rightSide && isRightLightAnimating(), rightSide ? getRightLauncherGlowPhase() : 0.0F,
                rightSide && lightReverseTicks > 0, side.carryingBattery);
    }

    private static boolean shouldGlowBothPowerHands(LocalPlayer player) {
        // Both hands glow while the circuit cooldown runs or either hand holds an output socket
        // that is not the green variant.
        return powerSocketCircuitCooldownTicks > 0
                || isNormalOutputSocketHeld(player, LEFT)
                || isNormalOutputSocketHeld(player, RIGHT);
    }

    private static boolean isNormalOutputSocketHeld(LocalPlayer player, SideState side) {
        if (player == null || !side.holdingPowerSocket || side.powerSocketPos == null) {
            return false;
        }
        PowerSocketBlockEntity blockEntity = getPowerSocketEntity(player.m_9236_(), side.powerSocketPos);
        return blockEntity != null && blockEntity.isOutputVariant() && !blockEntity.isGreenVariant();
    }

    public static int getReturnAnimationDurationTicks() {
        return 10;
    }

    public static float getFlashlightOverlayStrength() {
        Minecraft minecraft = Minecraft.m_91087_();
        // A holstered grabpack hides the light entirely, before the light's own state is checked.
        if (minecraft.f_91074_ != null && hasEquippedGrabpack(minecraft.f_91074_) && isHolstered()) {
            return 0.0F;
        }
        if (minecraft.f_91074_ != null && canUseRightLight(minecraft.f_91074_)) {
            if (!isRightLightOn() && !isRightLightAnimating()) {
                return 0.0F;
            }
            return Mth.m_14036_(getRightLightAnimationPhase(), 0.0F, 1.0F);
        }
        return 0.0F;
    }

    public static boolean isFlareSelected(LocalPlayer player) {
        return player != null && hasEquippedGrabpack(player) && GrabpackRenderSettings.isSimpleMode()
                && GrabpackData.getRightModule(player.m_6844_(EquipmentSlot.CHEST)).orElse(null) == GrabpackModuleColor.FLARE;
    }

    public static int getFlareAmmo(LocalPlayer player) {
        if (player == null || !hasEquippedGrabpack(player)) {
            // With no grabpack equipped, ammo reads as 5 and recharge as 0.
            return 5;
        }
        return GrabpackData.getFlareAmmo(player.m_6844_(EquipmentSlot.CHEST));
    }

    public static int getFlareRechargeTicks(LocalPlayer player) {
        if (player == null || !hasEquippedGrabpack(player)) {
            return 0;
        }
        return GrabpackData.getFlareRechargeTicks(player.m_6844_(EquipmentSlot.CHEST));
    }

    public static boolean hasInfiniteFlareAmmo(LocalPlayer player) {
        return player != null
                && hasEquippedGrabpack(player)
                && GrabpackItem.hasCreativePowers(player.m_6844_(EquipmentSlot.CHEST));
    }

    public static float getFlareFireAnimationPhase() {
        if (flareFireAnimationTicks <= 0) {
            return 0.0F;
        }
        // Eases out as the counter falls: 6 ticks gives 1.0, 3 ticks gives 0.25, 1 tick about
        // 0.03.
        float raw = (float) flareFireAnimationTicks / 6.0F;
        return Mth.m_14036_(raw * raw, 0.0F, 1.0F);
    }

    public static boolean isPressureCharging() {
        return RIGHT.pressureSurface && RIGHT.pressureCharging;
    }

    public static float getPressureCharge() {
        if (!RIGHT.pressureSurface) {
            return 0.0F;
        }
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        int durationTicks = pressureChargeDurationTicks(player, RIGHT);
        // Charge fraction is ticks over duration; 30 ticks of a 60-tick duration gives 0.5.
        return Mth.m_14036_((float) RIGHT.pressureChargeTicks / (float) durationTicks, 0.0F, 1.0F);
    }

    private static int pressureChargeDurationTicks(LocalPlayer player, SideState side) {
        // With no grabbed block, or one in an unloaded chunk, charging takes 60 ticks.
        if (player == null || side == null || side.grabbedBlockPos == null
                || !player.m_9236_().m_46749_(side.grabbedBlockPos)) {
            return 60;
        }
        BlockState state = player.m_9236_().m_8055_(side.grabbedBlockPos);
        float hardness = state.m_60800_(player.m_9236_(), side.grabbedBlockPos);
        // Non-finite or negative hardness, as unbreakable blocks report, uses the slowest time of
        // 200 ticks.
        if (!Float.isFinite(hardness) || hardness < 0.0F) {
            return 200;
        }
        // Hardness 1.5 gives 20 + 1.5 * 16 = 44 ticks; 20 and 200 are the limits passed.
        return Mth.m_14045_(Mth.m_14167_(20.0F + hardness * 16.0F), 20, 200);
    }

    public static int getOmniCharges() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null && hasEquippedGrabpack(player)) {
            ItemStack stack = player.m_6844_(EquipmentSlot.CHEST);
            if (GrabpackItem.hasCreativePowers(stack)) {
                // Creative powers, and having no grabpack, both report the full 4 charges.
                return 4;
            }
            return GrabpackData.getOmniCharges(stack);
        }
        return 4;
    }

    private static float getRightShortSwitchFeedbackPhase() {
        if (rightShortSwitchFeedbackTicks <= 0) {
            return 0.0F;
        }
        // Rises from 0 toward 1 as the counter falls from 7: 7 ticks gives 0, 1 tick gives about
        // 0.86.
        return 1.0F - (float) rightShortSwitchFeedbackTicks / 7.0F;
    }

    public static Vec3 getLaunchTrajectoryOffset(Vec3 endpoint, SideRenderState state) {
        return computeLaunchTrajectoryOffset(endpoint, state.launchStartOrigin(), state.launchTargetEndpoint(), state.launchArcVector());
    }

    public static Vec3 getLauncherOriginForRender(LocalPlayer player, boolean rightSide, float partialTick) {
        return launcherOrigin(player, rightSide, partialTick);
    }

    public static void applyRemoteVisualState(GrabpackVisualState state) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || state == null) {
            return;
        }
        // The local player's own state is ignored here; it is drawn from LEFT and RIGHT instead.
        if (minecraft.f_91074_ != null && state.playerId() == minecraft.f_91074_.m_19879_()) {
            return;
        }
        // An all-inactive state removes the entry instead of caching it, so the map holds only
        // players with an active side.
        if (!state.hasAnyActiveSide()) {
            REMOTE_VISUALS.remove(state.playerId());
            return;
        }
        REMOTE_VISUALS.put(state.playerId(), new RemoteVisualCacheEntry(state, minecraft.f_91073_.m_46467_()));
    }

    private static void tickRemoteVisualSync(LocalPlayer player) {
        GrabpackVisualState currentState = buildLocalVisualState(player);
        boolean keepAliveDue = currentState.hasAnyActiveSide()
                && player.f_19797_ - lastVisualSyncSentTick >= 10;
        // While either side is active the state is resent every 10 ticks even if unchanged, as a
        // keep-alive; once both sides are inactive, a state is sent only when it differs from the
        // last one sent.
        if (!keepAliveDue && currentState.approximatelyEquals(lastSentVisualState)) {
            return;
        }
        ModNetwork.sendGrabpackVisualState(currentState);
        lastSentVisualState = currentState;
        lastVisualSyncSentTick = player.f_19797_;
    }

    /**
     * A clear is sent only when the last state sent had an active side, so repeated calls send at
     * most one.
     */
    private static void sendRemoteVisualClearIfNeeded(LocalPlayer player) {
        if (player == null || !lastSentVisualState.hasAnyActiveSide()) {
            return;
        }
        GrabpackVisualState clearState = new GrabpackVisualState(player.m_19879_(),
                GrabpackVisualState.Side.inactive(), GrabpackVisualState.Side.inactive());
        ModNetwork.sendGrabpackVisualState(clearState);
        lastSentVisualState = clearState;
        lastVisualSyncSentTick = player.f_19797_;
    }

    private static GrabpackVisualState buildLocalVisualState(LocalPlayer player) {
        return new GrabpackVisualState(player.m_19879_(), buildLocalVisualSide(player, LEFT), buildLocalVisualSide(player, RIGHT));
    }

    private static GrabpackVisualState.Side buildLocalVisualSide(LocalPlayer player, SideState side) {
        if (!side.active) {
            return GrabpackVisualState.Side.inactive();
        }
        // Only the first 192 wrap anchors are sent; any beyond that are absent from the remote
        // view.
        int bendPointCount = Math.min(192, side.wrapAnchors.size());
        Vec3[] bendPoints = new Vec3[bendPointCount];
        for (int index = 0; index < bendPointCount; index++) {
            bendPoints[index] = side.wrapAnchors.get(index).point();
        }
        boolean charged = side.powerSocketCharged
                || (side.rightSide && isRightShorted(player))
                || isGreenSocketChargedForSide(player, side);
        return new GrabpackVisualState.Side(
                true,
                side.launching,
                side.retracting,
                charged,
                getGrabAnimationPhase(side),
                side.prevEndpoint,
                side.endpoint,
                side.launchStartOrigin,
                side.launchTargetEndpoint,
                side.launchArcVector,
                side.hitNormal,
                bendPoints);
    }

    private static void cleanupRemoteVisualStates(Level level) {
        // Drops entries whose id no longer resolves to a Player in this level, or whose player
        // fails the m_6084_ check.
        REMOTE_VISUALS.entrySet().removeIf(entry -> {
            Entity entity = level.m_6815_(entry.getKey());
            return !(entity instanceof Player player) || !player.m_6084_();
        });
    }

    private static SideRenderState toRemoteSideRenderState(GrabpackVisualState.Side side, boolean rightSide) {
        // A null side is drawn as an inactive hand.
        if (side == null) {
            side = GrabpackVisualState.Side.inactive();
        }
        return new SideRenderState(side.active(), side.launching(), side.retracting(), side.charged(),
                side.prevEndpoint(), side.endpoint(), side.launchStartOrigin(), side.launchTargetEndpoint(),
                side.launchArcVector(), side.hitNormal(), side.bendPoints(),
                side.grabPhase() >= 0.999F, side.grabPhase(), 0, 0, 0, 0, false, 0.0F,
                false, false, 0.0F, false, false, rightSide, false, false, 0.0F, false, false, 0.0F, false, false);
    }

    private static void toggleSide(LocalPlayer player, SideState side) {
        // A shorted hand can only be pulled back; it never launches or interacts.
        if ((side.rightSide && isRightShorted(player)) || (!side.rightSide && isLeftShorted(player))) {
            if (side.active && !side.retracting) {
                startRetract(player, side);
            }
            return;
        }
        // An idle hand carrying a battery does not launch; the press is recorded as pending with
        // the hold timer reset.
        if (side.carryingBattery && !side.active) {
            side.batteryPendingAction = true;
            side.batteryHoldTicks = 0;
            return;
        }
        if (!side.active) {
            launchSide(player, side);
        } else if (side.scanningScanner) {
            cancelScannerScan(side);
            startRetract(player, side);
        } else if (side.holdingPowerSocket) {
            startRetract(player, side);
        } else if (side.pressureSurface) {
            if (!side.pressureCharging) {
                side.pressureCharging = true;
                side.pressureChargeTicks = 0;
                side.grabAnimationTicks = 5;
            }
        } else if (side.holdingHandle) {
            // Handles take two presses: the first starts pulling, the second retracts.
            if (side.awaitingPostAttachRelease) {
                // Ignore input until the post-attach release has happened.
            } else if (side.pullingHeldAttachment) {
                startRetract(player, side);
            } else {
                side.pullingHeldAttachment = true;
            }
        } else if (side.holdingSurface) {
            if (side.awaitingPostAttachRelease) {
                // Ignore input until the post-attach release has happened.
            } else if (side.pullingHeldAttachment) {
                startRetract(player, side);
            } else {
                side.pullingHeldAttachment = true;
            }
        } else if (side.holdingLever) {
            // Further presses are ignored while the lever is already being pulled or the hand is
            // retracting.
            if (!side.leverPulling && !side.retracting) {
                side.leverPulling = true;
                side.leverHoldTicks = 0;
                side.grabAnimationTicks = 5;
            }
        } else {
            // Door interaction runs before the retracting check, so a press during retraction
            // still uses the door, at its normalized position.
            if (side.grabbedBlockPos != null && isNormalDoorInteractionBlock(player.m_9236_().m_8055_(side.grabbedBlockPos))) {
                var doorState = player.m_9236_().m_8055_(side.grabbedBlockPos);
                ModNetwork.sendUseBlock(normalizeDoorInteractionPos(side.grabbedBlockPos, doorState));
                startRetract(player, side);
                return;
            }
            if (side.retracting) {
                return;
            }
            startRetract(player, side);
        }
    }

    private static void launchSide(LocalPlayer player, SideState side) {
        ItemStack mapPack = player.m_6844_(EquipmentSlot.CHEST);
        // Map rules can disable each hand separately.
        if (!GrabpackMapRules.allowed(mapPack, side.rightSide ? "right_enabled" : "left_enabled")) {
            return;
        }
        if ((side.rightSide && isRightShorted(player)) || (!side.rightSide && isLeftShorted(player))) {
            return;
        }
        Vec3 origin = launcherOrigin(player, side.rightSide, 1.0F);
        Vec3 look = player.m_20252_(1.0F);
        Vec3 eye = player.m_20299_(1.0F);
        GrabpackModuleColor moduleColor = moduleColorForSide(player, side);
        // A successful creative green shock takes the place of the launch; it is not tried while
        // carrying a battery.
        if (!side.carryingBattery && tryPerformCreativeGreenShock(player, side, moduleColor, origin, eye, look)) {
            return;
        }
        // A targeted scanner replaces the raycast with a built hit on the scanner's anchor and
        // face.
        TargetedScanner targetedScanner = side.carryingBattery ? null : findTargetedScanner(player, origin, moduleColor);
        Vec3 target;
        BlockHitResult hit;
        if (targetedScanner != null) {
            target = targetedScanner.anchor();
            hit = new BlockHitResult(target, targetedScanner.direction(), targetedScanner.pos(), false);
            side.hitNormal = targetedScanner.normal();
        } else {
            // The ray is cast from the eye, while the hand's flight starts at the launcher origin.
            target = eye.m_82549_(look.m_82490_(maxCableLengthFor(player)));
            hit = player.m_9236_().m_45547_(new ClipContext(eye, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            if (hit.m_6662_() == HitResult.Type.BLOCK) {
                target = hit.m_82450_();
                side.hitNormal = Vec3.m_82528_(hit.m_82434_().m_122436_());
            } else {
                // A miss leaves a zero normal.
                side.hitNormal = Vec3.f_82478_;
            }
        }

        // A block hit takes its delay from the origin-to-target distance; a miss uses a fixed 4
        // ticks.
        side.retractDelayTicks = hit.m_6662_() == HitResult.Type.BLOCK
                ? computeBlockRetractDelayTicks(origin, target)
                : 4;
        // Attachment state from the previous shot is cleared before the new launch flags are set.
        clearSideAttachmentState(side, false);
        side.active = true;
        side.launching = true;
        side.retracting = false;
        side.launchKickTicks = 5;
        side.launchedTicks = 0;
        side.returnAnimationTicks = 0;
        side.grabAnimationTicks = 0;
        side.omniHitHandled = false;
        side.grabbedBlockPos = hit.m_6662_() == HitResult.Type.BLOCK ? hit.m_82425_().m_7949_() : null;
        // Every endpoint and origin field starts at the launcher, so the first frame draws no
        // cable and length starts at zero.
        side.prevEndpoint = origin;
        side.endpoint = origin;
        side.targetEndpoint = target;
        side.launchStartOrigin = origin;
        side.launchTargetEndpoint = target;
        side.launchArcVector = computeLaunchArcVector(player, side.rightSide, look);
        side.cachedOrigin = origin;
        side.cachedEndpoint = origin;
        side.previousOrigin = origin;
        side.visualCableLength = 0.0D;
        side.cableSway = Vec3.f_82478_;
        clearWrapAnchors(side);

        playGrabpackSound(player, ModSounds.GRABPACK_SHOOT.get(), 0.78F,
                0.96F + player.m_217043_().m_188501_() * 0.08F);

        ItemStack omniStack = player.m_6844_(EquipmentSlot.CHEST);
        // Only a creative right-hand purple shot that hits the top face of a block other than a
        // purple jump pad boosts the player.
        boolean creativePurpleOnGroundHit = side.rightSide
                && GrabpackItem.hasCreativePowers(omniStack)
                && hit.m_6662_() == HitResult.Type.BLOCK
                && hit.m_82434_() == Direction.UP
                && !player.m_9236_().m_8055_(hit.m_82425_()).m_60713_(ModBlocks.PURPLE_JUMP_PAD.get())
                && GrabpackData.getRightModule(omniStack).orElse(null) == GrabpackModuleColor.PURPLE;
        if (creativePurpleOnGroundHit) {
            Vec3 boostedVelocity = purpleJumpPadImpulse(look);
            player.m_20256_(boostedVelocity);
            player.f_19864_ = true;
            player.f_19789_ = 0.0F;
            // Fall damage stays suppressed from here until the player lands.
            purpleNoFallUntilGround = true;
            ModNetwork.sendPurpleJumpPadBoost();
            // Creative purple ground shot: skip the flight out and let the hand return right away.
            side.launching = false;
            side.retracting = false;
            side.endpoint = target;
            side.prevEndpoint = target;
            side.cachedEndpoint = target;
            side.targetEndpoint = target;
            side.lengthLimited = false;
            // The 10 return ticks match getReturnAnimationDurationTicks.
            side.retractDelayTicks = 3;
            side.returnAnimationTicks = 10;
        }
    }

    private static boolean tryFireFlare(LocalPlayer player) {
        ItemStack stack = player.m_6844_(EquipmentSlot.CHEST);
        if (!(GrabpackRenderSettings.isSimpleMode() && GrabpackData.isGrabpack(stack)
                && GrabpackData.getRightModule(stack).orElse(null) == GrabpackModuleColor.FLARE)) {
            return false;
        }
        // Returning true marks the press as handled as a flare shot, even when cooldown, a busy
        // right hand or no ammo stops the shot.
        if (flareClientCooldownTicks > 0 || isSideBusy(RIGHT)) {
            return true;
        }
        boolean creative = GrabpackItem.hasCreativePowers(stack);
        // With creative powers a flare fires even at zero ammo.
        if (!creative && GrabpackData.getFlareAmmo(stack) <= 0) {
            return true;
        }

        GrabpackData.consumeFlareAmmo(stack, creative);
        // Both counters start at 6, the divisor used by getFlareFireAnimationPhase, so the
        // animation starts at full phase.
        flareClientCooldownTicks = 6;
        flareFireAnimationTicks = 6;
        ModNetwork.sendFlareShoot();
        player.m_9236_().m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11874_,
                SoundSource.PLAYERS, 0.48F, 1.22F + player.m_217043_().m_188501_() * 0.05F, false);
        return true;
    }

}
