/*
 * Draws the gas mask item in two ways selected by display context. HEAD draws nothing; GUI and the
 * four hand contexts draw a flat, two-faced quad textured with GUI_TEXTURE; every other context
 * loads the glTF mesh on demand and draws it with TEXTURE. The mesh and the resource manager it
 * came from live in static fields shared by all calls, and ensureLoaded reloads when the manager
 * instance changes or the previous load failed. A single INSTANCE is created when the class is
 * first initialized.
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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public final class GasMaskItemRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Built from values read from the client instance at the moment the class is initialized.
     */
    public static final GasMaskItemRenderer INSTANCE = new GasMaskItemRenderer(
            Minecraft.m_91087_().m_167982_(),
            Minecraft.m_91087_().m_167973_()
    );

    /**
     * The mesh and TEXTURE serve the 3D path; GUI_TEXTURE serves only the flat sprite path.
     */
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath(
            "poppyplaytimenew", "models/entity/gas_mask_updated.gltf"
    );
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "poppyplaytimenew", "textures/entity/gas_mask_updated.png"
    );
    private static final ResourceLocation GUI_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "poppyplaytimenew", "textures/item/gas_mask.png"
    );

    /**
     * Null means not yet loaded or the last load threw; loadedFrom still records the manager that
     * was tried.
     */
    private static GltfMeshModel model;
    private static ResourceManager loadedFrom;

    private GasMaskItemRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet modelSet) {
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
        if (displayContext == ItemDisplayContext.HEAD) {
            // Nothing is drawn in the head display context.
            return;
        }
        // The sprite path returns before ensureLoaded, so the glTF file is never read while only
        // GUI and hand contexts are drawn.
        if (useFlatItemSprite(displayContext)) {
            renderGuiSprite(stack, displayContext, poseStack, buffer, packedLight, packedOverlay);
            return;
        }

        ensureLoaded(Minecraft.m_91087_().m_91098_());
        // Reached after a failed load; nothing is drawn in the remaining contexts.
        if (model == null) {
            return;
        }

        poseStack.m_85836_();
        // The context transform comes first, so the fixed offset and the scale of (1, -1, -1) that
        // follow act inside it; the two negative factors mirror the mesh along Y and Z.
        applyDisplayContextTransform(displayContext, poseStack);
        poseStack.m_252880_(0.5F, 0.64F, 0.52F);
        poseStack.m_85841_(1.0F, -1.0F, -1.0F);
        // The consumer uses TEXTURE, with the boolean argument taken from the stack.
        VertexConsumer consumer = ItemRenderer.m_115222_(
                buffer,
                RenderType.m_110458_(TEXTURE),
                false,
                stack.m_41790_()
        );
        // Passes the caller's packedOverlay through, while the GUI sprite path also uses the
        // caller's value.
        model.render(poseStack, consumer, packedLight, packedOverlay);
        poseStack.m_85849_();
    }

    /**
     * True for exactly five contexts: GUI plus both first-person and both third-person hands.
     */
    private static boolean useFlatItemSprite(ItemDisplayContext displayContext) {
        return displayContext == ItemDisplayContext.GUI
                || displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || displayContext == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                || displayContext == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
    }

    /**
     * Used for the hand contexts as well as the GUI, despite the name.
     */
    private static void renderGuiSprite(
            ItemStack stack,
            ItemDisplayContext displayContext,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            int packedOverlay
    ) {
        VertexConsumer consumer = ItemRenderer.m_115222_(
                buffer,
                RenderType.m_110458_(GUI_TEXTURE),
                false,
                stack.m_41790_()
        );
        poseStack.m_85836_();
        applyFlatSpriteTransform(displayContext, poseStack);
        poseStack.m_252880_(0.5F, 0.5F, 0.5F);
        poseStack.m_85841_(0.9F, -0.9F, 0.9F);
        // A unit square centred on the origin, whose faces sit 0.03125 in front of and behind it;
        // after the 0.9 scale the square is 0.9 wide and the faces are 0.028125 from the centre
        // plane, 0.05625 apart.
        addGuiQuad(poseStack, consumer, packedLight, packedOverlay, -0.5F, -0.5F, 0.5F, 0.5F, 0.03125F);
        poseStack.m_85849_();
    }

    private static void applyFlatSpriteTransform(ItemDisplayContext displayContext, PoseStack poseStack) {
        // side is -1 for left-hand contexts, mirroring the hand offsets and Y angles: third-person
        // left gives an X offset of 0.07 * -1 = -0.07 and a Y angle of -62 * -1 = 62 degrees.
        boolean left = displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
        float side = left ? -1.0F : 1.0F;
        switch (displayContext) {
            case THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND -> {
                poseStack.m_252880_(0.07F * side, 0.05F, -0.02F);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(-62.0F * side));
                poseStack.m_252781_(Axis.f_252529_.m_252977_(10.0F));
                poseStack.m_85841_(0.8F, 0.8F, 0.8F);
            }
            case FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND -> {
                poseStack.m_252880_(0.02F * side, 0.04F, 0.02F);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(-18.0F * side));
                poseStack.m_252781_(Axis.f_252529_.m_252977_(4.0F));
                poseStack.m_85841_(0.92F, 0.92F, 0.92F);
            }
            // GUI and any other context get no extra transform.
            default -> {
            }
        }
    }

    /**
     * Emits eight vertices: a front face at +z and a back face at -z listing the same corners in
     * reverse order, so the two faces wind opposite ways. u follows x, from 0 at x0 to 1 at x1,
     * and v runs from 1 at y0 to 0 at y1.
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
        // The current pose matrix is read once and used for all eight vertices.
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        addGuiVertex(consumer, pose, x0, y0, z, 0.0F, 1.0F, packedLight, packedOverlay);
        addGuiVertex(consumer, pose, x1, y0, z, 1.0F, 1.0F, packedLight, packedOverlay);
        addGuiVertex(consumer, pose, x1, y1, z, 1.0F, 0.0F, packedLight, packedOverlay);
        addGuiVertex(consumer, pose, x0, y1, z, 0.0F, 0.0F, packedLight, packedOverlay);
        addGuiVertex(consumer, pose, x0, y1, -z, 0.0F, 0.0F, packedLight, packedOverlay);
        addGuiVertex(consumer, pose, x1, y1, -z, 1.0F, 0.0F, packedLight, packedOverlay);
        addGuiVertex(consumer, pose, x1, y0, -z, 1.0F, 1.0F, packedLight, packedOverlay);
        addGuiVertex(consumer, pose, x0, y0, -z, 0.0F, 1.0F, packedLight, packedOverlay);
    }

    /**
     * Writes one vertex with its position transformed by pose, constant 255 components, the given
     * u and v, overlay and light, and the fixed triple (0, 0, 1) for every vertex, including those
     * on the back face.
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

    /**
     * Applies a per-context offset, rotations and a uniform scale before the mesh's own offset.
     * Hand cases share one set of numbers and are mirrored by side.
     */
    private static void applyDisplayContextTransform(ItemDisplayContext displayContext, PoseStack poseStack) {
        boolean leftHand = displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
        float side = leftHand ? -1.0F : 1.0F;
        switch (displayContext) {
            case THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND -> {
                poseStack.m_252880_(0.05F * side, -0.08F, -0.02F);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(-18.0F * side));
                poseStack.m_252781_(Axis.f_252529_.m_252977_(-14.0F));
                poseStack.m_252781_(Axis.f_252403_.m_252977_(4.0F * side));
                poseStack.m_85841_(0.56F, 0.56F, 0.56F);
            }
            case FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND -> {
                poseStack.m_252880_(0.02F * side, -0.14F, 0.03F);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(-8.0F * side));
                poseStack.m_252781_(Axis.f_252529_.m_252977_(-9.0F));
                poseStack.m_252781_(Axis.f_252403_.m_252977_(2.5F * side));
                poseStack.m_85841_(0.62F, 0.62F, 0.62F);
            }
            // Lowers the mesh by 0.18, turns it 18 degrees about Y and halves its size.
            case GROUND -> {
                poseStack.m_252880_(0.0F, -0.18F, 0.0F);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(18.0F));
                poseStack.m_85841_(0.5F, 0.5F, 0.5F);
            }
            // A 180 degree turn about Y, with the mesh scaled to 0.6.
            case FIXED -> {
                poseStack.m_252880_(0.0F, -0.14F, -0.01F);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
                poseStack.m_85841_(0.6F, 0.6F, 0.6F);
            }
            case GUI -> {
                poseStack.m_252880_(0.0F, -0.04F, -0.02F);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(16.0F));
                poseStack.m_252781_(Axis.f_252529_.m_252977_(-5.0F));
                poseStack.m_85841_(0.24F, 0.24F, 0.24F);
            }
            // Contexts without a case keep the pose unchanged.
            default -> {
            }
        }
    }

    /**
     * Returns at once only when the manager is the same instance as before and a model is held;
     * after a failure model stays null, so every later render call retries and logs again.
     */
    private static void ensureLoaded(ResourceManager resourceManager) {
        if (resourceManager == loadedFrom && model != null) {
            return;
        }
        // The manager is recorded before the attempt, so it is set even when loading throws.
        loadedFrom = resourceManager;
        try {
            // Load options are height 0.92, the limit 50000, no animation profile and false.
            model = GltfMeshModel.load(
                    resourceManager,
                    MODEL,
                    new GltfMeshModel.LoadOptions(
                            0.92F,
                            50000,
                            GltfMeshModel.AnimationProfile.NONE,
                            false
                    )
            );
        } catch (IOException exception) {
            PoppyPlaytimeProjectReawakeningMod.LOGGER.error("Failed to load gas mask model {}", MODEL, exception);
            // Clears any mesh from an earlier manager so that a stale mesh is never drawn after a
            // failed reload.
            model = null;
        }
    }
}
