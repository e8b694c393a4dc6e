// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** The nearest entity (within the box, passing the filter) whose slightly grown box the segment crosses, if nearer than maxDistanceSqr. */
    public static EntityHitResult m_150175_(Level level, Entity source, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter,
                                           float maxDistanceSqr) {
        double best = maxDistanceSqr;
        EntityHitResult result = null;
        for (Entity entity : level.m_6443_(Entity.class, box, e -> e != source && filter.test(e))) {
            AABB grown = entity.m_20191_().m_82400_(0.3);
            Optional<Vec3> clip = grown.m_82390_(from) ? Optional.of(from) : grown.m_82371_(from, to);
            if (clip.isPresent()) {
                double distance = from.m_82557_(clip.get());
                if (distance < best) {
                    best = distance;
                    result = new EntityHitResult(entity, clip.get());
                }
            }
        }
        return result;
    }
}
