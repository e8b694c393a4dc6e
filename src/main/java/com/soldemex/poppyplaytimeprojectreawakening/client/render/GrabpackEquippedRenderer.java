/*
 * Draws the grabpack's active hands in world space after the local player has been rendered, when
 * that player's chest slot holds a grabpack and two further player checks pass. The hook is a
 * handler on the Forge client event bus for the post-render player event. It passes the chest
 * item's left and right modules and the client controller's per-side render states to
 * GrabpackFirstPersonRenderer.renderEntityActiveHandsInWorld. The pose is pushed and shifted
 * before that call and popped after it, so the player's render pose comes back unchanged.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render;

import com.soldemex.poppyplaytimeprojectreawakening.client.GrabpackClientController;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class GrabpackEquippedRenderer {
    private GrabpackEquippedRenderer() {
    }

    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        Player player = event.getEntity();
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        if (!GrabpackData.isGrabpack(chest) || player.m_5833_() || player.m_20145_()) {
            return;
        }
        // The controller's hand states are the local player's; other players' hands are drawn by
        // renderRemoteGrabpackVisuals.
        if (player != Minecraft.m_91087_().f_91074_) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource buffer = event.getMultiBufferSource();
        float partialTick = event.getPartialTick();

        // The pose stands at the player while the hands are placed by world coordinates, so it is
        // moved back by the player's interpolated position first.
        Vec3 playerPos = player.m_20318_(partialTick);
        poseStack.m_85836_();
        poseStack.m_85837_(-playerPos.f_82479_, -playerPos.f_82480_, -playerPos.f_82481_);
        GrabpackFirstPersonRenderer.renderEntityActiveHandsInWorld(
                player,
                poseStack,
                buffer,
                partialTick,
                GrabpackData.getLeftModule(chest).orElse(null),
                GrabpackData.getRightModule(chest).orElse(null),
                GrabpackClientController.getSideRenderState(false),
                GrabpackClientController.getSideRenderState(true)
        );
        // This pop matches the push above and must follow the hand call, or the offset would leak
        // into later rendering.
        poseStack.m_85849_();
    }
}
