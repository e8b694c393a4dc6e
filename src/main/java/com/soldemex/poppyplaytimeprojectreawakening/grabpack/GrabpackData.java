/*
 * Keeps all per-item grabpack state in the item stack's compound tag and exposes it as static
 * getters and setters. That state covers the left module, an ordered right-module list with an
 * active index, magnet and glowby flags, green socket charge, omni charges, flare ammo with
 * recharge and fire-cooldown timers, carried batteries, render mode, sneak guard and the order
 * hands were installed in. Most accessors first require isGrabpack and fall back to a default
 * otherwise. Many readers first run migrateLegacyData, which pulls a magnet stored among the right
 * modules into its own flag. Several writers remove a key instead of storing its default, so an
 * absent key reads back as the default. The tick methods each step one timer down by one per call.
 */
package com.soldemex.poppyplaytimeprojectreawakening.grabpack;

import com.soldemex.poppyplaytimeprojectreawakening.item.GrabpackItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.item.ItemStack;

/**
 * Static-only holder; the private constructor keeps it from being instantiated.
 */
public final class GrabpackData {
    private static final String LEFT_MODULE = "LeftModule";
    private static final String RIGHT_MODULE = "RightModule";
    /**
     * Ordered list of right-side module ids; RIGHT_MODULE mirrors its first entry and is read by
     * getRightModule only when this list yields nothing.
     */
    private static final String RIGHT_MODULES = "RightModules";
    /**
     * Position in the list read from RIGHT_MODULES; readers clamp it to the list bounds rather
     * than trusting the stored value.
     */
    private static final String ACTIVE_RIGHT_INDEX = "ActiveRightIndex";
    private static final String MAGNET_MODULE = "MagnetModule";
    private static final String GLOWBY_MODULE = "GlowbyModule";
    private static final String GREEN_SOCKET_CHARGE_TICKS = "GreenSocketChargeTicks";
    private static final String GREEN_SOCKET_OVERLOADED = "GreenSocketOverloaded";
    private static final String LEFT_CARRIED_BATTERY = "LeftCarriedBattery";
    private static final String RIGHT_CARRIED_BATTERY = "RightCarriedBattery";
    private static final String RENDER_MODE = "RenderMode";
    private static final String INSTALLED_HAND_ORDER = "InstalledHandOrder";
    private static final String FLARE_AMMO = "FlareAmmo";
    private static final String FLARE_RECHARGE_TICKS = "FlareRechargeTicks";
    private static final String FLARE_FIRE_COOLDOWN_TICKS = "FlareFireCooldownTicks";
    private static final String OMNI_CHARGES = "OmniCharges";
    private static final String SNEAK_GUARD_ENABLED = "SneakGuardEnabled";
    /**
     * Flare ammo is stored only while below this maximum, so a stack with no ammo key counts as
     * full.
     */
    public static final int FLARE_MAX_AMMO = 5;
    /**
     * Number of tickFlareRecharge calls needed to restore one flare.
     */
    public static final int FLARE_RECHARGE_DURATION_TICKS = 60;
    public static final int FLARE_FIRE_COOLDOWN_DURATION_TICKS = 6;
    /**
     * An omni count that has never been written reads as this maximum.
     */
    public static final int OMNI_MAX_CHARGES = 4;

    private GrabpackData() {
    }

    /**
     * Gate used throughout: for stacks that fail it, readers return defaults and writers return
     * without touching the tag.
     */
    public static boolean isGrabpack(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41720_() instanceof GrabpackItem;
    }

    public static Optional<GrabpackModuleColor> getLeftModule(ItemStack stack) {
        migrateLegacyData(stack);

        return getModule(stack, LEFT_MODULE);
    }

    /**
     * The active index is clamped into the list, e.g. two modules with a stored index of 5 give
     * index 1, and a negative index gives 0. With an empty list it falls back to the single-value
     * key.
     */
    public static Optional<GrabpackModuleColor> getRightModule(ItemStack stack) {
        migrateLegacyData(stack);

        var modules = getRightModules(stack);
        if (!modules.isEmpty()) {
            int index = Math.max(0, Math.min(getActiveRightIndex(stack), modules.size() - 1));

            return Optional.of(modules.get(index));
        }

        return getModule(stack, RIGHT_MODULE);
    }

