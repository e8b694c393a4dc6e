/*
 * Tests the mod's settings screens and its title-screen replacement against the running game from
 * TestSupport.game(), reading the shared Minecraft instance's f_91080_ to see which screen is
 * open. Each settings test opens a screen, either directly or through an in-world action. It then
 * calls m_5691_ on a Button taken by index from the screen's widgets list. Finally it checks the
 * state that call should change: the grabpack render mode and its JSON config file, the hand
 * scanner block entity's auto-close settings, or a Huggy survival game rule. The in-world tests
 * change the shared player and level, so their last steps put the game mode, position, held item
 * and game rule back, and close() resets the client and the render mode.
 */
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
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.HandScannerBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;
import com.soldemex.poppyplaytimeprojectreawakening.server.ModGameRules;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** Settings screens and the title screen. */
class ScreensTest {
    /**
     * Game handle from TestSupport; the player and levels these tests change live in it, so each
     * change has to be undone before a test ends.
     */
    private final Launcher game = TestSupport.game();
    private final Minecraft minecraft = Minecraft.m_91087_();

    @AfterEach
    void close() {
        // Runs after each test; m_91152_ is called with null and the render mode goes back to
        // SIMPLE, so a mode cycled by one test does not carry into the next.
        minecraft.m_91152_(null);
        GrabpackRenderSettings.setRenderMode(GrabpackRenderMode.SIMPLE);
    }

    @Test
    void renderModeButtonCyclesSimpleAndRealAndSavesTheFile() throws Exception {
        GrabpackSettingsScreen.open(game.player);
        // assertInstanceOf both checks that open left a GrabpackSettingsScreen in f_91080_ and
        // returns it already cast.
        GrabpackSettingsScreen screen = assertInstanceOf(GrabpackSettingsScreen.class, minecraft.f_91080_);
        // The mode before the click is recorded rather than assumed to be SIMPLE, so the test
        // holds whatever mode was current.
        GrabpackRenderMode before = GrabpackRenderSettings.getRenderMode();
        ((Button) screen.widgets.get(0)).m_5691_();
        assertNotEquals(before, GrabpackRenderSettings.getRenderMode());
        // The config file is read straight after the click with no tick, so the new mode must
        // already be on disk; the name is lowercased, so SIMPLE appears as "simple".
        Path file = FMLPaths.CONFIGDIR.get().resolve("poppyplaytimenew_grabpack_render.json");
        assertTrue(Files.readString(file).contains("\"renderMode\": \"" + GrabpackRenderSettings.getRenderMode().name().toLowerCase() + "\""));
        ((Button) minecraft.f_91080_.widgets.get(0)).m_5691_();
        assertEquals(before, GrabpackRenderSettings.getRenderMode(), "two presses come back");
    }

    @Test
    void theTitleScreenIsReplaced() {
        // No tick runs between setting a plain TitleScreen and the check, so the swap to
        // ReawakeningTitleScreen has to happen inside the m_91152_ call itself.
        minecraft.m_91152_(new TitleScreen());
        assertInstanceOf(ReawakeningTitleScreen.class, minecraft.f_91080_);
    }

    @Test
    void handScannerScreenOpensOnCreativeUseAndItsButtonsSetTheServersScanner() {
        BlockPos pos = TestSupport.area();
        // The scanner is placed two blocks along z from the area, by using its item against
        // scannerPos.m_7495_() on the UP face, so the new block ends up at scannerPos.
        BlockPos scannerPos = pos.m_7918_(0, 0, 2);
        ItemStack item = new ItemStack(ModBlocks.HAND_SCANNER_BLUE_ITEM.get());
        item.m_41720_().m_6225_(new UseOnContext(game.level, game.player, InteractionHand.MAIN_HAND, item,
                new BlockHitResult(Vec3.m_82512_(scannerPos.m_7495_()).m_82520_(0, 0.5, 0), Direction.UP, scannerPos.m_7495_(), false)));
        // This is the server-side block entity; the asserts below read it directly, which proves
        // the screen's buttons reached the server.
        HandScannerBlockEntity scanner = (HandScannerBlockEntity) game.level.m_7702_(scannerPos);
        game.player.m_7678_(pos.m_123341_() + 0.5, 64, pos.m_123343_() + 0.5, 0.0F, 0.0F);
        game.player.setGameMode(GameType.CREATIVE);
        // One client tick after moving the player and setting creative, before the client
        // interacts with the scanner.
        game.client.tick(1);
        // Current values are captured so the checks are relative: the toggle must invert enabled,
        // and the third button must add to delay.
        boolean enabled = scanner.isAutoCloseEnabled();
        int delay = scanner.getAutoCloseDelayTicks();
        var client = game.client.player;
        // The server level's block state is used with the client's level and player, so this is
        // the client-side interaction that must open the settings screen.
        game.level.m_8055_(scannerPos).m_60664_(game.client.level, client, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(scannerPos), Direction.NORTH, scannerPos, false));
        HandScannerSettingsScreen screen = assertInstanceOf(HandScannerSettingsScreen.class, minecraft.f_91080_);
        ((Button) screen.widgets.get(0)).m_5691_();
        assertEquals(!enabled, scanner.isAutoCloseEnabled(), "the toggle reached the server's scanner");
        ((Button) screen.widgets.get(2)).m_5691_();
        assertEquals(delay + 20, scanner.getAutoCloseDelayTicks(), "+ 1s adds 20 ticks on the server");
        // Puts the player back in survival at (0.5, 64, 0.5) and ticks the client, so the next
        // test starts from that state.
        game.player.setGameMode(GameType.SURVIVAL);
        game.player.m_7678_(0.5, 64.0, 0.5, 0.0F, 0.0F);
        game.client.tick(1);
    }

    @Test
    void eventToolOpensTheHuggySurvivalScreenThroughTheServerAndItsButtonsSetTheGameRules() {
        game.player.setGameMode(GameType.CREATIVE);
        game.player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.EVENT_TOOL.get()));
        game.client.tick(1);
        // The lives rule is read before the click, so the test can check a single step and write
        // the old value back afterwards.
        int lives = game.level.m_46469_().m_46215_(ModGameRules.HUGGY_SURVIVAL_LIVES);
        // Called with the client level and player; no tick runs before the next check, so the
        // server's reply has to open the screen within this call.
        ModItems.EVENT_TOOL.get().m_7203_(game.client.level, game.client.player, InteractionHand.MAIN_HAND);
        HuggySurvivalSettingsScreen screen = assertInstanceOf(HuggySurvivalSettingsScreen.class, minecraft.f_91080_,
                "the server's answer opened the screen");
        ((Button) screen.widgets.get(4)).m_5691_();
        // The fifth widget is the lives stepper; one click must raise the rule by exactly one.
        assertEquals(lives + 1, game.level.m_46469_().m_46215_(ModGameRules.HUGGY_SURVIVAL_LIVES), "the lives stepper set the server's game rule");
        // Writes the old value back through the server, because the game rule stays set in the
        // level that later tests use.
        game.level.m_46469_().m_46170_(ModGameRules.HUGGY_SURVIVAL_LIVES).m_151489_(lives, game.server);
        // Empties the main hand, returns the player to survival and ticks the client, so no event
        // tool or creative mode carries into the next test.
        game.player.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        game.player.setGameMode(GameType.SURVIVAL);
        game.client.tick(1);
    }
}
