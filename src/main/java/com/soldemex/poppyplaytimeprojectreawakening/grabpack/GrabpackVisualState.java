/*
 * Snapshot of one player's two grabpack sides for rendering, with approximatelyEquals reporting
 * whether two snapshots match within small tolerances. Both compact constructors normalise their
 * input: null sides become inactive, null vectors become Vec3.f_82478_, grabPhase goes through
 * Mth.m_14036_ with bounds 0 and 1, and bend point arrays are copied with null entries replaced.
 * Because of this, the comparison can read every field without null checks.
 */
package com.soldemex.poppyplaytimeprojectreawakening.grabpack;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public record GrabpackVisualState(int playerId, Side left, Side right) {
    /**
     * With squared distances, this allows positions up to 0.01 apart, the square root of 0.0001.
     */
    private static final double POSITION_EPSILON = 0.0001;

    public GrabpackVisualState {
        left = left == null ? Side.inactive() : left;
        right = right == null ? Side.inactive() : right;
    }

    public boolean hasAnyActiveSide() {
        return this.left.active() || this.right.active();
    }

    /**
     * Requires the same playerId and both sides matching; a null other gives false.
     */
    public boolean approximatelyEquals(final GrabpackVisualState other) {
        return other != null
                && this.playerId == other.playerId()
                && this.left.approximatelyEquals(other.left())
                && this.right.approximatelyEquals(other.right());
    }

    // Compares squared distance against the epsilon.
    private static boolean approximatelyEquals(final Vec3 a, final Vec3 b) {
        return a.m_82557_(b) <= POSITION_EPSILON;
    }

    public record Side(
            boolean active,
            boolean launching,
            boolean retracting,
            boolean charged,
            float grabPhase,
            Vec3 prevEndpoint,
            Vec3 endpoint,
            Vec3 launchStartOrigin,
            Vec3 launchTargetEndpoint,
            Vec3 launchArcVector,
            Vec3 hitNormal,
            Vec3[] bendPoints
    ) {
        /**
         * A non-null bendPoints is copied, so later changes to the caller's array do not reach
         * this record, although the bendPoints() accessor returns the internal copy itself.
         */
        public Side {
            grabPhase = Mth.m_14036_(grabPhase, 0.0F, 1.0F);
            prevEndpoint = prevEndpoint == null ? Vec3.f_82478_ : prevEndpoint;
            endpoint = endpoint == null ? Vec3.f_82478_ : endpoint;
            launchStartOrigin = launchStartOrigin == null ? Vec3.f_82478_ : launchStartOrigin;
            launchTargetEndpoint = launchTargetEndpoint == null ? Vec3.f_82478_ : launchTargetEndpoint;
            launchArcVector = launchArcVector == null ? Vec3.f_82478_ : launchArcVector;
            hitNormal = hitNormal == null ? Vec3.f_82478_ : hitNormal;
            bendPoints = bendPoints == null ? new Vec3[0] : sanitizeBendPoints(bendPoints);
        }

        /**
         * All flags false, phase 0, every vector Vec3.f_82478_ and no bend points; used in place
         * of null sides.
         */
        public static Side inactive() {
            return new Side(false, false, false, false, 0.0F, Vec3.f_82478_, Vec3.f_82478_, Vec3.f_82478_, Vec3.f_82478_, Vec3.f_82478_, Vec3.f_82478_, new Vec3[0]);
        }

        /**
         * Checks the cheap fields first; the equal bend point count also keeps the index loop
         * below in range for other. grabPhase values 0.5 and 0.5008 match, while 0.5 and 0.502 do
         * not.
         */
        public boolean approximatelyEquals(final Side other) {
            if (other == null) {
                return false;
            }

            if (this.active != other.active
                    || this.launching != other.launching
                    || this.retracting != other.retracting
                    || this.charged != other.charged
                    || Math.abs(this.grabPhase - other.grabPhase) > 0.001F
                    || this.bendPoints.length != other.bendPoints.length) {
                return false;
            }

            // prevEndpoint is compared too, so a change to it alone counts as a difference.
            if (!GrabpackVisualState.approximatelyEquals(this.prevEndpoint, other.prevEndpoint)
                    || !GrabpackVisualState.approximatelyEquals(this.endpoint, other.endpoint)
                    || !GrabpackVisualState.approximatelyEquals(this.launchStartOrigin, other.launchStartOrigin)
                    || !GrabpackVisualState.approximatelyEquals(this.launchTargetEndpoint, other.launchTargetEndpoint)
                    || !GrabpackVisualState.approximatelyEquals(this.launchArcVector, other.launchArcVector)
                    || !GrabpackVisualState.approximatelyEquals(this.hitNormal, other.hitNormal)) {
                return false;
            }

            // Pairs are matched by index, so the same points in a different order do not match.
            for (int index = 0; index < this.bendPoints.length; index++) {
                if (!GrabpackVisualState.approximatelyEquals(this.bendPoints[index], other.bendPoints[index])) {
                    return false;
                }
            }

            return true;
        }

        private static Vec3[] sanitizeBendPoints(final Vec3[] bendPoints) {
            final Vec3[] sanitized = new Vec3[bendPoints.length];
            for (int index = 0; index < bendPoints.length; index++) {
                sanitized[index] = bendPoints[index] == null ? Vec3.f_82478_ : bendPoints[index];
            }
            return sanitized;
        }
    }
}
