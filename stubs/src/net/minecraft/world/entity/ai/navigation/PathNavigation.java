// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Walks the mob straight toward the path's target block (no path finding around obstacles). */
public class PathNavigation {
    private final Mob mob;
    private Path path;
    private double speed;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
    }

    /** A straight route; reachable when no block collides along the line from the mob's knees to the target block's centre. */
    public Path m_7864_(BlockPos target, int accuracy) {
        if (target == null) {
            return null;
        }
        Vec3 from = mob.m_20182_().m_82520_(0.0, 0.5, 0.0);
        Vec3 to = Vec3.m_82512_(target);
        boolean clear = mob.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob))
                .m_6662_() == HitResult.Type.MISS;
        return new Path(target.m_7949_(), clear);
    }

    public Path m_6570_(Entity target, int accuracy) {
        return target == null ? null : m_7864_(target.m_20183_(), accuracy);
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        return m_26536_(m_7864_(BlockPos.m_274561_(x, y, z), 1), speed);
    }

    public boolean m_5624_(Entity target, double speed) {
        return m_26536_(m_6570_(target, 1), speed);
    }

    public boolean m_26536_(Path path, double speed) {
        this.path = path;
        this.speed = speed;
        return path != null;
    }

    public boolean m_26571_() {
        return path == null;
    }

    public boolean m_26572_() {
        return path != null;
    }

    public void m_26573_() {
        path = null;
    }

    /** Host side: the current path, or null. */
    public Path path() {
        return path;
    }

    /** Host side, once per AI tick: steer toward the target until within half a block of its centre. */
    public void tick() {
        if (path == null) {
            return;
        }
        double x = path.target.m_123341_() + 0.5;
        double y = path.target.m_123342_();
        double z = path.target.m_123343_() + 0.5;
        double dx = x - mob.m_20185_();
        double dz = z - mob.m_20189_();
        if (dx * dx + dz * dz < 0.25 && Math.abs(y - mob.m_20186_()) < 1.5) {
            path = null;
            return;
        }
        mob.m_21566_().setWantedPosition(x, y, z, speed);
    }
}
