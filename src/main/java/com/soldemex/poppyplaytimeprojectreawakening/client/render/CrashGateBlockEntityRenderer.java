/*
 * Draws a crash gate block entity as an animated glTF model. The model is loaded on first use and
 * kept in a static field shared by all instances. The pose is centred in the block and turned to
 * the block's FACING, and one node animation clip is sampled at the block entity's clamped
 * animation phase. The clip is chosen by name from usesOpenClip(), falling back to the block
 * entity's own clip index and then to clip 0. Nothing is drawn while the model is unloaded or when
 * the state's block is not a CrashGateBlock.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render;

import com.soldemex.poppyplaytimeprojectreawakening.PoppyPlaytimeProjectReawakeningMod;
import com.soldemex.poppyplaytimeprojectreawakening.block.CrashGateBlock;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.CrashGateBlockEntity;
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
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

public final class CrashGateBlockEntityRenderer implements BlockEntityRenderer<CrashGateBlockEntity> {
    private static final String CLOSE_CLIP_NAME = "Door_Close";
    private static final String OPEN_CLIP_NAME = "Door_Open";
    private static final ResourceLocation MODEL_LOCATION = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "models/block/crash_gate.gltf");
    private static final ResourceLocation TEXTURE_LOCATION = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/block/crash_gate.png");

    /**
     * Stays null until a load succeeds, so a failed load is tried again on the next frame.
     */
    private static GltfMeshModel model;

    public CrashGateBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(
            CrashGateBlockEntity blockEntity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            int packedOverlay
    ) {
        GltfMeshModel gateModel = getModel();
        if (gateModel == null) {
            return;
        }

        BlockState state = blockEntity.m_58900_();
        // Guards the FACING lookup below, which throws when the state does not have that property.
        if (!(state.m_60734_() instanceof CrashGateBlock)) {
            return;
        }

        poseStack.m_85836_();
        poseStack.m_85837_(0.5D, 0.0D, 0.5D);
        // Moving to the block's horizontal centre first makes the yaw turn about the middle of the
        // block. The facing's angle is negated before it is applied.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-state.m_61143_(CrashGateBlock.FACING).m_122435_()));
        gateModel.renderNodeAnimation(
                poseStack,
                buffer.m_6299_(RenderType.m_110458_(TEXTURE_LOCATION)),
                packedLight,
                OverlayTexture.f_118083_,
                new GltfMeshModel.NodeAnimationState(
                        resolveClipIndex(gateModel, blockEntity),
                        Mth.m_14036_(blockEntity.getAnimationPhase(partialTick), 0.0F, 1.0F),
                        false
                ),
                1.0F,
                1.0F,
                1.0F,
                1.0F
        );
        poseStack.m_85849_();
    }

    /**
     * Loads lazily through the client's resource manager with fixed LoadOptions values, returning
     * the cached model on later calls.
     */
    private static GltfMeshModel getModel() {
        if (model != null) {
            return model;
        }

        ResourceManager manager = Minecraft.m_91087_().m_91098_();
        try {
            model = GltfMeshModel.load(
                    manager,
                    MODEL_LOCATION,
                    new GltfMeshModel.LoadOptions(
                            4.25F,
                            60_000,
                            GltfMeshModel.AnimationProfile.NONE,
                            false
                    )
            );
        } catch (IOException exception) {
            PoppyPlaytimeProjectReawakeningMod.LOGGER.error("Failed to load Crash Gate model {}", MODEL_LOCATION, exception);
            // Reset to null so the next frame tries again; each failed attempt logs the error once
            // more.
            model = null;
        }
        return model;
    }

    /**
     * Picks the clip to sample, preferring a named clip, then the block entity's index, then clip
     * 0.
     */
    private static int resolveClipIndex(GltfMeshModel gateModel, CrashGateBlockEntity blockEntity) {
        String clipName = blockEntity.usesOpenClip() ? OPEN_CLIP_NAME : CLOSE_CLIP_NAME;
        int resolved = gateModel.findNodeAnimationClipIndex(clipName);
        // A named clip is used only if it is found, meaning an index of 0 or more, and it lasts
        // longer than zero seconds. Otherwise the fallback below runs.
        if (resolved >= 0 && gateModel.getNodeAnimationClipDurationSeconds(resolved) > 0.0F) {
            return resolved;
        }

        int fallbackIndex = blockEntity.getAnimationClipIndex();
        // The block entity's own index is used only when that clip has a positive duration.
        // Otherwise clip 0 is sampled, whatever its length.
        return gateModel.getNodeAnimationClipDurationSeconds(fallbackIndex) > 0.0F ? fallbackIndex : 0;
    }
}
