// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

/** Flies by its motion under gravity; an entity it hits takes damage by its speed and the arrow ends, else it bounces back. */
public abstract class AbstractArrow extends Projectile {
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        fly(m_20068_() ? 0.0F : 0.05F);
    }

    @Override
    protected void m_5790_(EntityHitResult hit) {
        int damage = Mth.m_14165_(m_20184_().m_82553_() * 2.0);
        if (hit.m_82443_().m_6469_(m_269291_().m_269390_(this, m_19749_()), damage)) {
            m_146870_();
        } else {
            m_20256_(m_20184_().m_82490_(-0.1));
        }
    }
}
