package com.soldemex.poppyplaytimeprojectreawakening.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

/**
 * One physical body part of the Beta Huggy, placed from the simulator's oriented box each step.
 * Its bounding box is the axis-aligned box around that oriented box, so projectiles find it; the
 * exact hit test and the hand deflection use the oriented box. Damage to a part goes to the Beta.
 */
public final class BetaHuggyPart extends PartEntity<BetaHuggyEntity> {
    private final BetaHuggyEntity owner;
    private final String name;
    /**
     * Null while the part is inactive, i.e. before the first step and after a reset.
     */
    private BetaCombatGeometry.Part state;

    public BetaHuggyPart(BetaHuggyEntity owner, String name) {
        super(owner);
        this.owner = owner;
        this.name = name;
    }

    public String partName() {
        return name;
    }

    /**
     * The part moves to the box centre, and its bounding box grows to enclose the rotated box.
     */
    void update(BetaCombatGeometry.Part state) {
        this.state = state;
        BetaCombatGeometry.V center = state.center();
        BetaCombatGeometry.V radius = state.box().radius();
        m_6034_(center.x(), center.y(), center.z());
        m_20011_(new AABB(center.x() - radius.x(), center.y() - radius.y(), center.z() - radius.z(),
                center.x() + radius.x(), center.y() + radius.y(), center.z() + radius.z()));
    }

    public void clear() {
        state = null;
    }

    public boolean active() {
        return state != null;
    }

    /**
     * True if the segment from start to end touches the oriented box grown by padding. An inactive
     * part is never hit.
     */
    public boolean intersects(Vec3 start, Vec3 end, double padding) {
        return state != null && state.box().hitSegment(v(start), v(end), padding);
    }

    /**
     * Only a hand moving at 0.6 or more bats an arrow away, with the same mass-scaled reflection as
     * BetaHuggyCombat's sweep. The arrow then belongs to the Beta. Returns whether it was
     * deflected; an arrow not closing on the hand is left alone.
     */
    public boolean deflect(AbstractArrow arrow) {
        if (state == null || !state.hand()) return false;
        Vec3 handVelocity = mc(state.velocity());
        if (handVelocity.m_82553_() < .6) return false;
        Vec3 normal = arrow.m_20182_().m_82546_(mc(state.center())).m_82541_();
        if (normal.m_82556_() < .5) return false;
        Vec3 incoming = arrow.m_20184_().m_82490_(20);
        double approach = incoming.m_82546_(handVelocity).m_82526_(normal);
        if (approach >= 0) return false;
        Vec3 out = incoming.m_82546_(normal.m_82490_(1.6 * approach * state.mass() / (state.mass() + .05)));
        if (out.m_82553_() > 40) out = out.m_82541_().m_82490_(40);
        arrow.m_20256_(out.m_82490_(.05));
        arrow.m_5602_(owner);
        arrow.m_146922_((float) Math.toDegrees(Math.atan2(out.f_82479_, out.f_82481_)));
        arrow.m_146926_((float) Math.toDegrees(Math.atan2(out.f_82480_, out.m_165924_())));
        arrow.f_19864_ = true;
        return true;
    }

    /**
     * Only active parts can be hit; BetaHuggyEntity is pickable itself only while the torso part is
     * inactive.
     */
    @Override
    public boolean m_6087_() {
        return active();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return active() && owner.m_6469_(source, amount);
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    private static BetaCombatGeometry.V v(Vec3 v) {
        return new BetaCombatGeometry.V(v.f_82479_, v.f_82480_, v.f_82481_);
    }

    private static Vec3 mc(BetaCombatGeometry.V v) {
        return new Vec3(v.x(), v.y(), v.z());
    }
}
