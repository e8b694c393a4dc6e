/*
 * Draws all four power socket looks through StaticGltfBlockRenderUtil.renderPlaced, picking one of
 * four model and texture pairs. A GREEN_SOCKET_INPUT block takes precedence, then a GREEN_SOCKET
 * block, then the block entity's input flag, and the plain socket is the default. The size value
 * is fixed at 1.25F, and the last offset comes from PowerSocketGeometry.mountOffset.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render;

import com.soldemex.poppyplaytimeprojectreawakening.block.PowerSocketGeometry;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PowerSocketBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public final class PowerSocketBlockEntityRenderer implements BlockEntityRenderer<PowerSocketBlockEntity> {
    private static final ResourceLocation SOCKET_MODEL = ResourceLocation.fromNamespaceAndPath(
            "poppyplaytimenew",
            "models/block/power_socket.gltf"
    );
    private static final ResourceLocation INPUT_MODEL = ResourceLocation.fromNamespaceAndPath(
            "poppyplaytimenew",
            "models/block/power_socket_input.gltf"
    );
    private static final ResourceLocation GREEN_SOCKET_MODEL = ResourceLocation.fromNamespaceAndPath(
            "poppyplaytimenew",
            "models/block/green_socket.gltf"
    );
    private static final ResourceLocation GREEN_INPUT_MODEL = ResourceLocation.fromNamespaceAndPath(
            "poppyplaytimenew",
            "models/block/green_input_socket.gltf"
    );
    private static final ResourceLocation SOCKET_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "poppyplaytimenew",
            "textures/block/power_socket.png"
    );
    private static final ResourceLocation INPUT_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "poppyplaytimenew",
            "textures/block/power_input_socket.png"
    );
    private static final ResourceLocation GREEN_SOCKET_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "poppyplaytimenew",
            "textures/block/green_socket.png"
    );
    private static final ResourceLocation GREEN_INPUT_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "poppyplaytimenew",
            "textures/block/green_input_socket.png"
    );

    public PowerSocketBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(
            PowerSocketBlockEntity blockEntity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            int packedOverlay
    ) {
        BlockState state = blockEntity.m_58900_();
        // Both green looks come from the block type of the state, while the input look comes from
        // the block entity, so a non-green socket can switch between input and plain without a
        // block change.
        boolean greenOutput = state.m_60713_(ModBlocks.GREEN_SOCKET.get());
        boolean greenInput = state.m_60713_(ModBlocks.GREEN_SOCKET_INPUT.get());
        boolean input = blockEntity.isInputVariant();
        // Example: a GREEN_SOCKET block whose entity reports isInputVariant true still gets
        // GREEN_SOCKET_MODEL, because the green checks run first. mountOffset receives only
        // greenOutput, so green input and both plain looks all get the offset for false.
        StaticGltfBlockRenderUtil.renderPlaced(
                poseStack,
                buffer,
                packedLight,
                state,
                greenInput ? GREEN_INPUT_MODEL : greenOutput ? GREEN_SOCKET_MODEL : input ? INPUT_MODEL : SOCKET_MODEL,
                greenInput ? GREEN_INPUT_TEXTURE : greenOutput ? GREEN_SOCKET_TEXTURE : input ? INPUT_TEXTURE : SOCKET_TEXTURE,
                1.25F,
                0.0F,
                0.0F,
                PowerSocketGeometry.mountOffset(greenOutput)
        );
    }
}
