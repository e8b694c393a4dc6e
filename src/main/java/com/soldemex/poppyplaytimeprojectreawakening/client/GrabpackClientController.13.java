package com.soldemex.poppyplaytimeprojectreawakening.client;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackMapRules;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.item.GrabpackItem;
import com.soldemex.poppyplaytimeprojectreawakening.network.ModNetwork;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModEffects;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModSounds;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

/*
 * Client-side grabpack behaviour: the right-hand switch and its animation, the right light and blacklight,
 * holster timing, short-circuit checks, the hand wheel, sneak guard state and guard impact feedback.
 */
@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class GrabpackClientController
{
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

    private static final SideState LEFT = new SideState(false);
    private static final SideState RIGHT = new SideState(true);

    private static boolean purpleNoFallUntilGround;
    private static boolean magnetNoFallUntilGround;
    private static boolean passThroughMode;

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
     * -1 means no switch target has been chosen.
     */
    private static int switchTargetRightIndex = -1;

    private static int lightForwardTicks;
    private static int lightReverseTicks;
    private static boolean rightLightOn;
    private static boolean blacklightOn;

    private static int holsterForwardTicks;
    private static int holsterReverseTicks;
    private static boolean holstered;

    private static boolean handWheelActive;
    private static boolean handWheelMouseWasGrabbed;
    private static int handWheelSelectedIndex = -1;
    private static int rightShortRetractCooldownTicks;
    private static int rightShortSwitchFeedbackTicks;
    private static boolean rightShortedLastTick;

    private static void triggerRightShortSwitchFeedback(LocalPlayer player)
    {
        // Seven ticks of feedback come with a high switch sound pitched between 1.72 and 1.82.
        rightShortSwitchFeedbackTicks = 7;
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
                rightShortRetractCooldownTicks = 4;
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
        if (radiusSq < 22.0D * 22.0D)
        {
            return;
        }

        int best = getSelectableActiveRightIndex(chest, options);
        double bestDist = Double.MAX_VALUE;
        double pickRadius = 78.0D;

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
            if (guardAnimationTicks < 5)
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
            guardAnimationTicks = Math.max(0, guardAnimationTicks - (guardBreakingReverse ? 2 : 1));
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
        double factor = exhausted ? 0.68F : 0.84F;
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
        guardImpactShakeDuration = broken ? 11 : 7;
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
}
