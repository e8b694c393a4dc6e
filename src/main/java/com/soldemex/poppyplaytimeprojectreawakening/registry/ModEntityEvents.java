/*
 * Supplies default attributes for six of the ModEntities types through a static listener that the
 * MOD-bus subscriber annotation registers without an explicit call.
 */
package com.soldemex.poppyplaytimeprojectreawakening.registry;

import com.soldemex.poppyplaytimeprojectreawakening.entity.AbstractGrabpackPlayerEntity;
import com.soldemex.poppyplaytimeprojectreawakening.entity.BetaHuggyEntity;
import com.soldemex.poppyplaytimeprojectreawakening.entity.HuggyWuggyEntity;
import com.soldemex.poppyplaytimeprojectreawakening.entity.StatueHuggyEntity;

import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModEntityEvents {
    /**
     * Runs after entity types are registered, so each get() returns a built type. Each put pairs a
     * type with the attribute builder from its entity class, and EASTER_EGG_HUGGY reuses
     * HuggyWuggyEntity's set. A new mob type needs its own put here.
     */
    @SubscribeEvent
    public static void onEntityAttributeCreation(EntityAttributeCreationEvent event) {
        event.put(ModEntities.PLAYER.get(), AbstractGrabpackPlayerEntity.createNormalAttributes().m_22265_());
        event.put(ModEntities.CREATIVE_PLAYER.get(), AbstractGrabpackPlayerEntity.createCreativeAttributes().m_22265_());
        event.put(ModEntities.HUGGY_WUGGY.get(), HuggyWuggyEntity.createAttributes().m_22265_());
        event.put(ModEntities.EASTER_EGG_HUGGY.get(), HuggyWuggyEntity.createAttributes().m_22265_());
        event.put(ModEntities.STATUE_HUGGY.get(), StatueHuggyEntity.createAttributes().m_22265_());
        event.put(ModEntities.BETA_HUGGY.get(), BetaHuggyEntity.createAttributes().m_22265_());
    }

    private ModEntityEvents() {
    }
}
