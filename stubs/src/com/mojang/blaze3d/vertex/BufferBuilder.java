// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;
import org.joml.Vector4f;

/** Records every finished vertex so that its position, colour, uv, overlay, light and normal can be read back. */
public class BufferBuilder implements VertexConsumer {
    public record Vertex(float x, float y, float z, int red, int green, int blue, int alpha, float u, float v,
                         int overlayU, int overlayV, int lightU, int lightV, float nx, float ny, float nz) {
    }

    public final List<Vertex> vertices = new ArrayList<>();
    private VertexFormat.Mode mode = VertexFormat.Mode.QUADS;
    private float x, y, z, u, v, nx, ny, nz;
    private int red = 255, green = 255, blue = 255, alpha = 255, overlayU, overlayV, lightU, lightV;

    public BufferBuilder() {
    }

    /**
     * The format argument is ignored and a second begin is not refused, unlike Minecraft's
     * BufferBuilder, which lays vertices out by the format and throws when it is already building.
     */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        vertices.clear();
    }

    /**
     * Nothing checks that building had begun, unlike Minecraft, which throws when not building.
     */
    public RenderedBuffer m_231175_() {
        return new RenderedBuffer(mode, List.copyOf(vertices));
    }

    @Override
    public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        Vector4f p = pose.transform(new Vector4f(x, y, z, 1.0F));
        this.x = p.x();
        this.y = p.y();
        this.z = p.z();
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        this.u = u;
        this.v = v;
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        this.overlayU = u;
        this.overlayV = v;
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        this.lightU = u;
        this.lightV = v;
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        this.nx = x;
        this.ny = y;
        this.nz = z;
        return this;
    }

    @Override
    public void m_5752_() {
        vertices.add(new Vertex(x, y, z, red, green, blue, alpha, u, v, overlayU, overlayV, lightU, lightV, nx, ny, nz));
    }

    /** What m_231175_ hands to the uploader: the primitive mode and the finished vertices. */
    public record RenderedBuffer(VertexFormat.Mode mode, List<Vertex> vertices) {
    }
}
