/*
 * Client side of the gas mask: pressing N asks the server to toggle the mask, and shouldRenderHud
 * tells HUD code when the mask view applies.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client;

import com.soldemex.poppyplaytimeprojectreawakening.item.GasMaskItem;
import com.soldemex.poppyplaytimeprojectreawakening.network.ModNetwork;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class GasMaskClientController {
    private GasMaskClientController() {}

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        // Only the initial press counts, so releases and key repeats from holding N send nothing.
        if (event.getAction() != GLFW.GLFW_PRESS || event.getKey() != GLFW.GLFW_KEY_N) return;
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // The key is ignored while minecraft.f_91080_ is set or when GasMaskItem.canToggle rejects
        // the player. sendToggleGasMask only sends the request, and nothing changes locally here.
        if (player != null && minecraft.f_91080_ == null && GasMaskItem.canToggle(player)) {
            ModNetwork.sendToggleGasMask();
        }
    }

    /**
     * True only for a non-null player wearing the mask, in first-person camera, with m_5833_
     * false.
     */
    public static boolean shouldRenderHud(LocalPlayer player) {
        Minecraft minecraft = Minecraft.m_91087_();
        return player != null && GasMaskItem.isWearing(player) && minecraft.f_91066_.m_92176_() == CameraType.FIRST_PERSON && !player.m_5833_();
    }
}
