/*
 * Drives a pathfinding mob that wears a grabpack chest item and moves and fights with its modules.
 * Each m_8107_ call, unless the level's f_46443_ flag is set, advances the right-cable visual,
 * repairs the loadout, counts down cooldowns, samples progress to update stuckTicks, and drops
 * stale targets. It then runs target behaviour (handles, jump pads, purple bursts, and for the
 * creative variant green shocks and anchor dashes) or idle traversal. Every action shares
 * traversalCooldownTicks, grabpackNoFallTicks and stuckTicks, and may publish a cable state
 * through the synced DATA_GRABPACK_VISUAL tag, which getRightVisualSide and getRightVisualModule
 * decode.
 */
package com.soldemex.poppyplaytimeprojectreawakening.entity;

import com.soldemex.poppyplaytimeprojectreawakening.block.HandleBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.JumpPadBlock;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackVisualState;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModEffects;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractGrabpackPlayerEntity extends PathfinderMob {
    /**
     * NBT keys written by m_7380_ and read back by m_7378_; only these four values survive a save,
     * so target memory, stuckTicks and the cable visual restart from their defaults.
     */
    private static final String TAG_GREEN_OVERLOAD_USED = "GreenOverloadUsed";
    private static final String TAG_GREEN_COOLDOWN = "GreenCooldownTicks";
    private static final String TAG_TRAVEL_COOLDOWN = "TravelCooldownTicks";
    private static final String TAG_GRABPACK_NO_FALL = "GrabpackNoFallTicks";

    /**
     * Tick counts. A standard shock blocks the next green shock for 200 ticks, and the
     * short-circuit it puts on a grabpack wearer lasts 100 ticks, against 400 for the overload.
     */
    private static final int STANDARD_SHOCK_COOLDOWN_TICKS = 200;
    private static final int STANDARD_SHOCK_STUN_TICKS = 100;
    private static final int OVERLOAD_STUN_TICKS = 400;
    private static final int OVERLOAD_NO_FALL_TICKS = 24;
    /**
     * Number of out-of-sight calls a target is kept before shouldKeepTarget lets it go; any
     * sighting refills it.
     */
    private static final int TARGET_MEMORY_TICKS = 240;
    private static final int IDLE_DECISION_INTERVAL_TICKS = 28;
    /**
     * Progress is sampled on every 8th f_19797_ value, and each stuck sample adds 8 to stuckTicks,
     * so reaching the threshold of 16 takes two stuck samples in a row.
     */
    private static final int PROGRESS_CHECK_INTERVAL_TICKS = 8;
    private static final int STUCK_RECOVERY_THRESHOLD_TICKS = 16;
    private static final int JUMP_PAD_CHECK_RADIUS = 8;
    private static final int HANDLE_CHECK_RADIUS = 8;
    /**
     * Compared against horizontalDistanceSqr, so moving less than 0.22 horizontally between
     * samples counts as no progress (0.22 squared is 0.0484).
     */
    private static final double MIN_PROGRESS_DISTANCE_SQR = 0.0484;
    /**
     * Squared thresholds used with m_20280_ and the squared-radius checks. 3.25 squared is about
     * 10.56, 8.5 squared is 72.25 and 10 squared is 100.
     */
    private static final double NAVIGATION_STOP_RANGE_SQR = 3.25 * 3.25;
    private static final double NORMAL_TRAVERSAL_DISTANCE_SQR = 8.5 * 8.5;
    private static final double CREATIVE_TRAVERSAL_DISTANCE_SQR = 6.0 * 6.0;
    private static final double SHOCK_PRIORITY_GRABPACK_RANGE_SQR = 10.0 * 10.0;
    private static final double HANDLE_PULL_SPEED = 1.12;
    private static final double PURPLE_BURST_HORIZONTAL = 1.1;
    private static final double PURPLE_BURST_VERTICAL = 0.94;
    private static final double ANCHOR_DASH_SPEED = 1.38;
    private static final double ANCHOR_DASH_VERTICAL = 0.28;
    private static final double NORMAL_TARGET_LEAD = 0.28;
    private static final double CREATIVE_TARGET_LEAD = 0.50;
    private static final double JUMP_PAD_TARGET_LEAD = 0.18;
    /**
     * Synced CompoundTag that carries the right-cable visual; it is written only through
     * syncRightVisual and decoded by the getters.
     */
    private static final EntityDataAccessor<CompoundTag> DATA_GRABPACK_VISUAL =
            SynchedEntityData.m_135353_(AbstractGrabpackPlayerEntity.class, EntityDataSerializers.f_135042_);

    /**
     * Countdowns decremented once per m_8107_ call and floored at zero.
     */
    private int greenCooldownTicks;
    private int traversalCooldownTicks;
    private int grabpackNoFallTicks;
    private int targetMemoryTicks;
    private int idleDecisionCooldownTicks;
    /**
     * Grows by 8 per stuck progress sample, capped at 32; a value of 16 or more makes
     * needsTraversalRoute return true.
     */
    private int stuckTicks;
    /**
     * Set once by performOverloadShock and saved, so the overload and the green module never
     * return, even after a reload.
     */
    private boolean greenOverloadUsed;
    /**
     * Position at the last progress sample; tickProgressMonitor compares horizontal movement
     * against it.
     */
    private Vec3 lastProgressSample = Vec3.f_82478_;
    /**
     * Local cable state. It is active while visualTicksRemaining is above zero and is mirrored
     * into DATA_GRABPACK_VISUAL on every change.
     */
    private GrabpackVisualState.Side rightVisualSide = GrabpackVisualState.Side.inactive();
    private GrabpackModuleColor rightVisualModule = GrabpackModuleColor.RED;
    private int visualTicksRemaining;

    protected AbstractGrabpackPlayerEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        this.m_21530_();
    }

    /**
     * Builds the attribute set for the normal variant; the entity registration code is expected to
     * pick this or the creative set.
     */
    public static AttributeSupplier.Builder createNormalAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 24.0D)
                .m_22268_(Attributes.f_22279_, 0.28D)
                .m_22268_(Attributes.f_22277_, 28.0D)
                .m_22268_(Attributes.f_22284_, 2.0D);
    }

    /**
     * Creative set: each of the four attributes shared with the normal set is higher, and f_22278_
     * is added at 0.20.
     */
    public static AttributeSupplier.Builder createCreativeAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 40.0D)
                .m_22268_(Attributes.f_22279_, 0.31D)
                .m_22268_(Attributes.f_22277_, 36.0D)
                .m_22268_(Attributes.f_22284_, 5.0D)
                .m_22268_(Attributes.f_22278_, 0.20D);
    }

    @Override
    protected void m_8099_() {
        // No goal added here moves toward a target; pursuit is done by hand in tickTargetBehavior.
        // HurtByTargetGoal at priority 1 and the m_6469_ override both set a target when the mob
        // is hurt.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(5, new RandomStrollGoal(this, 0.95D));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers the visual data with an empty tag; decodeVisualSide reads an empty tag as
        // inactive because "Active" is missing.
        this.f_19804_.m_135372_(DATA_GRABPACK_VISUAL, new CompoundTag());
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level,
                                  DifficultyInstance difficulty,
                                  MobSpawnType spawnReason,
                                  @Nullable SpawnGroupData spawnGroupData,
                                  @Nullable CompoundTag dataTag) {
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnReason, spawnGroupData, dataTag);
        // Equips the grabpack after the superclass setup so that a freshly spawned mob always
        // carries a configured chest item.
        this.ensureGrabpackLoadout();
        return data;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Writes only the cooldowns, the no-fall window and the overload flag; the cable visual is
        // not saved.
        super.m_7380_(tag);
        tag.m_128405_(TAG_GREEN_COOLDOWN, this.greenCooldownTicks);
        tag.m_128405_(TAG_TRAVEL_COOLDOWN, this.traversalCooldownTicks);
        tag.m_128405_(TAG_GRABPACK_NO_FALL, this.grabpackNoFallTicks);
        tag.m_128379_(TAG_GREEN_OVERLOAD_USED, this.greenOverloadUsed);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Negative saved values are clamped to zero so the countdowns cannot start below their
        // floor.
        this.greenCooldownTicks = Math.max(0, tag.m_128451_(TAG_GREEN_COOLDOWN));
        this.traversalCooldownTicks = Math.max(0, tag.m_128451_(TAG_TRAVEL_COOLDOWN));
        this.grabpackNoFallTicks = Math.max(0, tag.m_128451_(TAG_GRABPACK_NO_FALL));
        this.greenOverloadUsed = tag.m_128471_(TAG_GREEN_OVERLOAD_USED);
        // Runs after greenOverloadUsed is restored, so a mob that already overloaded is not given
        // its green module back on load.
        this.ensureGrabpackLoadout();
    }

    @Override
    public void m_8107_() {
        super.m_8107_();

        // Nothing below runs when the level's f_46443_ flag is set; all behaviour and every visual
        // sync happen only on the other side.
        if (this.m_9236_().f_46443_) {
            return;
        }

        // The visual ticks before any action in this call, so a cable shown later in the same call
        // keeps its full duration until the next call.
        this.tickRightVisual();
        this.ensureGrabpackLoadout();

        if (this.greenCooldownTicks > 0) {
            this.greenCooldownTicks--;
        }
        if (this.idleDecisionCooldownTicks > 0) {
            this.idleDecisionCooldownTicks--;
        }
        if (this.traversalCooldownTicks > 0) {
            this.traversalCooldownTicks--;
        }
        // While the no-fall window runs, f_19789_ is reset every call; m_142535_ also refuses its
        // work during the window.
        if (this.grabpackNoFallTicks > 0) {
            this.grabpackNoFallTicks--;
            this.f_19789_ = 0.0F;
        }

        LivingEntity target = this.m_5448_();
        // Sampled before the target is possibly dropped, so a target that is about to be lost
        // still decides whether the mob wanted to move this sample.
        this.tickProgressMonitor(target);

        // shouldKeepTarget also refreshes or spends targetMemoryTicks, so it must be called
        // exactly once per update.
        if (target != null && !this.shouldKeepTarget(target)) {
            this.m_6710_(null);
            target = null;
        }

        // A short-circuit with m_19564_ of at least 1 halts navigation and every action; the
        // countdowns above still run.
        if (this.isGrabpackDisabled()) {
            this.m_21573_().m_26573_();
            return;
        }

        if (target != null) {
            this.tickTargetBehavior(target);
            return;
        }

        this.tickIdleBehavior();
    }

    @Override
    public void m_6710_(@Nullable LivingEntity target) {
        super.m_6710_(target);
        // Each new target starts with full memory, and clearing the target zeroes the memory; both
        // paths reset stuckTicks so old stuck samples do not trigger traversal against the new
        // target.
        this.targetMemoryTicks = target != null ? TARGET_MEMORY_TICKS : 0;
        this.stuckTicks = 0;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean hurt = super.m_6469_(source, amount);
        // Only a hit that landed and came from another living entity retargets. Zeroing the idle
        // cooldown lets the mob act right away if it ends up idle.
        if (hurt && source.m_7639_() instanceof LivingEntity living && living != this) {
            this.m_6710_(living);
            this.idleDecisionCooldownTicks = 0;
        }
        return hurt;
    }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        // While the grabpack no-fall window runs, this override returns false without reaching the
        // superclass.
        if (this.grabpackNoFallTicks > 0) {
            return false;
        }
        return super.m_142535_(fallDistance, multiplier, source);
    }

    protected SoundEvent m_7515_() {
        return SoundEvents.f_12320_;
    }

    protected SoundEvent m_7975_(DamageSource damageSource) {
        return SoundEvents.f_12323_;
    }

    protected SoundEvent m_5592_() {
        return SoundEvents.f_12322_;
    }

    /**
     * Returns false here; every creative branch in this class (attributes aside) hinges on this
     * value.
     */
    public boolean isCreativeVariant() {
        return false;
    }

    public boolean isGreenCharged() {
        // Both conditions are needed: after an overload the cooldown is zero but the flag keeps
        // green uncharged for good.
        return !this.greenOverloadUsed && this.greenCooldownTicks <= 0;
    }

    public GrabpackVisualState.Side getRightVisualSide() {
        // Reads the synced tag rather than rightVisualSide, so it reflects whatever was last sent
        // by syncRightVisual.
        return decodeVisualSide(this.f_19804_.m_135370_(DATA_GRABPACK_VISUAL));
    }

    public GrabpackModuleColor getRightVisualModule() {
        CompoundTag tag = this.f_19804_.m_135370_(DATA_GRABPACK_VISUAL);
        if (tag == null) {
            return GrabpackModuleColor.RED;
        }
        // An unknown or missing module id falls back to RED.
        return GrabpackModuleColor.fromId(tag.m_128461_("Module")).orElse(GrabpackModuleColor.RED);
    }

    protected void tickIdleBehavior() {
        // Idle traversal runs only when the traversal cooldown is over, m_20096_ holds and the
        // idle decision timer has run out.
        if (this.traversalCooldownTicks > 0 || !this.m_20096_() || this.idleDecisionCooldownTicks > 0) {
            return;
        }

        // The next idle decision comes in 28 to 39 calls: 28 plus a draw from m_188503_(12).
        this.idleDecisionCooldownTicks = IDLE_DECISION_INTERVAL_TICKS + this.f_19796_.m_188503_(12);
        // The pad is tried only when the first draw is below 0.32; the handle gets its own draw
        // below 0.38 only if no pad launch happened.
        if (this.f_19796_.m_188501_() < 0.32F && this.tryUseNearbyJumpPad(null)) {
            return;
        }
        if (this.f_19796_.m_188501_() < 0.38F && this.tryUseNearbyHandle(null)) {
            return;
        }

        // When no idle traversal fires, stuckTicks eases down by one sample's worth (8), floored
        // at zero.
        this.stuckTicks = Math.max(0, this.stuckTicks - PROGRESS_CHECK_INTERVAL_TICKS);
    }

    protected void tickTargetBehavior(LivingEntity target) {
        this.m_21563_().m_24960_(target, 30.0F, 30.0F);

        double distanceToTargetSqr = this.m_20280_(target);
        // The chase aims at the predicted point, 0.50 of the target's velocity ahead for the
        // creative variant and 0.28 for the normal one.
        Vec3 chasePoint = this.predictTargetPoint(target, this.isCreativeVariant() ? CREATIVE_TARGET_LEAD : NORMAL_TARGET_LEAD);
        // Beyond about 3.25 blocks the mob paths toward the predicted point, at speed 1.22 for
        // creative and 1.08 otherwise; inside that range it stops so it does not push into the
        // target.
        if (distanceToTargetSqr > NAVIGATION_STOP_RANGE_SQR) {
            this.m_21573_().m_26519_(chasePoint.f_82479_, chasePoint.f_82480_, chasePoint.f_82481_, this.isCreativeVariant() ? 1.22D : 1.08D);
        } else {
            this.m_21573_().m_26573_();
        }

        if (this.isCreativeVariant()) {
            this.tickCreativeCombat(target, distanceToTargetSqr);
            return;
        }

        this.tickNormalTraversal(target, distanceToTargetSqr);
    }

    protected void tickNormalTraversal(LivingEntity target, double distanceToTargetSqr) {
        // Normal traversal waits out the traversal cooldown and needs m_20096_; the order below
        // tries a handle, then a jump pad, then a purple burst.
        if (this.traversalCooldownTicks > 0 || !this.m_20096_()) {
            return;
        }

        // Computed once per call because needsTraversalRoute may build a path, which costs more
        // than the other checks.
        boolean needsTraversal = this.needsTraversalRoute(target, distanceToTargetSqr);

        // A handle is tried when the target is more than 1.2 above, or more than 0.3 above while a
        // traversal route is needed.
        if (target.m_20186_() > this.m_20186_() + 1.2D || (needsTraversal && target.m_20186_() > this.m_20186_() + 0.3D)) {
            if (this.tryUseNearbyHandle(target)) {
                return;
            }
        }

        // A jump pad is tried beyond squared distance 72.25, when the target is more than 2 above,
        // or when traversal is needed; the first case already makes needsTraversalRoute true for
        // the normal variant.
        if (distanceToTargetSqr > NORMAL_TRAVERSAL_DISTANCE_SQR || target.m_20186_() > this.m_20186_() + 2.0D || needsTraversal) {
            if (this.tryUseNearbyJumpPad(target)) {
                return;
            }
        }

        // The purple burst is the fallback when no pad or handle was used. It aims at the
        // normal-lead predicted point and does nothing while the right hand is short-circuited.
        if (needsTraversal || distanceToTargetSqr > SHOCK_PRIORITY_GRABPACK_RANGE_SQR) {
            this.performPurpleBurst(this.predictTargetPoint(target, NORMAL_TARGET_LEAD), false);
        }
    }

    protected void tickCreativeCombat(LivingEntity target, double distanceToTargetSqr) {
        // The overload needs the unused flag, m_21223_ at or below 0.35 of m_21233_, squared
        // distance up to 144 and m_142582_ on the target; for example, with m_21233_ at 40 it
        // triggers at 14 or less.
        if (!this.greenOverloadUsed
                && this.m_21223_() <= this.m_21233_() * 0.35F
                && distanceToTargetSqr <= 12.0D * 12.0D
                && this.m_142582_(target)) {
            this.performOverloadShock(target);
            return;
        }

        // The green shock comes before any movement, so a charged creative mob in range shocks
        // instead of dashing.
        if (this.shouldUseGreenShock(target, distanceToTargetSqr)) {
            this.performGreenShock(target);
            return;
        }

        // This block needs the same cooldown and m_20096_ gates as normal traversal.
        if (this.traversalCooldownTicks <= 0 && this.m_20096_()) {
            boolean needsTraversal = this.needsTraversalRoute(target, distanceToTargetSqr);

            // The 12.0 here is compared against the squared distance directly, unlike the 12.0
            // squared used for the overload.
            if (target.m_20186_() > this.m_20186_() + 0.9D || (needsTraversal && distanceToTargetSqr > 12.0D)) {
                if (this.tryUseNearbyHandle(target)) {
                    return;
                }
            }

            // The creative variant reaches for pads sooner than the normal one, beyond squared
            // distance 36 rather than 72.25.
            if (distanceToTargetSqr > CREATIVE_TRAVERSAL_DISTANCE_SQR || needsTraversal) {
                if (this.tryUseNearbyJumpPad(target)) {
                    return;
                }
            }

            Vec3 intercept = this.predictTargetPoint(target, CREATIVE_TARGET_LEAD);
            // For the creative variant needsTraversalRoute is already true beyond squared distance
            // 36 and for targets more than 1.1 above, so the anchor dash runs only for close,
            // reachable targets at about the same height.
            if (needsTraversal || distanceToTargetSqr > 8.0D * 8.0D || target.m_20186_() > this.m_20186_() + 1.4D) {
                this.performPurpleBurst(intercept, true);
                return;
            }

            this.performAnchorDash(intercept);
        }
    }

    protected boolean isGrabpackDisabled() {
        MobEffectInstance effect = this.m_21124_(ModEffects.GRABPACK_SHORT_CIRCUIT.get());
        // Full disable needs the GRABPACK_SHORT_CIRCUIT instance with m_19564_ of at least 1,
        // which applyGrabpackShock gives only on overload.
        return effect != null && effect.m_19564_() >= 1;
    }

    protected boolean isRightHandDisabled() {
        // Any short-circuit instance, standard or overload, blocks the right-hand actions that
        // check this: burst, anchor dash and green shock.
        return this.m_21124_(ModEffects.GRABPACK_SHORT_CIRCUIT.get()) != null;
    }

    protected boolean tryUseNearbyJumpPad(@Nullable LivingEntity target) {
        // findBestJumpPad checks only the block type and scores the candidates; reachability is
        // handled below by distance.
        BlockPos jumpPadPos = this.findBestJumpPad(JUMP_PAD_CHECK_RADIUS, target);
        if (jumpPadPos == null) {
            return false;
        }

        // PURPLE is made active as soon as a pad is chosen, even when the launch below fails or
        // the mob only walks toward the pad.
        this.setRightModule(GrabpackModuleColor.PURPLE);
        // Launch is attempted only when m_20183_ passes the m_123314_ check with 2.0 against the
        // pad; the pad block itself decides whether the launch happens.
        if (this.m_20183_().m_123314_(jumpPadPos, 2.0D)) {
            BlockState state = this.m_9236_().m_8055_(jumpPadPos);
            boolean launched = JumpPadBlock.tryLaunchEntity(this.m_9236_(), jumpPadPos, state, this);
            if (launched) {
                this.showRightVisual(
                        GrabpackModuleColor.PURPLE,
                        Vec3.m_82512_(jumpPadPos).m_82520_(0.0D, 0.25D, 0.0D),
                        Vec3.f_82478_,
                        true,
                        false,
                        false,
                        9
                );
                // A successful launch starts an 18-call traversal cooldown and the 24-call no-fall
                // window, and clears stuckTicks.
                this.traversalCooldownTicks = 18;
                this.grabpackNoFallTicks = OVERLOAD_NO_FALL_TICKS;
                this.stuckTicks = 0;
            }
            return launched;
        }

        // Too far to launch yet: walk toward the pad while chasing
        if (target != null) {
            this.m_21573_().m_26519_(jumpPadPos.m_123341_() + 0.5D, jumpPadPos.m_123342_(), jumpPadPos.m_123343_() + 0.5D, 1.08D);
        }
        return false;
    }

    protected boolean tryUseNearbyHandle(@Nullable LivingEntity target) {
        // Only handles that pass hasClearPathTo are candidates, so the pull line is not blocked by
        // terrain.
        BlockPos handlePos = this.findBestHandle(HANDLE_CHECK_RADIUS, target);
        if (handlePos == null) {
            return false;
        }

        this.setRightModule(GrabpackModuleColor.RED);
        // Returns true once a handle is found, even if performHandlePull returns early because the
        // anchor sits on the pull origin. A non-null target selects the stronger, aggressive pull.
        this.performHandlePull(this.handleAnchor(handlePos, this.m_9236_().m_8055_(handlePos)), target != null);
        return true;
    }

    protected void performPurpleBurst(Vec3 target, boolean creativeStrength) {
        if (this.isRightHandDisabled()) {
            return;
        }

        this.m_21573_().m_26573_();
        this.setRightModule(GrabpackModuleColor.PURPLE);

        // Only the horizontal direction to the target is kept; the vertical speed is fixed, so the
        // burst is an arc rather than a straight shot.
        Vec3 direction = target.m_82546_(this.m_20182_());
        Vec3 horizontal = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);
        // If the target is almost straight above or below, the m_20154_ vector is used instead so
        // the burst still has a direction.
        if (horizontal.m_82556_() < 1.0E-4D) {
            horizontal = this.m_20154_();
        }
        horizontal = horizontal.m_82541_();

        // Creative strength scales both speeds by about 1.18: 1.1 becomes 1.298 and 0.94 becomes
        // 1.0152.
        double horizontalSpeed = creativeStrength ? 1.298D : PURPLE_BURST_HORIZONTAL;
        double verticalSpeed = creativeStrength ? 1.0152D : PURPLE_BURST_VERTICAL;
        this.m_20334_(horizontal.f_82479_ * horizontalSpeed, verticalSpeed, horizontal.f_82481_ * horizontalSpeed);
        this.f_19812_ = true;
        this.f_19789_ = 0.0F;
        // Every launch opens the 24-call no-fall window so that landing from the arc does not hurt
        // the mob.
        this.grabpackNoFallTicks = OVERLOAD_NO_FALL_TICKS;
        // The creative variant can chain bursts sooner, after 14 calls instead of 18.
        this.traversalCooldownTicks = creativeStrength ? 14 : 18;
        this.stuckTicks = 0;
        this.showRightVisual(GrabpackModuleColor.PURPLE, target, Vec3.f_82478_, true, false, false, creativeStrength ? 10 : 8);
        this.m_5496_(SoundEvents.f_11932_, 0.55F, creativeStrength ? 1.15F : 0.96F);
    }

    protected void performAnchorDash(Vec3 target) {
        if (this.isRightHandDisabled()) {
            return;
        }

        this.m_21573_().m_26573_();
        this.setRightModule(GrabpackModuleColor.PURPLE);

        Vec3 delta = target.m_82546_(this.m_20182_());
        // With no usable direction the dash quits after navigation was stopped and PURPLE made
        // active, and it sets no cooldown.
        if (delta.m_82556_() < 1.0E-4D) {
            return;
        }

        Vec3 normalized = delta.m_82541_();
        // The dash follows the full 3D direction, but the vertical part is raised to at least
        // 0.28, so even a level or downward dash gives a small hop.
        this.m_20334_(normalized.f_82479_ * ANCHOR_DASH_SPEED, Math.max(ANCHOR_DASH_VERTICAL, normalized.f_82480_ * 0.72D), normalized.f_82481_ * ANCHOR_DASH_SPEED);
        this.f_19812_ = true;
        this.f_19789_ = 0.0F;
        this.grabpackNoFallTicks = OVERLOAD_NO_FALL_TICKS;
        this.traversalCooldownTicks = 12;
        this.stuckTicks = 0;
        // The hit normal points back toward the mob, the reverse of the dash direction.
        this.showRightVisual(GrabpackModuleColor.PURPLE, target, normalized.m_82490_(-1.0D), true, false, false, 8);
        this.m_5496_(SoundEvents.f_11857_, 0.42F, 1.05F);
    }

    protected void performHandlePull(Vec3 anchor, boolean aggressive) {
        this.m_21573_().m_26573_();

        // The pull starts from 0.55 of m_20206_ above the feet, so a handle at chest height gives
        // a mostly horizontal pull.
        Vec3 delta = anchor.m_82546_(this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.55D, 0.0D));
        if (delta.m_82556_() < 1.0E-4D) {
            return;
        }

        Vec3 normalized = delta.m_82541_();
        double vertical = aggressive ? 0.62D : 0.50D;
        double horizontal = aggressive ? HANDLE_PULL_SPEED : 0.88D;
        // Aggressive pulls use 1.12 horizontal and at least 0.62 vertical; passive ones use 0.88
        // and 0.50. The vertical part is the larger of that floor and 0.95 of the direction's
        // vertical part.
        this.m_20334_(normalized.f_82479_ * horizontal, Math.max(vertical, normalized.f_82480_ * 0.95D), normalized.f_82481_ * horizontal);
        this.f_19812_ = true;
        this.f_19789_ = 0.0F;
        // The pull gets a shorter no-fall window (14) than bursts and dashes (24).
        this.grabpackNoFallTicks = 14;
        this.traversalCooldownTicks = aggressive ? 16 : 20;
        this.stuckTicks = 0;
        // RED cable shown without the launching flag, with the normal pointing from the anchor
        // back to the mob.
        this.showRightVisual(GrabpackModuleColor.RED, anchor, delta.m_82541_().m_82490_(-1.0D), false, false, false, aggressive ? 14 : 12);
        this.m_5496_(SoundEvents.f_11745_, 0.45F, 0.88F);
    }

    protected void performGreenShock(LivingEntity target) {
        if (this.isRightHandDisabled()) {
            return;
        }

        this.setRightModule(GrabpackModuleColor.GREEN);
        // Starts the 200-call cooldown that isGreenCharged checks, before damage is dealt.
        this.greenCooldownTicks = STANDARD_SHOCK_COOLDOWN_TICKS;
        // A target wearing a grabpack takes 7 instead of 6.
        target.m_6469_(this.m_269291_().m_269333_(this), hasGrabpackEquipped(target) ? 7.0F : 6.0F);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 30, 0));
        // Only grabpack wearers get the short-circuit; the standard shock gives m_19564_ 0, which
        // blocks their right hand but not their whole grabpack.
        applyGrabpackShock(target, false);
        this.spawnElectricParticles(target, 12);
        this.showRightVisual(GrabpackModuleColor.GREEN, target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D), Vec3.f_82478_, true, false, true, 8);
        this.m_5496_(SoundEvents.f_12089_, 0.45F, 1.35F);
    }

    protected void performOverloadShock(LivingEntity target) {
        // Single use: the flag is set below and saved, so later calls return at once.
        if (this.greenOverloadUsed) {
            return;
        }

        this.setRightModule(GrabpackModuleColor.GREEN);
        // The cooldown is zeroed, but isGreenCharged still reports false because of the flag, so
        // shouldUseGreenShock never fires again.
        this.greenOverloadUsed = true;
        this.greenCooldownTicks = 0;

        target.m_6469_(this.m_269291_().m_269104_(this, this), 14.0F);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 3));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 1));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 80, 0));
        applyGrabpackShock(target, true);
        this.spawnElectricParticles(target, 28);
        this.showRightVisual(GrabpackModuleColor.GREEN, target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D), Vec3.f_82478_, true, false, true, 12);

        // The overload burns out the green module for good; fall back to purple
        ItemStack chest = this.m_6844_(EquipmentSlot.CHEST);
        // Afterwards the chest item lists PURPLE but not GREEN; ensureGrabpackLoadout and
        // createConfiguredGrabpack skip GREEN once the flag is set.
        GrabpackData.removeRightModule(chest, GrabpackModuleColor.GREEN);
        if (!GrabpackData.hasRightModuleColor(chest, GrabpackModuleColor.PURPLE)) {
            GrabpackData.addRightModule(chest, GrabpackModuleColor.PURPLE);
        }
        GrabpackData.setActiveRightModule(chest, GrabpackModuleColor.PURPLE);
        this.m_5496_(SoundEvents.f_12090_, 0.35F, 1.55F);
    }

    protected void applyGrabpackShock(LivingEntity target, boolean overload) {
        // The chest slot decides the short-circuit; m_19564_ 1 on overload also trips
        // isGrabpackDisabled on other mobs of this class.
        if (!hasGrabpackEquipped(target)) {
            return;
        }
        target.m_7292_(new MobEffectInstance(
                ModEffects.GRABPACK_SHORT_CIRCUIT.get(),
                overload ? OVERLOAD_STUN_TICKS : STANDARD_SHOCK_STUN_TICKS,
                overload ? 1 : 0
        ));
    }

    protected boolean hasGrabpackEquipped(LivingEntity target) {
        return GrabpackData.isGrabpack(target.m_6844_(EquipmentSlot.CHEST));
    }

    protected boolean shouldUseGreenShock(LivingEntity target, double distanceToTargetSqr) {
        // The shock needs a charge and m_142582_ on the target, whatever the distance.
        if (!this.isGreenCharged() || !this.m_142582_(target)) {
            return false;
        }

        // Grabpack wearers are shocked from further away, squared distance 100, than other targets
        // at 81; for example a wearer at distance 9.5 is shocked and a plain target there is not.
        if (this.hasGrabpackEquipped(target)) {
            return distanceToTargetSqr <= SHOCK_PRIORITY_GRABPACK_RANGE_SQR;
        }

        return distanceToTargetSqr <= 9.0D * 9.0D;
    }

    protected void spawnElectricParticles(LivingEntity target, int count) {
        // Particles are sent only when the level is a ServerLevel.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // A burst of count particles spread 0.30 horizontally and 0.38 vertically around 0.65 of
        // the target's height.
        serverLevel.m_8767_(
                ParticleTypes.f_175830_,
                target.m_20185_(),
                target.m_20227_(0.65D),
                target.m_20189_(),
                count,
                0.30D,
                0.38D,
                0.30D,
                0.03D
        );
    }

    protected void ensureGrabpackLoadout() {
        ItemStack chest = this.m_6844_(EquipmentSlot.CHEST);
        // A missing or non-grabpack chest item is replaced whole with a freshly configured one
        // instead of being patched.
        if (!GrabpackData.isGrabpack(chest)) {
            this.m_8061_(EquipmentSlot.CHEST, this.createConfiguredGrabpack());
            return;
        }

        // Runs every m_8107_ call and only adds what is missing, so modules lost in other ways
        // return on the next call, except GREEN after an overload.
        if (!GrabpackData.hasLeftModule(chest)) {
            GrabpackData.setLeftModule(chest, GrabpackModuleColor.BLUE);
        }

        if (!GrabpackData.hasRightModuleColor(chest, GrabpackModuleColor.RED)) {
            GrabpackData.addRightModule(chest, GrabpackModuleColor.RED);
        }
        if (!GrabpackData.hasRightModuleColor(chest, GrabpackModuleColor.PURPLE)) {
            GrabpackData.addRightModule(chest, GrabpackModuleColor.PURPLE);
        }
        // Only the creative variant gets GREEN back, and only before the overload.
        if (this.isCreativeVariant() && !this.greenOverloadUsed && !GrabpackData.hasRightModuleColor(chest, GrabpackModuleColor.GREEN)) {
            GrabpackData.addRightModule(chest, GrabpackModuleColor.GREEN);
        }
    }

    protected void setRightModule(GrabpackModuleColor color) {
        // A null color or a non-grabpack chest leaves the item untouched.
        if (color == null) {
            return;
        }

        ItemStack chest = this.m_6844_(EquipmentSlot.CHEST);
        if (!GrabpackData.isGrabpack(chest)) {
            return;
        }

        // Adds the color if it is missing before making it active, so the active module is always
        // one the item lists.
        if (!GrabpackData.hasRightModuleColor(chest, color)) {
            GrabpackData.addRightModule(chest, color);
        }
        GrabpackData.setActiveRightModule(chest, color);
    }

    protected ItemStack createConfiguredGrabpack() {
        // Item type follows the variant; every pack starts with left BLUE, right RED and PURPLE,
        // and RED active.
        ItemStack stack = new ItemStack(this.isCreativeVariant() ? ModItems.CREATIVE_GRABPACK.get() : ModItems.GRABPACK_2.get());
        GrabpackData.setLeftModule(stack, GrabpackModuleColor.BLUE);
        GrabpackData.addRightModule(stack, GrabpackModuleColor.RED);
        GrabpackData.addRightModule(stack, GrabpackModuleColor.PURPLE);

        // Only the creative pack gets GREEN and the magnet module, and neither once the overload
        // has been used.
        if (this.isCreativeVariant() && !this.greenOverloadUsed) {
            GrabpackData.addRightModule(stack, GrabpackModuleColor.GREEN);
            GrabpackData.setMagnetModule(stack, true);
        }

        GrabpackData.setActiveRightModule(stack, GrabpackModuleColor.RED);
        return stack;
    }

    protected boolean shouldKeepTarget(LivingEntity target) {
        if (target == null || !target.m_6084_()) {
            return false;
        }

        // The leash distance is the f_22277_ attribute plus 12, but at least 40; with 28 from the
        // normal set it is 40 and with 36 from the creative set it is 48.
        double maxDistance = Math.max(this.m_21133_(Attributes.f_22277_) + 12.0D, 40.0D);
        double distanceToTargetSqr = this.m_20280_(target);
        if (distanceToTargetSqr > maxDistance * maxDistance) {
            return false;
        }

        // Sight or closeness within 12 refreshes the full 240-call memory.
        if (this.m_142582_(target) || distanceToTargetSqr <= 12.0D * 12.0D) {
            this.targetMemoryTicks = TARGET_MEMORY_TICKS;
            return true;
        }

        // Out of sight: keep chasing until the memory runs out
        if (this.targetMemoryTicks > 0) {
            this.targetMemoryTicks--;
            return true;
        }

        return false;
    }

    // Samples position every few ticks and raises stuckTicks while the mob wants to move but barely does
    protected void tickProgressMonitor(@Nullable LivingEntity target) {
        // On the first value of f_19797_ the sample is only seeded, so the first real check has a
        // baseline.
        if (this.f_19797_ == 1) {
            this.lastProgressSample = this.m_20182_();
            return;
        }
        // Checks run only every 8th value of f_19797_; calls in between change nothing.
        if (this.f_19797_ % PROGRESS_CHECK_INTERVAL_TICKS != 0) {
            return;
        }

        // With a target, the mob wants to move while beyond the navigation stop range; without
        // one, m_26572_ on the navigation decides.
        boolean wantsMovement = target != null
                ? this.m_20280_(target) > NAVIGATION_STOP_RANGE_SQR
                : this.m_21573_().m_26572_();

        // Idle, airborne or cooling-down samples count as progress: stuckTicks drops by 8 and the
        // baseline moves, so a traversal launch is never counted as being stuck.
        if (!wantsMovement || !this.m_20096_() || this.traversalCooldownTicks > 0) {
            this.stuckTicks = Math.max(0, this.stuckTicks - PROGRESS_CHECK_INTERVAL_TICKS);
            this.lastProgressSample = this.m_20182_();
            return;
        }

        double movedSqr = horizontalDistanceSqr(this.m_20182_(), this.lastProgressSample);
        if (movedSqr < MIN_PROGRESS_DISTANCE_SQR) {
            // Stuck samples add 8 up to 32, so four in a row reach the cap; for example 0, 8, 16
            // trips traversal on the second sample.
            this.stuckTicks = Math.min(32, this.stuckTicks + PROGRESS_CHECK_INTERVAL_TICKS);
        } else {
            // A moving sample removes 16, so a single good sample from 16 clears the stuck state.
            this.stuckTicks = Math.max(0, this.stuckTicks - STUCK_RECOVERY_THRESHOLD_TICKS);
        }

        this.lastProgressSample = this.m_20182_();
    }

    protected boolean needsTraversalRoute(LivingEntity target, double distanceToTargetSqr) {
        // The checks are ordered cheapest first; the costly path build at the end runs only when
        // no earlier rule applies.
        if (this.stuckTicks >= STUCK_RECOVERY_THRESHOLD_TICKS) {
            return true;
        }
        if (target.m_20186_() > this.m_20186_() + 1.1D) {
            return true;
        }
        // An unseen target counts only beyond squared distance 16, so a target just behind a
        // corner is still walked to.
        if (!this.m_142582_(target) && distanceToTargetSqr > 16.0D) {
            return true;
        }
        // Beyond the variant's traversal distance (squared 36 creative, 72.25 normal) traversal is
        // always wanted.
        if (distanceToTargetSqr > (this.isCreativeVariant() ? CREATIVE_TRAVERSAL_DISTANCE_SQR : NORMAL_TRAVERSAL_DISTANCE_SQR)) {
            return true;
        }
        // A path is built only on sampling calls; on other calls this rule reports false even if
        // the target cannot be reached.
        if (this.f_19797_ % PROGRESS_CHECK_INTERVAL_TICKS == 0) {
            Path path = this.m_21573_().m_6570_(target, 0);
            return path == null || !path.m_77403_();
        }
        return false;
    }

    protected Vec3 predictTargetPoint(LivingEntity target, double leadScale) {
        // The target's m_20184_ is scaled by the lead and clamped to 1.8 horizontally and to
        // between -0.35 and 1.2 vertically; for example an x value of 4 at lead 0.5 gives 2.0,
        // clamped to 1.8.
        Vec3 lead = target.m_20184_().m_82490_(leadScale);
        double clampedX = Mth.m_14008_(lead.f_82479_, -1.8D, 1.8D);
        double clampedY = Mth.m_14008_(lead.f_82480_, -0.35D, 1.2D);
        double clampedZ = Mth.m_14008_(lead.f_82481_, -1.8D, 1.8D);
        // The point is lifted to 0.65 of the target's m_20206_, aiming at the body rather than the
        // feet.
        return target.m_20182_().m_82520_(clampedX, clampedY, clampedZ).m_82520_(0.0D, target.m_20206_() * 0.65D, 0.0D);
    }

    @Nullable
    protected BlockPos findNearestBlock(Block block, int radius) {
        BlockPos origin = this.m_20183_();
        BlockPos closest = null;
        double bestDistance = Double.MAX_VALUE;

        // Scans a box from 2 below to 3 above the mob and radius out horizontally, keeping the
        // first block with the lowest m_123331_ value.
        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-radius, -2, -radius), origin.m_7918_(radius, 3, radius))) {
            if (!this.m_9236_().m_8055_(pos).m_60713_(block)) {
                continue;
            }

            double distance = pos.m_123331_(origin);
            if (distance < bestDistance) {
                bestDistance = distance;
                closest = pos.m_7949_();
            }
        }

        return closest;
    }

    @Nullable
    protected BlockPos findNearestHandle(int radius, @Nullable LivingEntity target) {
        BlockPos origin = this.m_20183_();
        BlockPos closest = null;
        double bestDistance = Double.MAX_VALUE;

        // Same scan as findNearestBlock but up to 4 above; with a target, 0.15 of the handle's
        // m_123331_ to the target is added, which favours handles on the target's side.
        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-radius, -2, -radius), origin.m_7918_(radius, 4, radius))) {
            BlockState state = this.m_9236_().m_8055_(pos);
            if (!(state.m_60734_() instanceof HandleBlock)) {
                continue;
            }

            double distance = pos.m_123331_(origin);
            if (target != null) {
                distance += pos.m_123331_(BlockPos.m_274446_(target.m_20182_())) * 0.15D;
            }
            if (distance < bestDistance) {
                bestDistance = distance;
                closest = pos.m_7949_();
            }
        }

        return closest;
    }

    protected Vec3 handleAnchor(BlockPos pos, BlockState state) {
        // Handles without the f_54117_ property are treated as facing NORTH.
        Direction facing = state.m_61138_(HandleBlock.f_54117_) ? state.m_61143_(HandleBlock.f_54117_) : Direction.NORTH;
        Vec3 center = Vec3.m_82512_(pos).m_82520_(0.0D, 0.34D, 0.0D);
        // The anchor sits 0.34 above the block centre and 0.02 along the facing, just in front of
        // the handle.
        return center.m_82549_(Vec3.m_82528_(facing.m_122436_()).m_82490_(0.02D));
    }

    // Lower score is better: close pads facing the target and rising toward it win
    @Nullable
    protected BlockPos findBestJumpPad(int radius, @Nullable LivingEntity target) {
        BlockPos origin = this.m_20183_();
        BlockPos best = null;
        double bestScore = Double.MAX_VALUE;

        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-radius, -2, -radius), origin.m_7918_(radius, 3, radius))) {
            BlockState state = this.m_9236_().m_8055_(pos);
            if (!state.m_60713_(ModBlocks.PURPLE_JUMP_PAD.get())) {
                continue;
            }

            // Lower score wins; the base is m_123331_ from the mob's block, and with no target it
            // is the only term.
            double score = pos.m_123331_(origin);
            if (target != null) {
                Vec3 center = Vec3.m_82512_(pos);
                // The target point is predicted with a small lead (0.18), since the pad launch is
                // slow to reach it.
                Vec3 targetPoint = predictTargetPoint(target, JUMP_PAD_TARGET_LEAD);
                Vec3 toTarget = new Vec3(targetPoint.f_82479_ - center.f_82479_, 0.0D, targetPoint.f_82481_ - center.f_82481_);
                Direction facing = state.m_61143_(JumpPadBlock.f_54117_);
                Vec3 launchDirection = new Vec3(facing.m_122429_(), 0.0D, facing.m_122431_());
                if (toTarget.m_82556_() > 1.0E-4D) {
                    // Adds 12 times (1 minus m_82526_ of the direction to the target and the pad's
                    // facing): 0 for a pad aimed straight at the target and 24 for one aimed
                    // straight away.
                    score += (1.0D - toTarget.m_82541_().m_82526_(launchDirection)) * 12.0D;
                }

                // A target above the pad lowers the score by 1.6 per block up to 6 (at most 9.6);
                // one more than 2 below adds 5.
                double heightGap = targetPoint.f_82480_ - center.f_82480_;
                if (heightGap > 0.0D) {
                    score -= Math.min(heightGap, 6.0D) * 1.6D;
                } else if (heightGap < -2.0D) {
                    score += 5.0D;
                }
            }

            if (score < bestScore) {
                bestScore = score;
                best = pos.m_7949_();
            }
        }

        return best;
    }

    @Nullable
    protected BlockPos findBestHandle(int radius, @Nullable LivingEntity target) {
        BlockPos origin = this.m_20183_();
        BlockPos best = null;
        double bestScore = Double.MAX_VALUE;

        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-radius, -2, -radius), origin.m_7918_(radius, 4, radius))) {
            BlockState state = this.m_9236_().m_8055_(pos);
            if (!(state.m_60734_() instanceof HandleBlock)) {
                continue;
            }

            // The clear-path filter runs before scoring, so an obstructed close handle can never
            // win.
            Vec3 anchor = handleAnchor(pos, state);
            if (!hasClearPathTo(anchor)) {
                continue;
            }

            double score = pos.m_123331_(origin);
            if (target != null) {
                Vec3 targetPoint = predictTargetPoint(target, NORMAL_TARGET_LEAD);
                // Adds 0.22 of the m_82557_ value between anchor and predicted target, favouring
                // handles near the target.
                score += anchor.m_82557_(targetPoint) * 0.22D;

                // Adds 8 for a low handle (anchor below the mob plus 0.8) while the target is more
                // than 1 above, since pulling toward it gains little height.
                if (anchor.f_82480_ < this.m_20186_() + 0.8D && targetPoint.f_82480_ > this.m_20186_() + 1.0D) {
                    score += 8.0D;
                }
                // Takes off 2.5 when the anchor is more than 0.4 above the predicted target point.
                if (anchor.f_82480_ > targetPoint.f_82480_ + 0.4D) {
                    score -= 2.5D;
                }
            }

            if (score < bestScore) {
                bestScore = score;
                best = pos.m_7949_();
            }
        }

        return best;
    }

    protected boolean hasClearPathTo(Vec3 point) {
        // Traced from 0.65 of the mob's height, matching the height predictTargetPoint aims at.
        Vec3 eye = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.65D, 0.0D);
        BlockHitResult hit = this.m_9236_().m_45547_(new ClipContext(
                eye,
                point,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this
        ));
        // The path counts as clear when nothing blocks it or when the block hit passes the 1.5
        // m_123314_ check against the point's block, so hitting the handle block itself does not
        // count as blocked.
        return hit.m_6662_() != HitResult.Type.BLOCK || hit.m_82425_().m_123314_(BlockPos.m_274446_(point), 1.5D);
    }

    protected static double horizontalDistanceSqr(Vec3 a, Vec3 b) {
        double dx = a.f_82479_ - b.f_82479_;
        double dz = a.f_82481_ - b.f_82481_;
        return dx * dx + dz * dz;
    }

    private void tickRightVisual() {
        // visualTicksRemaining is decremented first, so a cable shown with 8 stays active for
        // seven later calls and goes inactive on the eighth.
        if (this.visualTicksRemaining > 0) {
            this.visualTicksRemaining--;
        }

        // At zero an active cable is switched off and synced once; later calls return without
        // syncing.
        if (this.visualTicksRemaining <= 0) {
            if (this.rightVisualSide.active()) {
                this.rightVisualSide = GrabpackVisualState.Side.inactive();
                this.syncRightVisual();
            }
            return;
        }

        if (!this.rightVisualSide.active()) {
            return;
        }

        // Keep the cable start attached to the moving body
        this.rightVisualSide = new GrabpackVisualState.Side(
                true,
                this.rightVisualSide.launching(),
                this.rightVisualSide.retracting(),
                this.rightVisualSide.charged(),
                this.rightVisualSide.grabPhase(),
                this.rightVisualSide.prevEndpoint(),
                this.rightVisualSide.endpoint(),
                this.mobLauncherOrigin(),
                this.rightVisualSide.launchTargetEndpoint(),
                this.rightVisualSide.launchArcVector(),
                this.rightVisualSide.hitNormal(),
                this.rightVisualSide.bendPoints()
        );
        this.syncRightVisual();
    }

    private void showRightVisual(GrabpackModuleColor module, Vec3 endpoint, Vec3 hitNormal, boolean launching, boolean retracting, boolean charged, int ticks) {
        // A null endpoint falls back to the mob's own position; a null normal becomes the zero
        // vector.
        Vec3 sanitizedEndpoint = endpoint == null ? this.m_20182_() : endpoint;
        // A new shot on an active cable starts from the old endpoint, so clients can blend from
        // the previous shot.
        Vec3 previousEndpoint = this.rightVisualSide.active() ? this.rightVisualSide.endpoint() : this.mobLauncherOrigin();
        Vec3 normal = hitNormal == null ? Vec3.f_82478_ : hitNormal;
        Vec3 startOrigin = this.mobLauncherOrigin();
        // Launch arc bends upward, tilted slightly back from the shot direction unless the shot is vertical
        Vec3 arcVector = launching
                ? sanitizedEndpoint.m_82546_(startOrigin).m_82537_(new Vec3(0.0D, 1.0D, 0.0D)).m_82556_() > 1.0E-4D
                ? new Vec3(0.0D, 1.0D, 0.0D).m_82549_(sanitizedEndpoint.m_82546_(startOrigin).m_82541_().m_82490_(-0.12D)).m_82541_()
                : new Vec3(0.0D, 1.0D, 0.0D)
                : Vec3.f_82478_;
        this.rightVisualModule = module == null ? GrabpackModuleColor.RED : module;
        // Taking the maximum means a shorter display never cuts short a longer one still running.
        this.visualTicksRemaining = Math.max(this.visualTicksRemaining, ticks);
        this.rightVisualSide = new GrabpackVisualState.Side(
                true,
                launching,
                retracting,
                charged,
                0.0F,
                previousEndpoint,
                sanitizedEndpoint,
                startOrigin,
                sanitizedEndpoint,
                arcVector,
                normal,
                new Vec3[0]
        );
        this.syncRightVisual();
    }

    private Vec3 mobLauncherOrigin() {
        // The forward vector comes from the m_14189_ result of f_20884_ and f_20883_ at factor
        // 1.0, converted to radians, and is then flattened to the horizontal.
        float bodyYaw = Mth.m_14189_(1.0F, this.f_20884_, this.f_20883_);
        float yawRadians = bodyYaw * ((float) Math.PI / 180F);
        Vec3 forward = new Vec3(
                -Mth.m_14031_(yawRadians),
                0.0D,
                Mth.m_14089_(yawRadians)
        );
        // Falls back to m_20252_ and then to +Z, so the origin always gets a usable forward and
        // right direction.
        if (forward.m_82556_() < 1.0E-6D) {
            forward = this.m_20252_(1.0F);
        }
        forward = new Vec3(forward.f_82479_, 0.0D, forward.f_82481_);
        if (forward.m_82556_() < 1.0E-6D) {
            forward = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            forward = forward.m_82541_();
        }

        // Right is the m_82537_ of forward and up, with +X as the fallback.
        Vec3 right = forward.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        if (right.m_82556_() < 1.0E-6D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            right = right.m_82541_();
        }

        // Launcher origin is at 0.70 of the height, then 0.34 to the right, 0.06 down and 0.18
        // forward.
        Vec3 harness = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.70D, 0.0D);
        return harness
                .m_82549_(right.m_82490_(0.34D))
                .m_82549_(new Vec3(0.0D, -0.06D, 0.0D))
                .m_82549_(forward.m_82490_(0.18D));
    }

    private void syncRightVisual() {
        this.f_19804_.m_135381_(DATA_GRABPACK_VISUAL, this.encodeRightVisual());
    }

    private CompoundTag encodeRightVisual() {
        CompoundTag tag = new CompoundTag();
        // The module is written even for an inactive side, so getRightVisualModule keeps the last
        // color after the cable ends.
        tag.m_128359_("Module", this.rightVisualModule.id());
        tag.m_128379_("Active", this.rightVisualSide.active());
        tag.m_128379_("Launching", this.rightVisualSide.launching());
        tag.m_128379_("Retracting", this.rightVisualSide.retracting());
        tag.m_128379_("Charged", this.rightVisualSide.charged());
        tag.m_128350_("GrabPhase", this.rightVisualSide.grabPhase());
        writeVec(tag, "Prev", this.rightVisualSide.prevEndpoint());
        writeVec(tag, "End", this.rightVisualSide.endpoint());
        writeVec(tag, "Start", this.rightVisualSide.launchStartOrigin());
        writeVec(tag, "Target", this.rightVisualSide.launchTargetEndpoint());
        writeVec(tag, "Arc", this.rightVisualSide.launchArcVector());
        writeVec(tag, "Normal", this.rightVisualSide.hitNormal());
        return tag;
    }

    private static GrabpackVisualState.Side decodeVisualSide(CompoundTag tag) {
        // A null tag or one without "Active" decodes as inactive; bend points are never sent and
        // always come back empty.
        if (tag == null || !tag.m_128471_("Active")) {
            return GrabpackVisualState.Side.inactive();
        }
        return new GrabpackVisualState.Side(
                true,
                tag.m_128471_("Launching"),
                tag.m_128471_("Retracting"),
                tag.m_128471_("Charged"),
                tag.m_128457_("GrabPhase"),
                readVec(tag, "Prev"),
                readVec(tag, "End"),
                readVec(tag, "Start"),
                readVec(tag, "Target"),
                readVec(tag, "Arc"),
                readVec(tag, "Normal"),
                new Vec3[0]
        );
    }

    /**
     * Stores a vector as three doubles under prefix plus X, Y and Z; readVec reads the same keys
     * back.
     */
    private static void writeVec(CompoundTag tag, String prefix, Vec3 value) {
        tag.m_128347_(prefix + "X", value.f_82479_);
        tag.m_128347_(prefix + "Y", value.f_82480_);
        tag.m_128347_(prefix + "Z", value.f_82481_);
    }

    private static Vec3 readVec(CompoundTag tag, String prefix) {
        return new Vec3(tag.m_128459_(prefix + "X"), tag.m_128459_(prefix + "Y"), tag.m_128459_(prefix + "Z"));
    }
}
