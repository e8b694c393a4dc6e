/*
 * Adds a player render layer that draws a chest-slot grabpack as a backpack fixed to the body
 * part. A sway and a lift, taken from the walk phase and movement strength, nudge its offset, yaw,
 * pitch and roll, and crouching swaps in its own height and pitch. The posed stack is then handed
 * to GrabpackItemRenderer.renderMountedGrabpack.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render;

import com.soldemex.poppyplaytimeprojectreawakening.client.render.item.GrabpackItemRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public final class GrabpackBackpackLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * These offsets are in the body part's frame. The crouch values are added to the base ones, so
     * crouching gives Y 0.74 and Z stays 0.06.
     */
    private static final double BACKPACK_Y_OFFSET = 0.76D;
    private static final double BACKPACK_Z_OFFSET = 0.06D;
    private static final double BACKPACK_CROUCH_Y_OFFSET = -0.02D;
    private static final double BACKPACK_CROUCH_Z_OFFSET = 0.0D;
    private static final float BACKPACK_PITCH = 5.5F;
    private static final float BACKPACK_CROUCH_PITCH = 12.5F;
    private static final float BACKPACK_SCALE = 1.18F;

    public GrabpackBackpackLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            AbstractClientPlayer player,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch
    ) {
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        // Only a grabpack in the chest slot is drawn; spectators and invisible players are
        // skipped.
        if (!GrabpackData.isGrabpack(chest) || player.m_5833_() || player.m_20145_()) {
            return;
        }
        // Skips the local player in first-person view, matching the gas mask renderer.
        if (player == Minecraft.m_91087_().f_91074_ && Minecraft.m_91087_().f_91066_.m_92176_().m_90612_()) {
            return;
        }

        boolean crouching = player.m_6047_();
        // Interpolated between two stored entity values by partialTick, so the sway stays smooth
        // at any frame rate.
        float walkPhase = Mth.m_14179_(partialTick, player.f_19867_, player.f_19787_);
        // The velocity length is multiplied by 5 and clamped to the range 0 to 1. A value of 0.1
        // gives 0.5, and 0.2 or more gives full strength. Standing still gives 0, which removes
        // all sway and lift.
        float moveStrength = Mth.m_14036_((float) player.m_20184_().m_165924_() * 5.0F, 0.0F, 1.0F);
        // Sway is the sine of 0.9 times the phase, and lift is the cosine at half that rate, both
        // scaled by moveStrength. At phase 2 with full strength, sway is sin(1.8), about 0.97, and
        // lift is cos(0.9), about 0.62.
        float sway = Mth.m_14031_(walkPhase * 0.9F) * moveStrength;
        float lift = Mth.m_14089_(walkPhase * 0.45F) * moveStrength;

        poseStack.m_85836_();
        // Moves into the body part's frame so the backpack follows the body's rotation and lean.
        m_117386_().f_102810_.m_104299_(poseStack);
        // Lift raises the backpack by at most 0.01, and full movement pulls Z in by 0.01. With
        // lift 0.62 the Y offset is 0.76 plus 0.0062.
        poseStack.m_85837_(
                0.0D,
                BACKPACK_Y_OFFSET + (crouching ? BACKPACK_CROUCH_Y_OFFSET : 0.0D) + (lift * 0.01F),
                BACKPACK_Z_OFFSET + (crouching ? BACKPACK_CROUCH_Z_OFFSET : 0.0D) - (moveStrength * 0.01F)
        );
        // The backpack is turned 180 degrees plus up to 1.8 degrees of sway. Pitch is 5.5 degrees,
        // or 12.5 when crouching, plus up to 1.1 degrees of lift, and roll is up to 1.9 degrees of
        // sway.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F + (sway * 1.8F)));
        poseStack.m_252781_(Axis.f_252529_.m_252977_((crouching ? BACKPACK_CROUCH_PITCH : BACKPACK_PITCH) + (lift * 1.1F)));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(sway * 1.9F));
        poseStack.m_85841_(BACKPACK_SCALE, BACKPACK_SCALE, BACKPACK_SCALE);
        GrabpackItemRenderer.renderMountedGrabpack(
                chest,
                poseStack,
                buffer,
                packedLight,
                OverlayTexture.f_118083_,
                chest.m_41790_(),
                false
        );
        poseStack.m_85849_();
    }
}
