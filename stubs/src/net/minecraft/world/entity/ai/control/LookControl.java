// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Turns the mob's head (and pitch) toward a point it was told to look at. */
public class LookControl {
    private final Mob mob;
    private double wantedX;
    private double wantedY;
    private double wantedZ;
    private float yMaxRotSpeed;
    private float xMaxRotAngle;
    private int lookAtCooldown;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void m_24946_(double x, double y, double z) {
        setLookAt(x, y, z, 10.0F, 40.0F);
    }

    public void m_24960_(Entity target, float yMaxRotSpeed, float xMaxRotAngle) {
        setLookAt(target.m_20185_(), target.m_146892_().f_82480_, target.m_20189_(), yMaxRotSpeed, xMaxRotAngle);
    }

    private void setLookAt(double x, double y, double z, float yMax, float xMax) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        yMaxRotSpeed = yMax;
        xMaxRotAngle = xMax;
        lookAtCooldown = 2;
    }

    /** Host side, once per AI tick. */
    public void tick() {
        // Minecraft resets the pitch to 0 at the start of each tick; this stub doesn't, so the
        // pitch stays where it was left after looking stops.
        if (lookAtCooldown <= 0) {
            mob.f_20885_ = rotateTowards(mob.f_20885_, mob.f_20883_, 10.0F);
            return;
        }
        lookAtCooldown--;
        double dx = wantedX - mob.m_20185_();
        double dy = wantedY - mob.m_146892_().f_82480_;
        double dz = wantedZ - mob.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal > 1.0E-5 || Math.abs(dy) > 1.0E-5) {
            float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
            float pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
            mob.f_20885_ = rotateTowards(mob.f_20885_, yaw, yMaxRotSpeed);
            mob.m_146926_(rotateTowards(mob.m_146909_(), pitch, xMaxRotAngle));
        }
    }

    private static float rotateTowards(float from, float to, float maxDelta) {
        return from + Mth.m_14036_(Mth.m_14177_(to - from), -maxDelta, maxDelta);
    }
}