    public static boolean hasLeftModule(ItemStack stack) {
        return getLeftModule(stack).isPresent();
    }

    public static boolean hasRightModule(ItemStack stack) {
        return getRightModule(stack).isPresent();
    }

    public static void setLeftModule(ItemStack stack, GrabpackModuleColor color) {
        setModule(stack, LEFT_MODULE, color);
    }

    /**
     * Replaces the whole right-side list with just this color and points the index at it.
     */
    public static void setRightModule(ItemStack stack, GrabpackModuleColor color) {
        var modules = new ArrayList<GrabpackModuleColor>();
        modules.add(color);
        setRightModules(stack, modules);
        setActiveRightIndex(stack, 0);
    }

    public static void clearLeftModule(ItemStack stack) {
        clearModule(stack, LEFT_MODULE);
    }

    /**
     * Removes the single-value key, the list and the index together, so every right-side reader
     * afterwards sees nothing installed.
     */
    public static void clearRightModule(ItemStack stack) {
        clearModule(stack, RIGHT_MODULE);

        if (!isGrabpack(stack) || !stack.m_41782_()) {
            return;
        }

        var tag = stack.m_41783_();
        if (tag != null) {
            tag.m_128473_(RIGHT_MODULES);
            tag.m_128473_(ACTIVE_RIGHT_INDEX);
        }
    }

    /**
     * Returns an immutable empty list when nothing is stored; methods in this class that edit the
     * result copy it into an ArrayList first. Magnet entries are filtered out by readRightModules.
     */
    public static List<GrabpackModuleColor> getRightModules(ItemStack stack) {
        migrateLegacyData(stack);

        if (!isGrabpack(stack) || !stack.m_41782_()) {
            return List.of();
        }

        var tag = stack.m_41783_();
        if (tag == null || !tag.m_128425_(RIGHT_MODULES, 9)) {
            return List.of();
        }

        return readRightModules(tag);
    }

    /**
     * The magnet lives in its own flag rather than in the right list, so it is routed there; other
     * colors match either the active module or any listed module.
     */
    public static boolean hasRightModuleColor(ItemStack stack, GrabpackModuleColor color) {
        if (color == GrabpackModuleColor.MAGNET) {
            return hasMagnetModule(stack);
        }

        return getRightModule(stack).filter(module -> module == color).isPresent()
                || getRightModules(stack).contains(color);
    }

    public static boolean hasAnyModuleColor(ItemStack stack, GrabpackModuleColor color) {
        if (color == GrabpackModuleColor.MAGNET) {
            return hasMagnetModule(stack);
        }

        return getLeftModule(stack).filter(module -> module == color).isPresent()
                || hasRightModuleColor(stack, color);
    }

    /**
     * Defaults to enabled: a non-grabpack, a missing tag or a missing key all read true, and only
     * an explicitly stored false turns the guard off.
     */
    public static boolean isSneakGuardEnabled(ItemStack stack) {
        migrateLegacyData(stack);

        if (!isGrabpack(stack) || !stack.m_41782_()) {
            return true;
        }

        var tag = stack.m_41783_();

        return tag == null || !tag.m_128425_(SNEAK_GUARD_ENABLED, 1) || tag.m_128471_(SNEAK_GUARD_ENABLED);
    }

    public static boolean toggleSneakGuard(ItemStack stack) {
        boolean next = !isSneakGuardEnabled(stack);
        setSneakGuardEnabled(stack, next);

        return next;
    }

    public static void setSneakGuardEnabled(ItemStack stack, boolean enabled) {
        if (!isGrabpack(stack)) {
            return;
        }

        stack.m_41784_().m_128379_(SNEAK_GUARD_ENABLED, enabled);
    }

    /**
     * forcedLeft colors never enter the right list, and duplicates are ignored. Only the first
     * module added resets the index to 0; later additions leave the current selection unchanged.
     */
    public static void addRightModule(ItemStack stack, GrabpackModuleColor color) {
        if (!isGrabpack(stack) || color.forcedLeft()) {
            return;
        }

        var modules = new ArrayList<>(getRightModules(stack));
        if (modules.contains(color)) {
            return;
        }

        modules.add(color);
        setRightModules(stack, modules);

        if (modules.size() == 1) {
            setActiveRightIndex(stack, 0);
        }
    }

