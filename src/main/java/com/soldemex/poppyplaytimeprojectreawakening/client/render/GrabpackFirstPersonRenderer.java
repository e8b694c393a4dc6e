/*
 * Replaces the vanilla first-person hands with the Grabpack. onRenderHand cancels the hand event,
 * caches glTF launcher and hand models plus JSON pose tracks per ResourceManager, then draws both
 * launchers, the optional glowby on the left launcher, and both held hands from an identity pose.
 * Active hands are drawn separately in world space, for the local player, remote players or any
 * living entity. Placement combines fixed local offsets, a per-side spring rig motion and clip
 * choices driven by GrabpackClientController's side render states. The public origin helpers
 * rebuild the launcher pose without drawing, so their transform steps must stay in step with
 * renderLauncher.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render;

import com.soldemex.poppyplaytimeprojectreawakening.PoppyPlaytimeProjectReawakeningMod;
import com.soldemex.poppyplaytimeprojectreawakening.client.GrabpackClientController;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.ConductiveEnergy;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackRenderSettings;
import com.soldemex.poppyplaytimeprojectreawakening.item.GrabpackItem;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Subscribes the static handlers to the Forge event bus on the client only, so onRenderHand runs
 * for each RenderHandEvent. All state lives in static fields, and the private constructor prevents
 * instances.
 */
