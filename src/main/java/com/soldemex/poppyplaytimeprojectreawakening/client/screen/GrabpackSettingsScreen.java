/*
 * Lets the player change client-side grabpack render settings and the sneak-guard flag stored on
 * the grabpack worn in the chest slot. Render mode, motion strength and cable thickness are read
 * from and written straight to GrabpackRenderSettings. The sneak guard lives in a field seeded
 * from the chest item when the screen opens; on every change it is written back to that item and
 * sent to the server through ModNetwork. Every button action ends with this.m_232761_() so the
 * screen rebuilds its buttons, because labels are computed only while the widgets are being built.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.screen;

import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackRenderMode;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackRenderSettings;
import com.soldemex.poppyplaytimeprojectreawakening.network.ModNetwork;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class GrabpackSettingsScreen extends Screen {
    /**
     * A local copy of the chest item's flag. It is read once when the screen opens and is forced
     * to true by reset defaults.
     */
    private boolean sneakGuardEnabled;

    private GrabpackSettingsScreen(boolean currentSneakGuardEnabled) {
        super(Component.m_237115_("screen.poppyplaytimenew.grabpack_settings.title"));
        this.sneakGuardEnabled = currentSneakGuardEnabled;
    }

    /**
     * Seeds the toggle from whatever is in the chest slot at this moment. The field is not re-read
     * later, so changes made elsewhere while the screen is open are not shown.
     */
    public static void open(Player player) {
        ItemStack chestStack = player.m_6844_(EquipmentSlot.CHEST);
        Minecraft.m_91087_().m_91152_(new GrabpackSettingsScreen(GrabpackData.isSneakGuardEnabled(chestStack)));
    }

    @Override
    protected void m_7856_() {
        int centerX = this.f_96543_ / 2;
        // Controls stack downward from 92 pixels above centre, with rows at offsets 0, 26, 58, 88,
        // 124 and 154. Each row is 20 high and 240 wide, centred on centerX.
        int top = this.f_96544_ / 2 - 92;

        // Removes the previous buttons first, so each rebuild after a click does not stack
        // duplicate widgets.
        this.m_169413_();
        this.m_142416_(Button.m_253074_(renderModeLabel(), button -> {
                    // Steps to whatever next() returns after the current mode; wrapping and
                    // persistence are left to the enum and the settings class.
                    GrabpackRenderSettings.setRenderMode(GrabpackRenderSettings.getRenderMode().next());
                    this.m_232761_();
                })
                .m_252987_(centerX - 120, top, 240, 20)
                .m_253136_());

        this.m_142416_(Button.m_253074_(toggleLabel("screen.poppyplaytimenew.grabpack_settings.sneak_guard", sneakGuardEnabled), button -> {
                    sneakGuardEnabled = !sneakGuardEnabled;
                    applySneakGuard();
                    this.m_232761_();
                })
                .m_252987_(centerX - 120, top + 26, 240, 20)
                .m_253136_());

        // Each click moves the value by 0.1, and any clamping is left to the setters. The label
        // shows a rounded percentage, for example 0.85 shows as 85%.
        addFloatStepper(centerX, top + 58, Component.m_237110_(
                        "screen.poppyplaytimenew.grabpack_settings.motion_strength",
                        percent(GrabpackRenderSettings.getMotionStrength())
                ),
                () -> GrabpackRenderSettings.setMotionStrength(GrabpackRenderSettings.getMotionStrength() - 0.1F),
                () -> GrabpackRenderSettings.setMotionStrength(GrabpackRenderSettings.getMotionStrength() + 0.1F));

        addFloatStepper(centerX, top + 88, Component.m_237110_(
                        "screen.poppyplaytimenew.grabpack_settings.cable_thickness",
                        percent(GrabpackRenderSettings.getCableThickness())
                ),
                () -> GrabpackRenderSettings.setCableThickness(GrabpackRenderSettings.getCableThickness() - 0.1F),
                () -> GrabpackRenderSettings.setCableThickness(GrabpackRenderSettings.getCableThickness() + 0.1F));

        this.m_142416_(Button.m_253074_(Component.m_237115_("screen.poppyplaytimenew.grabpack_settings.reset_defaults"), button -> {
                    GrabpackRenderSettings.resetDefaults();
                    // Reset also forces the sneak guard back on and pushes that to the item and
                    // the server, not only the render settings.
                    sneakGuardEnabled = true;
                    applySneakGuard();
                    this.m_232761_();
                })
                .m_252987_(centerX - 120, top + 124, 240, 20)
                .m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), button -> this.m_7379_())
                .m_252987_(centerX - 120, top + 154, 240, 20)
                .m_253136_());
    }

    /**
     * Lays out one row: a 22-wide minus button at centerX−120, the label from centerX−94 spanning
     * 188, and a 22-wide plus button at centerX+98. The 4-pixel gaps make the row exactly 240
     * wide, matching the full-width buttons.
     */
    private void addFloatStepper(int centerX, int y, Component label, Runnable onDown, Runnable onUp) {
        this.m_142416_(Button.m_253074_(Component.m_237113_("-"), button -> {
                    onDown.run();
                    this.m_232761_();
                })
                .m_252987_(centerX - 120, y, 22, 20)
                .m_253136_());

        // Read-only value display between the two step buttons.
        Button valueButton = this.m_142416_(Button.m_253074_(label, button -> {
                })
                .m_252987_(centerX - 94, y, 188, 20)
                .m_253136_());
        valueButton.f_93623_ = false;

        this.m_142416_(Button.m_253074_(Component.m_237113_("+"), button -> {
                    onUp.run();
                    this.m_232761_();
                })
                .m_252987_(centerX + 98, y, 22, 20)
                .m_253136_());
    }

    private Component renderModeLabel() {
        GrabpackRenderMode mode = GrabpackRenderSettings.getRenderMode();
        return Component.m_237110_(
                "screen.poppyplaytimenew.grabpack_settings.render_mode",
                Component.m_237115_(mode.translationKey())
        );
    }

    private Component toggleLabel(String key, boolean enabled) {
        return Component.m_237110_(key, Component.m_237115_(enabled
                ? "screen.poppyplaytimenew.grabpack_settings.on"
                : "screen.poppyplaytimenew.grabpack_settings.off"));
    }

    /**
     * Locale.ROOT keeps the digit format fixed, and %% prints a literal percent sign. For example,
     * 1.2 becomes 120%.
     */
    private static String percent(float value) {
        return String.format(Locale.ROOT, "%d%%", Math.round(value * 100.0F));
    }

    /**
     * Does nothing when there is no local player. Only when the chest item is a grabpack is the
     * flag written to the client-side stack and sent to the server; otherwise only the on-screen
     * toggle changes.
     */
    private void applySneakGuard() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return;
        }
        ItemStack chestStack = minecraft.f_91074_.m_6844_(EquipmentSlot.CHEST);
        if (GrabpackData.isGrabpack(chestStack)) {
            GrabpackData.setSneakGuardEnabled(chestStack, sneakGuardEnabled);
            ModNetwork.sendGrabpackSettings(sneakGuardEnabled);
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        int centerX = this.f_96543_ / 2;
        // The title is drawn 120 pixels above centre and the hint 14 below it, both above the
        // first button row at −92.
        int top = this.f_96544_ / 2 - 120;
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, centerX, top, 0xFFFFFF);
        guiGraphics.m_280653_(
                this.f_96547_,
                Component.m_237115_("screen.poppyplaytimenew.grabpack_settings.hint"),
                centerX,
                top + 14,
                0xA8C8FF
        );
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