    public static int getActiveRightIndex(ItemStack stack) {
        migrateLegacyData(stack);

        if (!isGrabpack(stack) || !stack.m_41782_()) {
            return 0;
        }

        var tag = stack.m_41783_();
        if (tag == null || !tag.m_128425_(ACTIVE_RIGHT_INDEX, 3)) {
            return 0;
        }

        return tag.m_128451_(ACTIVE_RIGHT_INDEX);
    }

    public static void setActiveRightIndex(ItemStack stack, int index) {
        if (!isGrabpack(stack)) {
            return;
        }

        // Negative indexes are stored as 0; no upper bound is applied here because the readers
        // clamp.
        stack.m_41784_().m_128405_(ACTIVE_RIGHT_INDEX, Math.max(0, index));
    }

    /**
     * Selects a module by color; false when the color is not in the list, and the magnet never is.
     */
    public static boolean setActiveRightModule(ItemStack stack, GrabpackModuleColor color) {
        if (!isGrabpack(stack) || color == null || color == GrabpackModuleColor.MAGNET) {
            return false;
        }

        var modules = getRightModules(stack);
        int index = modules.indexOf(color);
        if (index < 0) {
            return false;
        }

        setActiveRightIndex(stack, index);
        return true;
    }

    /**
     * Removing the only module clears every right-side key. Otherwise the index is clamped to the
     * new size, e.g. [A, B, C] with index 2, minus A, gives [B, C] and index min(2, 1) = 1, so C
     * stays active.
     */
    public static boolean removeRightModule(ItemStack stack, GrabpackModuleColor color) {
        if (!isGrabpack(stack) || color == null || color == GrabpackModuleColor.MAGNET) {
            return false;
        }

        var modules = new ArrayList<>(getRightModules(stack));
        if (!modules.remove(color)) {
            return false;
        }

        if (modules.isEmpty()) {
            clearRightModule(stack);
            return true;
        }

        setRightModules(stack, modules);
        setActiveRightIndex(stack, Math.min(getActiveRightIndex(stack), modules.size() - 1));
        return true;
    }

    /**
     * Wraps around: three modules at index 2 step to 0. With fewer than two modules nothing
     * changes and false is returned.
     */
    public static boolean cycleRightModule(ItemStack stack) {
        var modules = getRightModules(stack);
        if (modules.size() <= 1) {
            return false;
        }

        setActiveRightIndex(stack, (getActiveRightIndex(stack) + 1) % modules.size());
        return true;
    }

    public static boolean hasMagnetModule(ItemStack stack) {
        migrateLegacyData(stack);

        if (!isGrabpack(stack) || !stack.m_41782_()) {
            return false;
        }

        var tag = stack.m_41783_();

        return tag != null && tag.m_128471_(MAGNET_MODULE);
    }

    /**
     * Detaching removes the key rather than storing false, and the reader treats a missing key as
     * false.
     */
    public static void setMagnetModule(ItemStack stack, boolean attached) {
        if (!isGrabpack(stack)) {
            return;
        }

        var tag = stack.m_41784_();
        if (attached) {
            tag.m_128379_(MAGNET_MODULE, true);
        } else {
            tag.m_128473_(MAGNET_MODULE);
        }
    }

    public static boolean hasGlowbyModule(ItemStack stack) {
        migrateLegacyData(stack);

        if (!isGrabpack(stack) || !stack.m_41782_()) {
            return false;
        }

        var tag = stack.m_41783_();

        return tag != null && tag.m_128471_(GLOWBY_MODULE);
    }

    public static void setGlowbyModule(ItemStack stack, boolean attached) {
        if (!isGrabpack(stack)) {
            return;
        }

        var tag = stack.m_41784_();
        if (attached) {
            tag.m_128379_(GLOWBY_MODULE, true);
        } else {
            tag.m_128473_(GLOWBY_MODULE);
        }
    }

    /**
     * A missing key reads 0, and negative stored values are raised to 0.
     */
    public static int getGreenSocketChargeTicks(ItemStack stack) {
        migrateLegacyData(stack);

        if (!isGrabpack(stack) || !stack.m_41782_()) {
            return 0;
        }

        var tag = stack.m_41783_();
        if (tag == null) {
            return 0;
        }

        return Math.max(0, tag.m_128451_(GREEN_SOCKET_CHARGE_TICKS));
    }

