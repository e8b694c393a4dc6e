/*
 * Renders a Huggy Wuggy entity with the GeckoLib HuggyWuggyGeoModel, set up with the same 1.15
 * value as BetaHuggyRenderer and a fixed render offset.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render;

import com.soldemex.poppyplaytimeprojectreawakening.client.model.HuggyWuggyGeoModel;
import com.soldemex.poppyplaytimeprojectreawakening.entity.HuggyWuggyEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class EasterEggHuggyRenderer extends GeoEntityRenderer<HuggyWuggyEntity> {
    public EasterEggHuggyRenderer(EntityRendererProvider.Context context) {
        super(context, new HuggyWuggyGeoModel());
        this.f_114477_ = 1.15F;
    }

    @Override
    public Vec3 m_7860_(HuggyWuggyEntity entity, float partialTicks) {
        // This is a constant 1.5 lift with no physics correction, unlike BetaHuggyRenderer, so the
        // model stays at the normally interpolated position.
        return new Vec3(0.0, 1.5, 0.0);
    }
}
