// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;

public class ProjectileImpactEvent extends EntityEvent {
    /**
     * Forge also defines STOP_AT_CURRENT and STOP_AT_CURRENT_NO_DAMAGE; this stub offers only
     * these two.
     */
    public enum ImpactResult { DEFAULT, SKIP_ENTITY }

    private final HitResult ray;
    private final Projectile projectile;
    private ImpactResult result = ImpactResult.DEFAULT;

    public ProjectileImpactEvent(Projectile projectile, HitResult ray) {
        super(projectile);
        this.projectile = projectile;
        this.ray = ray;
    }

    public HitResult getRayTraceResult() {
        return ray;
    }

    public Projectile getProjectile() {
        return projectile;
    }

    public void setImpactResult(ImpactResult result) {
        this.result = result;
    }

    public ImpactResult getImpactResult() {
        return result;
    }
}
