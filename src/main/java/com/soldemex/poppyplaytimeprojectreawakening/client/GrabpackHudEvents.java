/*
 * Replaces parts of the vanilla HUD with grabpack visuals on the client whenever
 * GrabpackClientController.shouldHideHud is true for the local player. The pre-overlay handler
 * cancels the crosshair and draws a custom reticle in its place, and cancels the hotbar, jump bar,
 * experience bar and item-name overlays. drawReticle then chooses between the hand-selection wheel
 * and the normal reticle with its pressure meter and flare ammo boxes, layering the flashlight and
 * damage overlays in a fixed order. Circles and arcs are built as triangle meshes through the
 * shared Tesselator, one mesh per call. All state is read from GrabpackClientController each
 * frame; this class stores none.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client;

import com.soldemex.poppyplaytimeprojectreawakening.client.render.item.GrabpackItemRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackMapRules;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class GrabpackHudEvents {
    /**
     * Texture sampled by the reticle ring; its UVs map the texture's center to the reticle center,
     * so a full ring reaches out to the texture edge.
     */
    private static final ResourceLocation RETICLE_RING = ResourceLocation.fromNamespaceAndPath(
        "poppyplaytimenew",
        "textures/gui/grabpack_reticle_ring.png"
    );
    /**
     * Segment count for a full 360-degree reticle ring; partial rings use a proportional share of
     * it, with at least four.
     */
    private static final int RETICLE_SEGMENTS = 40;
    /**
     * Outer radius bounds for the hand wheel: the minimum goes with the smallest wheel (two
     * modules or fewer) and the maximum with six or more.
     */
    private static final float HAND_WHEEL_OUTER_RADIUS_MIN = 102.0F;
    private static final float HAND_WHEEL_OUTER_RADIUS_MAX = 128.0F;
    /**
     * Used by drawFilledCircle for every circle in this class, not only those on the wheel.
     */
    private static final int HAND_WHEEL_SEGMENTS = 28;

    private GrabpackHudEvents() {
    }

    /**
     * Does nothing unless the controller asks to hide the HUD, so normal play keeps the full
     * vanilla overlay. The crosshair check comes first so that the reticle is drawn exactly once
     * per frame, at the point where the crosshair would have been.
     */
    @SubscribeEvent
    public static void onRenderHudPre(RenderGuiOverlayEvent.Pre event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!GrabpackClientController.shouldHideHud(minecraft.f_91074_)) {
            return;
        }

        if (event.getOverlay() == VanillaGuiOverlay.CROSSHAIR.type()) {
            drawReticle(event.getGuiGraphics(), event.getWindow().m_85445_(), event.getWindow().m_85446_(), event.getPartialTick());
            event.setCanceled(true);
            return;
        }

        if (shouldSuppressVanillaOverlay(event)) {
            event.setCanceled(true);
        }
    }

    /**
     * These four overlays sit near the bottom of the screen, where the flare ammo boxes and the
     * mode exit hint are drawn.
     */
    private static boolean shouldSuppressVanillaOverlay(RenderGuiOverlayEvent.Pre event) {
        return event.getOverlay() == VanillaGuiOverlay.HOTBAR.type()
            || event.getOverlay() == VanillaGuiOverlay.JUMP_BAR.type()
            || event.getOverlay() == VanillaGuiOverlay.EXPERIENCE_BAR.type()
            || event.getOverlay() == VanillaGuiOverlay.ITEM_NAME.type();
    }

    /**
     * Draw order sets the layering: the flashlight glow goes first, the damage frame goes over it,
     * and the reticle parts go on top. When the hand wheel is active, the wheel replaces the
     * reticle, pressure meter and flare status, but the damage frame is still drawn above it.
     */
    private static void drawReticle(GuiGraphics graphics, int width, int height, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        GrabpackClientController.HandWheelRenderState handWheel = GrabpackClientController.getHandWheelRenderState(minecraft.f_91074_);
        int centerX = width / 2;
        int centerY = height / 2;
        int size = 12;
        float usage = Mth.m_14036_(GrabpackClientController.getReachUsage(partialTick), 0.0F, 1.0F);
        float damage = GrabpackClientController.getDamageOverlayFill();
        float flashlight = GrabpackClientController.getFlashlightOverlayStrength();
        boolean flareSelected = GrabpackClientController.isFlareSelected(minecraft.f_91074_);
        // The center dot fades as reach is used up. For example, usage 0.25 gives round(204 *
        // 0.75) = 153, so the dot is drawn with color (153 << 24) | 0xFFFFFF. At full usage the
        // alpha is 0 and the dot is skipped.
        int coreAlpha = Math.max(0, Math.round(204.0F * (1.0F - usage)));

        if (handWheel.active()) {
            drawFlashlightOverlay(graphics, width, height, flashlight);
            drawHandWheel(graphics, width, height, handWheel);
            drawDamageOverlay(graphics, width, height, damage);
            drawModeExitHint(graphics, minecraft, width, height);
            return;
        }

        drawFlashlightOverlay(graphics, width, height, flashlight);
        drawDamageOverlay(graphics, width, height, damage);

        drawClockwiseReticleRing(graphics, centerX, centerY, size, usage);
        if (GrabpackClientController.isPressureCharging()) {
            drawPressureChargeMeter(graphics, centerX, centerY, GrabpackClientController.getPressureCharge());
        }

        if (flareSelected) {
            drawFlareReticle(graphics, centerX, centerY);
            drawFlareAmmoStatus(graphics, minecraft, width, height);
        }

        if (coreAlpha > 0) {
            // Occupies the 2x2 pixels around the center, with alpha in the top byte and white in
            // the low 24 bits.
            graphics.m_280509_(centerX - 1, centerY - 1, centerX + 1, centerY + 1, (coreAlpha << 24) | 0xFFFFFF);
        }

        drawModeExitHint(graphics, minecraft, width, height);
    }

    /**
     * A 250-degree arc from -215 to 35 degrees, split into green, yellow and red bands over charge
     * fractions 0-0.34, 0.34-0.68 and 0.68-1. The dark backing slice is drawn first so that the
     * bands blend over it.
     */
    private static void drawPressureChargeMeter(GuiGraphics graphics, int centerX, int centerY, float charge) {
        float start = -215.0F;
        float sweep = 250.0F;
        float innerRadius = 9.0F;
        float outerRadius = 12.0F;
        drawRingSlice(graphics, centerX, centerY, innerRadius, outerRadius, start, start + sweep, 0x8A151A1D);
        drawPressureChargeBand(graphics, centerX, centerY, innerRadius, outerRadius, start, sweep, charge, 0.0F, 0.34F, 0xF03DDB66);
        drawPressureChargeBand(graphics, centerX, centerY, innerRadius, outerRadius, start, sweep, charge, 0.34F, 0.68F, 0xF0F1D348);
        drawPressureChargeBand(graphics, centerX, centerY, innerRadius, outerRadius, start, sweep, charge, 0.68F, 1.0F, 0xF0F05A4F);
        drawFilledCircle(graphics, centerX, centerY, 1.45F, 0xF2FFFFFF);
    }

    /**
     * Fills only the part of this band that the charge has reached. Example with charge 0.5: the
     * green band ends at 0.34 and spans -215 to -130 degrees; the yellow band ends at 0.5 and
     * spans -130 to -90; for red, filledEnd 0.5 is not past bandStart 0.68, so nothing is drawn.
     */
    private static void drawPressureChargeBand(
        GuiGraphics graphics,
        int centerX,
        int centerY,
        float innerRadius,
        float outerRadius,
        float start,
        float sweep,
        float charge,
        float bandStart,
        float bandEnd,
        int color
    ) {
        // The charge is bounded to 0..1 before the band limit is applied, so an out-of-range
        // charge cannot push the arc past 35 degrees.
        float filledEnd = Math.min(Mth.m_14036_(charge, 0.0F, 1.0F), bandEnd);
        if (filledEnd <= bandStart) {
            return;
        }
        drawRingSlice(
            graphics,
            centerX,
            centerY,
            innerRadius,
            outerRadius,
            start + (sweep * bandStart),
            start + (sweep * filledEnd),
            color
        );
    }

    /**
     * The hint shows only when the chest-slot pack allows both the exit hint and mode toggling and
     * its mode is "free"; otherwise nothing is drawn.
     */
    private static void drawModeExitHint(GuiGraphics graphics, Minecraft minecraft, int width, int height) {
        if (minecraft.f_91074_ == null) {
            return;
        }
        ItemStack pack = minecraft.f_91074_.m_6844_(EquipmentSlot.CHEST);
        if (!GrabpackMapRules.allowed(pack, "show_exit_hint")
            || !GrabpackMapRules.allowed(pack, "toggle_mode")
            || !GrabpackMapRules.mode(pack).equals("free")) {
            return;
        }

        Component hint = Component.m_237115_("hud.poppyplaytimenew.grabpack.mode_exit");
        float scale = 0.75F;
        // The text is drawn under a 0.75 scale, so the anchor is computed in scaled units. A
        // 320-pixel-wide screen becomes about 426 units, and the 8-unit margin lands about 6 real
        // pixels from the right and bottom edges.
        int scaledWidth = Mth.m_14143_(width / scale);
        int scaledHeight = Mth.m_14143_(height / scale);
        int x = scaledWidth - minecraft.f_91062_.m_92852_(hint) - 8;
        int y = scaledHeight - minecraft.f_91062_.f_92710_ - 8;
        // The push and pop confine the scale to this text, so later HUD drawing is not shrunk.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        graphics.m_280614_(minecraft.f_91062_, hint, x, y, 0xD8FFFFFF, true);
        graphics.m_280168_().m_85849_();
    }

    /**
     * Lays the modules around a ring using the angles from GrabpackClientController, with one
     * slice per module, an edge band, a glow disc and a 3D module preview at each slot. Below that
     * go an enlarged preview of the selected module in the center, its label and two instruction
     * lines. With no modules it returns before the screen-wide dimming.
     */
    private static void drawHandWheel(GuiGraphics graphics, int width, int height, GrabpackClientController.HandWheelRenderState wheel) {
        int centerX = width / 2;
        int centerY = height / 2;
        GrabpackModuleColor[] modules = wheel.modules();
        if (modules.length == 0) {
            return;
        }
        HandWheelLayout layout = handWheelLayoutFor(modules.length);

        graphics.m_280509_(0, 0, width, height, 0x7A000000);
        drawFilledCircle(graphics, centerX, centerY, layout.outerRadius() + 24.0F, 0x18000000);

        // Angles are gathered first so that each slice can find its bounds from its neighbours'
        // angles.
        float[] angles = new float[modules.length];
        for (int i = 0; i < modules.length; i++) {
            angles[i] = GrabpackClientController.getHandWheelSlotAngleDegrees(i, modules.length);
        }

        for (int i = 0; i < modules.length; i++) {
            // Each slice runs from the midpoint with the previous slot to the midpoint with the
            // next slot. The first and last slices extend 30 degrees past their own slot instead,
            // so the ends do not depend on a wrap-around neighbour.
            float startAngle = i == 0
                ? angles[i] - 30.0F
                : (angles[i - 1] + angles[i]) * 0.5F;
            float endAngle = i == modules.length - 1
                ? angles[i] + 30.0F
                : (angles[i] + angles[i + 1]) * 0.5F;
            boolean selected = i == wheel.selectedIndex();
            boolean active = i == wheel.activeIndex();
            // The inset leaves a gap between neighbouring slices. If the inset is larger than half
            // a slice, the bounds would cross, so the slice collapses to 2 degrees around its
            // midpoint rather than reversing.
            float inset = layout.sliceInsetDegrees();
            startAngle += inset;
            endAngle -= inset;
            if (endAngle < startAngle) {
                float mid = (startAngle + endAngle) * 0.5F;
                startAngle = mid - 1.0F;
                endAngle = mid + 1.0F;
            }

            int sliceColor = selected ? 0xA82D8EF0 : 0x62121B27;
            int edgeColor = selected ? 0xE25CC8FF : (active ? 0x8CFFFFFF : 0x302C3947);

            drawRingSlice(graphics, centerX, centerY, layout.innerRadius(), layout.outerRadius(), startAngle, endAngle, sliceColor);
            // A 7-unit band along the outer edge is drawn over the slice; its color marks the
            // selected slot, the active slot or neither.
            drawRingSlice(graphics, centerX, centerY, layout.outerRadius() - 7.0F, layout.outerRadius(), startAngle, endAngle, edgeColor);

            double radians = Math.toRadians(angles[i]);
            float slotX = centerX + (float) (Math.cos(radians) * layout.moduleRadius());
            float slotY = centerY + (float) (Math.sin(radians) * layout.moduleRadius());
            float ringGlowRadius = selected ? layout.moduleBaseRadius() + 15.0F : layout.moduleBaseRadius() + 11.0F;

            drawFilledCircle(graphics, slotX, slotY, ringGlowRadius, selected ? 0x1F74DEFF : (active ? 0x1764C8FF : 0x10222E39));
            renderWheelModule(graphics, modules[i], slotX, slotY, layout.moduleScale(selected, active), angles[i], selected, active);
        }

        drawFilledCircle(graphics, centerX, centerY, layout.innerRadius() - 4.0F, 0xD0101014);
        // The selected index is bounded to the module array so that an out-of-range selection
        // still previews and labels a real module instead of throwing.
        renderWheelModule(graphics, modules[Mth.m_14045_(wheel.selectedIndex(), 0, modules.length - 1)], centerX, centerY - layout.previewYOffset(), layout.previewScale(), -18.0F, true, false);

        Component selectedLabel = moduleLabel(modules[Mth.m_14045_(wheel.selectedIndex(), 0, modules.length - 1)]);
        int labelY = Math.round(centerY + layout.labelYOffset());
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, selectedLabel, centerX, labelY, 0xFFFFFF);
        graphics.m_280653_(Minecraft.m_91087_().f_91062_,
            Component.m_237115_("hud.poppyplaytimenew.grabpack.hand_wheel.release"),
            centerX,
            labelY + 18,
            0xC7D9F6);
        graphics.m_280653_(Minecraft.m_91087_().f_91062_,
            Component.m_237115_("hud.poppyplaytimenew.grabpack.hand_wheel.flashlight"),
            centerX,
            labelY + 30,
            wheel.lightOn() ? 0x88F3FF : 0x87919E);
    }

    /**
     * Draws one module model at a GUI position, spinning its yaw with the slot angle and adding a
     * sine bob for the selected module. Depth testing is turned on around the draw and off again
     * after the buffer call, so the surrounding flat GUI drawing is not depth-tested.
     */
    private static void renderWheelModule(GuiGraphics graphics, GrabpackModuleColor color, float x, float y, float scale, float angle, boolean selected, boolean active) {
        Minecraft minecraft = Minecraft.m_91087_();
        MultiBufferSource.BufferSource buffer = minecraft.m_91269_().m_110104_();
        // Uses the player's tick count plus the partial tick when there is a player, so the bob
        // animates smoothly between ticks.
        float tick = minecraft.f_91074_ != null
            ? minecraft.f_91074_.f_19797_ + minecraft.m_91296_()
            : minecraft.m_91296_();
        float hover = selected ? Mth.m_14031_(tick * 0.12F) * 2.8F : 0.0F;
        // Example: a slot at 90 degrees that is neither selected nor active gets a yaw of 204 -
        // 14.4 = 189.6.
        float yaw = 204.0F - (angle * 0.16F) + (selected ? 8.0F : active ? 3.0F : 0.0F);
        float pitch = -14.0F - (selected ? 6.0F : 0.0F);
        float roll = selected ? 5.0F : active ? 2.0F : 0.0F;

        RenderSystem.enableDepthTest();

        graphics.m_280168_().m_85836_();
        // Z 320 places the model in front of the flat wheel shapes drawn at z 0.
        graphics.m_280168_().m_252880_(x, y + hover, 320.0F);
        // The negative Y scale flips the model vertically, because GUI Y grows downward.
        graphics.m_280168_().m_85841_(scale, -scale, scale);
        GrabpackItemRenderer.renderHudModulePreview(
            color,
            graphics.m_280168_(),
            buffer,
            15728880,
            yaw,
            pitch,
            roll,
            1.0F
        );
        graphics.m_280168_().m_85849_();

        buffer.m_109911_();
        RenderSystem.disableDepthTest();
    }

    /**
     * Draws the unused share of reach as a textured arc that starts at the top and runs clockwise.
     * It is clockwise on screen because GUI Y grows downward: -90 degrees points up, and larger
     * angles sweep to the right. Below 0.001 remaining, nothing is drawn.
     */
    private static void drawClockwiseReticleRing(GuiGraphics graphics, int centerX, int centerY, int size, float usage) {
        float remaining = 1.0F - usage;
        if (remaining <= 0.001F) {
            return;
        }

        // With size 12, the outer radius is 6 and the inner radius is 3.48. At half remaining, the
        // arc ends at 90 degrees (straight down) and uses 40 * 0.5 = 20 segments.
        float outerRadius = size * 0.5F;
        float innerRadius = outerRadius * 0.58F;
        float startAngle = -90.0F;
        float endAngle = startAngle + (remaining * 360.0F);
        int segments = Math.max(4, Mth.m_14167_(RETICLE_SEGMENTS * remaining));

        Matrix4f pose = graphics.m_280168_().m_85850_().m_252922_();
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, RETICLE_RING);
        // The strip alternates outer and inner vertices, so each step adds one quad of the ring.
        // That is why the loop runs segments + 1 times.
        buffer.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85819_);

        for (int i = 0; i <= segments; i++) {
            float t = i / (float) segments;
            float angle = Mth.m_14179_(t, startAngle, endAngle);
            float radians = angle * ((float) Math.PI / 180.0F);
            float cos = Mth.m_14089_(radians);
            float sin = Mth.m_14031_(radians);

            float outerX = centerX + (cos * outerRadius);
            float outerY = centerY + (sin * outerRadius);
            float innerX = centerX + (cos * innerRadius);
            float innerY = centerY + (sin * innerRadius);

            float outerU = 0.5F + cos * 0.5F;
            float outerV = 0.5F + sin * 0.5F;
            // innerRadius / size equals 0.58 * 0.5 = 0.29, the same fraction of the texture radius
            // as the inner edge is of the outer edge. This keeps the texture unstretched across
            // the ring.
            float innerUvRadius = innerRadius / size;
            float innerU = 0.5F + cos * innerUvRadius;
            float innerV = 0.5F + sin * innerUvRadius;

            addReticleVertex(buffer, pose, outerX, outerY, outerU, outerV, 255);
            addReticleVertex(buffer, pose, innerX, innerY, innerU, innerV, 255);
        }

        BufferUploader.m_231202_(buffer.m_231175_());
        RenderSystem.disableBlend();
    }

    private static void addReticleVertex(BufferBuilder buffer, Matrix4f pose, float x, float y, float u, float v, int alpha) {
        buffer.m_252986_(pose, x, y, 0.0F)
            .m_7421_(u, v)
            .m_6122_(255, 255, 255, alpha)
            .m_5752_();
    }

    /**
     * Builds a triangle fan: the first vertex is the center, and the loop emits
     * HAND_WHEEL_SEGMENTS + 1 rim points so that the last one repeats the first and closes the
     * circle.
     */
    private static void drawFilledCircle(GuiGraphics graphics, float centerX, float centerY, float radius, int color) {
        Matrix4f pose = graphics.m_280168_().m_85850_().m_252922_();
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();

        // Splits a packed ARGB int into 0..1 channels. For example, 0x18000000 gives alpha 24 /
        // 255, about 0.094, with black RGB.
        float alpha = ((color >>> 24) & 0xFF) / 255.0F;
        float red = ((color >>> 16) & 0xFF) / 255.0F;
        float green = ((color >>> 8) & 0xFF) / 255.0F;
        float blue = (color & 0xFF) / 255.0F;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);

        buffer.m_166779_(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.f_85815_);
        buffer.m_252986_(pose, centerX, centerY, 0.0F).m_85950_(red, green, blue, alpha).m_5752_();
        for (int i = 0; i <= HAND_WHEEL_SEGMENTS; i++) {
            float angle = (i / (float) HAND_WHEEL_SEGMENTS) * 360.0F;
            float radians = angle * ((float) Math.PI / 180.0F);
            buffer.m_252986_(
                pose,
                centerX + Mth.m_14089_(radians) * radius,
                centerY + Mth.m_14031_(radians) * radius,
                0.0F
            ).m_85950_(red, green, blue, alpha).m_5752_();
        }

        BufferUploader.m_231202_(buffer.m_231175_());
        RenderSystem.disableBlend();
    }

    /**
     * Builds an untextured ring sector as a strip of outer and inner vertex pairs. The step count
     * grows with the sweep but never drops below 10: a 250-degree arc gets round(55.0) = 55 steps,
     * and a 40-degree slice gets 10. Start and end may come in either order, because the
     * interpolation walks from start to end.
     */
    private static void drawRingSlice(GuiGraphics graphics, float centerX, float centerY, float innerRadius, float outerRadius, float startAngle, float endAngle, int color) {
        Matrix4f pose = graphics.m_280168_().m_85850_().m_252922_();
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();

        float alpha = ((color >>> 24) & 0xFF) / 255.0F;
        float red = ((color >>> 16) & 0xFF) / 255.0F;
        float green = ((color >>> 8) & 0xFF) / 255.0F;
        float blue = (color & 0xFF) / 255.0F;
        int steps = Math.max(10, Math.round(Math.abs(endAngle - startAngle) * 0.22F));

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);
        buffer.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);

        for (int i = 0; i <= steps; i++) {
            float t = i / (float) steps;
            float angle = Mth.m_14179_(t, startAngle, endAngle);
            float radians = angle * ((float) Math.PI / 180.0F);
            float cos = Mth.m_14089_(radians);
            float sin = Mth.m_14031_(radians);

            buffer.m_252986_(pose, centerX + cos * outerRadius, centerY + sin * outerRadius, 0.0F)
                .m_85950_(red, green, blue, alpha)
                .m_5752_();
            buffer.m_252986_(pose, centerX + cos * innerRadius, centerY + sin * innerRadius, 0.0F)
                .m_85950_(red, green, blue, alpha)
                .m_5752_();
        }

        BufferUploader.m_231202_(buffer.m_231175_());
        RenderSystem.disableBlend();
    }

    /**
     * Maps each of the nine module colors to the translation key used for its label under the
     * wheel.
     */
    private static Component moduleLabel(GrabpackModuleColor color) {
        return switch (color) {
            case BLUE -> Component.m_237115_("item.poppyplaytimenew.blue_hand");
            case RED -> Component.m_237115_("item.poppyplaytimenew.red_hand");
            case PURPLE -> Component.m_237115_("item.poppyplaytimenew.purple_hand");
            case GREEN -> Component.m_237115_("item.poppyplaytimenew.green_hand");
            case FLARE -> Component.m_237115_("item.poppyplaytimenew.flare_hand");
            case PRESSURE -> Component.m_237115_("item.poppyplaytimenew.pressure_hand");
            case CONDUCTIVE -> Component.m_237115_("item.poppyplaytimenew.conductive_hand");
            case OMNI -> Component.m_237115_("item.poppyplaytimenew.omni_hand");
            case MAGNET -> Component.m_237115_("item.poppyplaytimenew.magnet_module");
        };
    }

    /**
     * Draws top, left and right arms only, each with a bright inner part and a dim outer tip. The
     * arms leave a gap of at least 7 pixels around the center, where the reach ring and center dot
     * sit.
     */
    private static void drawFlareReticle(GuiGraphics graphics, int centerX, int centerY) {
        int bright = 0xF0FFFFFF;
        int dim = 0x91FFFFFF;
        graphics.m_280509_(centerX - 1, centerY - 13, centerX + 1, centerY - 7, bright);
        graphics.m_280509_(centerX - 1, centerY - 16, centerX + 1, centerY - 13, dim);
        graphics.m_280509_(centerX - 18, centerY - 1, centerX - 8, centerY + 1, bright);
        graphics.m_280509_(centerX - 24, centerY - 1, centerX - 18, centerY + 1, dim);
        graphics.m_280509_(centerX + 8, centerY - 1, centerX + 18, centerY + 1, bright);
        graphics.m_280509_(centerX + 18, centerY - 1, centerX + 24, centerY + 1, dim);
    }

    /**
     * Shows five ammo boxes centered 28 pixels above the bottom edge, with a countdown line under
     * them. For boxes 18 wide with 4-pixel gaps, the row is 5 * 18 + 4 * 4 = 106 pixels wide.
     * Boxes with index below the ammo count are lit, and with infinite ammo all five are lit.
     */
    private static void drawFlareAmmoStatus(GuiGraphics graphics, Minecraft minecraft, int width, int height) {
        int ammo = GrabpackClientController.getFlareAmmo(minecraft.f_91074_);
        int rechargeTicks = GrabpackClientController.getFlareRechargeTicks(minecraft.f_91074_);
        boolean infinite = GrabpackClientController.hasInfiniteFlareAmmo(minecraft.f_91074_);
        int boxWidth = 18;
        int boxHeight = 10;
        int spacing = 4;
        int totalWidth = (boxWidth * 5) + (spacing * 4);
        int startX = (width - totalWidth) / 2;
        int y = height - 28;
        for (int index = 0; index < 5; index++) {
            int x = startX + (index * (boxWidth + spacing));
            boolean filled = infinite || index < ammo;
            graphics.m_280509_(x, y, x + boxWidth, y + boxHeight, filled ? 0xE6FF8A3B : 0x683A2518);
            graphics.m_280509_(x + 1, y + 1, x + boxWidth - 1, y + boxHeight - 1, filled ? 0xFFFFC16F : 0xAA1A1410);
        }

        // Ticks are turned into seconds at 20 per second, so 30 ticks reads "1.5s". Locale.ROOT
        // keeps the decimal point the same in every locale.
        String rechargeLabel = infinite
            ? "INF"
            : (rechargeTicks > 0 ? String.format(Locale.ROOT, "%.1fs", rechargeTicks / 20.0) : "READY");
        graphics.m_280653_(minecraft.f_91062_, Component.m_237113_(rechargeLabel), width / 2, y + 14, 0xFFEBC38D);
    }

    /**
     * The module count is bounded to 2..6 and turned into t = (count - 2) / 4, so 4 modules give t
     * = 0.5. Each pair of constants then gives the value for the smallest wheel (t = 0) and the
     * largest (t = 1). Larger wheels get bigger radii but smaller modules, previews and insets.
     */
    private static HandWheelLayout handWheelLayoutFor(int moduleCount) {
        int count = Mth.m_14045_(moduleCount, 2, 6);
        float t = (count - 2) / 4.0F;
        float outerRadius = Mth.m_14179_(t, HAND_WHEEL_OUTER_RADIUS_MIN, HAND_WHEEL_OUTER_RADIUS_MAX);
        float innerRadius = outerRadius * Mth.m_14179_(t, 0.38F, 0.48F);
        float moduleRadius = outerRadius - Mth.m_14179_(t, 28.0F, 34.0F);
        float moduleBaseRadius = Mth.m_14179_(t, 16.0F, 13.0F);
        float baseScale = Mth.m_14179_(t, 28.0F, 23.0F);
        float previewScale = Mth.m_14179_(t, 38.0F, 31.0F);
        float previewYOffset = Mth.m_14179_(t, 32.0F, 26.0F);
        float labelYOffset = Mth.m_14179_(t, 16.0F, 14.0F);
        float sliceInsetDegrees = Mth.m_14179_(t, 6.0F, 3.0F);

        return new HandWheelLayout(
            outerRadius,
            innerRadius,
            moduleRadius,
            moduleBaseRadius,
            baseScale,
            previewScale,
            previewYOffset,
            labelYOffset,
            sliceInsetDegrees
        );
    }

    /**
     * Size values that handWheelLayoutFor derives once per frame from the module count, shared by
     * every slice and preview in drawHandWheel.
     */
    private record HandWheelLayout(
        float outerRadius,
        float innerRadius,
        float moduleRadius,
        float moduleBaseRadius,
        float baseScale,
        float previewScale,
        float previewYOffset,
        float labelYOffset,
        float sliceInsetDegrees
    ) {
        /**
         * The selected module is drawn 3.5 larger than the base scale and the active one 1.5
         * larger, so both stand out from the other slots.
         */
        private float moduleScale(boolean selected, boolean active) {
            if (selected) {
                return baseScale + 3.5F;
            }
            return active ? baseScale + 1.5F : baseScale;
        }
    }

    /**
     * Stacks four concentric translucent discs. They overlap, so the alpha adds up toward the
     * center and gives a soft bright spot. At strength 0.5 their alphas are 7, 12, 19 and 28.
     */
    private static void drawFlashlightOverlay(GuiGraphics graphics, int width, int height, float strength) {
        if (strength <= 0.001F) {
            return;
        }

        float centerX = width * 0.5F;
        float centerY = height * 0.5F;
        float maxRadius = Math.min(width, height) * 0.5F;
        drawFilledCircle(graphics, centerX, centerY, maxRadius, (Math.round(14.0F * strength) << 24) | 0xEEF8FF);
        drawFilledCircle(graphics, centerX, centerY, maxRadius * 0.78F, (Math.round(24.0F * strength) << 24) | 0xF4FCFF);
        drawFilledCircle(graphics, centerX, centerY, maxRadius * 0.58F, (Math.round(38.0F * strength) << 24) | 0xFAFFFF);
        drawFilledCircle(graphics, centerX, centerY, maxRadius * 0.34F, (Math.round(56.0F * strength) << 24) | 0xFFFFFF);
    }

    /**
     * Draws a red frame whose thickness and opacity grow with the damage fill. On a 320x240 screen
     * with fill 0.5, the outer frame is 60 pixels thick with alpha 125, and the darker inner band
     * is 28 pixels thick with alpha 55.
     */
    private static void drawDamageOverlay(GuiGraphics graphics, int width, int height, float damageFill) {
        if (damageFill <= 0.001F) {
            return;
        }

        int maxThickness = Math.min(width, height) / 2;
        int thickness = Math.max(1, Math.round(maxThickness * damageFill));
        int alpha = Math.min(210, 30 + Math.round(190.0F * damageFill));
        int outer = (alpha << 24) | 0xA00000;
        int inner = (Math.max(0, alpha - 70) << 24) | 0x6A0000;

        graphics.m_280509_(0, 0, width, thickness, outer);
        graphics.m_280509_(0, height - thickness, width, height, outer);
        // The side bars span only between the top and bottom bars, so the corners are not blended
        // twice and darkened.
        graphics.m_280509_(0, thickness, thickness, height - thickness, outer);
        graphics.m_280509_(width - thickness, thickness, width, height - thickness, outer);

        int innerThickness = Math.max(1, Math.round(thickness * 0.46F));
        graphics.m_280509_(0, 0, width, innerThickness, inner);
        graphics.m_280509_(0, height - innerThickness, width, height, inner);
        graphics.m_280509_(0, innerThickness, innerThickness, height - innerThickness, inner);
        graphics.m_280509_(width - innerThickness, innerThickness, width, height - innerThickness, inner);
    }
}
