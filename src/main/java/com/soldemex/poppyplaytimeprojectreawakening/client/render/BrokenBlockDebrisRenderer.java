/*
 * Draws a debris entity as a tumbling, slightly shrunk copy of the block state it carries, using
 * the block render dispatcher taken from the renderer context. The spin angle grows with the
 * entity's age plus the partial tick, so the tumble moves smoothly between ticks. Block states
 * whose render shape is not MODEL draw nothing.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render;

import com.soldemex.poppyplaytimeprojectreawakening.entity.BrokenBlockDebrisEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

public final class BrokenBlockDebrisRenderer extends EntityRenderer<BrokenBlockDebrisEntity> {
    private final BlockRenderDispatcher blockRenderer;

    public BrokenBlockDebrisRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.blockRenderer = context.m_234597_();
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(
            BrokenBlockDebrisEntity entity,
            float entityYaw,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight
    ) {
        BlockState blockState = entity.getBlockState();
        // Other shapes, such as invisible ones, return before anything is drawn, including the
        // base renderer's own output.
        if (blockState.m_60799_() != RenderShape.MODEL) {
            return;
        }

        poseStack.m_85836_();
        // The spin advances 18 degrees per tick. At age 10 with partial tick 0.5 it is 189
        // degrees, and the second and third axes turn at 0.55 and 0.42 of that, about 104 and 79
        // degrees.
        float spin = (entity.f_19797_ + partialTick) * 18.0F;
        poseStack.m_85837_(0.0D, 0.22D, 0.0D);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(spin));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(spin * 0.55F));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(spin * 0.42F));
        poseStack.m_85841_(0.86F, 0.86F, 0.86F);
        // A block model spans 0 to 1 on each axis, so this shift centres it on the origin. The
        // rotations and the 0.86 scale above then act about the block's middle.
        poseStack.m_85837_(-0.5D, -0.5D, -0.5D);
        this.blockRenderer.m_110912_(blockState, poseStack, buffer, packedLight, OverlayTexture.f_118083_);
        poseStack.m_85849_();
        // This runs after the pop, so the base renderer draws with the untransformed pose.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(BrokenBlockDebrisEntity entity) {
        // The block drawn above takes its textures through the dispatcher, not from this value.
        return InventoryMenu.f_39692_;
    }
}
