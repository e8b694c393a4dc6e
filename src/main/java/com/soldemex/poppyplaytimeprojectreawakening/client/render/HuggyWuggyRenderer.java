/*
 * Draws the Huggy Wuggy entity through GeckoLib's GeoEntityRenderer using HuggyWuggyGeoModel, with
 * two fixed overrides.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render;

import com.soldemex.poppyplaytimeprojectreawakening.client.model.HuggyWuggyGeoModel;
import com.soldemex.poppyplaytimeprojectreawakening.entity.HuggyWuggyEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class HuggyWuggyRenderer extends GeoEntityRenderer<HuggyWuggyEntity> {
    public HuggyWuggyRenderer(EntityRendererProvider.Context context) {
        super(context, new HuggyWuggyGeoModel());
        // This value is set once, at construction, and is the same for every entity this renderer
        // draws.
        this.f_114477_ = 1.15F;
    }

    @Override
    public Vec3 m_7860_(HuggyWuggyEntity entity, float partialTick) {
        // Returns the same vector for every entity and partial tick.
        return new Vec3(0.0D, 1.5D, 0.0D);
    }
}
