// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package com.mojang.realmsclient;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class RealmsMainScreen extends Screen {
    public final Screen lastScreen;

    public RealmsMainScreen(Screen lastScreen) {
        super(Component.m_237115_("mco.title"));
        this.lastScreen = lastScreen;
    }
}