    /**
     * Overload is only reported while charge remains, so running out of charge also ends the
     * overload state.
     */
    public static boolean isGreenSocketOverloaded(ItemStack stack) {
        migrateLegacyData(stack);

        if (!isGrabpack(stack) || !stack.m_41782_() || getGreenSocketChargeTicks(stack) <= 0) {
            return false;
        }

        var tag = stack.m_41783_();

        return tag != null && tag.m_128471_(GREEN_SOCKET_OVERLOADED);
    }

    /**
     * A charge of zero or less deletes both the charge and the overload flag.
     */
    public static void setGreenSocketChargeTicks(ItemStack stack, int ticks) {
        if (!isGrabpack(stack)) {
            return;
        }

        var tag = stack.m_41784_();
        if (ticks <= 0) {
            tag.m_128473_(GREEN_SOCKET_CHARGE_TICKS);
            tag.m_128473_(GREEN_SOCKET_OVERLOADED);
            return;
        }

        tag.m_128405_(GREEN_SOCKET_CHARGE_TICKS, ticks);
    }

    /**
     * The flag is only written while charge is positive, so the charge has to be set before the
     * overload flag.
     */
    public static void setGreenSocketOverloaded(ItemStack stack, boolean overloaded) {
        if (!isGrabpack(stack)) {
            return;
        }

        var tag = stack.m_41784_();
        if (overloaded && getGreenSocketChargeTicks(stack) > 0) {
            tag.m_128379_(GREEN_SOCKET_OVERLOADED, true);
        } else {
            tag.m_128473_(GREEN_SOCKET_OVERLOADED);
        }
    }

    /**
     * Counts the charge down by one per call; reaching 0 goes through the setter, which clears the
     * overload flag as well.
     */
    public static int tickGreenSocketCharge(ItemStack stack) {
        int remaining = getGreenSocketChargeTicks(stack);
        if (remaining <= 0) {
            return 0;
        }

        remaining--;
        setGreenSocketChargeTicks(stack, remaining);
        return remaining;
    }

    /**
     * Falls back to the maximum when no count is stored, and clamps a stored count into
     * 0..OMNI_MAX_CHARGES.
     */
    public static int getOmniCharges(ItemStack stack) {
        if (!isGrabpack(stack)) {
            return 0;
        }

        var tag = stack.m_41783_();
        if (tag == null || !tag.m_128425_(OMNI_CHARGES, 3)) {
            return OMNI_MAX_CHARGES;
        }

        return Math.max(0, Math.min(OMNI_MAX_CHARGES, tag.m_128451_(OMNI_CHARGES)));
    }

    public static void setOmniCharges(ItemStack stack, int charges) {
        if (!isGrabpack(stack)) {
            return;
        }

        stack.m_41784_().m_128405_(OMNI_CHARGES, Math.max(0, Math.min(OMNI_MAX_CHARGES, charges)));
    }

    /**
     * In creative mode the charges are refilled and the use always succeeds; otherwise it fails at
     * zero and spends one.
     */
    public static boolean consumeOmniCharge(ItemStack stack, boolean creativeInfinite) {
        if (creativeInfinite) {
            setOmniCharges(stack, OMNI_MAX_CHARGES);
            return true;
        }

        int charges = getOmniCharges(stack);
        if (charges <= 0) {
            return false;
        }

        setOmniCharges(stack, charges - 1);
        return true;
    }

    /**
     * Adds one charge per call. In creative mode it fills to the maximum and reports true only if
     * something was missing, e.g. 4 gives false and 2 gives true.
     */
    public static boolean rechargeOmni(ItemStack stack, boolean creativeInfinite) {
        int charges = getOmniCharges(stack);
        if (creativeInfinite) {
            setOmniCharges(stack, OMNI_MAX_CHARGES);
            return charges < OMNI_MAX_CHARGES;
        }
        if (charges >= OMNI_MAX_CHARGES) {
            return false;
        }

        setOmniCharges(stack, charges + 1);
        return true;
    }

