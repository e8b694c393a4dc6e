/*
 * Draws a fixed card in the top-left corner of the screen with survival-mode status read from
 * HuggySurvivalClientState, once per rendered frame. onRenderHud gates on the crosshair overlay,
 * visibility and a present player; buildLines turns the level, lives and tick counters into
 * colored lines; drawHudCard sizes the card to the widest line and paints background, border and
 * text. The class keeps no state of its own, so every value is re-read each frame and the card
 * follows the state as soon as it changes.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge event bus for the client dist only, so its static handlers are picked up
 * by the annotation and never load on a dedicated server.
 */
@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class HuggySurvivalHudEvents {
    private static final int HUD_BG = 0xA010141A;
    private static final int HUD_BORDER = 0xCC9A2B2B;
    private static final int HUD_TEXT = 0xFFF7F1F1;
    private static final int HUD_SUBTEXT = 0xFFD8B6B6;

    private HuggySurvivalHudEvents() {
    }

    /**
     * LOWEST priority together with receiveCanceled makes this run after other handlers of the
     * same event, including when one of them has canceled it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onRenderHud(RenderGuiOverlayEvent.Pre event) {
        // Pre fires once for each overlay. Keying on the crosshair overlay draws the card once
        // per frame instead of once per overlay; it is drawn even when the grabpack HUD cancels
        // the crosshair, which skips its Post.
        if (event.getOverlay() != VanillaGuiOverlay.CROSSHAIR.type()) {
            return;
        }
        if (!HuggySurvivalClientState.isVisible()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return;
        }

        List<Line> lines = buildLines();
        if (lines.isEmpty()) {
            return;
        }

        drawHudCard(event.getGuiGraphics(), minecraft, lines);
    }

    private static List<Line> buildLines() {
        List<Line> lines = new ArrayList<>();
        lines.add(new Line(Component.m_237110_("hud.poppyplaytimenew.huggy_survival.level", HuggySurvivalClientState.getCurrentLevel()), HUD_TEXT));
        lines.add(new Line(Component.m_237110_("hud.poppyplaytimenew.huggy_survival.lives", HuggySurvivalClientState.getLives()), HUD_TEXT));

        // An active countdown replaces everything below it, so the card holds only level, lives
        // and countdown (three lines). Otherwise it gets four lines: the respawn delay or the
        // hunter notice, then the next-level timer.
        if (HuggySurvivalClientState.getCountdownTicks() > 0) {
            lines.add(new Line(Component.m_237110_("hud.poppyplaytimenew.huggy_survival.countdown", formatTicks(HuggySurvivalClientState.getCountdownTicks())), HUD_SUBTEXT));
            return lines;
        }

        if (HuggySurvivalClientState.getRespawnDelayTicks() > 0) {
            lines.add(new Line(Component.m_237110_("hud.poppyplaytimenew.huggy_survival.respawn", formatTicks(HuggySurvivalClientState.getRespawnDelayTicks())), HUD_SUBTEXT));
        } else {
            lines.add(new Line(Component.m_237115_("hud.poppyplaytimenew.huggy_survival.hunter_active"), HUD_SUBTEXT));
        }

        lines.add(new Line(Component.m_237110_("hud.poppyplaytimenew.huggy_survival.next_level", formatTicks(HuggySurvivalClientState.getLevelTimerTicks())), HUD_SUBTEXT));
        return lines;
    }

    private static void drawHudCard(GuiGraphics graphics, Minecraft minecraft, List<Line> lines) {
        int maxWidth = 0;
        for (Line line : lines) {
            maxWidth = Math.max(maxWidth, minecraft.f_91062_.m_92852_(line.text()));
        }

        int lineHeight = minecraft.f_91062_.f_92710_;
        // The width pads the widest line by 18 pixels and the height pads the stacked lines by 14.
        // With four lines and a line height of 9, the card is 4*9+14 = 50 pixels tall, with its
        // corner fixed at (8, 8).
        int boxWidth = maxWidth + 18;
        int boxHeight = lines.size() * lineHeight + 14;
        int x = 8;
        int y = 8;

        // The background is filled first and the four one-pixel border strips second, so the
        // border lies on top. Text comes last, inset by 8 and 7 and drawn without shadow.
        graphics.m_280509_(x, y, x + boxWidth, y + boxHeight, HUD_BG);
        graphics.m_280509_(x, y, x + boxWidth, y + 1, HUD_BORDER);
        graphics.m_280509_(x, y + boxHeight - 1, x + boxWidth, y + boxHeight, HUD_BORDER);
        graphics.m_280509_(x, y, x + 1, y + boxHeight, HUD_BORDER);
        graphics.m_280509_(x + boxWidth - 1, y, x + boxWidth, y + boxHeight, HUD_BORDER);

        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            graphics.m_280614_(minecraft.f_91062_, line.text(), x + 8, y + 7 + i * lineHeight, line.color(), false);
        }
    }

    /**
     * Converts ticks at 20 per second to "m:ss" and clamps negatives to zero. For example, 1250
     * ticks is 62 seconds and prints "1:02", and -5 prints "0:00".
     */
    private static String formatTicks(int ticks) {
        int seconds = Math.max(0, ticks) / 20;
        int minutes = seconds / 60;
        int remainingSeconds = seconds % 60;
        return String.format("%d:%02d", minutes, remainingSeconds);
    }

    /**
     * One card line and the color passed to the text draw call for it.
     */
    private record Line(Component text, int color) {
    }
}
