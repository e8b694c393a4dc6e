// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Camera at a position looking along yaw (yRot) and pitch (xRot), in degrees. */
public class Camera {
    public Vec3 position = Vec3.f_82478_;
    public float xRot;
    public float yRot;

    public Vec3 m_90583_() {
        return position;
    }

    private Quaternionf rotation() {
        return new Quaternionf().rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0.0F);
    }

    public Vector3f m_253058_() {
        return new Vector3f(0.0F, 0.0F, 1.0F).rotate(rotation());
    }

    public Vector3f m_253028_() {
        return new Vector3f(0.0F, 1.0F, 0.0F).rotate(rotation());
    }

    public Vector3f m_252775_() {
        return new Vector3f(1.0F, 0.0F, 0.0F).rotate(rotation());
    }
}
