/*
 * Renders a hand scanner block entity as a static glTF model through
 * StaticGltfBlockRenderUtil.renderPlaced. The texture is one of four, picked by red or blue
 * variant and by whether the scanner counts as accepted. The numeric placement arguments are
 * fixed.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render;

import com.soldemex.poppyplaytimeprojectreawakening.block.HandScannerBlock;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.HandScannerBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public final class HandScannerBlockEntityRenderer implements BlockEntityRenderer<HandScannerBlockEntity> {
    /**
     * Passed as the last numeric argument to renderPlaced.
     */
    private static final float LOCAL_Z_OFFSET = 0.420F;
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath(
            "poppyplaytimenew",
            "models/block/hand_scanner.gltf"
    );
    private static final ResourceLocation BLUE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "poppyplaytimenew",
            "textures/block/blue_scanner.png"
    );
    private static final ResourceLocation RED_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "poppyplaytimenew",
            "textures/block/red_scanner.png"
    );
    private static final ResourceLocation BLUE_ACCEPTED_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "poppyplaytimenew",
            "textures/block/blue_scanner_accepted.png"
    );
    private static final ResourceLocation RED_ACCEPTED_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "poppyplaytimenew",
            "textures/block/red_scanner_accepted.png"
    );

    public HandScannerBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(
            HandScannerBlockEntity blockEntity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            int packedOverlay) {
        BlockState state = blockEntity.m_58900_();
        // && binds tighter than ||, so this reads powered OR scanning OR (both LIT checks). LIT is
        // tested in two steps, and only passing both counts it.
        boolean accepted = blockEntity.isPowered()
                || blockEntity.isScanning()
                || state.m_61138_(HandScannerBlock.LIT) && state.m_61143_(HandScannerBlock.LIT);
        // The variant picks the colour and the accepted flag picks the lit texture. A red scanner
        // that is scanning, for example, uses RED_ACCEPTED_TEXTURE.
        ResourceLocation texture = blockEntity.isRedVariant()
                ? (accepted ? RED_ACCEPTED_TEXTURE : RED_TEXTURE)
                : (accepted ? BLUE_ACCEPTED_TEXTURE : BLUE_TEXTURE);
        // Every scanner gets the same model, 1.0, 0, 0 and LOCAL_Z_OFFSET; only the texture varies
        // per block entity.
        StaticGltfBlockRenderUtil.renderPlaced(
                poseStack,
                buffer,
                packedLight,
                state,
                MODEL,
                texture,
                1.0F,
                0.0F,
                0.0F,
                LOCAL_Z_OFFSET
        );
    }
}
