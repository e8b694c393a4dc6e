// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.client.animation;

import net.minecraft.client.model.geom.ModelPart;
import org.joml.Vector3f;

/** The keyframes of one property (position, rotation or scale) of one bone. */
public final class AnimationChannel {
    final Target target;
    final Keyframe[] keyframes;

    public AnimationChannel(Target target, Keyframe... keyframes) {
        this.target = target;
        this.keyframes = keyframes;
    }

    /** Adds a channel value to a part's pose. */
    public interface Target {
        void apply(ModelPart part, Vector3f value);
    }

    /** Writes into dest the value between keyframes[from] and keyframes[to] at alpha (0..1), times scale. */
    public interface Interpolation {
        Vector3f apply(Vector3f dest, float alpha, Keyframe[] keyframes, int from, int to, float scale);
    }

    public static class Targets {
        public static final Target f_232250_ = (part, v) -> {
            part.f_104200_ += v.x();
            part.f_104201_ += v.y();
            part.f_104202_ += v.z();
        };
        public static final Target f_232251_ = (part, v) -> {
            part.f_104203_ += v.x();
            part.f_104204_ += v.y();
            part.f_104205_ += v.z();
        };
        public static final Target f_232252_ = (part, v) -> {
            part.xScale += v.x();
            part.yScale += v.y();
            part.zScale += v.z();
        };
    }

    public static class Interpolations {
        /** Linear. */
        public static final Interpolation f_232229_ = (dest, alpha, keyframes, from, to, scale) ->
                keyframes[from].target.lerp(keyframes[to].target, alpha, dest).mul(scale);

        /** Catmull-Rom through the keyframes before from and after to (clamped at the ends). */
        public static final Interpolation f_232230_ = (dest, alpha, keyframes, from, to, scale) -> {
            Vector3f p0 = keyframes[Math.max(0, from - 1)].target;
            Vector3f p1 = keyframes[from].target;
            Vector3f p2 = keyframes[to].target;
            Vector3f p3 = keyframes[Math.min(keyframes.length - 1, to + 1)].target;
            return dest.set(catmullRom(alpha, p0.x(), p1.x(), p2.x(), p3.x()),
                    catmullRom(alpha, p0.y(), p1.y(), p2.y(), p3.y()),
                    catmullRom(alpha, p0.z(), p1.z(), p2.z(), p3.z())).mul(scale);
        };

        private static float catmullRom(float t, float p0, float p1, float p2, float p3) {
            return 0.5F * (2.0F * p1 + (p2 - p0) * t + (2.0F * p0 - 5.0F * p1 + 4.0F * p2 - p3) * t * t
                    + (3.0F * p1 - p0 - 3.0F * p2 + p3) * t * t * t);
        }
    }
}