    /**
     * Full ammo is the default: no tag, no key or a non-grabpack reads FLARE_MAX_AMMO.
     */
    public static int getFlareAmmo(ItemStack stack) {
        if (!isGrabpack(stack) || !stack.m_41782_()) {
            return FLARE_MAX_AMMO;
        }

        var tag = stack.m_41783_();
        if (tag == null || !tag.m_128425_(FLARE_AMMO, 3)) {
            return FLARE_MAX_AMMO;
        }

        return Math.max(0, Math.min(FLARE_MAX_AMMO, tag.m_128451_(FLARE_AMMO)));
    }

    /**
     * Values are clamped to 0..FLARE_MAX_AMMO, and full ammo is stored as an absent key, e.g. 7
     * removes the key and -1 stores 0.
     */
    public static void setFlareAmmo(ItemStack stack, int ammo) {
        if (!isGrabpack(stack)) {
            return;
        }

        var tag = stack.m_41784_();
        int clamped = Math.max(0, Math.min(FLARE_MAX_AMMO, ammo));
        if (clamped >= FLARE_MAX_AMMO) {
            tag.m_128473_(FLARE_AMMO);
            return;
        }

        tag.m_128405_(FLARE_AMMO, clamped);
    }

    public static int getFlareRechargeTicks(ItemStack stack) {
        if (!isGrabpack(stack) || !stack.m_41782_()) {
            return 0;
        }

        var tag = stack.m_41783_();
        if (tag == null || !tag.m_128425_(FLARE_RECHARGE_TICKS, 3)) {
            return 0;
        }

        return Math.max(0, tag.m_128451_(FLARE_RECHARGE_TICKS));
    }

    /**
     * A timer of zero or less is stored as an absent key.
     */
    public static void setFlareRechargeTicks(ItemStack stack, int ticks) {
        if (!isGrabpack(stack)) {
            return;
        }

        var tag = stack.m_41784_();
        if (ticks <= 0) {
            tag.m_128473_(FLARE_RECHARGE_TICKS);
            return;
        }

        tag.m_128405_(FLARE_RECHARGE_TICKS, ticks);
    }

    public static int getFlareFireCooldownTicks(ItemStack stack) {
        if (!isGrabpack(stack) || !stack.m_41782_()) {
            return 0;
        }

        var tag = stack.m_41783_();
        if (tag == null || !tag.m_128425_(FLARE_FIRE_COOLDOWN_TICKS, 3)) {
            return 0;
        }

        return Math.max(0, tag.m_128451_(FLARE_FIRE_COOLDOWN_TICKS));
    }

    /**
     * As with the recharge timer, zero or less removes the key.
     */
    public static void setFlareFireCooldownTicks(ItemStack stack, int ticks) {
        if (!isGrabpack(stack)) {
            return;
        }

        var tag = stack.m_41784_();
        if (ticks <= 0) {
            tag.m_128473_(FLARE_FIRE_COOLDOWN_TICKS);
            return;
        }

        tag.m_128405_(FLARE_FIRE_COOLDOWN_TICKS, ticks);
    }

    /**
     * Counts the cooldown down by one per call; once it reaches 0 the key is removed.
     */
    public static int tickFlareFireCooldown(ItemStack stack) {
        int remaining = getFlareFireCooldownTicks(stack);
        if (remaining <= 0) {
            return 0;
        }

        remaining--;
        setFlareFireCooldownTicks(stack, remaining);
        return remaining;
    }

    /**
     * Sets, but never reads, the fire cooldown. In creative mode only the cooldown is restarted
     * and ammo is untouched. Otherwise one flare is spent, and the recharge timer is started only
     * if it is not already running, so a shot fired mid-recharge keeps the progress already made.
     */
    public static boolean consumeFlareAmmo(ItemStack stack, boolean creativeInfinite) {
        if (!isGrabpack(stack)) {
            return false;
        }

        if (creativeInfinite) {
            setFlareFireCooldownTicks(stack, FLARE_FIRE_COOLDOWN_DURATION_TICKS);
            return true;
        }

        int ammo = getFlareAmmo(stack);
        if (ammo <= 0) {
            return false;
        }

        int nextAmmo = ammo - 1;
        setFlareAmmo(stack, nextAmmo);
        if (nextAmmo < FLARE_MAX_AMMO && getFlareRechargeTicks(stack) <= 0) {
            setFlareRechargeTicks(stack, FLARE_RECHARGE_DURATION_TICKS);
        }
        setFlareFireCooldownTicks(stack, FLARE_FIRE_COOLDOWN_DURATION_TICKS);

        return true;
    }

