/*
 * While a pass-through tool is held in either hand, outlines every pass-through block near the
 * player each frame, after translucent blocks have rendered. The scan covers a box centered on the
 * player's block position, reaching RENDER_RADIUS horizontally and 4 vertically. Matches are
 * queued as outlines in one buffer, which is flushed before the camera translation is popped.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client;

import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class PassThroughClientEvents {
    /**
     * Horizontal half-width of the scanned box. A value of 16 gives 33 columns per axis, so with
     * the fixed span of 4 up and down the loop checks 33 × 9 × 33 = 9801 positions every frame.
     */
    private static final int RENDER_RADIUS = 16;

    private PassThroughClientEvents() {
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null) {
            return;
        }

        if (!player.m_21205_().m_150930_(ModItems.PASS_THROUGH_TOOL.get()) && !player.m_21206_().m_150930_(ModItems.PASS_THROUGH_TOOL.get())) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        Vec3 cameraPos = event.getCamera().m_90583_();
        poseStack.m_85836_();
        // Negating the camera position lets each AABB be built straight from a world BlockPos. The
        // push must be balanced by the pop after the flush.
        poseStack.m_85837_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);

        MultiBufferSource.BufferSource buffer = minecraft.m_91269_().m_110104_();
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110504_());

        BlockPos center = player.m_20183_();
        for (int x = center.m_123341_() - RENDER_RADIUS; x <= center.m_123341_() + RENDER_RADIUS; x++) {
            for (int y = center.m_123342_() - 4; y <= center.m_123342_() + 4; y++) {
                for (int z = center.m_123343_() - RENDER_RADIUS; z <= center.m_123343_() + RENDER_RADIUS; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    // Only the block is compared against the registered pass-through block, so
                    // every state of it is outlined, in one fixed color at alpha 0.95.
                    if (player.m_9236_().m_8055_(pos).m_60713_(ModBlocks.PASS_THROUGH_BLOCK.get())) {
                        LevelRenderer.m_109646_(poseStack, consumer, new AABB(pos), 0.75F, 0.20F, 1.0F, 0.95F);
                    }
                }
            }
        }

        buffer.m_109912_(RenderType.m_110504_());
        poseStack.m_85849_();
    }
}
