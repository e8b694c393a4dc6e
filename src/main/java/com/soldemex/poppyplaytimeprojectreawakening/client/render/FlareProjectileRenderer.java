/*
 * Renders the flare projectile as a thrown item at 0.75 scale and reports full block light, so it
 * is drawn bright wherever it is.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render;

import com.soldemex.poppyplaytimeprojectreawakening.entity.FlareProjectileEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.core.BlockPos;

public final class FlareProjectileRenderer extends ThrownItemRenderer<FlareProjectileEntity> {
    public FlareProjectileRenderer(EntityRendererProvider.Context context) {
        super(context, 0.75F, true);
        this.f_114477_ = 0.0F;
    }

    @Override
    protected int m_6086_(FlareProjectileEntity entity, BlockPos pos) {
        // 15 is the highest block light level, so the flare looks lit even in dark places.
        return 15;
    }
}