    /**
     * The fire cooldown ticks on every call, in creative mode too. Trace: ammo 3 with timer 1
     * drops to 0, so ammo becomes 4 and the timer restarts at 60; ammo 4 with timer 1 gives ammo 5
     * and a cleared timer.
     */
    public static void tickFlareRecharge(ItemStack stack, boolean creativeInfinite) {
        if (!isGrabpack(stack)) {
            return;
        }

        tickFlareFireCooldown(stack);

        if (creativeInfinite) {
            setFlareAmmo(stack, FLARE_MAX_AMMO);
            setFlareRechargeTicks(stack, 0);
            return;
        }

        int ammo = getFlareAmmo(stack);
        if (ammo >= FLARE_MAX_AMMO) {
            setFlareRechargeTicks(stack, 0);
            return;
        }

        int recharge = getFlareRechargeTicks(stack);
        // A missing timer while below full ammo is only started here, not decremented, so each
        // flare costs a full FLARE_RECHARGE_DURATION_TICKS calls after this point.
        if (recharge <= 0) {
            setFlareRechargeTicks(stack, FLARE_RECHARGE_DURATION_TICKS);
            return;
        }

        recharge--;
        if (recharge <= 0) {
            int nextAmmo = Math.min(FLARE_MAX_AMMO, ammo + 1);
            setFlareAmmo(stack, nextAmmo);
            if (nextAmmo < FLARE_MAX_AMMO) {
                setFlareRechargeTicks(stack, FLARE_RECHARGE_DURATION_TICKS);
            } else {
                setFlareRechargeTicks(stack, 0);
            }
            return;
        }

        setFlareRechargeTicks(stack, recharge);
    }

    /**
     * The side flag chooses which key is read; a missing key reads false.
     */
    public static boolean hasCarriedBattery(ItemStack stack, boolean rightSide) {
        migrateLegacyData(stack);

        if (!isGrabpack(stack) || !stack.m_41782_()) {
            return false;
        }

        var tag = stack.m_41783_();
        if (tag == null) {
            return false;
        }

        return tag.m_128471_(rightSide ? RIGHT_CARRIED_BATTERY : LEFT_CARRIED_BATTERY);
    }

    public static void setCarriedBattery(ItemStack stack, boolean rightSide, boolean carried) {
        if (!isGrabpack(stack)) {
            return;
        }

        var tag = stack.m_41784_();
        String key = rightSide ? RIGHT_CARRIED_BATTERY : LEFT_CARRIED_BATTERY;
        if (carried) {
            tag.m_128379_(key, true);
        } else {
            tag.m_128473_(key);
        }
    }

    /**
     * REAL is the fallback for a missing tag, a missing or non-string value, or an id that fromId
     * does not resolve.
     */
    public static GrabpackRenderMode getRenderMode(ItemStack stack) {
        migrateLegacyData(stack);

        if (!isGrabpack(stack) || !stack.m_41782_()) {
            return GrabpackRenderMode.REAL;
        }

        var tag = stack.m_41783_();
        if (tag == null || !tag.m_128425_(RENDER_MODE, 8)) {
            return GrabpackRenderMode.REAL;
        }

        return GrabpackRenderMode.fromId(tag.m_128461_(RENDER_MODE)).orElse(GrabpackRenderMode.REAL);
    }

    public static boolean isSimpleMode(ItemStack stack) {
        return getRenderMode(stack) == GrabpackRenderMode.SIMPLE;
    }

    /**
     * REAL and null are both stored as an absent key, so only other modes are ever written.
     */
    public static void setRenderMode(ItemStack stack, GrabpackRenderMode mode) {
        if (!isGrabpack(stack)) {
            return;
        }

        var tag = stack.m_41784_();
        if (mode == null || mode == GrabpackRenderMode.REAL) {
            tag.m_128473_(RENDER_MODE);
            return;
        }

        tag.m_128359_(RENDER_MODE, mode.id());
    }

    /**
     * Advances with the mode's own next(), stores the result and returns it.
     */
    public static GrabpackRenderMode toggleRenderMode(ItemStack stack) {
        var nextMode = getRenderMode(stack).next();
        setRenderMode(stack, nextMode);

        return nextMode;
    }

