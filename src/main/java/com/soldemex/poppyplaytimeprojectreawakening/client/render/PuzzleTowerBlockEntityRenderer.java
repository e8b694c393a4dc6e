/*
 * Draws the puzzle tower as a static glTF model through the shorter renderPlaced overload, which
 * has no offset arguments, using MODEL_HEIGHT_BLOCKS as the last value. The LIT state chooses
 * between the off and on textures and also sets the light value that is passed in.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render;

import com.soldemex.poppyplaytimeprojectreawakening.block.PuzzleTowerBlock;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PuzzleTowerBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public final class PuzzleTowerBlockEntityRenderer implements BlockEntityRenderer<PuzzleTowerBlockEntity> {
    private static final float MODEL_HEIGHT_BLOCKS = 2.48F;
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath(
            "poppyplaytimenew",
            "models/block/puzzle_tower.gltf"
    );
    private static final ResourceLocation OFF_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "poppyplaytimenew",
            "textures/block/puzzle_tower_off.png"
    );
    private static final ResourceLocation ON_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "poppyplaytimenew",
            "textures/block/puzzle_tower_on.png"
    );

    public PuzzleTowerBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(
            PuzzleTowerBlockEntity blockEntity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            int packedOverlay
    ) {
        BlockState state = blockEntity.m_58900_();
        // The m_61138_ check comes first and short-circuits, so when it is false the tower counts
        // as unlit and m_61143_ is never called.
        boolean lit = state.m_61138_(PuzzleTowerBlock.LIT) && state.m_61143_(PuzzleTowerBlock.LIT);
        // The texture and the light value both follow the same lit flag, so the on texture and the
        // fixed light value always appear together.
        ResourceLocation texture = lit ? ON_TEXTURE : OFF_TEXTURE;
        // A lit tower renders at full brightness.
        StaticGltfBlockRenderUtil.renderPlaced(
                poseStack,
                buffer,
                lit ? 15728880 : packedLight,
                state,
                MODEL,
                texture,
                MODEL_HEIGHT_BLOCKS
        );
    }
}
