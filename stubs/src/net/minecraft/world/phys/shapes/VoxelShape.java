// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A shape made of boxes in block-local coordinates (a full block is 0..1 on each axis). */
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean m_83281_() {
        return boxes.isEmpty();
    }

    public List<AABB> m_83299_() {
        return boxes;
    }

    public AABB m_83215_() {
        if (boxes.isEmpty()) {
            throw new UnsupportedOperationException("No bounds for empty shape.");
        }
        double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE, z0 = Double.MAX_VALUE;
        double x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE, z1 = -Double.MAX_VALUE;
        for (AABB b : boxes) {
            x0 = Math.min(x0, b.f_82288_);
            y0 = Math.min(y0, b.f_82289_);
            z0 = Math.min(z0, b.f_82290_);
            x1 = Math.max(x1, b.f_82291_);
            y1 = Math.max(y1, b.f_82292_);
            z1 = Math.max(z1, b.f_82293_);
        }
        return new AABB(x0, y0, z0, x1, y1, z1);
    }

    /** Ray from..to (world coordinates) against this shape placed at pos; the nearest hit or null. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        // Minecraft returns null for a ray whose squared length is below 1.0E-7, and it reports a
        // start inside the shape a thousandth of the way along the ray. Here a start inside gives
        // a hit at from, and even a zero-length ray from inside a box still hits.
        double[] o = {from.f_82479_ - pos.m_123341_(), from.f_82480_ - pos.m_123342_(), from.f_82481_ - pos.m_123343_()};
        double[] d = {to.f_82479_ - from.f_82479_, to.f_82480_ - from.f_82480_, to.f_82481_ - from.f_82481_};
        double bestT = Double.MAX_VALUE;
        Direction bestFace = null;
        boolean bestInside = false;
        for (AABB b : boxes) {
            double[] lo = {b.f_82288_, b.f_82289_, b.f_82290_};
            double[] hi = {b.f_82291_, b.f_82292_, b.f_82293_};
            double tMin = 0.0, tMax = 1.0;
            int axis = -1;
            boolean miss = false;
            for (int i = 0; i < 3 && !miss; i++) {
                if (Math.abs(d[i]) < 1.0E-12) {
                    miss = o[i] < lo[i] || o[i] > hi[i];
                    continue;
                }
                double t1 = (lo[i] - o[i]) / d[i];
                double t2 = (hi[i] - o[i]) / d[i];
                double enter = Math.min(t1, t2);
                if (enter > tMin) {
                    tMin = enter;
                    axis = i;
                }
                tMax = Math.min(tMax, Math.max(t1, t2));
                miss = tMin >= tMax;
            }
            if (miss || tMin >= bestT) {
                continue;
            }
            bestT = tMin;
            bestInside = axis < 0;
            int a = axis < 0 ? dominantAxis(d) : axis;
            bestFace = switch (a) {
                case 0 -> d[0] > 0 ? Direction.WEST : Direction.EAST;
                case 1 -> d[1] > 0 ? Direction.DOWN : Direction.UP;
                default -> d[2] > 0 ? Direction.NORTH : Direction.SOUTH;
            };
        }
        return bestFace == null ? null : new BlockHitResult(from.m_165921_(to, bestT), bestFace, pos, bestInside);
    }

    private static int dominantAxis(double[] d) {
        double ax = Math.abs(d[0]), ay = Math.abs(d[1]), az = Math.abs(d[2]);
        return ax >= ay && ax >= az ? 0 : ay >= az ? 1 : 2;
    }
}
