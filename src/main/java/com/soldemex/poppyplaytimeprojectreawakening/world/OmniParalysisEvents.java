/*
 * Each tick, on one side of the level only, holds still any living entity whose persistent data
 * carries an "OmniParalysisUntil" game time, and deletes that key once the level's time reaches
 * it.
 */
package com.soldemex.poppyplaytimeprojectreawakening.world;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "poppyplaytimenew")
public final class OmniParalysisEvents {
    private OmniParalysisEvents() {
    }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) {
            return;
        }

        CompoundTag data = entity.getPersistentData();
        if (!data.m_128441_("OmniParalysisUntil")) {
            return;
        }
        // The key is removed on the first tick where time is at or past the stored value, so a
        // stored 1000 freezes through tick 999 and is cleared at 1000.
        if (entity.m_9236_().m_46467_() >= data.m_128454_("OmniParalysisUntil")) {
            data.m_128473_("OmniParalysisUntil");
            return;
        }

        // Freeze the entity in place, only letting it fall.
        Vec3 velocity = entity.m_20184_();
        // Horizontal motion is zeroed and vertical motion is capped at zero: a y of 0.3 becomes 0,
        // while -0.5 stays -0.5.
        entity.m_20334_(0D, Math.min(0D, velocity.f_82480_), 0D);
        if (entity instanceof Mob mob) {
            mob.m_21573_().m_26573_();
        }
        entity.f_19812_ = true;
    }
}
