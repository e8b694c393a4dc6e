package com.soldemex.poppyplaytimeprojectreawakening.client;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.soldemex.poppyplaytimeprojectreawakening.block.BatterySlotBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.CrashGateBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.DashHandleBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.HandScannerBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.HandleBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.PowerSocketBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.PowerSocketGeometry;
import com.soldemex.poppyplaytimeprojectreawakening.block.PuzzleTowerBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.PuzzleTowerGeometry;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.BatterySlotBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.ConductivePanelBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.CrashGateBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.HandScannerBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PowerSocketBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PuzzleTowerBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.RelayChain;
import com.soldemex.poppyplaytimeprojectreawakening.client.render.GrabpackCableRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.client.render.GrabpackFirstPersonRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.entity.AbstractGrabpackPlayerEntity;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackMapRules;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackRenderSettings;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackVisualState;
import com.soldemex.poppyplaytimeprojectreawakening.item.GrabpackItem;
import com.soldemex.poppyplaytimeprojectreawakening.network.ModNetwork;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModEffects;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModSounds;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderHighlightEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

/**
 * Registered only on the client dist and the Forge bus, so every handler here is static and sees
 * the local player only.
 *
 * Registered on the Forge bus for the client dist only, so every handler here runs on the client
 * thread and shares the static state below.
 *
 * Runs only on the client, so every field below is per-client static state. Both sides live for
 * the whole session and are reset field by field, never replaced.
 *
 * Client-only subscriber on the FORGE bus. All state is static and shared across the client.
 *
 * Client-side grabpack controller, including cable wrapping and cable rendering.
 *
 * Client-only tick logic for the grabpack. LEFT and RIGHT hold per-arm state and, like the other
 * statics, are shared by the one local player.
 *
 * Client-side grabpack controller. Each hand keeps its own state, and puzzle tower power is sent
 * to the server only when it changes.
 *
 * Client-side grabpack behaviour: the right-hand switch and its animation, the right light and blacklight,
 * holster timing, short-circuit checks, the hand wheel, sneak guard state and guard impact feedback.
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
     *
     * Both sides are created once and only ever cleared, never replaced, so references held
     * elsewhere stay valid across resets.
     *
     * The constructor flag is the rightSide value. Green shocks and charged green hits check it
     * and only fire from RIGHT.
     *
     * Shared per-side state for the one local player on this client.
     *
     * The constructor flag sets rightSide. Several rules below apply only to the right hand.
     *
     * One state per hand; the rightSide flag lets either hand look up the other.
     */
    private static final SideState LEFT = new SideState(false);
    private static final SideState RIGHT = new SideState(true);
    /**
     * BlockPos compares by coordinates, so duplicate positions collapse into one entry.
     *
     * Towers last reported as powered. Each sync compares against this set, so a tower is switched
     * off only once, when it leaves the set.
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
    /**
     * Starts at 1 and flips sign on each impact. clearGuardState puts it back to 1.
     */
    private static float guardImpactShakeDirection = 1.0F;
    private static boolean switchApplied;
    /**
     * -1 means no right-hand switch target is pending.
     *
     * -1 means no switch target has been chosen.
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
     *
     * -1 means no wheel slot has been picked yet, and the wheel then falls back to the active
     * module.
     */
    private static int handWheelSelectedIndex = -1;
    /**
     * Per-side latches. Once set, they stay set until tickToggleReleaseState sees that side's
     * input released, so a single press cannot toggle twice.
     */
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
    /**
     * Keyed by player id. Only playerId and the left and right sides of each entry are read here.
     */
    private static final Map<Integer, RemoteVisualCacheEntry> REMOTE_VISUALS = new HashMap<>();
    /**
     * Starts with both sides inactive so there is a state to compare against before anything has
     * been sent.
     *
     * Player id -1 with both sides inactive, so no clear packet goes out until an active state has
     * been sent.
     */
    private static GrabpackVisualState lastSentVisualState = new GrabpackVisualState(-1, GrabpackVisualState.Side.inactive(), GrabpackVisualState.Side.inactive());
    /**
     * Starts far in the past so the first tick never looks like a recent sync.
     *
     * Kept far in the past together with the placeholder state above, and reset to these same
     * values whenever the client context changes.
     *
     * Starting at -1000 makes the first keep-alive check pass at once, whatever the player's tick
     * count.
     */
    private static int lastVisualSyncSentTick = -1000;
    private static BlockPos activeCreativeFlashlightLightPos;
    /**
     * The player, level and chest item seen on the last tick; comparing against them detects a
     * rejoin, a dimension change or a swapped chest item.
     */
    private static LocalPlayer runtimePlayer;
    private static Level runtimeLevel;
    private static Item runtimeEquipment;

    private static final int FORWARD_TICKS = 6;
    private static final int DELAY_TICKS = 2;
    private static final int REVERSE_TICKS = 6;
    private static final int LIGHT_ANIM_TICKS = 8;
    private static final int HOLSTER_TICKS = 10;

    /**
     * The guard breaks on the third counted hit and then stays down for 200 ticks (10 seconds at
     * 20 ticks per second).
     */
    private static final int GUARD_REQUIRED_HITS = 3;
    private static final int GUARD_EXHAUST_TICKS = 200;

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

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event)
    {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // R is handled on both press and release so the wheel stays open only while the key is
        // held. A release always closes an open wheel, even over a screen.
        if (event.getKey() == GLFW.GLFW_KEY_R)
        {
            if (player == null)
            {
                return;
            }

            if (event.getAction() == GLFW.GLFW_PRESS && minecraft.f_91080_ == null && hasEquippedGrabpack(player))
            {
                openHandWheel(player);
            }
            else if (event.getAction() == GLFW.GLFW_RELEASE && handWheelActive)
            {
                closeHandWheel(player, true);
            }
            return;
        }

        // Every key below reacts to the press only, never to repeat or release.
        if (event.getAction() != GLFW.GLFW_PRESS)
        {
            return;
        }

        if (player != null && minecraft.f_91080_ == null)
        {
            boolean equippedGrabpack = hasEquippedGrabpack(player);
            boolean standaloneGlowby = hasStandaloneGlowby(player);
            if (!equippedGrabpack && !standaloneGlowby)
            {
                return;
            }

            // With a standalone Glowby and no grabpack, only the light keys F and V work.
            if (!equippedGrabpack)
            {
                if (event.getKey() == GLFW.GLFW_KEY_F)
                {
                    toggleRightLight();
                }
                else if (event.getKey() == GLFW.GLFW_KEY_V)
                {
                    toggleBlacklight();
                }
                return;
            }

            // While the first-person grabpack is shown, E never reaches vanilla: the key mapping
            // f_92092_ is set back to not pressed and the event is cancelled, whether or not a
            // door was used.
            if (event.getKey() == GLFW.GLFW_KEY_E && shouldRenderFirstPersonGrabpack(player))
            {
                if (tryUseTargetedDoor(player, minecraft))
                {
                    minecraft.f_91066_.f_92092_.m_7249_(false);
                    if (event.isCancelable())
                    {
                        event.setCanceled(true);
                    }
                    return;
                }
                minecraft.f_91066_.f_92092_.m_7249_(false);
                if (event.isCancelable())
                {
                    event.setCanceled(true);
                }
                return;
            }

            if (event.getKey() == GLFW.GLFW_KEY_G && isShiftDown(minecraft))
            {
                ItemStack pack = minecraft.f_91074_.m_6844_(EquipmentSlot.CHEST);
                // Holstering by hand needs the map to allow "toggle_mode" and to be in "free"
                // mode. Any other mode drives the holster from onClientTick instead.
                if (GrabpackMapRules.allowed(pack, "toggle_mode") && GrabpackMapRules.mode(pack).equals("free"))
                {
                    if (!isAnySideBusy() && !isSwitchAnimating() && !isRightLightAnimating() && !isRightLightOn())
                    {
                        toggleHolster();
                    }
                }
                return;
            }

            if (event.getKey() == GLFW.GLFW_KEY_V)
            {
                // The light keys are ignored while the right hand, guard, switch or holster is in
                // use, while holstered, or during overload, so a light change never overlaps
                // another right-hand action.
                if (isSideBusy(RIGHT) || isGuardBusy() || isSwitchAnimating() || isHolsterAnimating() || isHolstered() || isGrabpackOverloaded())
                {
                    return;
                }

                toggleBlacklight();
                return;
            }

            if (event.getKey() != GLFW.GLFW_KEY_F)
            {
                return;
            }
            if (isSideBusy(RIGHT) || isGuardBusy() || isSwitchAnimating() || isHolsterAnimating() || isHolstered() || isGrabpackOverloaded())
            {
                return;
            }
            toggleRightLight();
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event)
    {
        // Runs once per tick, after vanilla has updated the player and level.
        if (event.phase != TickEvent.Phase.END)
        {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        Item equipment = player == null ? null : player.m_6844_(EquipmentSlot.CHEST).m_41720_();
        // A new player, level or chest item resets all client grabpack state.
        boolean contextChanged = runtimePlayer != player || runtimeLevel != minecraft.f_91073_ || runtimeEquipment != equipment;
        runtimePlayer = player;
        runtimeLevel = minecraft.f_91073_;
        runtimeEquipment = equipment;
        // Inventory screens are closed at once while the first-person grabpack is visible, and
        // f_92092_ is set back to not pressed so it doesn't stay held.
        if (player != null && shouldRenderFirstPersonGrabpack(player) && minecraft.f_91080_ != null && (minecraft.f_91080_ instanceof InventoryScreen || minecraft.f_91080_ instanceof CreativeModeInventoryScreen))
        {
            minecraft.m_91152_(null);
            minecraft.f_91066_.f_92092_.m_7249_(false);
        }
        // A dead player or a changed context drops everything, including the remote visual cache,
        // the powered tower set and the sync bookkeeping, with no message sent first.
        if (player == null || !player.m_6084_() || contextChanged)
        {
            GrabpackFirstPersonRenderer.resetMotion();
            REMOTE_VISUALS.clear();
            POWERED_TOWER_POSITIONS.clear();
            lastSentVisualState = new GrabpackVisualState(-1, GrabpackVisualState.Side.inactive(), GrabpackVisualState.Side.inactive());
            lastVisualSyncSentTick = -1000;
            closeHandWheel(player, false);
            LEFT.clear();
            RIGHT.clear();
            clearSwitchAnimation();
            clearLightAnimation();
            clearHolsterAnimation();
            purpleNoFallUntilGround = false;
            magnetNoFallUntilGround = false;
            passThroughMode = false;
            passThroughForcedHolster = false;
            grabpackStrain = 0.0F;
            legacyDamageOverlayFill = 0.0F;
            grabpackOverloadTicks = 0;
            damageOverlayFill = 0.0F;
            leftToggleBlockedUntilRelease = false;
            rightToggleBlockedUntilRelease = false;
            powerSocketCircuitCooldownTicks = 0;
            rightShortRetractCooldownTicks = 0;
            rightShortSwitchFeedbackTicks = 0;
            rightShortedLastTick = false;
            previousGroundedForSounds = false;
            grabpackStepCooldownTicks = 0;
            greenSocketChargeTicks = 0;
            greenSocketOverloaded = false;
            flareClientCooldownTicks = 0;
            flareFireAnimationTicks = 0;
            clearGuardState();
            return;
        }

        cleanupRemoteVisualStates(player.m_9236_());

        // Unequipping goes through sendRemoteVisualClearIfNeeded and releaseTrackedPoweredTowers
        // before the local reset, instead of clearing those caches directly as the reset above
        // does.
        if (!hasEquippedGrabpack(player))
        {
            sendRemoteVisualClearIfNeeded(player);
            releaseTrackedPoweredTowers();
            closeHandWheel(player, false);
            LEFT.clear();
            RIGHT.clear();
            clearSwitchAnimation();
            // A held Glowby keeps its light (F/V work without a pack), so only then do the light
            // animation and the world light run on instead of being cleared.
            if (hasStandaloneGlowby(player))
            {
                tickLightAnimation();
                tickFlashlightVision(player);
            }
            else
            {
                clearLightAnimation();
                clearCreativeFlashlightLight();
            }
            clearHolsterAnimation();
            purpleNoFallUntilGround = false;
            magnetNoFallUntilGround = false;
            passThroughMode = false;
            passThroughForcedHolster = false;
            grabpackStrain = 0.0F;
            legacyDamageOverlayFill = 0.0F;
            grabpackOverloadTicks = 0;
            damageOverlayFill = 0.0F;
            leftToggleBlockedUntilRelease = false;
            rightToggleBlockedUntilRelease = false;
            powerSocketCircuitCooldownTicks = 0;
            rightShortRetractCooldownTicks = 0;
            previousGroundedForSounds = false;
            grabpackStepCooldownTicks = 0;
            greenSocketChargeTicks = 0;
            greenSocketOverloaded = false;
            flareClientCooldownTicks = 0;
            flareFireAnimationTicks = 0;
            clearGuardState();
            return;
        }
        // Order matters: input release, short circuits and battery state come first, then
        // animations, then map-forced holstering, and the per-side physics only run after
        // sanitizeGrabpackRuntime.
        tickToggleReleaseState();
        tickShortCircuits(player);
        syncCarriedBatteryState(player, LEFT);
        syncCarriedBatteryState(player, RIGHT);
        tickHandWheel(player);
        tickFlareClientState(player);
        tickSwitchAnimation(player);
        tickLightAnimation();
        tickHolsterAnimation();
        ItemStack mapPack = player.m_6844_(EquipmentSlot.CHEST);
        String mapMode = GrabpackMapRules.mode(mapPack);
        // Any map mode other than "free" forces the holster; only "stowed" wants it down, so every
        // other forced mode wants it up.
        boolean mapForcesHolster = !mapMode.equals("free");
        boolean mapWantsHolster = mapMode.equals("stowed");
        // Waiting for the current holster animation keeps this from toggling again mid-animation
        // and oscillating.
        if (mapForcesHolster && holstered != mapWantsHolster && !isHolsterAnimating())
        {
            // Both hands start retracting before stowing so no cable is left out while holstered.
            if (mapWantsHolster)
            {
                startRetract(player, LEFT);
                startRetract(player, RIGHT);
            }
            toggleHolster();
        }
        tickGuardState(player);
        tickPassThroughMode(player);
        tickJumpPadAutoRetract(player);
        tickCarriedBatteryAction(player, LEFT);
        tickCarriedBatteryAction(player, RIGHT);
        sanitizeGrabpackRuntime(player);
        tickSide(player, LEFT);
        tickSide(player, RIGHT);
        tickPowerSocketCircuit(player);
        tickGreenSocketCharge(player);
        tickPurpleNoFall(player);
        tickMagnetNoFall(player);
        tickFlashlightVision(player);
        tickGrabpackMovementSounds(player);
        tickDamageSystem(player);
        tickRemoteVisualSync(player);
    }

    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event)
    {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // The guard impact shake is added to the camera only in first person with the grabpack
        // drawn.
        if (player == null || minecraft.f_91066_.m_92176_() != CameraType.FIRST_PERSON || !shouldRenderFirstPersonGrabpack(player))
        {
            return;
        }

        float partialTick = (float) event.getPartialTick();
        event.setPitch(event.getPitch() + getGuardImpactCameraPitch(partialTick));
        event.setYaw(event.getYaw() + getGuardImpactCameraYaw(partialTick));
        event.setRoll(event.getRoll() + getGuardImpactCameraRoll(partialTick));
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event)
    {
        // Cables, hands and the beam are drawn once per frame, after translucent blocks, so they
        // appear over water and glass.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS)
        {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null)
        {
            return;
        }

        Camera camera = event.getCamera();
        GrabpackFirstPersonRenderer.setWorldProjection(event.getProjectionMatrix());
        PoseStack poseStack = event.getPoseStack();
        Vec3 cameraPos = camera.m_90583_();
        poseStack.m_85836_();
        // Translating by the negative camera position lets the helpers below draw in world
        // coordinates. The push here is matched by the pop at the end.
        poseStack.m_85837_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);

        MultiBufferSource.BufferSource buffer = minecraft.m_91269_().m_110104_();
        // All four cable passes currently get the same render type.
        RenderType normalCableCoreRenderType = CABLE_RENDER_TYPE;
        RenderType normalCableGlowRenderType = CABLE_RENDER_TYPE;
        RenderType chargedCableCoreRenderType = CABLE_RENDER_TYPE;
        RenderType chargedCableGlowRenderType = CABLE_RENDER_TYPE;
        if (hasEquippedGrabpack(player))
        {
            renderSideCable(player, poseStack, buffer, LEFT, event.getPartialTick(), normalCableCoreRenderType, normalCableGlowRenderType, chargedCableCoreRenderType, chargedCableGlowRenderType);
            renderSideCable(player, poseStack, buffer, RIGHT, event.getPartialTick(), normalCableCoreRenderType, normalCableGlowRenderType, chargedCableCoreRenderType, chargedCableGlowRenderType);
        }
        renderRemoteGrabpackVisuals(minecraft, player, poseStack, buffer, event.getPartialTick(), normalCableCoreRenderType, normalCableGlowRenderType, chargedCableCoreRenderType, chargedCableGlowRenderType);
        renderMobGrabpackVisuals(minecraft, player, poseStack, buffer, event.getPartialTick(), normalCableCoreRenderType, normalCableGlowRenderType, chargedCableCoreRenderType, chargedCableGlowRenderType);
        // Cables are flushed before the hands are drawn, and everything else is flushed before the
        // beam, so each group is sent to the GPU in that order.
        buffer.m_109912_(CABLE_RENDER_TYPE);
        if (hasEquippedGrabpack(player))
        {
            GrabpackFirstPersonRenderer.renderActiveHandsInWorld(player, poseStack, buffer, event.getPartialTick());
        }
        buffer.m_109911_();
        // A standalone Glowby draws the beam as well, without cables or hands.
        if (hasEquippedGrabpack(player) || hasStandaloneGlowby(player))
        {
            VertexConsumer beamConsumer = buffer.m_6299_(RenderType.m_110473_(FLASHLIGHT_BEAM_TEXTURE));
            renderRightFlashlightBeam(player, camera, poseStack, beamConsumer, event.getPartialTick());
            buffer.m_109912_(RenderType.m_110473_(FLASHLIGHT_BEAM_TEXTURE));
        }
        poseStack.m_85849_();
    }

    public static boolean shouldHideHud(LocalPlayer player)
    {
        // HUD is hidden while the grabpack is out, and also in pass-through mode even when
        // holstered.
        return player != null && hasEquippedGrabpack(player) && (!isHolstered() || isPassThroughMode());
    }

    public static boolean shouldRenderFirstPersonGrabpack(LocalPlayer player)
    {
        if (player == null || !hasEquippedGrabpack(player))
        {
            return false;
        }
        // In pass-through mode the first-person grabpack is shown only during a holster animation.
        if (isPassThroughMode())
        {
            return isHolsterAnimating();
        }
        return !isHolstered() || isHolsterAnimating();
    }

    public static boolean shouldHideFirstPersonHands(LocalPlayer player)
    {
        return player != null && hasEquippedGrabpack(player) && isPassThroughMode();
    }

    public static boolean isAnySideActive()
    {
        return LEFT.active || RIGHT.active;
    }

    public static float getReachUsage(float partialTick)
    {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || !hasEquippedGrabpack(player))
        {
            return 0.0F;
        }
        // The larger of the two sides' reach usage, clamped to 0..1.
        double maxUsage = reachUsageForSide(player, LEFT, partialTick);
        maxUsage = Math.max(maxUsage, reachUsageForSide(player, RIGHT, partialTick));
        return Mth.m_14036_((float) maxUsage, 0.0F, 1.0F);
    }

    public static float getDamageOverlayFill()
    {
        return 0.0F;
    }

    public static boolean isGuardAnimating()
    {
        return guardAnimationTicks > 0;
    }

    public static float getGuardAnimationPhase()
    {
        if (guardAnimationTicks <= 0)
        {
            return 0.0F;
        }
        // Ticks map onto 0..1 over five ticks: 5 gives 1.0 and 2 gives 0.4, and anything above 5
        // stays at 1.0.
        return Mth.m_14036_(guardAnimationTicks / (float) GUARD_ANIMATION_TICKS, 0.0F, 1.0F);
    }

    public static boolean isGuardExhausted()
    {
        return guardExhaustedTicks > 0;
    }

    /**
     * Each impact offset scales with the pulse and is exactly zero when there is no pulse. For
     * example, the right hand at pulse 0.5 with shake direction 1 moves 0.009 along X, and the
     * left hand moves -0.009.
     */
    public static float getGuardImpactHandOffsetX(boolean rightSide, float partialTick)
    {
        float pulse = getGuardImpactPulse(partialTick);
        if (pulse <= 0.0F)
        {
            return 0.0F;
        }
        float side = rightSide ? 1.0F : -1.0F;
        return side * guardImpactShakeDirection * GUARD_HIT_HAND_PUSH_X * pulse;
    }

    public static float getGuardImpactHandOffsetY(float partialTick)
    {
        float pulse = getGuardImpactPulse(partialTick);
        if (pulse <= 0.0F)
        {
            return 0.0F;
        }
        return GUARD_HIT_HAND_PUSH_Y * pulse;
    }

    public static float getGuardImpactHandOffsetZ(float partialTick)
    {
        float pulse = getGuardImpactPulse(partialTick);
        if (pulse <= 0.0F)
        {
            return 0.0F;
        }
        return -GUARD_HIT_HAND_PUSH_Z * pulse;
    }

    public static float getGuardImpactHandPitch(float partialTick)
    {
        float pulse = getGuardImpactPulse(partialTick);
        if (pulse <= 0.0F)
        {
            return 0.0F;
        }
        return GUARD_HIT_HAND_TILT_PITCH * pulse;
    }

    public static float getGuardImpactHandYaw(float partialTick)
    {
        float pulse = getGuardImpactPulse(partialTick);
        if (pulse <= 0.0F)
        {
            return 0.0F;
        }
        return guardImpactShakeDirection * GUARD_HIT_HAND_TILT_YAW * pulse;
    }

    public static float getGuardImpactHandRoll(float partialTick)
    {
        float pulse = getGuardImpactPulse(partialTick);
        if (pulse <= 0.0F)
        {
            return 0.0F;
        }
        return guardImpactShakeDirection * GUARD_HIT_HAND_TILT_ROLL * pulse;
    }

    public static float getGuardImpactCameraPitch(float partialTick)
    {
        float pulse = getGuardImpactPulse(partialTick);
        if (pulse <= 0.0F)
        {
            return 0.0F;
        }
        return -GUARD_HIT_CAMERA_PITCH * pulse;
    }

    public static float getGuardImpactCameraYaw(float partialTick)
    {
        float pulse = getGuardImpactPulse(partialTick);
        if (pulse <= 0.0F)
        {
            return 0.0F;
        }
        return guardImpactShakeDirection * GUARD_HIT_CAMERA_YAW * pulse;
    }

    public static float getGuardImpactCameraRoll(float partialTick)
    {
        float pulse = getGuardImpactPulse(partialTick);
        if (pulse <= 0.0F)
        {
            return 0.0F;
        }
        return guardImpactShakeDirection * GUARD_HIT_CAMERA_ROLL * pulse;
    }

    public static HandWheelRenderState getHandWheelRenderState(LocalPlayer player)
    {
        if (!handWheelActive || player == null || !hasEquippedGrabpack(player))
        {
            return new HandWheelRenderState(false, new GrabpackModuleColor[0], -1, -1, isRightLightOn());
        }
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        List<GrabpackModuleColor> modules = getSelectableRightModules(chest);
        // The wheel is shown only when there are at least two right-hand modules to pick from.
        if (modules.size() <= 1)
        {
            return new HandWheelRenderState(false, new GrabpackModuleColor[0], -1, -1, isRightLightOn());
        }
        int activeIndex = getSelectableActiveRightIndex(chest, modules);
        // A stored selection is clamped into the current module list, which may have shrunk since
        // it was made.
        int selectedIndex = handWheelSelectedIndex >= 0 ? Mth.m_14045_(handWheelSelectedIndex, 0, modules.size() - 1) : activeIndex;
        return new HandWheelRenderState(true, modules.toArray(GrabpackModuleColor[]::new), activeIndex, selectedIndex, isRightLightOn());
    }

    /**
     * Slots fan out around -90 degrees. Two slots span 90 degrees (-135, -45), three span 120
     * (-150, -90, -30), and five or more span the 180-degree cap (five slots land at -180, -135,
     * -90, -45, 0).
     */
    public static float getHandWheelSlotAngleDegrees(int index, int count)
    {
        if (count <= 1)
        {
            return -90.0F;
        }
        float span = Math.min(180.0F, 90.0F + (count - 2) * 30.0F);
        float start = -90.0F - span * 0.5F;
        return start + (span / (float) (count - 1)) * index;
    }

    public static void setDamageOverlayFill(float fill)
    {
        legacyDamageOverlayFill = 0.0F;
        damageOverlayFill = 0.0F;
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
        return RETURN_ANIMATION_TICKS;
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
        float raw = (float) flareFireAnimationTicks / (float) FLARE_FIRE_ANIMATION_TICKS;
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
            return PRESSURE_DEFAULT_CHARGE_TICKS;
        }
        BlockState state = player.m_9236_().m_8055_(side.grabbedBlockPos);
        float hardness = state.m_60800_(player.m_9236_(), side.grabbedBlockPos);
        // Non-finite or negative hardness, as unbreakable blocks report, uses the slowest time of
        // 200 ticks.
        if (!Float.isFinite(hardness) || hardness < 0.0F) {
            return PRESSURE_MAX_CHARGE_TICKS;
        }
        // Hardness 1.5 gives 20 + 1.5 * 16 = 44 ticks; 20 and 200 are the limits passed.
        return Mth.m_14045_(Mth.m_14167_(20.0F + hardness * PRESSURE_TICKS_PER_HARDNESS), PRESSURE_MIN_CHARGE_TICKS, PRESSURE_MAX_CHARGE_TICKS);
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
        return 1.0F - (float) rightShortSwitchFeedbackTicks / (float) RIGHT_SHORT_SWITCH_FEEDBACK_TICKS;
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
        int bendPointCount = Math.min(MAX_REMOTE_SYNC_BEND_POINTS, side.wrapAnchors.size());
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
                side.grabAnimationTicks = GRAB_ANIMATION_TICKS;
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
                side.grabAnimationTicks = GRAB_ANIMATION_TICKS;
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
                : AIR_RETRACT_DELAY;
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
            side.returnAnimationTicks = RETURN_ANIMATION_TICKS;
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
        flareFireAnimationTicks = FLARE_FIRE_ANIMATION_TICKS;
        ModNetwork.sendFlareShoot();
        player.m_9236_().m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11874_,
                SoundSource.PLAYERS, 0.48F, 1.22F + player.m_217043_().m_188501_() * 0.05F, false);
        return true;
    }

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
        side.grabAnimationTicks = GRAB_ANIMATION_TICKS;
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
        EntityHitResult hit = findLivingTargetOnSegment(player, start, end, GREEN_SOCKET_HIT_RADIUS);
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
        side.grabAnimationTicks = GRAB_ANIMATION_TICKS;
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
                && player.m_20280_(living) <= CREATIVE_GREEN_SHOCK_RANGE * CREATIVE_GREEN_SHOCK_RANGE) {
            return entityHit;
        }

        double range = CREATIVE_GREEN_SHOCK_RANGE;
        Vec3 target = eyeOrigin.m_82549_(look.m_82490_(range));
        EntityHitResult directHit = findLivingTargetOnSegment(player, eyeOrigin, target, CREATIVE_GREEN_SHOCK_HIT_RADIUS);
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
            AABB inflatedBox = nearbyLiving.m_20191_().m_82400_(CREATIVE_GREEN_SHOCK_HIT_RADIUS);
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
            boolean reachedLaunchTarget = advanceLaunchTowardsTarget(player, side, LAUNCH_SPEED);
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
                if (side.launchedTicks > Mth.m_14167_(maxCableLengthFor(player) / (float) LAUNCH_SPEED) + 6) {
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
            if (computeCablePathLength(side, origin, side.endpoint) > maxCableLengthFor(player) + CABLE_LENGTH_LIMIT_EPSILON) {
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
        side.returnAnimationTicks = RETURN_ANIMATION_TICKS;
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

    /**
     * Lookup order is the grabbed block, then a pad within 1.15 of the cable endpoint, then a pad
     * under the player's feet. Returns null when none of them is a purple jump pad.
     */
    private static BlockPos findPurpleJumpPadForImpact(LocalPlayer player, SideState side) {
        if (
                side.grabbedBlockPos != null
                        && player.m_9236_().m_8055_(side.grabbedBlockPos).m_60713_(ModBlocks.PURPLE_JUMP_PAD.get())
        ) {
            return side.grabbedBlockPos;
        }

        BlockPos nearby = findNearbyPurpleJumpPad(player.m_9236_(), side.endpoint, 1.15D);
        if (nearby != null) {
            return nearby;
        }

        // Fall back to a jump pad directly under the player's feet.
        AABB footBounds = player.m_20191_().m_82400_(0.12D).m_82386_(0.0D, -0.32D, 0.0D);
        BlockPos min = BlockPos.m_274561_(footBounds.f_82288_, footBounds.f_82289_, footBounds.f_82290_);
        BlockPos max = BlockPos.m_274561_(footBounds.f_82291_, footBounds.f_82292_, footBounds.f_82293_);
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            if (player.m_9236_().m_8055_(pos).m_60713_(ModBlocks.PURPLE_JUMP_PAD.get())) {
                return pos.m_7949_();
            }
        }
        return null;
    }

    private static BlockPos findNearbyPurpleJumpPad(Level level, Vec3 center, double radius) {
        BlockPos min = BlockPos.m_274561_(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius);
        BlockPos max = BlockPos.m_274561_(center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
        BlockPos closest = null;
        // The search starts at radius squared, so only pads strictly inside the radius are
        // returned. For 1.15 that limit is 1.3225, and both branches below yield squared distances
        // to compare against it.
        double closestDistance = radius * radius;
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            BlockState state = level.m_8055_(pos);
            if (!state.m_60713_(ModBlocks.PURPLE_JUMP_PAD.get())) {
                continue;
            }
            VoxelShape shape = state.m_60808_(level, pos);
            // Shapes with no boxes are measured to the block centre, because distanceToShape would
            // return Double.MAX_VALUE for them.
            double distance = shape.m_83281_()
                    ? Vec3.m_82512_(pos).m_82557_(center)
                    : distanceToShape(pos, shape, center);
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = pos.m_7949_();
            }
        }
        return closest;
    }

    // Squared distance from the point to the nearest box of the shape placed at pos.
    private static double distanceToShape(BlockPos pos, VoxelShape shape, Vec3 point) {
        // Each box is clamped to the point, so a point inside a box gives 0. Example: point (0.5,
        // 1.5, 0.5) against the unit box at the origin clamps to y = 1, giving dy = 0.5 and a
        // result of 0.25.
        double best = Double.MAX_VALUE;
        for (AABB box : shape.m_83299_()) {
            AABB worldBox = box.m_82338_(pos);
            double nearestX = Mth.m_14008_(point.f_82479_, worldBox.f_82288_, worldBox.f_82291_);
            double nearestY = Mth.m_14008_(point.f_82480_, worldBox.f_82289_, worldBox.f_82292_);
            double nearestZ = Mth.m_14008_(point.f_82481_, worldBox.f_82290_, worldBox.f_82293_);
            double dx = point.f_82479_ - nearestX;
            double dy = point.f_82480_ - nearestY;
            double dz = point.f_82481_ - nearestZ;
            best = Math.min(best, dx * dx + dy * dy + dz * dz);
        }
        return best;
    }

    private static void renderSideCable(
            LocalPlayer player,
            PoseStack poseStack,
            MultiBufferSource multiBuffer,
            SideState side,
            float partialTick,
            RenderType normalCableCoreRenderType,
            RenderType normalCableGlowRenderType,
            RenderType chargedCableCoreRenderType,
            RenderType chargedCableGlowRenderType
    ) {
        if (!side.active) {
            return;
        }

        Vec3 origin = launcherOrigin(player, side.rightSide, partialTick);
        // The endpoint is interpolated by partialTick between the previous and current tick
        // positions, so the cable moves smoothly between ticks.
        Vec3 endpoint = side.prevEndpoint.m_165921_(side.endpoint, partialTick);

        List<Vec3> renderCablePoints = buildRenderCablePoints(origin, side, endpoint);
        java.util.ArrayList<Vector3f> points = new java.util.ArrayList<>(renderCablePoints.size());
        for (Vec3 point : renderCablePoints) {
            points.add(new Vector3f((float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_));
        }

        // The cable counts as charged from a charged power socket, from a shorted right side
        // (right cable only) or from a charged green socket.
        boolean charged = side.powerSocketCharged
                || (side.rightSide && isRightShorted(player))
                || isGreenSocketChargedForSide(player, side);

        renderVisibleCable(
                poseStack,
                multiBuffer,
                points,
                charged,
                normalCableCoreRenderType,
                normalCableGlowRenderType,
                chargedCableCoreRenderType,
                chargedCableGlowRenderType
        );
    }

    private static void renderRemoteGrabpackVisuals(
            Minecraft minecraft,
            LocalPlayer localPlayer,
            PoseStack poseStack,
            MultiBufferSource multiBuffer,
            float partialTick,
            RenderType normalCableCoreRenderType,
            RenderType normalCableGlowRenderType,
            RenderType chargedCableCoreRenderType,
            RenderType chargedCableGlowRenderType
    ) {
        // Entries whose id no longer resolves to a player in the client level are skipped rather
        // than removed. The local player is drawn by its own path, and spectators and invisible
        // players are not drawn.
        for (RemoteVisualCacheEntry entry : REMOTE_VISUALS.values()) {
            if (!(minecraft.f_91073_.m_6815_(entry.state().playerId()) instanceof Player remotePlayer)) {
                continue;
            }
            if (remotePlayer == localPlayer || remotePlayer.m_5833_() || remotePlayer.m_20145_()) {
                continue;
            }

            // A cached state is ignored once the player no longer wears a grabpack in the chest
            // slot.
            ItemStack chest = remotePlayer.m_6844_(EquipmentSlot.CHEST);
            if (!GrabpackData.isGrabpack(chest)) {
                continue;
            }

            renderRemoteSideCable(
                    remotePlayer,
                    poseStack,
                    multiBuffer,
                    entry.state().left(),
                    false,
                    partialTick,
                    normalCableCoreRenderType,
                    normalCableGlowRenderType,
                    chargedCableCoreRenderType,
                    chargedCableGlowRenderType
            );
            renderRemoteSideCable(
                    remotePlayer,
                    poseStack,
                    multiBuffer,
                    entry.state().right(),
                    true,
                    partialTick,
                    normalCableCoreRenderType,
                    normalCableGlowRenderType,
                    chargedCableCoreRenderType,
                    chargedCableGlowRenderType
            );
            GrabpackFirstPersonRenderer.renderRemoteActiveHandsInWorld(
                    remotePlayer,
                    poseStack,
                    multiBuffer,
                    partialTick,
                    toRemoteSideRenderState(entry.state().left(), false),
                    toRemoteSideRenderState(entry.state().right(), true)
            );
        }
    }

    private static void renderMobGrabpackVisuals(
            Minecraft minecraft,
            LocalPlayer localPlayer,
            PoseStack poseStack,
            MultiBufferSource multiBuffer,
            float partialTick,
            RenderType normalCableCoreRenderType,
            RenderType normalCableGlowRenderType,
            RenderType chargedCableCoreRenderType,
            RenderType chargedCableGlowRenderType
    ) {
        AABB renderBounds = localPlayer.m_20191_().m_82400_(128.0D);
        GrabpackVisualState.Side inactive = GrabpackVisualState.Side.inactive();
        for (AbstractGrabpackPlayerEntity mob : minecraft.f_91073_.m_45976_(AbstractGrabpackPlayerEntity.class, renderBounds)) {
            if (!mob.m_6084_() || mob.m_20145_()) {
                continue;
            }

            // Mobs draw only the right cable. The left hand is passed as an inactive side with a
            // null module.
            GrabpackVisualState.Side rightVisual = mob.getRightVisualSide();
            if (!rightVisual.active()) {
                continue;
            }

            Vec3 origin = mobLauncherOrigin(mob, true, partialTick);
            Vec3 endpoint = rightVisual.prevEndpoint().m_165921_(rightVisual.endpoint(), partialTick);

            List<Vec3> renderCablePoints = buildRemoteRenderCablePoints(origin, rightVisual, endpoint);
            java.util.ArrayList<Vector3f> points = new java.util.ArrayList<>(renderCablePoints.size());
            for (Vec3 point : renderCablePoints) {
                points.add(new Vector3f((float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_));
            }

            renderVisibleCable(
                    poseStack,
                    multiBuffer,
                    points,
                    rightVisual.charged(),
                    normalCableCoreRenderType,
                    normalCableGlowRenderType,
                    chargedCableCoreRenderType,
                    chargedCableGlowRenderType
            );

            GrabpackFirstPersonRenderer.renderEntityActiveHandsInWorld(
                    mob,
                    poseStack,
                    multiBuffer,
                    partialTick,
                    null,
                    mob.getRightVisualModule(),
                    toRemoteSideRenderState(inactive, false),
                    toRemoteSideRenderState(rightVisual, true)
            );
        }
    }

    private static void renderRemoteSideCable(
            Player player,
            PoseStack poseStack,
            MultiBufferSource multiBuffer,
            GrabpackVisualState.Side side,
            boolean rightSide,
            float partialTick,
            RenderType normalCableCoreRenderType,
            RenderType normalCableGlowRenderType,
            RenderType chargedCableCoreRenderType,
            RenderType chargedCableGlowRenderType
    ) {
        // A missing or inactive side draws nothing.
        if (side == null || !side.active()) {
            return;
        }

        Vec3 origin = launcherOrigin(player, rightSide, partialTick);
        Vec3 endpoint = side.prevEndpoint().m_165921_(side.endpoint(), partialTick);

        List<Vec3> renderCablePoints = buildRemoteRenderCablePoints(origin, side, endpoint);
        java.util.ArrayList<Vector3f> points = new java.util.ArrayList<>(renderCablePoints.size());
        for (Vec3 point : renderCablePoints) {
            points.add(new Vector3f((float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_));
        }

        renderVisibleCable(
                poseStack,
                multiBuffer,
                points,
                side.charged(),
                normalCableCoreRenderType,
                normalCableGlowRenderType,
                chargedCableCoreRenderType,
                chargedCableGlowRenderType
        );
    }

    private static void renderVisibleCable(
            PoseStack poseStack,
            MultiBufferSource multiBuffer,
            java.util.List<Vector3f> points,
            boolean charged,
            RenderType normalCableCoreRenderType,
            RenderType normalCableGlowRenderType,
            RenderType chargedCableCoreRenderType,
            RenderType chargedCableGlowRenderType
    ) {
        // A cable needs at least two points to form a segment.
        if (points.size() < 2) {
            return;
        }

        int glowColor = charged ? CHARGED_CABLE_GLOW_COLOR : NORMAL_CABLE_GLOW_COLOR;
        int coreColor = charged ? CHARGED_CABLE_CORE_COLOR : NORMAL_CABLE_CORE_COLOR;
        int glowAlpha = charged ? CHARGED_CABLE_GLOW_ALPHA : NORMAL_CABLE_GLOW_ALPHA;
        int coreAlpha = charged ? CHARGED_CABLE_CORE_ALPHA : NORMAL_CABLE_CORE_ALPHA;
        int edgeLightColor = charged ? CHARGED_CABLE_EDGE_LIGHT_COLOR : NORMAL_CABLE_EDGE_LIGHT_COLOR;
        int edgeDarkColor = charged ? CHARGED_CABLE_EDGE_DARK_COLOR : NORMAL_CABLE_EDGE_DARK_COLOR;

        RenderType cableCoreRenderType = charged ? chargedCableCoreRenderType : normalCableCoreRenderType;
        RenderType cableGlowRenderType = charged ? chargedCableGlowRenderType : normalCableGlowRenderType;

        if (glowAlpha > 0) {
            GrabpackCableRenderer.renderSquareCable(
                    poseStack,
                    multiBuffer.m_6299_(cableGlowRenderType),
                    points,
                    CABLE_GLOW_HALF_SIZE * GrabpackRenderSettings.getCableThickness(),
                    CABLE_PACKED_LIGHT,
                    (glowColor >> 16) & 255,
                    (glowColor >> 8) & 255,
                    glowColor & 255,
                    glowAlpha,
                    edgeLightColor,
                    edgeDarkColor
            );
        }

        // The core width is 0.078 times the thickness setting and is always drawn once there are
        // enough points.
        GrabpackCableRenderer.renderSquareCable(
                poseStack,
                multiBuffer.m_6299_(cableCoreRenderType),
                points,
                CABLE_CORE_HALF_SIZE * GrabpackRenderSettings.getCableThickness(),
                CABLE_PACKED_LIGHT,
                (coreColor >> 16) & 255,
                (coreColor >> 8) & 255,
                coreColor & 255,
                coreAlpha,
                edgeLightColor,
                edgeDarkColor
        );
    }

    private static java.util.List<Vec3> buildRemoteRenderCablePoints(
            Vec3 origin,
            GrabpackVisualState.Side side,
            Vec3 endpoint
    ) {
        // The path is the launcher origin, then the bend points in order, then the endpoint, so at
        // least two points reach simplifyCablePath.
        java.util.ArrayList<Vec3> points = new java.util.ArrayList<>();
        points.add(origin);
        for (Vec3 bendPoint : side.bendPoints()) {
            points.add(bendPoint);
        }
        points.add(endpoint);
        return simplifyCablePath(points);
    }

    private static Vec3 mobLauncherOrigin(LivingEntity entity, boolean rightSide, float partialTick) {
        // Yaw is interpolated between the previous and current body yaw, and forward is (-sin, 0,
        // cos) of it. Each fallback below keeps forward and right as non-zero unit vectors in the
        // horizontal plane, ending at +Z and +X.
        float bodyYaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        float yawRadians = bodyYaw * ((float) Math.PI / 180.0F);
        Vec3 forward = new Vec3(-Mth.m_14031_(yawRadians), 0.0D, Mth.m_14089_(yawRadians));
        if (forward.m_82556_() < 1.0E-6D) {
            forward = entity.m_20252_(partialTick);
        }

        forward = new Vec3(forward.f_82479_, 0.0D, forward.f_82481_);
        if (forward.m_82556_() < 1.0E-6D) {
            forward = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            forward = forward.m_82541_();
        }

        Vec3 right = forward.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        if (right.m_82556_() < 1.0E-6D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            right = right.m_82541_();
        }

        // The origin is 70% of entity height up, 0.34 to the side, 0.06 down and 0.18 forward. For
        // a height of 1.8 it sits 1.20 above the feet.
        double sideOffset = rightSide ? 0.34D : -0.34D;
        Vec3 harness = entity.m_20318_(partialTick).m_82520_(0.0D, entity.m_20206_() * 0.7D, 0.0D);
        return harness.m_82549_(right.m_82490_(sideOffset))
                .m_82549_(new Vec3(0.0D, -0.06D, 0.0D))
                .m_82549_(forward.m_82490_(0.18D));
    }

    private static void renderRightFlashlightBeam(
            LocalPlayer player,
            Camera camera,
            PoseStack poseStack,
            VertexConsumer consumer,
            float partialTick
    ) {
        // A holstered grabpack hides the beam only while one is equipped. Without a grabpack, only
        // the light state and canUseRightLight decide.
        if ((hasEquippedGrabpack(player) && isHolstered()) || !isRightLightOn() || !canUseRightLight(player)) {
            return;
        }

        // The phase is clamped to 0..1, and an almost-zero phase draws nothing at all.
        float phase = Mth.m_14036_(getRightLightAnimationPhase(), 0.0F, 1.0F);
        if (phase <= 0.001F) {
            return;
        }

        Vec3 origin = blacklightOn
                ? GrabpackFirstPersonRenderer.getGlowbyLightOrigin(player, partialTick)
                : GrabpackFirstPersonRenderer.getLauncherLightOrigin(player, partialTick);
        Vec3 forward = player.m_20252_(partialTick).m_82541_();
        BlockHitResult flashlightHit = player.m_9236_().m_45547_(new ClipContext(
                origin,
                origin.m_82549_(forward.m_82490_(FLASHLIGHT_REACH)),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        ));
        // A block hit is pushed 0.03 out along the hit face's normal, so the spot sits just off
        // the surface. With no hit, the beam runs the full 16 blocks.
        Vec3 end = flashlightHit.m_6662_() == HitResult.Type.BLOCK
                ? flashlightHit.m_82450_().m_82549_(Vec3.m_82528_(flashlightHit.m_82434_().m_122436_()).m_82490_(0.03D))
                : origin.m_82549_(forward.m_82490_(FLASHLIGHT_REACH));

        Vec3 right = forward.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        // Looking straight up or down makes forward x up nearly zero, so the negated camera vector
        // is used as the right axis instead.
        if (right.m_82556_() < 0.0001D) {
            right = new Vec3(camera.m_252775_().x, camera.m_252775_().y, camera.m_252775_().z).m_82490_(-1.0D);
        }
        right = right.m_82541_();
        Vec3 up = right.m_82537_(forward).m_82541_();

        // With phase in 0..1, the near half-width grows from 0.025 to 0.04, the far half-width
        // from 1.28 to 1.94 and alpha from 0.12 to 0.28.
        float nearHalf = 0.025F + phase * 0.015F;
        float farHalf = 1.28F + phase * 0.66F;
        float coreNearHalf = nearHalf * 0.42F;
        float coreFarHalf = farHalf * 0.42F;
        float alpha = 0.12F + phase * 0.16F;
        int beamPlaneCount = 10;

        // Planes rotated around the beam axis form a cone-like volume.
        for (int i = 0; i < beamPlaneCount; i++) {
            // Angles step by pi/10 over only half a turn, because a plane through the beam axis
            // already covers both opposite directions. The first two planes are stronger and wider
            // than the rest.
            float angle = (float) (Math.PI * (double) i / (double) beamPlaneCount);
            float cos = Mth.m_14089_(angle);
            float sin = Mth.m_14031_(angle);
            Vec3 axis = right.m_82490_(cos).m_82549_(up.m_82490_(sin)).m_82541_();
            float planeAlpha = i < 2 ? alpha * 0.94F : alpha * 0.58F;
            float planeNearHalf = i < 2 ? nearHalf : nearHalf * 0.88F;
            float planeFarHalf = i < 2 ? farHalf : farHalf * 0.92F;
            renderBeamPlane(poseStack, consumer, origin, end, axis, planeNearHalf, planeFarHalf, planeAlpha);
        }

        renderBeamPlane(poseStack, consumer, origin, end, right, coreNearHalf, coreFarHalf, alpha);
        renderBeamPlane(poseStack, consumer, origin, end, up, coreNearHalf * 0.9F, coreFarHalf * 0.92F, alpha * 0.94F);
        renderFlashlightSpot(
                poseStack,
                consumer,
                end,
                flashlightHit.m_6662_() == HitResult.Type.BLOCK
                        ? Vec3.m_82528_(flashlightHit.m_82434_().m_122436_())
                        : forward.m_82490_(-1.0D),
                right,
                up,
                1.02F + phase * 0.34F,
                alpha
        );
        renderFlashlightSpot(
                poseStack,
                consumer,
                end,
                flashlightHit.m_6662_() == HitResult.Type.BLOCK
                        ? Vec3.m_82528_(flashlightHit.m_82434_().m_122436_())
                        : forward.m_82490_(-1.0D),
                right,
                up,
                0.54F + phase * 0.18F,
                alpha
        );
    }

    private static void renderFlashlightSpot(
            PoseStack poseStack,
            VertexConsumer consumer,
            Vec3 center,
            Vec3 normal,
            Vec3 fallbackRight,
            Vec3 fallbackUp,
            float radius,
            float alpha
    ) {
        Vec3 n = normal.m_82541_();
        // When the face normal is close to vertical, the world up vector would give a near-zero
        // cross product, so the beam's right vector is used as the tangent instead; the length
        // check below catches any remaining degenerate case.
        Vec3 tangent = Math.abs(n.f_82480_) > 0.85D
                ? fallbackRight
                : new Vec3(0.0D, 1.0D, 0.0D).m_82537_(n);
        if (tangent.m_82556_() < 0.00001D) {
            tangent = fallbackRight;
        }
        tangent = tangent.m_82541_();
        Vec3 bitangent = n.m_82537_(tangent).m_82541_();

        Vec3 a = center.m_82549_(tangent.m_82490_(radius)).m_82549_(bitangent.m_82490_(radius));
        Vec3 b = center.m_82546_(tangent.m_82490_(radius)).m_82549_(bitangent.m_82490_(radius));
        Vec3 c = center.m_82546_(tangent.m_82490_(radius)).m_82546_(bitangent.m_82490_(radius));
        Vec3 d = center.m_82549_(tangent.m_82490_(radius)).m_82546_(bitangent.m_82490_(radius));

        // Each quad is emitted twice with opposite winding so it shows from both sides. The near
        // edge keeps full alpha and the far edge drops to 8%, giving a soft gradient across the
        // spot.
        addBeamVertex(poseStack, consumer, a, 1.0F, 0.0F, alpha);
        addBeamVertex(poseStack, consumer, b, 0.0F, 0.0F, alpha);
        addBeamVertex(poseStack, consumer, c, 0.0F, 1.0F, alpha * 0.08F);
        addBeamVertex(poseStack, consumer, d, 1.0F, 1.0F, alpha * 0.08F);

        addBeamVertex(poseStack, consumer, a, 1.0F, 0.0F, alpha);
        addBeamVertex(poseStack, consumer, d, 1.0F, 1.0F, alpha * 0.08F);
        addBeamVertex(poseStack, consumer, c, 0.0F, 1.0F, alpha * 0.08F);
        addBeamVertex(poseStack, consumer, b, 0.0F, 0.0F, alpha);
    }

    private static void renderBeamPlane(
            PoseStack poseStack,
            VertexConsumer consumer,
            Vec3 origin,
            Vec3 end,
            Vec3 axis,
            float nearHalf,
            float farHalf,
            float alpha
    ) {
        Vec3 originA = origin.m_82549_(axis.m_82490_(nearHalf));
        Vec3 originB = origin.m_82546_(axis.m_82490_(nearHalf));
        Vec3 endA = end.m_82549_(axis.m_82490_(farHalf));
        Vec3 endB = end.m_82546_(axis.m_82490_(farHalf));

        // Same two-sided quad as the spot: alpha is full at the origin and 0 at the end, so every
        // plane fades out along the beam.
        addBeamVertex(poseStack, consumer, originA, 1.0F, 0.0F, alpha);
        addBeamVertex(poseStack, consumer, originB, 0.0F, 0.0F, alpha);
        addBeamVertex(poseStack, consumer, endB, 0.0F, 1.0F, 0.0F);
        addBeamVertex(poseStack, consumer, endA, 1.0F, 1.0F, 0.0F);

        addBeamVertex(poseStack, consumer, originA, 1.0F, 0.0F, alpha);
        addBeamVertex(poseStack, consumer, endA, 1.0F, 1.0F, 0.0F);
        addBeamVertex(poseStack, consumer, endB, 0.0F, 1.0F, 0.0F);
        addBeamVertex(poseStack, consumer, originB, 0.0F, 0.0F, alpha);
    }

    private static void addBeamVertex(
            PoseStack poseStack,
            VertexConsumer consumer,
            Vec3 position,
            float u,
            float v,
            float alpha
    ) {
        // Blacklight tints the beam blue-violet and cuts its alpha to 62%. Otherwise the beam is
        // near-white.
        float red = blacklightOn ? 0.36F : 1.0F;
        float green = blacklightOn ? 0.32F : 1.0F;
        float blue = blacklightOn ? 0.95F : 0.94F;
        float adjustedAlpha = blacklightOn ? alpha * 0.62F : alpha;

        consumer
                .m_252986_(poseStack.m_85850_().m_252922_(), (float) position.f_82479_, (float) position.f_82480_, (float) position.f_82481_)
                .m_85950_(red, green, blue, adjustedAlpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_5601_(0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    /**
     * Each pass either removes one redundant anchor or inserts one, then starts over on the new
     * list. Anchors stay ordered from origin to endpoint. The loop ends after a pass with no
     * change, or after at most 161 passes. A non-finite end drops every anchor, because no segment
     * can be tested.
     */
    private static void updateCableWraps(Level level, SideState side, Vec3 origin, Vec3 endpoint) {
        if (!isFinite(origin) || !isFinite(endpoint)) {
            clearWrapAnchors(side);
            return;
        }

        int passCount = 0;
        boolean changed;
        do {
            changed = false;

            // Pruning runs before insertion. A removal goes straight to the loop test, so it
            // counts as a pass, and the next pass rebuilds the segment list.
            if (cleanupRedundantWrapAnchors(level, side, origin, endpoint)) {
                changed = true;
                continue;
            }

            // Segment i runs from anchor i-1 to anchor i. So the previous anchor is at index i-1,
            // the next is at index i, and inserting at i puts the new anchor between them.
            List<Vec3> segmentPoints = new ArrayList<>();
            segmentPoints.add(origin);
            for (WrapAnchor anchor : side.wrapAnchors) {
                segmentPoints.add(anchor.point());
            }
            segmentPoints.add(endpoint);

            // Insert at most one new anchor per pass, on the first obstructed segment.
            for (int segmentIndex = 0; segmentIndex < segmentPoints.size() - 1
                    && side.wrapAnchors.size() < MAX_WRAP_ANCHORS; segmentIndex++) {
                Vec3 segmentStart = segmentPoints.get(segmentIndex);
                Vec3 segmentEnd = segmentPoints.get(segmentIndex + 1);
                if (segmentStart.m_82557_(segmentEnd) < 1.0e-6) {
                    continue;
                }

                BlockHitResult hit = clipCable(level, segmentStart, segmentEnd);
                // A hit within the 0.0016 tolerance of the segment end counts as reaching it,
                // because ends often sit on a block surface.
                if (hit.m_6662_() != HitResult.Type.BLOCK
                        || hit.m_82450_().m_82557_(segmentEnd) < WRAP_HIT_ENDPOINT_EPSILON_SQR) {
                    continue;
                }

                WrapAnchor previousAnchor = segmentIndex > 0 ? side.wrapAnchors.get(segmentIndex - 1) : null;
                WrapAnchor anchor = selectWrapAnchor(level, segmentStart, segmentEnd, hit, previousAnchor);
                if (anchor == null) {
                    continue;
                }

                WrapAnchor nextAnchor = segmentIndex < side.wrapAnchors.size()
                        ? side.wrapAnchors.get(segmentIndex)
                        : null;
                boolean duplicatesPrevious = previousAnchor != null
                        && previousAnchor.blockPos().equals(anchor.blockPos())
                        && previousAnchor.face() == anchor.face()
                        && previousAnchor.point().m_82557_(anchor.point()) < WRAP_POINT_EPSILON;
                boolean duplicatesNext = nextAnchor != null
                        && nextAnchor.blockPos().equals(anchor.blockPos())
                        && nextAnchor.face() == anchor.face()
                        && nextAnchor.point().m_82557_(anchor.point()) < WRAP_POINT_EPSILON;
                if (duplicatesPrevious || duplicatesNext) {
                    continue;
                }

                if (!shouldAcceptWrapAnchor(level, side, segmentIndex, segmentStart, segmentEnd, anchor,
                        previousAnchor, nextAnchor)) {
                    continue;
                }
                addWrapAnchor(side, segmentIndex, anchor);
                changed = true;
                // Stop after one insertion, because every later segment index has shifted.
                break;
            }
        } while (changed && passCount++ < MAX_WRAP_RECALCULATION_PASSES);
    }

    /**
     * Removes at most one anchor and reports whether it did. A negative index from the pruner
     * means nothing can be removed.
     */
    private static boolean cleanupRedundantWrapAnchors(Level level, SideState side, Vec3 origin, Vec3 endpoint) {
        int index = CablePathPruner.removableBend(
                side.wrapAnchors.size(), i -> side.wrapAnchors.get(i).point(), origin, endpoint,
                i -> side.wrapAnchors.get(i).winding(),
                i -> level.m_8055_(side.wrapAnchors.get(i).blockPos()).m_60812_(
                        level, side.wrapAnchors.get(i).blockPos()).m_83281_(),
                (from, to) -> isCableSegmentReusable(level, from, to));
        if (index >= 0) {
            removeWrapAnchor(side, index);
            return true;
        }
        return false;
    }

    private static boolean shouldAcceptWrapAnchor(Level level, SideState side, int insertIndex, Vec3 segmentStart,
                                                  Vec3 segmentEnd, WrapAnchor anchor, WrapAnchor previousAnchor,
                                                  WrapAnchor nextAnchor) {
        double startDistance = segmentStart.m_82554_(anchor.point());
        double endDistance = anchor.point().m_82554_(segmentEnd);
        // Anchors this close to either segment end would leave a leg too short to matter.
        if (startDistance < WRAP_MIN_ANCHOR_SPACING || endDistance < WRAP_MIN_ANCHOR_SPACING) {
            return false;
        }

        // At most 8 anchors may share one block.
        if (countWrapsOnBlock(side.wrapAnchors, anchor.blockPos()) >= MAX_WRAPS_PER_BLOCK) {
            return false;
        }

        // Reject bends that are almost straight.
        Vec3 incoming = anchor.point().m_82546_(segmentStart);
        Vec3 outgoing = segmentEnd.m_82546_(anchor.point());
        if (incoming.m_82556_() > 1.0e-6 && outgoing.m_82556_() > 1.0e-6) {
            double dot = incoming.m_82541_().m_82526_(outgoing.m_82541_());
            // A dot above 0.9976 means a bend of under about 4 degrees, which adds an anchor
            // without visibly changing the path.
            if (dot > WRAP_MAX_STRAIGHT_THROUGH_DOT) {
                return false;
            }
        }

        // Tangents within about 10 degrees on the same block mean the same edge, so the anchor
        // would stack on it.
        if (previousAnchor != null && previousAnchor.blockPos().equals(anchor.blockPos())
                && previousAnchor.tangent().m_82526_(anchor.tangent()) > 0.985) {
            return false;
        }

        if (nextAnchor != null && nextAnchor.blockPos().equals(anchor.blockPos())
                && nextAnchor.tangent().m_82526_(anchor.tangent()) > 0.985) {
            return false;
        }

        // Unlike the duplicate check in the update loop, this one ignores block and face and
        // rejects any anchor nearly on top of a neighbour.
        if (insertIndex > 0
                && side.wrapAnchors.get(insertIndex - 1).point().m_82557_(anchor.point()) < WRAP_POINT_EPSILON) {
            return false;
        }
        if (insertIndex < side.wrapAnchors.size()
                && side.wrapAnchors.get(insertIndex).point().m_82557_(anchor.point()) < WRAP_POINT_EPSILON) {
            return false;
        }

        // The first leg may end on the anchor's own block, so a hit within 0.0025 of the anchor
        // point is allowed.
        BlockHitResult firstLeg = clipCable(level, segmentStart, anchor.point());
        if (firstLeg.m_6662_() == HitResult.Type.BLOCK
                && firstLeg.m_82450_().m_82557_(anchor.point()) > 0.0025) {
            return false;
        }

        // Only a block at the anchor's own position rejects the second leg, since the cable would
        // then pass through it. A hit on any other block is left for a later pass to wrap.
        BlockHitResult secondLeg = clipCable(level, anchor.point(), segmentEnd);
        if (secondLeg.m_6662_() == HitResult.Type.BLOCK
                && secondLeg.m_82450_().m_82557_(segmentEnd) > WRAP_HIT_ENDPOINT_EPSILON_SQR
                && secondLeg.m_82425_().equals(anchor.blockPos())) {
            return false;
        }

        return true;
    }

    private static int countWrapsOnBlock(List<WrapAnchor> anchors, BlockPos blockPos) {
        int count = 0;
        for (WrapAnchor anchor : anchors) {
            if (anchor.blockPos().equals(blockPos)) {
                count++;
            }
        }
        return count;
    }

    private static List<Vec3> buildRenderCablePoints(Vec3 origin, SideState side, Vec3 endpoint) {
        List<Vec3> rawPoints = buildCableRenderControlPoints(origin, side, endpoint);
        // While launching or retracting with no anchors, the cable is drawn straight, with no sag
        // or sway.
        if ((side.launching || side.retracting) && side.wrapAnchors.isEmpty()) {
            return simplifyCablePath(rawPoints);
        }

        List<Vec3> renderPoints = new ArrayList<>();
        renderPoints.add(rawPoints.get(0));

        // Spread the extra visual length over the segments in proportion to their length.
        double rawLength = computePointPathLength(rawPoints);
        // Example: a raw length of 4.0 and a visual length of 4.02 give 0.02 of slack. Segments of
        // 1.0 and 3.0 then get 0.005 and 0.015.
        double availableSlack = Math.max(0.0, side.visualCableLength - rawLength);
        for (int i = 0; i < rawPoints.size() - 1; i++) {
            Vec3 from = rawPoints.get(i);
            Vec3 to = rawPoints.get(i + 1);
            double segmentDistance = from.m_82554_(to);
            double segmentSlack = rawLength > 1.0e-6 ? availableSlack * (segmentDistance / rawLength) : 0.0;
            appendPhysicalCableSegment(renderPoints, from, to, segmentSlack, side.cableSway, side.retracting);
            renderPoints.add(to);
        }

        return simplifyCablePath(renderPoints);
    }

    private static List<Vec3> buildCableRenderControlPoints(Vec3 origin, SideState side, Vec3 endpoint) {
        List<Vec3> rawPoints = new ArrayList<>();
        rawPoints.add(origin);
        for (WrapAnchor anchor : side.wrapAnchors) {
            rawPoints.add(anchor.point());
        }
        rawPoints.add(endpoint);
        return rawPoints;
    }

    private static void tickCableVisualState(LocalPlayer player, SideState side, Vec3 origin) {
        if (!side.active || !isFinite(origin) || !isFinite(side.endpoint)) {
            side.visualCableLength = 0.0;
            side.cableSway = Vec3.f_82478_;
            side.previousOrigin = origin;
            return;
        }

        double pathLength = computeCablePathLength(side, origin, side.endpoint);
        if (pathLength <= 1.0e-6) {
            side.visualCableLength = pathLength;
            side.cableSway = Vec3.f_82478_;
            side.previousOrigin = origin;
            return;
        }

        if ((side.launching || side.retracting) && side.wrapAnchors.isEmpty()) {
            side.visualCableLength = pathLength;
            side.cableSway = Vec3.f_82478_;
            side.previousOrigin = origin;
            return;
        }

        // The blend is 0 at a path length of 0.9 and 1 at 2.4. For example, 1.65 gives 0.5.
        double shortCableBlend = Mth.m_14008_((pathLength - SHORT_CABLE_SWAY_BLEND_START) / 1.5, 0.0, 1.0);
        Vec3 cableVector = side.endpoint.m_82546_(origin);
        Vec3 cableDirection = cableVector.m_82556_() > 1.0e-6 ? cableVector.m_82541_() : Vec3.f_82478_;
        Vec3 endpointVelocity = side.endpoint.m_82546_(side.prevEndpoint);
        Vec3 originVelocity = side.previousOrigin.m_82556_() > 1.0e-6 ? origin.m_82546_(side.previousOrigin) : Vec3.f_82478_;
        Vec3 swayImpulse = endpointVelocity
                .m_82546_(cableDirection.m_82490_(endpointVelocity.m_82526_(cableDirection)))
                .m_82549_(originVelocity.m_82490_(0.55))
                .m_82549_(player.m_20184_().m_82490_(side.retracting ? 0.12 : 0.2));

        double swayResponseFactor = SHORT_CABLE_MIN_SWAY_FACTOR + (1.0 * shortCableBlend);
        double swayDamping = SHORT_CABLE_MIN_DAMPING + 0.30 * shortCableBlend;
        side.cableSway = side.cableSway.m_82490_(swayDamping)
                .m_82549_(swayImpulse.m_82490_(CABLE_SWAY_RESPONSE * swayResponseFactor));
        if (side.holdingHandle || side.holdingSurface) {
            side.cableSway = Vec3.f_82478_;
        }
        // Anchorless cables under 2.4, where the blend reaches full strength, never sway. The same
        // test zeroes their slack below.
        if (side.wrapAnchors.isEmpty() && pathLength < SHORT_CABLE_SWAY_BLEND_END) {
            side.cableSway = Vec3.f_82478_;
        } else if (pathLength < SHORT_CABLE_SWAY_BLEND_START) {
            side.cableSway = side.cableSway.m_82490_(0.35);
        }

        double desiredSlack = 0.0;
        if (side.launching) {
            double launchSlack = Math.min(CABLE_DYNAMIC_SLACK_MAX, endpointVelocity.m_82553_() * 0.05 + 0.015);
            desiredSlack += launchSlack * (SHORT_CABLE_SLACK_FACTOR + (0.96) * shortCableBlend);
        } else if (side.retracting) {
            desiredSlack += 0.004;
        } else if (side.holdingHandle) {
            Vec3 harnessPos = player.m_20182_().m_82520_(0.0, player.m_20206_() * 0.60, 0.0);
            desiredSlack += 0.006 + Math.min(0.015, Math.max(0.0, side.handleRopeLength - harnessPos.m_82554_(side.endpoint)) * 0.04);
        } else if (side.holdingSurface) {
            desiredSlack += side.magnetSurface ? 0.004 : 0.006;
        } else if (side.holdingItem || side.holdingLever || side.scanningScanner || side.holdingPowerSocket) {
            desiredSlack += 0.012;
        } else {
            desiredSlack += Math.min(CABLE_DYNAMIC_SLACK_MAX, player.m_20184_().m_165924_() * 0.03 + endpointVelocity.m_82553_() * 0.05);
        }

        if (side.wrapAnchors.isEmpty() && pathLength < SHORT_CABLE_SWAY_BLEND_END) {
            desiredSlack = 0.0;
        }

        double targetLength = pathLength + Math.min(desiredSlack, CABLE_DYNAMIC_SLACK_MAX);
        // Raising the length first means a shortening path never draws shorter than the real path.
        if (side.visualCableLength < pathLength) {
            side.visualCableLength = pathLength;
        }

        double smooth = side.retracting ? CABLE_RETRACT_SLACK_SMOOTH : CABLE_SLACK_SMOOTH;
        side.visualCableLength = Mth.m_14139_(smooth, side.visualCableLength, targetLength);
        // Slack is capped at 0.026 both in targetLength and here, so the visual length stays
        // within pathLength and pathLength + 0.026.
        side.visualCableLength = Mth.m_14008_(side.visualCableLength, pathLength, pathLength + CABLE_DYNAMIC_SLACK_MAX);
        side.previousOrigin = origin;
    }

    private static double computePointPathLength(List<Vec3> points) {
        double length = 0.0;
        for (int i = 0; i < points.size() - 1; i++) {
            length += points.get(i).m_82554_(points.get(i + 1));
        }
        return length;
    }

    private static double computeCablePathLength(Vec3 origin, List<WrapAnchor> anchors, Vec3 endpoint) {
        double length = 0.0;
        Vec3 previous = origin;
        for (WrapAnchor anchor : anchors) {
            length += previous.m_82554_(anchor.point());
            previous = anchor.point();
        }
        return length + previous.m_82554_(endpoint);
    }

    /**
     * The cache is valid only while wrapRevision matches and both ends are within 1.0e-8. Every
     * change to the anchor list must bump wrapRevision or reset cachedPathRevision.
     */
    private static double computeCablePathLength(SideState side, Vec3 origin, Vec3 endpoint) {
        if (side.cachedPathRevision == side.wrapRevision
                && side.cachedPathOrigin.m_82557_(origin) <= PATH_LENGTH_CACHE_EPSILON
                && side.cachedPathEndpoint.m_82557_(endpoint) <= PATH_LENGTH_CACHE_EPSILON) {
            return side.cachedPathLength;
        }

        double length = computeCablePathLength(origin, side.wrapAnchors, endpoint);
        side.cachedPathOrigin = origin;
        side.cachedPathEndpoint = endpoint;
        side.cachedPathLength = length;
        side.cachedPathRevision = side.wrapRevision;
        return length;
    }

    /**
     * The cache is invalidated even when the list is already empty.
     */
    private static void clearWrapAnchors(SideState side) {
        if (side.wrapAnchors.isEmpty()) {
            side.cachedPathRevision = -1;
            return;
        }
        side.wrapAnchors.clear();
        side.wrapRevision++;
        side.cachedPathRevision = -1;
    }

    private static void addWrapAnchor(SideState side, int index, WrapAnchor anchor) {
        side.wrapAnchors.add(index, anchor);
        side.wrapRevision++;
        side.cachedPathRevision = -1;
    }

    private static void removeWrapAnchor(SideState side, int index) {
        side.wrapAnchors.remove(index);
        side.wrapRevision++;
        side.cachedPathRevision = -1;
    }

    /**
     * Adds only the interior points. The caller adds both ends, so a segment that yields one piece
     * adds nothing.
     */
    private static void appendPhysicalCableSegment(List<Vec3> out, Vec3 from, Vec3 to, double slack, Vec3 sway, boolean retracting) {
        double distance = from.m_82554_(to);
        int pieces = Math.max(1, Mth.m_14165_(distance / CABLE_RENDER_STEP));
        if (pieces <= 1 || distance <= 1.0e-6) {
            return;
        }

        Vec3 direction = to.m_82546_(from).m_82541_();
        Vec3 gravity = new Vec3(0.0, -1.0, 0.0);
        Vec3 sagAxis = gravity.m_82546_(direction.m_82490_(gravity.m_82526_(direction)));
        if (sagAxis.m_82556_() <= 1.0e-6) {
            // A vertical cable has no sideways gravity part, so the x axis is used instead.
            Vec3 fallbackAxis = new Vec3(1.0, 0.0, 0.0);
            sagAxis = fallbackAxis.m_82546_(direction.m_82490_(direction.f_82479_));
        }
        sagAxis = sagAxis.m_82556_() > 1.0e-6 ? sagAxis.m_82541_() : Vec3.f_82478_;

        Vec3 swayAxis = sway.m_82546_(direction.m_82490_(sway.m_82526_(direction)));
        double swayStrength = swayAxis.m_82553_();
        swayAxis = swayStrength > 1.0e-6 ? swayAxis.m_82490_(1.0 / swayStrength) : Vec3.f_82478_;
        // Sag is capped at 1.8% of the segment length, and sway at 2%.
        double sagAmount = Math.min(distance * CABLE_SEGMENT_MAX_SAG_RATIO, slack * (retracting ? 0.12 : 0.28));
        double swayAmount = Math.min(distance * CABLE_SEGMENT_MAX_SWAY_RATIO, swayStrength * (retracting ? 0.030 : 0.060) + slack * 0.040);

        for (int i = 1; i < pieces; i++) {
            double t = (double) i / pieces;
            // The arch is 0 at both ends, so the bent points meet the fixed ends. Sag uses the
            // arch squared.
            double arch = Math.sin(Math.PI * t);
            Vec3 point = from.m_165921_(to, t);
            if (sagAxis.m_82556_() > 1.0e-6 && sagAmount > 1.0e-5) {
                point = point.m_82549_(sagAxis.m_82490_(sagAmount * arch * arch));
            }
            if (swayAxis.m_82556_() > 1.0e-6 && swayAmount > 1.0e-5) {
                // cos(2πt − π/2) equals sin(2πt). Multiplied by the arch, it bends one way in the
                // first half and the other way in the second.
                double swayProfile = Math.cos(Math.PI * 2.0 * t - (Math.PI / 2.0)) * arch;
                point = point.m_82549_(swayAxis.m_82490_(swayAmount * swayProfile));
            }
            out.add(point);
        }
    }

    /**
     * This uses the same 0.0016 end tolerance as the insertion loop, so a segment that loop treats
     * as clear is also reusable here.
     */
    private static boolean isCableSegmentReusable(Level level, Vec3 from, Vec3 to) {
        if (from.m_82557_(to) < 1.0e-6) {
            return true;
        }
        BlockHitResult hit = clipCable(level, from, to);
        return hit.m_6662_() != HitResult.Type.BLOCK
                || hit.m_82450_().m_82557_(to) < WRAP_HIT_ENDPOINT_EPSILON_SQR;
    }

    private static BlockHitResult clipCable(Level level, Vec3 from, Vec3 to) {
        if (from.m_82557_(to) < 1.0e-6) {
            // Near-zero segments skip the ray and return a result built at `to`.
            return BlockHitResult.m_82426_(to, Direction.UP, BlockPos.m_274446_(to));
        }
        // Start slightly along the segment so the ray does not hit the block it leaves from.
        Vec3 direction = to.m_82546_(from).m_82541_();
        // The shift is 0.01, or a quarter of the segment if that is shorter, so the shifted start
        // never passes `to`.
        Vec3 shiftedFrom = from.m_82549_(direction.m_82490_(Math.min(CABLE_RAY_START_EPSILON, from.m_82554_(to) * 0.25)));
        BlockHitResult ordinary = level.m_45547_(new ClipContext(shiftedFrom, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
        return TowerCableCollision.clip(level, shiftedFrom, to, ordinary);
    }

    /**
     * The lowest score wins. The 1000 penalty for a blocked first leg and the 180 penalty for
     * turning against the previous tangent outweigh every bonus, so such candidates win only when
     * nothing better exists.
     */
    private static WrapAnchor selectWrapAnchor(Level level, Vec3 segmentStart, Vec3 endpoint, BlockHitResult hit, WrapAnchor previousAnchor) {
        List<WrapAnchorCandidate> candidates = collectFaceCornerCandidates(level, hit, endpoint);
        if (candidates.isEmpty()) {
            return null;
        }

        Vec3 hitLocation = hit.m_82450_();
        Vec3 toEnd = endpoint.m_82546_(hitLocation);
        Vec3 previousTangent = previousAnchor == null ? Vec3.f_82478_ : previousAnchor.tangent();
        double bestScore = Double.POSITIVE_INFINITY;
        WrapAnchor bestAnchor = null;

        // Lowest score wins.
        for (WrapAnchorCandidate candidate : candidates) {
            // Candidates almost on the previous anchor would give a zero-length segment.
            if (previousAnchor != null && candidate.point().m_82557_(previousAnchor.point()) < CABLE_CANDIDATE_REJECT_DISTANCE) {
                continue;
            }

            double score = candidate.point().m_82557_(endpoint);

            BlockHitResult firstLeg = clipCable(level, segmentStart, candidate.point());
            if (firstLeg.m_6662_() == HitResult.Type.BLOCK
                    && firstLeg.m_82450_().m_82557_(candidate.point()) > 0.0025) {
                score += 1000.0;
            }

            BlockHitResult secondLeg = clipCable(level, candidate.point(), endpoint);
            if (secondLeg.m_6662_() == HitResult.Type.BLOCK) {
                score += candidate.point().m_82557_(secondLeg.m_82450_()) * 2.4;
            }

            if (toEnd.m_82556_() > 1.0e-5) {
                score -= candidate.tangent().m_82526_(toEnd.m_82541_()) * 0.28;
            }

            if (previousTangent.m_82556_() > 1.0e-5) {
                double continuity = candidate.tangent().m_82526_(previousTangent);
                score -= Math.max(0.0, continuity) * 1.10;
                if (continuity < -0.15) {
                    score += WRAP_DIRECTION_FLIP_PENALTY;
                }
            }

            if (previousAnchor != null) {
                if (candidate.blockPos().equals(previousAnchor.blockPos())) {
                    score -= WRAP_SAME_BLOCK_CONTINUITY_BONUS;
                    if (candidate.face() != previousAnchor.face()) {
                        score -= WRAP_SAME_BLOCK_FACE_SWITCH_BONUS;
                    }
                    score -= previousAnchor.tangent().m_82537_(candidate.tangent()).m_82553_() * 0.65;
                }
                if (candidate.face() == previousAnchor.face()) {
                    score -= 0.45;
                }
            }

            if (score < bestScore) {
                bestScore = score;
                // Winding is computed only for the current best candidate, from its incoming and
                // outgoing legs. It is kept on the anchor for the pruner.
                Vec3 winding = candidate.point().m_82546_(segmentStart)
                        .m_82537_(endpoint.m_82546_(candidate.point()))
                        .m_82541_();
                bestAnchor = new WrapAnchor(candidate.blockPos(), candidate.face(), candidate.point(), candidate.normal(), candidate.tangent(), winding);
            }
        }

        return bestAnchor;
    }

    /**
     * Builds anchor points on the hit face of the box nearest the hit: corners, center, edge
     * midpoints and four points between center and corners. Each one is pushed out from the face
     * and away from the face center.
     */
    private static List<WrapAnchorCandidate> collectFaceCornerCandidates(Level level, BlockHitResult hit, Vec3 endpoint) {
        BlockPos blockPos = hit.m_82425_();
        Direction face = hit.m_82434_();
        Vec3 normal = Vec3.m_82528_(face.m_122436_());
        BlockState state = level.m_8055_(blockPos);
        VoxelShape shape = state.m_60812_(level, blockPos);
        // An empty collision shape is treated as the full unit cube, so get(0) below has a box in
        // that case.
        List<AABB> boxes = shape.m_83281_() ? List.of(new AABB(0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D)) : shape.m_83299_();
        Vec3 localHit = hit.m_82450_().m_82492_(blockPos.m_123341_(), blockPos.m_123342_(), blockPos.m_123343_());
        AABB bestBox = boxes.get(0);
        double bestDistance = Double.POSITIVE_INFINITY;
        for (AABB box : boxes) {
            // Per-axis distance from the hit to the box, 0 when the hit is inside on that axis.
            // Squared distances are compared, so no square root is needed.
            double dx = Math.max(Math.max(box.f_82288_ - localHit.f_82479_, 0.0D), localHit.f_82479_ - box.f_82291_);
            double dy = Math.max(Math.max(box.f_82289_ - localHit.f_82480_, 0.0D), localHit.f_82480_ - box.f_82292_);
            double dz = Math.max(Math.max(box.f_82290_ - localHit.f_82481_, 0.0D), localHit.f_82481_ - box.f_82293_);
            double distance = dx * dx + dy * dy + dz * dz;
            if (distance < bestDistance) {
                bestDistance = distance;
                bestBox = box;
            }
        }
        Vec3 faceCenterLocal = switch (face) {
            case DOWN  -> new Vec3((bestBox.f_82288_ + bestBox.f_82291_) * 0.5D, bestBox.f_82289_, (bestBox.f_82290_ + bestBox.f_82293_) * 0.5D);
            case UP    -> new Vec3((bestBox.f_82288_ + bestBox.f_82291_) * 0.5D, bestBox.f_82292_, (bestBox.f_82290_ + bestBox.f_82293_) * 0.5D);
            case NORTH -> new Vec3((bestBox.f_82288_ + bestBox.f_82291_) * 0.5D, (bestBox.f_82289_ + bestBox.f_82292_) * 0.5D, bestBox.f_82290_);
            case SOUTH -> new Vec3((bestBox.f_82288_ + bestBox.f_82291_) * 0.5D, (bestBox.f_82289_ + bestBox.f_82292_) * 0.5D, bestBox.f_82293_);
            case WEST  -> new Vec3(bestBox.f_82288_, (bestBox.f_82289_ + bestBox.f_82292_) * 0.5D, (bestBox.f_82290_ + bestBox.f_82293_) * 0.5D);
            case EAST  -> new Vec3(bestBox.f_82291_, (bestBox.f_82289_ + bestBox.f_82292_) * 0.5D, (bestBox.f_82290_ + bestBox.f_82293_) * 0.5D);
        };
        List<Vec3> faceCorners = switch (face) {
            case DOWN, UP -> List.of(
                new Vec3(bestBox.f_82288_, face == Direction.DOWN ? bestBox.f_82289_ : bestBox.f_82292_, bestBox.f_82290_),
                new Vec3(bestBox.f_82288_, face == Direction.DOWN ? bestBox.f_82289_ : bestBox.f_82292_, bestBox.f_82293_),
                new Vec3(bestBox.f_82291_, face == Direction.DOWN ? bestBox.f_82289_ : bestBox.f_82292_, bestBox.f_82290_),
                new Vec3(bestBox.f_82291_, face == Direction.DOWN ? bestBox.f_82289_ : bestBox.f_82292_, bestBox.f_82293_)
            );
            case NORTH, SOUTH -> List.of(
                new Vec3(bestBox.f_82288_, bestBox.f_82289_, face == Direction.NORTH ? bestBox.f_82290_ : bestBox.f_82293_),
                new Vec3(bestBox.f_82288_, bestBox.f_82292_, face == Direction.NORTH ? bestBox.f_82290_ : bestBox.f_82293_),
                new Vec3(bestBox.f_82291_, bestBox.f_82289_, face == Direction.NORTH ? bestBox.f_82290_ : bestBox.f_82293_),
                new Vec3(bestBox.f_82291_, bestBox.f_82292_, face == Direction.NORTH ? bestBox.f_82290_ : bestBox.f_82293_)
            );
            case WEST, EAST -> List.of(
                new Vec3(face == Direction.WEST ? bestBox.f_82288_ : bestBox.f_82291_, bestBox.f_82289_, bestBox.f_82290_),
                new Vec3(face == Direction.WEST ? bestBox.f_82288_ : bestBox.f_82291_, bestBox.f_82289_, bestBox.f_82293_),
                new Vec3(face == Direction.WEST ? bestBox.f_82288_ : bestBox.f_82291_, bestBox.f_82292_, bestBox.f_82290_),
                new Vec3(face == Direction.WEST ? bestBox.f_82288_ : bestBox.f_82291_, bestBox.f_82292_, bestBox.f_82293_)
            );
        };
        List<Vec3> faceEdgeMidpoints = switch (face) {
            case DOWN, UP -> List.of(
                new Vec3(bestBox.f_82288_, face == Direction.DOWN ? bestBox.f_82289_ : bestBox.f_82292_, (bestBox.f_82290_ + bestBox.f_82293_) * 0.5D),
                new Vec3(bestBox.f_82291_, face == Direction.DOWN ? bestBox.f_82289_ : bestBox.f_82292_, (bestBox.f_82290_ + bestBox.f_82293_) * 0.5D),
                new Vec3((bestBox.f_82288_ + bestBox.f_82291_) * 0.5D, face == Direction.DOWN ? bestBox.f_82289_ : bestBox.f_82292_, bestBox.f_82290_),
                new Vec3((bestBox.f_82288_ + bestBox.f_82291_) * 0.5D, face == Direction.DOWN ? bestBox.f_82289_ : bestBox.f_82292_, bestBox.f_82293_)
            );
            case NORTH, SOUTH -> List.of(
                new Vec3(bestBox.f_82288_, (bestBox.f_82289_ + bestBox.f_82292_) * 0.5D, face == Direction.NORTH ? bestBox.f_82290_ : bestBox.f_82293_),
                new Vec3(bestBox.f_82291_, (bestBox.f_82289_ + bestBox.f_82292_) * 0.5D, face == Direction.NORTH ? bestBox.f_82290_ : bestBox.f_82293_),
                new Vec3((bestBox.f_82288_ + bestBox.f_82291_) * 0.5D, bestBox.f_82289_, face == Direction.NORTH ? bestBox.f_82290_ : bestBox.f_82293_),
                new Vec3((bestBox.f_82288_ + bestBox.f_82291_) * 0.5D, bestBox.f_82292_, face == Direction.NORTH ? bestBox.f_82290_ : bestBox.f_82293_)
            );
            case WEST, EAST -> List.of(
                new Vec3(face == Direction.WEST ? bestBox.f_82288_ : bestBox.f_82291_, (bestBox.f_82289_ + bestBox.f_82292_) * 0.5D, bestBox.f_82290_),
                new Vec3(face == Direction.WEST ? bestBox.f_82288_ : bestBox.f_82291_, (bestBox.f_82289_ + bestBox.f_82292_) * 0.5D, bestBox.f_82293_),
                new Vec3(face == Direction.WEST ? bestBox.f_82288_ : bestBox.f_82291_, bestBox.f_82289_, (bestBox.f_82290_ + bestBox.f_82293_) * 0.5D),
                new Vec3(face == Direction.WEST ? bestBox.f_82288_ : bestBox.f_82291_, bestBox.f_82292_, (bestBox.f_82290_ + bestBox.f_82293_) * 0.5D)
            );
        };
        // The endpoint direction projected onto the face plane. The center sample has no direction
        // of its own and uses this instead.
        Vec3 fallbackTangent = endpoint.m_82546_(hit.m_82450_()).m_82546_(normal.m_82490_(endpoint.m_82546_(hit.m_82450_()).m_82526_(normal)));
        List<Vec3> faceSamples = new ArrayList<>(faceCorners);
        addDistinctFaceSample(faceSamples, faceCenterLocal);
        for (Vec3 edgeMidpoint : faceEdgeMidpoints) {
            addDistinctFaceSample(faceSamples, edgeMidpoint);
        }
        for (Vec3 corner : faceCorners) {
            // Extra samples 45% of the way from the center toward each corner.
            addDistinctFaceSample(faceSamples, faceCenterLocal.m_165921_(corner, 0.45D));
        }
        List<WrapAnchorCandidate> candidates = new ArrayList<>();
        for (Vec3 cornerLocal : faceSamples) {
            Vec3 tangent = cornerLocal.m_82546_(faceCenterLocal);
            if (tangent.m_82556_() < 1.0E-6D) {
                tangent = fallbackTangent;
            }
            // Removing the normal part keeps the tangent in the face plane. If nothing is left,
            // the sample is skipped.
            tangent = tangent.m_82546_(normal.m_82490_(tangent.m_82526_(normal)));
            if (tangent.m_82556_() < 1.0E-6D) {
                continue;
            }
            tangent = tangent.m_82541_();
            Vec3 cornerWorld = cornerLocal.m_82520_(blockPos.m_123341_(), blockPos.m_123342_(), blockPos.m_123343_());
            // For a full cube's UP face, corner (0,1,0) has tangent (-0.707,0,-0.707), so the
            // point is about (-0.113,1.13,-0.113) relative to the block. That is just outside the
            // corner.
            Vec3 point = cornerWorld.m_82549_(normal.m_82490_(CABLE_CLEARANCE)).m_82549_(tangent.m_82490_(CABLE_CORNER_ADVANCE));
            candidates.add(new WrapAnchorCandidate(blockPos.m_7949_(), face, point, normal, tangent));
        }
        return candidates;
    }

    private static void addDistinctFaceSample(List<Vec3> samples, Vec3 candidate) {
        for (Vec3 existing : samples) {
            // Samples closer than 0.001 blocks count as duplicates. This happens on thin boxes
            // where corners and midpoints coincide.
            if (existing.m_82557_(candidate) < 1.0E-6D) {
                return;
            }
        }
        samples.add(candidate);
    }

    /**
     * Only interior points are produced: start, each bend and end are never added, so callers must
     * place them themselves.
     */
    private static List<Vec3> densify(Vec3 start, List<Vec3> bends, Vec3 end, double step) {
        List<Vec3> result = new ArrayList<>();
        Vec3 previous = start;
        for (Vec3 bend : bends) {
            appendInterpolated(result, previous, bend, step);
            previous = bend;
        }
        appendInterpolated(result, previous, end, step);
        return result;
    }

    private static void appendInterpolated(List<Vec3> out, Vec3 from, Vec3 to, double step) {
        double distance = from.m_82554_(to);
        // At least one piece, so a span shorter than step adds nothing. For example, distance 3
        // with step 1 gives 3 pieces and adds points at 1/3 and 2/3.
        int pieces = Math.max(1, Mth.m_14165_(distance / step));
        for (int i = 1; i < pieces; i++) {
            out.add(from.m_165921_(to, i / (double) pieces));
        }
    }

    private static double distanceToSegmentSqr(Vec3 point, Vec3 start, Vec3 end) {
        Vec3 segment = end.m_82546_(start);
        double segmentLengthSqr = segment.m_82556_();
        // A segment this short is treated as its start point, which avoids dividing by nearly
        // zero.
        if (segmentLengthSqr <= 1.0E-6D) {
            return point.m_82557_(start);
        }
        // Clamping to [0,1] measures to the nearest endpoint when the projection falls outside the
        // segment.
        double t = Mth.m_14008_((point.m_82546_(start).m_82526_(segment)) / segmentLengthSqr, 0.0D, 1.0D);
        return point.m_82557_(start.m_82549_(segment.m_82490_(t)));
    }

    private static List<Vec3> simplifyCablePath(List<Vec3> points) {
        // Paths of two or fewer points come back as the same list, not a new one.
        if (points.size() <= 2) {
            return points;
        }

        List<Vec3> simplified = new ArrayList<>();
        Vec3 previousKept = null;
        for (int i = 0; i < points.size(); i++) {
            Vec3 current = points.get(i);
            // Points within 0.01 blocks of the last kept point are dropped. This can also drop the
            // final point.
            if (previousKept != null && current.m_82557_(previousKept) < PATH_SIMPLIFY_DISTANCE_EPSILON) {
                continue;
            }
            if (!simplified.isEmpty() && i < points.size() - 1) {
                Vec3 last = simplified.get(simplified.size() - 1);
                Vec3 next = points.get(i + 1);
                Vec3 incoming = current.m_82546_(last);
                Vec3 outgoing = next.m_82546_(current);
                if (incoming.m_82556_() > 1.0E-6D && outgoing.m_82556_() > 1.0E-6D) {
                    double dot = incoming.m_82541_().m_82526_(outgoing.m_82541_());
                    // A dot above 0.99995 means a turn of under about 0.57 degrees, so the point
                    // lies almost on a straight line and is skipped. The first and last points
                    // never take this test.
                    if (dot > PATH_SIMPLIFY_ANGLE_EPSILON) {
                        continue;
                    }
                }
            }
            simplified.add(current);
            previousKept = current;
        }
        return simplified;
    }

    private static boolean shouldRecalculateWraps(LocalPlayer player, SideState side, Vec3 origin, Vec3 endpoint) {
        // Recalculate when no check has happened yet, when the tick counter has gone backwards, or
        // when 5 or more ticks have passed since the last recalculation.
        if (side.lastWrapCheckTick < 0 || player.f_19797_ < side.lastWrapCheckTick || player.f_19797_ - side.lastWrapCheckTick >= 5) {
            return true;
        }

        double originDeltaSqr = side.lastWrapOrigin.m_82557_(origin);
        double endpointDeltaSqr = side.lastWrapEndpoint.m_82557_(endpoint);
        // Both squared limits are in blocks squared: 0.01 means within 0.1 blocks and 0.05 is
        // about 0.22 blocks.
        if (originDeltaSqr <= PATH_RECALCULATE_ENDPOINT_EPSILON && endpointDeltaSqr <= PATH_RECALCULATE_ENDPOINT_EPSILON) {
            return false;
        }
        if (originDeltaSqr >= PATH_RECALCULATE_FORCE_EPSILON || endpointDeltaSqr >= PATH_RECALCULATE_FORCE_EPSILON) {
            return true;
        }

        // With a modulus of 1 this is true on every tick, so movement between the two thresholds
        // always recalculates.
        return ((player.f_19797_ + (side.rightSide ? 1 : 0)) % PATH_RECALCULATE_INTERVAL_TICKS) == 0;
    }

    private static void refreshWrapsIfNeeded(LocalPlayer player, SideState side, Vec3 origin, Vec3 endpoint) {
        if (!shouldRecalculateWraps(player, side, origin, endpoint)) {
            return;
        }

        updateCableWraps(player.m_9236_(), side, origin, endpoint);
        // The last-check values change only when a recalculation runs, so the 5-tick and distance
        // limits are measured from that run.
        side.lastWrapOrigin = origin;
        side.lastWrapEndpoint = endpoint;
        side.lastWrapCheckTick = player.f_19797_;
        side.cachedOrigin = origin;
        side.cachedEndpoint = endpoint;
    }

    private static int computeBlockRetractDelayTicks(Vec3 origin, Vec3 endpoint) {
        // Both points are ignored; the delay is always 16 ticks.
        return CONSISTENT_BLOCK_RETRACT_DELAY;
    }

    private static void tickJumpPadAutoRetract(LocalPlayer player) {
        if ((!LEFT.active && !RIGHT.active) || !canUsePurpleJumpPad(player) || !isTouchingJumpPad(player)) {
            return;
        }

        // Auto-retract only fires while moving upward faster than 0.28, meaning the pad has
        // already launched the player.
        if (player.m_20184_().f_82480_ <= 0.28D) {
            return;
        }

        if (shouldAutoRetractForJumpPad(LEFT)) {
            startRetract(player, LEFT);
        }
        if (shouldAutoRetractForJumpPad(RIGHT)) {
            startRetract(player, RIGHT);
        }
    }

    private static boolean shouldAutoRetractForJumpPad(SideState side) {
        // Only sides holding something and not already launching or retracting qualify, so
        // startRetract is not called twice.
        return side.active && !side.launching && !side.retracting
            && (side.holdingItem || side.holdingLever || side.holdingHandle || side.holdingSurface || side.holdingPowerSocket || side.holdingPuzzleTower);
    }

    private static boolean isTouchingJumpPad(LocalPlayer player) {
        // Grown by 0.04 and moved down by 0.18 so a pad just under the feet counts as touching.
        AABB bounds = player.m_20191_().m_82400_(0.04D).m_82386_(0.0D, -0.18D, 0.0D);
        BlockPos min = BlockPos.m_274561_(bounds.f_82288_, bounds.f_82289_, bounds.f_82290_);
        BlockPos max = BlockPos.m_274561_(bounds.f_82291_, bounds.f_82292_, bounds.f_82293_);

        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            BlockState state = player.m_9236_().m_8055_(pos);
            if (!state.m_60713_(ModBlocks.PURPLE_JUMP_PAD.get())) {
                continue;
            }

            VoxelShape shape = state.m_60812_(player.m_9236_(), pos);
            // A pad with an empty collision shape counts as touched whenever its position is
            // inside the scanned range.
            if (shape.m_83281_() || shape.m_83215_().m_82338_(pos).m_82381_(bounds)) {
                return true;
            }
        }

        return false;
    }

    private static boolean canUsePurpleJumpPad(LocalPlayer player) {
        return player != null
            && hasEquippedGrabpack(player)
            && GrabpackData.getRightModule(player.m_6844_(EquipmentSlot.CHEST)).orElse(null) == GrabpackModuleColor.PURPLE;
    }

    private static Vec3 launcherOrigin(Player player, boolean rightSide, float partialTick) {
        if (player instanceof LocalPlayer localPlayer && GrabpackFirstPersonRenderer.shouldUseFirstPersonCableOrigin(localPlayer)) {
            return GrabpackFirstPersonRenderer.getFirstPersonCableOrigin(localPlayer, rightSide, partialTick);
        }

        Vec3 eye = player.m_20299_(partialTick);
        ViewBasis basis = computeViewBasis(player, partialTick);
        // Fallback origin: 0.27 to the side, 0.36 down and 1.05 forward from the eye.
        double sideOffset = rightSide ? LAUNCH_ORIGIN_SIDE_OFFSET : -LAUNCH_ORIGIN_SIDE_OFFSET;
        return eye.m_82549_(basis.right().m_82490_(sideOffset))
            .m_82549_(basis.up().m_82490_(LAUNCH_ORIGIN_VERTICAL_OFFSET))
            .m_82549_(basis.look().m_82490_(LAUNCH_ORIGIN_FORWARD_OFFSET));
    }

    private static Vec3 computeLaunchArcVector(LocalPlayer player, boolean rightSide, Vec3 look) {
        ViewBasis basis = computeViewBasis(player, 1.0F);
        double sideBias = rightSide ? LAUNCH_TRAJECTORY_SIDE_BIAS : -LAUNCH_TRAJECTORY_SIDE_BIAS;
        Vec3 arc = basis.up()
            .m_82549_(basis.right().m_82490_(sideBias))
            .m_82549_(new Vec3(0.0D, 0.4D, 0.0D))
            .m_82549_(look.m_82541_().m_82490_(-0.08D));
        // Falls back to straight up if the sum cancels out, so the result is always a unit vector.
        return arc.m_82556_() > 1.0E-6D ? arc.m_82541_() : new Vec3(0.0D, 1.0D, 0.0D);
    }

    private static Vec3 computeLaunchTrajectoryOffset(
        Vec3 endpoint,
        Vec3 launchStartOrigin,
        Vec3 launchTargetEndpoint,
        Vec3 launchArcVector
    ) {
        if (!isFinite(endpoint) || !isFinite(launchStartOrigin) || !isFinite(launchTargetEndpoint) || !isFinite(launchArcVector)) {
            return Vec3.f_82478_;
        }
        double totalDistance = launchStartOrigin.m_82554_(launchTargetEndpoint);
        if (totalDistance <= 1.0E-5D) {
            return Vec3.f_82478_;
        }
        // Progress is the straight-line distance from the start divided by the total, clamped to
        // [0,1].
        double progress = Mth.m_14008_(launchStartOrigin.m_82554_(endpoint) / totalDistance, 0.0D, 1.0D);
        // The sine is 0 at both ends and 1 halfway, so the arc starts and ends on the straight
        // line.
        double phase = Math.sin(progress * Math.PI);
        if (phase <= 1.0E-5D) {
            return Vec3.f_82478_;
        }
        // For example, a 20-block launch peaks at 0.18 + 0.36 = 0.54. The 0.95 cap is reached at
        // about 42.8 blocks.
        double amplitude = Math.min(LAUNCH_TRAJECTORY_MAX_ARC, LAUNCH_TRAJECTORY_BASE_ARC + totalDistance * LAUNCH_TRAJECTORY_DISTANCE_ARC);
        return launchArcVector.m_82541_().m_82490_(amplitude * phase);
    }

    private static boolean isFinite(Vec3 value) {
        return Double.isFinite(value.f_82479_) && Double.isFinite(value.f_82480_) && Double.isFinite(value.f_82481_);
    }

    private static boolean hasEquippedGrabpack(LocalPlayer player) {
        return GrabpackData.isGrabpack(player.m_6844_(EquipmentSlot.CHEST));
    }

    private static boolean hasStandaloneGlowby(LocalPlayer player) {
        return player != null
            && (player.m_21205_().m_150930_(ModItems.GLOWBY.get())
            || player.m_21206_().m_150930_(ModItems.GLOWBY.get()));
    }

    private static boolean canUseRightLight(LocalPlayer player) {
        if (player == null) {
            return false;
        }
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        if (GrabpackData.isGrabpack(chest)) {
            // While a grabpack is worn, a held glowby does not count for this light. The
            // blacklight check below accepts it either way.
            return GrabpackItem.hasBuiltInFlashlight(chest) || GrabpackData.hasGlowbyModule(chest);
        }
        return hasStandaloneGlowby(player);
    }

    private static boolean canUseBlacklight(LocalPlayer player) {
        if (player == null) {
            return false;
        }
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        return (GrabpackData.isGrabpack(chest) && GrabpackData.hasGlowbyModule(chest)) || hasStandaloneGlowby(player);
    }

    private static float maxCableLengthFor(LocalPlayer player) {
        if (player == null) {
            // With no player, the non-legacy length of 60 is used.
            return MAX_CABLE_LENGTH;
        }
        return maxCableLengthFor(player.m_6844_(EquipmentSlot.CHEST));
    }

    private static float maxCableLengthFor(ItemStack stack) {
        return GrabpackItem.usesLegacyPerformance(stack) ? GRABPACK_1_MAX_CABLE_LENGTH : MAX_CABLE_LENGTH;
    }

    private static boolean hasCreativeGrabpack(LocalPlayer player) {
        return player != null && GrabpackItem.hasCreativePowers(player.m_6844_(EquipmentSlot.CHEST));
    }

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
        if (player.m_146892_().m_82557_(Vec3.m_82512_(targetPos)) > NORMAL_DOOR_USE_DISTANCE_SQR) {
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
        return RETRACT_SPEED;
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
                        powerSocketCircuitCooldownTicks = POWER_SOCKET_CIRCUIT_COOLDOWN_TICKS;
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
        powerSocketCircuitCooldownTicks = POWER_SOCKET_CIRCUIT_COOLDOWN_TICKS;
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
        powerSocketCircuitCooldownTicks = POWER_SOCKET_CIRCUIT_COOLDOWN_TICKS;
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
            int samples = Math.max(1, Mth.m_14165_(start.m_82554_(end) / PUZZLE_TOWER_CABLE_SAMPLE_STEP));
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
        boolean refresh = player.f_19797_ % PUZZLE_TOWER_STATE_REFRESH_TICKS == 0;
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
        side.grabAnimationTicks = GRAB_ANIMATION_TICKS;
        side.scanningScanner = true;
        side.scannerPos = scanner.m_58899_().m_7949_();
        side.scannerSyncGraceTicks = SCANNER_SYNC_GRACE_TICKS;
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

        ItemEntity nearbyItem = findNearbyItem(player.m_9236_(), side.endpoint, ITEM_GRAB_RADIUS);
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
        side.grabAnimationTicks = GRAB_ANIMATION_TICKS;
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
        double handleRadius = side.rightSide ? RIGHT_HANDLE_GRAB_RADIUS : 1.5D;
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
        side.handleRopeLength = Math.max(HANDLE_MIN_ROPE_LENGTH, player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.60D, 0.0D).m_82554_(anchor));
        side.grabbedBlockPos = nearbyHandle.m_7949_();
        side.grabAnimationTicks = GRAB_ANIMATION_TICKS;
        playGrabpackSound(player, ModSounds.GRABPACK_ATTACH.get(), 0.84F, 0.94F);
        return true;
    }

    private static boolean trySnapToNearbyCrashGate(LocalPlayer player, SideState side) {
        if (side.holdingItem || side.holdingLever || side.holdingHandle || side.holdingSurface || side.holdingPowerSocket || side.holdingPuzzleTower || side.scanningScanner) {
            return true;
        }
        // Crash gates snap from much farther away, about 3.35 blocks, than levers and scanners at
        // 1.5.
        CrashGateContact gateContact = findNearbyCrashGate(player.m_9236_(), side.endpoint, CRASH_GATE_GRAB_RADIUS);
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
        side.grabAnimationTicks = GRAB_ANIMATION_TICKS;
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
        side.grabAnimationTicks = GRAB_ANIMATION_TICKS;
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
        side.grabAnimationTicks = GRAB_ANIMATION_TICKS;
        playGrabpackSound(player, ModSounds.GRABPACK_ATTACH.get(), 0.82F, 1.06F);
        return true;
    }

    private static boolean trySnapToNearbyPuzzleTower(LocalPlayer player, SideState side) {
        if (side.holdingItem || side.holdingLever || side.holdingHandle || side.holdingSurface || side.holdingPowerSocket || side.holdingPuzzleTower || side.scanningScanner) {
            return true;
        }

        // Towers snap from a 2.95 radius, and the anchor is taken from the tower surface nearest
        // the endpoint.
        PuzzleTowerBlockEntity tower = findNearbyPuzzleTower(player.m_9236_(), side.endpoint, PUZZLE_TOWER_TOUCH_RADIUS);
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
        side.grabAnimationTicks = GRAB_ANIMATION_TICKS;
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
                Vec3 anchor = side.endpoint.m_82549_(side.hitNormal.m_82541_().m_82490_(MAGNET_SURFACE_ANCHOR_OFFSET));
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
                side.handleRopeLength = Math.max(MAGNET_MIN_ROPE_LENGTH,
                        player.m_20182_().m_82520_(0.0, player.m_20206_() * 0.6, 0.0).m_82554_(anchor) * 0.72);
                side.grabbedBlockPos = hitPos.m_7949_();
                side.grabAnimationTicks = GRAB_ANIMATION_TICKS;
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
                side.grabAnimationTicks = GRAB_ANIMATION_TICKS;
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
            EntityHitResult hit = findLivingTargetOnSegment(player, side.prevEndpoint, side.endpoint, OMNI_HAND_HIT_RADIUS);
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
                side.grabAnimationTicks = GRAB_ANIMATION_TICKS;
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
                if (side.omniRechargeTicks < OMNI_RECHARGE_TICKS) {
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
            Vec3 anchor = side.endpoint.m_82549_(normal.m_82490_(CREATIVE_SURFACE_ANCHOR_OFFSET));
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
            side.grabAnimationTicks = GRAB_ANIMATION_TICKS;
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

            BatterySlotBlockEntity slot = findNearbyBatterySlot(player.m_9236_(), side.endpoint, BATTERY_SLOT_TOUCH_RADIUS, false);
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
            side.batterySyncGraceTicks = BATTERY_SYNC_GRACE_TICKS;
            side.batterySlotInteractionCooldownTicks = BATTERY_SLOT_INTERACTION_COOLDOWN_TICKS;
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

            BatterySlotBlockEntity slot = findNearbyBatterySlot(player.m_9236_(), side.endpoint, BATTERY_SLOT_TOUCH_RADIUS, true);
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
            side.batterySyncGraceTicks = BATTERY_SYNC_GRACE_TICKS;
            side.batterySlotInteractionCooldownTicks = BATTERY_SLOT_INTERACTION_COOLDOWN_TICKS;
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
                if (side.batteryHoldTicks >= BATTERY_DROP_HOLD_TICKS) {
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
            side.batterySyncGraceTicks = BATTERY_SYNC_GRACE_TICKS;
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
            double reelInPerTick = dashHandle ? DASH_HANDLE_REEL_IN_PER_TICK : HANDLE_REEL_IN_PER_TICK;
            side.handleRopeLength = Math.max(HANDLE_MIN_ROPE_LENGTH, side.handleRopeLength - reelInPerTick);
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
            side.handleRopeLength = Math.max(HANDLE_MIN_ROPE_LENGTH, side.handleRopeLength - HANDLE_REEL_IN_PER_TICK);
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
            side.handleRopeLength = Math.max(MAGNET_MIN_ROPE_LENGTH, side.handleRopeLength - MAGNET_REEL_IN_PER_TICK);
            Vec3 direction = toAnchor.m_82490_(1.0D / distance);
            double maxPullSpeed = inputHeld ? MAGNET_MAX_HELD_PULL_SPEED : MAGNET_MAX_PULL_SPEED;
            // Near the anchor, speed is distance * 1.08 clamped between 0.20 and the cap. Farther
            // out, it is 0.32 + min(1.25, d) * 0.24, so at 3 blocks it is 0.62. Under 0.32 it
            // eases further: at d = 0.2 it gives 0.184.
            double pullSpeed = distance < 1.15D
                    ? Math.max(MAGNET_CLOSE_PULL_SPEED, Math.min(maxPullSpeed, distance * 1.08D))
                    : Math.min(maxPullSpeed, MAGNET_BASE_PULL_SPEED + Math.min(1.25D, distance) * 0.24D);
            if (distance < 0.32D) {
                pullSpeed = Math.min(pullSpeed, Math.max(0.14D, distance * 0.92D));
            }
            Vec3 nextVelocity = direction.m_82490_(pullSpeed);
            Vec3 velocity = player.m_20184_();
            double forwardSpeed = velocity.m_82526_(direction);
            // Only 5% of sideways velocity is kept, which damps swing while pulling straight in.
            Vec3 lateralVelocity = velocity.m_82546_(direction.m_82490_(forwardSpeed)).m_82490_(MAGNET_LATERAL_DAMPING);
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
            return CRASH_GATE_HOLD_TICKS;
        }
        return LEVER_HOLD_TICKS;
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
        double available = Math.max(HANDLE_MIN_ROPE_LENGTH, side.handleRopeLength - fixedLength);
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

        double swingGravity = dashHandle ? DASH_HANDLE_SWING_GRAVITY : HANDLE_SWING_GRAVITY;
        double pullStrength = dashHandle ? DASH_HANDLE_PULL_STRENGTH : HANDLE_PULL_STRENGTH;
        double maxPullImpulse = dashHandle ? DASH_HANDLE_MAX_PULL_IMPULSE : HANDLE_MAX_PULL_IMPULSE;
        double tangentDrive = dashHandle ? DASH_HANDLE_TANGENT_DRIVE : HANDLE_TANGENT_DRIVE;
        double tangentBoost = dashHandle ? DASH_HANDLE_TANGENT_BOOST : HANDLE_TANGENT_BOOST;
        double climbPull = dashHandle ? DASH_HANDLE_CLIMB_PULL : HANDLE_CLIMB_PULL;
        double climbVerticalBoost = dashHandle ? DASH_HANDLE_CLIMB_VERTICAL_BOOST : HANDLE_CLIMB_VERTICAL_BOOST;
        double maxTangentialSpeed = inputHeld
                ? (dashHandle ? DASH_HANDLE_MAX_INPUT_TANGENTIAL_SPEED : HANDLE_MAX_INPUT_TANGENTIAL_SPEED)
                : (dashHandle ? DASH_HANDLE_MAX_TANGENTIAL_SPEED : HANDLE_MAX_TANGENTIAL_SPEED);
        double maxUpwardSpeed = dashHandle ? DASH_HANDLE_MAX_UPWARD_SPEED : HANDLE_MAX_UPWARD_SPEED;

        // An omnidirectional (creative) pull raises both speed caps to at least 1.95.
        if (omnidirectionalPull) {
            maxTangentialSpeed = Math.max(maxTangentialSpeed, CREATIVE_SURFACE_MAX_PULL_SPEED);
            maxUpwardSpeed = CREATIVE_SURFACE_MAX_PULL_SPEED;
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
            impulse = impulse.m_82549_(ropeDir.m_82490_(-Math.min(radialSpeed * HANDLE_RADIAL_DAMPING, 0.18D)));
        }

        if (inputHeld) {
            double directInputPull = dashHandle ? DASH_HANDLE_DIRECT_INPUT_PULL : HANDLE_DIRECT_INPUT_PULL;
            double tangentialBrake = dashHandle ? DASH_HANDLE_TANGENTIAL_BRAKE : HANDLE_TANGENTIAL_BRAKE;
            impulse = impulse.m_82549_(ropeDir.m_82490_(-directInputPull));
            if (omnidirectionalPull) {
                impulse = impulse.m_82549_(ropeDir.m_82490_(-CREATIVE_SURFACE_PULL_BOOST));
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
                    impulse = impulse.m_82549_(normalizedDrive.m_82490_(DASH_HANDLE_FORWARD_ASSIST));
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
        if (omnidirectionalPull && nextVelocity.m_82556_() > (CREATIVE_SURFACE_MAX_PULL_SPEED * CREATIVE_SURFACE_MAX_PULL_SPEED)) {
            nextVelocity = nextVelocity.m_82541_().m_82490_(CREATIVE_SURFACE_MAX_PULL_SPEED);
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
        side.handleRopeLength = HANDLE_SWING_LENGTH;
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
            side.batterySyncGraceTicks = BATTERY_SYNC_GRACE_TICKS;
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
            return 1.0F - side.grabAnimationTicks / (float) GRAB_ANIMATION_TICKS;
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
        side.returnAnimationTicks = RETURN_ANIMATION_TICKS;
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

        switchForwardTicks = SWITCH_FORWARD_TICKS;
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

    private static void triggerRightShortSwitchFeedback(LocalPlayer player)
    {
        // Seven ticks of feedback come with a high switch sound pitched between 1.72 and 1.82.
        rightShortSwitchFeedbackTicks = RIGHT_SHORT_SWITCH_FEEDBACK_TICKS;
        if (player != null)
        {
            playGrabpackSound(player, ModSounds.GRABPACK_SWITCH.get(), 0.34F, 1.72F + player.m_217043_().m_188501_() * 0.10F);
        }
    }

    /**
     * Three phases run one per tick, in order: forward, delay, reverse. The module change lands
     * exactly once, when the forward count reaches zero, so the swap happens while the hand is
     * fully out (6 + 2 + 6 = 14 ticks in all).
     */
    private static void tickSwitchAnimation(LocalPlayer player)
    {
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);

        if (switchForwardTicks > 0)
        {
            switchForwardTicks--;
            if (switchForwardTicks <= 0)
            {
                if (!switchApplied)
                {
                    List<GrabpackModuleColor> modules = GrabpackData.getRightModules(chest);
                    if (!modules.isEmpty())
                    {
                        // The target is clamped to the current module list. A stale target of 5
                        // with three modules applies index 2, and the unset value -1 applies index
                        // 0.
                        int appliedIndex = Mth.m_14045_(switchTargetRightIndex, 0, modules.size() - 1);
                        GrabpackData.setActiveRightIndex(chest, appliedIndex);
                        ModNetwork.sendSetActiveRightModule(appliedIndex);
                    }
                    // This is set even when the list is empty, so a missing module is not retried
                    // on later ticks of the same switch.
                    switchApplied = true;
                }
                switchDelayTicks = DELAY_TICKS;
            }
            return;
        }

        if (switchDelayTicks > 0)
        {
            switchDelayTicks--;
            if (switchDelayTicks <= 0)
            {
                switchReverseTicks = REVERSE_TICKS;
            }
            return;
        }

        if (switchReverseTicks > 0)
        {
            switchReverseTicks--;
            if (switchReverseTicks <= 0)
            {
                clearSwitchAnimation();
            }
        }
    }

    private static boolean isSwitchAnimating()
    {
        return switchForwardTicks > 0 || switchDelayTicks > 0 || switchReverseTicks > 0;
    }

    private static float getSwitchAnimationPhase()
    {
        if (switchForwardTicks > 0)
        {
            // Rises from 0 to 1 as the forward count falls. With 6 ticks and 5 left, the phase is
            // about 0.17.
            return 1.0F - ((float) switchForwardTicks / (float) FORWARD_TICKS);
        }
        if (switchDelayTicks > 0)
        {
            return 1.0F;
        }
        if (switchReverseTicks > 0)
        {
            // Falls from 1 back to 0 over the reverse ticks.
            return (float) switchReverseTicks / (float) REVERSE_TICKS;
        }
        return 0.0F;
    }

    private static void clearSwitchAnimation()
    {
        switchForwardTicks = 0;
        switchDelayTicks = 0;
        switchReverseTicks = 0;
        switchApplied = false;
        switchTargetRightIndex = -1;
    }

    /**
     * If the light is neither on nor opening, nothing happens. An opening is cancelled and a close
     * is started, but a close already running is not restarted.
     */
    private static void beginRightLightCloseForSwitch()
    {
        if (!rightLightOn && lightForwardTicks <= 0)
        {
            return;
        }

        lightForwardTicks = 0;
        // Both flags drop at once, unlike toggleRightLight, where rightLightOn stays true until
        // the close finishes.
        rightLightOn = false;
        blacklightOn = false;

        if (lightReverseTicks <= 0)
        {
            lightReverseTicks = LIGHT_ANIM_TICKS;
        }
    }

    private static void toggleRightLight()
    {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null && isRightShorted(player))
        {
            return;
        }

        if (player == null || !canUseRightLight(player))
        {
            return;
        }

        if (lightForwardTicks > 0 || lightReverseTicks > 0)
        {
            return;
        }

        blacklightOn = false;
        if (rightLightOn)
        {
            lightReverseTicks = LIGHT_ANIM_TICKS;
        }
        else
        {
            lightForwardTicks = LIGHT_ANIM_TICKS;
        }
    }

    /**
     * If the normal light is already on, the blacklight takes over at once with no animation. A
     * second press with both on starts the close.
     */
    private static void toggleBlacklight()
    {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null || !canUseBlacklight(player) || isRightShorted(player))
        {
            return;
        }

        if (lightForwardTicks > 0 || lightReverseTicks > 0)
        {
            return;
        }

        // Pressing while both are on closes the light entirely rather than returning to the normal
        // light.
        if (rightLightOn && blacklightOn)
        {
            blacklightOn = false;
            lightReverseTicks = LIGHT_ANIM_TICKS;
            return;
        }

        blacklightOn = true;
        if (!rightLightOn)
        {
            lightForwardTicks = LIGHT_ANIM_TICKS;
        }
    }

    private static void tickLightAnimation()
    {
        if (lightForwardTicks > 0)
        {
            lightForwardTicks--;
            if (lightForwardTicks <= 0)
            {
                rightLightOn = true;
            }
            return;
        }

        if (lightReverseTicks > 0)
        {
            lightReverseTicks--;
            if (lightReverseTicks <= 0)
            {
                rightLightOn = false;
            }
        }
    }

    private static boolean isRightLightAnimating()
    {
        return lightForwardTicks > 0 || lightReverseTicks > 0;
    }

    /**
     * An opening light already counts as on, so it lights and can short from its first tick.
     */
    private static boolean isRightLightOn()
    {
        return rightLightOn || lightForwardTicks > 0;
    }

    public static boolean isGlowbyLightActive()
    {
        return isRightLightOn();
    }

    public static boolean isBlacklightActive()
    {
        return blacklightOn && isRightLightOn();
    }

    private static boolean isRightLauncherGlowActive()
    {
        Minecraft minecraft = Minecraft.m_91087_();
        // While the blacklight is on, the launcher glow shows only for a short.
        return (!blacklightOn && isRightLightOn())
                || (minecraft.f_91074_ != null && isRightShorted(minecraft.f_91074_));
    }

    private static float getRightLauncherGlowPhase()
    {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null && isRightShorted(minecraft.f_91074_))
        {
            // A shorted launcher holds a fixed, nearly full glow in place of the animation.
            return 0.92F;
        }
        return getRightLightAnimationPhase();
    }

    private static float getRightLightAnimationPhase()
    {
        if (lightForwardTicks > 0)
        {
            return 1.0F - ((float) lightForwardTicks / (float) LIGHT_ANIM_TICKS);
        }
        if (lightReverseTicks > 0)
        {
            return (float) lightReverseTicks / (float) LIGHT_ANIM_TICKS;
        }
        return rightLightOn ? 1.0F : 0.0F;
    }

    private static void clearLightAnimation()
    {
        lightForwardTicks = 0;
        lightReverseTicks = 0;
        rightLightOn = false;
        blacklightOn = false;
    }

    /**
     * Presses during an animation are ignored. Guard and light state are cleared so neither
     * carries over across the holster.
     */
    private static void toggleHolster()
    {
        if (holsterForwardTicks > 0 || holsterReverseTicks > 0)
        {
            return;
        }

        clearGuardState();
        clearLightAnimation();
        if (holstered)
        {
            // When unholstering, holstered drops at the start. When holstering, it only becomes
            // true after all 10 ticks.
            holstered = false;
            holsterReverseTicks = HOLSTER_TICKS;
        }
        else
        {
            holsterForwardTicks = HOLSTER_TICKS;
        }
    }

    private static void tickHolsterAnimation()
    {
        if (holsterForwardTicks > 0)
        {
            holsterForwardTicks--;
            if (holsterForwardTicks <= 0)
            {
                holstered = true;
            }
            return;
        }

        if (holsterReverseTicks > 0)
        {
            holsterReverseTicks--;
            if (holsterReverseTicks <= 0)
            {
                clearHolsterAnimation();
            }
        }
    }

    private static void clearHolsterAnimation()
    {
        holsterForwardTicks = 0;
        holsterReverseTicks = 0;
        holstered = false;
    }

    private static boolean isHolsterAnimating()
    {
        return holsterForwardTicks > 0 || holsterReverseTicks > 0;
    }

    private static boolean isHolstered()
    {
        return holstered;
    }

    private static boolean isPassThroughMode()
    {
        return passThroughMode;
    }

    private static float getHolsterAnimationPhase()
    {
        if (holsterForwardTicks > 0)
        {
            return 1.0F - ((float) holsterForwardTicks / (float) HOLSTER_TICKS);
        }
        if (holsterReverseTicks > 0)
        {
            return (float) holsterReverseTicks / (float) HOLSTER_TICKS;
        }
        return holstered ? 1.0F : 0.0F;
    }

    private static void tickPurpleNoFall(LocalPlayer player)
    {
        if (!purpleNoFallUntilGround)
        {
            return;
        }

        // Fall distance is zeroed every tick before the landing check, so the landing tick itself
        // deals no damage.
        player.f_19789_ = 0.0F;
        // Landing back on a purple jump pad keeps the fall protection active.
        if (player.m_20096_()
                && player.m_20184_().f_82480_ <= 0.08
                && !player.m_9236_().m_8055_(player.m_20183_().m_7495_()).m_60713_(ModBlocks.PURPLE_JUMP_PAD.get()))
        {
            purpleNoFallUntilGround = false;
        }
    }

    private static void tickMagnetNoFall(LocalPlayer player)
    {
        if (!magnetNoFallUntilGround)
        {
            return;
        }

        player.f_19789_ = 0.0F;
        if (player.m_20096_() && player.m_20184_().f_82480_ <= 0.08)
        {
            magnetNoFallUntilGround = false;
        }
    }

    private static void tickShortCircuits(LocalPlayer player)
    {
        if (rightShortSwitchFeedbackTicks > 0)
        {
            rightShortSwitchFeedbackTicks--;
        }
        if (rightShortRetractCooldownTicks > 0)
        {
            rightShortRetractCooldownTicks--;
        }

        boolean rightShorted = isRightShorted(player);
        boolean leftShorted = isLeftShorted(player);

        if (!rightShorted)
        {
            rightShortedLastTick = false;
        }
        else
        {
            // The light is cleared only on the first shorted tick, not again while the short
            // lasts.
            if (!rightShortedLastTick && (isRightLightOn() || isRightLightAnimating()))
            {
                clearLightAnimation();
            }
            rightShortedLastTick = true;
            if (handWheelActive)
            {
                closeHandWheel(player, false);
            }
            if (isSwitchAnimating())
            {
                clearSwitchAnimation();
            }
            // The 4-tick cooldown spaces out retract attempts on the right. The left side has none
            // and is guarded only by its retracting flag.
            if (RIGHT.active && !RIGHT.retracting && rightShortRetractCooldownTicks <= 0)
            {
                startRetract(player, RIGHT);
                rightShortRetractCooldownTicks = RIGHT_SHORT_RETRACT_COOLDOWN_TICKS;
            }
        }

        if (leftShorted && LEFT.active && !LEFT.retracting)
        {
            startRetract(player, LEFT);
        }
    }

    private static boolean isRightShorted(LocalPlayer player)
    {
        if (player == null || !hasEquippedGrabpack(player))
        {
            return false;
        }

        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        // The right hand shorts out in water or under any level of the short-circuit effect.
        return !GrabpackItem.hasCreativePowers(chest)
                && GrabpackData.hasRightModule(chest)
                && (player.m_20071_() || getShortCircuitAmplifier(player) >= 0);
    }

    private static boolean isLeftShorted(LocalPlayer player)
    {
        if (player == null || !hasEquippedGrabpack(player))
        {
            return false;
        }

        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        // The left hand only shorts out from amplifier 1 upwards.
        return !GrabpackItem.hasCreativePowers(chest)
                && GrabpackData.hasLeftModule(chest)
                && getShortCircuitAmplifier(player) >= 1;
    }

    /**
     * -1 means no effect. Amplifier 0 therefore shorts the right hand but not the left.
     */
    private static int getShortCircuitAmplifier(LocalPlayer player)
    {
        if (player == null)
        {
            return -1;
        }

        MobEffectInstance effect = player.m_21124_(ModEffects.GRABPACK_SHORT_CIRCUIT.get());
        return effect != null ? effect.m_19564_() : -1;
    }

    /**
     * This is also checked every tick while the wheel is open, so any of these turning false
     * closes it without applying. More than one selectable module is required.
     */
    private static boolean canOpenHandWheel(LocalPlayer player)
    {
        return player != null
                && hasEquippedGrabpack(player)
                && !isRightShorted(player)
                && !isGuardBusy()
                && !isSideBusy(RIGHT)
                && !isSwitchAnimating()
                && !isHolsterAnimating()
                && !isHolstered()
                && !isRightLightAnimating()
                && !isGrabpackOverloaded()
                && !passThroughMode
                && getSelectableRightModules(player.m_6844_(EquipmentSlot.CHEST)).size() > 1;
    }

    private static void openHandWheel(LocalPlayer player)
    {
        // The map rule is checked before the short, so a map that forbids switching gives no short
        // feedback either.
        if (!GrabpackMapRules.allowed(player.m_6844_(EquipmentSlot.CHEST), "switch_hands"))
        {
            return;
        }
        if (handWheelActive)
        {
            return;
        }
        if (isRightShorted(player))
        {
            triggerRightShortSwitchFeedback(player);
            return;
        }
        if (!canOpenHandWheel(player))
        {
            return;
        }

        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        List<GrabpackModuleColor> options = getSelectableRightModules(chest);
        handWheelSelectedIndex = getSelectableActiveRightIndex(chest, options);
        handWheelActive = true;

        Minecraft minecraft = Minecraft.m_91087_();
        // The result of m_91600_ is kept so closeHandWheel calls m_91601_ only if it was true when
        // the wheel opened.
        handWheelMouseWasGrabbed = minecraft.f_91067_.m_91600_();
        if (handWheelMouseWasGrabbed)
        {
            minecraft.f_91067_.m_91602_();
        }
        minecraft.f_91067_.m_91599_();
    }

    private static void tickHandWheel(LocalPlayer player)
    {
        if (!handWheelActive)
        {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // An opened screen or a failed check closes without switching. Only releasing R applies
        // the choice.
        if (minecraft.f_91080_ != null || !canOpenHandWheel(player))
        {
            closeHandWheel(player, false);
            return;
        }

        if (!isKeyDown(minecraft, GLFW.GLFW_KEY_R))
        {
            closeHandWheel(player, true);
            return;
        }

        if (minecraft.f_91067_.m_91600_())
        {
            minecraft.f_91067_.m_91602_();
            minecraft.f_91067_.m_91599_();
        }

        updateHandWheelSelection(player);
    }

    private static void updateHandWheelSelection(LocalPlayer player)
    {
        Minecraft minecraft = Minecraft.m_91087_();
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        List<GrabpackModuleColor> options = getSelectableRightModules(chest);
        if (options.isEmpty())
        {
            return;
        }

        // Convert the cursor from window pixels to GUI-scaled coordinates.
        double scaleRatioX = (double) minecraft.m_91268_().m_85445_() / minecraft.m_91268_().m_85443_();
        double scaleRatioY = (double) minecraft.m_91268_().m_85446_() / minecraft.m_91268_().m_85444_();
        double cursorX = minecraft.f_91067_.m_91589_() * scaleRatioX;
        double cursorY = minecraft.f_91067_.m_91594_() * scaleRatioY;
        double centerX = minecraft.m_91268_().m_85445_() * 0.5D;
        double centerY = minecraft.m_91268_().m_85446_() * 0.5D;

        double dx = cursorX - centerX;
        double dy = cursorY - centerY;
        double radiusSq = dx * dx + dy * dy;
        // Within 22 GUI units of the centre, the previous selection is kept, so small mouse jitter
        // does not change it.
        if (radiusSq < (double) HAND_WHEEL_DEADZONE * HAND_WHEEL_DEADZONE)
        {
            return;
        }

        int best = getSelectableActiveRightIndex(chest, options);
        double bestDist = Double.MAX_VALUE;
        double pickRadius = HAND_WHEEL_SELECTION_RADIUS;

        // The nearest slot point on a ring of radius 78 wins.
        for (int i = 0; i < options.size(); i++)
        {
            double angle = Math.toRadians(getHandWheelSlotAngleDegrees(i, options.size()));
            double px = centerX + Math.cos(angle) * pickRadius;
            double py = centerY + Math.sin(angle) * pickRadius;
            double dist = (cursorX - px) * (cursorX - px) + (cursorY - py) * (cursorY - py);
            if (dist < bestDist)
            {
                bestDist = dist;
                best = i;
            }
        }

        handWheelSelectedIndex = best;
    }

    private static void closeHandWheel(LocalPlayer player, boolean applySelection)
    {
        if (!handWheelActive)
        {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        int selected = handWheelSelectedIndex;
        // State is cleared before the switch is started, so a second close call does nothing.
        handWheelActive = false;
        handWheelSelectedIndex = -1;

        if (applySelection && player != null && hasEquippedGrabpack(player))
        {
            ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
            List<GrabpackModuleColor> options = getSelectableRightModules(chest);
            if (!options.isEmpty())
            {
                int activeBefore = getSelectableActiveRightIndex(chest, options);
                int clamped = Mth.m_14045_(selected, 0, options.size() - 1);
                // Choosing the module that is already active starts no switch animation.
                if (clamped != activeBefore)
                {
                    tryStartRightSwitch(player, clamped);
                }
            }
        }

        // The mouse is only given back if no screen or m_91265_ value has taken over in the
        // meantime.
        if (handWheelMouseWasGrabbed && minecraft.f_91080_ == null && minecraft.m_91265_() == null)
        {
            minecraft.f_91067_.m_91601_();
        }
        handWheelMouseWasGrabbed = false;
    }

    private static boolean isShiftDown(Minecraft minecraft)
    {
        long window = minecraft.m_91268_().m_85439_();
        // Either physical shift key raises the guard.
        return GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS;
    }

    private static void tickGuardState(LocalPlayer player)
    {
        Minecraft minecraft = Minecraft.m_91087_();
        boolean shiftDown = isShiftDown(minecraft);
        if (!shiftDown)
        {
            guardBlockedUntilRelease = false;
        }
        // A hit counts only on the tick f_20916_ rises from zero or less, so one hit is not
        // counted again on each following tick.
        boolean justGotHit = player.f_20916_ > 0 && previousGuardHurtTime <= 0;
        previousGuardHurtTime = player.f_20916_;

        if (guardExhaustedTicks > 0)
        {
            guardExhaustedTicks--;
            applyGuardMovementPenalty(player, true);
        }

        if (guardImpactShakeTicks > 0)
        {
            guardImpactShakeTicks--;
        }
        else
        {
            guardImpactShakeDuration = 0;
            guardImpactShakeStrength = 0.0F;
        }

        boolean guardActive = shiftDown
                && canUseGuard(player)
                && !guardBlockedUntilRelease
                && guardExhaustedTicks <= 0;

        // Hits count only once guardAnimationTicks is above zero, so the guard must have been up
        // for at least one earlier tick.
        if (guardActive && justGotHit && guardAnimationTicks > 0)
        {
            guardBlockedHits++;
            boolean brokeGuard = guardBlockedHits >= GUARD_REQUIRED_HITS;
            triggerGuardImpactFeedback(player, brokeGuard);
            // The third hit breaks the guard. Shift must be released before it can rise again, the
            // exhaustion penalty runs for 200 ticks, and the guard drops at double speed.
            if (guardBlockedHits >= GUARD_REQUIRED_HITS)
            {
                guardBlockedHits = 0;
                guardBlockedUntilRelease = true;
                guardExhaustedTicks = GUARD_EXHAUST_TICKS;
                guardBreakingReverse = true;
                guardActive = false;
            }
        }

        if (guardActive)
        {
            guardBreakingReverse = false;
            if (guardAnimationTicks < GUARD_ANIMATION_TICKS)
            {
                guardAnimationTicks++;
            }
            applyGuardMovementPenalty(player, false);
            return;
        }

        // The hit count survives short unguarded gaps while shift stays held. Only releasing shift
        // outside exhaustion resets it.
        if (!shiftDown && guardExhaustedTicks <= 0)
        {
            guardBlockedHits = 0;
        }

        if (guardAnimationTicks > 0)
        {
            // A broken guard drops 2 per tick, so the full raise of 5 is gone in 3 ticks instead
            // of 5.
            guardAnimationTicks = Math.max(0, guardAnimationTicks - (guardBreakingReverse ? GUARD_BREAK_REVERSE_STEP : 1));
        }
        else
        {
            guardBreakingReverse = false;
        }
    }

    private static boolean canUseGuard(LocalPlayer player)
    {
        return player != null
                && hasEquippedGrabpack(player)
                && GrabpackData.isSneakGuardEnabled(player.m_6844_(EquipmentSlot.CHEST))
                && !handWheelActive
                && !passThroughMode
                && !isHolstered()
                && !isHolsterAnimating()
                && !isSwitchAnimating()
                && !isAnySideBusy()
                && !isRightShorted(player)
                && !isLeftShorted(player)
                && !isGrabpackOverloaded()
                && Minecraft.m_91087_().f_91080_ == null;
    }

    private static void applyGuardMovementPenalty(LocalPlayer player, boolean exhausted)
    {
        if (player == null)
        {
            return;
        }

        player.m_6858_(false);
        // Only horizontal velocity is scaled, every tick, so the slowdown compounds. A speed of
        // 0.3 becomes 0.252 while guarding and 0.204 while exhausted.
        double factor = exhausted ? GUARD_EXHAUSTED_MOVEMENT_FACTOR : GUARD_MOVEMENT_FACTOR;
        Vec3 movement = player.m_20184_();
        player.m_20334_(movement.f_82479_ * factor, movement.f_82480_, movement.f_82481_ * factor);
    }

    private static void clearGuardState()
    {
        guardAnimationTicks = 0;
        guardBlockedHits = 0;
        guardExhaustedTicks = 0;
        previousGuardHurtTime = 0;
        guardImpactShakeTicks = 0;
        guardImpactShakeDuration = 0;
        guardBlockedUntilRelease = false;
        guardBreakingReverse = false;
        guardImpactShakeStrength = 0.0F;
        guardImpactShakeDirection = 1.0F;
    }

    private static void triggerGuardImpactFeedback(LocalPlayer player, boolean broken)
    {
        guardImpactShakeDuration = broken ? GUARD_BREAK_SHAKE_TICKS : GUARD_HIT_SHAKE_TICKS;
        guardImpactShakeTicks = guardImpactShakeDuration;
        guardImpactShakeStrength = broken ? 1.0F : 0.60F;
        // The side flips on every impact, so back-to-back hits shake in alternating directions.
        guardImpactShakeDirection *= -1.0F;

        SoundEvent sound = broken ? SoundEvents.f_12347_ : SoundEvents.f_12346_;
        float volume = broken ? 0.88F : 0.62F;
        float pitch = broken
                ? 0.82F + player.m_217043_().m_188501_() * 0.05F
                : 0.94F + player.m_217043_().m_188501_() * 0.08F;
        playGrabpackSound(player, sound, volume, pitch);
    }

    private static float getGuardImpactPulse(float partialTick)
    {
        if (guardImpactShakeTicks <= 0 || guardImpactShakeDuration <= 0 || guardImpactShakeStrength <= 0.0F)
        {
            return 0.0F;
        }

        float remaining = Math.max(0.0F, guardImpactShakeTicks - partialTick);
        float progress = 1.0F - (remaining / (float) guardImpactShakeDuration);
        progress = Mth.m_14036_(progress, 0.0F, 1.0F);
        float fade = 1.0F - progress;
        // Negative lobes are cut off by the max below, so the shake gives short pushes to one side
        // only, shrinking linearly. With duration 7, six ticks left and partialTick 0, progress is
        // 1/7 and the pulse is about 0.988 × 0.857 × 0.6 ≈ 0.51.
        float wave = Mth.m_14031_(progress * 3.1415927F * 3.15F);
        return Math.max(0.0F, wave) * fade * guardImpactShakeStrength;
    }

    private static boolean isKeyDown(Minecraft minecraft, int keyCode)
    {
        // This reads the physical key straight from GLFW, not a key mapping.
        return GLFW.glfwGetKey(minecraft.m_91268_().m_85439_(), keyCode) == GLFW.GLFW_PRESS;
    }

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
            grabpackOverloadTicks = GRABPACK_OVERLOAD_TICKS;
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
        greenSocketChargeTicks = greenSocketOverloaded ? 400 : GREEN_SOCKET_CHARGE_TICKS;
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
        Vec3 end = eyePos.m_82549_(look.m_82490_(FLASHLIGHT_LIGHT_DISTANCE));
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
        return state.m_60713_(ModBlocks.GREEN_SOCKET.get());
    }

    private static boolean isGreenInputSocket(BlockState state) {
        return state.m_60713_(ModBlocks.GREEN_SOCKET_INPUT.get());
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

    // Point and surface normal where a hand touches a puzzle tower.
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
        private double handleRopeLength = HANDLE_SWING_LENGTH;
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
            this.handleRopeLength = HANDLE_SWING_LENGTH;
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

    /**
     * Winding is fixed when the anchor is chosen, from the legs at that time, and is passed to the
     * pruner.
     */
    private record WrapAnchor(BlockPos blockPos, Direction face, Vec3 point, Vec3 normal, Vec3 tangent, Vec3 winding) {
    }

    /**
     * A candidate has no winding, because winding depends on the segment the candidate is chosen
     * for.
     */
    private record WrapAnchorCandidate(BlockPos blockPos, Direction face, Vec3 point, Vec3 normal, Vec3 tangent) {
    }

    /**
     * Orthonormal axes whenever the fallbacks in computeViewBasis are not hit.
     */
    private record ViewBasis(Vec3 look, Vec3 right, Vec3 up) {
    }

    // Hand scanner under the crosshair together with its anchor, normal and facing.
    private record TargetedScanner(BlockPos pos, Vec3 anchor, Vec3 normal, Direction direction) {
    }

    // Crash gate position with the point and normal the hand attaches to.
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
