/*
 * Listens on the client and, whenever a standard title screen is about to open, swaps in
 * ReawakeningTitleScreen instead.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.screen;

import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ReawakeningTitleScreenEvents {
    private ReawakeningTitleScreenEvents() {
    }

    @SubscribeEvent
    public static void replaceTitleScreen(ScreenEvent.Opening event) {
        // Every screen that opens passes through here; any screen other than the standard title
        // screen is left unchanged.
        if (event.getScreen() instanceof TitleScreen && !(event.getScreen() instanceof ReawakeningTitleScreen)) {
            event.setNewScreen(new ReawakeningTitleScreen());
        }
    }
}
