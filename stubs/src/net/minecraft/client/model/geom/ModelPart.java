// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** A node of a model tree: its pose, its cubes and its named children. */
public final class ModelPart {
    public float f_104200_;
    public float f_104201_;
    public float f_104202_;
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean f_104207_ = true;
    public final List<Cube> cubes;
    public final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.f_171404_;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    /** Sets the pose and remembers it as the one m_233569_ returns to. */
    public void setInitialPose(PartPose pose) {
        this.initialPose = pose;
        m_233569_();
    }

    public void m_233569_() {
        f_104200_ = initialPose.x;
        f_104201_ = initialPose.y;
        f_104202_ = initialPose.z;
        f_104203_ = initialPose.xRot;
        f_104204_ = initialPose.yRot;
        f_104205_ = initialPose.zRot;
        xScale = 1.0F;
        yScale = 1.0F;
        zScale = 1.0F;
    }

    public ModelPart m_171324_(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    /** This part and all its descendants, parents first. */
    public Stream<ModelPart> m_171331_() {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::m_171331_));
    }

    /** Applies this part's offset (1/16 block units), rotation (Z, then Y, then X) and scale. */
    public void m_104299_(PoseStack poseStack) {
        poseStack.m_252880_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        if (f_104203_ != 0.0F || f_104204_ != 0.0F || f_104205_ != 0.0F) {
            poseStack.m_252781_(new org.joml.Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) {
            poseStack.m_85841_(xScale, yScale, zScale);
        }
    }

    /** Emits every visible cube of this part and its children as quads. */
    public void m_104306_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
                          float red, float green, float blue, float alpha) {
        if (!f_104207_ || (cubes.isEmpty() && children.isEmpty())) {
            return;
        }
        poseStack.m_85836_();
        m_104299_(poseStack);
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        for (Cube cube : cubes) {
            cube.emit(pose, normal, consumer, packedLight, packedOverlay, red, green, blue, alpha);
        }
        for (ModelPart child : children.values()) {
            child.m_104306_(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha);
        }
        poseStack.m_85849_();
    }

    /** A box given in 1/16 units, grown by a deformation, with box-unwrapped texture coordinates. */
    public static final class Cube {
        private final float minX, minY, minZ, maxX, maxY, maxZ;
        private final float u, v, width, height, depth, texWidth, texHeight;

        /**
         * Takes one grow value for all three axes and no mirror flag, unlike the game's cube,
         * which grows each axis separately and can mirror its texture.
         */
        public Cube(int u, int v, float x, float y, float z, float width, float height, float depth,
                    float grow, float texWidth, float texHeight) {
            this.minX = (x - grow) / 16.0F;
            this.minY = (y - grow) / 16.0F;
            this.minZ = (z - grow) / 16.0F;
            this.maxX = (x + width + grow) / 16.0F;
            this.maxY = (y + height + grow) / 16.0F;
            this.maxZ = (z + depth + grow) / 16.0F;
            this.u = u;
            this.v = v;
            this.width = width;
            this.height = height;
            this.depth = depth;
            this.texWidth = texWidth;
            this.texHeight = texHeight;
        }

        void emit(Matrix4f pose, Matrix3f normal, VertexConsumer consumer, int light, int overlay,
                  float red, float green, float blue, float alpha) {
            float w = width, h = height, d = depth;
            // Each face: normal, four corners (x, y, z), and its rectangle on the texture (u0, v0, u1, v1).
            face(pose, normal, consumer, light, overlay, red, green, blue, alpha, 0, -1, 0,
                    new float[]{minX, minY, maxZ, maxX, minY, maxZ, maxX, minY, minZ, minX, minY, minZ},
                    u + d + w, v, u + d + w + w, v + d);
            face(pose, normal, consumer, light, overlay, red, green, blue, alpha, 0, 1, 0,
                    new float[]{minX, maxY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, minX, maxY, maxZ},
                    u + d, v, u + d + w, v + d);
            face(pose, normal, consumer, light, overlay, red, green, blue, alpha, 0, 0, -1,
                    new float[]{maxX, minY, minZ, minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ},
                    u + d, v + d, u + d + w, v + d + h);
            face(pose, normal, consumer, light, overlay, red, green, blue, alpha, 0, 0, 1,
                    new float[]{minX, minY, maxZ, maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ},
                    u + d + w + d, v + d, u + d + w + d + w, v + d + h);
            face(pose, normal, consumer, light, overlay, red, green, blue, alpha, -1, 0, 0,
                    new float[]{minX, minY, minZ, minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ},
                    u, v + d, u + d, v + d + h);
            face(pose, normal, consumer, light, overlay, red, green, blue, alpha, 1, 0, 0,
                    new float[]{maxX, minY, maxZ, maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ},
                    u + d + w, v + d, u + d + w + d, v + d + h);
        }

        private void face(Matrix4f pose, Matrix3f normal, VertexConsumer consumer, int light, int overlay,
                          float red, float green, float blue, float alpha, float nx, float ny, float nz,
                          float[] corners, float u0, float v0, float u1, float v1) {
            Vector3f n = normal.transform(new Vector3f(nx, ny, nz));
            float[] us = {u1, u0, u0, u1};
            float[] vs = {v1, v1, v0, v0};
            for (int i = 0; i < 4; i++) {
                consumer.m_252986_(pose, corners[i * 3], corners[i * 3 + 1], corners[i * 3 + 2])
                        .m_85950_(red, green, blue, alpha)
                        .m_7421_(us[i] / texWidth, vs[i] / texHeight)
                        .m_86008_(overlay)
                        .m_85969_(light)
                        .m_5601_(n.x(), n.y(), n.z());
                consumer.m_5752_();
            }
        }
    }
}
