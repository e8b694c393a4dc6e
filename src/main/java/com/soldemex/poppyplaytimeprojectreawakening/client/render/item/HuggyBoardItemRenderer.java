/*
 * Draws the Huggy board item as the glTF mesh in every context except GUI, where a flat
 * single-faced quad shows the same board texture. m_108829_ calls ensureLoaded before branching,
 * so the mesh is loaded even when only the GUI icon is drawn, and the icon still draws if that
 * load failed. The mesh and the manager it came from are held in static fields with the same
 * reload-on-change and retry-after-failure behaviour as ensureLoaded describes. The mesh draw uses
 * a fixed overlay constant, while the GUI quad passes the caller's packedOverlay.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render.item;

import com.soldemex.poppyplaytimeprojectreawakening.PoppyPlaytimeProjectReawakeningMod;
import com.soldemex.poppyplaytimeprojectreawakening.client.render.GltfMeshModel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public final class HuggyBoardItemRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Built from the client instance when the class is first initialized.
     */
    public static final HuggyBoardItemRenderer INSTANCE = new HuggyBoardItemRenderer(
            Minecraft.m_91087_().m_167982_(),
            Minecraft.m_91087_().m_167973_()
    );

    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath(
            "poppyplaytimenew", "models/block/huggy_wuggy_board.gltf"
    );
    /**
     * Shared by the mesh and the GUI icon; the icon maps the whole image, UV 0 to 1, onto its
     * quad.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "poppyplaytimenew", "textures/block/huggy_wuggy_board_style.png"
    );

    /**
     * Null when not yet loaded or after a failed load; loadedFrom is the manager last tried.
     */
    private static GltfMeshModel model;
    private static ResourceManager loadedFrom;

    private HuggyBoardItemRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet modelSet) {
        super(dispatcher, modelSet);
    }

    @Override
    public void m_108829_(
            ItemStack stack,
            ItemDisplayContext displayContext,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            int packedOverlay
    ) {
        // Runs before the GUI check, so a GUI-only draw still triggers the load and, on failure,
        // an error log on each call.
        ensureLoaded(Minecraft.m_91087_().m_91098_());
        if (displayContext == ItemDisplayContext.GUI) {
            renderGuiIcon(stack, poseStack, buffer, packedLight, packedOverlay);
            return;
        }
        // A failed load leaves only the GUI icon drawable.
        if (model == null) {
            return;
        }

        poseStack.m_85836_();
        // Order matters: the context transform applies first, then the fixed offset of 0.5 on X
        // and Z, then the two turns.
        applyDisplayContextTransform(displayContext, poseStack);
        poseStack.m_252880_(0.5F, 0.0F, 0.5F);
        // Turn the mesh 180 degrees around X, then 180 degrees around Y.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0F));
        // Combined with the X turn above, this equals a single 180 degree turn about Z, since
        // diag(1, -1, -1) times diag(-1, 1, -1) gives diag(-1, -1, 1).
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        // Uses the constant OverlayTexture.f_118083_ instead of the packedOverlay passed in.
        model.render(
                poseStack,
                ItemRenderer.m_115222_(buffer, RenderType.m_110458_(TEXTURE), false, stack.m_41790_()),
                packedLight,
                OverlayTexture.f_118083_
        );
        poseStack.m_85849_();
    }

    /**
     * Gives GROUND and FIXED their own offsets and scales; every context without a case, the hands
     * and HEAD among them, gets the default tilt of -22 degrees about Y and 10 about X at scale
     * 0.62.
     */
    private static void applyDisplayContextTransform(ItemDisplayContext displayContext, PoseStack poseStack) {
        switch (displayContext) {
            case GUI -> {
                poseStack.m_252880_(0.0F, -0.06F, 0.0F);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(-30.0F));
                poseStack.m_252781_(Axis.f_252529_.m_252977_(12.0F));
                poseStack.m_252781_(Axis.f_252403_.m_252977_(-2.0F));
                poseStack.m_85841_(0.23F, 0.23F, 0.23F);
            }
            case GROUND -> {
                poseStack.m_252880_(0.0F, -0.08F, 0.0F);
                poseStack.m_85841_(0.52F, 0.52F, 0.52F);
            }
            case FIXED -> {
                poseStack.m_252880_(0.0F, 0.0F, -0.02F);
                poseStack.m_85841_(0.72F, 0.72F, 0.72F);
            }
            default -> {
                poseStack.m_252880_(0.0F, -0.06F, 0.0F);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(-22.0F));
                poseStack.m_252781_(Axis.f_252529_.m_252977_(10.0F));
                poseStack.m_85841_(0.62F, 0.62F, 0.62F);
            }
        }
    }

    /**
     * Same reload rule as the other loaders, but with height 2.0 and the limit 30000 instead of
     * 50000.
     */
    private static void ensureLoaded(ResourceManager resourceManager) {
        if (resourceManager == loadedFrom && model != null) {
            return;
        }
        loadedFrom = resourceManager;
        try {
            model = GltfMeshModel.load(
                    resourceManager,
                    MODEL,
                    new GltfMeshModel.LoadOptions(
                            2.0F,
                            30000,
                            GltfMeshModel.AnimationProfile.NONE,
                            false
                    )
            );
        } catch (IOException exception) {
            PoppyPlaytimeProjectReawakeningMod.LOGGER.error("Failed to load Huggy board item model {}", MODEL, exception);
            // Drops any mesh from an earlier manager so it is not drawn after a failed reload.
            model = null;
        }
    }

    /**
     * Draws one front-facing quad that needs no mesh; at scale 0.84 it is 0.84 wide, and its depth
     * of 0.04 ends up 0.0336 from the centre plane.
     */
    private static void renderGuiIcon(
            ItemStack stack,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            int packedOverlay
    ) {
        VertexConsumer consumer = ItemRenderer.m_115222_(
                buffer,
                RenderType.m_110458_(TEXTURE),
                false,
                stack.m_41790_()
        );
        poseStack.m_85836_();
        poseStack.m_252880_(0.5F, 0.5F, 0.5F);
        // Negative Y scale flips the icon vertically.
        poseStack.m_85841_(0.84F, -0.84F, 0.84F);
        addGuiQuad(poseStack, consumer, packedLight, packedOverlay, -0.5F, -0.5F, 0.5F, 0.5F, 0.04F);
        poseStack.m_85849_();
    }

    /**
     * Emits four vertices for a single face at +z only, unlike the gas mask's eight-vertex,
     * two-faced version; u follows x and v runs from 1 at y0 to 0 at y1.
     */
    private static void addGuiQuad(
            PoseStack poseStack,
            VertexConsumer consumer,
            int packedLight,
            int packedOverlay,
            float x0,
            float y0,
            float x1,
            float y1,
            float z
    ) {
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        addGuiVertex(consumer, pose, x0, y0, z, 0.0F, 1.0F, packedLight, packedOverlay);
        addGuiVertex(consumer, pose, x1, y0, z, 1.0F, 1.0F, packedLight, packedOverlay);
        addGuiVertex(consumer, pose, x1, y1, z, 1.0F, 0.0F, packedLight, packedOverlay);
        addGuiVertex(consumer, pose, x0, y1, z, 0.0F, 0.0F, packedLight, packedOverlay);
    }

    /**
     * Writes one vertex with its position transformed by pose, constant 255 components, the given
     * u and v, overlay and light, and the fixed triple (0, 0, 1).
     */
    private static void addGuiVertex(
            VertexConsumer consumer,
            Matrix4f pose,
            float x,
            float y,
            float z,
            float u,
            float v,
            int packedLight,
            int packedOverlay
    ) {
        consumer.m_252986_(pose, x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(packedOverlay)
                .m_85969_(packedLight)
                .m_5601_(0.0F, 0.0F, 1.0F)
                .m_5752_();
    }
}
