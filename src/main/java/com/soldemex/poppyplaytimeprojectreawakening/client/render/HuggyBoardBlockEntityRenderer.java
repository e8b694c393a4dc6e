/*
 * Draws the board block entity from a glTF mesh with one fixed texture, turned by the block's
 * FACING value. getModel loads the mesh on first use into a static field that every instance of
 * this renderer shares. The render method skips drawing when there is no model or the state's
 * block is not a BoardBlock. Otherwise it plays clip 0 through renderNodeAnimation when that clip
 * has a positive duration, and falls back to the static render call when it does not.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render;

import com.soldemex.poppyplaytimeprojectreawakening.PoppyPlaytimeProjectReawakeningMod;
import com.soldemex.poppyplaytimeprojectreawakening.block.BoardBlock;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.BoardBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.block.state.BlockState;

public final class HuggyBoardBlockEntityRenderer implements BlockEntityRenderer<BoardBlockEntity> {
    private static final ResourceLocation MODEL_LOCATION = ResourceLocation.fromNamespaceAndPath(
            "poppyplaytimenew",
            "models/block/huggy_wuggy_board.gltf"
    );
    private static final ResourceLocation TEXTURE_LOCATION = ResourceLocation.fromNamespaceAndPath(
            "poppyplaytimenew",
            "textures/block/huggy_wuggy_board_style.png"
    );
    /**
     * Stays null until a load succeeds; after an IOException it is still null, so every later
     * render call tries the load again and logs again.
     */
    private static GltfMeshModel model;

    public HuggyBoardBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(
            BoardBlockEntity blockEntity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            int packedOverlay
    ) {
        // Returning early means a missing or unreadable model file draws nothing for this block
        // rather than throwing during rendering.
        GltfMeshModel boardModel = getModel();
        if (boardModel == null) {
            return;
        }

        BlockState state = blockEntity.m_58900_();
        // Reading BoardBlock.FACING below relies on the state belonging to a BoardBlock, so other
        // blocks draw nothing.
        if (!(state.m_60734_() instanceof BoardBlock)) {
            return;
        }

        poseStack.m_85836_();
        poseStack.m_85837_(0.5D, 0.0D, 0.5D);
        // The angle is 180 minus the FACING value from m_122435_: a value of 90 gives 90 degrees,
        // and a value of 0 gives 180.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(
                180.0F - state.m_61143_(BoardBlock.FACING).m_122435_()
        ));

        // A zero or negative duration for clip 0 gives -1 and the static path below, so a model
        // with no usable animation still renders.
        int clip = boardModel.getNodeAnimationClipDurationSeconds(0) > 0.0F ? 0 : -1;
        if (clip >= 0) {
            // The animation state is rebuilt with the same clip, 1.0F and true on every frame, and
            // partialTick is not used; the overlay is always OverlayTexture.f_118083_, not
            // packedOverlay.
            boardModel.renderNodeAnimation(
                    poseStack,
                    buffer.m_6299_(RenderType.m_110458_(TEXTURE_LOCATION)),
                    packedLight,
                    OverlayTexture.f_118083_,
                    new GltfMeshModel.NodeAnimationState(clip, 1.0F, true),
                    1.0F,
                    1.0F,
                    1.0F,
                    1.0F
            );
        } else {
            boardModel.render(
                    poseStack,
                    buffer.m_6299_(RenderType.m_110458_(TEXTURE_LOCATION)),
                    packedLight,
                    OverlayTexture.f_118083_
            );
        }
        poseStack.m_85849_();
    }

    private static GltfMeshModel getModel() {
        if (model != null) {
            return model;
        }

        // The mesh is read through the client's ResourceManager, so the loaded geometry follows
        // whatever resources that manager exposes.
        ResourceManager manager = Minecraft.m_91087_().m_91098_();
        try {
            model = GltfMeshModel.load(
                    manager,
                    MODEL_LOCATION,
                    new GltfMeshModel.LoadOptions(
                            2.0F,
                            30_000,
                            GltfMeshModel.AnimationProfile.NONE,
                            false
                    )
            );
        } catch (IOException exception) {
            PoppyPlaytimeProjectReawakeningMod.LOGGER.error("Failed to load Huggy board model {}", MODEL_LOCATION, exception);
            // Leaving the field null makes the render method's null check skip drawing on this
            // frame.
            model = null;
        }
        return model;
    }
}
