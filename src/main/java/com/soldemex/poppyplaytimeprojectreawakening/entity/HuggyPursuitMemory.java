/*
 * Remembers the last sighting of one target and estimates its horizontal velocity so a pursuer can
 * aim ahead. focus switches targets and wipes the memory, observe records each sighting, and
 * remembers and intercept read the result.
 */
package com.soldemex.poppyplaytimeprojectreawakening.entity;

import java.util.UUID;

import net.minecraft.world.phys.Vec3;

public final class HuggyPursuitMemory {
    private UUID target;
    private Vec3 position = Vec3.f_82478_;
    private Vec3 velocity = Vec3.f_82478_;
    private int observedTick = Integer.MIN_VALUE;
    private boolean visual;

    public void focus(UUID target) {
        if (!target.equals(this.target)) {
            clear();
            this.target = target;
        }
    }

    // Velocity is only estimated between two recent visual sightings
    public void observe(Vec3 position, int tick, boolean visual) {
        if (!Double.isFinite(position.f_82479_) || !Double.isFinite(position.f_82480_) || !Double.isFinite(position.f_82481_)) return;
        // Computed as long so the Integer.MIN_VALUE start can't overflow.
        long elapsed = (long) tick - observedTick;
        if (visual && this.visual && elapsed > 0L && elapsed <= 10L) {
            // Per-tick displacement with height dropped: 0.6 blocks over 3 ticks gives 0.2 per
            // tick.
            Vec3 measured = position.m_82546_(this.position).m_82490_(1.0D / elapsed).m_82542_(1.0D, 0.0D, 1.0D);
            // Over 1 block per tick reads as a jump and zeroes the estimate; otherwise it blends
            // 40% toward the new reading.
            velocity = measured.m_82556_() > 1.0D ? Vec3.f_82478_ : velocity.m_165921_(measured, 0.4D);
        } else velocity = Vec3.f_82478_;
        this.position = position;
        observedTick = tick;
        this.visual = visual;
    }

    public boolean remembers(int tick, int duration) {
        long age = (long) tick - observedTick;
        // Never-observed memory and future ticks both return false.
        return observedTick != Integer.MIN_VALUE && age >= 0L && age < duration;
    }

    public Vec3 position() { return position; }
    public Vec3 velocity() { return velocity; }

    public Vec3 intercept(Vec3 pursuer, boolean hunter) {
        // Lead time is 35% of the distance, capped at 12 ticks for a hunter or 7 otherwise: 20
        // blocks away gives 7.
        double horizon = Math.min(hunter ? 12.0D : 7.0D, pursuer.m_82554_(position) * 0.35D);
        Vec3 lead = velocity.m_82490_(horizon);
        double maxLead = hunter ? 4.0D : 2.5D;
        // The squared length is compared, then the lead is cut to 4 or 2.5 blocks.
        if (lead.m_82556_() > maxLead * maxLead) lead = lead.m_82541_().m_82490_(maxLead);
        return position.m_82549_(lead);
    }

    public void clear() {
        target = null;
        position = Vec3.f_82478_;
        velocity = Vec3.f_82478_;
        observedTick = Integer.MIN_VALUE;
        visual = false;
    }
}
