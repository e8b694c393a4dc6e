// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.Optional;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;
import org.joml.Vector3f;

/** A model that is one ModelPart tree; keyframe animations find their bones in it by name. */
public abstract class HierarchicalModel<E extends Entity> extends EntityModel<E> {
    private final Vector3f walkCache = new Vector3f();

    public abstract ModelPart m_142109_();

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        m_142109_().m_104306_(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /** The first part named name anywhere below the root (breadth first), if any. */
    public Optional<ModelPart> m_233393_(String name) {
        if (name.equals("root")) {
            return Optional.of(m_142109_());
        }
        java.util.ArrayDeque<ModelPart> queue = new java.util.ArrayDeque<>();
        queue.add(m_142109_());
        while (!queue.isEmpty()) {
            ModelPart part = queue.poll();
            ModelPart found = part.children.get(name);
            if (found != null) {
                return Optional.of(found);
            }
            queue.addAll(part.children.values());
        }
        return Optional.empty();
    }

    /** Plays a walk clip driven by limb swing: time follows the swing, strength the swing amount. */
    protected void m_267799_(AnimationDefinition definition, float limbSwing, float limbSwingAmount, float maxSpeed,
                             float scaleFactor) {
        long elapsedMillis = (long) (limbSwing * 50.0F * maxSpeed);
        float scale = Math.min(limbSwingAmount * scaleFactor, 1.0F);
        KeyframeAnimations.m_232319_(this, definition, elapsedMillis, scale, walkCache);
    }
}
