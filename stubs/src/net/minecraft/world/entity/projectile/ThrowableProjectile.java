// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Flies by its motion each tick, hitting the first block or entity on the way, then slows and falls by its gravity. */
public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, level);
        m_6034_(shooter.m_20185_(), shooter.m_146892_().f_82480_ - 0.1, shooter.m_20189_());
        m_5602_(shooter);
    }

    protected float m_7139_() {
        return 0.03F;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(m_20184_());
        HitResult hit = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() != HitResult.Type.MISS) {
            to = hit.m_82450_();
        }
        Entity owner = m_19749_();
        EntityHitResult entityHit = ProjectileUtil.m_150175_(m_9236_(), this, from, to, m_20191_().m_82369_(m_20184_()).m_82400_(1.0),
                e -> e != owner && e.m_6087_() && !e.m_5833_(), (float) from.m_82557_(to));
        if (entityHit != null) {
            hit = entityHit;
        }
        impact(hit);
        if (m_213877_()) {
            return;
        }
        Vec3 motion = m_20184_();
        Vec3 next = m_20182_().m_82549_(motion);
        motion = motion.m_82490_(0.99);
        if (!m_20068_()) {
            motion = motion.m_82520_(0.0, -m_7139_(), 0.0);
        }
        m_20256_(motion);
        m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
    }
}
