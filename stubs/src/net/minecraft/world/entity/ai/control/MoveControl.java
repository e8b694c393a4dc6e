// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Turns the mob toward the wanted position and sets its forward speed. */
public class MoveControl {
    protected final Mob mob;
    public double f_24975_;
    public double f_24976_;
    public double f_24977_;
    private double speedModifier;
    private boolean wanted;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public boolean m_24995_() {
        return wanted;
    }

    /** Host side: where to walk this tick and at what multiple of the movement speed attribute. */
    public void setWantedPosition(double x, double y, double z, double speed) {
        f_24975_ = x;
        f_24976_ = y;
        f_24977_ = z;
        speedModifier = speed;
        wanted = true;
    }

    public void m_8126_() {
        if (!wanted) {
            mob.m_21564_(0.0F);
            return;
        }
        wanted = false;
        double dx = f_24975_ - mob.m_20185_();
        double dy = f_24976_ - mob.m_20186_();
        double dz = f_24977_ - mob.m_20189_();
        if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
            mob.m_21564_(0.0F);
            return;
        }
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        mob.m_146922_(m_24991_(mob.m_146908_(), yaw, 90.0F));
        float speed = (float) (speedModifier * mob.m_21133_(Attributes.f_22279_));
        mob.aiSpeed = speed;
        mob.m_21564_(speed);
        if (dy > 0.6 && dx * dx + dz * dz < 1.0) {
            mob.jumping = true;
        }
    }

    protected float m_24991_(float current, float target, float maxChange) {
        float delta = Mth.m_14036_(Mth.m_14177_(target - current), -maxChange, maxChange);
        return current + delta;
    }
}