    public static void noteInstalledHand(ItemStack stack, GrabpackModuleColor color) {
        if (!isHandColor(color)) {
            return;
        }

        // Called after the hand is fitted, so the read order already lists it (left first when no
        // order was stored yet); it is moved to the end, where the newest install belongs.
        var order = new ArrayList<>(getInstalledHandOrder(stack));
        order.remove(color);
        order.add(color);
        writeInstalledHandOrder(stack, order);
    }

    /**
     * Takes the oldest hand from the front of the order. forcedLeft colors are cleared from the
     * left slot and others are removed from the right list. The order is then rewritten without
     * that hand, and the hand is returned.
     */
    public static Optional<GrabpackModuleColor> popNextInstalledHand(ItemStack stack) {
        var order = new ArrayList<>(getInstalledHandOrder(stack));
        if (order.isEmpty()) {
            return Optional.empty();
        }

        var color = order.remove(0);
        if (color.forcedLeft()) {
            clearLeftModule(stack);
        } else {
            removeRightModule(stack, color);
        }
        writeInstalledHandOrder(stack, order);

        return Optional.of(color);
    }

    /**
     * Builds the set of hands now fitted (left first, then the right list in order) and sorts them
     * by the stored order. Stored entries that are not fitted, or that repeat, are dropped, and
     * fitted hands missing from the stored order are appended in slot order. Example: left X,
     * right [Y, Z] and stored [Z, W, X] give [Z, X, Y].
     */
    public static List<GrabpackModuleColor> getInstalledHandOrder(ItemStack stack) {
        if (!isGrabpack(stack)) {
            return List.of();
        }

        var currentInstalled = new ArrayList<GrabpackModuleColor>();
        getLeftModule(stack).filter(GrabpackData::isHandColor).ifPresent(currentInstalled::add);
        for (var color : getRightModules(stack)) {
            if (isHandColor(color)) {
                currentInstalled.add(color);
            }
        }
        if (!stack.m_41782_()) {
            return currentInstalled;
        }

        var tag = stack.m_41783_();
        if (tag == null || !tag.m_128425_(INSTALLED_HAND_ORDER, 9)) {
            return currentInstalled;
        }

        var ordered = new ArrayList<GrabpackModuleColor>();
        var orderList = tag.m_128437_(INSTALLED_HAND_ORDER, 8);
        for (int i = 0; i < orderList.size(); i++) {
            GrabpackModuleColor.fromId(orderList.m_128778_(i))
                    .filter(GrabpackData::isHandColor)
                    .filter(currentInstalled::contains)
                    .ifPresent(color -> {
                        if (!ordered.contains(color)) {
                            ordered.add(color);
                        }
                    });
        }
        for (var color : currentInstalled) {
            if (!ordered.contains(color)) {
                ordered.add(color);
            }
        }

        return ordered;
    }

    /**
     * Shared reader for a single-value module key; the result is whatever fromId makes of the
     * stored id.
     */
    private static Optional<GrabpackModuleColor> getModule(ItemStack stack, String key) {
        if (!isGrabpack(stack) || !stack.m_41782_()) {
            return Optional.empty();
        }

        var tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(key)) {
            return Optional.empty();
        }

