/*
 * Numeric helpers for how hard a cable pulls and how far a tethered velocity may move away from
 * its anchor.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client;

import net.minecraft.world.phys.Vec3;

final class CableTension {
    static final double PULL_START = 2.0D;
    static final double OVERLOAD = 5.0D;

    private CableTension() {
    }

    /**
     * Maps excess linearly from PULL_START to OVERLOAD onto 0 to 1, clamped; an excess of 3.5
     * gives 0.5. When suspended, the result is never below 0.65.
     */
    static float pullAmount(double excess, boolean suspended) {
        return (float)Math.max(suspended ? 0.65D : 0.0D,
            Math.max(0.0D, Math.min(1.0D, (excess - PULL_START) / (OVERLOAD - PULL_START))));
    }

    /**
     * Returns velocity unchanged for a tiny or non-finite direction, non-finite values, or
     * negative length or limit. Otherwise outward motion is capped at limit minus length. Past the
     * limit, the velocity must instead head inward by up to 0.3; for example, length 10 and limit
     * 8 give -0.24. Any outward part beyond the cap is subtracted.
     */
    static Vec3 constrain(Vec3 velocity, Vec3 towardAnchor, double length, double limit) {
        if (towardAnchor.m_82556_() < 1.0E-8D
            || !Double.isFinite(towardAnchor.m_82556_())
            || !Double.isFinite(velocity.m_82556_())
            || !Double.isFinite(length)
            || !Double.isFinite(limit)
            || length < 0.0D
            || limit < 0.0D) {
            return velocity;
        }

        Vec3 outward = towardAnchor.m_82541_().m_82490_(-1.0D);
        double radial = velocity.m_82526_(outward);
        double allowedOutward = length > limit
            ? -Math.min(0.3D, (length - limit) * 0.12D)
            : limit - length;
        return velocity.m_82546_(outward.m_82490_(Math.max(0.0D, radial - allowedOutward)));
    }
}
