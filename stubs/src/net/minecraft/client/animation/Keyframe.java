// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.client.animation;

import org.joml.Vector3f;

/** A value (position, radians or scale offset) reached at a time in seconds. */
public final class Keyframe {
    final float timestamp;
    final Vector3f target;
    final AnimationChannel.Interpolation interpolation;

    public Keyframe(float timestamp, Vector3f target, AnimationChannel.Interpolation interpolation) {
        this.timestamp = timestamp;
        this.target = target;
        this.interpolation = interpolation;
    }
}
