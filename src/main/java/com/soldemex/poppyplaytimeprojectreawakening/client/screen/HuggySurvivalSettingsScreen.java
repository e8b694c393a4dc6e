/*
 * Edits the survival event settings from a menu and pushes them to the server as soon as they
 * change. The static open call turns a numeric difficulty id into a HuggySurvivalDifficulty, and
 * each button handler changes one field, calls syncSettings, and then rebuilds the widgets so the
 * labels show the new value. The last three constructor values (runtime flag, countdown and
 * current level) are never sent back; they only feed the status line drawn in render.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.screen;

import com.soldemex.poppyplaytimeprojectreawakening.network.ModNetwork;
import com.soldemex.poppyplaytimeprojectreawakening.server.HuggySurvivalDifficulty;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class HuggySurvivalSettingsScreen extends Screen {
    private boolean enabled;
    private HuggySurvivalDifficulty difficulty;
    private int lives;
    private int initialLevel;
    private int maxLevel;
    private boolean stopOnDragonDeath;
    private boolean naturalSpawn;
    private boolean canBreakWalls;
    private int breakAggression;
    /**
     * Snapshot of the running event as passed to open; this screen never changes it, so the status
     * line stays fixed until the screen is opened again.
     */
    private boolean runtimeActive;
    private int countdownTicks;
    private int currentLevel;

    private HuggySurvivalSettingsScreen(boolean enabled, HuggySurvivalDifficulty difficulty, int lives, int initialLevel, int maxLevel, boolean stopOnDragonDeath, boolean naturalSpawn, boolean canBreakWalls, int breakAggression, boolean runtimeActive, int countdownTicks, int currentLevel) {
        super(Component.m_237115_("screen.poppyplaytimenew.event_tool.title"));
        this.enabled = enabled;
        this.difficulty = difficulty;
        this.lives = lives;
        this.initialLevel = initialLevel;
        this.maxLevel = maxLevel;
        this.stopOnDragonDeath = stopOnDragonDeath;
        this.naturalSpawn = naturalSpawn;
        this.canBreakWalls = canBreakWalls;
        this.breakAggression = breakAggression;
        this.runtimeActive = runtimeActive;
        this.countdownTicks = countdownTicks;
        this.currentLevel = currentLevel;
    }

    public static void open(boolean enabled, int difficultyId, int lives, int initialLevel, int maxLevel, boolean stopOnDragonDeath, boolean naturalSpawn, boolean canBreakWalls, int breakAggression, boolean runtimeActive, int countdownTicks, int currentLevel) {
        // Replaces whatever screen is showing.
        Minecraft.m_91087_().m_91152_(new HuggySurvivalSettingsScreen(enabled, HuggySurvivalDifficulty.fromId(difficultyId), lives, initialLevel, maxLevel, stopOnDragonDeath, naturalSpawn, canBreakWalls, breakAggression, runtimeActive, countdownTicks, currentLevel));
    }

    /**
     * Clears all widgets before laying them out again, which is what lets handlers rebuild to
     * refresh labels. Rows start 112 px above the vertical centre and sit 24 or 28 px apart, each
     * 220 px wide and centred.
     */
    protected void m_7856_() {
        int centerX = this.f_96543_ / 2;
        int top = this.f_96544_ / 2 - 112;
        m_169413_();
        m_142416_(Button.m_253074_(toggleLabel("screen.poppyplaytimenew.event_tool.enabled", enabled), button -> {
            enabled = !enabled;
            syncSettings();
            m_232761_();
        }).m_252987_(centerX - 110, top, 220, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_(difficulty.getTranslationKey()), button -> {
            difficulty = difficulty.next();
            syncSettings();
            m_232761_();
        }).m_252987_(centerX - 110, top + 24, 220, 20).m_253136_());
        addStepper(centerX, top + 52, Component.m_237110_("screen.poppyplaytimenew.event_tool.lives", lives), () -> {
            // Lives stay within 1 to 10; clicking at a limit still sends the unchanged value.
            lives = Math.max(1, lives - 1);
            syncSettings();
        }, () -> {
            lives = Math.min(10, lives + 1);
            syncSettings();
        });
        addStepper(centerX, top + 80, Component.m_237110_("screen.poppyplaytimenew.event_tool.initial_level", initialLevel), () -> {
            // Rule kept by the level steppers: 1 <= initialLevel <= maxLevel <= 20. Lowering the
            // initial level also raises maxLevel up to it, so values received out of order are
            // repaired on the first click.
            initialLevel = Math.max(1, initialLevel - 1);
            maxLevel = Math.max(maxLevel, initialLevel);
            syncSettings();
        }, () -> {
            // Capped by maxLevel, not by 20. With initial 5 and max 5, a click gives min(5, 6) =
            // 5, so nothing changes.
            initialLevel = Math.min(maxLevel, initialLevel + 1);
            syncSettings();
        });
        addStepper(centerX, top + 108, Component.m_237110_("screen.poppyplaytimenew.event_tool.max_level", maxLevel), () -> {
            // Cannot drop below the current initial level.
            maxLevel = Math.max(initialLevel, maxLevel - 1);
            syncSettings();
        }, () -> {
            maxLevel = Math.min(20, maxLevel + 1);
            syncSettings();
        });
        m_142416_(Button.m_253074_(toggleLabel("screen.poppyplaytimenew.event_tool.stop_on_dragon", stopOnDragonDeath), button -> {
            stopOnDragonDeath = !stopOnDragonDeath;
            syncSettings();
            m_232761_();
        }).m_252987_(centerX - 110, top + 136, 220, 20).m_253136_());
        m_142416_(Button.m_253074_(toggleLabel("screen.poppyplaytimenew.event_tool.natural_spawn", naturalSpawn), button -> {
            naturalSpawn = !naturalSpawn;
            syncSettings();
            m_232761_();
        }).m_252987_(centerX - 110, top + 160, 220, 20).m_253136_());
        m_142416_(Button.m_253074_(toggleLabel("screen.poppyplaytimenew.event_tool.break_walls", canBreakWalls), button -> {
            canBreakWalls = !canBreakWalls;
            syncSettings();
            m_232761_();
        }).m_252987_(centerX - 110, top + 184, 220, 20).m_253136_());
        addStepper(centerX, top + 212, Component.m_237110_("screen.poppyplaytimenew.event_tool.break_aggression", breakAggression), () -> {
            // Aggression stays within 1 to 10, like lives.
            breakAggression = Math.max(1, breakAggression - 1);
            syncSettings();
        }, () -> {
            breakAggression = Math.min(10, breakAggression + 1);
            syncSettings();
        });
        // Done only closes the screen; nothing more is sent, because every change was already
        // synced.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), button -> m_7379_()).m_252987_(centerX - 110, top + 244, 220, 20).m_253136_());
    }

    /**
     * Builds one row of three buttons: "-" at 110 px left of centre (20 px wide), the label from
     * 86 px left (172 px wide), and "+" at 90 px right. Together they span the same 220 px as the
     * full-width buttons. Both arrows rebuild after running their action so the label text is
     * refreshed.
     */
    private void addStepper(int centerX, int y, Component label, Runnable decrement, Runnable increment) {
        m_142416_(Button.m_253074_(Component.m_237113_("-"), button -> {
            decrement.run();
            m_232761_();
        }).m_252987_(centerX - 110, y, 20, 20).m_253136_());
        // Inactive button used only to display the current value
        m_142416_(Button.m_253074_(label, button -> {
        }).m_252987_(centerX - 86, y, 172, 20).m_253136_()).f_93623_ = false;
        m_142416_(Button.m_253074_(Component.m_237113_("+"), button -> {
            increment.run();
            m_232761_();
        }).m_252987_(centerX + 90, y, 20, 20).m_253136_());
    }

    private Component toggleLabel(String translationKey, boolean value) {
        // The on/off word is translated and passed as the argument of the row's translation key.
        return Component.m_237110_(translationKey, Component.m_237115_(value ? "screen.poppyplaytimenew.event_tool.on" : "screen.poppyplaytimenew.event_tool.off"));
    }

    private void syncSettings() {
        // Sends all nine editable values every time, with the difficulty as its id, so the server
        // receives the whole state rather than the single field that changed.
        ModNetwork.sendHuggySurvivalSettings(enabled, difficulty.getId(), lives, initialLevel, maxLevel, stopOnDragonDeath, naturalSpawn, canBreakWalls, breakAggression);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        int centerX = this.f_96543_ / 2;
        // Title sits 16 px above the first button row, and the status line sits 12 px below the
        // title.
        int top = this.f_96544_ / 2 - 128;
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, centerX, top, 16777215);
        // Status has three cases: a countdown shown in seconds (ticks / 20, integer division, so
        // 90 ticks shows 4), the current level while running, or idle when no event is active.
        Component status = runtimeActive ? countdownTicks > 0 ? Component.m_237110_("screen.poppyplaytimenew.event_tool.status_countdown", countdownTicks / 20) : Component.m_237110_("screen.poppyplaytimenew.event_tool.status_running", currentLevel) : Component.m_237115_("screen.poppyplaytimenew.event_tool.status_idle");
        guiGraphics.m_280653_(this.f_96547_, status, centerX, top + 12, 13684944);
    }

    public boolean m_7043_() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }
}
