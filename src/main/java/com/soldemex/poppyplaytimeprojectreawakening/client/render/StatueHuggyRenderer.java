/*
 * Renders StatueHuggyEntity through GeckoLib's GeoEntityRenderer with a StatueHuggyGeoModel,
 * setting one inherited field to 1.0 and overriding one method to return a constant.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render;

import com.soldemex.poppyplaytimeprojectreawakening.client.model.StatueHuggyGeoModel;
import com.soldemex.poppyplaytimeprojectreawakening.entity.StatueHuggyEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class StatueHuggyRenderer extends GeoEntityRenderer<StatueHuggyEntity> {
    public StatueHuggyRenderer(EntityRendererProvider.Context context) {
        super(context, new StatueHuggyGeoModel());
        this.f_114477_ = 1.0F;
    }

    /**
     * Returns (0, 1.5, 0) for every entity and every partial tick, ignoring both arguments.
     */
    @Override
    public Vec3 m_7860_(StatueHuggyEntity entity, float partialTick) {
        return new Vec3(0.0D, 1.5D, 0.0D);
    }
}
