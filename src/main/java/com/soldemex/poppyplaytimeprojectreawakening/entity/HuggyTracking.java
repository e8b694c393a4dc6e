/*
 * Stateless rules for replacing paths, advancing a search and turning heard or survival positions
 * into coarse target points.
 */
package com.soldemex.poppyplaytimeprojectreawakening.entity;

import net.minecraft.world.phys.Vec3;

public final class HuggyTracking {
    private HuggyTracking() {}

    public static boolean replacePath(boolean reachable, boolean activePath) { return reachable || !activePath; }

    /**
     * 2.25 is 1.5 squared, so arriving within 1.5 blocks also counts.
     */
    public static boolean advanceSearch(double distanceSqr, boolean navigationDone) { return navigationDone || distanceSqr < 2.25D; }

    // Snaps a heard position to the centre of its 2x2 horizontal cell
    public static Vec3 heardPosition(Vec3 position) {
        // x=5.3 maps to 5 and x=-0.5 to -1; y is only floored.
        return new Vec3(Math.floor(position.f_82479_ / 2.0D) * 2.0D + 1.0D, Math.floor(position.f_82480_), Math.floor(position.f_82481_ / 2.0D) * 2.0D + 1.0D);
    }

    // Centre of the 32x32 horizontal cell containing the position
    public static Vec3 survivalArea(Vec3 position, double searchHeight) {
        return new Vec3(Math.floor(position.f_82479_ / 32.0D) * 32.0D + 16.0D, searchHeight, Math.floor(position.f_82481_ / 32.0D) * 32.0D + 16.0D);
    }

    public static boolean audible(double distanceSqr, double range, double transmission) {
        // Transmission is clamped to [0, 1] and scales the range: 16 at 0.5 gives 8, so squared
        // distances under 64 are heard.
        double effectiveRange = range * Math.max(0.0D, Math.min(1.0D, transmission));
        return Double.isFinite(distanceSqr) && distanceSqr >= 0.0D && effectiveRange > 0.0D && distanceSqr < effectiveRange * effectiveRange;
    }
}
