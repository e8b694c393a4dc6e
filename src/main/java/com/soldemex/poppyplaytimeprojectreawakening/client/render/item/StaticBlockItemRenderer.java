/*
 * Draws a fixed set of mod block items as glTF meshes instead of ordinary item models. For each
 * stack, assetFor picks a model, a block texture, an optional flat icon and three size factors.
 * The render entry point then either draws that icon as a two-sided textured quad in GUI slots, or
 * positions the mesh for the display context through applyTransform and hands it to
 * StaticGltfBlockRenderUtil.renderItem. Stacks that match no entry draw nothing. One shared
 * INSTANCE is built from the running client when the class loads, so the class must not be touched
 * before the client exists.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render.item;

import com.soldemex.poppyplaytimeprojectreawakening.block.ConductivePanelBlock;
import com.soldemex.poppyplaytimeprojectreawakening.client.render.StaticGltfBlockRenderUtil;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public final class StaticBlockItemRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Built once, when the class loads, from the client's block-entity render dispatcher and
     * entity model set. The constructor is private, so every caller shares this object.
     */
    public static final StaticBlockItemRenderer INSTANCE = new StaticBlockItemRenderer(
            Minecraft.m_91087_().m_167982_(),
            Minecraft.m_91087_().m_167973_()
    );
    /**
     * Applied on top of an asset's guiScale, and only on the GUI mesh path. For example, the
     * conductive panel's 0.65 becomes 0.65 × 0.58 ≈ 0.377.
     */
    private static final float GUI_SCALE_MULTIPLIER = 0.58F;

    private StaticBlockItemRenderer(BlockEntityRenderDispatcher blockEntityRenderDispatcher, EntityModelSet entityModelSet) {
        super(blockEntityRenderDispatcher, entityModelSet);
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // A null asset means the stack is not one of the handled items; the method then returns
        // without drawing any fallback.
        Asset asset = assetFor(stack);
        if (asset == null) {
            return;
        }
        // In the GUI the flat icon is used whenever one exists. Assets with a null icon (the
        // conductive panel and the three grabpack blocks) fall through and show the scaled mesh
        // instead.
        if (context == ItemDisplayContext.GUI && asset.icon() != null) {
            renderGuiIcon(asset.icon(), poseStack, buffer, packedLight, packedOverlay);
            return;
        }

        // The order matters: applyTransform's offset, tilt and scale come first, then the (0.5, 0,
        // 0.5) shift in the already-scaled space, then two 180-degree turns about two different
        // axes. Together those two turns equal a single 180-degree turn about the third axis. The
        // push here and the pop after the mesh keep all of this out of the caller's pose.
        poseStack.m_85836_();
        applyTransform(context, poseStack, asset);
        poseStack.m_252880_(0.5F, 0.0F, 0.5F);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0F));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        StaticGltfBlockRenderUtil.renderItem(poseStack, buffer, packedLight, asset.model(), asset.texture(), asset.height());
        poseStack.m_85849_();
    }

    /**
     * Each context gets its own offset, tilt and scale. Only the GUI case uses guiScale; every
     * other context scales by worldScale times a per-context factor. For example, the power socket
     * (worldScale 0.64) is scaled by 0.64 × 0.76 ≈ 0.486 on the ground and by 0.64 × 0.9 = 0.576
     * when FIXED.
     */
    private static void applyTransform(ItemDisplayContext context, PoseStack poseStack, Asset asset) {
        switch (context) {
            // This case runs only for assets whose icon is null, because the render method returns
            // early for GUI assets that have an icon.
            case GUI -> {
                poseStack.m_252880_(0.0F, -0.02F, 0.0F);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(-16.0F));
                poseStack.m_252781_(Axis.f_252529_.m_252977_(6.0F));
                float scale = asset.guiScale() * GUI_SCALE_MULTIPLIER;
                poseStack.m_85841_(scale, scale, scale);
            }
            case GROUND -> {
                poseStack.m_252880_(0.0F, -0.06F, 0.0F);
                poseStack.m_85841_(asset.worldScale() * 0.76F, asset.worldScale() * 0.76F, asset.worldScale() * 0.76F);
            }
            case FIXED -> {
                poseStack.m_252880_(0.0F, 0.0F, -0.02F);
                poseStack.m_85841_(asset.worldScale() * 0.9F, asset.worldScale() * 0.9F, asset.worldScale() * 0.9F);
            }
            // Every context not listed above, such as the hand views, gets this slight tilt and a
            // 0.84 factor. For example, a grabpack block (worldScale 0.62) is scaled by 0.62 ×
            // 0.84 ≈ 0.521.
            default -> {
                poseStack.m_252880_(0.0F, -0.06F, 0.0F);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(-22.0F));
                poseStack.m_252781_(Axis.f_252529_.m_252977_(10.0F));
                poseStack.m_85841_(asset.worldScale() * 0.84F, asset.worldScale() * 0.84F, asset.worldScale() * 0.84F);
            }
        }
    }

    /**
     * Gets a vertex consumer for the icon texture from the buffer source, then centres a unit quad
     * at (0.5, 0.5, 0.5) and shrinks it to 92%. The icon therefore spans 0.04 to 0.96 of the slot
     * in X and Y, and its faces sit about ±0.029 deep.
     */
    private static void renderGuiIcon(ResourceLocation texture, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        VertexConsumer consumer = ItemRenderer.m_115222_(
                buffer,
                RenderType.m_110458_(texture),
                false,
                false
        );
        poseStack.m_85836_();
        poseStack.m_252880_(0.5F, 0.5F, 0.5F);
        poseStack.m_85841_(0.92F, 0.92F, 0.92F);
        addGuiIconQuad(poseStack, consumer, packedLight, packedOverlay, -0.5F, -0.5F, 0.5F, 0.5F, 0.03125F);
        poseStack.m_85849_();
    }

    // Emits a front face and a back face so the flat icon is visible from both sides.
    private static void addGuiIconQuad(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
                                       float minX, float minY, float maxX, float maxY, float halfDepth) {
        // The front face at +halfDepth is wound counter-clockwise as seen from +Z. The back face
        // lists the same corners in reverse order, so it winds counter-clockwise as seen from −Z.
        // V is 1 at minY and 0 at maxY, so the texture's top row lands at the top of the quad on
        // both faces.
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        addGuiIconVertex(consumer, pose, minX, minY, halfDepth, 0.0F, 1.0F, packedLight, packedOverlay);
        addGuiIconVertex(consumer, pose, maxX, minY, halfDepth, 1.0F, 1.0F, packedLight, packedOverlay);
        addGuiIconVertex(consumer, pose, maxX, maxY, halfDepth, 1.0F, 0.0F, packedLight, packedOverlay);
        addGuiIconVertex(consumer, pose, minX, maxY, halfDepth, 0.0F, 0.0F, packedLight, packedOverlay);
        addGuiIconVertex(consumer, pose, minX, maxY, -halfDepth, 0.0F, 0.0F, packedLight, packedOverlay);
        addGuiIconVertex(consumer, pose, maxX, maxY, -halfDepth, 1.0F, 0.0F, packedLight, packedOverlay);
        addGuiIconVertex(consumer, pose, maxX, minY, -halfDepth, 1.0F, 1.0F, packedLight, packedOverlay);
        addGuiIconVertex(consumer, pose, minX, minY, -halfDepth, 0.0F, 1.0F, packedLight, packedOverlay);
    }

    /**
     * Every vertex is opaque white, so the texture colours pass through unchanged. Both faces use
     * the same fixed (0, 0, 1) normal, so they are lit alike. The final call closes the vertex.
     */
    private static void addGuiIconVertex(VertexConsumer consumer, Matrix4f pose, float x, float y, float z, float u, float v, int packedLight, int packedOverlay) {
        consumer.m_252986_(pose, x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(packedOverlay)
                .m_85969_(packedLight)
                .m_5601_(0.0F, 0.0F, 1.0F)
                .m_5752_();
    }

    /**
     * Checks run in order and the first match wins. Any block item whose block is a
     * ConductivePanelBlock shares one mesh, and its texture path embeds energy(). For example, an
     * energy of 3 gives textures/block/conductive_panel_3.png. Each other entry matches exactly
     * one registered item. All paths use the poppyplaytimenew namespace.
     */
    private static Asset assetFor(ItemStack stack) {
        String modId = "poppyplaytimenew";
        if (stack.m_41720_() instanceof BlockItem blockItem && blockItem.m_40614_() instanceof ConductivePanelBlock panelBlock) {
            return new Asset(
                    ResourceLocation.fromNamespaceAndPath(modId, "models/block/conductive_panel.gltf"),
                    ResourceLocation.fromNamespaceAndPath(modId, "textures/block/conductive_panel_" + panelBlock.energy() + ".png"),
                    null,
                    0.75F,
                    0.65F,
                    0.65F
            );
        }
        // The blue and red hand scanners share one mesh and differ only in their block texture and
        // icon.
        if (stack.m_150930_(ModBlocks.HAND_SCANNER_BLUE_ITEM.get())) {
            return new Asset(
                    ResourceLocation.fromNamespaceAndPath(modId, "models/block/hand_scanner.gltf"),
                    ResourceLocation.fromNamespaceAndPath(modId, "textures/block/blue_scanner.png"),
                    ResourceLocation.fromNamespaceAndPath(modId, "textures/item/blue_scanner_item.png"),
                    1.0F,
                    0.24F,
                    0.66F
            );
        }
        if (stack.m_150930_(ModBlocks.HAND_SCANNER_RED_ITEM.get())) {
            return new Asset(
                    ResourceLocation.fromNamespaceAndPath(modId, "models/block/hand_scanner.gltf"),
                    ResourceLocation.fromNamespaceAndPath(modId, "textures/block/red_scanner.png"),
                    ResourceLocation.fromNamespaceAndPath(modId, "textures/item/red_scanner_item.png"),
                    1.0F,
                    0.24F,
                    0.66F
            );
        }
        if (stack.m_150930_(ModBlocks.POWER_SOCKET_ITEM.get())) {
            return new Asset(
                    ResourceLocation.fromNamespaceAndPath(modId, "models/block/power_socket.gltf"),
                    ResourceLocation.fromNamespaceAndPath(modId, "textures/block/power_socket.png"),
                    ResourceLocation.fromNamespaceAndPath(modId, "textures/item/power_socket_item.png"),
                    1.25F,
                    0.2F,
                    0.64F
            );
        }
        if (stack.m_150930_(ModBlocks.POWER_SOCKET_INPUT_ITEM.get())) {
            return new Asset(
                    ResourceLocation.fromNamespaceAndPath(modId, "models/block/power_socket_input.gltf"),
                    ResourceLocation.fromNamespaceAndPath(modId, "textures/block/power_input_socket.png"),
                    ResourceLocation.fromNamespaceAndPath(modId, "textures/item/input_socket_item.png"),
                    1.25F,
                    0.2F,
                    0.64F
            );
        }
        if (stack.m_150930_(ModBlocks.GREEN_SOCKET_ITEM.get())) {
            return new Asset(
                    ResourceLocation.fromNamespaceAndPath(modId, "models/block/green_socket.gltf"),
                    ResourceLocation.fromNamespaceAndPath(modId, "textures/block/green_socket.png"),
                    ResourceLocation.fromNamespaceAndPath(modId, "textures/item/green_socket_item.png"),
                    1.25F,
                    0.2F,
                    0.64F
            );
        }
        if (stack.m_150930_(ModBlocks.GREEN_SOCKET_INPUT_ITEM.get())) {
            return new Asset(
                    ResourceLocation.fromNamespaceAndPath(modId, "models/block/green_input_socket.gltf"),
                    ResourceLocation.fromNamespaceAndPath(modId, "textures/block/green_input_socket.png"),
                    ResourceLocation.fromNamespaceAndPath(modId, "textures/item/green_input_item.png"),
                    1.25F,
                    0.2F,
                    0.64F
            );
        }
        // The puzzle tower has the largest height and the smallest guiScale. Because it has an
        // icon, the GUI slot shows the icon and the 0.065 scale never takes effect.
        if (stack.m_150930_(ModBlocks.PUZZLE_TOWER_ITEM.get())) {
            return new Asset(
                    ResourceLocation.fromNamespaceAndPath(modId, "models/block/puzzle_tower.gltf"),
                    ResourceLocation.fromNamespaceAndPath(modId, "textures/block/puzzle_tower_off.png"),
                    ResourceLocation.fromNamespaceAndPath(modId, "textures/item/puzzle_tower_item.png"),
                    2.85F,
                    0.065F,
                    0.50F
            );
        }
        if (stack.m_150930_(ModBlocks.BATTERY_SLOT_ITEM.get())) {
            return new Asset(
                    ResourceLocation.fromNamespaceAndPath(modId, "models/block/battery_slot.gltf"),
                    ResourceLocation.fromNamespaceAndPath(modId, "textures/block/battery_slot.png"),
                    ResourceLocation.fromNamespaceAndPath(modId, "textures/item/battery_slot_item.png"),
                    1.35F,
                    0.16F,
                    0.60F
            );
        }
        // The three grabpack blocks have no icon, so in GUI slots their mesh is drawn at 0.18 ×
        // 0.58 ≈ 0.104 scale.
        if (stack.m_150930_(ModBlocks.PLACED_GRABPACK_OLD_ITEM.get())) {
            return new Asset(
                    ResourceLocation.fromNamespaceAndPath(modId, "models/block/old_grabpack_block.gltf"),
                    ResourceLocation.fromNamespaceAndPath(modId, "textures/block/old_grabpack_block.png"),
                    null,
                    0.78F,
                    0.18F,
                    0.62F
            );
        }
        if (stack.m_150930_(ModBlocks.PLACED_GRABPACK_1_ITEM.get())) {
            return new Asset(
                    ResourceLocation.fromNamespaceAndPath(modId, "models/block/grabpack_1_block.gltf"),
                    ResourceLocation.fromNamespaceAndPath(modId, "textures/block/grabpack_1_block.png"),
                    null,
                    0.78F,
                    0.18F,
                    0.62F
            );
        }
        if (stack.m_150930_(ModBlocks.PLACED_GRABPACK_2_ITEM.get())) {
            return new Asset(
                    ResourceLocation.fromNamespaceAndPath(modId, "models/block/grabpack_2_block.gltf"),
                    ResourceLocation.fromNamespaceAndPath(modId, "textures/block/grabpack_2_block.png"),
                    null,
                    0.78F,
                    0.18F,
                    0.62F
            );
        }
        // Any stack not matched above ends here, and the render method then draws nothing for it.
        return null;
    }

    /**
     * height is passed straight to the mesh renderer. guiScale is read only on the GUI mesh path,
     * which icon-bearing assets never reach. worldScale feeds every non-GUI context.
     */
    private record Asset(ResourceLocation model, ResourceLocation texture, ResourceLocation icon, float height, float guiScale, float worldScale) {
    }
}
