package com.soldemex.poppyplaytimeprojectreawakening.client.screen;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import com.soldemex.poppyplaytimeprojectreawakening.TestSupport;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackRenderMode;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackRenderSettings;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** H17 settings screens, H18 title screen. */
class ScreensTest {
    private final Launcher game = TestSupport.game();
    private final Minecraft minecraft = Minecraft.m_91087_();

    @AfterEach
    void close() {
        minecraft.m_91152_(null);
        GrabpackRenderSettings.setRenderMode(GrabpackRenderMode.SIMPLE);
    }

    @Test
    void renderModeButtonCyclesSimpleAndRealAndSavesTheFile() throws Exception {
        GrabpackSettingsScreen.open(game.player);
        GrabpackSettingsScreen screen = assertInstanceOf(GrabpackSettingsScreen.class, minecraft.f_91080_);
        GrabpackRenderMode before = GrabpackRenderSettings.getRenderMode();
        ((Button) screen.widgets.get(0)).m_5691_();
        assertNotEquals(before, GrabpackRenderSettings.getRenderMode());
        Path file = FMLPaths.CONFIGDIR.get().resolve("poppyplaytimenew_grabpack_render.json");
        assertTrue(Files.readString(file).contains("\"renderMode\": \"" + GrabpackRenderSettings.getRenderMode().name().toLowerCase() + "\""));
        ((Button) minecraft.f_91080_.widgets.get(0)).m_5691_();
        assertEquals(before, GrabpackRenderSettings.getRenderMode(), "two presses come back");
    }

    @Test
    void theTitleScreenIsReplaced() {
        minecraft.m_91152_(new TitleScreen());
        assertInstanceOf(ReawakeningTitleScreen.class, minecraft.f_91080_);
    }
}