@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class GrabpackFirstPersonRenderer {
    /**
     * Projection in effect while onRenderHand draws, copied each time it reaches the main-hand
     * drawing. attachmentToWorld uses it together with worldProjection, but only after both flags
     * below are true.
     */
    private static final Matrix4f handProjection = new Matrix4f();
    /**
     * World projection supplied from outside through setWorldProjection. It stays unused until
     * that method has run once.
     */
    private static final Matrix4f worldProjection = new Matrix4f();
    /**
     * Set at the first capture and never cleared, so after that the most recently stored matrix is
     * always reused.
     */
    private static boolean hasHandProjection;
    private static boolean hasWorldProjection;
    /**
     * Launcher body x offset, multiplied by +1 for the right side and -1 for the left. The full
     * launcher sits at x = ±0.56, while the simple profile uses 0.52 on the right and 0.55 on the
     * left, so the two sides are not exact mirrors.
     */
    private static final float REAL_LAUNCHER_BODY_SIDE_OFFSET = 0.56F;
    private static final float SIMPLE_RIGHT_LAUNCHER_BODY_SIDE_OFFSET = 0.52F;
    private static final float SIMPLE_LEFT_LAUNCHER_BODY_SIDE_OFFSET = 0.55F;
    /**
     * Resting y and z offsets of a launcher body in the view-relative pose, where -z points ahead
     * of the camera. computeLauncherLocalPosition subtracts switch and holster amounts from them
     * and adds the kick to z.
     */
    private static final float LAUNCHER_BODY_Y_OFFSET = -0.4F;
    private static final float LAUNCHER_BODY_FORWARD_OFFSET = -0.62F;
    /**
     * Extra +z shift for the simple launcher profile. renderLauncher and launcherAttachmentPose
     * add it after the base position, and glowbyMount subtracts it from its anchor so the glowby
     * does not take the shift.
     */
    private static final float SIMPLE_LAUNCHER_EXTRA_FORWARD_OFFSET = 0.82F;
    /**
     * Resting hand offsets. computeLauncherBoundHandLocalPosition keeps the hand at their
     * difference from the launcher offsets, e.g. y: -0.38 - (-0.4) = 0.02 and z: -1.14 - (-0.62) =
     * -0.52.
     */
    private static final float HAND_SIDE_OFFSET = 0.58F;
    private static final float HAND_Y_OFFSET = -0.38F;
    private static final float HAND_FORWARD_OFFSET = -1.14F;
    /**
     * Uniform scale of the launcher models. sampleLauncherAnimationTranslation also multiplies
     * clip translations by it so that they match the scaled mesh.
     */
    private static final float LAUNCHER_RENDER_SCALE = 0.35F;
    /**
     * Scale of hands held in first person. Sampled JSON hand positions are multiplied by it as
     * well, so track motion stays proportional to the hand.
     */
    private static final float HAND_RENDER_SCALE = 0.67F;
    /**
     * Scale of active hands drawn in world space, returned by computeActiveHandRenderScale before
     * the per-colour factor is applied.
     */
    private static final float ACTIVE_HAND_RENDER_SCALE = 0.58F;
    /**
     * Extra size factor for the omni hand, multiplied onto the base scale: 0.67 × 1.2 = 0.804 in
     * first person and 0.58 × 1.2 = 0.696 in world.
     */
    private static final float OMNI_HAND_VISUAL_SCALE = 1.2F;
    /**
     * Omni model offsets. alignHandModel applies them after scaling, so they are in model units
     * rather than view units.
     */
    private static final float OMNI_HAND_MODEL_OFFSET_X = 0.02167F;
    private static final float OMNI_HAND_MODEL_OFFSET_Y = -0.08667F;
    /**
     * Strength passed to computeFirstPersonMotion. FirstPersonMotion.scaled multiplies every
     * offset and angle by it.
     */
    private static final float FIRST_PERSON_RIG_MOTION_SCALE = 0.98F;
    /**
     * Distance that a hand resting on a surface is moved out along the hit normal, so it sits
     * slightly in front of the block face.
     */
    private static final double ACTIVE_HAND_SURFACE_PUSH = 0.09;
    /**
     * Anchor shift used while a hand is launching or retracting. applyActiveHandAnchorOffset
     * applies it after orientation, so it acts in the hand's own frame.
     */
    private static final float ACTIVE_HAND_FLY_Y_OFFSET = -0.04F;
    private static final float ACTIVE_HAND_FLY_Z_OFFSET = 0.02F;
    /**
     * Anchor shift used while a hand is neither launching nor retracting, i.e. resting at its
     * endpoint.
     */
    private static final float ACTIVE_HAND_ATTACH_Y_OFFSET = -0.03F;
    private static final float ACTIVE_HAND_ATTACH_Z_OFFSET = 0.03F;
    private static final float ACTIVE_HAND_WORLD_YAW_OFFSET = 0.0F;
    private static final float ACTIVE_HAND_WORLD_PITCH_OFFSET = 0.0F;
    /**
     * Launcher idle yaw in degrees, signed by -side so that the two launchers turn opposite ways.
     * The kick adds 4 degrees per unit on top.
     */
    private static final float LAUNCHER_IDLE_YAW = 12.0F;
    /**
     * Hand idle yaw and pitch used by applyIdleHandRotation. The right hand turns to 180 - 18 =
     * 162 degrees and the left to 198, then both tilt by -2.
     */
    private static final float HAND_IDLE_YAW = 18.0F;
    private static final float HAND_IDLE_PITCH = -2.0F;
    /**
     * Peak jolt translations and angles. Each is multiplied by shortJoltPulse, which decays to
     * zero, and by a per-call strength: 0.75 or 0.80 for launchers and 1.0 for hands.
     */
    private static final float SHORT_JOLT_TRANSLATE_X = 0.028F;
    private static final float SHORT_JOLT_TRANSLATE_Y = 0.020F;
    private static final float SHORT_JOLT_TRANSLATE_Z = 0.016F;
    private static final float SHORT_JOLT_YAW = 7.5F;
    private static final float SHORT_JOLT_PITCH = 6.0F;
    private static final float SHORT_JOLT_ROLL = 11.0F;
    /**
     * Offset from the launcher body position to the cable tip, with x mirrored by side. It is
     * added before rig motion, so the tip swings with the launcher.
     */
    private static final float LAUNCHER_CABLE_TIP_SIDE_OFFSET = 0.162F;
    private static final float LAUNCHER_CABLE_TIP_Y_OFFSET = 0.060F;
    private static final float LAUNCHER_CABLE_TIP_FORWARD_OFFSET = 0.042F;
    /**
     * How far the procedural switch pose drops the hand and moves it along -z at full eased
     * progress, used in computeSwitchHandLocalPosition.
     */
    private static final float SWITCH_HAND_DROP = 0.17F;
    private static final float SWITCH_HAND_FORWARD_BLEND = 0.08F;
    /**
     * Battery offset inside the hand's final pose. renderHeldBattery mirrors x by side and then
     * applies the rotations and scale.
     */
    private static final float HELD_BATTERY_OFFSET_X = -0.05F;
    private static final float HELD_BATTERY_OFFSET_Y = 0.10F;
    private static final float HELD_BATTERY_OFFSET_Z = 0.22F;
    private static final float HELD_BATTERY_SCALE = 1.06F;
    /**
     * Bone names that loadPoseAnimation looks up under bones. If the bone is missing the animation
     * stays empty, and every sample is a zero vector.
     */
    private static final String SWITCH_ANIMATION_ROOT_NODE = "zentai";
    private static final String LAUNCHER_SWITCH_ANIMATION_ROOT_NODE = "zentai";
    /**
     * Indexed launcher clip used for switching and holstering when no named clips exist.
     */
    private static final int LAUNCHER_SWITCH_ANIMATION_INDEX = 2;
    /**
     * Stores a copy of the world projection. JOML's set copies the values, so later changes to the
     * caller's matrix do not leak in.
     */
    public static void setWorldProjection(final Matrix4f projection) {
        worldProjection.set(projection);
        hasWorldProjection = true;
    }

    /**
     * Pose tracks for the procedural hand switch and the launcher guard motion. loadPoseAnimation
     * reads them as JSON rather than through the glTF loader.
     */
    private static final ResourceLocation HAND_SWITCH_ANIMATION_LOCATION = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "animations/hand_switch.animation.json"
    );
    private static final ResourceLocation LAUNCHER_GUARD_ANIMATION_LOCATION = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "animations/launcher_guard.animation.json"
    );
    /**
     * Model and texture pairs per launcher variant. launcherModelFor and launcherTextureFor pick
     * them with the same precedence, so the model and texture stay matched.
     */
    private static final ResourceLocation LAUNCHER_MODEL_LOCATION = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "models/grabpack/launcher.gltf"
    );
    private static final ResourceLocation LAUNCHER_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "textures/grabpack/launcher.png"
    );
    private static final ResourceLocation SIMPLE_LAUNCHER_MODEL_LOCATION = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "models/grabpack/simple/simple_launcher.gltf"
    );
    private static final ResourceLocation SIMPLE_LAUNCHER_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "textures/grabpack/simple/simple_launcher.png"
    );
    private static final ResourceLocation GRABPACK_1_LAUNCHER_MODEL_LOCATION = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "models/grabpack/grabpack_1_launcher.gltf"
    );
    private static final ResourceLocation GRABPACK_1_LAUNCHER_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "textures/grabpack/grabpack_1_launcher.png"
    );
    private static final ResourceLocation OLD_GRABPACK_LAUNCHER_MODEL_LOCATION = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "models/grabpack/old_grabpack_launcher.gltf"
    );
    private static final ResourceLocation OLD_GRABPACK_LAUNCHER_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "textures/grabpack/old_grabpack_launcher.png"
    );
    private static final ResourceLocation GLOWBY_MODEL_LOCATION = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "models/grabpack/glowby.gltf"
    );
    private static final ResourceLocation GLOWBY_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "textures/grabpack/glowby.png"
    );
    private static final ResourceLocation GLOWBY_FLASHLIGHT_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "textures/grabpack/glowby_flashlight.png"
    );
    private static final ResourceLocation GLOWBY_BLACKLIGHT_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "textures/grabpack/glowby_blacklight.png"
    );
    private static final ResourceLocation GLOWBY_ACTIVE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "textures/grabpack/glowby_active.png"
    );
    private static final ResourceLocation GLOWBY_DANGER_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "textures/grabpack/glowby_danger.png"
    );
    /**
     * Hand models: a full set plus simple-mode variants. handModelFor maps each module colour to
     * one of them.
     */
    private static final ResourceLocation HAND_LEFT_MODEL_LOCATION = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "models/grabpack/hand_left.gltf"
    );
    private static final ResourceLocation HAND_RIGHT_RED_MODEL_LOCATION = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "models/grabpack/hand_right_red.gltf"
    );
    private static final ResourceLocation HAND_PURPLE_MODEL_LOCATION = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "models/grabpack/hand_purple.gltf"
    );
    private static final ResourceLocation HAND_RIGHT_GREEN_MODEL_LOCATION = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "models/grabpack/hand_right_green.gltf"
    );
    private static final ResourceLocation HAND_PRESSURE_MODEL_LOCATION = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "models/grabpack/hand_pressure.gltf"
    );
    private static final ResourceLocation HAND_CONDUCTIVE_MODEL_LOCATION = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "models/grabpack/hand_conductive.gltf"
    );
    private static final ResourceLocation HAND_OMNI_MODEL_LOCATION = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "models/grabpack/hand_omni.gltf"
    );
    private static final ResourceLocation SIMPLE_HAND_LEFT_MODEL_LOCATION = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "models/grabpack/simple/simple_hand_left.gltf"
    );
    private static final ResourceLocation SIMPLE_HAND_RIGHT_RED_MODEL_LOCATION = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "models/grabpack/simple/simple_hand_right_red.gltf"
    );
    private static final ResourceLocation SIMPLE_HAND_FLARE_MODEL_LOCATION = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "models/grabpack/simple/simple_hand_flare.gltf"
    );
    private static final ResourceLocation SIMPLE_HAND_PURPLE_MODEL_LOCATION = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "models/grabpack/simple/simple_hand_purple.gltf"
    );
    private static final ResourceLocation SIMPLE_HAND_RIGHT_GREEN_MODEL_LOCATION = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "models/grabpack/simple/simple_hand_right_green.gltf"
    );
    /**
     * Hand textures. handTextureFor selects among them with the same colour cases that
     * handModelFor uses for models.
     */
    private static final ResourceLocation HAND_BLUE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "textures/grabpack/hand_blue.png"
    );
    private static final ResourceLocation HAND_RED_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "textures/grabpack/hand_red.png"
    );
    private static final ResourceLocation HAND_PURPLE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "textures/grabpack/hand_purple.png"
    );
    private static final ResourceLocation HAND_GREEN_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "textures/grabpack/hand_green.png"
    );
    private static final ResourceLocation HAND_PRESSURE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "textures/grabpack/chapter5/pressure_hand.png"
    );
    private static final ResourceLocation HAND_CONDUCTIVE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "textures/grabpack/chapter5/conductive_hand.png"
    );
    /**
     * Omni hand textures, indexed by the controller's omni charge count clamped to 0..4, so
     * exactly five entries are needed.
     */
    private static final ResourceLocation[] HAND_OMNI_TEXTURES = {
        ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/grabpack/chapter5/omni_hand_0.png"),
        ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/grabpack/chapter5/omni_hand_1.png"),
        ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/grabpack/chapter5/omni_hand_2.png"),
        ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/grabpack/chapter5/omni_hand_3.png"),
        ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/grabpack/chapter5/omni_hand_4.png")
    };
    private static final ResourceLocation SIMPLE_HAND_BLUE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "textures/grabpack/simple/simple_hand_blue_latest.png"
    );
    private static final ResourceLocation SIMPLE_HAND_RED_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "textures/grabpack/simple/simple_hand_red_latest.png"
    );
    private static final ResourceLocation SIMPLE_HAND_FLARE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "textures/grabpack/simple/simple_hand_flare_latest.png"
    );
    private static final ResourceLocation SIMPLE_HAND_PURPLE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "textures/grabpack/simple/simple_hand_purple_latest.png"
    );
    private static final ResourceLocation SIMPLE_HAND_GREEN_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "textures/grabpack/simple/simple_hand_green.png"
    );
    private static final ResourceLocation SIMPLE_HAND_GREEN_ELECTRIFIED_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "textures/grabpack/simple/simple_hand_green_electrified.png"
    );
    private static final String SIMPLE_LAUNCHER_SWITCH_ROOT_NODE = "GrabPack";

    /**
     * Loaded models. Each is null until ensureLoaded runs, or when loading its resource failed.
     * The draw paths check for null and skip that piece.
     */
    private static GltfMeshModel launcherModel;
    private static GltfMeshModel simpleLauncherModel;
    private static GltfMeshModel grabpack1LauncherModel;
    private static GltfMeshModel oldGrabpackLauncherModel;
    private static GltfMeshModel glowbyModel;
    private static GltfMeshModel leftBlueHandModel;
    private static GltfMeshModel simpleLeftBlueHandModel;
    private static GltfMeshModel rightRedHandModel;
    private static GltfMeshModel simpleRightRedHandModel;
    private static GltfMeshModel simpleFlareHandModel;
    private static GltfMeshModel rightPurpleHandModel;
    private static GltfMeshModel simpleRightPurpleHandModel;
    private static GltfMeshModel rightGreenHandModel;
    private static GltfMeshModel simpleRightGreenHandModel;
    private static GltfMeshModel pressureHandModel;
    private static GltfMeshModel conductiveHandModel;
    private static GltfMeshModel omniHandModel;
    /**
     * Start out empty, so sampling before the first load returns zero vectors instead of failing.
     */
    private static HandPoseAnimation handSwitchAnimation = HandPoseAnimation.empty();
    private static HandPoseAnimation launcherGuardAnimation = HandPoseAnimation.empty();
    /**
     * ResourceManager the caches were filled from. A different instance makes ensureLoaded reload
     * everything.
     */
    private static ResourceManager loadedFrom;
    /**
     * One motion spring per side: index 0 is left and 1 is right, as chosen in
     * computeFirstPersonMotion. They carry state across frames and are shared by the render code
     * and the origin helpers.
     */
    private static final GrabpackMotionSpring[] MOTION_SPRINGS = new GrabpackMotionSpring[] { new GrabpackMotionSpring(), new GrabpackMotionSpring() };

    /**
     * Resets both springs, so the next sample starts from rest instead of carrying old motion.
     */
    public static void resetMotion() {
        for (final GrabpackMotionSpring spring : MOTION_SPRINGS) {
            spring.reset();
        }
    }

    private GrabpackFirstPersonRenderer() {
    }

    /**
     * Handles each RenderHandEvent. When the Grabpack should not be drawn, the vanilla hand is
     * still hidden if the controller asks for it. Otherwise both hands' events are cancelled, but
     * only the main-hand event draws, so the rig appears once per frame.
     */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        boolean renderGrabpack = shouldRender(minecraft, player, event);
        if (!renderGrabpack) {
            if (GrabpackClientController.shouldHideFirstPersonHands(player)) {
                event.setCanceled(true);
            }
            return;
        }

        // Cancelled before the hand check, so the off-hand event also suppresses its vanilla
        // rendering.
        event.setCanceled(true);
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        // Models may be reloaded here if the resource manager changed since the last frame.
        ensureLoaded(minecraft.m_91098_());
        // Captures the hand projection while it is the active one, for later use by
        // attachmentToWorld.
        handProjection.set(RenderSystem.getProjectionMatrix());
        hasHandProjection = true;

        PoseStack poseStack = event.getPoseStack();
        // The pose pushed here is popped at the end. Resetting it to identity makes every
        // following offset relative to the view rather than to earlier hand transforms.
        poseStack.m_85836_();
        resetPoseToIdentity(poseStack);

        MultiBufferSource multiBuffer = event.getMultiBufferSource();
        int light = event.getPackedLight();
        float partialTick = event.getPartialTick();
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        // Both launchers are drawn before both hands. A module the chest item does not allow
        // becomes null, and renderHand then draws nothing for that side.
        renderLauncher(player, poseStack, multiBuffer, light, partialTick, true);
        renderLauncher(player, poseStack, multiBuffer, light, partialTick, false);
        Optional<GrabpackModuleColor> leftModule = GrabpackData.getLeftModule(chest);
        Optional<GrabpackModuleColor> rightModule = GrabpackData.getRightModule(chest);
        renderHand(player, poseStack, multiBuffer, light, partialTick, false, allowedModuleOrNull(chest, leftModule.orElse(null)));
        renderHand(player, poseStack, multiBuffer, light, partialTick, true, allowedModuleOrNull(chest, rightModule.orElse(null)));
        poseStack.m_85849_();
    }

    /**
     * Gates first-person drawing. It returns false for a null client or player, for any camera
     * type other than first person, when f_91080_ is set, or when m_5833_ or m_5803_ reports true.
     * Otherwise GrabpackClientController decides.
     */
    private static boolean shouldRender(Minecraft minecraft, LocalPlayer player, RenderHandEvent event) {
        if (minecraft == null || player == null) {
            return false;
        }
        if (minecraft.f_91066_.m_92176_() != CameraType.FIRST_PERSON) {
            return false;
        }
        if (minecraft.f_91080_ != null) {
            return false;
        }
        if (player.m_5833_() || player.m_5803_()) {
            return false;
        }
        return GrabpackClientController.shouldRenderFirstPersonGrabpack(player);
    }

    /**
     * Returns at once when the cache was filled from the same manager and every model in the check
     * is present. Because loadModel yields null on failure, a missing resource keeps the check
     * failing, and the full load repeats on the next call.
     */
    private static void ensureLoaded(ResourceManager resourceManager) {
        if (resourceManager == loadedFrom
            && launcherModel != null
            && simpleLauncherModel != null
            && grabpack1LauncherModel != null
            && oldGrabpackLauncherModel != null
            && glowbyModel != null
            && leftBlueHandModel != null
            && simpleLeftBlueHandModel != null
            && rightRedHandModel != null
            && simpleRightRedHandModel != null
            && rightPurpleHandModel != null
            && simpleRightPurpleHandModel != null
            && rightGreenHandModel != null
            && simpleRightGreenHandModel != null
            && pressureHandModel != null
            && conductiveHandModel != null
            && omniHandModel != null) {
            return;
        }

        // Recorded first, so a later call with the same manager only reloads if a listed model is
        // still null.
        loadedFrom = resourceManager;
        // Both launcher variants share one options object and all hands share another; the glowby
        // gets its own.
        GltfMeshModel.LoadOptions launcherOptions = new GltfMeshModel.LoadOptions(0.31F, 50000, GltfMeshModel.AnimationProfile.NONE, false);
        GltfMeshModel.LoadOptions handOptions = new GltfMeshModel.LoadOptions(0.52F, 50000, GltfMeshModel.AnimationProfile.NONE, false);
        launcherModel = loadModel(resourceManager, LAUNCHER_MODEL_LOCATION, launcherOptions);
        simpleLauncherModel = loadModel(resourceManager, SIMPLE_LAUNCHER_MODEL_LOCATION, launcherOptions);
        grabpack1LauncherModel = loadModel(resourceManager, GRABPACK_1_LAUNCHER_MODEL_LOCATION, launcherOptions);
        oldGrabpackLauncherModel = loadModel(resourceManager, OLD_GRABPACK_LAUNCHER_MODEL_LOCATION, launcherOptions);
        glowbyModel = loadModel(resourceManager, GLOWBY_MODEL_LOCATION,
            new GltfMeshModel.LoadOptions(1.18F, 16000, GltfMeshModel.AnimationProfile.NONE, false));
        leftBlueHandModel = loadModel(resourceManager, HAND_LEFT_MODEL_LOCATION, handOptions);
        simpleLeftBlueHandModel = loadModel(resourceManager, SIMPLE_HAND_LEFT_MODEL_LOCATION, handOptions);
        rightRedHandModel = loadModel(resourceManager, HAND_RIGHT_RED_MODEL_LOCATION, handOptions);
        simpleRightRedHandModel = loadModel(resourceManager, SIMPLE_HAND_RIGHT_RED_MODEL_LOCATION, handOptions);
        simpleFlareHandModel = loadModel(resourceManager, SIMPLE_HAND_FLARE_MODEL_LOCATION, handOptions);
        rightPurpleHandModel = loadModel(resourceManager, HAND_PURPLE_MODEL_LOCATION, handOptions);
        simpleRightPurpleHandModel = loadModel(resourceManager, SIMPLE_HAND_PURPLE_MODEL_LOCATION, handOptions);
        rightGreenHandModel = loadModel(resourceManager, HAND_RIGHT_GREEN_MODEL_LOCATION, handOptions);
        simpleRightGreenHandModel = loadModel(resourceManager, SIMPLE_HAND_RIGHT_GREEN_MODEL_LOCATION, handOptions);
        pressureHandModel = loadModel(resourceManager, HAND_PRESSURE_MODEL_LOCATION, handOptions);
        conductiveHandModel = loadModel(resourceManager, HAND_CONDUCTIVE_MODEL_LOCATION, handOptions);
        omniHandModel = loadModel(resourceManager, HAND_OMNI_MODEL_LOCATION, handOptions);
        // Pose tracks are reloaded together with the models. A missing or malformed file yields an
        // empty animation rather than an exception.
        handSwitchAnimation = loadPoseAnimation(resourceManager, HAND_SWITCH_ANIMATION_LOCATION, SWITCH_ANIMATION_ROOT_NODE);
        launcherGuardAnimation = loadPoseAnimation(resourceManager, LAUNCHER_GUARD_ANIMATION_LOCATION, LAUNCHER_SWITCH_ANIMATION_ROOT_NODE);
    }

    /**
     * Wraps GltfMeshModel.load. An IOException is logged with the location and turned into null,
     * which callers treat as nothing to draw.
     */
    private static GltfMeshModel loadModel(ResourceManager resourceManager, ResourceLocation location, GltfMeshModel.LoadOptions options) {
        try {
            return GltfMeshModel.load(resourceManager, location, options);
        } catch (IOException exception) {
            PoppyPlaytimeProjectReawakeningMod.LOGGER.error("Failed to load selfmade model {}", location, exception);
            return null;
        }
    }

    /**
     * Draws one launcher. It picks the variant's model and texture, and stops if either is missing
     * or if the side is hidden with no holster animation running. It then computes kick, switch,
     * holster and guard progress and builds the pose: rig motion, position, scale and orientation,
     * guard, then jolt. Finally it renders the first clip branch that applies. The left launcher
     * also carries the glowby. launcherAttachmentPose repeats this pose without drawing.
     */
    private static void renderLauncher(LocalPlayer player, PoseStack poseStack, MultiBufferSource multiBuffer, int light, float partialTick, boolean rightSide) {
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        boolean grabpack1 = GrabpackItem.isGrabpack1(chest);
        boolean oldGrabpack = GrabpackItem.isOldGrabpack(chest);
        boolean legacyProfile = GrabpackItem.usesLegacyPerformance(chest);
        boolean simpleMode = effectiveSimpleMode(chest);
        boolean simpleLauncherProfile = usesSimpleLauncherProfile(simpleMode, legacyProfile);
        // Named clips are looked up only for the simple launcher profile. Otherwise every index
        // below is -1, and the indexed fallback branches run.
        boolean namedLauncherAnimations = simpleLauncherProfile;
        GltfMeshModel activeLauncherModel = launcherModelFor(simpleMode, grabpack1, oldGrabpack);
        ResourceLocation activeLauncherTexture = launcherTextureFor(simpleMode, grabpack1, oldGrabpack);
        if (activeLauncherModel == null || activeLauncherTexture == null) {
            return;
        }
        GrabpackClientController.SideRenderState state = GrabpackClientController.getSideRenderState(rightSide);
        if (state.hidden() && !state.holsterAnimating()) {
            return;
        }
        GrabpackModuleColor activeRightModule = GrabpackData.getRightModule(chest).orElse(null);
        float side = rightSide ? 1.0F : -1.0F;
        VertexConsumer consumer = multiBuffer.m_6299_(RenderType.m_110458_(activeLauncherTexture));
        // Kick is launchKickTicks / 5, e.g. 3 ticks give 0.6, which moves the body 0.054 toward
        // the camera (+z) and adds 2.4 degrees of yaw. Together, the two checks below leave it at
        // zero for a right flare and for the whole simple profile, matching
        // getFirstPersonCableOrigin and launcherAttachmentPose.
        float kick = state.launchKickTicks() > 0 ? state.launchKickTicks() / 5.0F : 0.0F;
        if (rightSide && activeRightModule == GrabpackModuleColor.FLARE) {
            kick = 0.0F;
        }
        if (simpleLauncherProfile && (!rightSide || activeRightModule != GrabpackModuleColor.FLARE)) {
            kick = 0.0F;
        }
        // Only the right launcher follows the switch; the left stays at 0.
        float switchProgress = rightSide && state.switchAnimating()
            ? animatedSwitchPhase(state.switchPhase(), state.switchReverse())
            : 0.0F;
        // Holster progress is eased with smoothStep, e.g. phase 0.5 stays 0.5 and 0.25 becomes
        // 0.15625.
        float holsterProgress = state.holsterAnimating() ? smoothStep(state.holsterPhase()) : 0.0F;
        // Guard progress is one global value, so both launchers guard together.
        float guardProgress = GrabpackClientController.getGuardAnimationPhase();
        int simpleGuardClip = namedLauncherAnimations ? findNamedClip(activeLauncherModel, "Grabpack_Guard") : -1;
        int simpleHolsterClip = namedLauncherAnimations ? findNamedClip(activeLauncherModel, "Grabpack_Unequip") : -1;
        int simpleSwitchClip = namedLauncherAnimations ? findNamedClip(activeLauncherModel, "Hand_Switch") : -1;
        int simpleFlashlightClip = namedLauncherAnimations ? findNamedClip(activeLauncherModel, "Grabpack_Flashlight") : -1;
        // Either idle clip name is accepted; the first one found wins.
        int simpleIdleClip = namedLauncherAnimations ? findNamedClip(activeLauncherModel, "Grabpack_Idle", "Grabpack_Idle2") : -1;
        // The 0.001 threshold treats a guard phase of effectively zero as no guard, so the idle or
        // another clip plays instead.
        boolean useSimpleGuardAnimation = namedLauncherAnimations && simpleGuardClip >= 0 && guardProgress > 0.001F;

        FirstPersonMotion motion = computeFirstPersonMotion(player, partialTick, side, FIRST_PERSON_RIG_MOTION_SCALE);
        Vector3f launcherPosition = computeLauncherLocalPosition(rightSide, switchProgress, holsterProgress, kick, simpleLauncherProfile);
        if (simpleLauncherProfile) {
            launcherPosition.z += SIMPLE_LAUNCHER_EXTRA_FORWARD_OFFSET;
        }
        // The procedural guard offset and rotation are skipped while the guard clip plays, so the
        // guard motion is not applied twice.
        if (!useSimpleGuardAnimation) {
            applyGuardLauncherOffset(launcherPosition, rightSide, guardProgress);
        }
        if (rightSide && state.shortSwitchFeedbackAnimating()) {
            // Only the right launcher jolts, at 0.75 of the hand strength for position.
            applyShortSwitchJoltToPosition(launcherPosition, state.shortSwitchFeedbackPhase(), side, 0.75F);
        }
        poseStack.m_85836_();
        // Transform order matters. Rig motion comes first, so the whole launcher swings about its
        // rest position. Then come the translation and the scale and rotation steps that
        // applyLauncherBodyOrientation repeats for the attachment helpers.
        applyRigMotion(poseStack, rightSide, simpleLauncherProfile, motion);
        poseStack.m_252880_(launcherPosition.x, launcherPosition.y, launcherPosition.z);
        poseStack.m_85841_(LAUNCHER_RENDER_SCALE, LAUNCHER_RENDER_SCALE, LAUNCHER_RENDER_SCALE);
        // Turns the model 180 degrees, tilts it 2 degrees, then yaws it by the side-signed idle
        // yaw plus the kick.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-2.0F));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-side * (LAUNCHER_IDLE_YAW + kick * 4.0F)));
        if (simpleLauncherProfile) {
            applySimpleLauncherVisualCorrection(poseStack, rightSide);
        }
        if (!useSimpleGuardAnimation) {
            applyLauncherGuardRotation(poseStack, rightSide, guardProgress);
        }
        if (rightSide && state.shortSwitchFeedbackAnimating()) {
            applyShortSwitchJoltRotation(poseStack, state.shortSwitchFeedbackPhase(), side, 0.80F);
        }
        // The left launcher is mirrored across x for the guard clip. getGlowbyLightOrigin applies
        // the same flip, so the light follows the drawn model.
        if (useSimpleGuardAnimation) {
            if (!rightSide) {
                poseStack.m_85841_(-1.0F, 1.0F, 1.0F);
            }
            // Clip branches are tried in priority order: guard, holster, flashlight transition,
            // switch, steady light or short, idle. The named branches need the simple profile and
            // a found clip. After them, indexed clips serve the full models.
            activeLauncherModel.renderNodeAnimation(
                poseStack,
                consumer,
                light,
                OverlayTexture.f_118083_,
                new GltfMeshModel.NodeAnimationState(simpleGuardClip, guardProgress, false),
                1.0F,
                1.0F,
                1.0F,
                1.0F
            );
        } else if (namedLauncherAnimations && state.holsterAnimating() && simpleHolsterClip >= 0) {
            // Holster clip, driven by the smoothStep holster progress so it starts and ends
            // gently.
            activeLauncherModel.renderNodeAnimation(
                poseStack,
                consumer,
                light,
                OverlayTexture.f_118083_,
                new GltfMeshModel.NodeAnimationState(simpleHolsterClip, holsterProgress, false),
                1.0F,
                1.0F,
                1.0F,
                1.0F
            );
        } else if (namedLauncherAnimations && rightSide && state.lightAnimating() && !GrabpackClientController.isBlacklightActive() && simpleFlashlightClip >= 0) {
            // Flashlight transition for the right launcher, skipped while the blacklight is
            // active.
            activeLauncherModel.renderNodeAnimation(
                poseStack,
                consumer,
                light,
                OverlayTexture.f_118083_,
                new GltfMeshModel.NodeAnimationState(simpleFlashlightClip, flashlightAnimationProgress(state), false),
                1.0F,
                1.0F,
                1.0F,
                1.0F
            );
        } else if (namedLauncherAnimations && rightSide && state.switchAnimating() && simpleSwitchClip >= 0) {
            // Switch clip, played at the smootherStep switch progress. This is the same value used
            // for the launcher's position drop.
            activeLauncherModel.renderNodeAnimation(
                poseStack,
                consumer,
                light,
                OverlayTexture.f_118083_,
                new GltfMeshModel.NodeAnimationState(simpleSwitchClip, switchProgress, false),
                1.0F,
                1.0F,
                1.0F,
                1.0F
            );
        } else if (namedLauncherAnimations && rightSide && (state.shorted() || state.lightOn() && !GrabpackClientController.isBlacklightActive()) && simpleFlashlightClip >= 0) {
            // Holds the flashlight clip at its end pose while shorted or while the light stays on.
            // In both reachable cases flashlightAnimationProgress returns 1.
            activeLauncherModel.renderNodeAnimation(
                poseStack,
                consumer,
                light,
                OverlayTexture.f_118083_,
                new GltfMeshModel.NodeAnimationState(simpleFlashlightClip, flashlightAnimationProgress(state), false),
                1.0F,
                1.0F,
                1.0F,
                1.0F
            );
        } else if (namedLauncherAnimations && simpleIdleClip >= 0) {
            // Idle loops by player age, so its phase wraps at each clip length rather than
            // restarting.
            activeLauncherModel.renderNodeAnimation(
                poseStack,
                consumer,
                light,
                OverlayTexture.f_118083_,
                new GltfMeshModel.NodeAnimationState(simpleIdleClip, loopedClipPhase(activeLauncherModel, simpleIdleClip, player.f_19797_ + partialTick), true),
                1.0F,
                1.0F,
                1.0F,
                1.0F
            );
        } else if (state.holsterAnimating()) {
            // Index 2 is LAUNCHER_SWITCH_ANIMATION_INDEX, the same clip used for switching and
            // sampled by sampleLauncherAnimationTranslation.
            activeLauncherModel.renderNodeAnimation(
                poseStack,
                consumer,
                light,
                OverlayTexture.f_118083_,
                new GltfMeshModel.NodeAnimationState(LAUNCHER_SWITCH_ANIMATION_INDEX, holsterProgress, false, false),
                1.0F,
                1.0F,
                1.0F,
                1.0F
            );
        } else if (rightSide && state.lightAnimating() && !GrabpackClientController.isBlacklightActive()) {
            // Indexed fallback for the full models: clip 0 for the flashlight, and the switch
            // index for both holster and switch.
            activeLauncherModel.renderNodeAnimation(
                poseStack,
                consumer,
                light,
                OverlayTexture.f_118083_,
                new GltfMeshModel.NodeAnimationState(0, flashlightAnimationProgress(state), false, false),
                1.0F,
                1.0F,
                1.0F,
                1.0F
            );
        } else if (rightSide && state.switchAnimating()) {
            activeLauncherModel.renderNodeAnimation(
                poseStack,
                consumer,
                light,
                OverlayTexture.f_118083_,
                new GltfMeshModel.NodeAnimationState(LAUNCHER_SWITCH_ANIMATION_INDEX, switchProgress, false, false),
                1.0F,
                1.0F,
                1.0F,
                1.0F
            );
        } else if (rightSide && (state.shorted() || state.lightOn())) {
            activeLauncherModel.renderNodeAnimation(
                poseStack,
                consumer,
                light,
                OverlayTexture.f_118083_,
                new GltfMeshModel.NodeAnimationState(0, flashlightAnimationProgress(state), false, false),
                1.0F,
                1.0F,
                1.0F,
                1.0F
            );
        } else {
            // No animation applies, so the static mesh is drawn.
            activeLauncherModel.render(poseStack, consumer, light, OverlayTexture.f_118083_);
        }
        // The glowby is drawn inside the left launcher's pose, so it inherits the rig motion, the
        // guard flip and the jolt.
        if (!rightSide) {
            renderGlowbyAttachment(player, poseStack, multiBuffer, light, partialTick);
        }
        poseStack.m_85849_();
    }

    /**
     * Draws the glowby on the left launcher when the chest item has the glowby module and the
     * model loaded. It is hidden along with the left side unless a holster animation is running.
     */
    private static void renderGlowbyAttachment(LocalPlayer player, PoseStack poseStack, MultiBufferSource multiBuffer, int light, float partialTick) {
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        if (!GrabpackData.hasGlowbyModule(chest) || glowbyModel == null) {
            return;
        }
        GrabpackClientController.SideRenderState leftState = GrabpackClientController.getSideRenderState(false);
        if (leftState.hidden() && !leftState.holsterAnimating()) {
            return;
        }
        VertexConsumer consumer = multiBuffer.m_6299_(RenderType.m_110458_(glowbyTextureFor(player)));
        poseStack.m_85836_();
        // glowbyMount undoes the launcher's body orientation, places the glowby at its anchor, and
        // follows the launcher clip's animated node.
        poseStack.m_252931_(glowbyMount(player, partialTick));
        // The normal matrix is rebuilt as the inverse-transpose of the pose's 3x3 part, so
        // lighting stays correct after the mount's scale and any x mirror.
        poseStack.m_85850_().m_252943_().set(new Matrix3f(poseStack.m_85850_().m_252922_()).invert().transpose());
        // While the glowby light or the blacklight is active, the glowby uses the packed
        // full-brightness value; otherwise it uses the scene light.
        int glowbyLight = GrabpackClientController.isGlowbyLightActive() || GrabpackClientController.isBlacklightActive() ? 0xF000F0 : light;
        glowbyModel.render(poseStack, consumer, glowbyLight, OverlayTexture.f_118083_);
        poseStack.m_85849_();
    }

    /**
     * Draws one hand held in first person. It stops for a null colour or missing model, a hidden
     * side, a running guard, a forward switch or holster, or an active hand, which is drawn in
     * world space instead. A return animation has its own branch and returns early. Otherwise the
     * pose comes from the switch, holster or idle branch, and a clip is picked afterwards.
     */
    private static void renderHand(LocalPlayer player, PoseStack poseStack, MultiBufferSource multiBuffer, int light, float partialTick, boolean rightSide, GrabpackModuleColor color) {
        if (color == null) {
            return;
        }
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        boolean simpleMode = effectiveSimpleMode(chest);
        GltfMeshModel handModel = handModelFor(color, simpleMode);
        if (handModel == null) {
            return;
        }
        GrabpackClientController.SideRenderState state = GrabpackClientController.getSideRenderState(rightSide);
        if (state.hidden() && !state.holsterAnimating()) {
            return;
        }
        if (GrabpackClientController.isGuardAnimating()) {
            return;
        }
        if (shouldHideAnimatedHand(state)) {
            return;
        }
        if (state.active()) {
            return;
        }
        // Idle and return clips are looked up in any mode; switch and holster clips only in simple
        // mode.
        ResourceLocation texture = handTextureFor(player, color, simpleMode, state.charged());
        int simpleHandIdleClip = findNamedClip(handModel, "Hand_Idle");
        int simpleHandReturnClip = findReturnClip(handModel);
        int simpleHandSwitchClip = simpleMode ? findNamedClip(handModel, "Hand_Switch") : -1;
        int simpleHandHolsterClip = simpleMode ? findNamedClip(handModel, "Grabpack_Unequip") : -1;
        VertexConsumer consumer = multiBuffer.m_6299_(RenderType.m_110458_(texture));
        float side = rightSide ? 1.0F : -1.0F;
        FirstPersonMotion motion = computeFirstPersonMotion(player, partialTick, side, FIRST_PERSON_RIG_MOTION_SCALE);
        // Flare recoil applies only to a right-hand flare, taken from the controller's fire phase.
        float flareKick = rightSide && color == GrabpackModuleColor.FLARE ? GrabpackClientController.getFlareFireAnimationPhase() : 0.0F;

        poseStack.m_85836_();
        // Hands use the same rig motion as their launcher, so the two swing together.
        applyRigMotion(poseStack, rightSide, usesSimpleLauncherProfile(chest), motion);
        if (state.returnAnimationTicks() > 0) {
            // Return progress counts up as the ticks count down. With a duration of 10 and 7 ticks
            // left, the phase is 0.3, eased to 0.216.
            float returnPhase = 1.0F - (state.returnAnimationTicks() / (float) GrabpackClientController.getReturnAnimationDurationTicks());
            float returnProgress = smoothStep(returnPhase);
            // A named return clip replaces the procedural motion: the JSON and launcher
            // translations and the rotation become zero vectors.
            boolean useSimpleReturnAnimation = simpleHandReturnClip >= 0;
            Vector3f handPosition = computeIdleHandLocalPosition(rightSide, 0.0F, 0.0F);
            Vector3f animationTranslation = useSimpleReturnAnimation ? new Vector3f() : sampleHandAnimationPosition(returnProgress, true, rightSide);
            Vector3f launcherAnimationTranslation = useSimpleReturnAnimation ? new Vector3f() : sampleLauncherAnimationTranslation(player, returnProgress, true, simpleMode);
            Vector3f animationRotation = useSimpleReturnAnimation ? new Vector3f() : sampleHandAnimationRotation(returnProgress, true, rightSide);
            if (color == GrabpackModuleColor.FLARE) {
                applyFlareHandIdleOffset(handPosition, rightSide, flareKick);
            }
            if (rightSide && state.shortSwitchFeedbackAnimating()) {
                applyShortSwitchJoltToPosition(handPosition, state.shortSwitchFeedbackPhase(), side, 1.0F);
            }
            // The final position is the base hand position plus the JSON hand track plus the
            // launcher clip's translation, so the hand follows the launcher.
            poseStack.m_252880_(
                handPosition.x + animationTranslation.x + launcherAnimationTranslation.x,
                handPosition.y + animationTranslation.y + launcherAnimationTranslation.y,
                handPosition.z + animationTranslation.z + launcherAnimationTranslation.z
            );
            applyIdleHandRotation(poseStack, side);
            applyHandAnimationRotation(poseStack, animationRotation);
            if (rightSide && state.shortSwitchFeedbackAnimating()) {
                applyShortSwitchJoltRotation(poseStack, state.shortSwitchFeedbackPhase(), side, 1.0F);
            }
            // The rotation comes from the omni model's return clip, whatever this hand's colour
            // is.
            applyOmniReturnRootAnimation(poseStack, returnProgress, rightSide);
            scaleHand(poseStack, HAND_RENDER_SCALE, color);
            // Both paths animate the "Hand" node. Without a named return clip, clip index 0 is
            // used.
            if (simpleHandReturnClip >= 0) {
                handModel.renderNodeAnimation(
                    poseStack,
                    consumer,
                    light,
                    OverlayTexture.f_118083_,
                    new GltfMeshModel.NodeAnimationState(simpleHandReturnClip, returnProgress, false, true, "Hand"),
                    1.0F,
                    1.0F,
                    1.0F,
                    1.0F
                );
            } else {
                handModel.renderNodeAnimation(
                    poseStack,
                    consumer,
                    light,
                    OverlayTexture.f_118083_,
                    new GltfMeshModel.NodeAnimationState(0, returnProgress, false, true, "Hand"),
                    1.0F,
                    1.0F,
                    1.0F,
                    1.0F
                );
            }
            // Pops the pose early, because this branch returns before the common clip selection.
            poseStack.m_85849_();
            return;
        }
        if (state.switchAnimating()) {
            // With a simple switch clip, the hand is bound to the launcher position and the clip
            // moves it. Otherwise the procedural switch position plus the sampled tracks are used.
            float switchProgress = animatedSwitchPhase(state.switchPhase(), state.switchReverse());
            boolean useSimpleSwitchAnimation = simpleHandSwitchClip >= 0;
            Vector3f handPosition = useSimpleSwitchAnimation
                ? computeLauncherBoundHandLocalPosition(rightSide, switchProgress, 0.0F, simpleMode)
                : computeSwitchHandLocalPosition(rightSide, switchProgress);
            Vector3f animationTranslation = useSimpleSwitchAnimation ? new Vector3f() : sampleHandAnimationPosition(switchProgress, false, rightSide);
            Vector3f launcherAnimationTranslation = useSimpleSwitchAnimation ? new Vector3f() : sampleLauncherAnimationTranslation(player, switchProgress, false, simpleMode);
            Vector3f animationRotation = useSimpleSwitchAnimation ? new Vector3f() : sampleHandAnimationRotation(switchProgress, false, rightSide);
            if (state.shortSwitchFeedbackAnimating()) {
                applyShortSwitchJoltToPosition(handPosition, state.shortSwitchFeedbackPhase(), side, 1.0F);
            }
            poseStack.m_252880_(
                handPosition.x + animationTranslation.x + launcherAnimationTranslation.x,
                handPosition.y + animationTranslation.y + launcherAnimationTranslation.y,
                handPosition.z + animationTranslation.z + launcherAnimationTranslation.z
            );
            applyIdleHandRotation(poseStack, side);
            applyHandAnimationRotation(poseStack, animationRotation);
            if (state.shortSwitchFeedbackAnimating()) {
                applyShortSwitchJoltRotation(poseStack, state.shortSwitchFeedbackPhase(), side, 1.0F);
            }
            scaleHand(poseStack, HAND_RENDER_SCALE, color);
        } else if (state.holsterAnimating()) {
            // Holster samples the tracks with reverse set. Progress 0 reads the track's end and
            // progress 1 its start.
            float holsterProgress = smoothStep(state.holsterPhase());
            boolean useSimpleHolsterAnimation = simpleHandHolsterClip >= 0;
            Vector3f handPosition = useSimpleHolsterAnimation
                ? computeLauncherBoundHandLocalPosition(rightSide, 0.0F, holsterProgress, simpleMode)
                : computeIdleHandLocalPosition(rightSide, 0.0F, holsterProgress);
            Vector3f animationTranslation = useSimpleHolsterAnimation ? new Vector3f() : sampleHandAnimationPosition(holsterProgress, true, rightSide);
            Vector3f launcherAnimationTranslation = useSimpleHolsterAnimation ? new Vector3f() : sampleLauncherAnimationTranslation(player, holsterProgress, true, simpleMode);
            Vector3f animationRotation = useSimpleHolsterAnimation ? new Vector3f() : sampleHandAnimationRotation(holsterProgress, true, rightSide);
            if (rightSide && state.shortSwitchFeedbackAnimating()) {
                applyShortSwitchJoltToPosition(handPosition, state.shortSwitchFeedbackPhase(), side, 1.0F);
            }
            poseStack.m_252880_(
                handPosition.x + animationTranslation.x + launcherAnimationTranslation.x,
                handPosition.y + animationTranslation.y + launcherAnimationTranslation.y,
                handPosition.z + animationTranslation.z + launcherAnimationTranslation.z
            );
            applyIdleHandRotation(poseStack, side);
            applyHandAnimationRotation(poseStack, animationRotation);
            if (rightSide && state.shortSwitchFeedbackAnimating()) {
                applyShortSwitchJoltRotation(poseStack, state.shortSwitchFeedbackPhase(), side, 1.0F);
            }
            scaleHand(poseStack, HAND_RENDER_SCALE, color);
        } else {
            // Idle uses a fixed rest position, plus the flare offset for a right flare hand.
            Vector3f handPosition = computeIdleHandLocalPosition(rightSide, 0.0F, 0.0F);
            if (color == GrabpackModuleColor.FLARE) {
                applyFlareHandIdleOffset(handPosition, rightSide, flareKick);
            }
            if (rightSide && state.shortSwitchFeedbackAnimating()) {
                applyShortSwitchJoltToPosition(handPosition, state.shortSwitchFeedbackPhase(), side, 1.0F);
            }
            poseStack.m_252880_(handPosition.x, handPosition.y, handPosition.z);
            applyIdleHandRotation(poseStack, side);
            if (rightSide && state.shortSwitchFeedbackAnimating()) {
                applyShortSwitchJoltRotation(poseStack, state.shortSwitchFeedbackPhase(), side, 1.0F);
            }
            scaleHand(poseStack, HAND_RENDER_SCALE, color);
        }

        // Clip selection runs after the pose is built: the simple switch clip, then the simple
        // holster clip, then the idle clip when nothing else animates, and otherwise the static
        // mesh.
        if (simpleMode && state.switchAnimating() && simpleHandSwitchClip >= 0) {
            handModel.renderNodeAnimation(
                poseStack,
                consumer,
                light,
                OverlayTexture.f_118083_,
                new GltfMeshModel.NodeAnimationState(simpleHandSwitchClip, animatedSwitchPhase(state.switchPhase(), state.switchReverse()), false),
                1.0F,
                1.0F,
                1.0F,
                1.0F
            );
        } else if (simpleMode && state.holsterAnimating() && simpleHandHolsterClip >= 0) {
            handModel.renderNodeAnimation(
                poseStack,
                consumer,
                light,
                OverlayTexture.f_118083_,
                new GltfMeshModel.NodeAnimationState(simpleHandHolsterClip, smoothStep(state.holsterPhase()), false),
                1.0F,
                1.0F,
                1.0F,
                1.0F
            );
        } else if (simpleHandIdleClip >= 0 && !state.switchAnimating() && !state.holsterAnimating()) {
            handModel.renderNodeAnimation(
                poseStack,
                consumer,
                light,
                OverlayTexture.f_118083_,
                new GltfMeshModel.NodeAnimationState(simpleHandIdleClip, loopedClipPhase(handModel, simpleHandIdleClip, player.f_19797_ + partialTick), true),
                1.0F,
                1.0F,
                1.0F,
                1.0F
            );
        } else {
            handModel.render(poseStack, consumer, light, OverlayTexture.f_118083_);
        }
        // The battery is drawn inside the hand's final pose, so it moves with the hand.
        if (state.carryingBattery()) {
            renderHeldBattery(player, poseStack, multiBuffer, light, rightSide);
        }
        poseStack.m_85849_();
    }

    /**
     * True only when the given player is the client's own player, the camera is first person, and
     * the controller says the Grabpack is drawn.
     */
    public static boolean shouldUseFirstPersonCableOrigin(LocalPlayer player) {
        Minecraft minecraft = Minecraft.m_91087_();
        return player != null
            && minecraft.f_91074_ == player
            && minecraft.f_91066_.m_92176_() == CameraType.FIRST_PERSON
            && GrabpackClientController.shouldRenderFirstPersonGrabpack(player);
    }

    /**
     * Computes the cable start point in world space. It uses the same kick, switch, holster and
     * jolt rules as renderLauncher, adds the tip offset, applies the rig motion, and maps the
     * result onto the view basis. A null player gives the constant Vec3.f_82478_.
     */
    public static Vec3 getFirstPersonCableOrigin(LocalPlayer player, boolean rightSide, float partialTick) {
        if (player == null) {
            return Vec3.f_82478_;
        }
        GrabpackClientController.SideRenderState state = GrabpackClientController.getSideRenderState(rightSide);
        float side = rightSide ? 1.0F : -1.0F;
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        boolean simpleProfile = usesSimpleLauncherProfile(chest);
        float kick = state.launchKickTicks() > 0 ? state.launchKickTicks() / 5.0F : 0.0F;
        // The kick is zero in the simple profile and for a right-hand flare, matching
        // renderLauncher.
        if (simpleProfile || (rightSide && GrabpackData.getRightModule(chest).orElse(null) == GrabpackModuleColor.FLARE)) {
            kick = 0.0F;
        }
        float switchProgress = rightSide && state.switchAnimating()
            ? animatedSwitchPhase(state.switchPhase(), state.switchReverse())
            : 0.0F;
        float holsterProgress = state.holsterAnimating() ? smoothStep(state.holsterPhase()) : 0.0F;
        FirstPersonMotion motion = computeFirstPersonMotion(player, partialTick, side, FIRST_PERSON_RIG_MOTION_SCALE);
        Vector3f launcherPosition = computeLauncherLocalPosition(rightSide, switchProgress, holsterProgress, kick, simpleProfile);
        if (rightSide && state.shortSwitchFeedbackAnimating()) {
            applyShortSwitchJoltToPosition(launcherPosition, state.shortSwitchFeedbackPhase(), side, 0.75F);
        }
        // The tip is mirrored by side. For the resting right full launcher it is (0.56 + 0.162,
        // -0.4 + 0.060, -0.62 + 0.042) = (0.722, -0.34, -0.578) before rig motion.
        Vector3f cableTip = launcherPosition.add(side * LAUNCHER_CABLE_TIP_SIDE_OFFSET, LAUNCHER_CABLE_TIP_Y_OFFSET, LAUNCHER_CABLE_TIP_FORWARD_OFFSET);
        rigTransform(rightSide, simpleProfile, motion).transformPosition(cableTip);
        ViewBasis basis = computeViewBasis(player, partialTick);
        // View space has -z ahead, so z is negated along look. A tip at z = -0.578 ends up 0.578
        // ahead of the point m_20299_ gives, while x and y go along the right and up vectors.
        return player.m_20299_(partialTick)
            .m_82549_(basis.right().m_82490_(cableTip.x))
            .m_82549_(basis.up().m_82490_(cableTip.y))
            .m_82549_(basis.look().m_82490_(-cableTip.z));
    }

    /**
     * Builds the glowby's transform relative to the left launcher's oriented pose. It inverts the
     * launcher's rest body orientation (kick 0), moves to the anchor, turns, tilts, scales by 0.15
     * and lowers by 0.59. It then premultiplies by the attachment delta of the launcher's animated
     * node, so the glowby follows the current clip.
     */
    private static Matrix4f glowbyMount(LocalPlayer player, float partialTick) {
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        boolean simple = usesSimpleLauncherProfile(chest);
        GltfMeshModel model = launcherModelFor(effectiveSimpleMode(chest), GrabpackItem.isGrabpack1(chest), GrabpackItem.isOldGrabpack(chest));
        GrabpackClientController.SideRenderState state = GrabpackClientController.getSideRenderState(false);
        PoseStack rest = new PoseStack();
        applyLauncherBodyOrientation(rest, false, simple, 0.0F);
        // The anchor is in the launcher-position frame, because the rest orientation was inverted
        // first. The simple profile cancels its extra z shift here.
        Vector3f anchor = new Vector3f(0.06F, 0.21F, -0.16F);
        if (simple) {
            anchor.z -= SIMPLE_LAUNCHER_EXTRA_FORWARD_OFFSET;
        }
        Matrix4f mount = new Matrix4f(rest.m_85850_().m_252922_()).invert().translate(anchor)
            .rotateY((float) Math.PI).rotateX((float) Math.toRadians(-8.0)).rotateZ((float) Math.toRadians(-22.0)).scale(0.15F).translate(0.0F, -0.59F, 0.0F);
        // The clip choice must follow the left-launcher branches of renderLauncher (guard,
        // holster, idle, then the indexed switch clip for holster), or the glowby parts from the drawn
        // launcher. With no match the delta is sampled with a null state.
        GltfMeshModel.NodeAnimationState animation = null;
        int guard = findNamedClip(model, "Grabpack_Guard");
        int holster = findNamedClip(model, "Grabpack_Unequip");
        int idle = findNamedClip(model, "Grabpack_Idle", "Grabpack_Idle2");
        float guardPhase = GrabpackClientController.getGuardAnimationPhase();
        if (simple && guard >= 0 && guardPhase > 0.001F) {
            animation = new GltfMeshModel.NodeAnimationState(guard, guardPhase, false);
        } else if (simple && state.holsterAnimating() && holster >= 0) {
            animation = new GltfMeshModel.NodeAnimationState(holster, smoothStep(state.holsterPhase()), false);
        } else if (simple && idle >= 0) {
            animation = new GltfMeshModel.NodeAnimationState(idle, loopedClipPhase(model, idle, player.f_19797_ + partialTick), true);
        } else if (state.holsterAnimating()) {
            animation = new GltfMeshModel.NodeAnimationState(LAUNCHER_SWITCH_ANIMATION_INDEX, smoothStep(state.holsterPhase()), false, false);
        }
        // Without a launcher model, the unanimated mount is returned. The node sampled is
        // "GrabPack" for the simple profile and "gun" otherwise.
        return model == null ? mount : model.sampleAttachmentDelta(animation, simple ? "GrabPack" : "gun").mul(mount);
    }

    /**
     * World position of the glowby light: the left launcher's attachment pose, the same guard-clip
     * mirror as renderLauncher, then the glowby mount. The mount's -0.59 shift cancels the y of
     * the point (0, 0.59, -0.12), leaving z = -0.12 in the glowby frame, which the 0.15 scale
     * reduces to 0.018.
     */
    public static Vec3 getGlowbyLightOrigin(LocalPlayer player, float partialTick) {
        PoseStack pose = launcherAttachmentPose(player, false, partialTick);
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        GltfMeshModel model = launcherModelFor(effectiveSimpleMode(chest), GrabpackItem.isGrabpack1(chest), GrabpackItem.isOldGrabpack(chest));
        if (usesSimpleLauncherProfile(chest) && findNamedClip(model, "Grabpack_Guard") >= 0 && GrabpackClientController.getGuardAnimationPhase() > 0.001F) {
            pose.m_85841_(-1.0F, 1.0F, 1.0F);
        }
        Vector3f point = new Matrix4f(pose.m_85850_().m_252922_()).mul(glowbyMount(player, partialTick)).transformPosition(new Vector3f(0.0F, 0.59F, -0.12F));
        return attachmentToWorld(player, point, partialTick);
    }

    /**
     * World position of the right launcher's light. The offset (0, 0.1, -0.22) is given relative
     * to the launcher at rest orientation, and it moves with kick, guard and jolt rotation.
     */
    public static Vec3 getLauncherLightOrigin(LocalPlayer player, float partialTick) {
        Vector3f point = launcherAttachmentPosition(player, true, partialTick, new Vector3f(0.0F, 0.1F, -0.22F));
        return attachmentToWorld(player, point, partialTick);
    }

    /**
     * Converts a view-space point to world space. Until both the hand projection from onRenderHand
     * and the world projection from setWorldProjection exist, the point is used as is. After that,
     * it goes through GrabpackRigTransform.matchProjection first.
     */
    private static Vec3 attachmentToWorld(LocalPlayer player, Vector3f point, float partialTick) {
        if (hasHandProjection && hasWorldProjection) {
            point = GrabpackRigTransform.matchProjection(point, handProjection, worldProjection);
        }
        ViewBasis basis = computeViewBasis(player, partialTick);
        return player.m_20299_(partialTick).m_82549_(basis.right().m_82490_(point.x)).m_82549_(basis.up().m_82490_(point.y)).m_82549_(basis.look().m_82490_(-point.z));
    }

    /**
     * Draws the local player's active hands in world space, but only in first person and while the
     * controller shows the Grabpack. Modules that the chest item disallows become null and are
     * skipped.
     */
    public static void renderActiveHandsInWorld(
        LocalPlayer player,
        PoseStack poseStack,
        MultiBufferSource multiBuffer,
        float partialTick
    ) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (player == null || minecraft.f_91066_.m_92176_() != CameraType.FIRST_PERSON) {
            return;
        }
        if (!GrabpackClientController.shouldRenderFirstPersonGrabpack(player)) {
            return;
        }

        ensureLoaded(minecraft.m_91098_());
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        renderActiveHandInWorld(player, poseStack, multiBuffer, partialTick, allowedModuleOrNull(chest, GrabpackData.getLeftModule(chest).orElse(null)), GrabpackClientController.getSideRenderState(false));
        renderActiveHandInWorld(player, poseStack, multiBuffer, partialTick, allowedModuleOrNull(chest, GrabpackData.getRightModule(chest).orElse(null)), GrabpackClientController.getSideRenderState(true));
    }

    /**
     * Maps an offset given at rest orientation into the current launcher pose. Inverting the rest
     * body orientation turns the offset into model space, and the full attachment pose then places
     * it.
     */
    private static Vector3f launcherAttachmentPosition(LocalPlayer player, boolean rightSide, float partialTick, Vector3f offset) {
        PoseStack rest = new PoseStack();
        applyLauncherBodyOrientation(rest, rightSide, usesSimpleLauncherProfile(player.m_6844_(EquipmentSlot.CHEST)), 0.0F);
        Vector3f modelPoint = new Matrix4f(rest.m_85850_().m_252922_()).invert().transformPosition(new Vector3f(offset));
        return launcherAttachmentPose(player, rightSide, partialTick).m_85850_().m_252922_().transformPosition(modelPoint);
    }

    /**
     * Rebuilds the pose renderLauncher uses for one launcher, without drawing. It applies the same
     * kick rule, switch and holster progress, simple-profile z shift, procedural guard (unless the
     * guard clip plays), jolt, rig motion and body orientation. Any change to renderLauncher's
     * transform steps has to be made here too, or the light and glowby origins drift from the
     * drawn model.
     */
    private static PoseStack launcherAttachmentPose(LocalPlayer player, boolean rightSide, float partialTick) {
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        GrabpackClientController.SideRenderState state = GrabpackClientController.getSideRenderState(rightSide);
        boolean simple = usesSimpleLauncherProfile(chest);
        float side = rightSide ? 1.0F : -1.0F;
        float kick = state.launchKickTicks() > 0 ? state.launchKickTicks() / 5.0F : 0.0F;
        if (simple || rightSide && GrabpackData.getRightModule(chest).orElse(null) == GrabpackModuleColor.FLARE) {
            kick = 0.0F;
        }
        float switching = rightSide && state.switchAnimating() ? animatedSwitchPhase(state.switchPhase(), state.switchReverse()) : 0.0F;
        float holster = state.holsterAnimating() ? smoothStep(state.holsterPhase()) : 0.0F;
        Vector3f position = computeLauncherLocalPosition(rightSide, switching, holster, kick, simple);
        if (simple) {
            position.z += SIMPLE_LAUNCHER_EXTRA_FORWARD_OFFSET;
        }
        float guard = GrabpackClientController.getGuardAnimationPhase();
        GltfMeshModel model = launcherModelFor(effectiveSimpleMode(chest), GrabpackItem.isGrabpack1(chest), GrabpackItem.isOldGrabpack(chest));
        boolean animatedGuard = simple && findNamedClip(model, "Grabpack_Guard") >= 0 && guard > 0.001F;
        if (!animatedGuard) {
            applyGuardLauncherOffset(position, rightSide, guard);
        }
        if (rightSide && state.shortSwitchFeedbackAnimating()) {
            applyShortSwitchJoltToPosition(position, state.shortSwitchFeedbackPhase(), side, 0.75F);
        }
        PoseStack pose = new PoseStack();
        applyRigMotion(pose, rightSide, simple, computeFirstPersonMotion(player, partialTick, side, FIRST_PERSON_RIG_MOTION_SCALE));
        pose.m_252880_(position.x, position.y, position.z);
        applyLauncherBodyOrientation(pose, rightSide, simple, kick);
        if (!animatedGuard) {
            applyLauncherGuardRotation(pose, rightSide, guard);
        }
        if (rightSide && state.shortSwitchFeedbackAnimating()) {
            applyShortSwitchJoltRotation(pose, state.shortSwitchFeedbackPhase(), side, 0.80F);
        }
        return pose;
    }

    /**
     * Applies the scale and rotation steps that renderLauncher uses after translating the body.
     * With kick 0 this is the rest orientation that glowbyMount and launcherAttachmentPosition
     * invert.
     */
    private static void applyLauncherBodyOrientation(PoseStack pose, boolean rightSide, boolean simple, float kick) {
        float side = rightSide ? 1.0F : -1.0F;
        pose.m_85841_(LAUNCHER_RENDER_SCALE, LAUNCHER_RENDER_SCALE, LAUNCHER_RENDER_SCALE);
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        pose.m_252781_(Axis.f_252529_.m_252977_(-2.0F));
        pose.m_252781_(Axis.f_252436_.m_252977_(-side * (LAUNCHER_IDLE_YAW + kick * 4.0F)));
        if (simple) {
            applySimpleLauncherVisualCorrection(pose, rightSide);
        }
    }

    /**
     * Draws another player's active hands from render states supplied by the caller, but only when
     * the chest item is a Grabpack. The modules are taken as stored, without allowedModuleOrNull.
     */
    public static void renderRemoteActiveHandsInWorld(
        Player player,
        PoseStack poseStack,
        MultiBufferSource multiBuffer,
        float partialTick,
        GrabpackClientController.SideRenderState leftState,
        GrabpackClientController.SideRenderState rightState
    ) {
        if (player == null || !GrabpackData.isGrabpack(player.m_6844_(EquipmentSlot.CHEST))) {
            return;
        }

        ensureLoaded(Minecraft.m_91087_().m_91098_());
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        renderEntityActiveHandsInWorld(
            player,
            poseStack,
            multiBuffer,
            partialTick,
            GrabpackData.getLeftModule(chest).orElse(null),
            GrabpackData.getRightModule(chest).orElse(null),
            leftState,
            rightState
        );
    }

    /**
     * Draws active hands for any living entity from explicit colours and states. A null colour or
     * an inactive state draws nothing for that side.
     */
    public static void renderEntityActiveHandsInWorld(
        LivingEntity entity,
        PoseStack poseStack,
        MultiBufferSource multiBuffer,
        float partialTick,
        GrabpackModuleColor leftColor,
        GrabpackModuleColor rightColor,
        GrabpackClientController.SideRenderState leftState,
        GrabpackClientController.SideRenderState rightState
    ) {
        if (entity == null) {
            return;
        }

        ensureLoaded(Minecraft.m_91087_().m_91098_());
        renderActiveHandInWorld(entity, poseStack, multiBuffer, partialTick, leftColor, leftState);
        renderActiveHandInWorld(entity, poseStack, multiBuffer, partialTick, rightColor, rightState);
    }

    /**
     * Draws one active hand at its world endpoint, and only for active states; simple-mode models
     * are used only when the entity is a Player. The pose is translated to the visible endpoint,
     * oriented, shifted to its anchor, given the omni return rotation while retracting, scaled and
     * aligned. Then one clip is chosen.
     */
    private static void renderActiveHandInWorld(
        LivingEntity player,
        PoseStack poseStack,
        MultiBufferSource multiBuffer,
        float partialTick,
        GrabpackModuleColor color,
        GrabpackClientController.SideRenderState state
    ) {
        // For the local player, renderHand returns early on active states while this method
        // requires them, so each hand is drawn in exactly one of the two places.
        if (color == null || !state.active()) {
            return;
        }
        if (state.hidden() && !state.holsterAnimating()) {
            return;
        }

        // Non-player entities always get the full models.
        boolean simpleMode = player instanceof Player trackedPlayer && effectiveSimpleMode(trackedPlayer.m_6844_(EquipmentSlot.CHEST));
        GltfMeshModel handModel = handModelFor(color, simpleMode);
        if (handModel == null) {
            return;
        }
        ResourceLocation texture = handTextureFor(player, color, simpleMode, state.charged());
        int simpleGrabClip = findGrabClip(handModel);
        int simpleIdleClip = findNamedClip(handModel, "Hand_Idle");
        int returnClip = findReturnClip(handModel);
        // Blends prevEndpoint toward endpoint by partialTick, so a flying hand moves smoothly
        // between ticks.
        Vec3 endpointWorld = state.prevEndpoint().m_165921_(state.endpoint(), partialTick);
        Vec3 visibleHandWorld = offsetActiveHandWorldPosition(endpointWorld, state);
        // Light is taken at the block containing the pushed-out position, not at the raw endpoint.
        int light = LevelRenderer.m_109541_(player.m_9236_(), BlockPos.m_274446_(visibleHandWorld));
        VertexConsumer consumer = multiBuffer.m_6299_(RenderType.m_110458_(texture));

        poseStack.m_85836_();
        poseStack.m_85837_(visibleHandWorld.f_82479_, visibleHandWorld.f_82480_, visibleHandWorld.f_82481_);
        applyActiveHandOrientation(player, partialTick, visibleHandWorld, poseStack, state);
        applyActiveHandAnchorOffset(poseStack, state);
        // The return phase rises as the ticks fall. It is clamped to 0..1 and then smoothed, so 0
        // ticks left gives 1.
        float returnPhase = state.retracting()
            ? smoothStep(Mth.m_14036_(1.0F - (state.returnAnimationTicks() / (float) GrabpackClientController.getReturnAnimationDurationTicks()), 0.0F, 1.0F))
            : 0.0F;
        if (state.retracting()) {
            applyOmniReturnRootAnimation(poseStack, returnPhase, state.rightSide());
        }
        // Scale is the active-hand scale times the colour factor, e.g. 0.696 for omni.
        float activeScale = computeActiveHandRenderScale(new Vector3f((float) visibleHandWorld.f_82479_, (float) visibleHandWorld.f_82480_, (float) visibleHandWorld.f_82481_)) * handVisualScale(color);
        poseStack.m_85841_(activeScale, activeScale, activeScale);
        alignHandModel(poseStack, color);
        // Clip order: the return clip while retracting; the static mesh while retracting without
        // one; the grab clip (or index 1) while holding or grabbing; then the looping idle clip or
        // the static mesh.
        if (state.retracting() && returnClip >= 0) {
            handModel.renderNodeAnimation(
                poseStack,
                consumer,
                light,
                OverlayTexture.f_118083_,
                new GltfMeshModel.NodeAnimationState(returnClip, returnPhase, false, true, "Hand"),
                1.0F,
                1.0F,
                1.0F,
                1.0F
            );
        } else if (state.retracting()) {
            handModel.render(poseStack, consumer, light, OverlayTexture.f_118083_);
        } else if (state.holdingItem() || state.grabPhase() > 0.0F) {
            // Index 1 is the fallback grab clip when no named grab clip exists.
            int grabClip = simpleGrabClip >= 0 ? simpleGrabClip : 1;
            handModel.renderNodeAnimation(
                poseStack,
                consumer,
                light,
                OverlayTexture.f_118083_,
                new GltfMeshModel.NodeAnimationState(grabClip, state.grabPhase(), false),
                1.0F,
                1.0F,
                1.0F,
                1.0F
            );
        } else {
            if (simpleIdleClip >= 0) {
                float idlePhase = loopedClipPhase(handModel, simpleIdleClip, player.f_19797_ + partialTick);
                handModel.renderNodeAnimation(
                    poseStack,
                    consumer,
                    light,
                    OverlayTexture.f_118083_,
                    new GltfMeshModel.NodeAnimationState(simpleIdleClip, idlePhase, true),
                    1.0F,
                    1.0F,
                    1.0F,
                    1.0F
                );
            } else {
                handModel.render(poseStack, consumer, light, OverlayTexture.f_118083_);
            }
        }
        if (state.carryingBattery()) {
            renderHeldBattery(player, poseStack, multiBuffer, light, state.rightSide());
        }
        poseStack.m_85849_();
    }

    /**
     * Draws a battery item in the current hand pose. The stack is created per call, the offset and
     * rotations are mirrored by side, and the boolean argument gets !rightSide.
     */
    private static void renderHeldBattery(
        LivingEntity entity,
        PoseStack poseStack,
        MultiBufferSource multiBuffer,
        int light,
        boolean rightSide
    ) {
        if (entity == null || entity.m_9236_() == null) {
            return;
        }
        ItemStack batteryStack = new ItemStack(ModItems.BATTERY.get());
        float side = rightSide ? 1.0F : -1.0F;
        poseStack.m_85836_();
        poseStack.m_252880_(side * HELD_BATTERY_OFFSET_X, HELD_BATTERY_OFFSET_Y, HELD_BATTERY_OFFSET_Z);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(8.0F));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(rightSide ? 18.0F : -18.0F));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(rightSide ? -92.0F : 92.0F));
        poseStack.m_85841_(HELD_BATTERY_SCALE, HELD_BATTERY_SCALE, HELD_BATTERY_SCALE);
        Minecraft.m_91087_().m_91291_().m_269491_(
            entity,
            batteryStack,
            ItemDisplayContext.FIXED,
            !rightSide,
            poseStack,
            multiBuffer,
            entity.m_9236_(),
            light,
            OverlayTexture.f_118083_,
            rightSide ? 41 : 29
        );
        poseStack.m_85849_();
    }

    /**
     * Only a hand resting on a surface is pushed out. Launching and retracting hands, and a
     * missing or near-zero normal (squared length at most 0.001), keep the raw endpoint. The
     * normal is normalized first, so the push is always 0.09.
     */
    private static Vec3 offsetActiveHandWorldPosition(Vec3 endpointWorld, GrabpackClientController.SideRenderState state) {
        if (state.launching()) {
            return endpointWorld;
        }
        if (state.retracting()) {
            return endpointWorld;
        }
        Vec3 normal = state.hitNormal();
        if (normal == null || normal.m_82556_() <= 0.001D) {
            return endpointWorld;
        }
        return endpointWorld.m_82549_(normal.m_82541_().m_82490_(ACTIVE_HAND_SURFACE_PUSH));
    }

    /**
     * Launcher body position for one side. A full switch lowers it by 0.18; a full holster lowers
     * it by 0.28 and moves z by -0.12; the kick adds 0.09 per unit to z. The right full launcher
     * at full switch is (0.56, -0.58, -0.62), and at full holster (0.56, -0.68, -0.74).
     */
    private static Vector3f computeLauncherLocalPosition(boolean rightSide, float switchProgress, float holsterProgress, float kick, boolean simpleMode) {
        float side = rightSide ? 1.0F : -1.0F;
        float sideOffset = simpleMode
            ? (rightSide ? SIMPLE_RIGHT_LAUNCHER_BODY_SIDE_OFFSET : SIMPLE_LEFT_LAUNCHER_BODY_SIDE_OFFSET)
            : REAL_LAUNCHER_BODY_SIDE_OFFSET;
        return new Vector3f(
            side * sideOffset,
            LAUNCHER_BODY_Y_OFFSET - switchProgress * 0.18F - holsterProgress * 0.28F,
            LAUNCHER_BODY_FORWARD_OFFSET - holsterProgress * 0.12F + kick * 0.09F
        );
    }

    /**
     * Idle or holster hand position; every caller passes 0 for switchProgress. The right hand at
     * full holster is (0.66, -0.66, -1.24).
     */
    private static Vector3f computeIdleHandLocalPosition(boolean rightSide, float switchProgress, float holsterProgress) {
        float side = rightSide ? 1.0F : -1.0F;
        return new Vector3f(
            side * (HAND_SIDE_OFFSET + switchProgress * 0.18F + holsterProgress * 0.08F),
            HAND_Y_OFFSET - switchProgress * 0.24F - holsterProgress * 0.28F,
            HAND_FORWARD_OFFSET - switchProgress * 0.12F - holsterProgress * 0.10F
        );
    }

    /**
     * Right flare hand only: moves it 0.055 along +x and 0.165 along -z. A full flare kick takes
     * 0.035 of the z shift back.
     */
    private static void applyFlareHandIdleOffset(Vector3f handPosition, boolean rightSide, float flareKick) {
        if (!rightSide) {
            return;
        }
        handPosition.x += 0.055F;
        handPosition.z -= 0.165F;
        if (flareKick > 0.0F) {
            handPosition.z += 0.035F * flareKick;
        }
    }

    /**
     * Procedural switch hand. Progress arrives smootherStep-eased and gets smoothStep on top; at
     * 0.5 both leave 0.5, giving the right hand (0.63, -0.465, -1.18).
     */
    private static Vector3f computeSwitchHandLocalPosition(boolean rightSide, float switchProgress) {
        float eased = smoothStep(switchProgress);
        float side = rightSide ? 1.0F : -1.0F;
        return new Vector3f(
            side * (HAND_SIDE_OFFSET + eased * 0.10F),
            HAND_Y_OFFSET - eased * SWITCH_HAND_DROP,
            HAND_FORWARD_OFFSET - eased * SWITCH_HAND_FORWARD_BLEND
        );
    }

    /**
     * Keeps the hand at a fixed offset from the launcher, so clips that move the launcher carry
     * the hand. The x terms cancel to side × 0.58 in every profile. y is -0.38 minus the
     * launcher's switch and holster drop, and z is -1.14 minus 0.12 per holster unit.
     */
    private static Vector3f computeLauncherBoundHandLocalPosition(boolean rightSide, float switchProgress, float holsterProgress, boolean simpleMode) {
        float side = rightSide ? 1.0F : -1.0F;
        float launcherSideOffset = simpleMode
            ? (rightSide ? SIMPLE_RIGHT_LAUNCHER_BODY_SIDE_OFFSET : SIMPLE_LEFT_LAUNCHER_BODY_SIDE_OFFSET)
            : REAL_LAUNCHER_BODY_SIDE_OFFSET;
        Vector3f launcherPosition = computeLauncherLocalPosition(rightSide, switchProgress, holsterProgress, 0.0F, simpleMode);
        return new Vector3f(
            launcherPosition.x + side * (HAND_SIDE_OFFSET - launcherSideOffset),
            launcherPosition.y + (HAND_Y_OFFSET - LAUNCHER_BODY_Y_OFFSET),
            launcherPosition.z + (HAND_FORWARD_OFFSET - LAUNCHER_BODY_FORWARD_OFFSET)
        );
    }

    /**
     * Procedural guard shift, skipped at progress of 0.001 or less. At full progress the right
     * launcher moves by (-0.15, 0.12, 0.14): toward the centre, up, and toward the camera. The
     * left side mirrors x.
     */
    private static void applyGuardLauncherOffset(Vector3f position, boolean rightSide, float progress) {
        if (progress <= 0.001F) {
            return;
        }
        float eased = smoothStep(progress);
        float side = rightSide ? 1.0F : -1.0F;
        position.add(-side * 0.150F * eased, 0.120F * eased, 0.140F * eased);
    }

    /**
     * Adds the decaying jolt with x mirrored by side and z negated, so a positive pulse moves
     * outward, up and along -z.
     */
    private static void applyShortSwitchJoltToPosition(Vector3f position, float phase, float side, float strength) {
        float pulse = shortJoltPulse(phase);
        position.add(
            side * SHORT_JOLT_TRANSLATE_X * pulse * strength,
            SHORT_JOLT_TRANSLATE_Y * pulse * strength,
            -SHORT_JOLT_TRANSLATE_Z * pulse * strength
        );
    }

    /**
     * Applies jolt rotations in yaw, pitch and roll, with yaw and roll mirrored by side.
     */
    private static void applyShortSwitchJoltRotation(PoseStack poseStack, float phase, float side, float strength) {
        float pulse = shortJoltPulse(phase);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-side * SHORT_JOLT_YAW * pulse * strength));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(SHORT_JOLT_PITCH * pulse * strength));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(side * SHORT_JOLT_ROLL * pulse * strength));
    }

    /**
     * A decaying pulse of three half-waves over phase 0..1, zero at 0, 1/3, 2/3 and 1. At 1/6 it
     * is 1 × 5/6 ≈ 0.83, and at 0.5 it is -1 × 0.5 = -0.5, so the jolt swings back before
     * settling.
     */
    private static float shortJoltPulse(float phase) {
        float clampedPhase = Mth.m_14036_(phase, 0.0F, 1.0F);
        return Mth.m_14031_(clampedPhase * (float) Math.PI * 3.0F) * (1.0F - clampedPhase);
    }

    private static Vector3f computeSwitchAnimationHandOffset(boolean rightSide, float switchProgress, FirstPersonMotion motion) {
        return new Vector3f();
    }

    /**
     * Progress for flashlight clips: 0 for a null state; 1 while shorted, or while the light is on
     * and no longer animating; otherwise lightPhase clamped to 0..1.
     */
    private static float flashlightAnimationProgress(GrabpackClientController.SideRenderState state) {
        if (state == null) {
            return 0.0F;
        }
        if (state.shorted()) {
            return 1.0F;
        }
        if (state.lightOn() && !state.lightAnimating()) {
            return 1.0F;
        }
        return Mth.m_14036_(state.lightPhase(), 0.0F, 1.0F);
    }

    /**
     * Applies the x, y and z components, in that order, as degree rotations. A vector with squared
     * length at most 1e-6 is skipped.
     */
    private static void applyHandAnimationRotation(PoseStack poseStack, Vector3f rotationDegrees) {
        if (rotationDegrees.lengthSquared() <= 1.0E-6F) {
            return;
        }
        poseStack.m_252781_(Axis.f_252529_.m_252977_(rotationDegrees.x));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(rotationDegrees.y));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(rotationDegrees.z));
    }

    /**
     * Shared by every first-person hand branch, so all of them start from the same rest
     * orientation.
     */
    private static void applyIdleHandRotation(PoseStack poseStack, float side) {
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - side * HAND_IDLE_YAW));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(HAND_IDLE_PITCH));
    }

    /**
     * Rig motion uses the launcher's rest position for the side as its pivot, so the hand and
     * launcher of one side swing about the same point.
     */
    private static Matrix4f rigTransform(boolean rightSide, boolean simpleProfile, FirstPersonMotion motion) {
        Vector3f pivot = computeLauncherLocalPosition(rightSide, 0.0F, 0.0F, 0.0F, simpleProfile);
        return GrabpackRigTransform.create(
            pivot,
            motion.offsetX(),
            motion.offsetY(),
            motion.offsetZ(),
            motion.pitch(),
            motion.yaw(),
            motion.roll()
        );
    }

    /**
     * The normal matrix gets the transform's 3x3 part separately, so shading follows the rig
     * rotation.
     */
    private static void applyRigMotion(PoseStack poseStack, boolean rightSide, boolean simpleProfile, FirstPersonMotion motion) {
        Matrix4f transform = rigTransform(rightSide, simpleProfile, motion);
        poseStack.m_252931_(transform);
        poseStack.m_85850_().m_252943_().mul(new Matrix3f(transform));
    }

    /**
     * Guard rotation from the launcher guard track. x and y are negated, and the left side then
     * negates y and z. A sample of (10, 20, 30) becomes (-10, -20, 30) on the right and (-10, 20,
     * -30) on the left.
     */
    private static void applyLauncherGuardRotation(PoseStack poseStack, boolean rightSide, float progress) {
        if (progress <= 0.001F) {
            return;
        }
        Vector3f sampled = launcherGuardAnimation.sampleRotation(progress, false);
        sampled.x = -sampled.x;
        sampled.y = -sampled.y;
        Vector3f mirrored = rightSide ? new Vector3f(sampled.x, sampled.y, sampled.z) : new Vector3f(sampled.x, -sampled.y, -sampled.z);
        applyHandAnimationRotation(poseStack, mirrored);
    }

    private static void applySimpleLauncherVisualCorrection(PoseStack poseStack, boolean rightSide) {
        GrabpackSimpleLauncherProfile.applyFirstPersonCorrection(poseStack, rightSide);
    }

    /**
     * A forward switch or holster hides the held hand; reverse plays still draw it.
     */
    private static boolean shouldHideAnimatedHand(GrabpackClientController.SideRenderState state) {
        if (state.switchAnimating() && !state.switchReverse()) {
            return true;
        }
        return state.holsterAnimating() && !state.holsterReverse();
    }

    /**
     * Hand track position, scaled by 0.67 with x mirrored for the left. A sample of (3, 0, -1.5)
     * gives (2.01, 0, -1.005) on the right and (-2.01, 0, -1.005) on the left.
     */
    private static Vector3f sampleHandAnimationPosition(float progress, boolean reverse, boolean rightSide) {
        Vector3f sampled = handSwitchAnimation.samplePosition(progress, reverse);
        float mirroredX = rightSide ? sampled.x : -sampled.x;
        return new Vector3f(mirroredX * HAND_RENDER_SCALE, sampled.y * HAND_RENDER_SCALE, sampled.z * HAND_RENDER_SCALE);
    }

    /**
     * Hand track rotation with x negated. The left side also negates y and z, so (10, 20, 30)
     * becomes (-10, 20, 30) on the right and (-10, -20, -30) on the left.
     */
    private static Vector3f sampleHandAnimationRotation(float progress, boolean reverse, boolean rightSide) {
        Vector3f sampled = handSwitchAnimation.sampleRotation(progress, reverse);
        sampled.x = -sampled.x;
        if (rightSide) {
            return sampled;
        }
        return new Vector3f(sampled.x, -sampled.y, -sampled.z);
    }

    /**
     * Applies the rotation that the omni model's return clip gives its "Hand" node at this
     * progress, relative to the clip start, so progress 0 adds nothing. The left side mirrors it
     * by negating the y and z Euler angles. Without the omni model, its return clip, or a sampled
     * transform, nothing is applied.
     */
    private static void applyOmniReturnRootAnimation(PoseStack poseStack, float progress, boolean rightSide) {
        if (omniHandModel == null) {
            return;
        }
        int clip = findReturnClip(omniHandModel);
        if (clip < 0) {
            return;
        }
        Matrix4f restTransform = omniHandModel.sampleNodeAnimationTransform(new GltfMeshModel.NodeAnimationState(clip, 0.0F, false), "Hand");
        Matrix4f animatedTransform = omniHandModel.sampleNodeAnimationTransform(new GltfMeshModel.NodeAnimationState(clip, Mth.m_14036_(progress, 0.0F, 1.0F), false), "Hand");
        if (restTransform == null || animatedTransform == null) {
            return;
        }
        Quaternionf restRotation = restTransform.getUnnormalizedRotation(new Quaternionf()).normalize();
        Quaternionf animatedRotation = animatedTransform.getUnnormalizedRotation(new Quaternionf()).normalize();
        Quaternionf delta = animatedRotation.mul(new Quaternionf(restRotation).conjugate()).normalize();
        if (!rightSide) {
            Vector3f euler = delta.getEulerAnglesXYZ(new Vector3f());
            delta.rotationXYZ(euler.x, -euler.y, -euler.z);
        }
        poseStack.m_252781_(delta);
    }

    /**
     * Translation of the launcher's root node relative to the clip start, scaled by 0.35, so the
     * hand can follow the launcher. In reverse, the named profile uses the unequip clip, and
     * sampling happens at 1 - progress, e.g. 0.25 reads 0.75. The indexed profile uses the switch
     * index for both directions. A missing model, clip or node gives zero.
     */
    private static Vector3f sampleLauncherAnimationTranslation(LocalPlayer player, float progress, boolean reverse, boolean simpleMode) {
        ItemStack chest = player == null ? ItemStack.f_41583_ : player.m_6844_(EquipmentSlot.CHEST);
        boolean grabpack1 = GrabpackItem.isGrabpack1(chest);
        boolean oldGrabpack = GrabpackItem.isOldGrabpack(chest);
        boolean simpleLauncherProfile = usesSimpleLauncherProfile(simpleMode, GrabpackItem.usesLegacyPerformance(chest));
        boolean namedLauncherAnimations = simpleLauncherProfile;
        GltfMeshModel activeLauncherModel = launcherModelFor(simpleMode, grabpack1, oldGrabpack);
        if (activeLauncherModel == null) {
            return new Vector3f();
        }
        // Progress is clamped before any reversal, so values outside 0..1 sample the clip ends.
        float sampleProgress = reverse ? 1.0F - Mth.m_14036_(progress, 0.0F, 1.0F) : Mth.m_14036_(progress, 0.0F, 1.0F);
        float scale = LAUNCHER_RENDER_SCALE;
        Matrix4f currentTransform;
        Matrix4f baseTransform;
        if (namedLauncherAnimations) {
            String clipName = reverse ? "Grabpack_Unequip" : "Hand_Switch";
            int clipIndex = findNamedClip(activeLauncherModel, clipName);
            if (clipIndex < 0) {
                return new Vector3f();
            }
            currentTransform = activeLauncherModel.sampleNodeAnimationTransform(
                new GltfMeshModel.NodeAnimationState(clipIndex, sampleProgress, false),
                "GrabPack"
            );
            baseTransform = activeLauncherModel.sampleNodeAnimationTransform(
                new GltfMeshModel.NodeAnimationState(clipIndex, 0.0F, false),
                "GrabPack"
            );
        } else {
            currentTransform = activeLauncherModel.sampleNodeAnimationTransform(
                new GltfMeshModel.NodeAnimationState(LAUNCHER_SWITCH_ANIMATION_INDEX, sampleProgress, false, false),
                LAUNCHER_SWITCH_ANIMATION_ROOT_NODE
            );
            baseTransform = activeLauncherModel.sampleNodeAnimationTransform(
                new GltfMeshModel.NodeAnimationState(LAUNCHER_SWITCH_ANIMATION_INDEX, 0.0F, false, false),
                LAUNCHER_SWITCH_ANIMATION_ROOT_NODE
            );
        }
        if (currentTransform == null || baseTransform == null) {
            return new Vector3f();
        }
        // Only the translation difference is used; the root node's rotation does not enter this
        // result.
        Vector3f currentTranslation = currentTransform.getTranslation(new Vector3f());
        Vector3f baseTranslation = baseTransform.getTranslation(new Vector3f());
        Vector3f translation = new Vector3f(
            (currentTranslation.x - baseTranslation.x) * scale,
            (currentTranslation.y - baseTranslation.y) * scale,
            (currentTranslation.z - baseTranslation.z) * scale
        );
        return simpleLauncherProfile ? GrabpackSimpleLauncherProfile.adjustFirstPersonAnimationTranslation(translation) : translation;
    }

    private static boolean effectiveSimpleMode(ItemStack chest) {
        return GrabpackRenderSettings.isSimpleMode();
    }

    /**
     * The simple profile applies in simple render mode, or for legacy-performance chest items.
     */
    private static boolean usesSimpleLauncherProfile(ItemStack chest) {
        return usesSimpleLauncherProfile(effectiveSimpleMode(chest), GrabpackItem.usesLegacyPerformance(chest));
    }

    /** Legacy-performance Grabpacks use the same launcher profile as simple mode. */
    private static boolean usesSimpleLauncherProfile(boolean simpleMode, boolean legacyPerformance) {
        return simpleMode || legacyPerformance;
    }

    /**
     * Passes a module through GrabpackItem.allowsModule; a disallowed module is treated as no
     * module.
     */
    private static GrabpackModuleColor allowedModuleOrNull(ItemStack chest, GrabpackModuleColor color) {
        return GrabpackItem.allowsModule(chest, color) ? color : null;
    }

    /**
     * Old Grabpack wins over Grabpack 1, and both ignore simple mode. Only the remaining case
     * picks the simple or full model. launcherTextureFor uses the same precedence.
     */
    private static GltfMeshModel launcherModelFor(boolean simpleMode, boolean grabpack1, boolean oldGrabpack) {
        if (oldGrabpack) {
            return oldGrabpackLauncherModel;
        } else if (grabpack1) {
            return grabpack1LauncherModel;
        }
        return simpleMode ? simpleLauncherModel : launcherModel;
    }

    private static ResourceLocation launcherTextureFor(boolean simpleMode, boolean grabpack1, boolean oldGrabpack) {
        if (oldGrabpack) {
            return OLD_GRABPACK_LAUNCHER_TEXTURE;
        } else if (grabpack1) {
            return GRABPACK_1_LAUNCHER_TEXTURE;
        }
        return simpleMode ? SIMPLE_LAUNCHER_TEXTURE : LAUNCHER_TEXTURE;
    }

    /**
     * Texture priority: danger when f_20916_ is positive or m_21223_ is at most 35% of m_21233_
     * (e.g. 7 of 20); then blacklight; then glowby light; then any active hand; else the plain
     * texture.
     */
    private static ResourceLocation glowbyTextureFor(LocalPlayer player) {
        if (player != null && (player.f_20916_ > 0 || player.m_21223_() <= player.m_21233_() * 0.35F)) {
            return GLOWBY_DANGER_TEXTURE;
        } else if (GrabpackClientController.isBlacklightActive()) {
            return GLOWBY_BLACKLIGHT_TEXTURE;
        } else if (GrabpackClientController.isGlowbyLightActive()) {
            return GLOWBY_FLASHLIGHT_TEXTURE;
        } else if (GrabpackClientController.getSideRenderState(false).active() || GrabpackClientController.getSideRenderState(true).active()) {
            return GLOWBY_ACTIVE_TEXTURE;
        }
        return GLOWBY_TEXTURE;
    }

    /**
     * Covers every module colour. Flare and magnet reuse the red model in full mode, and magnet
     * also in simple mode. Pressure, conductive and omni use one model in both modes.
     */
    private static GltfMeshModel handModelFor(GrabpackModuleColor color, boolean simpleMode) {
        return switch (color) {
            case BLUE -> simpleMode ? simpleLeftBlueHandModel : leftBlueHandModel;
            case RED -> simpleMode ? simpleRightRedHandModel : rightRedHandModel;
            case PURPLE -> simpleMode ? simpleRightPurpleHandModel : rightPurpleHandModel;
            case GREEN -> simpleMode ? simpleRightGreenHandModel : rightGreenHandModel;
            case FLARE -> simpleMode ? simpleFlareHandModel : rightRedHandModel;
            case MAGNET -> simpleMode ? simpleRightRedHandModel : rightRedHandModel;
            case PRESSURE -> pressureHandModel;
            case CONDUCTIVE -> conductiveHandModel;
            case OMNI -> omniHandModel;
        };
    }

    /**
     * Follows handModelFor's mapping. Green switches to its electrified texture only in simple
     * mode when charged. Omni charges are clamped, so 7 selects index 4 and -1 selects index 0.
     */
    private static ResourceLocation handTextureFor(LivingEntity player, GrabpackModuleColor color, boolean simpleMode, boolean charged) {
        return switch (color) {
            case BLUE -> simpleMode ? SIMPLE_HAND_BLUE_TEXTURE : HAND_BLUE_TEXTURE;
            case RED -> simpleMode ? SIMPLE_HAND_RED_TEXTURE : HAND_RED_TEXTURE;
            case PURPLE -> simpleMode ? SIMPLE_HAND_PURPLE_TEXTURE : HAND_PURPLE_TEXTURE;
            case GREEN -> simpleMode ? (charged ? SIMPLE_HAND_GREEN_ELECTRIFIED_TEXTURE : SIMPLE_HAND_GREEN_TEXTURE) : HAND_GREEN_TEXTURE;
            case FLARE -> simpleMode ? SIMPLE_HAND_FLARE_TEXTURE : HAND_RED_TEXTURE;
            case MAGNET -> simpleMode ? SIMPLE_HAND_RED_TEXTURE : HAND_RED_TEXTURE;
            case PRESSURE -> HAND_PRESSURE_TEXTURE;
            case CONDUCTIVE -> conductiveTextureFor(player);
            case OMNI -> HAND_OMNI_TEXTURES[Mth.m_14045_(GrabpackClientController.getOmniCharges(), 0, 4)];
        };
    }

    /**
     * Conductive texture from ConductiveEnergy's suffix for the chest tag and the level's m_46467_
     * value. An empty suffix or a null entity keeps the base texture; otherwise a suffixed path is
     * built on each call.
     */
    private static ResourceLocation conductiveTextureFor(LivingEntity player) {
        if (player == null) {
            return HAND_CONDUCTIVE_TEXTURE;
        }
        CompoundTag tag = player.m_6844_(EquipmentSlot.CHEST).m_41783_();
        String suffix = ConductiveEnergy.textureSuffix(tag, player.m_9236_().m_46467_());
        return suffix.isEmpty()
            ? HAND_CONDUCTIVE_TEXTURE
            : ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/grabpack/chapter5/conductive_hand_" + suffix + ".png");
    }

    /**
     * Tries each name in order and returns the first index found. A null model, a null name array,
     * or no match gives -1, which callers treat as no clip.
     */
    private static int findNamedClip(GltfMeshModel model, String... clipNames) {
        if (model == null || clipNames == null) {
            return -1;
        }
        for (String clipName : clipNames) {
            int clipIndex = model.findNodeAnimationClipIndex(clipName);
            if (clipIndex >= 0) {
                return clipIndex;
            }
        }
        return -1;
    }

    /**
     * Accepts any of the listed names for the return clip, tried in the order given.
     */
    private static int findReturnClip(GltfMeshModel model) {
        return findNamedClip(model, "Hand_Return", "戻ってきたとき", "戻ってきたとぁE");
    }

    /**
     * Same ordered lookup for the grab clip names.
     */
    private static int findGrabClip(GltfMeshModel model) {
        return findNamedClip(model, "Hand_Grab", "つかむ", "つか\ufffdE");
    }

    private static float handVisualScale(GrabpackModuleColor color) {
        return color == GrabpackModuleColor.OMNI ? OMNI_HAND_VISUAL_SCALE : 1.0F;
    }

    /**
     * Scales uniformly by the base scale times the colour factor, then applies the omni model
     * offset.
     */
    private static void scaleHand(PoseStack poseStack, float baseScale, GrabpackModuleColor color) {
        float scale = baseScale * handVisualScale(color);
        poseStack.m_85841_(scale, scale, scale);
        alignHandModel(poseStack, color);
    }

    private static void alignHandModel(PoseStack poseStack, GrabpackModuleColor color) {
        if (color == GrabpackModuleColor.OMNI) {
            poseStack.m_252880_(OMNI_HAND_MODEL_OFFSET_X, OMNI_HAND_MODEL_OFFSET_Y, 0.0F);
        }
    }

    /**
     * Looping phase from age in ticks, at 20 ticks per second. A 2-second clip lasts 40 ticks, so
     * age 130 gives 3.25 and a phase of 0.25. A null model, a missing clip or a near-zero duration
     * gives 0.
     */
    private static float loopedClipPhase(GltfMeshModel model, int clipIndex, float ageInTicks) {
        if (model == null || clipIndex < 0) {
            return 0.0F;
        }
        float durationSeconds = model.getNodeAnimationClipDurationSeconds(clipIndex);
        if (durationSeconds <= 1.0E-4F) {
            return 0.0F;
        }
        float loopDurationTicks = durationSeconds * 20.0F;
        if (loopDurationTicks <= 1.0E-4F) {
            return 0.0F;
        }
        // Keeping only the fractional part holds the phase in [0, 1).
        float rawPhase = ageInTicks / loopDurationTicks;
        return rawPhase - Mth.m_14143_(rawPhase);
    }

    /**
     * Orients an active hand. Launching or retracting hands face their motion direction. A resting
     * hand with a usable normal faces into the surface, nudged 0.001 toward the entity (or its
     * look direction) so the yaw has a direction even when the normal is vertical. Otherwise the
     * hand faces its motion, then the line from the entity to the hand, then the fixed offsets.
     */
    private static void applyActiveHandOrientation(
        LivingEntity entity,
        float partialTick,
        Vec3 visibleHandWorld,
        PoseStack poseStack,
        GrabpackClientController.SideRenderState state
    ) {
        Vec3 motion = state.endpoint().m_82546_(state.prevEndpoint());
        if (state.launching()) {
            Vec3 visiblePrev = offsetActiveHandWorldPosition(state.prevEndpoint(), state);
            Vec3 visibleCurrent = offsetActiveHandWorldPosition(state.endpoint(), state);
            motion = visibleCurrent.m_82546_(visiblePrev);
        }
        if (state.launching() || state.retracting()) {
            if (motion.m_82556_() > 1.0E-6D) {
                applyActiveHandDirectionRotation(poseStack, motion.m_82541_(), state.rightSide(), false);
                return;
            }
        } else {
            Vec3 normal = state.hitNormal();
            // A normal with squared length above 0.001 counts as usable, the same threshold that
            // offsetActiveHandWorldPosition uses.
            if (normal != null && normal.m_82556_() > 0.001D) {
                Vec3 surfaceNormal = normal.m_82541_().m_82490_(-1.0D);
                Vec3 toEntity = entity.m_20299_(partialTick).m_82546_(visibleHandWorld);
                // Projects the hand-to-entity vector onto the surface plane by removing its
                // component along the normal.
                Vec3 surfaceTangent = toEntity.m_82546_(surfaceNormal.m_82490_(toEntity.m_82526_(surfaceNormal)));
                if (surfaceTangent.m_82556_() <= 1.0E-6D) {
                    Vec3 look = entity.m_20252_(partialTick);
                    surfaceTangent = look.m_82546_(surfaceNormal.m_82490_(look.m_82526_(surfaceNormal)));
                }
                // The tiny tangent term leaves the hand facing the surface, but gives atan2 a
                // nonzero horizontal part when the normal points straight up or down.
                Vec3 orientedNormal = surfaceTangent.m_82556_() > 1.0E-6D
                    ? surfaceNormal.m_82549_(surfaceTangent.m_82541_().m_82490_(0.001D)).m_82541_()
                    : surfaceNormal;
                applyActiveHandDirectionRotation(poseStack, orientedNormal, state.rightSide(), true);
                return;
            }
            if (motion.m_82556_() > 1.0E-6D) {
                applyActiveHandDirectionRotation(poseStack, motion.m_82541_(), state.rightSide(), false);
                return;
            }
        }
        // Fallback when there is no usable motion: face along the line from the entity's m_20299_
        // point to the hand.
        Vec3 fallbackDirection = visibleHandWorld.m_82546_(entity.m_20299_(partialTick));
        if (fallbackDirection.m_82556_() > 1.0E-6D) {
            applyActiveHandDirectionRotation(poseStack, fallbackDirection.m_82541_(), state.rightSide(), false);
            return;
        }
        poseStack.m_252781_(Axis.f_252436_.m_252977_(ACTIVE_HAND_WORLD_YAW_OFFSET));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(ACTIVE_HAND_WORLD_PITCH_OFFSET));
    }

    /**
     * Turns a unit direction into yaw, pitch and a side-signed roll. (1, 0, 0) gives yaw -90 and
     * pitch 0; (0, 1, 0) gives pitch -90. Roll is 6 degrees when resting and 11 in flight,
     * mirrored by side.
     */
    private static void applyActiveHandDirectionRotation(PoseStack poseStack, Vec3 direction, boolean rightSide, boolean attached) {
        float yaw = (float) -Math.toDegrees(Math.atan2(direction.f_82479_, direction.f_82481_));
        float horizontal = (float) Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_);
        float pitch = (float) -Math.toDegrees(Math.atan2(direction.f_82480_, horizontal));
        float side = rightSide ? 1.0F : -1.0F;
        poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw + ACTIVE_HAND_WORLD_YAW_OFFSET));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch + ACTIVE_HAND_WORLD_PITCH_OFFSET));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(side * (attached ? 6.0F : 11.0F)));
    }

    /**
     * Anchor shift in the hand's oriented frame, chosen by flight state.
     */
    private static void applyActiveHandAnchorOffset(PoseStack poseStack, GrabpackClientController.SideRenderState state) {
        if (state.launching() || state.retracting()) {
            poseStack.m_252880_(0.0F, ACTIVE_HAND_FLY_Y_OFFSET, ACTIVE_HAND_FLY_Z_OFFSET);
            return;
        }
        poseStack.m_252880_(0.0F, ACTIVE_HAND_ATTACH_Y_OFFSET, ACTIVE_HAND_ATTACH_Z_OFFSET);
    }

    private static float computeActiveHandRenderScale(Vector3f endpoint) {
        return ACTIVE_HAND_RENDER_SCALE;
    }

    /**
     * The right side uses spring 1 and the left spring 0; the result is scaled by strength.
     */
    private static FirstPersonMotion computeFirstPersonMotion(LocalPlayer player, float partialTick, float side, float strength) {
        int sideIndex = side > 0.0F ? 1 : 0;
        return computeBaseFirstPersonMotion(player, partialTick, side, sideIndex).scaled(strength);
    }

    /**
     * New targets are computed only when the side's spring reports that it needs an update for
     * this player and tick count; other calls, including the origin helpers, just sample it.
     * Targets mix view rotation deltas, movement along the view axes, bob, guard impact terms and
     * rope pull, all scaled by the motion strength setting.
     */
    private static FirstPersonMotion computeBaseFirstPersonMotion(LocalPlayer player, float partialTick, float side, int sideIndex) {
        GrabpackMotionSpring spring = MOTION_SPRINGS[sideIndex];
        if (!spring.needsUpdate(player, player.f_19797_)) {
            return sampleMotion(spring, partialTick);
        }

        // Targets are evaluated at the end of the tick; the spring is still sampled at the render partial tick.
        float renderPartialTick = partialTick;
        partialTick = 1.0F;
        float strength = GrabpackRenderSettings.getMotionStrength();
        float yawDelta = Mth.m_14177_(player.m_146908_() - player.f_19859_);
        float pitchDelta = player.m_146909_() - player.f_19860_;
        // The velocity term is scaled by 6.2 and clamped to 0..1. A value of 0.1 gives 0.62, and
        // anything from about 0.161 upward saturates at 1.
        float horizontalSpeed = Mth.m_14036_((float) player.m_20184_().m_165924_() * 6.2F, 0.0F, 1.0F);
        float bobTime = (player.f_19797_ + partialTick) * 0.42F;
        float verticalBob = Mth.m_14031_(bobTime) * 0.010F * horizontalSpeed;
        boolean rightSide = side > 0.0F;

        ViewBasis viewBasis = computeViewBasis(player, partialTick);
        Vec3 velocity = player.m_20184_();
        // Velocity is split along the view's right and look vectors and clamped. Vertical speed
        // counts only when m_20096_ is false.
        float strafeSpeed = Mth.m_14036_((float) velocity.m_82526_(viewBasis.right()), -0.65F, 0.65F);
        float forwardSpeed = Mth.m_14036_((float) velocity.m_82526_(viewBasis.look()), -0.90F, 0.90F);
        float verticalSpeed = player.m_20096_() ? 0.0F : Mth.m_14036_((float) velocity.f_82480_, -0.75F, 0.75F);

        // Each target sums view and movement terms with a guard impact term, then scales by
        // strength. For example, turning 10 degrees in one tick while standing still gives a
        // target yaw of -1.1 times strength.
        float targetOffsetX = (-(side * (yawDelta * 0.0009F))
            + (strafeSpeed * 0.030F)
            + GrabpackClientController.getGuardImpactHandOffsetX(rightSide, partialTick))
            * strength;
        // Vertical speed in the air lowers the rig and, in the pitch target, tilts it by 8.5
        // degrees per unit; pitch change raises it slightly.
        float targetOffsetY = ((pitchDelta * 0.00042F) + verticalBob - (verticalSpeed * 0.082F)
            + GrabpackClientController.getGuardImpactHandOffsetY(partialTick))
            * strength;
        float targetOffsetZ = (-(Math.abs(yawDelta) * 0.00016F)
            - Math.abs(verticalBob) * 0.280F
            + (forwardSpeed * 0.040F)
            - Math.abs(verticalSpeed) * 0.026F
            + GrabpackClientController.getGuardImpactHandOffsetZ(partialTick))
            * strength;
        // Speed along look tilts the rig by 4.6 degrees per unit, e.g. -4.14 at the 0.90 clamp.
        float targetPitch = ((pitchDelta * 0.080F) - (forwardSpeed * 4.6F) - (verticalSpeed * 8.5F)
            + GrabpackClientController.getGuardImpactHandPitch(partialTick))
            * strength;
        float targetYaw = ((-yawDelta * 0.110F) + (strafeSpeed * 10.5F)
            + GrabpackClientController.getGuardImpactHandYaw(partialTick))
            * strength;
        float targetRoll = ((side * (yawDelta * 0.030F)) + (strafeSpeed * 12.0F)
            + GrabpackClientController.getGuardImpactHandRoll(partialTick))
            * strength;

        // Lean the rig toward the rope pull target, in the view's local frame.
        float ropePull = GrabpackClientController.getRopePull(rightSide, 1.0F);
        // Pull angles come from the target direction's components along the view axes. They are
        // clamped to ±65 degrees of yaw and ±55 of pitch and scaled by the pull, so a target 90
        // degrees to the right with pull 0.5 adds 32.5 degrees of yaw.
        if (ropePull > 0.001F) {
            Vec3 direction = GrabpackClientController.getRopePullTarget(rightSide).m_82546_(player.m_146892_()).m_82541_();
            float ropeYaw = (float) Math.toDegrees(Math.atan2(direction.m_82526_(viewBasis.right()), direction.m_82526_(viewBasis.look())));
            float ropePitch = (float) -Math.toDegrees(Math.asin(Mth.m_14008_(direction.m_82526_(viewBasis.up()), -1.0D, 1.0D)));
            targetYaw += Mth.m_14036_(ropeYaw, -65.0F, 65.0F) * ropePull;
            targetPitch += Mth.m_14036_(ropePitch, -55.0F, 55.0F) * ropePull;
        }
        // The spring is advanced with the targets, then sampled at the real render partial tick.
        spring.update(player, player.f_19797_, targetOffsetX, targetOffsetY, targetOffsetZ, targetPitch, targetYaw, targetRoll);
        return sampleMotion(spring, renderPartialTick);
    }

    /**
     * Values come in the order offset x, y, z, then pitch, yaw, roll, matching the order passed to
     * update.
     */
    private static FirstPersonMotion sampleMotion(GrabpackMotionSpring spring, float partialTick) {
        float[] values = spring.sample(partialTick);
        return new FirstPersonMotion(values[0], values[1], values[2], values[3], values[4], values[5]);
    }

    /**
     * View axes from interpolated yaw and pitch. At yaw 0 and pitch 0, look is (0, 0, 1), right is
     * (-1, 0, 0), and up (right cross look) is (0, 1, 0). right ignores pitch, so it stays
     * horizontal.
     */
    private static ViewBasis computeViewBasis(LocalPlayer player, float partialTick) {
        float yaw = Mth.m_14189_(partialTick, player.f_19859_, player.m_146908_()) * ((float) Math.PI / 180.0F);
        float pitch = Mth.m_14179_(partialTick, player.f_19860_, player.m_146909_()) * ((float) Math.PI / 180.0F);
        double cosPitch = Math.cos(pitch);
        Vec3 look = new Vec3(-Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch).m_82541_();
        Vec3 right = new Vec3(-Math.cos(yaw), 0.0D, -Math.sin(yaw)).m_82541_();
        Vec3 up = right.m_82537_(look).m_82541_();
        return new ViewBasis(look, right, up);
    }

    /**
     * Cubic ease 3t² - 2t³ after clamping to 0..1; 0.3 gives 0.216.
     */
    private static float smoothStep(float value) {
        float clamped = Mth.m_14036_(value, 0.0F, 1.0F);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    /**
     * Quintic ease 6t⁵ - 15t⁴ + 10t³ with a flat start and end; 0.25 gives about 0.1035.
     */
    private static float smootherStep(float value) {
        float clamped = Mth.m_14036_(value, 0.0F, 1.0F);
        return clamped * clamped * clamped * (clamped * (clamped * 6.0F - 15.0F) + 10.0F);
    }

    /**
     * Switch progress is the clamped phase eased by smootherStep.
     */
    private static float animatedSwitchPhase(float rawPhase, boolean reverse) {
        return smootherStep(Mth.m_14036_(rawPhase, 0.0F, 1.0F));
    }

    /**
     * Reads a pose track file, using only the first entry under animations and only the given root
     * bone. animation_length defaults to 1 and is kept at least 0.0001. A missing animations
     * object or bone gives an empty animation; any exception is logged and also gives one.
     */
    private static HandPoseAnimation loadPoseAnimation(ResourceManager resourceManager, ResourceLocation location, String rootNode) {
        try {
            // A missing resource is a normal case and returns empty without logging.
            Optional<Resource> resourceOptional = resourceManager.m_213713_(location);
            if (resourceOptional.isEmpty()) {
                return HandPoseAnimation.empty();
            }

            try (Reader reader = new InputStreamReader(resourceOptional.get().m_215507_(), StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                JsonObject animations = root.getAsJsonObject("animations");
                if (animations == null || animations.entrySet().isEmpty()) {
                    return HandPoseAnimation.empty();
                }

                // Only the first animation entry is read, so any further animations in the file
                // have no effect.
                JsonObject animation = animations.entrySet().iterator().next().getValue().getAsJsonObject();
                float animationLength = animation.has("animation_length") ? animation.get("animation_length").getAsFloat() : 1.0F;
                JsonObject bones = animation.getAsJsonObject("bones");
                if (bones == null || !bones.has(rootNode)) {
                    return HandPoseAnimation.empty();
                }

                JsonObject rootBone = bones.getAsJsonObject(rootNode);
                return new HandPoseAnimation(
                    Math.max(animationLength, 0.0001F),
                    parseAnimationTrack(rootBone.get("position")),
                    parseAnimationTrack(rootBone.get("rotation"))
                );
            }
        } catch (Exception exception) {
            PoppyPlaytimeProjectReawakeningMod.LOGGER.error("Failed to load pose animation {}", location, exception);
            return HandPoseAnimation.empty();
        }
    }

    /**
     * Accepts a bare array or an object with a vector, each becoming a single keyframe at time 0.
     * It also accepts an object keyed by time whose values are arrays or objects holding a vector.
     * Keys that do not parse as numbers are skipped, and frames are sorted by time, so keys "0.5"
     * and "0.0" are read in time order.
     */
    private static List<PoseKeyframe> parseAnimationTrack(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return List.of();
        }

        List<PoseKeyframe> keyframes = new ArrayList<>();
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object.has("vector")) {
                keyframes.add(new PoseKeyframe(0.0F, readVector(object.get("vector"))));
            } else {
                for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                    try {
                        // Key times are compared with animationLength × progress when sampling, so
                        // they share the units of animation_length.
                        float time = Float.parseFloat(entry.getKey());
                        JsonElement keyframeElement = entry.getValue();
                        Vector3f vector = keyframeElement.isJsonObject()
                            ? readVector(keyframeElement.getAsJsonObject().get("vector"))
                            : readVector(keyframeElement);
                        keyframes.add(new PoseKeyframe(time, vector));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        } else if (element.isJsonArray()) {
            keyframes.add(new PoseKeyframe(0.0F, readVector(element)));
        }

        keyframes.sort(Comparator.comparingDouble(PoseKeyframe::time));
        return keyframes;
    }

    /**
     * Missing components default to 0, so [1, 2] reads as (1, 2, 0); a non-array gives a zero
     * vector.
     */
    private static Vector3f readVector(JsonElement element) {
        if (element == null || !element.isJsonArray()) {
            return new Vector3f();
        }
        JsonArray array = element.getAsJsonArray();
        float x = array.size() > 0 ? array.get(0).getAsFloat() : 0.0F;
        float y = array.size() > 1 ? array.get(1).getAsFloat() : 0.0F;
        float z = array.size() > 2 ? array.get(2).getAsFloat() : 0.0F;
        return new Vector3f(x, y, z);
    }

    /**
     * Multiplies the top pose by its own inverse, leaving an identity position matrix. The normal
     * matrix is not touched.
     */
    private static void resetPoseToIdentity(PoseStack poseStack) {
        poseStack.m_252931_(new Matrix4f(poseStack.m_85850_().m_252922_()).invert());
    }

    private static Vector3f worldToCameraPosition(Camera camera, Vec3 worldPosition) {
        Vec3 cameraPosition = camera.m_90583_();
        Vec3 worldVector = worldPosition.m_82546_(cameraPosition);
        Vector3f forward = new Vector3f(camera.m_253058_()).normalize();
        Vector3f up = new Vector3f(camera.m_253028_()).normalize();
        Vector3f right = new Vector3f(camera.m_252775_()).negate().normalize();
        return new Vector3f(
            (float) worldVector.m_82526_(new Vec3(right.x, right.y, right.z)),
            (float) worldVector.m_82526_(new Vec3(up.x, up.y, up.z)),
            (float) -worldVector.m_82526_(new Vec3(forward.x, forward.y, forward.z))
        );
    }
    /**
     * Rig motion sample of three offsets and three angles, in the order
     * GrabpackRigTransform.create receives them.
     */
    private record FirstPersonMotion(float offsetX, float offsetY, float offsetZ, float pitch, float yaw, float roll) {
        private FirstPersonMotion scaled(float scale) {
            return new FirstPersonMotion(offsetX * scale, offsetY * scale, offsetZ * scale, pitch * scale, yaw * scale, roll * scale);
        }
    }

    /**
     * Unit view axes in world space, built by computeViewBasis.
     */
    private record ViewBasis(Vec3 look, Vec3 right, Vec3 up) {
    }

    private record PoseKeyframe(float time, Vector3f value) {
    }

    /**
     * Pose track sampler over time-sorted keyframes. Progress is clamped and mapped to time
     * (length × (1 - progress) when reversed). Outside the keys it holds the first or last value,
     * and between neighbours it eases with smootherStep. For example, frames of 0 at t=0 and 10 at
     * t=1, with length 1, give about 1.035 at progress 0.25.
     */
    private record HandPoseAnimation(float animationLength, List<PoseKeyframe> positionFrames, List<PoseKeyframe> rotationFrames) {
        /**
         * Length 1 with no frames, so every sample is a zero vector.
         */
        private static HandPoseAnimation empty() {
            return new HandPoseAnimation(1.0F, List.of(), List.of());
        }

        private Vector3f samplePosition(float progress, boolean reverse) {
            return sampleTrack(positionFrames, progress, reverse);
        }

        private Vector3f sampleRotation(float progress, boolean reverse) {
            return sampleTrack(rotationFrames, progress, reverse);
        }

        private Vector3f sampleTrack(List<PoseKeyframe> frames, float progress, boolean reverse) {
            if (frames.isEmpty()) {
                return new Vector3f();
            }
            // The first and last keys clamp time, so a track starting at t = 0.2 holds its first
            // value for earlier times.
            float clamped = Mth.m_14036_(progress, 0.0F, 1.0F);
            float time = animationLength * (reverse ? 1.0F - clamped : clamped);
            if (time <= frames.get(0).time()) {
                return new Vector3f(frames.get(0).value());
            }
            PoseKeyframe last = frames.get(frames.size() - 1);
            if (time >= last.time()) {
                return new Vector3f(last.value());
            }
            for (int index = 0; index < frames.size() - 1; index++) {
                PoseKeyframe current = frames.get(index);
                PoseKeyframe next = frames.get(index + 1);
                if (time >= current.time() && time <= next.time()) {
                    // The span has a tiny floor, so two keys at the same time do not divide by
                    // zero.
                    float span = Math.max(next.time() - current.time(), 1.0E-6F);
                    float local = smootherStep((time - current.time()) / span);
                    return new Vector3f(current.value()).lerp(next.value(), local);
                }
            }
            return new Vector3f(last.value());
        }
    }
}
