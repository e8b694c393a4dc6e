/*
 * Draws a gas mask on players who wear one, from the client-side player render post event. It
 * rebuilds the player model's frame and the head's transform, then draws a lazily built
 * GasMaskModel with one fixed texture. Non-wearers, invisible players, spectators and the local
 * player in first person are skipped.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render;

import com.soldemex.poppyplaytimeprojectreawakening.client.model.GasMaskModel;
import com.soldemex.poppyplaytimeprojectreawakening.item.GasMaskItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class GasMaskEquippedRenderer {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/entity/gas_mask_updated.png");

    /**
     * Built on the first frame that needs it and reused by every later call.
     */
    private static GasMaskModel<LivingEntity> model;

    private GasMaskEquippedRenderer() {
    }

    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        Player player = event.getEntity();
        Minecraft minecraft = Minecraft.m_91087_();
        // Returns before any pose work for non-wearers, invisible players and spectators.
        if (!GasMaskItem.isWearing(player) || player.m_20145_() || player.m_5833_()) {
            return;
        }
        // The local player in first-person view gets no mask, so it does not cover the camera.
        if (player == minecraft.f_91074_ && minecraft.f_91066_.m_92176_().m_90612_()) {
            return;
        }

        ensureLoaded();
        if (model == null) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource bufferSource = event.getMultiBufferSource();
        poseStack.m_85836_();
        // Post comes after the player renderer has left its model frame, so that frame (body turn,
        // flip, the player renderer's 0.9375 scale, 1.501 down) is set up again before the head's
        // transform.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - Mth.m_14189_(event.getPartialTick(), player.f_20884_, player.f_20883_)));
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        poseStack.m_85841_(0.9375F, 0.9375F, 0.9375F);
        poseStack.m_85837_(0.0D, -1.501D, 0.0D);
        // Applies the head part's own rotation and position, so the mask turns and nods with the
        // head.
        event.getRenderer().m_7200_().f_102808_.m_104299_(poseStack);
        // This shift and the 1.03 scale are applied inside the head's frame, so they follow every
        // head rotation.
        poseStack.m_85837_(0.0D, -0.02D, -0.055D);
        poseStack.m_85841_(1.03F, 1.03F, 1.03F);

        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110458_(TEXTURE));
        // The four 1.0 values draw the model untinted and fully opaque.
        model.m_7695_(poseStack, consumer, event.getPackedLight(), OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        poseStack.m_85849_();
    }

    /**
     * Does nothing once the model is set; otherwise it builds the mask from the part baked for
     * GasMaskModel.LAYER_LOCATION.
     */
    private static void ensureLoaded() {
        if (model != null) {
            return;
        }
        model = new GasMaskModel<>(Minecraft.m_91087_().m_167973_().m_171103_(GasMaskModel.LAYER_LOCATION));
    }
}
