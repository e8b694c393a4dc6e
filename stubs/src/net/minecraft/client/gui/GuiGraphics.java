// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Records each draw call (operation name and arguments) instead of drawing. */
public class GuiGraphics {
    public record Draw(String op, List<Object> args) {
    }

    public final List<Draw> draws = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    public GuiGraphics() {
    }

    private void record(String op, Object... args) {
        draws.add(new Draw(op, List.of(args)));
    }

    public PoseStack m_280168_() {
        return pose;
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        record("fill", x1, y1, x2, y2, color);
    }

    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        record("fillGradient", x1, y1, x2, y2, colorFrom, colorTo);
    }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                          int textureWidth, int textureHeight) {
        record("blit", texture, x, y, u, v, width, height, textureWidth, textureHeight);
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        // Records the computed left edge rather than centerX (centerX 100 with 10 characters at 6
        // px gives 70); the shadow Minecraft draws here is not recorded.
        record("drawCenteredString", text, centerX - font.m_92852_(text) / 2, y, color);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        record("drawString", text, x, y, color, shadow);
        return x + font.m_92852_(text) + (shadow ? 1 : 0);
    }
}
