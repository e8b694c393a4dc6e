// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

/** Now and then walks to a random spot up to 10 blocks away. */
public class RandomStrollGoal extends Goal {
    private final PathfinderMob mob;
    private final double speed;

    public RandomStrollGoal(PathfinderMob mob, double speed) {
        this.mob = mob;
        this.speed = speed;
    }

    @Override
    public boolean canUse() {
        return mob.m_5448_() == null && mob.m_21573_().m_26571_() && mob.m_217043_().m_188500_() < 1.0 / 120.0;
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.m_21573_().m_26571_();
    }

    @Override
    public void start() {
        mob.m_21573_().m_26519_(mob.m_20185_() + (mob.m_217043_().m_188500_() * 2 - 1) * 10, mob.m_20186_(), mob.m_20189_() + (mob.m_217043_().m_188500_() * 2 - 1) * 10, speed);
    }
}
