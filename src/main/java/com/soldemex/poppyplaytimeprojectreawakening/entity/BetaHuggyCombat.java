/*
 * Drives hit detection for an owner's hand parts across ticks. Each update call parses a new part
 * snapshot and stores it as the baseline for the next call. When the previous snapshot is
 * continuous with it, every part whose name contains "hand" is swept from its old pose to its new
 * one in small steps. The sweep stops at blocked space, turns nearby arrows away and passes impact
 * damage and a push to eligible living targets. Snapshot, origin, tick, owner binding and a
 * per-UUID cooldown map are shared across calls, so one instance serves one owner.
 */
package com.soldemex.poppyplaytimeprojectreawakening.entity;

import com.google.gson.JsonArray;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BetaHuggyCombat {
    /**
     * Bound on the first update that stores a snapshot; any later update with a different owner
     * throws.
     */
    private BetaHuggyEntity boundOwner;
    /**
     * Ticks a hit target or deflected arrow is ignored afterwards.
     */
    public static final int COOLDOWN_TICKS = 10;

    private List<BetaCombatGeometry.Part> previous = List.of();
    private Vec3 previousOrigin;
    /**
     * Long.MIN_VALUE marks "no snapshot yet".
     */
    private long previousTick = Long.MIN_VALUE;
    /**
     * Maps an entity UUID to the tick at which its cooldown ends.
     */
    private final Map<UUID, Long> cooldown = new HashMap<>();

    public void update(BetaHuggyEntity owner, JsonArray parts, Vec3 origin){
        Objects.requireNonNull(owner,"owner"); Objects.requireNonNull(origin,"origin");
        // Parsing runs before the owner and side checks, so malformed input throws even when the
        // call would otherwise return early.
        var next=BetaCombatGeometry.parse(parts,v(origin));
        if(boundOwner!=null&&boundOwner!=owner)throw new IllegalArgumentException("Combat instance belongs to another owner");
        // Every part must lie within 16 of the owner's m_20182_ position.
        for(var p:next)if(p.center().sub(v(owner.m_20182_())).length()>16)throw new IllegalArgumentException("Part too far from owner");
        // Returns without storing anything when f_46443_ is set or m_6084_ is false.
        if(owner.m_9236_().f_46443_||!owner.m_6084_())return;
        long now=owner.m_9236_().m_46467_();
        // A second call in the same tick is ignored, so the first snapshot of a tick wins.
        if(now==previousTick)return;
        // Continuous means the same origin, a tick advance of 1 to 4 and the same set of part
        // names; after tick 100, tick 104 qualifies but 105 does not.
        var old=previous; boolean continuous=previousOrigin!=null&&previousOrigin.equals(origin)&&now>previousTick&&now-previousTick<=4&&sameNames(old,next);
        // The snapshot is stored even when not continuous so the next call can sweep from it; a
        // cooldown ending at tick 110 is dropped once now reaches 110.
        previous=next; previousOrigin=origin; previousTick=now; boundOwner=owner; cooldown.entrySet().removeIf(e->e.getValue()<=now);
        if(!continuous)return;

        // Equal name sets guarantee byName has an entry for every hand below.
        var byName=new HashMap<String,BetaCombatGeometry.Part>(); for(var p:old)byName.put(p.name(),p);
        for(var hand:next){
            if(!hand.hand())continue;
            var from=byName.get(hand.name());
            double travel=BetaCombatGeometry.travel(from,hand);
            // One step per 0.025 of travel, at least one; travel 1.0 gives 40 steps and 41
            // samples, and travel above 6.4 exceeds the 256 limit and the hand is skipped.
            int steps=Math.max(1,(int)Math.ceil(travel/.025));
            if(steps>256||hand.center().sub(from.center()).length()>5)continue;
            // Targets are gathered once per hand from the union of both poses' bounds, widened by
            // the larger half diagonal.
            var broad=bounds(from.box()).m_82367_(bounds(hand.box())).m_82400_(Math.max(from.half().length(),hand.half().length()));
            var targets=owner.m_9236_().m_6443_(LivingEntity.class,broad,t->eligible(owner,t)&&!cooldown.containsKey(t.m_20148_()));
            // Sweep the hand from its previous pose to the current one, stopping at the first block in the way.
            for(int i=0;i<=steps;i++){
                double t=(double)i/steps;
                var box=BetaCombatGeometry.interpolate(from,hand,t);
                // After the first sample, the box halfway between samples is inflated by half a
                // step's travel so the gap between samples is also checked for blocks.
                var guard=i==0?box:BetaCombatGeometry.interpolate(from,hand,(i-.5)/steps).inflate(travel/(2*steps)+1e-6);
                if(blocked(owner,guard))break;
                // For i=0 this is the start pose itself, so the first ray has zero length.
                var last=mc(BetaCombatGeometry.interpolate(from,hand,Math.max(0,(i-1.)/steps)).center());
                if(obstructed(owner,last,mc(box.center())))break;
                // Arrows whose m_19749_ is the owner, or that are still on cooldown, are skipped.
                for(var arrow:owner.m_9236_().m_6443_(AbstractArrow.class,bounds(box),a->a.m_6084_()&&a.m_19749_()!=owner&&!cooldown.containsKey(a.m_20148_()))){
                    if(!box.overlaps(box(arrow.m_20191_())))continue;
                    var handV=from.velocity().mul(1-t).add(hand.velocity().mul(t));
                    // The blended hand speed must reach 0.6 to deflect.
                    if(handV.length()<.6)continue;
                    // An arrow at the hand's center gives a zero normal, which fails the 0.5
                    // length check.
                    var normal=arrow.m_20182_().m_82546_(mc(box.center())).m_82541_(); if(normal.m_82556_()<.5||obstructed(owner,mc(box.center()),arrow.m_20182_()))continue;
                    // Arrow velocity is scaled by 20 to match part velocities, and the final 0.05
                    // scale undoes it; approach at or above zero means the arrow is not closing on
                    // the hand.
                    var incoming=arrow.m_20184_().m_82490_(20); double approach=incoming.m_82546_(mc(handV)).m_82526_(normal); if(approach>=0)continue;
                    // With hand mass 1 the factor is 1.6/1.05, about 1.52, so an approach of -10
                    // adds about 15.2 along the normal.
                    var out=incoming.m_82546_(normal.m_82490_(1.6*approach*hand.mass()/(hand.mass()+.05)));
                    if(out.m_82553_()>40)out=out.m_82541_().m_82490_(40);
                    // Yaw and pitch follow the new direction, and the cooldown stops later samples
                    // from deflecting the same arrow again.
                    arrow.m_20256_(out.m_82490_(.05)); arrow.m_5602_(owner); arrow.m_146922_((float)Math.toDegrees(Math.atan2(out.f_82479_,out.f_82481_))); arrow.m_146926_((float)Math.toDegrees(Math.atan2(out.f_82480_,out.m_165924_()))); arrow.f_19864_=true; cooldown.put(arrow.m_20148_(),now+COOLDOWN_TICKS);
                }
                for(var target:targets){
                    // Cooldown is checked again because an earlier sample or hand in this call may
                    // already have hit the target.
                    if(cooldown.containsKey(target.m_20148_())||!eligible(owner,target))continue; var bb=target.m_20191_(); if(!box.overlaps(box(bb)))continue;
                    // Closest point of the target's box to the hand center must be visible from
                    // that center.
                    var closest=new Vec3(clamp(box.center().x(),bb.f_82288_,bb.f_82291_),clamp(box.center().y(),bb.f_82289_,bb.f_82292_),clamp(box.center().z(),bb.f_82290_,bb.f_82293_)); if(obstructed(owner,mc(box.center()),closest))continue;
                    var handVelocity=from.velocity().mul(1-t).add(hand.velocity().mul(t));
                    var relative=handVelocity.sub(v(target.m_20184_()).mul(20)); double speed=relative.length(); if(!Double.isFinite(speed)||speed<.5)continue;
                    // Cooldown is set before m_6469_, so the target is skipped for COOLDOWN_TICKS
                    // even if that call returns false.
                    double mass=from.mass()*(1-t)+hand.mass()*t, targetMass=BetaCombatGeometry.targetMass(bb.m_82362_()*bb.m_82376_()*bb.m_82385_()); float damage=BetaCombatGeometry.damage(BetaCombatGeometry.energy(mass,targetMass,speed)); if(damage<.25f)continue; cooldown.put(target.m_20148_(),now+COOLDOWN_TICKS);
                    if(target.m_6469_(owner.m_269291_().m_269333_(owner),damage)){
                        // Attribute f_22278_, clamped to [0, 1], scales the impulse down.
                        double resistance=target.m_21133_(Attributes.f_22278_); double strength=BetaCombatGeometry.impulse(mass,targetMass,speed)*(1-clamp(resistance,0,1));
                        // Push follows the relative velocity with the vertical part clamped to
                        // ±0.5.
                        var push=relative.mul(strength/speed); target.m_5997_(push.x(),clamp(push.y(),-.5,.5),push.z()); target.f_19864_=true;
                    }
                }
            }
        }
    }

    /**
     * boundOwner is kept, so a reset instance still rejects other owners.
     */
    public void reset(){previous=List.of();previousOrigin=null;previousTick=Long.MIN_VALUE;cooldown.clear();}
    private static boolean sameNames(List<BetaCombatGeometry.Part> a,List<BetaCombatGeometry.Part> b){return a.size()==b.size()&&new HashSet<>(a.stream().map(BetaCombatGeometry.Part::name).toList()).equals(new HashSet<>(b.stream().map(BetaCombatGeometry.Part::name).toList()));}
    /**
     * Excludes the owner, any BetaHuggyEntity, players with m_7500_, targets failing m_6084_ or
     * passing m_5833_, and pairs where m_7307_ holds either way.
     */
    private static boolean eligible(BetaHuggyEntity owner,LivingEntity t){return t!=owner&&!(t instanceof BetaHuggyEntity)&&t.m_6084_()&&!t.m_5833_()&&!owner.m_7307_(t)&&!t.m_7307_(owner)&&!(t instanceof Player p&&p.m_7500_());}
    /**
     * True when any block position in the bounds fails m_46805_, or when any collision box found
     * overlaps the oriented box itself.
     */
    private static boolean blocked(BetaHuggyEntity owner,BetaCombatGeometry.Box box){var bb=bounds(box); for(BlockPos p:BlockPos.m_121940_(BlockPos.m_274561_(bb.f_82288_,bb.f_82289_,bb.f_82290_),BlockPos.m_274561_(bb.f_82291_,bb.f_82292_,bb.f_82293_))) if(!owner.m_9236_().m_46805_(p))return true; for(VoxelShape shape:owner.m_9236_().m_186434_(owner,bb)) for(var local:shape.m_83299_()) if(box.overlaps(box(local)))return true; return false;}
    /**
     * Any block collider between the points counts; fluids are ignored.
     */
    private static boolean obstructed(BetaHuggyEntity owner,Vec3 a,Vec3 b){return owner.m_9236_().m_45547_(new ClipContext(a,b,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,owner)).m_6662_()!=HitResult.Type.MISS;}
    /**
     * World box as an oriented box with identity rotation.
     */
    private static BetaCombatGeometry.Box box(AABB b){return new BetaCombatGeometry.Box(v(b.m_82399_()),new BetaCombatGeometry.V(b.m_82362_()/2,b.m_82376_()/2,b.m_82385_()/2),new BetaCombatGeometry.Q(1,0,0,0));}
    /**
     * World-aligned box enclosing the oriented box, from its radius.
     */
    private static AABB bounds(BetaCombatGeometry.Box b){var radius=b.radius();var center=b.center();return new AABB(center.x()-radius.x(),center.y()-radius.y(),center.z()-radius.z(),center.x()+radius.x(),center.y()+radius.y(),center.z()+radius.z());}
    private static BetaCombatGeometry.V v(Vec3 v){return new BetaCombatGeometry.V(v.f_82479_,v.f_82480_,v.f_82481_);}
    private static Vec3 mc(BetaCombatGeometry.V v){return new Vec3(v.x(),v.y(),v.z());}
    private static double clamp(double v,double min,double max){return Math.max(min,Math.min(max,v));}
}
