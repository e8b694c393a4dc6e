package com.soldemex.poppyplaytimeprojectreawakening.entity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * What the Beta Huggy sees and hears from its physics eye. It remembers one focus point: a player
 * it saw, or else the last sound it heard, and steers the physics goal there until the memory runs
 * out. With senses off it changes nothing: the goal passes through and every projectile counts as
 * seen.
 */
public final class BetaHuggyPerception {
    /**
     * Sight reaches 32 blocks within 60 degrees of the look direction (cosine 0.5).
     */
    private static final double SIGHT_RANGE = 32.0;
    private static final double VIEW_COS = 0.5;
    /**
     * A sound carries 16 blocks per unit of loudness, so loudness 1.0 is heard up to 16 away.
     */
    private static final double HEARING_RANGE_PER_LOUDNESS = 16.0;
    private static final int SIGHT_MEMORY_TICKS = 60;
    private static final int HEARING_MEMORY_TICKS = 100;

    private boolean enabled = true;
    private Vec3 focus;
    private long focusUntil;
    private boolean focusSeen;

    /**
     * Runs each server tick. The nearest visible player becomes the focus; otherwise the old focus
     * is kept until its memory expires.
     */
    public void update(BetaHuggyEntity beta) {
        if (!enabled) {
            return;
        }
        long now = beta.m_9236_().m_46467_();
        Vec3 eye = beta.physicsEyePosition();
        Player nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        // Spectators and creative players are never noticed, as in BetaHuggyCombat.
        for (Player player : beta.m_9236_().m_6443_(Player.class, new AABB(eye, eye).m_82400_(SIGHT_RANGE),
                p -> p.m_6084_() && !p.m_5833_() && !p.m_7500_())) {
            double distance = player.m_146892_().m_82557_(eye);
            if (distance < nearestDistance && sees(beta, player.m_146892_())) {
                nearest = player;
                nearestDistance = distance;
            }
        }
        if (nearest != null) {
            remember(nearest.m_20182_(), now + SIGHT_MEMORY_TICKS, true);
        } else if (focus != null && now >= focusUntil) {
            focus = null;
            focusSeen = false;
        }
    }

    /**
     * The remembered focus replaces the desired goal; without one the desired goal is kept.
     */
    public Vec3 goal(Vec3 desired) {
        return enabled && focus != null ? focus : desired;
    }

    public boolean seesProjectile(BetaHuggyEntity beta, Vec3 position) {
        return !enabled || sees(beta, position);
    }

    /**
     * Either way the memory is cleared, so a reset starts with nothing seen or heard.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        focus = null;
        focusUntil = 0;
        focusSeen = false;
    }

    /**
     * One of off, idle, hearing and tracking; BetaHuggyCommands turns it into a translation key.
     */
    public String mode() {
        if (!enabled) return "off";
        if (focus == null) return "idle";
        return focusSeen ? "tracking" : "hearing";
    }

    /**
     * A sound too far for its loudness is ignored, and a sound never replaces a player still
     * remembered from sight.
     */
    public void hearSound(BetaHuggyEntity beta, Vec3 source, double loudness) {
        if (!enabled || !(loudness > 0)) {
            return;
        }
        double range = loudness * HEARING_RANGE_PER_LOUDNESS;
        if (beta.physicsEyePosition().m_82557_(source) > range * range) {
            return;
        }
        long now = beta.m_9236_().m_46467_();
        if (focusSeen && focus != null && now < focusUntil) {
            return;
        }
        remember(source, now + HEARING_MEMORY_TICKS, false);
    }

    private void remember(Vec3 position, long until, boolean seen) {
        focus = position;
        focusUntil = until;
        focusSeen = seen;
    }

    /**
     * In range, inside the view cone around physicsLookDirection, and with no block in between.
     */
    private static boolean sees(BetaHuggyEntity beta, Vec3 position) {
        Vec3 eye = beta.physicsEyePosition();
        Vec3 offset = position.m_82546_(eye);
        double distance = offset.m_82553_();
        if (distance > SIGHT_RANGE) return false;
        if (distance > 1e-6 && beta.physicsLookDirection().m_82526_(offset.m_82490_(1 / distance)) < VIEW_COS) return false;
        return beta.m_9236_().m_45547_(new ClipContext(eye, position, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, beta)).m_6662_() == HitResult.Type.MISS;
    }
}