        return GrabpackModuleColor.fromId(tag.m_128461_(key));
    }

    private static void setModule(ItemStack stack, String key, GrabpackModuleColor color) {
        if (!isGrabpack(stack)) {
            return;
        }

        // Overwrites any module already in that slot.
        stack.m_41784_().m_128359_(key, color.id());
    }

    private static void clearModule(ItemStack stack, String key) {
        if (!isGrabpack(stack) || !stack.m_41782_()) {
            return;
        }

        var tag = stack.m_41783_();
        if (tag != null) {
            tag.m_128473_(key);
        }
    }

    /**
     * Entries that fromId leaves empty and the magnet are skipped, so a position here can differ
     * from the entry's position in the stored list.
     */
    private static List<GrabpackModuleColor> readRightModules(CompoundTag tag) {
        var list = tag.m_128437_(RIGHT_MODULES, 8);
        var modules = new ArrayList<GrabpackModuleColor>();
        for (int i = 0; i < list.size(); i++) {
            GrabpackModuleColor.fromId(list.m_128778_(i))
                    .filter(color -> color != GrabpackModuleColor.MAGNET)
                    .ifPresent(modules::add);
        }

        return modules;
    }

    /**
     * Always writes the list key, even when empty, and mirrors the first entry into RIGHT_MODULE
     * so the single-value key stays in step. An empty list also drops that key and the index, so
     * getRightModule then reads empty.
     */
    private static void setRightModules(ItemStack stack, List<GrabpackModuleColor> colors) {
        if (!isGrabpack(stack)) {
            return;
        }

        var tag = stack.m_41784_();
        var list = new ListTag();
        for (var color : colors) {
            if (color == GrabpackModuleColor.MAGNET) {
                continue;
            }
            list.add(StringTag.m_129297_(color.id()));
        }

        tag.m_128365_(RIGHT_MODULES, list);
        if (list.isEmpty()) {
            tag.m_128473_(RIGHT_MODULE);
            tag.m_128473_(ACTIVE_RIGHT_INDEX);
        } else {
            tag.m_128359_(RIGHT_MODULE, list.m_128778_(0));
        }
    }

    /**
     * An empty order removes the key instead of storing an empty list; the magnet and null are
     * filtered out first.
     */
    private static void writeInstalledHandOrder(ItemStack stack, List<GrabpackModuleColor> colors) {
        if (!isGrabpack(stack)) {
            return;
        }

        var tag = stack.m_41784_();
        var list = new ListTag();
        for (var color : colors) {
            if (isHandColor(color)) {
                list.add(StringTag.m_129297_(color.id()));
            }
        }

        if (list.isEmpty()) {
            tag.m_128473_(INSTALLED_HAND_ORDER);
        } else {
            tag.m_128365_(INSTALLED_HAND_ORDER, list);
        }
    }

    /**
     * Every module except the magnet counts as a hand; null never does.
     */
    private static boolean isHandColor(GrabpackModuleColor color) {
        return color != null && color != GrabpackModuleColor.MAGNET;
    }

    /**
     * Acts only when a magnet is found in the stored right list or in the single-value key. It
     * then sets the magnet flag and rewrites the list without the magnet, keeping the index in
     * bounds. Because a rewritten tag holds no magnet there, later calls return early, which makes
     * calling it from every getter cheap.
     */
    private static void migrateLegacyData(ItemStack stack) {
        if (!isGrabpack(stack) || !stack.m_41782_()) {
            return;
        }

        var tag = stack.m_41783_();
        if (tag == null) {
            return;
        }

        boolean changed = false;
        boolean magnetAttached = tag.m_128471_(MAGNET_MODULE);
        // modules already excludes the magnet, while storedList keeps the raw entries so the
        // magnet can be detected.
        var modules = tag.m_128425_(RIGHT_MODULES, 9) ? readRightModules(tag) : new ArrayList<GrabpackModuleColor>();
        var storedList = tag.m_128425_(RIGHT_MODULES, 9) ? tag.m_128437_(RIGHT_MODULES, 8) : new ListTag();

        for (int i = 0; i < storedList.size(); i++) {
            if (GrabpackModuleColor.fromId(storedList.m_128778_(i)).orElse(null) == GrabpackModuleColor.MAGNET) {
                magnetAttached = true;
                changed = true;
                break;
            }
        }

        if (tag.m_128425_(RIGHT_MODULE, 8)
                && GrabpackModuleColor.fromId(tag.m_128461_(RIGHT_MODULE)).orElse(null) == GrabpackModuleColor.MAGNET) {
            magnetAttached = true;
            changed = true;
        }

        if (!changed) {
            return;
        }

        if (magnetAttached) {
            tag.m_128379_(MAGNET_MODULE, true);
        }

        if (modules.isEmpty()) {
            tag.m_128473_(RIGHT_MODULES);
            tag.m_128473_(RIGHT_MODULE);
            tag.m_128473_(ACTIVE_RIGHT_INDEX);
        } else {
            setRightModules(stack, modules);
            // Clamps the raw stored index to the shortened list, e.g. stored [magnet, A] with
            // index 1 becomes [A] with index min(1, 0) = 0.
            tag.m_128405_(ACTIVE_RIGHT_INDEX, Math.max(0, Math.min(tag.m_128451_(ACTIVE_RIGHT_INDEX), modules.size() - 1)));
        }
    }
}
