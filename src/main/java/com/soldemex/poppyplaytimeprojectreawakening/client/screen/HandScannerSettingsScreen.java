/*
 * Edits the auto-close settings of one hand scanner block at a given position. It is opened with
 * the block entity's current values, keeps its own copy, and after every change sends the complete
 * set to the server through ModNetwork.sendScannerSettings; the block entity is not read again.
 * The delay is stored in ticks, changed in 20-tick steps, and shown in seconds.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.screen;

import com.soldemex.poppyplaytimeprojectreawakening.blockentity.HandScannerBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.network.ModNetwork;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public final class HandScannerSettingsScreen extends Screen {
    private final BlockPos scannerPos;
    private boolean autoCloseEnabled;
    private int autoCloseDelayTicks;

    private HandScannerSettingsScreen(BlockPos scannerPos, boolean autoCloseEnabled, int autoCloseDelayTicks) {
        super(Component.m_237115_("screen.poppyplaytimenew.hand_scanner_settings.title"));
        this.scannerPos = scannerPos.m_7949_();
        this.autoCloseEnabled = autoCloseEnabled;
        this.autoCloseDelayTicks = autoCloseDelayTicks;
    }

    public static void open(BlockPos scannerPos, HandScannerBlockEntity scanner) {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_91152_(new HandScannerSettingsScreen(
                scannerPos,
                scanner.isAutoCloseEnabled(),
                scanner.getAutoCloseDelayTicks()
        ));
    }

    @Override
    protected void m_7856_() {
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;

        // The toggle replaces its own label in place instead of rebuilding the screen, then sends
        // the new state.
        this.m_142416_(Button.m_253074_(toggleLabel(), button -> {
                    autoCloseEnabled = !autoCloseEnabled;
                    button.m_93666_(toggleLabel());
                    syncSettings();
                })
                .m_252987_(centerX - 100, centerY - 34, 200, 20)
                .m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("- 1s"), button -> {
                    // Keeps the delay between 20 and 1200 ticks. For example, 30 − 20 = 10 is
                    // raised to 20, and 1190 + 20 = 1210 is cut to 1200. A starting value outside
                    // that range is pulled into it on the first click.
                    autoCloseDelayTicks = Math.max(20, autoCloseDelayTicks - 20);
                    syncSettings();
                    this.m_232761_();
                })
                .m_252987_(centerX - 100, centerY - 4, 60, 20)
                .m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("+ 1s"), button -> {
                    autoCloseDelayTicks = Math.min(20 * 60, autoCloseDelayTicks + 20);
                    syncSettings();
                    this.m_232761_();
                })
                .m_252987_(centerX + 40, centerY - 4, 60, 20)
                .m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), button -> this.m_7379_())
                .m_252987_(centerX - 100, centerY + 44, 200, 20)
                .m_253136_());
    }

    private Component toggleLabel() {
        return Component.m_237115_(autoCloseEnabled
                ? "screen.poppyplaytimenew.hand_scanner_settings.auto_close_on"
                : "screen.poppyplaytimenew.hand_scanner_settings.auto_close_off");
    }

    /**
     * Every call sends the position and both values, so each message is a full snapshot rather
     * than a single change.
     */
    private void syncSettings() {
        ModNetwork.sendScannerSettings(scannerPos, autoCloseEnabled, autoCloseDelayTicks);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, centerX, centerY - 64, 0xFFFFFF);
        guiGraphics.m_280653_(
                this.f_96547_,
                Component.m_237110_(
                        "screen.poppyplaytimenew.hand_scanner_settings.delay",
                        String.format(Locale.ROOT, "%.1f", autoCloseDelayTicks / 20.0D)
                ),
                centerX,
                centerY + 4,
                0xD0D0D0
        );
        guiGraphics.m_280653_(
                this.f_96547_,
                Component.m_237115_("screen.poppyplaytimenew.hand_scanner_settings.hint"),
                centerX,
                centerY + 24,
                0xA0A0A0
        );
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
