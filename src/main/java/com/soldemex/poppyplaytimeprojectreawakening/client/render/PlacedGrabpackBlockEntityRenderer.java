/*
 * Draws a placed grabpack in two passes. The first is a static glTF body chosen from the block's
 * generation. The second is the grabpack attachments, drawn by GrabpackItemRenderer from an item
 * stack built on each call. Generation 0 selects the old model, texture and item, generation 1 the
 * first set, and any other value the second set. renderPlacedHands keeps its own transforms
 * between its m_85836_ and m_85849_ calls on the pose stack.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render;

import com.soldemex.poppyplaytimeprojectreawakening.block.PlacedGrabpackBlock;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PlacedGrabpackBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.client.render.item.GrabpackItemRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public final class PlacedGrabpackBlockEntityRenderer implements BlockEntityRenderer<PlacedGrabpackBlockEntity> {
    private static final ResourceLocation MODEL_OLD = ResourceLocation.fromNamespaceAndPath(
            "poppyplaytimenew",
            "models/block/old_grabpack_block.gltf"
    );
    private static final ResourceLocation TEXTURE_OLD = ResourceLocation.fromNamespaceAndPath(
            "poppyplaytimenew",
            "textures/block/old_grabpack_block.png"
    );
    private static final ResourceLocation MODEL_1 = ResourceLocation.fromNamespaceAndPath(
            "poppyplaytimenew",
            "models/block/grabpack_1_block.gltf"
    );
    private static final ResourceLocation TEXTURE_1 = ResourceLocation.fromNamespaceAndPath(
            "poppyplaytimenew",
            "textures/block/grabpack_1_block.png"
    );
    private static final ResourceLocation MODEL_2 = ResourceLocation.fromNamespaceAndPath(
            "poppyplaytimenew",
            "models/block/grabpack_2_block.gltf"
    );
    private static final ResourceLocation TEXTURE_2 = ResourceLocation.fromNamespaceAndPath(
            "poppyplaytimenew",
            "textures/block/grabpack_2_block.png"
    );

    public PlacedGrabpackBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(
            PlacedGrabpackBlockEntity blockEntity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            int packedOverlay
    ) {
        BlockState state = blockEntity.m_58900_();
        // Any state whose block is not a PlacedGrabpackBlock draws nothing, neither body nor
        // attachments.
        if (state.m_60734_() instanceof PlacedGrabpackBlock block) {
            int generation = block.generation();
            // Mapping: 0 gives MODEL_OLD, 1 gives MODEL_1, and every other value, such as 2, 5 or
            // -1, gives MODEL_2; the texture line and the item choice in renderPlacedHands use the
            // same three-way split, so all three must change together.
            ResourceLocation model = generation == 0 ? MODEL_OLD : generation == 1 ? MODEL_1 : MODEL_2;
            ResourceLocation texture = generation == 0 ? TEXTURE_OLD : generation == 1 ? TEXTURE_1 : TEXTURE_2;
            // The fixed 0.78F is passed in the slot where the power socket renderer passes 1.25F,
            // and all three trailing offsets are zero.
            StaticGltfBlockRenderUtil.renderPlaced(
                    poseStack,
                    buffer,
                    packedLight,
                    state,
                    model,
                    texture,
                    0.78F,
                    0.0F,
                    0.0F,
                    0.0F
            );
            // Attachments are drawn after the body, with the same light and overlay values the
            // body call received.
            renderPlacedHands(generation, state, poseStack, buffer, packedLight, packedOverlay);
        }
    }

    private static void renderPlacedHands(
            int generation,
            BlockState state,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            int packedOverlay
    ) {
        // Mirrors the generation mapping in the render method, so the attachment item matches the
        // body: 0 gives OLD_GRABPACK, 1 gives GRABPACK_1, and anything else gives GRABPACK_2.
        Item item = generation == 0
                ? ModItems.OLD_GRABPACK.get()
                : generation == 1 ? ModItems.GRABPACK_1.get() : ModItems.GRABPACK_2.get();
        // A new stack is built on each call and the block entity is never read, so a placed
        // grabpack always shows a BLUE left module and a RED right module.
        ItemStack stack = new ItemStack(item);
        GrabpackData.setLeftModule(stack, GrabpackModuleColor.BLUE);
        GrabpackData.setRightModule(stack, GrabpackModuleColor.RED);

        poseStack.m_85836_();
        poseStack.m_85837_(0.5D, 0.18D, 0.5D);
        // The turn applies only when the state has FACING, and uses the negated FACING value: 90
        // gives -90 degrees. Without FACING the attachments keep the unturned orientation.
        if (state.m_61138_(PlacedGrabpackBlock.FACING)) {
            poseStack.m_252781_(Axis.f_252436_.m_252977_(
                    -state.m_61143_(PlacedGrabpackBlock.FACING).m_122435_()
            ));
        }
        // Each pose stack call composes with the ones before it, so this 180-degree turn, the
        // small (0, -0.07, -0.03) offset and the uniform 0.82 factor act in that order; reordering
        // them moves the attachments.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0F));
        poseStack.m_252880_(0.0F, -0.07F, -0.03F);
        poseStack.m_85841_(0.82F, 0.82F, 0.82F);
        GrabpackItemRenderer.renderPlacedGrabpackAttachments(
                stack,
                poseStack,
                buffer,
                packedLight,
                packedOverlay,
                false
        );
        poseStack.m_85849_();
    }
}
