/*
 * Draws animated doors whose model location, height, texture and clip names all come from the
 * PoweredAnimatedDoorBlock. Models load on demand and are kept in a static map keyed by location.
 * On each frame the render method fetches the model, turns by the negated FACING value, and picks
 * a clip with resolveClipIndex. It then poses the mesh with the block entity's animation phase
 * clamped to the range 0 to 1.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render;

import com.soldemex.poppyplaytimeprojectreawakening.PoppyPlaytimeProjectReawakeningMod;
import com.soldemex.poppyplaytimeprojectreawakening.block.PoweredAnimatedDoorBlock;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PoweredAnimatedDoorBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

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

public final class PoweredAnimatedDoorBlockEntityRenderer implements BlockEntityRenderer<PoweredAnimatedDoorBlockEntity> {
    /**
     * Keyed by location only, so two door blocks that share a model location but ask for different
     * heights both get whichever model loaded first. Failed loads are never stored, so they are
     * retried on every frame.
     */
    private static final Map<ResourceLocation, GltfMeshModel> MODEL_CACHE = new HashMap<>();

    public PoweredAnimatedDoorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(
            PoweredAnimatedDoorBlockEntity blockEntity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            int packedOverlay
    ) {
        BlockState state = blockEntity.m_58900_();
        if (state.m_60734_() instanceof PoweredAnimatedDoorBlock block) {
            // A null model comes from a failed load and causes this frame to draw nothing for the
            // door.
            GltfMeshModel model = getModel(block.getModelLocation(), block.getModelHeightBlocks());
            if (model == null) {
                return;
            }

            poseStack.m_85836_();
            poseStack.m_85837_(0.5D, 0.0D, 0.5D);
            // The door uses the negated FACING value, where the board renderer uses 180 minus it:
            // a value of 90 gives -90 degrees here.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(
                    -state.m_61143_(PoweredAnimatedDoorBlock.FACING).m_122435_()
            ));
            // Clamping bounds the phase: 1.3 becomes 1.0 and -0.2 becomes 0.0, so out-of-range
            // phases hold the clip at an end pose; the third argument is false here, where the
            // board passes true.
            model.renderNodeAnimation(
                    poseStack,
                    buffer.m_6299_(RenderType.m_110458_(block.getTextureLocation())),
                    packedLight,
                    OverlayTexture.f_118083_,
                    new GltfMeshModel.NodeAnimationState(
                            resolveClipIndex(model, block, blockEntity),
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
    }

    /**
     * A cache hit returns at once, and the targetHeight argument is ignored in that case; a miss
     * loads with targetHeight and 60_000 and stores the model only if the load succeeded.
     */
    private static GltfMeshModel getModel(ResourceLocation modelLocation, float targetHeight) {
        GltfMeshModel cached = MODEL_CACHE.get(modelLocation);
        if (cached != null) {
            return cached;
        }

        ResourceManager manager = Minecraft.m_91087_().m_91098_();
        try {
            cached = GltfMeshModel.load(
                    manager,
                    modelLocation,
                    new GltfMeshModel.LoadOptions(targetHeight, 60_000, GltfMeshModel.AnimationProfile.NONE, false)
            );
            MODEL_CACHE.put(modelLocation, cached);
            return cached;
        } catch (IOException exception) {
            PoppyPlaytimeProjectReawakeningMod.LOGGER.error("Failed to load animated door model {}", modelLocation, exception);
            return null;
        }
    }

    // Prefers the named clip for the current direction, then the opposite named clip, then the entity's clip index.
    private static int resolveClipIndex(
            GltfMeshModel model,
            PoweredAnimatedDoorBlock block,
            PoweredAnimatedDoorBlockEntity blockEntity
    ) {
        // usesOpenClip decides which name is tried first, and the other name becomes the fallback
        // below.
        String clipName = blockEntity.usesOpenClip() ? block.getOpenClipName() : block.getCloseClipName();
        int resolved = model.findNodeAnimationClipIndex(clipName);
        // A clip counts only when it is found (index 0 or above) and has a positive duration, so a
        // clip with the right name but zero length falls through.
        if (resolved >= 0 && model.getNodeAnimationClipDurationSeconds(resolved) > 0.0F) {
            return resolved;
        }

        String fallbackName = blockEntity.usesOpenClip() ? block.getCloseClipName() : block.getOpenClipName();
        int fallbackResolved = model.findNodeAnimationClipIndex(fallbackName);
        if (fallbackResolved >= 0 && model.getNodeAnimationClipDurationSeconds(fallbackResolved) > 0.0F) {
            return fallbackResolved;
        }

        // Last resort: the entity's own index if that clip has a positive duration, otherwise 0.
        // Example: neither name is found and index 3 has zero length, so the result is 0, even if
        // clip 0 also has no duration.
        int indexFallback = blockEntity.getAnimationClipIndex();
        return model.getNodeAnimationClipDurationSeconds(indexFallback) > 0.0F ? indexFallback : 0;
    }
}
