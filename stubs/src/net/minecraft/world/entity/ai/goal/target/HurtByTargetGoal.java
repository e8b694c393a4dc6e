// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

/** Targets whoever last hurt the mob. */
public class HurtByTargetGoal extends TargetGoal {
    private int timestamp = -1;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... ignoreDamageFrom) {
        super(mob, true);
    }

    @Override
    public boolean canUse() {
        LivingEntity attacker = mob.lastHurtByMob();
        return attacker != null && mob.lastHurtByMobTimestamp != timestamp && canAttack(attacker);
    }

    @Override
    public void start() {
        mob.m_6710_(mob.lastHurtByMob());
        timestamp = mob.lastHurtByMobTimestamp;
        super.start();
    }
}
