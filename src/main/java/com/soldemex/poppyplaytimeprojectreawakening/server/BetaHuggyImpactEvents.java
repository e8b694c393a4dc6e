/*
 * Adjusts server-side projectile hits on BetaHuggyPart entities. A hit is dropped when the
 * projectile's path for this tick, from its position to that position plus its velocity, misses
 * the part's own intersects test with a 0.1 margin, or when the projectile is an arrow that the
 * part deflects; otherwise the event is left unchanged.
 */
package com.soldemex.poppyplaytimeprojectreawakening.server;

import com.soldemex.poppyplaytimeprojectreawakening.entity.BetaHuggyPart;

import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "poppyplaytimenew")
public final class BetaHuggyImpactEvents {
    private BetaHuggyImpactEvents() {
    }

    @SubscribeEvent
    public static void impact(ProjectileImpactEvent event) {
        // Client-side projectiles are left alone; the part checks only run on the server.
        if (event.getProjectile().m_9236_().f_46443_) {
            return;
        }
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit) ||
                !(hit.m_82443_() instanceof BetaHuggyPart part)) {
            return;
        }

        Projectile projectile = event.getProjectile();
        if (!part.intersects(projectile.m_20182_(), projectile.m_20182_().m_82549_(projectile.m_20184_()), 0.1)) {
            event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
        } else if (projectile instanceof AbstractArrow arrow && part.deflect(arrow)) {
            event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
        }
    }
}
