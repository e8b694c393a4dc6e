/*
 * Renders AbstractGrabpackPlayerEntity with a player model and one fixed texture. It adds a layer
 * that draws the chest-slot stack as a mounted grabpack through
 * GrabpackItemRenderer.renderMountedGrabpack. The layer starts from one part of the parent model's
 * transform, then adds a bob driven by limb swing and a fixed tilt. It pushes and pops its own
 * pose so the model's pose is left as it was.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render;

import com.soldemex.poppyplaytimeprojectreawakening.client.render.item.GrabpackItemRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.entity.AbstractGrabpackPlayerEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public final class GrabpackPlayerRenderer extends HumanoidMobRenderer<AbstractGrabpackPlayerEntity, PlayerModel<AbstractGrabpackPlayerEntity>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "poppyplaytimenew",
            "textures/entity/player_style.png"
    );

    public GrabpackPlayerRenderer(EntityRendererProvider.Context context) {
        // The false argument picks the non-slim player model, and 0.5 is the shadow radius.
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.5F);
        m_115326_(new GrabpackBackpackLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(AbstractGrabpackPlayerEntity entity) {
        return TEXTURE;
    }

    private static final class GrabpackBackpackLayer extends RenderLayer<AbstractGrabpackPlayerEntity, PlayerModel<AbstractGrabpackPlayerEntity>> {
        private GrabpackBackpackLayer(GrabpackPlayerRenderer renderer) {
            super(renderer);
        }

        @Override
        public void m_6494_(
                PoseStack poseStack,
                MultiBufferSource buffer,
                int packedLight,
                AbstractGrabpackPlayerEntity entity,
                float limbSwing,
                float limbSwingAmount,
                float partialTick,
                float ageInTicks,
                float netHeadYaw,
                float headPitch) {
            ItemStack chest = entity.m_6844_(EquipmentSlot.CHEST);
            if (chest.m_41619_()) {
                return;
            }
            // The push here pairs with the pop at the end, so the translations below do not reach
            // other layers.
            poseStack.m_85836_();
            // Starting from the model part's own transform lets the pack follow that part's
            // animation.
            this.m_117386_().f_102810_.m_104299_(poseStack);
            // A boolean entity flag lowers the pack by 0.03.
            double crouchOffset = entity.m_6047_() ? -0.03D : 0.0D;
            // lift is scaled by limbSwingAmount, so it is 0 while the entity stands still.
            float lift = Mth.m_14089_(limbSwing * 0.4F) * limbSwingAmount;
            // At rest and not lowered the offset is (0, 0.88, 0.06). With limbSwingAmount 1 and
            // lift 1 it becomes (0, 0.888, 0.054).
            poseStack.m_85837_(0.0D, 0.88D + crouchOffset + lift * 0.008F, 0.06D - limbSwingAmount * 0.006F);
            // First a half turn, then a forward tilt of 4 degrees plus 0.75 degrees per unit of
            // lift.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(4.0F + lift * 0.75F));
            poseStack.m_85841_(1.0F, 1.0F, 1.0F);

            GrabpackItemRenderer.renderMountedGrabpack(
                    chest,
                    poseStack,
                    buffer,
                    packedLight,
                    OverlayTexture.f_118083_,
                    entity.isCreativeVariant() || chest.m_41790_(),
                    false
            );
            poseStack.m_85849_();
        }
    }
}
