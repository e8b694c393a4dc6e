/*
 * Picks a bend of a cable path that can be dropped, using callbacks so the caller keeps the path
 * storage and the collision tests.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client;

import java.util.function.BiPredicate;
import java.util.function.IntFunction;
import java.util.function.IntPredicate;

import net.minecraft.world.phys.Vec3;

final class CablePathPruner {
    private CablePathPruner() {
    }

    /**
     * Checks bends from the last to the first, using origin and endpoint as neighbours at the
     * ends. It returns the first index whose neighbours have a clear path and whose obstruction
     * was removed or whose bend has unwound. It returns -1 when no bend qualifies, including when
     * count is 0.
     */
    static int removableBend(int count, IntFunction<Vec3> pointAt, Vec3 origin, Vec3 endpoint,
        IntFunction<Vec3> windingAt, IntPredicate obstructionRemoved, BiPredicate<Vec3, Vec3> hasClearPath) {
        for (int i = count - 1; i >= 0; i--) {
            Vec3 previous = i > 0 ? pointAt.apply(i - 1) : origin;
            Vec3 next = i + 1 < count ? pointAt.apply(i + 1) : endpoint;
            Vec3 point = pointAt.apply(i);
            if (hasClearPath.test(previous, next)
                && (obstructionRemoved.test(i) || hasUnwound(previous, point, next, windingAt.apply(i)))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True when the m_82526_ value of the two directions is above 0.9995, or when the winding
     * value checked against originalWinding is below -0.015.
     */
    static boolean hasUnwound(Vec3 previous, Vec3 point, Vec3 next, Vec3 originalWinding) {
        Vec3 incoming = point.m_82546_(previous).m_82541_();
        Vec3 outgoing = next.m_82546_(point).m_82541_();
        return incoming.m_82526_(outgoing) > 0.9995D
            || incoming.m_82537_(outgoing).m_82526_(originalWinding) < -0.015D;
    }
}
