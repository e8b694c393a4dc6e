package com.soldemex.poppyplaytimeprojectreawakening.client;
import com.soldemex.poppyplaytimeprojectreawakening.client.render.GrabpackFirstPersonRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackMapRules;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackVisualState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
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
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

/**
 * Registered on the Forge bus for the client dist only, so every handler here runs on the client
 * thread and shares the static state below.
 */
@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class GrabpackClientController
{
    private static final RenderType CABLE_RENDER_TYPE = RenderType.m_110458_(GrabpackClientController.NORMAL_CABLE_TEXTURE);
    private static final ResourceLocation FLASHLIGHT_BEAM_TEXTURE = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/grabpack/flashlight_beam.png");
    /**
     * Both sides are created once and only ever cleared, never replaced, so references held
     * elsewhere stay valid across resets.
     */
    private static final SideState LEFT = new SideState(false);
    private static final SideState RIGHT = new SideState(true);
    private static final Set<BlockPos> POWERED_TOWER_POSITIONS = new HashSet<>();
    private static int guardAnimationTicks;
    private static int guardExhaustedTicks;
    private static float guardImpactShakeDirection = 1.0F;
    private static int flareClientCooldownTicks;
    private static int flareFireAnimationTicks;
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
    /**
     * -1 means no wheel slot has been picked yet, and the wheel then falls back to the active
     * module.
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
    private static final Map<Integer, RemoteVisualCacheEntry> REMOTE_VISUALS = new HashMap<>();
    private static GrabpackVisualState lastSentVisualState = new GrabpackVisualState(-1, GrabpackVisualState.Side.inactive(), GrabpackVisualState.Side.inactive());
    /**
     * Kept far in the past together with the placeholder state above, and reset to these same
     * values whenever the client context changes.
     */
    private static int lastVisualSyncSentTick = -1000;
    /**
     * The player, level and chest item seen on the last tick; comparing against them detects a
     * rejoin, a dimension change or a swapped chest item.
     */
    private static LocalPlayer runtimePlayer;
    private static Level runtimeLevel;
    private static Item runtimeEquipment;

    public record HandWheelRenderState(boolean active, GrabpackModuleColor[] modules, int activeIndex, int selectedIndex, boolean lightOn)
    {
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
        return Mth.m_14036_(guardAnimationTicks / 5.0F, 0.0F, 1.0F);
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
        return side * guardImpactShakeDirection * 0.018F * pulse;
    }

    public static float getGuardImpactHandOffsetY(float partialTick)
    {
        float pulse = getGuardImpactPulse(partialTick);
        if (pulse <= 0.0F)
        {
            return 0.0F;
        }
        return 0.015F * pulse;
    }

    public static float getGuardImpactHandOffsetZ(float partialTick)
    {
        float pulse = getGuardImpactPulse(partialTick);
        if (pulse <= 0.0F)
        {
            return 0.0F;
        }
        return -0.032F * pulse;
    }

    public static float getGuardImpactHandPitch(float partialTick)
    {
        float pulse = getGuardImpactPulse(partialTick);
        if (pulse <= 0.0F)
        {
            return 0.0F;
        }
        return 3.1F * pulse;
    }

    public static float getGuardImpactHandYaw(float partialTick)
    {
        float pulse = getGuardImpactPulse(partialTick);
        if (pulse <= 0.0F)
        {
            return 0.0F;
        }
        return guardImpactShakeDirection * 1.65F * pulse;
    }

    public static float getGuardImpactHandRoll(float partialTick)
    {
        float pulse = getGuardImpactPulse(partialTick);
        if (pulse <= 0.0F)
        {
            return 0.0F;
        }
        return guardImpactShakeDirection * 4.5F * pulse;
    }

    public static float getGuardImpactCameraPitch(float partialTick)
    {
        float pulse = getGuardImpactPulse(partialTick);
        if (pulse <= 0.0F)
        {
            return 0.0F;
        }
        return -1.85F * pulse;
    }

    public static float getGuardImpactCameraYaw(float partialTick)
    {
        float pulse = getGuardImpactPulse(partialTick);
        if (pulse <= 0.0F)
        {
            return 0.0F;
        }
        return guardImpactShakeDirection * 1.25F * pulse;
    }

    public static float getGuardImpactCameraRoll(float partialTick)
    {
        float pulse = getGuardImpactPulse(partialTick);
        if (pulse <= 0.0F)
        {
            return 0.0F;
        }
        return guardImpactShakeDirection * 2.8F * pulse;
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
}
