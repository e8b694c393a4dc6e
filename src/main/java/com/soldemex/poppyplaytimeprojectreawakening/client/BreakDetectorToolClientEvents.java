/*
 * Draws in-world outlines for the break detector tool once per frame, after translucent blocks.
 * onRenderLevel finds the tool in the main or off hand. It reads the tool's pending targets from
 * the stack and the saved link entries from the integrated server's BreakDetectorState. It then
 * draws watched and output boxes joined by lines, boxes for pending targets, and a preview at the
 * block under the crosshair. All drawing goes into one line buffer, inside a pose that is pushed
 * and offset by the camera position.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client;

import com.soldemex.poppyplaytimeprojectreawakening.item.BreakDetectorToolItem;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;
import com.soldemex.poppyplaytimeprojectreawakening.server.BreakDetectorState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class BreakDetectorToolClientEvents {
    /**
     * Alpha out of 255 for lines between linked blocks; PREVIEW_ALPHA below is fainter, for lines
     * the tool has not created yet.
     */
    private static final int BOX_ALPHA = 220;
    private static final int PREVIEW_ALPHA = 172;

    private BreakDetectorToolClientEvents() {
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once for each stage every frame, so filtering to one stage stops the
        // outlines from being drawn several times and puts them over translucent blocks.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null) {
            return;
        }

        // getHeldDetectorTool returns the fallback ItemStack.f_41583_ when neither hand holds the
        // tool, and the check below ends the frame's work in that case.
        ItemStack held = getHeldDetectorTool(player);
        if (held.m_41619_()) {
            return;
        }

        List<BlockPos> pendingTargets = BreakDetectorToolItem.getPendingTargets(held);
        BlockPos lookedBlock = getLookedBlockPos(minecraft.f_91077_);
        List<BreakDetectorState.Entry> currentEntries = getCurrentEntries(player);

        // With nothing pending and no entries, the preview is skipped too, since it needs at least
        // one pending target anyway.
        if (pendingTargets.isEmpty() && currentEntries.isEmpty()) {
            return;
        }

        Vec3 cameraPos = event.getCamera().m_90583_();
        PoseStack poseStack = event.getPoseStack();
        poseStack.m_85836_();
        // Vertices below are given in world coordinates, and offsetting by the negative camera
        // position makes them camera-relative. The matching pop at the end must run after the
        // buffer is flushed.
        poseStack.m_85837_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);

        MultiBufferSource.BufferSource buffer = minecraft.m_91269_().m_110104_();
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110504_());

        // A watched box is red when its entry is active and cyan-blue when it is not. The output
        // box is always orange, and the line colour follows the same active flag.
        for (BreakDetectorState.Entry entry : currentEntries) {
            renderNodeBox(poseStack, consumer, entry.watchedPos(), entry.active() ? 1.0f : 0.22f, entry.active() ? 0.24f : 0.86f, entry.active() ? 0.24f : 1.0f, 0.96f);
            renderNodeBox(poseStack, consumer, entry.outputPos(), 1.0f, 0.72f, 0.18f, 0.96f);
            renderLine(consumer, poseStack, blockCenter(entry.watchedPos()), blockCenter(entry.outputPos()), entry.active() ? 255 : 255, entry.active() ? 92 : 184, entry.active() ? 92 : 46, BOX_ALPHA);
        }

        for (BlockPos pendingPos : pendingTargets) {
            renderNodeBox(poseStack, consumer, pendingPos, 0.18f, 0.92f, 1.0f, 0.96f);
        }

        // The preview appears only when a block is aimed at, at least one target is pending, and
        // the aimed block is not itself pending.
        if (lookedBlock != null && !pendingTargets.isEmpty() && !pendingTargets.contains(lookedBlock)) {
            // clearing holds when m_6144_ is true for the player and the aimed block is already
            // watched by a shown entry; the block then gets a red box and no lines.
            boolean clearing = player.m_6144_()
                && currentEntries.stream().anyMatch(entry -> entry.watchedPos().equals(lookedBlock));
            if (clearing) {
                renderNodeBox(poseStack, consumer, lookedBlock, 1.0f, 0.2f, 0.2f, 0.98f);
            } else {
                renderNodeBox(poseStack, consumer, lookedBlock, 1.0f, 0.72f, 0.18f, 0.82f);
                Vec3 lookedCenter = blockCenter(lookedBlock);
                // Otherwise each pending target gets an orange line to the aimed block, showing
                // the links that would be made.
                for (BlockPos pendingPos : pendingTargets) {
                    renderLine(consumer, poseStack, blockCenter(pendingPos), lookedCenter, 255, 184, 46, PREVIEW_ALPHA);
                }
            }
        }

        // Flushes the line batch while the camera offset is still on the pose stack.
        buffer.m_109912_(RenderType.m_110504_());
        poseStack.m_85849_();
    }

    /**
     * The main hand wins when both hands hold the tool.
     */
    private static ItemStack getHeldDetectorTool(LocalPlayer player) {
        return player.m_21205_().m_150930_(ModItems.BREAK_DETECTOR_TOOL.get())
            ? player.m_21205_()
            : player.m_21206_().m_150930_(ModItems.BREAK_DETECTOR_TOOL.get()) ? player.m_21206_() : ItemStack.f_41583_;
    }

    @Nullable
    private static BlockPos getLookedBlockPos(@Nullable HitResult hitResult) {
        // Only block hits yield a position; any other hit result or null gives null, which turns
        // the preview off.
        return hitResult instanceof BlockHitResult blockHit ? blockHit.m_82425_() : null;
    }

    /**
     * Reads entries straight from the integrated server's state, so with no integrated server it
     * returns an empty list and only pending targets are drawn. The state always comes from the
     * level that m_129783_ returns, wherever the player is. An entry is kept only if both its
     * watched and output dimensions match the player's level, so no line ever crosses dimensions.
     */
    private static List<BreakDetectorState.Entry> getCurrentEntries(LocalPlayer player) {
        Minecraft minecraft = Minecraft.m_91087_();
        IntegratedServer server = minecraft.m_91092_();
        if (server == null) {
            return List.of();
        }

        ServerLevel overworld = server.m_129783_();
        BreakDetectorState state = BreakDetectorState.get(overworld);
        List<BreakDetectorState.Entry> result = new ArrayList<>();
        for (BreakDetectorState.Entry entry : state.getEntries()) {
            if (entry.watchedDimension().equals(player.m_9236_().m_46472_()) && entry.outputDimension().equals(player.m_9236_().m_46472_())) {
                result.add(entry);
            }
        }
        return result;
    }

    private static void renderNodeBox(PoseStack poseStack, VertexConsumer consumer, BlockPos pos, float red, float green, float blue, float alpha) {
        LevelRenderer.m_109646_(poseStack, consumer, new AABB(pos), red, green, blue, alpha);
    }

    private static Vec3 blockCenter(BlockPos pos) {
        // Raises the point from m_82512_ by 0.05 on y, so line ends sit slightly above that point.
        return Vec3.m_82512_(pos).m_82520_(0.0D, 0.05D, 0.0D);
    }

    private static void renderLine(VertexConsumer consumer, PoseStack poseStack, Vec3 from, Vec3 to, int red, int green, int blue, int alpha) {
        // Each call emits exactly two vertices, one segment, with the direction from then to as normal.
        Vec3 normal = to.m_82546_(from).m_82541_();
        consumer.m_252986_(poseStack.m_85850_().m_252922_(), (float)from.f_82479_, (float)from.f_82480_, (float)from.f_82481_)
            .m_6122_(red, green, blue, alpha)
            .m_5601_((float)normal.f_82479_, (float)normal.f_82480_, (float)normal.f_82481_)
            .m_5752_();
        consumer.m_252986_(poseStack.m_85850_().m_252922_(), (float)to.f_82479_, (float)to.f_82480_, (float)to.f_82481_)
            .m_6122_(red, green, blue, alpha)
            .m_5601_((float)normal.f_82479_, (float)normal.f_82480_, (float)normal.f_82481_)
            .m_5752_();
    }
}
