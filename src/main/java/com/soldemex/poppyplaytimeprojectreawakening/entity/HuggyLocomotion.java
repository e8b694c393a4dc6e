/*
 * Turns a stream of sampled positions into a smoothed horizontal speed and an animation clip, plus
 * static helpers for playback rate and turning.
 */
package com.soldemex.poppyplaytimeprojectreawakening.entity;

import net.minecraft.world.phys.Vec3;

public final class HuggyLocomotion {
    private Vec3 previous;
    private double speed;
    private int clip;
    private int hold;

    // Smooths the horizontal speed and picks an idle/walk/run clip, with hysteresis and a short hold
    public void sample(Vec3 position) {
        double distance = previous == null ? 0.0D : position.m_82546_(previous).m_165924_();
        previous = position;
        // A jump over 2 blocks or a non-finite distance resets everything to idle.
        if (!Double.isFinite(distance) || distance > 2.0D) { speed = 0.0D; clip = 0; hold = 0; return; }
        // From 0 at a steady 0.1 per sample the speed reads 0.035, then about 0.058.
        speed += (distance - speed) * 0.35D;
        if (hold > 0) hold--;
        // Running starts above 0.135 but only stops below 0.095; between them the current clip
        // stays.
        int desired = speed < 0.012D ? 0 : speed > (clip == 3 ? 0.095D : 0.135D) ? 3 : 1;
        // Going idle is immediate; other switches wait out the 6-sample hold.
        if (desired != clip && (hold == 0 || desired == 0)) { clip = desired; hold = 6; }
    }

    public int clip() { return clip; }
    public double speed() { return speed; }

    public double animationRate(int clip) { return animationRate(clip, speed); }

    public static double animationRate(int clip, double measuredSpeed) {
        if (clip == 4) return 1.08D;
        if (clip != 1 && clip != 3) return 1.0D;
        double referenceSpeed = clip == 1 ? 0.1D : 0.24D;
        // A walk measured at 0.05 plays at 0.5.
        return Math.max(0.15D, Math.min(2.5D, measuredSpeed / referenceSpeed));
    }

    public static float approachYaw(float current, float target, float maxStep) {
        float delta = (target - current) % 360.0F;
        if (delta >= 180.0F) delta -= 360.0F;
        // Wraps the gap into [-180, 180): from 170 to -170 turns +20, not -340.
        if (delta < -180.0F) delta += 360.0F;
        return current + Math.max(-maxStep, Math.min(maxStep, delta));
    }

    public static float turnMovementFactor(float angularError) {
        // 60 degrees of error gives 0.5; 90 or more gives the 0.15 floor.
        return (float) Math.max(0.15D, Math.cos(Math.toRadians(angularError)));
    }
}
