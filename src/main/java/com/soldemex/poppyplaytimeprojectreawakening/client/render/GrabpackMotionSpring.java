/*
 * Smooths six target values with a damped spring once per game tick and interpolates between ticks
 * for rendering. update advances at most once per (owner, tick) pair and runs three substeps
 * toward the clamped targets. sample blends the previous and current tick values by partialTick.
 * The spring is zeroed when the owner changes, the tick goes backwards or more than one tick was
 * skipped.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render;

import java.util.Arrays;

final class GrabpackMotionSpring {
    private static final float[] STIFFNESS = {
            0.055F, 0.050F, 0.055F, 0.065F, 0.060F, 0.065F
    };
    private static final float[] DAMPING = {
            0.780F, 0.790F, 0.780F, 0.800F, 0.800F, 0.800F
    };
    /**
     * LIMIT bounds both each axis's goal and its position, while SPEED_LIMIT bounds its velocity
     * per substep.
     */
    private static final float[] LIMIT = {
            0.200F, 0.220F, 0.200F, 55.000F, 65.000F, 22.000F
    };
    private static final float[] SPEED_LIMIT = {
            0.030F, 0.032F, 0.030F, 2.400F, 2.600F, 2.800F
    };

    private final float[] previous = new float[STIFFNESS.length];
    private final float[] current = new float[STIFFNESS.length];
    private final float[] velocity = new float[STIFFNESS.length];
    private Object owner;
    /**
     * MIN_VALUE means no update has run yet.
     */
    private int tick = Integer.MIN_VALUE;

    boolean needsUpdate(Object requestedOwner, int requestedTick) {
        return owner != requestedOwner || tick != requestedTick;
    }

    void reset() {
        Arrays.fill(previous, 0.0F);
        Arrays.fill(current, 0.0F);
        Arrays.fill(velocity, 0.0F);
        owner = null;
        tick = Integer.MIN_VALUE;
    }

    /**
     * target needs at least six entries. Fewer throws an index exception, and any extra entries
     * are ignored.
     */
    void update(Object requestedOwner, int requestedTick, float... target) {
        if (!needsUpdate(requestedOwner, requestedTick)) {
            return;
        }

        // The gap is taken in long because tick may be MIN_VALUE. For example, 5 − MIN_VALUE
        // overflows int, but in long it is about 2.1 billion, which triggers the reset.
        if (owner != requestedOwner || requestedTick < tick || (long) requestedTick - tick > 1L) {
            Arrays.fill(current, 0.0F);
            Arrays.fill(velocity, 0.0F);
        }

        // The snapshot is taken before stepping, so sample() interpolates across exactly this
        // tick's motion.
        System.arraycopy(current, 0, previous, 0, current.length);

        // Three damped spring substeps per tick.
        for (int step = 0; step < 3; step++) {
            for (int axis = 0; axis < current.length; axis++) {
                // A NaN or infinite target pulls the axis toward 0 instead of poisoning the state.
                float goal = Float.isFinite(target[axis]) ? clamp(target[axis], LIMIT[axis]) : 0.0F;
                // Example for axis 0 from rest with goal 0.2: (0 + 0.2·0.055)·0.78 = 0.00858,
                // which is under the 0.03 cap, so current becomes 0.00858 after the first substep.
                velocity[axis] = clamp(
                        (velocity[axis] + (goal - current[axis]) * STIFFNESS[axis]) * DAMPING[axis],
                        SPEED_LIMIT[axis]
                );
                current[axis] = clamp(current[axis] + velocity[axis], LIMIT[axis]);
            }
        }

        owner = requestedOwner;
        tick = requestedTick;
    }

    float[] sample(float partialTick) {
        // partialTick is clamped to [0,1]. A non-finite value gives 0, which returns the previous
        // tick's values.
        float t = Float.isFinite(partialTick) ? Math.max(0.0F, Math.min(1.0F, partialTick)) : 0.0F;
        float[] result = new float[current.length];
        for (int axis = 0; axis < result.length; axis++) {
            result[axis] = previous[axis] + (current[axis] - previous[axis]) * t;
        }
        return result;
    }

    private static float clamp(float value, float limit) {
        return Math.max(-limit, Math.min(limit, value));
    }
}
