/*
 * Draws static glTF meshes from GltfMeshModel at block positions and for items, sharing one static
 * cache keyed by model location and target height. Both entry points fetch the mesh through
 * getModel, which empties the cache whenever the client's resource manager instance changes and
 * loads a missing model on first request. A failed load is logged and returns null, so that call
 * draws nothing, and because nothing is cached the next call tries again. renderPlaced wraps the
 * draw in a block-centred transform that follows the facing property, while renderItem draws in
 * the caller's pose as given. The cache is a plain HashMap in static fields with no locking.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render;

import com.soldemex.poppyplaytimeprojectreawakening.PoppyPlaytimeProjectReawakeningMod;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class StaticGltfBlockRenderUtil {
    /**
     * Keys compare the exact float height, so one model requested at two heights is loaded and
     * held twice.
     */
    private static final Map<ModelKey, GltfMeshModel> MODEL_CACHE = new HashMap<>();
    /**
     * The manager the cached entries were loaded from; getModel compares it by identity, not
     * equality.
     */
    private static ResourceManager cachedManager;

    private StaticGltfBlockRenderUtil() {
    }

    /**
     * Same as the full overload with all three local offsets set to zero.
     */
    public static void renderPlaced(
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            BlockState state,
            ResourceLocation modelLocation,
            ResourceLocation textureLocation,
            float targetHeightBlocks
    ) {
        renderPlaced(poseStack, buffer, packedLight, state, modelLocation, textureLocation, targetHeightBlocks, 0.0F, 0.0F, 0.0F);
    }

    /**
     * The local offset is applied after the facing rotation, so it moves along the block's rotated
     * axes rather than fixed world axes.
     */
    public static void renderPlaced(
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            BlockState state,
            ResourceLocation modelLocation,
            ResourceLocation textureLocation,
            float targetHeightBlocks,
            float localOffsetX,
            float localOffsetY,
            float localOffsetZ
    ) {
        GltfMeshModel model = getModel(modelLocation, targetHeightBlocks);
        // Returning before the first pose call leaves the caller's pose stack untouched when no
        // model is available.
        if (model == null) {
            return;
        }

        poseStack.m_85836_();
        poseStack.m_85837_(0.5D, 0.0D, 0.5D);
        // States without this property skip the rotation and draw in the unrotated frame.
        if (state.m_61138_(BlockStateProperties.f_61374_)) {
            Direction facing = state.m_61143_(BlockStateProperties.f_61374_);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-facing.m_122435_()));
        }
        poseStack.m_252880_(localOffsetX, localOffsetY, localOffsetZ);
        model.render(poseStack, buffer.m_6299_(RenderType.m_110458_(textureLocation)), packedLight, OverlayTexture.f_118083_);
        // Closes the pair opened before the transform, so the caller's pose is the same after the
        // call.
        poseStack.m_85849_();
    }

    public static void renderItem(
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            ResourceLocation modelLocation,
            ResourceLocation textureLocation,
            float targetHeightBlocks
    ) {
        GltfMeshModel model = getModel(modelLocation, targetHeightBlocks);
        if (model == null) {
            return;
        }
        // No centring, facing or offset is applied here; the caller's pose decides placement
        // entirely.
        model.render(poseStack, buffer.m_6299_(RenderType.m_110458_(textureLocation)), packedLight, OverlayTexture.f_118083_);
    }

    /**
     * Returns a cached mesh, loading and storing it on a miss, or null when loading throws.
     */
    private static GltfMeshModel getModel(ResourceLocation modelLocation, float targetHeightBlocks) {
        ResourceManager manager = Minecraft.m_91087_().m_91098_();
        // A different manager instance makes every cached mesh stale, so the whole map is dropped
        // before the lookup.
        if (cachedManager != manager) {
            MODEL_CACHE.clear();
            cachedManager = manager;
        }

        // Record equality compares floats with Float.compare, so 1.0F matches 1.0F, but 0.0F and
        // -0.0F give different keys.
        ModelKey key = new ModelKey(modelLocation, targetHeightBlocks);
        GltfMeshModel cached = MODEL_CACHE.get(key);
        if (cached != null) {
            return cached;
        }
        try {
            // Load options are the requested height, the limit 50000, no animation profile and
            // false.
            cached = GltfMeshModel.load(
                    manager,
                    modelLocation,
                    new GltfMeshModel.LoadOptions(
                            targetHeightBlocks,
                            50000,
                            GltfMeshModel.AnimationProfile.NONE,
                            false
                    )
            );
            MODEL_CACHE.put(key, cached);
            return cached;
        } catch (IOException exception) {
            PoppyPlaytimeProjectReawakeningMod.LOGGER.error("Failed to load static GLTF model {}", modelLocation, exception);
            return null;
        }
    }

    private record ModelKey(ResourceLocation location, float height) {
    }
}
