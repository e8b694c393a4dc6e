/*
 * Wears down a chest-slot grabpack on each hit its server player takes, and adds a held guard that
 * absorbs hits. onPlayerTick keeps a per-UUID GuardState current from m_6144_ and
 * isSneakGuardEnabled, and onLivingHurt reads the flags last set there. A guarded hit does zero
 * damage and counts toward a break that starts a 200-tick exhaustion. TRACKED_GRABPACK_USERS
 * records which players have been sent a zero damage meter, so the tick sends it only when
 * tracking starts or ends. Logout and clone drop both maps' entries.
 */
package com.soldemex.poppyplaytimeprojectreawakening.server;

import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.item.GrabpackItem;
import com.soldemex.poppyplaytimeprojectreawakening.network.ModNetwork;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModEffects;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GrabpackDamageHandler {
    /**
     * A non-creative guard breaks once this many hits have been blocked.
     */
    private static final int GUARD_MAX_BLOCKS = 3;
    /**
     * Exhaustion length after a break, and the duration of both effects applied then: 200 ticks is
     * 10 seconds at 20 ticks per second.
     */
    private static final int GUARD_EXHAUSTED_TICKS = 200;
    /**
     * A blocked hit costs half the wear of an open hit: three blocked hits cost 3, while three
     * open hits cost 6.
     */
    private static final int NORMAL_DAMAGE_WEAR = 2;
    private static final int GUARD_DAMAGE_WEAR = 1;
    private static final Set<UUID> TRACKED_GRABPACK_USERS = ConcurrentHashMap.newKeySet();
    /**
     * Created on the first grabpack tick, and dropped on unequip, logout or clone.
     */
    private static final Map<UUID, GuardState> GUARD_STATES = new ConcurrentHashMap<>();

    private GrabpackDamageHandler() {
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        if (!GrabpackData.isGrabpack(chest)) {
            return;
        }

        boolean creativeGrabpack = GrabpackItem.hasCreativePowers(chest);
        // The state is null before any tick has run for this player, and the hit then counts as
        // unguarded.
        GuardState guardState = GUARD_STATES.get(player.m_20148_());
        if (guardState != null && guardState.guarding && guardState.exhaustedTicks <= 0) {
            // Creative grabpacks also take zero damage, but they neither count hits nor wear.
            event.setAmount(0.0F);
            if (!creativeGrabpack) {
                guardState.blockedHits++;
                GrabpackItem.damageGrabpack(chest, GUARD_DAMAGE_WEAR);
            }

            // Too many blocked hits break the guard and exhaust the player
            if (!creativeGrabpack && guardState.blockedHits >= GUARD_MAX_BLOCKS) {
                guardState.guarding = false;
                guardState.blockedHits = 0;
                guardState.exhaustedTicks = GUARD_EXHAUSTED_TICKS;
                guardState.blockedUntilRelease = true;
                player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, GUARD_EXHAUSTED_TICKS, 6, false, true, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, GUARD_EXHAUSTED_TICKS, 250, false, false, false));
            }
        } else {
            // No state, guard off or exhaustion running all count as an open hit.
            GrabpackItem.damageGrabpack(chest, NORMAL_DAMAGE_WEAR);
        }

        if (creativeGrabpack) {
            GrabpackItem.refreshCreativeGrabpack(chest);
            player.m_21195_(ModEffects.GRABPACK_SHORT_CIRCUIT.get());
        } else if (GrabpackItem.isMalfunctioning(chest)) {
            player.m_7292_(new MobEffectInstance(ModEffects.GRABPACK_SHORT_CIRCUIT.get(), 40, 1, false, true, true));
        }
        TRACKED_GRABPACK_USERS.add(player.m_20148_());
        // Sent on every hit, unlike the tick path, which sends only on tracking changes.
        ModNetwork.sendDamageMeter(player, 0f);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_() || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        UUID uuid = player.m_20148_();
        if (!GrabpackData.isGrabpack(player.m_6844_(EquipmentSlot.CHEST))) {
            // remove returns true only for a tracked player, so unequipping sends a single reset.
            if (TRACKED_GRABPACK_USERS.remove(uuid)) {
                ModNetwork.sendDamageMeter(player, 0f);
            }
            GUARD_STATES.remove(uuid);
            return;
        }

        if (TRACKED_GRABPACK_USERS.add(uuid)) {
            ModNetwork.sendDamageMeter(player, 0f);
        }

        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        GuardState state = GUARD_STATES.computeIfAbsent(uuid, ignored -> new GuardState());
        if (GrabpackItem.hasCreativePowers(chest)) {
            GrabpackItem.refreshCreativeGrabpack(chest);
            player.m_21195_(ModEffects.GRABPACK_SHORT_CIRCUIT.get());
            // Creative clears exhaustion and the release lock every tick, so its guard never
            // breaks or locks out.
            state.guarding = player.m_6144_() && GrabpackData.isSneakGuardEnabled(chest);
            state.blockedHits = 0;
            state.exhaustedTicks = 0;
            state.blockedUntilRelease = false;
        }

        // For a non-creative grabpack, releasing is the only way blockedUntilRelease is cleared.
        if (!player.m_6144_()) {
            state.guarding = false;
            state.blockedHits = 0;
            state.blockedUntilRelease = false;
        }

        if (state.exhaustedTicks > 0) {
            // Counts down whether or not the player is holding, reaching 0 after 200 ticks.
            state.exhaustedTicks--;
        }

        if (!GrabpackItem.hasCreativePowers(chest) && GrabpackItem.isMalfunctioning(chest)) {
            // Renewed every tick at 40 ticks, so the effect lasts while malfunctioning and runs
            // out within 40 ticks afterward.
            player.m_7292_(new MobEffectInstance(ModEffects.GRABPACK_SHORT_CIRCUIT.get(), 40, 1, false, true, true));
        }

        // While guarding, a 5-tick f_19597_ effect is renewed every tick.
        if (player.m_6144_() && GrabpackData.isSneakGuardEnabled(chest) && !state.blockedUntilRelease && state.exhaustedTicks <= 0) {
            state.guarding = true;
            player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 0, false, false, false));
        } else if (!player.m_6144_()) {
            state.guarding = false;
            state.blockedHits = 0;
        } else {
            // Holding while the guard is disabled, locked or exhausted keeps the guard off but
            // keeps blockedHits.
            state.guarding = false;
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        TRACKED_GRABPACK_USERS.remove(event.getEntity().m_20148_());
        GUARD_STATES.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // Both UUIDs are removed, so the next tick re-tracks the player, sends a fresh zero meter
        // and builds a new GuardState.
        TRACKED_GRABPACK_USERS.remove(event.getOriginal().m_20148_());
        TRACKED_GRABPACK_USERS.remove(event.getEntity().m_20148_());
        GUARD_STATES.remove(event.getOriginal().m_20148_());
        GUARD_STATES.remove(event.getEntity().m_20148_());
    }

    private static final class GuardState {
        private int blockedHits;
        private int exhaustedTicks;
        private boolean guarding;
        private boolean blockedUntilRelease;
    }
}
