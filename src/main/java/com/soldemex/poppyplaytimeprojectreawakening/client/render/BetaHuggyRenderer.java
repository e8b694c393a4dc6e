/*
 * Renders the beta Huggy entity with a GeckoLib model, but takes its drawn position and body
 * orientation from the entity's own physics interpolation rather than the usual tick
 * interpolation. The render offset cancels the standard lerped position and puts the physics one
 * in its place. applyRotations swaps the default turning for the entity's root quaternion.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render;

import com.soldemex.poppyplaytimeprojectreawakening.client.model.BetaHuggyGeoModel;
import com.soldemex.poppyplaytimeprojectreawakening.entity.BetaHuggyEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class BetaHuggyRenderer extends GeoEntityRenderer<BetaHuggyEntity> {
    public BetaHuggyRenderer(EntityRendererProvider.Context context) {
        super(context, new BetaHuggyGeoModel());
        this.f_114477_ = 1.15F;
    }

    @Override
    public Vec3 m_7860_(BetaHuggyEntity entity, float partialTicks) {
        Vec3 vanilla = new Vec3(
                Mth.m_14139_(partialTicks, entity.f_19790_, entity.m_20185_()),
                Mth.m_14139_(partialTicks, entity.f_19791_, entity.m_20186_()),
                Mth.m_14139_(partialTicks, entity.f_19792_, entity.m_20189_()));
        // The physics position minus the lerped position is exactly what must be added to the
        // lerped position to reach the physics one, and the model is then lifted a further 1.5.
        // For example, physics y 10.0 and lerped y 9.8 give an offset y of 1.7.
        return entity.interpolatedPhysicsPosition(partialTicks).m_82546_(vanilla).m_82520_(0.0, 1.5, 0.0);
    }

    @Override
    protected void applyRotations(BetaHuggyEntity entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTicks) {
        // The translate, rotate, translate-back sequence turns the model about a point 1.8125
        // above its origin instead of its feet. super is not called, so the standard yaw turn is
        // never applied.
        poseStack.m_85837_(0.0, 1.8125, 0.0);
        poseStack.m_252781_(entity.interpolatedRootRotation(partialTicks));
        poseStack.m_85837_(0.0, -1.8125, 0.0);
    }
}
