/*
 * Subscribes to the post-overlay render event on the client Forge bus; the handler body is empty,
 * so the event has no effect here.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class GasMaskHudEvents {
    private GasMaskHudEvents() {
    }

    @SubscribeEvent
    public static void onRenderHudPost(RenderGuiOverlayEvent.Post event) {
    }
}
