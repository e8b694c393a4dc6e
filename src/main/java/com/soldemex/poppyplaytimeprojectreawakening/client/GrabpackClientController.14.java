package com.soldemex.poppyplaytimeprojectreawakening.client;

import com.soldemex.poppyplaytimeprojectreawakening.block.BatterySlotBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.PuzzleTowerGeometry;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.BatterySlotBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PowerSocketBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.client.render.GrabpackFirstPersonRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackRenderSettings;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackVisualState;
import com.soldemex.poppyplaytimeprojectreawakening.item.GrabpackItem;
import com.soldemex.poppyplaytimeprojectreawakening.network.ModNetwork;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "poppyplaytimenew", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GrabpackClientController {
    private static final SideState LEFT = new SideState(false);
    private static final SideState RIGHT = new SideState(true);
    private static int guardAnimationTicks;
    private static boolean blacklightOn;
    private static float grabpackStrain;
    private static float legacyDamageOverlayFill;
    private static int grabpackOverloadTicks;
    private static float damageOverlayFill;
    private static boolean handWheelActive;
    private static int greenSocketChargeTicks;
    private static boolean greenSocketOverloaded;
    private static BlockPos activeCreativeFlashlightLightPos;

    /**
     * Runs once per tick. The overload countdown is decremented before the new check, so an
     * overload that starts this tick holds for the full 55 ticks before another can fire.
     */
    private static void tickDamageSystem(LocalPlayer player) {
        if (grabpackOverloadTicks > 0) {
            grabpackOverloadTicks--;
        }
        double worstExcess = 0.0;
        for (SideState side : new SideState[] { LEFT, RIGHT }) {
            // The old pull is saved before the reset so getRopePull can interpolate between ticks.
            // Sides skipped below end the tick with a pull of 0.
            side.previousRopePull = side.ropePull;
            side.ropePull = 0.0F;
            if (!side.active || side.launching || side.retracting || side.holdingItem) {
                continue;
            }
            Vec3 origin = launcherOrigin(player, side.rightSide, 1.0F);
            // Wraps are refreshed before the length is measured so the path runs through the
            // current wrap anchors rather than a straight line.
            refreshWrapsIfNeeded(player, side, origin, side.endpoint);
            double length = computeCablePathLength(side, origin, side.endpoint);
            double limit = maxCableLengthFor(player);
            double excess = Math.max(0.0, length - limit);
            worstExcess = Math.max(worstExcess, excess);
            // Hanging needs the m_20096_ check to be false and a handle hold, or a surface hold
            // that is not a pressure surface. The cable must also be within 0.25 of
            // handleRopeLength. With the default 1.75, the length must be at least 1.5.
            boolean hanging = !player.m_20096_()
                    && (side.holdingHandle || side.holdingSurface && !side.pressureSurface)
                    && length >= side.handleRopeLength - (double) 0.25F;
            side.ropePull = CableTension.pullAmount(excess, hanging);
            side.lengthLimited = length >= limit;
            // The player is pulled toward the first wrap anchor, not the far endpoint, so the pull
            // follows the cable's first segment.
            Vec3 anchor = side.wrapAnchors.isEmpty() ? side.endpoint : side.wrapAnchors.get(0).point();
            Vec3 velocity = player.m_20184_();
            Vec3 constrained = CableTension.constrain(velocity, anchor.m_82546_(origin), length, limit);
            // Velocity is only written back when the constrained vector differs by more than
            // 1e-08, so an unchanged velocity is left alone.
            if (constrained.m_82557_(velocity) > 1e-08) {
                player.m_20256_(constrained);
                player.f_19864_ = true;
            }
            // Small overshoots are pulled back toward the anchor; large ones overload the grabpack below.
            if (excess > 0.01 && excess < (double) 5.0F) {
                // The step is capped at 0.35. An excess of 0.2 moves the player 0.2, while an
                // excess of 3 moves them only 0.35.
                Vec3 correction = anchor.m_82546_(origin).m_82541_().m_82490_(Math.min(excess, 0.35));
                player.m_6478_(MoverType.SELF, correction);
            }
        }
        // Only the worst side counts, and a running overload blocks a retrigger. Reaching 5 drops
        // light, guard and hand-wheel state, then retracts every side that is still out.
        if (worstExcess >= (double) 5.0F && grabpackOverloadTicks == 0) {
            grabpackOverloadTicks = 55;
            clearLightAnimation();
            clearGuardState();
            if (handWheelActive) {
                closeHandWheel(player, false);
            }
            for (SideState side : new SideState[] { LEFT, RIGHT }) {
                Vec3 origin = launcherOrigin(player, side.rightSide, 1.0F);
                for (int i = 0; i < 18; ++i) {
                    player.m_9236_().m_7106_(ParticleTypes.f_175830_, origin.f_82479_, origin.f_82480_, origin.f_82481_, (player.m_217043_()
                            .m_188500_() - (double) 0.5F) * 0.35, player.m_217043_().m_188500_() * (double) 0.25F, (player.m_217043_()
                            .m_188500_() - (double) 0.5F) * 0.35);
                }
                // Sides already retracting are skipped so their retraction is not restarted.
                if (side.active && !side.retracting) {
                    startRetract(player, side);
                }
            }
            playGrabpackSound(player, SoundEvents.f_11928_, 0.65F, 1.6F);
        }
        // Uses the same 5-block scale as the overload threshold. An excess of 2.5 gives a strain
        // of 0.5, and 5 or more clamps it to 1.
        grabpackStrain = (float) Math.min(1.0, worstExcess / (double) 5.0F);
        legacyDamageOverlayFill = 0.0F;
        damageOverlayFill = 0.0F;
    }

    /**
     * partialTick is clamped to 0..1 so callers cannot extrapolate past the last two stored pulls.
     */
    public static float getRopePull(boolean rightSide, float partialTick) {
        SideState side = rightSide ? RIGHT : LEFT;
        return Mth.m_14179_(Mth.m_14036_(partialTick, 0.0F, 1.0F), side.previousRopePull, side.ropePull);
    }

    /**
     * Matches the anchor used in tickDamageSystem, so the rendered pull points where the physics
     * pulls.
     */
    public static Vec3 getRopePullTarget(boolean rightSide) {
        SideState side = rightSide ? RIGHT : LEFT;
        return side.wrapAnchors.isEmpty() ? side.endpoint : side.wrapAnchors.get(0).point();
    }

    /**
     * Side effect: this also stores the current origin in retractOrigin.
     */
    private static Vec3 getRetractTargetOrigin(LocalPlayer player, SideState side) {
        Vec3 currentOrigin = launcherOrigin(player, side.rightSide, 1.0F);
        side.retractOrigin = currentOrigin;
        return currentOrigin;
    }

    private static boolean isGrabpackOverloaded() {
        return grabpackOverloadTicks > 0;
    }

    private static boolean startGreenSocketCharge(LocalPlayer player, BlockPos socketPos) {
        // Refuses only when the target is a PowerSocketBlockEntity that is not ready. If there is
        // any other block entity, or none, the charge starts anyway.
        if (player.m_9236_().m_7702_(socketPos) instanceof PowerSocketBlockEntity socket && !socket.isGreenOutputReady()) {
            return false;
        }
        greenSocketOverloaded = hasClientOverchargeSource(player.m_9236_(), socketPos);
        // An overcharged socket doubles the charge, 400 ticks instead of 200.
        greenSocketChargeTicks = greenSocketOverloaded ? 400 : 200;
        ModNetwork.sendGreenCharge(socketPos);
        player.m_9236_().m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12089_, SoundSource.PLAYERS, 0.36F, 1.55F, false);
        return true;
    }

    private static void transferGreenSocketCharge(LocalPlayer player, PowerSocketBlockEntity socket) {
        // A null socket leaves the charge state and network untouched.
        if (socket == null) {
            return;
        }
        if (socket.hasStoredGreenCharge()) {
            // max keeps whichever remaining charge is longer. The overloaded flag, however, is
            // always taken from the socket.
            greenSocketChargeTicks = Math.max(greenSocketChargeTicks, socket.getStoredGreenChargeTicks());
            greenSocketOverloaded = socket.isStoredGreenChargeOverloaded();
        } else {
            greenSocketChargeTicks = 0;
            greenSocketOverloaded = false;
        }
        ModNetwork.sendGreenCharge(socket.m_58899_());
        player.m_9236_().m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_276532_, SoundSource.PLAYERS, 0.32F, socket.hasStoredGreenCharge() ? 1.35F : 1.08F, false);
    }

    private static boolean isGreenSocketCharged(LocalPlayer player) {
        if (player == null || !hasEquippedGrabpack(player)) {
            return false;
        }
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        // && binds tighter than ||. Creative powers therefore count only when the active right
        // module is GREEN, while a positive tick count counts on its own.
        return greenSocketChargeTicks > 0
                || GrabpackData.getGreenSocketChargeTicks(chest) > 0
                || GrabpackItem.hasCreativePowers(chest)
                && GrabpackData.getRightModule(chest).orElse(null) == GrabpackModuleColor.GREEN;
    }

    private static boolean isGreenSocketOverloaded(LocalPlayer player) {
        if (player == null || !hasEquippedGrabpack(player)) {
            return false;
        }
        return greenSocketOverloaded || GrabpackData.isGreenSocketOverloaded(player.m_6844_(EquipmentSlot.CHEST));
    }

    // Four or more filled battery slots around the socket overcharge it.
    private static boolean hasClientOverchargeSource(Level level, BlockPos socketPos) {
        // Null inputs count as no overcharge.
        if (level == null || socketPos == null) {
            return false;
        }
        int filledSlots = 0;
        // Scans a 13×7×13 box, 1183 positions, centred on the socket. It stops at the fourth
        // filled slot.
        for (BlockPos candidatePos : BlockPos.m_121940_(socketPos.m_7918_(-6, -3, -6), socketPos.m_7918_(6, 3, 6))) {
            if (!(level.m_7702_(candidatePos) instanceof BatterySlotBlockEntity batterySlot)) {
                continue;
            }
            // filledSlots is only incremented for slots that hold a battery, because &&
            // short-circuits.
            if (batterySlot.hasBattery() && ++filledSlots >= 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * Green charge only applies to the right launcher.
     */
    private static boolean isGreenSocketChargedForSide(LocalPlayer player, SideState side) {
        return side.rightSide
                && moduleColorForSide(player, side) == GrabpackModuleColor.GREEN
                && isGreenSocketCharged(player);
    }

    /**
     * Sends nothing while the target cell is unchanged. On any change, the old light is removed
     * before the new one is placed, so at most one light is held at a time.
     */
    private static void tickCreativeFlashlightLight(LocalPlayer player) {
        BlockPos desiredPos = computeCreativeFlashlightLightPos(player);
        if (desiredPos != null && desiredPos.equals(activeCreativeFlashlightLightPos)) {
            return;
        }
        clearCreativeFlashlightLight();
        if (desiredPos != null) {
            // The blacklight places a level 7 light instead of 15.
            ModNetwork.sendCreativeGrabpackLight(true, desiredPos, blacklightOn ? 7 : 15);
            activeCreativeFlashlightLightPos = desiredPos;
        }
    }

    private static void clearCreativeFlashlightLight() {
        // Safe to call repeatedly; it sends only while a light is held.
        if (activeCreativeFlashlightLightPos == null) {
            return;
        }
        ModNetwork.sendCreativeGrabpackLight(false, activeCreativeFlashlightLightPos);
        activeCreativeFlashlightLightPos = null;
    }

    /**
     * Casts 12 blocks from the light origin. On a block hit, it backs off 0.35 along the look
     * vector so the cell lands in front of the struck face. It returns null when neither candidate
     * cell qualifies.
     */
    private static BlockPos computeCreativeFlashlightLightPos(LocalPlayer player) {
        Vec3 eyePos = blacklightOn
                ? GrabpackFirstPersonRenderer.getGlowbyLightOrigin(player, 1.0F)
                : GrabpackFirstPersonRenderer.getLauncherLightOrigin(player, 1.0F);
        Vec3 look = player.m_20154_();
        Vec3 end = eyePos.m_82549_(look.m_82490_(12.0));
        ClipContext clipContext = new ClipContext(eyePos, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player);
        BlockHitResult hitResult = player.m_9236_().m_45547_(clipContext);
        Vec3 target = hitResult.m_6662_() == HitResult.Type.BLOCK
                ? hitResult.m_82450_().m_82546_(look.m_82490_(0.35))
                : end;
        BlockPos candidate = BlockPos.m_274446_(target);
        BlockState state = player.m_9236_().m_8055_(candidate);
        if (state.m_60795_() || state.m_60713_(Blocks.f_152480_)) {
            return candidate;
        }
        // The light can only sit in an empty block; step further back toward the player.
        BlockPos fallback = BlockPos.m_274446_(target.m_82546_(look.m_82490_(0.85)));
        BlockState fallbackState = player.m_9236_().m_8055_(fallback);
        return fallbackState.m_60795_() || fallbackState.m_60713_(Blocks.f_152480_) ? fallback : null;
    }

    private static Vec3 puzzleTowerAnchor(BlockPos pos) {
        // The anchor sits 2.36 above the base of pos.
        return Vec3.m_82539_(pos).m_82520_(0.0, 2.360000019073486, 0.0);
    }

    private static TowerContact puzzleTowerContact(BlockPos pos, Vec3 reference) {
        PuzzleTowerGeometry.Contact contact = PuzzleTowerGeometry.contact(pos, reference);
        return new TowerContact(contact.point(), contact.normal());
    }

    private static boolean isGreenChargeSocket(BlockState state) {
        return state.m_60713_((Block) ModBlocks.GREEN_SOCKET.get());
    }

    private static boolean isGreenInputSocket(BlockState state) {
        return state.m_60713_((Block) ModBlocks.GREEN_SOCKET_INPUT.get());
    }

    private static Vec3 batterySlotAnchor(BlockPos pos, BlockState state) {
        // Block states without FACING fall back to NORTH.
        Direction facing = state.m_61138_(BatterySlotBlock.FACING)
                ? state.m_61143_(BatterySlotBlock.FACING)
                : Direction.NORTH;
        Vec3 center = Vec3.m_82512_(pos).m_82520_(0.0, 0.02, 0.0);
        // The anchor is lifted 0.02 and pushed 0.43 along the same direction that
        // batterySlotNormal returns, so anchor and normal always agree.
        return center.m_82549_(Vec3.m_82528_(facing.m_122424_().m_122436_()).m_82490_(0.43));
    }

    private static Vec3 batterySlotNormal(BlockState state) {
        Direction facing = state.m_61138_(BatterySlotBlock.FACING)
                ? state.m_61143_(BatterySlotBlock.FACING)
                : Direction.NORTH;
        return Vec3.m_82528_(facing.m_122424_().m_122436_());
    }

    private static void releasePuzzleTower(SideState side) {
        side.holdingPuzzleTower = false;
        side.puzzleTowerPos = null;
    }

    /**
     * Any running animation, guard hold, pass-through mode, overload or open hand wheel blocks new
     * interactions.
     */
    private static boolean isInteractionBlocked() {
        return isSwitchAnimating()
                || isHolsterAnimating()
                || isRightLightAnimating()
                || isGuardBusy()
                || isPassThroughMode()
                || isGrabpackOverloaded()
                || handWheelActive;
    }

    private static boolean isGuardBusy() {
        if (guardAnimationTicks <= 0) {
            return false;
        }
        // The guard only counts as busy while its animation ticks remain, shift is held and
        // f_91074_ is present.
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft.f_91074_ != null && isShiftDown(minecraft);
    }

    private static List<GrabpackModuleColor> getSelectableRightModules(ItemStack chest) {
        // The list is copied so the removals below do not touch the list GrabpackData returned.
        List<GrabpackModuleColor> modules = new ArrayList<>(GrabpackData.getRightModules(chest));
        if (!GrabpackRenderSettings.isSimpleMode()) {
            // FLARE is selectable only in simple mode, and PURPLE is dropped under legacy
            // performance.
            modules.removeIf(color -> color == GrabpackModuleColor.FLARE);
        }
        if (GrabpackItem.usesLegacyPerformance(chest)) {
            modules.removeIf(color -> color == GrabpackModuleColor.PURPLE);
        }
        return modules;
    }

    private static int getSelectableActiveRightIndex(ItemStack chest, List<GrabpackModuleColor> modules) {
        // Returns -1 for an empty list. If the active module was filtered out or is missing, it
        // falls back to index 0.
        if (modules.isEmpty()) {
            return -1;
        }
        GrabpackModuleColor active = GrabpackData.getRightModule(chest).orElse(null);
        int activeIndex = modules.indexOf(active);
        return activeIndex >= 0 ? activeIndex : 0;
    }

    private static boolean isAnySideBusy() {
        return isSideBusy(LEFT) || isSideBusy(RIGHT);
    }

    /**
     * Any in-flight launch, hold, pending battery action or running timer counts as busy.
     */
    private static boolean isSideBusy(SideState side) {
        return side.active
                || side.launching
                || side.retracting
                || side.batteryPendingAction
                || side.holdingItem
                || side.holdingLever
                || side.holdingHandle
                || side.holdingSurface
                || side.holdingPowerSocket
                || side.holdingPuzzleTower
                || side.leverPulling
                || side.grabAnimationTicks > 0
                || side.returnAnimationTicks > 0
                || side.retractDelayTicks > 0;
    }

    private record TowerContact(Vec3 anchor, Vec3 normal) {
    }

    /**
     * Mutable per-launcher state. Only rightSide is fixed; clear() resets almost everything else.
     */
    private static final class SideState {
        private final boolean rightSide;
        private boolean active;
        private boolean launching;
        private boolean retracting;
        private int retractDelayTicks;
        private int launchKickTicks;
        private int launchedTicks;
        private int returnAnimationTicks;
        private int grabAnimationTicks;
        private boolean holdingItem;
        /**
         * -1 means no item is grabbed.
         */
        private int grabbedItemId = -1;
        private boolean holdingLever;
        private boolean holdingHandle;
        private boolean holdingSurface;
        private boolean magnetSurface;
        private boolean pressureSurface;
        private boolean pressureCharging;
        private int pressureChargeTicks;
        private boolean holdingPowerSocket;
        private boolean holdingPuzzleTower;
        private boolean lengthLimited;
        private boolean awaitingPostAttachRelease;
        private boolean pullingHeldAttachment;
        /**
         * Default hanging length; clear() restores the same 1.75.
         */
        private double handleRopeLength = 1.75;
        private BlockPos grabbedBlockPos;
        private BlockPos powerSocketPos;
        private BlockPos puzzleTowerPos;
        private boolean powerSocketOutput;
        private boolean powerSocketCharged;
        private boolean omniChargingSocket;
        private int omniRechargeTicks;
        private boolean omniHitHandled;
        private boolean carryingBattery;
        private boolean batteryPendingAction;
        private int batteryHoldTicks;
        private int batterySyncGraceTicks;
        private int batterySlotInteractionCooldownTicks;
        private boolean leverPulling;
        private int leverHoldTicks;
        private boolean scanningScanner;
        private BlockPos scannerPos;
        private int scannerSyncGraceTicks;
        private Vec3 surfaceAnchor = Vec3.f_82478_;
        private Vec3 surfaceNormal = Vec3.f_82478_;
        private Vec3 prevEndpoint = Vec3.f_82478_;
        private Vec3 endpoint = Vec3.f_82478_;
        private Vec3 targetEndpoint = Vec3.f_82478_;
        private Vec3 launchStartOrigin = Vec3.f_82478_;
        private Vec3 launchTargetEndpoint = Vec3.f_82478_;
        private Vec3 launchArcVector = Vec3.f_82478_;
        private Vec3 hitNormal = Vec3.f_82478_;
        private Vec3 cachedOrigin = Vec3.f_82478_;
        private Vec3 cachedEndpoint = Vec3.f_82478_;
        private Vec3 lastWrapOrigin = Vec3.f_82478_;
        private Vec3 lastWrapEndpoint = Vec3.f_82478_;
        private int lastWrapCheckTick = -1;
        private Vec3 retractOrigin = Vec3.f_82478_;
        private Vec3 previousOrigin = Vec3.f_82478_;
        private Vec3 cableSway = Vec3.f_82478_;
        private double visualCableLength;
        private float previousRopePull;
        private float ropePull;
        /**
         * Bumped on every clear(). Together with cachedPathRevision, this invalidates cached path
         * lengths.
         */
        private int wrapRevision;
        private int cachedPathRevision = -1;
        private Vec3 cachedPathOrigin = Vec3.f_82478_;
        private Vec3 cachedPathEndpoint = Vec3.f_82478_;
        private double cachedPathLength;
        private final List<WrapAnchor> wrapAnchors = new ArrayList<>();

        private SideState(boolean rightSide) {
            this.rightSide = rightSide;
        }

        private void clear() {
            this.active = false;
            this.launching = false;
            this.retracting = false;
            this.retractDelayTicks = 0;
            this.launchKickTicks = 0;
            this.launchedTicks = 0;
            this.grabAnimationTicks = 0;
            this.holdingItem = false;
            this.grabbedItemId = -1;
            this.holdingLever = false;
            this.holdingHandle = false;
            this.holdingSurface = false;
            this.magnetSurface = false;
            this.pressureSurface = false;
            this.pressureCharging = false;
            this.pressureChargeTicks = 0;
            this.holdingPowerSocket = false;
            this.holdingPuzzleTower = false;
            this.lengthLimited = false;
            this.awaitingPostAttachRelease = false;
            this.pullingHeldAttachment = false;
            this.handleRopeLength = 1.75;
            this.grabbedBlockPos = null;
            this.powerSocketPos = null;
            this.puzzleTowerPos = null;
            this.powerSocketOutput = false;
            this.powerSocketCharged = false;
            this.omniChargingSocket = false;
            this.omniRechargeTicks = 0;
            this.omniHitHandled = false;
            this.carryingBattery = false;
            this.batteryPendingAction = false;
            this.batteryHoldTicks = 0;
            this.batterySyncGraceTicks = 0;
            this.batterySlotInteractionCooldownTicks = 0;
            this.leverPulling = false;
            this.leverHoldTicks = 0;
            this.scanningScanner = false;
            this.scannerPos = null;
            this.scannerSyncGraceTicks = 0;
            this.surfaceAnchor = Vec3.f_82478_;
            this.surfaceNormal = Vec3.f_82478_;
            this.prevEndpoint = Vec3.f_82478_;
            this.endpoint = Vec3.f_82478_;
            this.targetEndpoint = Vec3.f_82478_;
            this.launchStartOrigin = Vec3.f_82478_;
            this.launchTargetEndpoint = Vec3.f_82478_;
            this.launchArcVector = Vec3.f_82478_;
            this.hitNormal = Vec3.f_82478_;
            this.cachedOrigin = Vec3.f_82478_;
            this.cachedEndpoint = Vec3.f_82478_;
            this.lastWrapOrigin = Vec3.f_82478_;
            this.lastWrapEndpoint = Vec3.f_82478_;
            this.lastWrapCheckTick = -1;
            this.retractOrigin = Vec3.f_82478_;
            this.previousOrigin = Vec3.f_82478_;
            this.cableSway = Vec3.f_82478_;
            this.visualCableLength = 0.0;
            this.previousRopePull = 0.0F;
            this.ropePull = 0.0F;
            // The revision is incremented, not reset, so a path cached before the clear can never
            // match the new revision.
            this.wrapRevision++;
            this.cachedPathRevision = -1;
            this.cachedPathOrigin = Vec3.f_82478_;
            this.cachedPathEndpoint = Vec3.f_82478_;
            this.cachedPathLength = 0.0;
            this.wrapAnchors.clear();
        }
    }

    private record WrapAnchor(BlockPos blockPos, Direction face, Vec3 point, Vec3 normal, Vec3 tangent, Vec3 winding) {
    }

    private record WrapAnchorCandidate(BlockPos blockPos, Direction face, Vec3 point, Vec3 normal, Vec3 tangent) {
    }

    private record ViewBasis(Vec3 look, Vec3 right, Vec3 up) {
    }

    private record RemoteVisualCacheEntry(GrabpackVisualState state, long lastUpdatedTick) {
    }

    private record TargetedScanner(BlockPos pos, Vec3 anchor, Vec3 normal, Direction direction) {
    }

    private record CrashGateContact(BlockPos pos, Vec3 anchor, Vec3 normal) {
    }

    /**
     * Per-tick snapshot of one side, handed to the renderer.
     */
    public record SideRenderState(
            boolean active,
            boolean launching,
            boolean retracting,
            boolean charged,
            Vec3 prevEndpoint,
            Vec3 endpoint,
            Vec3 launchStartOrigin,
            Vec3 launchTargetEndpoint,
            Vec3 launchArcVector,
            Vec3 hitNormal,
            Vec3[] bendPoints,
            boolean holdingItem,
            float grabPhase,
            int returnAnimationTicks,
            int retractDelayTicks,
            int launchKickTicks,
            int launchedTicks,
            boolean switchAnimating,
            float switchPhase,
            boolean switchReverse,
            boolean holsterAnimating,
            float holsterPhase,
            boolean holsterReverse,
            boolean hidden,
            boolean rightSide,
            boolean shorted,
            boolean shortSwitchFeedbackAnimating,
            float shortSwitchFeedbackPhase,
            boolean lightOn,
            boolean lightAnimating,
            float lightPhase,
            boolean lightReverse,
            boolean carryingBattery
    ) {
    }

    public record HandWheelRenderState(
            boolean active,
            GrabpackModuleColor[] modules,
            int activeIndex,
            int selectedIndex,
            boolean lightOn
    ) {
    }
}
