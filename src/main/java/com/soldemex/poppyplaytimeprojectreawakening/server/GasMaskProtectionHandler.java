/*
 * Keeps gas mask wearers free of effects and damage that come from thrown potions and area effect
 * clouds. When an effect from one of those sources is added to a wearer, its type is queued for
 * that entity in PENDING_STRIPS. The entity's next LivingTickEvent takes the queue out and passes
 * each type to m_21195_. The hurt handler cancels matching damage outright. PENDING_STRIPS has
 * weak keys, so queued entries for entities no longer referenced elsewhere can drop away.
 */
package com.soldemex.poppyplaytimeprojectreawakening.server;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import com.soldemex.poppyplaytimeprojectreawakening.item.GasMaskItem;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModEffects;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The effect and hurt handlers do nothing unless GasMaskItem.isWearing reports a mask on the hurt
 * or affected entity.
 */
@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GasMaskProtectionHandler {
    /** Potion and cloud effects to strip from a wearer once they are stored. */
    private static final Map<LivingEntity, Set<MobEffect>> PENDING_STRIPS = Collections.synchronizedMap(new WeakHashMap<>());

    private GasMaskProtectionHandler() {
    }

    @SubscribeEvent
    public static void onMobEffectAdded(MobEffectEvent.Added event) {
        if (!GasMaskItem.isWearing(event.getEntity())) {
            return;
        }

        MobEffectInstance effect = event.getEffectInstance();
        // A null instance leaves nothing to strip, and the grabpack short-circuit effect is kept
        // even when a potion applies it, so a mask never removes grabpack malfunction.
        if (effect == null || effect.m_19544_() == ModEffects.GRABPACK_SHORT_CIRCUIT.get()) {
            return;
        }

        // Effects from any other source are kept, including a null source, since instanceof is
        // false for null.
        if (!(event.getEffectSource() instanceof ThrownPotion) && !(event.getEffectSource() instanceof AreaEffectCloud)) {
            return;
        }

        // Forge posts Added before it stores the effect, so it is stripped on the wearer's next tick.
        PENDING_STRIPS.computeIfAbsent(event.getEntity(), entity -> new HashSet<>()).add(effect.m_19544_());
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        // remove rather than get, so each queued set is applied once and then cleared; an entity
        // with nothing queued gets null and is left alone.
        Set<MobEffect> pending = PENDING_STRIPS.remove(event.getEntity());
        if (pending != null) {
            pending.forEach(event.getEntity()::m_21195_);
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!GasMaskItem.isWearing(event.getEntity())) {
            return;
        }

        DamageSource source = event.getSource();
        // Only damage whose m_7640_ is a thrown potion or cloud is cancelled; every other hit to a
        // wearer goes through unchanged.
        if (source.m_7640_() instanceof ThrownPotion || source.m_7640_() instanceof AreaEffectCloud) {
            event.setCanceled(true);
        }
    }
}
