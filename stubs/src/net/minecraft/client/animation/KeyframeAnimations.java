// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.client.animation;

import java.util.List;
import java.util.Map;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import org.joml.Vector3f;

public class KeyframeAnimations {
    private KeyframeAnimations() {
    }

    /**
     * Adds the clip's values at elapsedMillis (wrapped by the clip length when it loops), times scale,
     * to the model parts named by the clip. Bones the model doesn't have are skipped.
     */
    public static void m_232319_(HierarchicalModel<?> model, AnimationDefinition definition, long elapsedMillis,
                                 float scale, Vector3f cache) {
        float seconds = elapsedSeconds(definition, elapsedMillis);
        for (Map.Entry<String, List<AnimationChannel>> bone : definition.boneAnimations.entrySet()) {
            ModelPart part = model.m_233393_(bone.getKey()).orElse(null);
            if (part == null) {
                continue;
            }
            for (AnimationChannel channel : bone.getValue()) {
                Keyframe[] keyframes = channel.keyframes;
                int from = 0;
                for (int i = 0; i < keyframes.length; i++) {
                    if (keyframes[i].timestamp <= seconds) {
                        from = i;
                    }
                }
                int to = Math.min(keyframes.length - 1, from + 1);
                float span = keyframes[to].timestamp - keyframes[from].timestamp;
                float alpha = to != from && span > 0.0F
                        ? Math.max(0.0F, Math.min(1.0F, (seconds - keyframes[from].timestamp) / span)) : 0.0F;
                keyframes[to].interpolation.apply(cache, alpha, keyframes, from, to, scale);
                channel.target.apply(part, cache);
            }
        }
    }

    private static float elapsedSeconds(AnimationDefinition definition, long elapsedMillis) {
        float seconds = elapsedMillis / 1000.0F;
        return definition.looping && definition.f_232255_() > 0.0F ? seconds % definition.f_232255_() : seconds;
    }

    /** A position key: y is flipped because model space has y pointing down. */
    public static Vector3f m_253126_(float x, float y, float z) {
        return new Vector3f(x, -y, z);
    }

    /** A rotation key given in degrees, kept in radians. */
    public static Vector3f m_253186_(float x, float y, float z) {
        return new Vector3f((float) Math.toRadians(x), (float) Math.toRadians(y), (float) Math.toRadians(z));
    }

    /** A scale key, kept as the offset from 1. */
    public static Vector3f m_253004_(double x, double y, double z) {
        return new Vector3f((float) (x - 1.0D), (float) (y - 1.0D), (float) (z - 1.0D));
    }
}
