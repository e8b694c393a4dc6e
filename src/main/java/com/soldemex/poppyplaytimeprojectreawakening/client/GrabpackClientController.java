package com.soldemex.poppyplaytimeprojectreawakening.client;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackMapRules;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackVisualState;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderHighlightEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered only on the client dist and the Forge bus, so every handler here is static and sees
 * the local player only.
 */
@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class GrabpackClientController {
    private static final ResourceLocation NORMAL_CABLE_TEXTURE = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/grabpack/cable_black_solid.png");
    private static final ResourceLocation CHARGED_CABLE_TEXTURE = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/grabpack/cable_black.png");
    private static final RenderType CABLE_RENDER_TYPE = RenderType.m_110458_(NORMAL_CABLE_TEXTURE);
    private static final ResourceLocation FLASHLIGHT_BEAM_TEXTURE = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/grabpack/flashlight_beam.png");
    private static final double FLASHLIGHT_REACH = 16.0D;
    private static final double FLASHLIGHT_LIGHT_DISTANCE = 12.0D;
    private static final int FLASHLIGHT_VISION_TICKS = 6;
    private static final float MAX_CABLE_LENGTH = 60.0F;
    private static final float GRABPACK_1_MAX_CABLE_LENGTH = 44.0F;
    private static final float CABLE_CORE_HALF_SIZE = 0.078F;
    private static final float CABLE_GLOW_HALF_SIZE = 0.104F;
    /**
     * Passed through as the cable's packed light value rather than sampled from the world.
     */
    private static final int CABLE_PACKED_LIGHT = 15728880;
    private static final int NORMAL_CABLE_CORE_COLOR = 0x000000;
    private static final int NORMAL_CABLE_GLOW_COLOR = 0x000000;
    private static final int NORMAL_CABLE_EDGE_LIGHT_COLOR = 0x262626;
    private static final int NORMAL_CABLE_EDGE_DARK_COLOR = 0x000000;
    private static final int CHARGED_CABLE_CORE_COLOR = 0x000000;
    private static final int CHARGED_CABLE_GLOW_COLOR = 0x000000;
    private static final int CHARGED_CABLE_EDGE_LIGHT_COLOR = 0x303030;
    private static final int CHARGED_CABLE_EDGE_DARK_COLOR = 0x000000;
    private static final int NORMAL_CABLE_GLOW_ALPHA = 0;
    private static final int CHARGED_CABLE_GLOW_ALPHA = 0;
    private static final int NORMAL_CABLE_CORE_ALPHA = 255;
    private static final int CHARGED_CABLE_CORE_ALPHA = 255;
    private static final float ITEM_GRAB_RADIUS = 1.5F;
    private static final float CRASH_GATE_GRAB_RADIUS = 3.35F;
    /**
     * At 20 ticks per second, 12 ticks is 0.6 seconds.
     */
    private static final int BATTERY_DROP_HOLD_TICKS = 12;
    private static final int BATTERY_SYNC_GRACE_TICKS = 12;
    private static final int BATTERY_SLOT_INTERACTION_COOLDOWN_TICKS = 10;
    private static final double BATTERY_SLOT_TOUCH_RADIUS = 1.2D;
    private static final int SCANNER_SYNC_GRACE_TICKS = 8;
    /**
     * 18 ticks is 0.9 seconds at 20 ticks per second.
     */
    private static final int POWER_SOCKET_CIRCUIT_COOLDOWN_TICKS = 18;
    private static final int PUZZLE_TOWER_STATE_REFRESH_TICKS = 20;
    private static final double PUZZLE_TOWER_CABLE_SAMPLE_STEP = 0.55D;
    private static final double PUZZLE_TOWER_TOUCH_RADIUS = 2.95D;
    private static final int RIGHT_SHORT_RETRACT_COOLDOWN_TICKS = 4;
    private static final int RIGHT_SHORT_SWITCH_FEEDBACK_TICKS = 7;
    private static final int CONSISTENT_BLOCK_RETRACT_DELAY = 16;
    /**
     * Squared, so it can be compared against squared distances without a square root; 25 is 5
     * blocks.
     */
    private static final double NORMAL_DOOR_USE_DISTANCE_SQR = 25.0D;
    private static final int AIR_RETRACT_DELAY = 4;
    private static final int MIN_ANCHOR_SETTLE_TICKS = 4;
    private static final int GRAB_ANIMATION_TICKS = 5;
    /**
     * 60 ticks is 3 seconds at 20 ticks per second.
     */
    private static final int LEVER_HOLD_TICKS = 60;
    private static final int CRASH_GATE_HOLD_TICKS = 20;
    private static final double LAUNCH_SPEED = 3.05D;
    private static final double RETRACT_SPEED = 3.05D;
    private static final double CABLE_LENGTH_LIMIT_EPSILON = 0.15D;
    private static final double CREATIVE_SURFACE_ANCHOR_OFFSET = 0.12D;
    private static final double CREATIVE_SURFACE_PULL_BOOST = 0.085D;
    private static final double CREATIVE_SURFACE_MAX_PULL_SPEED = 1.95D;
    private static final double LAUNCH_ORIGIN_SIDE_OFFSET = 0.27D;
    private static final double LAUNCH_ORIGIN_VERTICAL_OFFSET = -0.36D;
    private static final double LAUNCH_ORIGIN_FORWARD_OFFSET = 1.05D;
    private static final double CREATIVE_GREEN_SHOCK_RANGE = 26.0D;
    private static final double CREATIVE_GREEN_SHOCK_HIT_RADIUS = 2.35D;
    /**
     * 200 ticks is 10 seconds, the same as the pressure charge ceiling below.
     */
    private static final int GREEN_SOCKET_CHARGE_TICKS = 200;
    /**
     * The default of 60 lies inside the 20 to 200 range defined next.
     */
    private static final int PRESSURE_DEFAULT_CHARGE_TICKS = 60;
    private static final int PRESSURE_MIN_CHARGE_TICKS = 20;
    private static final int PRESSURE_MAX_CHARGE_TICKS = 200;
    private static final float PRESSURE_TICKS_PER_HARDNESS = 16.0F;
    private static final int OMNI_RECHARGE_TICKS = 60;
    private static final double OMNI_HAND_HIT_RADIUS = 1.70D;
    private static final double GREEN_SOCKET_HIT_RADIUS = 1.85D;
    private static final double HANDLE_SWING_LENGTH = 1.75D;
    private static final double HANDLE_PULL_STRENGTH = 0.12D;
    private static final double HANDLE_TANGENT_BOOST = 0.034D;
    private static final double HANDLE_REEL_IN_PER_TICK = 0.035D;
    private static final double HANDLE_MIN_ROPE_LENGTH = 0.95D;
    private static final double HANDLE_SWING_GRAVITY = 0.046D;
    private static final double HANDLE_RADIAL_DAMPING = 0.68D;
    private static final double HANDLE_MAX_PULL_IMPULSE = 0.22D;
    private static final double HANDLE_TANGENT_DRIVE = 0.024D;
    private static final double HANDLE_MAX_TANGENTIAL_SPEED = 1.55D;
    private static final double HANDLE_MAX_INPUT_TANGENTIAL_SPEED = 1.82D;
    private static final double HANDLE_MAX_UPWARD_SPEED = 0.78D;
    private static final double HANDLE_CLIMB_PULL = 0.075D;
    private static final double HANDLE_CLIMB_VERTICAL_BOOST = 0.055D;
    private static final double RIGHT_HANDLE_GRAB_RADIUS = 1.30D;
    private static final double DASH_HANDLE_REEL_IN_PER_TICK = 0.082D;
    private static final double DASH_HANDLE_SWING_GRAVITY = 0.070D;
    private static final double DASH_HANDLE_PULL_STRENGTH = 0.200D;
    private static final double DASH_HANDLE_TANGENT_BOOST = 0.056D;
    private static final double DASH_HANDLE_MAX_PULL_IMPULSE = 0.340D;
    private static final double DASH_HANDLE_TANGENT_DRIVE = 0.054D;
    private static final double DASH_HANDLE_MAX_TANGENTIAL_SPEED = 2.450D;
    private static final double DASH_HANDLE_MAX_INPUT_TANGENTIAL_SPEED = 2.950D;
    private static final double DASH_HANDLE_MAX_UPWARD_SPEED = 1.180D;
    private static final double DASH_HANDLE_CLIMB_PULL = 0.140D;
    private static final double DASH_HANDLE_CLIMB_VERTICAL_BOOST = 0.100D;
    private static final double DASH_HANDLE_FORWARD_ASSIST = 0.030D;
    private static final double HANDLE_DIRECT_INPUT_PULL = 0.050D;
    private static final double HANDLE_TANGENTIAL_BRAKE = 0.120D;
    private static final double DASH_HANDLE_DIRECT_INPUT_PULL = 0.155D;
    private static final double DASH_HANDLE_TANGENTIAL_BRAKE = 0.280D;
    private static final double MAGNET_SURFACE_ANCHOR_OFFSET = 0.12D;
    private static final double MAGNET_REEL_IN_PER_TICK = 0.05D;
    private static final double MAGNET_MIN_ROPE_LENGTH = 0.6D;
    private static final double MAGNET_BASE_PULL_SPEED = 0.32D;
    private static final double MAGNET_CLOSE_PULL_SPEED = 0.20D;
    private static final double MAGNET_MAX_PULL_SPEED = 0.56D;
    private static final double MAGNET_MAX_HELD_PULL_SPEED = 0.78D;
    private static final double MAGNET_LATERAL_DAMPING = 0.05D;
    private static final double RETRACT_ORIGIN_FOLLOW_SMOOTH = 0.18D;
    private static final double LAUNCH_TRAJECTORY_BASE_ARC = 0.18D;
    private static final double LAUNCH_TRAJECTORY_DISTANCE_ARC = 0.018D;
    private static final double LAUNCH_TRAJECTORY_MAX_ARC = 0.95D;
    private static final double LAUNCH_TRAJECTORY_SIDE_BIAS = 0.18D;
    /**
     * The deadzone (22) must stay smaller than the selection radius (78), or no wheel slot could
     * ever be selected.
     */
    private static final float HAND_WHEEL_SELECTION_RADIUS = 78.0F;
    private static final float HAND_WHEEL_DEADZONE = 22.0F;
    private static final double PATH_RECALCULATE_ENDPOINT_EPSILON = 0.01D;
    private static final double PATH_RECALCULATE_FORCE_EPSILON = 0.05D;
    private static final int PATH_RECALCULATE_INTERVAL_TICKS = 1;
    private static final double PATH_SIMPLIFY_DISTANCE_EPSILON = 0.0001D;
    private static final double PATH_SIMPLIFY_ANGLE_EPSILON = 0.99995D;
    private static final double PATH_LENGTH_CACHE_EPSILON = 0.00000001D;
    private static final int MAX_WRAP_RECALCULATION_PASSES = 160;
    private static final int MAX_WRAP_ANCHORS = 192;
    private static final double CABLE_CLEARANCE = 0.13D;
    private static final double CABLE_CORNER_ADVANCE = 0.16D;
    private static final double CABLE_CANDIDATE_REJECT_DISTANCE = 0.0012D;
    private static final double CABLE_RAY_START_EPSILON = 0.01D;
    private static final double CABLE_RENDER_STEP = 0.035D;
    private static final double CABLE_BASE_SLACK = 0.000D;
    private static final double CABLE_DYNAMIC_SLACK_MAX = 0.026D;
    private static final double CABLE_SLACK_SMOOTH = 0.42D;
    private static final double CABLE_RETRACT_SLACK_SMOOTH = 0.58D;
    private static final double CABLE_SWAY_DAMPING = 0.48D;
    private static final double CABLE_SWAY_RESPONSE = 0.034D;
    private static final double SHORT_CABLE_SWAY_BLEND_START = 0.90D;
    private static final double SHORT_CABLE_SWAY_BLEND_END = 2.40D;
    private static final double SHORT_CABLE_MIN_SWAY_FACTOR = 0.00D;
    private static final double SHORT_CABLE_MIN_DAMPING = 0.18D;
    private static final double SHORT_CABLE_SLACK_FACTOR = 0.04D;
    private static final double CABLE_SEGMENT_MAX_SAG_RATIO = 0.018D;
    private static final double CABLE_SEGMENT_MAX_SWAY_RATIO = 0.020D;
    private static final double WRAP_POINT_EPSILON = 0.0004D;
    private static final double WRAP_MIN_ANCHOR_SPACING = 0.12D;
    /**
     * Read as a cosine, 0.9976 is an angle of about 4 degrees between directions.
     */
    private static final double WRAP_MAX_STRAIGHT_THROUGH_DOT = 0.9976D;
    private static final int MAX_WRAPS_PER_BLOCK = 8;
    /**
     * Squared tolerance; 0.0016 equals 0.04 squared.
     */
    private static final double WRAP_HIT_ENDPOINT_EPSILON_SQR = 0.0016D;
    private static final double WRAP_SAME_BLOCK_CONTINUITY_BONUS = 0.85D;
    private static final double WRAP_SAME_BLOCK_FACE_SWITCH_BONUS = 0.28D;
    private static final double WRAP_DIRECTION_FLIP_PENALTY = 180.0D;
    private static final int SWITCH_FORWARD_TICKS = 6;
    private static final int SWITCH_DELAY_TICKS = 2;
    private static final int GUARD_ANIMATION_TICKS = 5;
    private static final int GUARD_BREAK_REVERSE_STEP = 2;
    private static final int GUARD_MAX_BLOCKS = 3;
    private static final int GUARD_EXHAUSTED_TICKS = 200;
    private static final float GUARD_MOVEMENT_FACTOR = 0.84F;
    private static final float GUARD_EXHAUSTED_MOVEMENT_FACTOR = 0.68F;
    private static final int GUARD_HIT_SHAKE_TICKS = 7;
    private static final int GUARD_BREAK_SHAKE_TICKS = 11;
    private static final float GUARD_HIT_CAMERA_PITCH = 1.85F;
    private static final float GUARD_HIT_CAMERA_YAW = 1.25F;
    private static final float GUARD_HIT_CAMERA_ROLL = 2.80F;
    private static final float GUARD_HIT_HAND_PUSH_X = 0.018F;
    private static final float GUARD_HIT_HAND_PUSH_Y = 0.015F;
    private static final float GUARD_HIT_HAND_PUSH_Z = 0.032F;
    private static final float GUARD_HIT_HAND_TILT_PITCH = 3.10F;
    private static final float GUARD_HIT_HAND_TILT_YAW = 1.65F;
    private static final float GUARD_HIT_HAND_TILT_ROLL = 4.50F;
    private static final int LIGHT_ANIMATION_TICKS = 8;
    private static final int RETURN_ANIMATION_TICKS = 10;
    private static final int HOLSTER_ANIMATION_TICKS = 10;
    private static final int FLARE_FIRE_ANIMATION_TICKS = 6;
    private static final int GRABPACK_OVERLOAD_TICKS = 55;
    private static final float GRABPACK_STRAIN_IDLE_RECOVERY = 0.018F;
    private static final float GRABPACK_STRAIN_HOLSTER_RECOVERY = 0.060F;
    private static final float GRABPACK_STRAIN_OVERLOAD_RECOVERY = 0.010F;
    private static final float GRABPACK_STRAIN_ACTIVE_GAIN = 0.006F;
    private static final float GRABPACK_STRAIN_LAUNCH_GAIN = 0.010F;
    private static final float GRABPACK_STRAIN_RETRACT_GAIN = 0.004F;
    private static final float GRABPACK_STRAIN_HANDLE_GAIN = 0.013F;
    private static final float GRABPACK_STRAIN_SURFACE_GAIN = 0.011F;
    private static final float GRABPACK_STRAIN_LEVER_GAIN = 0.007F;
    private static final float GRABPACK_STRAIN_SCANNER_GAIN = 0.008F;
    private static final float GRABPACK_STRAIN_FLASHLIGHT_GAIN = 0.006F;
    private static final float GRABPACK_STRAIN_SWITCH_GAIN = 0.0035F;
    private static final float GRABPACK_STRAIN_PATH_USAGE_GAIN = 0.018F;
    /**
     * The two sides share one state type; the constructor flag marks which one is the right hand.
     */
    private static final SideState LEFT = new SideState(false);
    private static final SideState RIGHT = new SideState(true);
    /**
     * BlockPos compares by coordinates, so duplicate positions collapse into one entry.
     */
    private static final Set<BlockPos> POWERED_TOWER_POSITIONS = new HashSet<>();
    private static int switchForwardTicks;
    private static int switchDelayTicks;
    private static int switchReverseTicks;
    private static int guardAnimationTicks;
    private static int guardBlockedHits;
    private static int guardExhaustedTicks;
    private static int previousGuardHurtTime;
    private static int guardImpactShakeTicks;
    private static int guardImpactShakeDuration;
    private static boolean guardBlockedUntilRelease;
    private static boolean guardBreakingReverse;
    private static float guardImpactShakeStrength;
    private static float guardImpactShakeDirection = 1.0F;
    private static boolean switchApplied;
    /**
     * -1 means no right-hand switch target is pending.
     */
    private static int switchTargetRightIndex = -1;
    private static int lightForwardTicks;
    private static int lightReverseTicks;
    private static boolean rightLightOn;
    private static boolean blacklightOn;
    private static int flareClientCooldownTicks;
    private static int flareFireAnimationTicks;
    private static int holsterForwardTicks;
    private static int holsterReverseTicks;
    private static boolean holstered;
    private static boolean purpleNoFallUntilGround;
    private static boolean magnetNoFallUntilGround;
    private static boolean passThroughMode;
    private static boolean passThroughForcedHolster;
    private static float grabpackStrain;
    private static float legacyDamageOverlayFill;
    private static int grabpackOverloadTicks;
    private static float damageOverlayFill;
    private static boolean handWheelActive;
    private static boolean handWheelMouseWasGrabbed;
    /**
     * -1 means no wheel entry is selected.
     */
    private static int handWheelSelectedIndex = -1;
    private static boolean leftToggleBlockedUntilRelease;
    private static boolean rightToggleBlockedUntilRelease;
    private static int powerSocketCircuitCooldownTicks;
    private static int rightShortRetractCooldownTicks;
    private static int rightShortSwitchFeedbackTicks;
    private static boolean rightShortedLastTick;
    private static boolean previousGroundedForSounds;
    private static int grabpackStepCooldownTicks;
    private static int greenSocketChargeTicks;
    private static boolean greenSocketOverloaded;
    private static final int MAX_REMOTE_SYNC_BEND_POINTS = 192;
    private static final Map<Integer, RemoteVisualCacheEntry> REMOTE_VISUALS = new HashMap<>();
    /**
     * Starts with both sides inactive so there is a state to compare against before anything has
     * been sent.
     */
    private static GrabpackVisualState lastSentVisualState = new GrabpackVisualState(-1, GrabpackVisualState.Side.inactive(), GrabpackVisualState.Side.inactive());
    /**
     * Starts far in the past so the first tick never looks like a recent sync.
     */
    private static int lastVisualSyncSentTick = -1000;
    private static BlockPos activeCreativeFlashlightLightPos;
    private static LocalPlayer runtimePlayer;
    private static Level runtimeLevel;
    private static Item runtimeEquipment;

    /**
     * Keeps the tick of the last update alongside each cached remote state.
     */
    private record RemoteVisualCacheEntry(GrabpackVisualState state, long lastUpdatedTick) {
    }

    /**
     * Static-only holder; never instantiated.
     */
    private GrabpackClientController() {
    }

    /**
     * Checks run in a fixed order: wheel, holster, blocked interaction, map policy, then
     * per-button handling. Reordering changes which one swallows the click.
     */
    @SubscribeEvent
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player != null && minecraft.f_91080_ == null && hasEquippedGrabpack(player)) {
            // An open hand wheel swallows every attack and use click.
            if (handWheelActive) {
                event.setCanceled(true);
                return;
            }
            // A holstered grabpack leaves vanilla interaction untouched
            if (isHolstered() && !isHolsterAnimating() && !isPassThroughMode()) {
                return;
            }
            // Blocked interaction is cancelled before map policy is consulted, so both buttons are
            // suppressed.
            if (isInteractionBlocked()) {
                event.setCanceled(true);
                return;
            }
            // && binds tighter than ||, so attack is checked against "left_enabled" and use
            // against "right_enabled". A disallowed button is cancelled even when its module is
            // absent.
            ItemStack policyPack = player.m_6844_(EquipmentSlot.CHEST);
            if (event.isAttack() && !GrabpackMapRules.allowed(policyPack, "left_enabled")
                    || event.isUseItem() && !GrabpackMapRules.allowed(policyPack, "right_enabled")) {
                event.setCanceled(true);
                return;
            }
            // Once past the checks above, attack is always cancelled, whether or not a left module
            // is present. Vanilla attacks never happen while the pack is out.
            if (event.isAttack()) {
                if (GrabpackData.hasLeftModule(player.m_6844_(EquipmentSlot.CHEST))) {
                    // A shorted left hand can only be pulled back, and only if it is out and not
                    // already retracting. It is never launched.
                    if (isLeftShorted(player)) {
                        if (LEFT.active && !LEFT.retracting) {
                            startRetract(player, LEFT);
                        }
                        // Blocking until release keeps a held button from triggering again on the
                        // next repeat.
                        blockToggleUntilRelease(false);
                        event.setCanceled(true);
                        return;
                    }
                    // This check comes after the shorted check, so a shorted hand still retracts
                    // even while toggling is blocked.
                    if (shouldIgnoreToggleUntilRelease(false)) {
                        event.setCanceled(true);
                        return;
                    }
                    toggleSide(player, LEFT);
                    // One toggle per press; further triggers are ignored until the button is
                    // released.
                    blockToggleUntilRelease(false);
                    event.setCanceled(true);
                }
                event.setCanceled(true);
                return;
            }
            // Doors are tried before the right module is checked, so door use works without a
            // right module. If neither a door nor a right module applies, the use event is left
            // uncancelled and vanilla handles it.
            if (event.isUseItem() && tryUseTargetedDoor(player, minecraft)) {
                event.setCanceled(true);
                return;
            }
            if (event.isUseItem() && GrabpackData.hasRightModule(player.m_6844_(EquipmentSlot.CHEST))) {
                // Firing a flare takes priority over the shorted check and the toggle block.
                if (tryFireFlare(player)) {
                    event.setCanceled(true);
                    return;
                }
                // Same rule as the left hand: a shorted right hand only retracts, and the press is
                // latched until release.
                if (isRightShorted(player)) {
                    if (RIGHT.active && !RIGHT.retracting) {
                        startRetract(player, RIGHT);
                    }
                    blockToggleUntilRelease(true);
                    event.setCanceled(true);
                    return;
                }
                if (shouldIgnoreToggleUntilRelease(true)) {
                    event.setCanceled(true);
                    return;
                }
                toggleSide(player, RIGHT);
                blockToggleUntilRelease(true);
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onRenderBlockHighlight(RenderHighlightEvent.Block event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The vanilla block outline is hidden whenever the first-person grabpack is drawn.
        if (shouldRenderFirstPersonGrabpack(minecraft.f_91074_)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // When "switch_hands" is disallowed the scroll is not cancelled, so vanilla hotbar
        // scrolling still applies.
        if (player != null && !GrabpackMapRules.allowed(player.m_6844_(EquipmentSlot.CHEST), "switch_hands")) {
            return;
        }
        if (player != null && minecraft.f_91080_ == null && hasEquippedGrabpack(player)) {
            // While the wheel is open, scrolling is consumed so it does not also move the hotbar.
            if (handWheelActive) {
                event.setCanceled(true);
                return;
            }
            // Near-zero deltas are ignored and not cancelled. Only magnitude is checked; the
            // direction of the scroll is never passed on.
            if (Math.abs(event.getScrollDelta()) < 0.001D) {
                return;
            }
            // Scrolling cycles the right hand only while nothing else is animating or busy
            if (!isRightLightAnimating() && !isHolsterAnimating() && !isHolstered() && !isSideBusy(RIGHT)
                    && !isGuardBusy() && !isGrabpackOverloaded()) {
                // The scroll is cancelled only when a switch actually starts; otherwise it falls
                // through to the hotbar.
                if (tryStartRightSwitch(player)) {
                    event.setCanceled(true);
                }
            }
        }
    }
}
