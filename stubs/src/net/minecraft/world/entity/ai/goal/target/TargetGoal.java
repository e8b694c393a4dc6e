// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/** Keeps the mob's target while it is alive, in range and (when required) in sight. */
public abstract class TargetGoal extends net.minecraft.world.entity.ai.goal.Goal {
    protected final Mob mob;
    protected final boolean mustSee;
    private int unseenTicks;

    protected TargetGoal(Mob mob, boolean mustSee) {
        this.mob = mob;
        this.mustSee = mustSee;
    }

    protected double followDistance() {
        return mob.m_21133_(Attributes.f_22277_);
    }

    protected boolean canAttack(LivingEntity target) {
        if (target == null || target == mob || !target.m_6084_() || target.m_9236_() != mob.m_9236_()) {
            return false;
        }
        return !(target instanceof Player player) || !(player.m_5833_() || player.m_7500_());
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.m_5448_();
        // In this stub no team check is made, unlike Minecraft, which drops a target on the mob's
        // own team.
        if (!canAttack(target) || mob.m_20280_(target) > followDistance() * followDistance()) {
            return false;
        }
        if (mustSee) {
            unseenTicks = mob.m_142582_(target) ? 0 : unseenTicks + 1;
            return unseenTicks <= 60;
        }
        return true;
    }

    @Override
    public void start() {
        unseenTicks = 0;
    }

    @Override
    public void stop() {
        mob.m_6710_(null);
    }
}
