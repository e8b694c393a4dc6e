package com.soldemex.poppyplaytimeprojectreawakening.server;

import com.soldemex.poppyplaytimeprojectreawakening.item.GasMaskItem;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModEffects;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Both handlers do nothing unless GasMaskItem.isWearing reports a mask on the hurt or affected
 * entity.
 */
@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GasMaskProtectionHandler {
    private GasMaskProtectionHandler() {
    }

    @SubscribeEvent
    public static void onMobEffectAdded(MobEffectEvent.Added event) {
        if (!GasMaskItem.isWearing(event.getEntity())) {
            return;
        }

        MobEffectInstance effect = event.getEffectInstance();
        // A null instance has nothing to strip. The grabpack short-circuit effect is exempt, so
        // the mask never removes it.
        if (effect == null || effect.m_19544_() == ModEffects.GRABPACK_SHORT_CIRCUIT.get()) {
            return;
        }

        // Only effects coming from a thrown potion or an area effect cloud are stripped. Effects
        // from any other source stay.
        if (!(event.getEffectSource() instanceof ThrownPotion) && !(event.getEffectSource() instanceof AreaEffectCloud)) {
            return;
        }

        event.getEntity().m_21195_(effect.m_19544_());
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!GasMaskItem.isWearing(event.getEntity())) {
            return;
        }

        DamageSource source = event.getSource();
        // Damage whose source entity is a thrown potion or an area cloud is cancelled outright, so
        // the wearer takes none of it.
        if (source.m_7640_() instanceof ThrownPotion || source.m_7640_() instanceof AreaEffectCloud) {
            event.setCanceled(true);
        }
    }
}
