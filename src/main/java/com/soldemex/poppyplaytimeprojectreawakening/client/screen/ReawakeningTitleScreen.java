/*
 * Replaces the main menu with a picture-based one. Button positions and sizes are given in a
 * 960x540 reference space, which layout() scales down and centres for smaller windows. Each frame
 * draws a 1920x1080 background fitted to the window, then two drifting tinted copies of it,
 * darkening bands, a gradient and moving scanlines, and finally the buttons. Every button is a
 * TextureButton that draws one image and swaps to its "_hover" twin while the pointer is over it.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.realmsclient.RealmsMainScreen;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.OptionsScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.ModListScreen;

public final class ReawakeningTitleScreen extends Screen {
    /**
     * Reference canvas that all button coordinates below are measured against.
     */
    private static final int REFERENCE_WIDTH = 960;
    private static final int REFERENCE_HEIGHT = 540;
    /**
     * Source size of the background image, used only for fitting and scaling it.
     */
    private static final int BACKGROUND_WIDTH = 1920;
    private static final int BACKGROUND_HEIGHT = 1080;
    private static final ResourceLocation BACKGROUND = texture("background");
    private static final ResourceLocation YOUTUBE = texture("youtube");
    private static final ResourceLocation YOUTUBE_HOVER = texture("youtube_hover");
    private static final ResourceLocation DISCORD = texture("discord");
    private static final ResourceLocation DISCORD_HOVER = texture("discord_hover");

    public ReawakeningTitleScreen() {
        super(Component.m_237113_("Poppy Playtime Project: Reawakening"));
    }

    protected void m_7856_() {
        m_169413_();
        // Any language code starting with "ja" picks Japanese images for play, multiplayer and
        // options; the other buttons share one image.
        boolean japanese = Minecraft.m_91087_().m_91102_().m_264236_().startsWith("ja");
        // Computed from the window size at the time of building, so a resize that rebuilds the
        // widgets repositions everything.
        Layout layout = layout();
        addTitleButton(layout, 16, 303, 324, 28, japanese ? "ja_play" : "en_play", "title.poppyplaytimenew.singleplayer", () -> this.f_96541_.m_91152_(new SelectWorldScreen(this)));
        addTitleButton(layout, 16, 341, 324, 28, japanese ? "ja_multiplayer" : "en_multiplayer", "title.poppyplaytimenew.multiplayer", () -> this.f_96541_.m_91152_(new JoinMultiplayerScreen(this)));
        addTitleButton(layout, 16, 379, 324, 28, "mods", "title.poppyplaytimenew.mods", () -> this.f_96541_.m_91152_(new ModListScreen(this)));
        addTitleButton(layout, 16, 417, 324, 28, "realms", "title.poppyplaytimenew.realms", () -> this.f_96541_.m_91152_(new RealmsMainScreen(this)));
        addTitleButton(layout, 16, 455, 324, 28, japanese ? "ja_options" : "en_options", "title.poppyplaytimenew.options", () -> this.f_96541_.m_91152_(new OptionsScreen(this, this.f_96541_.f_91066_)));
        addTitleButton(layout, 16, 493, 324, 28, "quit", "title.poppyplaytimenew.quit", () -> this.f_96541_.m_91395_());
        // Opens an external page through the operating system's handler.
        addIconButton(layout, 579, 462, 64, YOUTUBE, YOUTUBE_HOVER, "title.poppyplaytimenew.youtube", () -> Util.m_137581_().m_137646_("https://video.example/@channel"));
        addIconButton(layout, 663, 462, 64, DISCORD, DISCORD_HOVER, "title.poppyplaytimenew.discord", () -> Util.m_137581_().m_137646_("https://chat.example/invite/community"));
    }

    /**
     * Expects images named after the button plus a matching "_hover" file. The source size is
     * fixed at 324x28 whatever the width and height passed in, so the image is stretched to the
     * scaled button.
     */
    private void addTitleButton(Layout layout, int x, int y, int width, int height, String textureName, String narrationKey, Runnable onPress) {
        ResourceLocation normal = texture(textureName);
        ResourceLocation hover = texture(textureName + "_hover");
        m_142416_(new TextureButton(layout.x(x), layout.y(y), layout.size(width), layout.size(height), 324, 28, normal, hover, Component.m_237115_(narrationKey), onPress));
    }

    private void addIconButton(Layout layout, int x, int y, int size, ResourceLocation normal, ResourceLocation hover, String narrationKey, Runnable onPress) {
        // Icons are drawn from 32x32 sources into a square of the given reference size; 64 means
        // twice the source size at scale 1.
        m_142416_(new TextureButton(layout.x(x), layout.y(y), layout.size(size), layout.size(size), 32, 32, normal, hover, Component.m_237115_(narrationKey), onPress));
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Drawn before the widgets so the buttons appear on top of it.
        renderBackgroundImage(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    private void renderBackgroundImage(GuiGraphics guiGraphics) {
        guiGraphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFF000000);
        // Fits the whole image inside the window while keeping its aspect ratio. For an 854x480
        // window, 854/1920 = 0.4448 and 480/1080 = 0.4444, so the scale is 0.4444, the image is
        // drawn at 853x480, and it is centred with x = 0.
        float scale = Math.min((float) this.f_96543_ / BACKGROUND_WIDTH, (float) this.f_96544_ / BACKGROUND_HEIGHT);
        int drawWidth = Math.round(BACKGROUND_WIDTH * scale);
        int drawHeight = Math.round(BACKGROUND_HEIGHT * scale);
        int x = (this.f_96543_ - drawWidth) / 2;
        int y = (this.f_96544_ - drawHeight) / 2;
        drawScaled(guiGraphics, BACKGROUND, x, y, drawWidth, drawHeight, BACKGROUND_WIDTH, BACKGROUND_HEIGHT);
        renderAnimatedBlurLayers(guiGraphics, x, y, drawWidth, drawHeight);
        renderBackgroundEffects(guiGraphics);
    }

    private void renderAnimatedBlurLayers(GuiGraphics guiGraphics, int x, int y, int drawWidth, int drawHeight) {
        // Clock in seconds that wraps every 240 s, so the float stays small and precise. The drift
        // swings within ±7 px horizontally and ±5 px vertically, and the alpha pulses between 0.06
        // and 0.09.
        float time = (Util.m_137550_() % 240_000L) / 1_000.0F;
        float driftX = (float) Math.sin(time * 0.42F) * 7.0F;
        float driftY = (float) Math.cos(time * 0.31F) * 5.0F;
        float pulse = 0.06F + (((float) Math.sin(time * 0.74F) + 1.0F) * 0.015F);

        // Two faint, drifting, tinted copies of the background give a soft blur effect
        drawTintedScaled(guiGraphics, BACKGROUND, x + Math.round(driftX), y + Math.round(driftY * 0.6F), drawWidth, drawHeight, BACKGROUND_WIDTH, BACKGROUND_HEIGHT, 1.0F, 0.72F, 0.72F, pulse);
        // Moves against the first copy, with a bluish tint and slightly lower alpha, so the two
        // layers never line up.
        drawTintedScaled(guiGraphics, BACKGROUND, x - Math.round(driftX * 0.65F), y - Math.round(driftY), drawWidth, drawHeight, BACKGROUND_WIDTH, BACKGROUND_HEIGHT, 0.7F, 0.82F, 1.0F, pulse * 0.9F);
    }

    private void renderBackgroundEffects(GuiGraphics guiGraphics) {
        float time = (Util.m_137550_() % 180_000L) / 1_000.0F;
        // Black vertical gradient: the top alpha moves between 0x10 and 0x1C and the bottom
        // between 0x46 and 0x58, each on its own slow wave, with the alpha shifted into the top
        // byte of the colour.
        int topAlpha = 0x10 + Math.round((((float) Math.sin(time * 0.55F) + 1.0F) * 0.5F) * 0x0C);
        int bottomAlpha = 0x46 + Math.round((((float) Math.cos(time * 0.4F) + 1.0F) * 0.5F) * 0x12);
        guiGraphics.m_280024_(0, 0, this.f_96543_, this.f_96544_, topAlpha << 24, bottomAlpha << 24);

        // Bands along each edge are at least 24 px wide and 18 px tall, and grow with the window
        // as 1/18 of its width and 1/16 of its height.
        int edgeWidth = Math.max(24, this.f_96543_ / 18);
        int edgeHeight = Math.max(18, this.f_96544_ / 16);
        guiGraphics.m_280509_(0, 0, this.f_96543_, edgeHeight, 0x22000000);
        guiGraphics.m_280509_(0, this.f_96544_ - edgeHeight, this.f_96543_, this.f_96544_, 0x30000000);
        guiGraphics.m_280509_(0, 0, edgeWidth, this.f_96544_, 0x24000000);
        guiGraphics.m_280509_(this.f_96543_ - edgeWidth, 0, this.f_96543_, this.f_96544_, 0x24000000);

        // Moving scanlines: one dark line every 4 pixels
        int scanlineOffset = (int) ((Util.m_137550_() / 22L) % 4L);
        for (int y = -scanlineOffset; y < this.f_96544_; y += 4) {
            int alpha = 8 + (((y + scanlineOffset) / 4) % 3);
            guiGraphics.m_280509_(0, y, this.f_96543_, y + 1, alpha << 24);
        }
    }

    private Layout layout() {
        float fitScale = Math.min(this.f_96543_ / (float) REFERENCE_WIDTH, this.f_96544_ / (float) REFERENCE_HEIGHT);
        // Capped at 1, so the menu shrinks in small windows but never grows beyond the reference
        // size.
        float scale = Math.min(1.0F, fitScale);
        // An axis is centred only when the window is smaller than the reference on that axis;
        // otherwise the offset is 0 and the layout is anchored at the top-left. For a 640x360
        // window the scale is 0.6667 and both offsets work out to 0, because the scaled canvas
        // fills the window exactly.
        int xOffset = this.f_96543_ < REFERENCE_WIDTH ? Math.round((this.f_96543_ - REFERENCE_WIDTH * scale) * 0.5F) : 0;
        int yOffset = this.f_96544_ < REFERENCE_HEIGHT ? Math.round((this.f_96544_ - REFERENCE_HEIGHT * scale) * 0.5F) : 0;
        return new Layout(scale, xOffset, yOffset);
    }

    /**
     * Draws the whole texture at its source size through a pose that is first translated to (x, y)
     * and then scaled by width/textureWidth and height/textureHeight, so any source size maps onto
     * the target rectangle. The push and pop around it keep that transform from affecting later
     * draws. Blending is enabled so transparent pixels in the images show through.
     */
    private static void drawScaled(GuiGraphics guiGraphics, ResourceLocation texture, int x, int y, int width, int height, int textureWidth, int textureHeight) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        // Forces an untinted white colour so a tint left over from another draw cannot colour this
        // one.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(x, y, 0.0F);
        guiGraphics.m_280168_().m_85841_((float) width / textureWidth, (float) height / textureHeight, 1.0F);
        guiGraphics.m_280163_(texture, 0, 0, 0.0F, 0.0F, textureWidth, textureHeight, textureWidth, textureHeight);
        guiGraphics.m_280168_().m_85849_();
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    /**
     * Same drawing as drawScaled, but multiplied by the given colour and alpha.
     */
    private static void drawTintedScaled(GuiGraphics guiGraphics, ResourceLocation texture, int x, int y, int width, int height, int textureWidth, int textureHeight, float red, float green, float blue, float alpha) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.setShaderColor(red, green, blue, alpha);
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(x, y, 0.0F);
        guiGraphics.m_280168_().m_85841_((float) width / textureWidth, (float) height / textureHeight, 1.0F);
        guiGraphics.m_280163_(texture, 0, 0, 0.0F, 0.0F, textureWidth, textureHeight, textureWidth, textureHeight);
        guiGraphics.m_280168_().m_85849_();
        // Restores white after drawing; without this, the tint and low alpha would carry into the
        // buttons and overlays drawn later.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    private static ResourceLocation texture(String name) {
        // Every image for this screen lives under the mod's textures/gui/title folder as a PNG.
        return ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/gui/title/" + name + ".png");
    }

    public boolean m_7043_() {
        // Keeps the game from pausing while this screen is open.
        return false;
    }

    /**
     * Maps reference coordinates to screen pixels as offset + round(value * scale).
     */
    private record Layout(float scale, int xOffset, int yOffset) {
        int x(int value) {
            return this.xOffset + Math.round(value * this.scale);
        }

        int y(int value) {
            return this.yOffset + Math.round(value * this.scale);
        }

        int size(int value) {
            // Clamped to at least 1 px so a very small window cannot produce a zero-sized button.
            return Math.max(1, Math.round(value * this.scale));
        }
    }

    /**
     * A button made entirely of one image, with no standard button frame; pressing it runs the
     * supplied action.
     */
    private static final class TextureButton extends AbstractButton {
        private final int textureWidth;
        private final int textureHeight;
        private final ResourceLocation normalTexture;
        private final ResourceLocation hoverTexture;
        private final Runnable onPress;

        private TextureButton(int x, int y, int width, int height, int textureWidth, int textureHeight, ResourceLocation normalTexture, ResourceLocation hoverTexture, Component message, Runnable onPress) {
            super(x, y, width, height, message);
            this.textureWidth = textureWidth;
            this.textureHeight = textureHeight;
            this.normalTexture = normalTexture;
            this.hoverTexture = hoverTexture;
            this.onPress = onPress;
        }

        public void m_5691_() {
            this.onPress.run();
        }

        protected void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            // Picks the hover image from the button's own hover state and stretches it over the
            // button's current width and height.
            drawScaled(guiGraphics, m_198029_() ? hoverTexture : normalTexture, m_252754_(), m_252907_(), this.f_93618_, this.f_93619_, textureWidth, textureHeight);
        }

        protected void m_168797_(NarrationElementOutput narrationElementOutput) {
            // Narrates the translated message passed in as the narration key, since the button
            // shows no text.
            m_168802_(narrationElementOutput);
        }
    }
}
