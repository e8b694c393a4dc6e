/*
 * While a link item is held in either hand, draws world outlines and line segments around linkable
 * nodes, plus a HUD card below the crosshair that prompts the next action. Both handlers derive
 * the same positions each frame: the item's stored selection if it is still a linkable node, the
 * block under the crosshair, and that block if it is a node. onRenderLevel focuses on the
 * selection or else the looked-at node; renderCircuit and renderTargetChain draw its pair and
 * target chain, and renderTargetPreview shows a prospective target. Nothing is cached between
 * frames; every link comes from LinkItem queries.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client;

import com.soldemex.poppyplaytimeprojectreawakening.item.LinkItem;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class LinkItemClientEvents {
    private static final int NODE_BOX_ALPHA = 235;

    /**
     * Alpha, on the 0–255 scale, for preview segments; the segment from the pair to a prospective
     * target uses 52 less, which is 128.
     */
    private static final int PREVIEW_ALPHA = 180;
    private static final int HUD_BG = 0xA010141A;
    private static final int HUD_BORDER = 0xCC3AAEDB;
    private static final int HUD_TEXT = 0xF2FBFF;
    private static final int HUD_SUBTEXT = 0xB5D3DE;
    private static final int HUD_WARNING = 0xFF8C8C;

    private LinkItemClientEvents() {
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Handling only this stage draws the overlay once per frame, after translucent blocks.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null) {
            return;
        }

        ItemStack held = getHeldLinkItem(player);
        if (held.m_41619_()) {
            return;
        }

        BlockPos selected = getValidSelectedPos(player, held);
        BlockPos lookedBlock = getLookedBlockPos(minecraft.f_91077_);
        BlockPos lookedNode = getLinkableLookedPos(player, lookedBlock);
        // A stored selection wins over the hovered node, so while a node is selected the circuit
        // shown stays the selection's even as the crosshair moves. With neither there is nothing
        // to draw.
        BlockPos focusNode = selected != null ? selected : lookedNode;
        if (focusNode == null) {
            return;
        }

        Vec3 cameraPos = event.getCamera().m_90583_();
        PoseStack poseStack = event.getPoseStack();
        poseStack.m_85836_();
        // Translating by the negated camera position lets every later box and segment use world
        // coordinates. The push here must be matched by the pop at the end.
        poseStack.m_85837_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);

        MultiBufferSource.BufferSource buffer = minecraft.m_91269_().m_110104_();
        // This one consumer collects every box and segment of the frame. The batch is flushed with
        // the same render type before the pose is popped, so the vertices are drawn under this
        // translation.
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110504_());

        renderCircuit(poseStack, consumer, player, focusNode, selected != null);

        // The pairing preview appears only when a selection exists and the crosshair is on some
        // other block. A node there gets a box and segment in 92,255,128 if LinkItem.canPairNodes
        // allows the pair, otherwise in 255,96,96; the box takes these channels scaled to 0–1. A
        // block that is not a node is drawn as a prospective target instead.
        if (selected != null && lookedBlock != null && !lookedBlock.equals(selected)) {
            Vec3 selectedCenter = blockCenter(selected);
            if (lookedNode != null) {
                boolean compatible = LinkItem.canPairNodes(player.m_9236_(), selected, lookedNode);
                int red = compatible ? 92 : 255;
                int green = compatible ? 255 : 96;
                int blue = compatible ? 128 : 96;
                renderNodeBox(poseStack, consumer, lookedNode, red / 255.0F, green / 255.0F, blue / 255.0F, 0.95F);
                renderLine(consumer, poseStack, selectedCenter, blockCenter(lookedNode), red, green, blue, PREVIEW_ALPHA);
            } else {
                renderTargetPreview(poseStack, consumer, player, selected, lookedBlock);
            }
        }

        buffer.m_109912_(RenderType.m_110504_());
        poseStack.m_85849_();
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onRenderHud(RenderGuiOverlayEvent.Pre event) {
        // Keying on the crosshair overlay builds the card once per frame. Lowest priority with
        // receiveCanceled still reaches it when another handler cancels the crosshair.
        if (event.getOverlay() != VanillaGuiOverlay.CROSSHAIR.type()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null) {
            return;
        }

        ItemStack held = getHeldLinkItem(player);
        if (held.m_41619_()) {
            return;
        }

        // Recomputed here instead of shared with onRenderLevel, since the two handlers keep no
        // common state.
        BlockPos selected = getValidSelectedPos(player, held);
        BlockPos lookedBlock = getLookedBlockPos(minecraft.f_91077_);
        BlockPos lookedNode = getLinkableLookedPos(player, lookedBlock);
        List<ColoredLine> lines = buildHudLines(player, selected, lookedNode, lookedBlock);
        if (lines.isEmpty()) {
            return;
        }

        drawHudCard(event.getGuiGraphics(), event.getWindow().m_85445_(), event.getWindow().m_85446_(), lines);
    }

    /**
     * The focus box uses red 0.15 for a stored selection and 0.55 when it is only hovered, so the
     * two states differ in tint. A pair is boxed and joined at full alpha. The target chain
     * follows only if the resolved target is neither the focus nor the pair. When a paired focus
     * targets a block that is not a node, a fainter segment (alpha 168) also joins the pair to
     * that target.
     */
    private static void renderCircuit(PoseStack poseStack, VertexConsumer consumer, LocalPlayer player, BlockPos focusNode, boolean selected) {
        renderNodeBox(poseStack, consumer, focusNode, selected ? 0.15F : 0.55F, 0.80F, 1.0F, 0.95F);


        Vec3 from = blockCenter(focusNode);
        BlockPos pairedPos = LinkItem.getPairedLinkPos(player.m_9236_(), focusNode);
        BlockPos targetPos = LinkItem.getResolvedTargetPos(player.m_9236_(), focusNode);

        if (pairedPos != null) {
            Vec3 pairCenter = blockCenter(pairedPos);
            renderNodeBox(poseStack, consumer, pairedPos, 0.35F, 1.0F, 0.45F, 0.95F);
            renderLine(consumer, poseStack, from, pairCenter, 92, 255, 128, 255);
        }

        if (targetPos != null && !targetPos.equals(focusNode) && !targetPos.equals(pairedPos)) {
            boolean targetIsNode = LinkItem.isLinkableNode(player.m_9236_(), targetPos);
            renderTargetChain(poseStack, consumer, player, focusNode, targetPos);
            if (pairedPos != null && !targetIsNode) {
                renderLine(consumer, poseStack, blockCenter(pairedPos), blockCenter(targetPos), 255, 184, 46, 168);
            }
        }
    }

    /**
     * Walks resolved targets from fromNode for at most 16 hops, boxing each target and joining it
     * to the previous hop. It stops on a null target, a target equal to the current node, or a
     * position already visited. It also stops after drawing the first target that is not a
     * linkable node. Example: A targets B and B targets A. A is seeded into visited, B is added
     * and drawn, then A fails visited.add and the loop ends after one segment.
     */
    private static void renderTargetChain(PoseStack poseStack, VertexConsumer consumer, LocalPlayer player, BlockPos fromNode, BlockPos firstTarget) {
        Set<BlockPos> visited = new HashSet<>();
        visited.add(fromNode.m_7949_());
        BlockPos current = fromNode;
        BlockPos target = firstTarget;
        for (int i = 0; i < 16 && target != null && !target.equals(current); i++) {
            BlockPos immutableTarget = target.m_7949_();
            if (!visited.add(immutableTarget)) {
                break;
            }

            renderNodeBox(poseStack, consumer, immutableTarget, 1.0F, 0.72F, 0.18F, 0.95F);
            renderLine(consumer, poseStack, blockCenter(current), blockCenter(immutableTarget), 255, 184, 46, 255);
            if (!LinkItem.isLinkableNode(player.m_9236_(), immutableTarget)) {
                break;
            }

            current = immutableTarget;
            target = LinkItem.getResolvedTargetPos(player.m_9236_(), immutableTarget);
        }
    }

    /**
     * Shows where the selection would point if the looked-at block became its target. Nothing is
     * drawn if that block already is the resolved target, since renderCircuit has drawn it. The
     * box uses alpha 0.72 and the segment from the selection uses 180; when the selection is
     * paired, a second segment from the pair uses 128.
     */
    private static void renderTargetPreview(PoseStack poseStack, VertexConsumer consumer, LocalPlayer player, BlockPos selected, BlockPos previewTarget) {
        BlockPos pairedPos = LinkItem.getPairedLinkPos(player.m_9236_(), selected);
        BlockPos currentTarget = LinkItem.getResolvedTargetPos(player.m_9236_(), selected);
        if (currentTarget != null && currentTarget.equals(previewTarget)) {
            return;
        }

        renderNodeBox(poseStack, consumer, previewTarget, 1.0F, 0.72F, 0.18F, 0.72F);
        Vec3 previewCenter = blockCenter(previewTarget);
        renderLine(consumer, poseStack, blockCenter(selected), previewCenter, 255, 184, 46, PREVIEW_ALPHA);
        if (pairedPos != null) {
            renderLine(consumer, poseStack, blockCenter(pairedPos), previewCenter, 255, 184, 46, PREVIEW_ALPHA - 52);
        }
    }

    private static void renderNodeBox(PoseStack poseStack, VertexConsumer consumer, BlockPos pos, float red, float green, float blue, float alpha) {
        LevelRenderer.m_109646_(poseStack, consumer, new AABB(pos), red, green, blue, alpha);
    }

    private static Vec3 blockCenter(BlockPos pos) {
        return Vec3.m_82512_(pos).m_82520_(0.0D, 0.05D, 0.0D);
    }

    /**
     * Whichever hand stack is tested first and is a link item wins. With neither,
     * ItemStack.f_41583_ is returned, and both handlers stop when m_41619_ is true for the result.
     */
    private static ItemStack getHeldLinkItem(LocalPlayer player) {
        return player.m_21205_().m_150930_(ModItems.LINK.get())
                ? player.m_21205_()
                : player.m_21206_().m_150930_(ModItems.LINK.get())
                ? player.m_21206_()
                : ItemStack.f_41583_;
    }

    @Nullable
    private static BlockPos getValidSelectedPos(LocalPlayer player, ItemStack held) {
        BlockPos selected = LinkItem.getSelectedScannerPos(player, held);
        if (selected != null && LinkItem.isLinkableNode(player.m_9236_(), selected)) {
            return selected;
        }
        return null;
    }

    @Nullable
    private static BlockPos getLookedBlockPos(HitResult hitResult) {
        if (hitResult instanceof BlockHitResult blockHit) {
            return blockHit.m_82425_();
        }
        return null;
    }

    @Nullable
    private static BlockPos getLinkableLookedPos(LocalPlayer player, @Nullable BlockPos lookedBlock) {
        if (lookedBlock != null && LinkItem.isLinkableNode(player.m_9236_(), lookedBlock)) {
            return lookedBlock;
        }
        return null;
    }

    /**
     * Picks HUD lines by state, returning at each case. With a selection, it starts with
     * selection, pair and target lines, using the none key for missing links. It then adds cancel
     * and clear when looking at the selection itself, or a pair prompt or HUD_WARNING
     * incompatibility line plus clear for another node. For a plain block it adds a target prompt,
     * and for nothing the idle hint. Without a selection, it shows select and clear for a hovered
     * node, or else the ready line. The list therefore holds one to five lines.
     */
    private static List<ColoredLine> buildHudLines(LocalPlayer player, @Nullable BlockPos selected, @Nullable BlockPos lookedNode, @Nullable BlockPos lookedBlock) {
        List<ColoredLine> lines = new ArrayList<>();

        if (selected != null) {
            lines.add(new ColoredLine(Component.m_237110_("hud.poppyplaytimenew.link.selected", nodeLabel(player, selected)), HUD_TEXT));
            BlockPos pairedPos = LinkItem.getPairedLinkPos(player.m_9236_(), selected);
            lines.add(new ColoredLine(Component.m_237110_("hud.poppyplaytimenew.link.pair_info", pairedPos != null ? nodeLabel(player, pairedPos) : Component.m_237115_("hud.poppyplaytimenew.link.none")), HUD_SUBTEXT));
            BlockPos targetPos = LinkItem.getResolvedTargetPos(player.m_9236_(), selected);
            lines.add(new ColoredLine(Component.m_237110_("hud.poppyplaytimenew.link.target_info", targetPos != null ? nodeLabel(player, targetPos) : Component.m_237115_("hud.poppyplaytimenew.link.none")), HUD_SUBTEXT));

            if (lookedNode != null && lookedNode.equals(selected)) {
                lines.add(new ColoredLine(Component.m_237115_("hud.poppyplaytimenew.link.cancel"), HUD_TEXT));
                lines.add(new ColoredLine(Component.m_237115_("hud.poppyplaytimenew.link.clear"), HUD_SUBTEXT));
                return lines;
            }

            if (lookedNode != null) {
                boolean compatible = LinkItem.canPairNodes(player.m_9236_(), selected, lookedNode);
                lines.add(new ColoredLine(compatible
                        ? Component.m_237110_("hud.poppyplaytimenew.link.pair", nodeLabel(player, lookedNode))
                        : Component.m_237115_("hud.poppyplaytimenew.link.incompatible"), compatible ? HUD_TEXT : HUD_WARNING));
                lines.add(new ColoredLine(Component.m_237115_("hud.poppyplaytimenew.link.clear"), HUD_SUBTEXT));
                return lines;
            }

            if (lookedBlock != null) {
                lines.add(new ColoredLine(Component.m_237110_("hud.poppyplaytimenew.link.target", blockLabel(player, lookedBlock)), HUD_TEXT));
                return lines;
            }

            lines.add(new ColoredLine(Component.m_237115_("hud.poppyplaytimenew.link.target_idle"), HUD_TEXT));
            return lines;
        }

        if (lookedNode != null) {
            lines.add(new ColoredLine(Component.m_237110_("hud.poppyplaytimenew.link.select", nodeLabel(player, lookedNode)), HUD_TEXT));
            lines.add(new ColoredLine(Component.m_237115_("hud.poppyplaytimenew.link.clear"), HUD_SUBTEXT));
            return lines;
        }

        lines.add(new ColoredLine(Component.m_237115_("hud.poppyplaytimenew.link.ready"), HUD_TEXT));
        return lines;
    }

    /**
     * The component from the block at pos, followed by its coordinates. For example, a node at
     * (10, 64, -3) gets " [10 64 -3]" appended.
     */
    private static Component nodeLabel(LocalPlayer player, BlockPos pos) {
        return player.m_9236_().m_8055_(pos).m_60734_().m_49954_().m_6881_()
                .m_7220_(Component.m_237113_(" [" + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + "]"));
    }

    /**
     * Produces the same text as nodeLabel; it is used for blocks that are not linkable nodes.
     */
    private static Component blockLabel(LocalPlayer player, BlockPos pos) {
        return player.m_9236_().m_8055_(pos).m_60734_().m_49954_().m_6881_()
                .m_7220_(Component.m_237113_(" [" + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + "]"));
    }

    /**
     * Centers the card horizontally and places its bottom edge 72 pixels above the given height,
     * centering each line on its own. Example: width 320, height 240, a widest line of 100 and
     * five lines of height 9 give a 116 by 57 card at x = 102, y = 111.
     */
    private static void drawHudCard(GuiGraphics graphics, int width, int height, List<ColoredLine> lines) {
        Minecraft minecraft = Minecraft.m_91087_();
        int maxWidth = 0;
        for (ColoredLine line : lines) {
            maxWidth = Math.max(maxWidth, minecraft.f_91062_.m_92852_(line.text()));
        }

        int lineHeight = minecraft.f_91062_.f_92710_;
        int boxWidth = maxWidth + 16;
        int boxHeight = lines.size() * lineHeight + 12;
        int x = (width - boxWidth) / 2;
        int y = height - 72 - boxHeight;

        graphics.m_280509_(x, y, x + boxWidth, y + boxHeight, HUD_BG);
        graphics.m_280509_(x, y, x + boxWidth, y + 1, HUD_BORDER);
        graphics.m_280509_(x, y + boxHeight - 1, x + boxWidth, y + boxHeight, HUD_BORDER);
        graphics.m_280509_(x, y, x + 1, y + boxHeight, HUD_BORDER);
        graphics.m_280509_(x + boxWidth - 1, y, x + boxWidth, y + boxHeight, HUD_BORDER);

        for (int i = 0; i < lines.size(); i++) {
            ColoredLine line = lines.get(i);
            int lineX = x + (boxWidth - minecraft.f_91062_.m_92852_(line.text())) / 2;
            int lineY = y + 6 + i * lineHeight;
            graphics.m_280614_(minecraft.f_91062_, line.text(), lineX, lineY, line.color(), false);
        }
    }

    /**
     * Appends exactly two vertices, from then to, each with the given 0–255 channels and the
     * normalised direction from then to as normal. Every call adds one segment.
     */
    private static void renderLine(VertexConsumer consumer, PoseStack poseStack, Vec3 from, Vec3 to, int red, int green, int blue, int alpha) {
        Vec3 normal = to.m_82546_(from).m_82541_();
        // Each vertex goes through the current pose matrix, so the camera translation pushed in
        // onRenderLevel places these world coordinates relative to the view.
        consumer.m_252986_(poseStack.m_85850_().m_252922_(), (float) from.f_82479_, (float) from.f_82480_, (float) from.f_82481_)
                .m_6122_(red, green, blue, alpha)
                .m_5601_((float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_)
                .m_5752_();
        consumer.m_252986_(poseStack.m_85850_().m_252922_(), (float) to.f_82479_, (float) to.f_82480_, (float) to.f_82481_)
                .m_6122_(red, green, blue, alpha)
                .m_5601_((float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_)
                .m_5752_();
    }

    private record ColoredLine(Component text, int color) {
    }
}
