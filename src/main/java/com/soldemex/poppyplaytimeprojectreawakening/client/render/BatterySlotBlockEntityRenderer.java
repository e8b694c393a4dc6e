/*
 * Draws a battery slot block entity from a glTF model, choosing the filled or empty texture on
 * each call from hasBattery(). The placed block state, light, model, texture and fixed size and
 * offset values go to StaticGltfBlockRenderUtil.renderPlaced, which does the actual drawing.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render;

import com.soldemex.poppyplaytimeprojectreawakening.blockentity.BatterySlotBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public final class BatterySlotBlockEntityRenderer implements BlockEntityRenderer<BatterySlotBlockEntity> {
    /**
     * Passed to renderPlaced as its last offset argument; the two offsets before it are zero.
     */
    private static final float LOCAL_Z_OFFSET = 0.51f;
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "models/block/battery_slot.gltf");
    private static final ResourceLocation EMPTY_TEXTURE = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/block/battery_slot.png");
    private static final ResourceLocation FILLED_TEXTURE = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/block/battery_slot_filled.png");

    public BatterySlotBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(BatterySlotBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        BlockState state = blockEntity.m_58900_();
        // The texture is picked per frame, so the drawn slot changes as soon as hasBattery()
        // changes on the client. The three values after 1.35 are passed through unchanged, and
        // only the last comes from LOCAL_Z_OFFSET.
        StaticGltfBlockRenderUtil.renderPlaced(poseStack, buffer, packedLight, state, MODEL, blockEntity.hasBattery() ? FILLED_TEXTURE : EMPTY_TEXTURE,
                1.35f, 0, 0, LOCAL_Z_OFFSET);
    }
}
