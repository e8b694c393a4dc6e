/*
 * Drives a GeckoLib-animated monster that chases targets, breaks blocks in its way, grabs a victim
 * as a rider for a timed jumpscare, and dies through a scripted sequence that allows one revive.
 * The server-side update samples motion through HuggyLocomotion and publishes the clip, speed and
 * falling flag as synced data. It then runs, in priority order, any active sequence, jumpscare,
 * dash or screech, lets HuggyDirector claim the update, and otherwise chases, fights in melee or
 * searches positions kept in HuggyPursuitMemory and HuggyTracking. Timed states are synced
 * counters that only the server counts down, so the client-side animation selector just reads them
 * to pick a clip. applyHunterScaling switches on hunter mode, which replaces the fixed speeds and
 * stats with level- and difficulty-scaled ones and gates the jumpscare and dash by level.
 */
package com.soldemex.poppyplaytimeprojectreawakening.entity;

import com.soldemex.poppyplaytimeprojectreawakening.block.DashHandleBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.HandleBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.PoweredAnimatedDoorBlock;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.HuggyBreakableDoor;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModSounds;
import com.soldemex.poppyplaytimeprojectreawakening.server.HuggyDirector;
import com.soldemex.poppyplaytimeprojectreawakening.server.HuggyNaturalSpawnState;
import com.soldemex.poppyplaytimeprojectreawakening.server.HuggySurvivalDifficulty;
import com.soldemex.poppyplaytimeprojectreawakening.server.ModGameRules;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * GeckoLib reaches the entity through registerControllers and getAnimatableInstanceCache.
 * Everything else is state held in fields and synced data accessors, updated by the server-side
 * update method. The tick constants below set how long each timed state lasts and how soon it can
 * recur.
 */
public final class HuggyWuggyEntity extends Monster implements GeoEntity {
    /**
     * Clip ids used by resolveDesiredAnimationClip, the GeckoLib selector and
     * HuggyLocomotion.animationRate. The value HuggyLocomotion.clip() writes into
     * DATA_LOCOMOTION_CLIP is compared against ANIMATION_IDLE and fed to the same switch, so it is
     * treated as one of these ids and the numbers must not be reshuffled.
     */
    public static final int ANIMATION_IDLE = 0;
    public static final int ANIMATION_WALK = 1;
    public static final int ANIMATION_JUMPSCARE = 2;
    public static final int ANIMATION_RUN = 3;
    public static final int ANIMATION_FALLING = 4;
    public static final int ANIMATION_DEATH = 5;
    public static final int ANIMATION_ATTACK = 6;
    public static final int ANIMATION_SCREECH = 7;

    /**
     * Values stored in DATA_SEQUENCE_MODE. A revive runs REVIVE_FORWARD, then REVIVE_WAIT, then
     * REVIVE_REVERSE. A landing runs LANDING_FORWARD, then LANDING_REVERSE. Final death is a
     * single step. While any non-zero mode is set, tickSequenceState freezes the entity, the hurt
     * method refuses damage, and the update returns before cooldowns or AI run.
     */
    private static final int SEQUENCE_NONE = 0;
    private static final int SEQUENCE_REVIVE_FORWARD = 1;
    private static final int SEQUENCE_REVIVE_WAIT = 2;
    private static final int SEQUENCE_REVIVE_REVERSE = 3;
    private static final int SEQUENCE_FINAL_DEATH = 4;
    private static final int SEQUENCE_LANDING_FORWARD = 5;
    private static final int SEQUENCE_LANDING_REVERSE = 6;

    /**
     * Timed action counters live in synced data so the client-side clip choice and the progress
     * getters see the same remaining ticks the server counts down. Each setter clamps at zero, so
     * "active" simply means greater than zero.
     */
    private static final EntityDataAccessor<Integer> DATA_JUMPSCARE_TICKS = SynchedEntityData.m_135353_(
            HuggyWuggyEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_SPECIAL_ATTACK_TICKS = SynchedEntityData.m_135353_(
            HuggyWuggyEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_SCREECH_TICKS = SynchedEntityData.m_135353_(
            HuggyWuggyEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_SEQUENCE_MODE = SynchedEntityData.m_135353_(
            HuggyWuggyEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_SEQUENCE_TICKS = SynchedEntityData.m_135353_(
            HuggyWuggyEntity.class, EntityDataSerializers.f_135028_);
    /**
     * The withered flag is set when a revive begins and nothing here clears it. The revived-once
     * flag decides whether the next lethal hit starts a revive or the final death.
     */
    private static final EntityDataAccessor<Boolean> DATA_WITHERED_TEXTURE = SynchedEntityData.m_135353_(
            HuggyWuggyEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_REVIVED_ONCE = SynchedEntityData.m_135353_(
            HuggyWuggyEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Durations and cooldowns in ticks. Cooldowns keep counting down while their own action plays,
     * so the jumpscare cooldown of 240 leaves 210 ticks after the 30-tick hold. beginScreech adds
     * SCREECH_DURATION_TICKS to its cooldown so that a full 120 ticks remain once the 42-tick
     * screech ends. JUMPSCARE_TRIGGER_CHANCE is the bound passed to the random roll in the melee
     * hit method, which must return zero.
     */
    private static final int JUMPSCARE_DURATION_TICKS = 30;
    private static final int JUMPSCARE_TRIGGER_CHANCE = 5;
    private static final int JUMPSCARE_COOLDOWN_TICKS = 240;
    private static final int SPECIAL_ATTACK_DURATION_TICKS = 8;
    private static final int SPECIAL_ATTACK_COOLDOWN_TICKS = 400;
    private static final int SCREECH_DURATION_TICKS = 42;
    private static final int SCREECH_COOLDOWN_TICKS = 120;
    private static final int DEATH_ANIMATION_TICKS = 30;
    private static final int REVIVE_WAIT_TICKS = 200;
    private static final int FALLING_TRIGGER_TICKS = 5;
    private static final int LANDING_RECOVERY_TICKS = 22;
    private static final int WALL_BREAK_COOLDOWN_TICKS = 3;
    private static final int WALL_BREAK_PROGRESS_CLEANUP_INTERVAL_TICKS = 20;
    /**
     * Each wall-break pass works on up to WALL_BREAK_BATCH_SIZE blocks and is followed by
     * WALL_BREAK_COOLDOWN_TICKS of rest. A broken block whose hardness reaches
     * HARD_BLOCK_BLAST_THRESHOLD also removes at most WALL_BREAK_BLAST_MAX_BLOCKS softer blocks
     * within a cube of radius WALL_BREAK_BLAST_RADIUS.
     */
    private static final int WALL_BREAK_BATCH_SIZE = 3;
    private static final int WALL_BREAK_BLAST_RADIUS = 7;
    private static final int WALL_BREAK_BLAST_MAX_BLOCKS = 18;
    /**
     * chaseStuckTicks grows by one on each stalled chase update and drops by two otherwise. At 16
     * the entity may hop toward the target. At 36 it tries a sideways detour, and
     * shouldBreakWallsForTarget's entry check is satisfied. TARGET_MEMORY_TICKS is both the
     * countdown before the alerted target is forgotten and the base memory window for searching.
     */
    private static final int CHASE_REPATH_INTERVAL_TICKS = 10;
    private static final int CHASE_STUCK_JUMP_TICKS = 16;
    private static final int CHASE_STUCK_REPATH_TICKS = 36;
    private static final int TARGET_MEMORY_TICKS = 160;
    private static final int MELEE_ATTACK_COOLDOWN_TICKS = 12;
    private static final int LOCOMOTION_STABILITY_TICKS = 4;
    private static final int DAMAGED_ANIMATION_WINDOW_TICKS = 4;
    /**
     * The falling clip needs 5 airborne ticks, a vertical speed at or below -0.08, or a drop of
     * 0.55 blocks, on top of the start-of-drop test. Landing recovery needs 2.6 blocks of drop, by
     * either the tracked drop or f_19789_.
     */
    private static final double LANDING_RECOVERY_MIN_DROP = 2.6;
    private static final double FALLING_TRIGGER_DROP_DISTANCE = 0.55;
    private static final double FALLING_TRIGGER_VERTICAL_SPEED = -0.08;
    private static final float HARD_BLOCK_BLAST_THRESHOLD = 4.5F;
    /**
     * Speeds written into the f_22279_ attribute in normal mode. Hunter mode replaces the walk and
     * run values with hunterWalkSpeed and hunterRunSpeed, and raises the close-combat floor to
     * HUNTER_CLOSE_COMBAT_SPEED.
     */
    private static final double NORMAL_IDLE_MOVE_SPEED = 0.30;
    private static final double NORMAL_CHASE_WALK_SPEED = 0.40;
    private static final double NORMAL_CHASE_RUN_SPEED = 0.62;
    private static final double NORMAL_CLOSE_COMBAT_SPEED = 0.54;
    private static final double HUNTER_CLOSE_COMBAT_SPEED = 0.72;
    /**
     * The dash starts only with the target between 3 and 14 blocks away. Both limits are squared
     * so that they compare directly with squared entity distances.
     */
    private static final double SPECIAL_ATTACK_MIN_DISTANCE_SQR = 3.0D * 3.0D;
    private static final double SPECIAL_ATTACK_TRIGGER_DISTANCE_SQR = 14.0D * 14.0D;
    private static final double SPECIAL_ATTACK_SPEED = 0.92D;
    /**
     * RUN_DISTANCE_THRESHOLD_SQR is the normal-mode cutoff in shouldUseRunSpeed. Beyond 4.25
     * blocks (18.0625 squared) the chase runs, and closer in it walks.
     */
    private static final double RUN_SPEED_THRESHOLD = 0.105D;
    private static final double WALK_SPEED_THRESHOLD = 0.042D;
    private static final double IDLE_RETURN_SPEED_THRESHOLD = 0.018D;
    private static final double RUN_DISTANCE_THRESHOLD_SQR = 4.25D * 4.25D;
    /**
     * The captive seat sits 1.04 blocks ahead along the body yaw and 1.84 blocks up, with the
     * captive turned to yaw + 180 and pitched to -36. Both m_19956_ and forceCaptureTarget build
     * the seat from these constants, so the two placements agree.
     */
    private static final double CAPTIVE_FORWARD_OFFSET = 1.04D;
    private static final double CAPTIVE_HEIGHT_OFFSET = 1.84D;
    private static final float CAPTIVE_LOOK_PITCH = -36.0F;

    /**
     * Idle, walk, run and falling loop; attack, jumpscare, screech, death and damaged play once.
     * GEO_DEATH_HOLD keeps the final death frame during the revive wait. GEO_DEATH_REVERSE covers
     * both the revive reverse phase and the landing reverse phase.
     */
    private static final RawAnimation GEO_IDLE = RawAnimation.begin().thenLoop("animation.huggy_wuggy.idle");
    private static final RawAnimation GEO_WALK = RawAnimation.begin().thenLoop("animation.huggy_wuggy.walk");
    private static final RawAnimation GEO_RUN = RawAnimation.begin().thenLoop("animation.huggy_wuggy.run");
    private static final RawAnimation GEO_ATTACK = RawAnimation.begin().thenPlay("animation.huggy_wuggy.attack");
    private static final RawAnimation GEO_JUMPSCARE = RawAnimation.begin().thenPlay("animation.huggy_wuggy.jumpscare");
    private static final RawAnimation GEO_SCREECH = RawAnimation.begin().thenPlay("animation.huggy_wuggy.screech");
    private static final RawAnimation GEO_FALLING = RawAnimation.begin().thenLoop("animation.huggy_wuggy.falling");
    private static final RawAnimation GEO_DEATH = RawAnimation.begin().thenPlay("animation.huggy_wuggy.death");
    private static final RawAnimation GEO_DEATH_HOLD = RawAnimation.begin().thenPlayAndHold(
            "animation.huggy_wuggy.death");
    private static final RawAnimation GEO_DEATH_REVERSE = RawAnimation.begin().thenPlay(
            "animation.huggy_wuggy.death_reverse");
    private static final RawAnimation GEO_DAMAGED = RawAnimation.begin().thenPlay("animation.huggy_wuggy.damaged");

    /**
     * UUID of the rider held during a jumpscare, resolved through getCaptive on every update
     * rather than kept as a reference. It is cleared when the jumpscare ends, when action states
     * are cleared, and when the update finishes with no passengers. It is saved as Captive.
     */
    @Nullable
    private UUID captiveUuid;
    /**
     * The lethal hit's source, kept until finishFinalDeath hands it to the parent death routine.
     * It is not saved to NBT. While it is non-null, m_6667_ treats a final death as already queued
     * and falls through to the parent.
     */
    @Nullable
    private DamageSource pendingFinalDeathSource;
    /**
     * The target already screeched at or actively chased. shouldStartScreech refuses a target with
     * this UUID. The value is reset when target memory expires, when a screech target dies, and by
     * clearActionStates(true).
     */
    @Nullable
    private UUID alertedTargetUuid;
    /**
     * Server countdowns, each decremented once per update outside sequences. Only the
     * special-attack, screech, jumpscare and wall-break cooldowns and airborneTicks are written to
     * NBT. The melee, chase, stuck, memory and cleanup counters restart at zero after a reload.
     */
    private int specialAttackCooldownTicks;
    private int screechCooldownTicks;
    private int airborneTicks;
    private int wallBreakCooldownTicks;
    private int wallBreakCleanupTicks;
    private int chaseRepathTicks;
    private int chaseStuckTicks;
    private int targetMemoryTicks;
    private int meleeAttackCooldownTicks;
    private int jumpscareCooldownTicks;
    private int locomotionClipHoldTicks;
    private int locomotionAnimationClip = ANIMATION_IDLE;
    private int damagedAnimationTicks;
    /**
     * Set in m_6518_ for natural spawns and saved to NBT. finishFinalDeath uses it to unregister
     * this UUID from HuggyNaturalSpawnState.
     */
    private boolean naturalSpawned;
    /**
     * Hunter settings are saved and restored through NBT. hunterWalkRange is the distance past
     * which a hunter chase switches to run speed, and it is never below 6 once it has passed
     * through a setter or the loader.
     */
    private boolean hunterMode;
    private int hunterLevel = 1;
    private int hunterWalkRange = 30;
    private double hunterWalkSpeed = NORMAL_IDLE_MOVE_SPEED;
    private double hunterRunSpeed = NORMAL_CHASE_RUN_SPEED;
    /**
     * Y at which the current airborne spell began. getAirborneDropDistance is this minus the
     * current Y, clamped at zero, so rising during a jump counts as no drop.
     */
    private double airborneStartY;
    /**
     * Unit dash direction. Vec3.f_82478_ means no direction yet, and tickSpecialAttack then falls
     * back to a vector derived from the body yaw.
     */
    private Vec3 specialAttackDirection = Vec3.f_82478_;
    /**
     * Position at the previous chase sample. updateChaseStability compares against it to spot
     * movement below 0.05 blocks between updates.
     */
    private Vec3 lastChaseSamplePos = Vec3.f_82478_;
    // 헉지는 시야/청각 감각이 끊긴 뒤에도 측정한 플레이어의 방향과 속도를 기억한다.
    private final HuggyPursuitMemory pursuitMemory = new HuggyPursuitMemory();
    /**
     * Fed the current position on each server update. Its clip and speed become the synced
     * DATA_LOCOMOTION_CLIP and DATA_LOCOMOTION_SPEED that both sides read.
     */
    private final HuggyLocomotion locomotion = new HuggyLocomotion();
    private static final EntityDataAccessor<Integer> DATA_LOCOMOTION_CLIP =
            SynchedEntityData.m_135353_(HuggyWuggyEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_LOCOMOTION_SPEED =
            SynchedEntityData.m_135353_(HuggyWuggyEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_FALLING =
            SynchedEntityData.m_135353_(HuggyWuggyEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Counts consecutive path failures. It adds 4 ticks per failure, up to 20, to the repath
     * delays, is capped at 10 on the replace-refused branch, and at 2 or more lets
     * shouldBreakWallsForTarget proceed.
     */
    private int failedChasePaths;
    /**
     * searchStep advances the search spiral's angle and radius. searchDestination is the point
     * currently walked to. Both reset when the target is seen, and when updateSurvivalSearchArea
     * moves the area.
     */
    private int searchStep;
    @Nullable
    private Vec3 searchDestination;
    /**
     * Hunter-only fallback centre for searching, supplied through updateSurvivalSearchArea.
     * tickSearchLastKnownPosition uses it only for survivalSearchTarget and only within 400 ticks
     * of survivalAreaTick.
     */
    @Nullable
    private Vec3 survivalSearchArea;
    @Nullable
    private UUID survivalSearchTarget;
    private int survivalAreaTick;

    // 같은 목표의 생존 구역은 200틱 안에는 다시 갱신하지 않는다.
    public void updateSurvivalSearchArea(UUID target, Vec3 position) {
        // Non-hunters ignore survival areas entirely, so the search only ever uses pursuit memory
        // for them.
        if (!this.hunterMode) {
            return;
        }
        // The cast to long keeps the age subtraction from overflowing. Example: an update at tick
        // 350 after a refresh at tick 200 has age 150, below 200, so it returns without changing
        // anything.
        if (target.equals(this.survivalSearchTarget) && this.survivalSearchArea != null
                && (long) this.f_19797_ - this.survivalAreaTick < 200L) {
            return;
        }
        // The area is derived by HuggyTracking.survivalArea from the reported position and this
        // entity's own Y.
        Vec3 next = HuggyTracking.survivalArea(position, this.m_20186_());
        // Only a changed area restarts the search pattern. Refreshing the same area keeps the
        // current destination and step but still renews the timestamp.
        if (!next.equals(this.survivalSearchArea)) {
            this.searchDestination = null;
            this.searchStep = 0;
        }
        this.survivalSearchArea = next;
        this.survivalSearchTarget = target;
        this.survivalAreaTick = this.f_19797_;
    }

    /**
     * The last level and difficulty applyHunterScaling applied, used to skip reapplying unchanged
     * settings. -1 and null mean "never applied". They are not saved, so the first call after a
     * reload always reapplies and rescales health.
     */
    private int appliedHunterLevel = -1;
    private HuggySurvivalDifficulty appliedHunterDifficulty;
    // 블록별 벽 파괴 누적 진행도.
    private final Map<BlockPos, Float> wallBreakProgress = new HashMap<>();

    private final AnimatableInstanceCache geckoCache = GeckoLibUtil.createInstanceCache(this);

    public HuggyWuggyEntity(EntityType<? extends HuggyWuggyEntity> entityType, Level level) {
        super(entityType, level);
        this.m_21530_();
        this.f_21364_ = 15;
        // The base movement update runs first. On the ground, outside a dash and while steering
        // toward a point, the forward speed f_20902_ is then scaled by
        // HuggyLocomotion.turnMovementFactor of the remaining yaw gap, so speed depends on how far
        // the body still has to turn.
        this.f_21342_ = new MoveControl(this) {
            @Override
            public void m_8126_() {
                // Read before the super call so the check reflects the state this update began
                // with, not whatever the base update leaves behind.
                boolean steering = this.m_24995_();
                super.m_8126_();
                // 지상에서는 목표 방향과의 각도 차이에 따라 전진 속도를 줄인다.
                if (!steering || !HuggyWuggyEntity.this.m_20096_() || HuggyWuggyEntity.this.isSpecialAttackActive()) {
                    return;
                }
                // Points closer than 0.1 blocks horizontally (0.01 squared) are skipped, where the
                // angle to them would be unstable.
                double dx = this.f_24975_ - HuggyWuggyEntity.this.m_20185_();
                double dz = this.f_24977_ - HuggyWuggyEntity.this.m_20189_();
                if (dx * dx + dz * dz > 0.01D) {
                    // atan2(dz, dx) in degrees minus 90 gives the yaw toward the point. For
                    // example, a point straight along +z gives atan2(1, 0) = 90 degrees, so
                    // targetYaw is 0.
                    float targetYaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
                    float gap = Mth.m_14177_(targetYaw - HuggyWuggyEntity.this.m_146908_());
                    HuggyWuggyEntity.this.m_21564_(HuggyWuggyEntity.this.f_20902_
                            * HuggyLocomotion.turnMovementFactor(gap));
                }
            }

            @Override
            protected float m_24991_(float current, float target, float maxChange) {
                // Caps yaw change at 8 degrees per call even when the base class passes a larger
                // limit. This reuses the same HuggyLocomotion.approachYaw as the body rotation.
                return HuggyLocomotion.approachYaw(current, target, Math.min(8.0F, maxChange));
            }
        };
    }

    @Override
    protected BodyRotationControl m_7560_() {
        // 특수 동작이 없을 때는 몸통이 진행 방향을 따라 고정 속도로 회전하고, 머리는 몸통 기준 ±60도로 제한한다.
        return new BodyRotationControl(this) {
            @Override
            public void m_8121_() {
                // During sequences, jumpscares and dashes the base body rotation runs unchanged,
                // so the custom 8-degree body lag applies only to ordinary movement.
                if (HuggyWuggyEntity.this.isSequenceActive()
                        || HuggyWuggyEntity.this.isJumpscareActive()
                        || HuggyWuggyEntity.this.isSpecialAttackActive()) {
                    super.m_8121_();
                } else {
                    float heading = HuggyWuggyEntity.this.m_146908_();
                    HuggyWuggyEntity.this.f_20883_ = HuggyLocomotion.approachYaw(
                            HuggyWuggyEntity.this.f_20883_, heading, 8.0F);
                    // Head yaw is re-expressed relative to the body, wrapped by Mth.m_14177_ and
                    // clamped to ±60. For example, a body yaw of 0 and a head yaw of 100 leave the
                    // head at 60.
                    HuggyWuggyEntity.this.f_20885_ = HuggyWuggyEntity.this.f_20883_
                            + Mth.m_14036_(
                            Mth.m_14177_(HuggyWuggyEntity.this.f_20885_
                                    - HuggyWuggyEntity.this.f_20883_), -60.0F, 60.0F);
                }
            }
        };
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Base values for a freshly created entity. applyHunterScaling later overwrites the
        // health, damage, armor, toughness, follow-range and speed attributes with level-scaled
        // values.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 800.0D)
                .m_22268_(Attributes.f_22279_, NORMAL_IDLE_MOVE_SPEED)
                .m_22268_(Attributes.f_22277_, 72.0D)
                .m_22268_(Attributes.f_22281_, 7.0D)
                .m_22268_(Attributes.f_22282_, 0.6D)
                .m_22268_(Attributes.f_22284_, 20.0D)
                .m_22268_(Attributes.f_22285_, 12.0D)
                .m_22268_(Attributes.f_22278_, 0.4D);
    }

    @Override
    protected void m_8099_() {
        // Only floating and looking goals are registered for movement. Walking toward targets is
        // done by the update method's own pathing, not by goals.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));

        // Targets are chosen in this order: whoever hurt it, then the nearest player, then any
        // other Mob except this entity and other HuggyWuggyEntity instances.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, Mob.class, 10, true, false,
                mob -> mob != this && !(mob instanceof HuggyWuggyEntity)));
    }

    @Override
    protected void m_8097_() {
        // Each accessor must be defined here before any getter or setter touches it. The defaults
        // describe an idle entity with no sequence, action or falling state.
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_JUMPSCARE_TICKS, 0);
        this.f_19804_.m_135372_(DATA_SPECIAL_ATTACK_TICKS, 0);
        this.f_19804_.m_135372_(DATA_SCREECH_TICKS, 0);
        this.f_19804_.m_135372_(DATA_SEQUENCE_MODE, SEQUENCE_NONE);
        this.f_19804_.m_135372_(DATA_SEQUENCE_TICKS, 0);
        this.f_19804_.m_135372_(DATA_WITHERED_TEXTURE, false);
        this.f_19804_.m_135372_(DATA_REVIVED_ONCE, false);
        this.f_19804_.m_135372_(DATA_LOCOMOTION_CLIP, ANIMATION_IDLE);
        this.f_19804_.m_135372_(DATA_LOCOMOTION_SPEED, 0.0F);
        this.f_19804_.m_135372_(DATA_FALLING, false);
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnReason,
                                  @Nullable SpawnGroupData spawnGroupData, @Nullable CompoundTag dataTag) {
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnReason, spawnGroupData, dataTag);

        this.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        // Natural spawns register this UUID in HuggyNaturalSpawnState when the level is a
        // ServerLevel. finishFinalDeath clears the same UUID.
        this.setNaturalSpawned(spawnReason == MobSpawnType.NATURAL);
        if (this.naturalSpawned && level instanceof ServerLevel serverLevel) {
            HuggyNaturalSpawnState.get(serverLevel).markActiveNaturalHuggy(this.m_20148_());
        }
        return data;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("JumpscareTicks", this.getJumpscareTicks());
        tag.m_128405_("SpecialAttackTicks", this.getSpecialAttackTicks());
        tag.m_128405_("ScreechTicks", this.getScreechTicks());
        tag.m_128405_("SpecialAttackCooldown", this.specialAttackCooldownTicks);
        tag.m_128405_("ScreechCooldown", this.screechCooldownTicks);
        tag.m_128405_("AirborneTicks", this.airborneTicks);
        tag.m_128405_("WallBreakCooldown", this.wallBreakCooldownTicks);
        tag.m_128405_("JumpscareCooldown", this.jumpscareCooldownTicks);
        tag.m_128405_("SequenceMode", this.getSequenceMode());
        tag.m_128405_("SequenceTicks", this.getSequenceTicks());
        tag.m_128379_("WitheredTexture", this.isWitheredTexture());
        tag.m_128379_("RevivedOnce", this.hasRevivedOnce());
        tag.m_128379_("NaturalSpawned", this.naturalSpawned);
        tag.m_128379_("HunterMode", this.hunterMode);
        tag.m_128405_("HunterLevel", this.hunterLevel);
        tag.m_128405_("HunterWalkRange", this.hunterWalkRange);
        tag.m_128347_("HunterWalkSpeed", this.hunterWalkSpeed);
        tag.m_128347_("HunterRunSpeed", this.hunterRunSpeed);
        tag.m_128347_("AirborneStartY", this.airborneStartY);

        // Progress is written as a list of X/Y/Z/Progress compounds, and only when there is some.
        // The loader clears the map first, so an absent list restores an empty map.
        if (!this.wallBreakProgress.isEmpty()) {
            ListTag breakEntries = new ListTag();
            for (Map.Entry<BlockPos, Float> entry : this.wallBreakProgress.entrySet()) {
                CompoundTag breakTag = new CompoundTag();
                BlockPos pos = entry.getKey();
                breakTag.m_128405_("X", pos.m_123341_());
                breakTag.m_128405_("Y", pos.m_123342_());
                breakTag.m_128405_("Z", pos.m_123343_());
                breakTag.m_128350_("Progress", entry.getValue());
                breakEntries.add(breakTag);
            }
            tag.m_128365_("WallBreakProgress", breakEntries);
        }

        // A captive is written only while one is set.
        if (this.captiveUuid != null) {
            tag.m_128362_("Captive", this.captiveUuid);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.setJumpscareTicks(tag.m_128451_("JumpscareTicks"));
        this.setSpecialAttackTicks(tag.m_128451_("SpecialAttackTicks"));
        this.setScreechTicks(tag.m_128451_("ScreechTicks"));
        // Loaded counters are clamped to zero or more, so a negative value in the tag cannot leave
        // a countdown below zero.
        this.specialAttackCooldownTicks = Math.max(0, tag.m_128451_("SpecialAttackCooldown"));
        this.screechCooldownTicks = Math.max(0, tag.m_128451_("ScreechCooldown"));
        this.airborneTicks = Math.max(0, tag.m_128451_("AirborneTicks"));
        this.wallBreakCooldownTicks = Math.max(0, tag.m_128451_("WallBreakCooldown"));
        this.jumpscareCooldownTicks = Math.max(0, tag.m_128451_("JumpscareCooldown"));
        // A missing SequenceMode falls back to SEQUENCE_NONE. Sequence and action ticks go through
        // the clamping setters.
        this.setSequenceMode(tag.m_128441_("SequenceMode") ? tag.m_128451_("SequenceMode") : SEQUENCE_NONE);
        this.setSequenceTicks(Math.max(0, tag.m_128451_("SequenceTicks")));
        this.setWitheredTexture(tag.m_128471_("WitheredTexture"));
        this.setRevivedOnce(tag.m_128471_("RevivedOnce"));
        this.naturalSpawned = tag.m_128471_("NaturalSpawned");
        this.hunterMode = tag.m_128471_("HunterMode");
        // If m_128451_ yields 0 for a missing key, the clamps give level 1 and walk range 6, not
        // the field default of 30.
        this.hunterLevel = Math.max(1, tag.m_128451_("HunterLevel"));
        this.hunterWalkRange = Math.max(6, tag.m_128451_("HunterWalkRange"));
        // The doubles are read only when present, so tags without them keep the current field
        // values.
        if (tag.m_128441_("HunterWalkSpeed")) {
            this.hunterWalkSpeed = tag.m_128459_("HunterWalkSpeed");
        }
        if (tag.m_128441_("HunterRunSpeed")) {
            this.hunterRunSpeed = tag.m_128459_("HunterRunSpeed");
        }
        if (tag.m_128441_("AirborneStartY")) {
            this.airborneStartY = tag.m_128459_("AirborneStartY");
        }

        // Only entries from the list are kept, each with progress clamped to zero or more. Crack
        // overlays are not restored here, only the numbers.
        this.wallBreakProgress.clear();
        if (tag.m_128425_("WallBreakProgress", 9)) {
            ListTag breakEntries = tag.m_128437_("WallBreakProgress", 10);
            for (int i = 0; i < breakEntries.size(); i++) {
                CompoundTag breakTag = breakEntries.m_128728_(i);
                BlockPos pos = new BlockPos(breakTag.m_128451_("X"), breakTag.m_128451_("Y"),
                        breakTag.m_128451_("Z"));
                this.wallBreakProgress.put(pos, Math.max(0.0F, breakTag.m_128457_("Progress")));
            }
        }

        // A tag without Captive clears any captive reference.
        this.captiveUuid = tag.m_128403_("Captive") ? tag.m_128342_("Captive") : null;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();

        // Only the server samples motion and writes the synced clip and speed. Both sides then
        // copy the synced clip into locomotionAnimationClip, so client and server resolve the same
        // animation.
        if (!this.m_9236_().f_46443_) {
            this.locomotion.sample(this.m_20182_());
            this.f_19804_.m_135381_(DATA_LOCOMOTION_CLIP, this.locomotion.clip());
            // The speed is rounded to three decimals before syncing. For example, 0.12345 becomes
            // 123.45, Math.round gives 123, and 0.123 is stored.
            this.f_19804_.m_135381_(DATA_LOCOMOTION_SPEED, (float)
                    (Math.round(this.locomotion.speed() * 1000.0D) / 1000.0D));
        }
        this.locomotionAnimationClip = this.f_19804_.m_135370_(DATA_LOCOMOTION_CLIP);

        // Airborne tracking runs on both sides, but only the server may start a landing recovery
        // from it, and it does so before the falling flag is published.
        this.tickAirborneAnimationState();
        if (!this.m_9236_().f_46443_) {
            this.f_19804_.m_135381_(DATA_FALLING, this.isFallingAnimationActive());
        }
        // The damaged-animation window and the clip hold counter count down on both sides.
        this.tickVisualAnimationCounters();

        // Everything below is server-only game logic.
        if (this.m_9236_().f_46443_) {
            return;
        }

        // An active sequence owns the whole update. Cooldowns do not count down, HuggyDirector is
        // not consulted, and no chase runs until the sequence ends.
        if (this.isSequenceActive()) {
            this.tickSequenceState();
            return;
        }

        // Cooldowns are decremented before any action check, so they keep running while a
        // jumpscare, dash or screech plays.
        if (this.specialAttackCooldownTicks > 0) {
            this.specialAttackCooldownTicks--;
        }
        if (this.screechCooldownTicks > 0) {
            this.screechCooldownTicks--;
        }
        if (this.jumpscareCooldownTicks > 0) {
            this.jumpscareCooldownTicks--;
        }
        if (this.meleeAttackCooldownTicks > 0) {
            this.meleeAttackCooldownTicks--;
        }
        if (this.wallBreakCooldownTicks > 0) {
            this.wallBreakCooldownTicks--;
        }
        // The wall-break cleanup runs even while a jumpscare or dash is active.
        this.tickWallBreakProgressCleanup();

        // A running jumpscare or dash suppresses all targeting and chasing for this update.
        if (this.isJumpscareActive()) {
            this.m_21573_().m_26573_();
            this.tickJumpscare();
            return;
        }

        if (this.isSpecialAttackActive()) {
            this.m_21573_().m_26573_();
            this.tickSpecialAttack();
            return;
        }

        LivingEntity target = this.m_5448_();
        // HuggyDirector가 이번 틱을 처리하면 기본 추격 로직은 건너뛴다.
        if (HuggyDirector.tick(this)) {
            return;
        }
        // The target is dropped when it is no longer alive, is in a different level, m_5833_
        // holds, or it is a Player for whom m_7500_ holds.
        if (target != null
                && (!target.m_6084_()
                || target.m_9236_() != this.m_9236_()
                || target.m_5833_()
                || target instanceof Player player && player.m_7500_())) {
            this.m_6710_(null);
            target = null;
        }

        // Sight gives an exact observation and restarts the search pattern. An unseen target is
        // checked for footsteps only every 10th tick, only if m_6144_ is false for it and its
        // m_165925_ velocity measure exceeds 0.015. A heard position replaces only the
        // destination, not the search step.
        boolean visible = target != null && this.m_142582_(target);
        if (target != null) {
            this.pursuitMemory.focus(target.m_20148_());
            if (visible) {
                this.pursuitMemory.observe(target.m_20182_(), this.f_19797_, true);
                this.searchStep = 0;
                this.searchDestination = null;
            } else if (this.f_19797_ % 10 == 0
                    && !target.m_6144_()
                    && target.m_20184_().m_165925_() > 0.015D
                    && this.canHearFootsteps(target)) {
                this.pursuitMemory.observe(HuggyTracking.heardPosition(target.m_20182_()), this.f_19797_, false);
                this.searchDestination = null;
            }
        }
        // A screech continues only while the target stays visible, and losing sight cancels it
        // outright. Either way, nothing else runs this update.
        if (this.isScreechActive()) {
            if (visible) {
                this.tickScreech(target);
            } else {
                this.setScreechTicks(0);
            }
            return;
        }

        // Seeing the target refills the memory countdown to 160. Once sight is lost, the else
        // branch counts it down and then forgets alertedTargetUuid, which allows another screech
        // at the same target.
        if (target != null && visible) {
            this.targetMemoryTicks = TARGET_MEMORY_TICKS;
            if (this.shouldStartScreech(target)) {
                this.beginScreech(target);
                return;
            }

            this.alertedTargetUuid = target.m_20148_();
            // Wall breaking is tried first. When it acts, pathing stops and the entity only turns
            // toward the target, whether or not the target is in melee range.
            boolean activelyBreaking = this.tickWallBreaking(target);
            double distanceSqr = this.m_20280_(target);
            // Speed is decided from distance each update and written into the f_22279_ attribute.
            // m_6858_ receives the run decision, except while breaking.
            boolean shouldRun = this.shouldUseRunSpeed(distanceSqr);
            double moveSpeed = this.getChaseMoveSpeed(shouldRun);
            this.m_21051_(Attributes.f_22279_).m_22100_(moveSpeed);
            this.m_6858_(shouldRun && !activelyBreaking);

            // 물속 추격은 걷기 속도 제한 아래에서도 목표 플레이어쪽으로 추진력을 인가한다.
            if (this.hunterMode && this.m_20072_()) {
                this.boostHunterWaterChase(target, moveSpeed);
            }

            // Melee range is tested before the dash, so a target in reach is handled by
            // tickCloseCombat and never dashed at.
            boolean inMeleeRange = this.isTargetInMeleeRange(target);

            if (activelyBreaking) {
                // 벽을 부수는 동안에는 멈춰서 목표를 바라본다.
                this.m_21573_().m_26573_();
                this.m_21563_().m_24960_(target, 40.0F, 30.0F);
                this.chaseRepathTicks = 0;
                this.chaseStuckTicks = 0;
            } else if (inMeleeRange) {
                // 근접 범위에서는 붙어서 평타를 친다.
                this.tickCloseCombat(target, moveSpeed);
            } else {
                this.tickAdaptiveChase(target, moveSpeed, shouldRun);
            }

            // The dash is considered only while chasing at range. Hunters below level 3 never
            // dash.
            if (!activelyBreaking
                    && !inMeleeRange
                    && !this.isJumpscareActive()
                    && !this.isSpecialAttackActive()
                    && this.canUseHunterSpecialAttack()) {
                this.tryStartSpecialAttack(target);
            }

            // 벽에 막히고 목표가 더 높이 있으면 주기적으로 점프한다.
            if (this.m_20096_() && this.f_19862_ && target.m_20186_() > this.m_20186_() + 1.2D
                    && this.f_19797_ % 8 == 0) {
                this.m_20334_(this.m_20184_().f_82479_, 0.6D, this.m_20184_().f_82481_);
                this.f_19812_ = true;
            }
        } else {
            // Out of sight, walk speed is set before searching. If m_21573_().m_26571_() holds
            // after the search step, normal mode drops to the idle speed, while hunters keep
            // hunterWalkSpeed.
            this.m_21051_(Attributes.f_22279_).m_22100_(this.hunterMode ? this.hunterWalkSpeed : NORMAL_CHASE_WALK_SPEED);
            this.tickSearchLastKnownPosition(target);
            if (this.targetMemoryTicks > 0) {
                this.targetMemoryTicks--;
            } else {
                this.alertedTargetUuid = null;
            }
            if (this.m_21573_().m_26571_()) {
                this.m_21051_(Attributes.f_22279_).m_22100_(this.hunterMode ? this.hunterWalkSpeed : NORMAL_IDLE_MOVE_SPEED);
            }
            this.m_6858_(false);
        }

        // Checked again because a melee hit through m_7327_ or tryStartSpecialAttack may have
        // started a jumpscare or dash during this update, and this runs its first step
        // immediately.
        if (this.isJumpscareActive()) {
            this.m_21573_().m_26573_();
            this.tickJumpscare();
            return;
        }

        if (this.isSpecialAttackActive()) {
            this.m_21573_().m_26573_();
            this.tickSpecialAttack();
            return;
        }

        // A captive UUID left over after the rider is gone is dropped at the end of the update.
        if (this.m_20197_().isEmpty()) {
            this.captiveUuid = null;
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage is refused during every sequence, including a landing recovery.
        if (this.isSequenceActive()) {
            return false;
        }

        // Any positive hit opens a 4-tick window in which shouldPlayDamagedAnimation may pick the
        // damaged clip. This happens before the lethal check, so lethal hits also open it.
        if (amount > 0.0F) {
            this.damagedAnimationTicks = Math.max(this.damagedAnimationTicks, DAMAGED_ANIMATION_WINDOW_TICKS);
        }

        // On the server, a hit whose raw amount reaches current health is intercepted. The first
        // becomes a revive and any later one starts the final death sequence. Both return true
        // without calling the parent, so health is not reduced by that hit.
        if (!this.m_9236_().f_46443_ && amount >= this.m_21223_()) {
            if (!this.hasRevivedOnce()) {
                this.beginReviveSequence();
                return true;
            }
            this.beginFinalDeathSequence(source);
            return true;
        }

        return super.m_6469_(source, amount);
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Client calls and calls made while a sequence runs go straight to the parent.
        if (this.m_9236_().f_46443_ || this.isSequenceActive()) {
            super.m_6667_(source);
            return;
        }

        // Deaths that bypass the hurt method pass through the same gate: a revive first, then the
        // final death sequence.
        if (!this.hasRevivedOnce()) {
            this.beginReviveSequence();
            return;
        }

        // A non-null pending source means finishFinalDeath is already underway, so the call falls
        // through to the parent.
        if (this.pendingFinalDeathSource == null) {
            this.beginFinalDeathSequence(source);
            return;
        }

        super.m_6667_(source);
    }

    @Override
    public boolean m_7327_(Entity target) {
        if (this.isSequenceActive()) {
            return false;
        }
        // Each hit on a living target can become a jumpscare instead of damage. That needs no
        // jumpscare running, the cooldown at zero, hunter level 2 or more in hunter mode, and a
        // roll of m_188503_(5) equal to zero.
        if (target instanceof LivingEntity living) {
            if (!this.isJumpscareActive()
                    && this.canTriggerJumpscareNow()
                    && this.f_19796_.m_188503_(JUMPSCARE_TRIGGER_CHANCE) == 0) {
                this.beginJumpscare(living);
                return true;
            }
            return super.m_7327_(target);
        }
        return super.m_7327_(target);
    }

    @Override
    public boolean m_7301_(MobEffectInstance effectInstance) {
        // While a jumpscare is active, the f_19597_ effect is refused.
        if (effectInstance.m_19544_() == MobEffects.f_19597_ && this.isJumpscareActive()) {
            return false;
        }
        return super.m_7301_(effectInstance);
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean m_8023_() {
        return true;
    }

    @Override
    public boolean shouldRiderSit() {
        return true;
    }

    @Override
    protected boolean m_7310_(Entity passenger) {
        // Accepts a rider only during a jumpscare, only when no one else rides, and only a living
        // entity. beginJumpscare must therefore set the jumpscare ticks before forceCaptureTarget
        // mounts the victim, and it does.
        return this.isJumpscareActive() && this.m_20197_().isEmpty() && passenger instanceof LivingEntity;
    }

    @Override
    public void m_19956_(Entity passenger, Entity.MoveFunction moveFunction) {
        // Rebuilds the seat point on each rider positioning call, with the same offsets as
        // forceCaptureTarget, so the victim stays in front of the chest and above the ground.
        Vec3 look = Vec3.m_82498_(0.0F, this.m_146908_()).m_82541_();
        Vec3 seatPosition = this.m_20182_()
                .m_82549_(look.m_82490_(CAPTIVE_FORWARD_OFFSET))
                .m_82520_(0.0D, CAPTIVE_HEIGHT_OFFSET, 0.0D);
        moveFunction.m_20372_(passenger, seatPosition.f_82479_, seatPosition.f_82480_, seatPosition.f_82481_);

        // Keep the captured body rotated opposite the Huggy chest face.
        float forcedYaw = this.m_146908_() + 180.0F;
        passenger.m_146922_(forcedYaw);
        passenger.m_5618_(forcedYaw);
        if (passenger instanceof LivingEntity livingPassenger) {
            livingPassenger.m_5616_(forcedYaw);
            livingPassenger.m_146926_(CAPTIVE_LOOK_PITCH);
        }
    }

    @Override
    @Nullable
    protected SoundEvent m_7515_() {
        return null;
    }

    @Override
    @Nullable
    protected SoundEvent m_7975_(DamageSource damageSource) {
        return null;
    }

    @Override
    @Nullable
    protected SoundEvent m_5592_() {
        return null;
    }

    @Override
    public int m_8100_() {
        return 0;
    }

    public boolean isJumpscareActive() {
        return this.getJumpscareTicks() > 0;
    }

    public boolean isSpecialAttackActive() {
        return this.getSpecialAttackTicks() > 0;
    }

    public boolean isScreechActive() {
        return this.getScreechTicks() > 0;
    }

    public boolean isWitheredTexture() {
        return this.f_19804_.m_135370_(DATA_WITHERED_TEXTURE);
    }

    public boolean hasRevivedOnce() {
        return this.f_19804_.m_135370_(DATA_REVIVED_ONCE);
    }

    public boolean isNaturalSpawned() {
        return this.naturalSpawned;
    }

    public void setNaturalSpawned(boolean naturalSpawned) {
        this.naturalSpawned = naturalSpawned;
    }

    public boolean isHunterMode() {
        return this.hunterMode;
    }

    public void setHunterMode(boolean hunterMode) {
        this.hunterMode = hunterMode;
    }

    public int getHunterLevel() {
        return this.hunterLevel;
    }

    public void setHunterLevel(int hunterLevel) {
        this.hunterLevel = Math.max(1, hunterLevel);
    }

    // 사냥 모드를 켜고 레벨과 난이도에 맞춰 능력치를 조정한다. 같은 설정이면 다시 적용하지 않는다.
    public void applyHunterScaling(int level, HuggySurvivalDifficulty difficulty, int walkRange) {
        // walkRange is compared after the same max(6) clamp used for storage, so passing 3 again
        // and again still counts as unchanged and returns early.
        if (this.appliedHunterLevel == level
                && this.appliedHunterDifficulty == difficulty
                && this.hunterWalkRange == Math.max(6, walkRange)) {
            return;
        }

        this.appliedHunterLevel = level;
        this.appliedHunterDifficulty = difficulty;
        this.hunterMode = true;
        this.hunterLevel = Math.max(1, level);
        this.hunterWalkRange = Math.max(6, walkRange);
        // For example, level 5 gives a walk speed of 0.36 + 0.07 = 0.43 and a run speed of 0.62 +
        // 0.12 = 0.74. Both bonuses reach their caps (0.16 and 0.28) at level 12.
        this.hunterWalkSpeed = 0.36D + Math.min(0.16D, this.hunterLevel * 0.014D);
        this.hunterRunSpeed = NORMAL_CHASE_RUN_SPEED + Math.min(0.28D, this.hunterLevel * 0.024D);

        // Health keeps its fraction of max health across rescaling. A max of zero is treated as a
        // full ratio.
        double oldMaxHealth = this.m_21233_();
        double healthRatio = oldMaxHealth > 0.0D ? this.m_21223_() / oldMaxHealth : 1.0D;

        // Level 5 with all difficulty scales at 1 gives max health 67, attack 7.5, armor 10,
        // toughness 3.75 and follow range 152. Toughness and follow range ignore difficulty.
        double maxHealth = (22.0D + this.hunterLevel * 9.0D) * difficulty.getHealthScale();
        double attackDamage = (3.0D + this.hunterLevel * 0.9D) * difficulty.getDamageScale();
        double armor = (4.0D + this.hunterLevel * 1.2D) * difficulty.getArmorScale();
        double armorToughness = 2.0D + this.hunterLevel * 0.35D;
        double followRange = 112.0D + this.hunterLevel * 8.0D;

        this.m_21051_(Attributes.f_22276_).m_22100_(maxHealth);
        this.m_21051_(Attributes.f_22281_).m_22100_(attackDamage);
        this.m_21051_(Attributes.f_22284_).m_22100_(armor);
        this.m_21051_(Attributes.f_22285_).m_22100_(armorToughness);
        this.m_21051_(Attributes.f_22277_).m_22100_(followRange);
        this.m_21051_(Attributes.f_22279_).m_22100_(this.hunterWalkSpeed);
        // The ratio is applied to the new max and clamped to [1, max]. For example, 400/800 health
        // with a new max of 67 becomes 33.5.
        this.m_21153_((float) Mth.m_14008_(healthRatio * maxHealth, 1.0D, maxHealth));
    }

    public double getHunterRunSpeed() {
        return this.hunterRunSpeed;
    }

    public void requestPathRecovery() {
        // Stopping the path and zeroing chaseRepathTicks forces a fresh path on the next chase
        // update. Setting chaseStuckTicks to 36 makes the next wall-break check pass its entry
        // test and lets updateChaseStability try a detour.
        this.m_21573_().m_26573_();
        this.chaseRepathTicks = 0;
        this.failedChasePaths = Math.max(1, this.failedChasePaths);
        this.chaseStuckTicks = CHASE_STUCK_REPATH_TICKS;
    }

    // 진행 중인 행동을 끊고 쿨다운을 늘린 뒤 잠시 느려짐과 약화 효과를 건다.
    public void applyExternalDisruption(int durationTicks) {
        // The duration is at least 20 ticks, so 5 becomes 20. The cooldowns are only raised, never
        // shortened. clearActionStates(false) keeps alertedTargetUuid, so the disruption does not
        // allow a fresh screech at the same target.
        int clamped = Math.max(20, durationTicks);
        this.clearActionStates(false);
        this.m_21573_().m_26573_();
        this.m_6858_(false);
        this.jumpscareCooldownTicks = Math.max(this.jumpscareCooldownTicks, clamped);
        this.specialAttackCooldownTicks = Math.max(this.specialAttackCooldownTicks, clamped);
        this.meleeAttackCooldownTicks = Math.max(this.meleeAttackCooldownTicks, 8);
        this.m_7292_(new MobEffectInstance(MobEffects.f_19597_, clamped, 1, false, true, true));
        this.m_7292_(new MobEffectInstance(MobEffects.f_19613_, clamped, 1, false, true, true));
    }

    public boolean usesDeathAnimation() {
        int mode = this.getSequenceMode();
        // Covers each of the six defined modes, so landing recovery also plays the death clip and
        // freezes the entity. A mode outside 1 to 6 loaded from NBT would not count.
        return mode == SEQUENCE_REVIVE_FORWARD || mode == SEQUENCE_REVIVE_WAIT
                || mode == SEQUENCE_REVIVE_REVERSE || mode == SEQUENCE_FINAL_DEATH
                || mode == SEQUENCE_LANDING_FORWARD || mode == SEQUENCE_LANDING_REVERSE;
    }

    public boolean isClimbingAnimation() {
        return false;
    }

    public int getJumpscareTicks() {
        return this.f_19804_.m_135370_(DATA_JUMPSCARE_TICKS);
    }

    public int getSpecialAttackTicks() {
        return this.f_19804_.m_135370_(DATA_SPECIAL_ATTACK_TICKS);
    }

    public int getScreechTicks() {
        return this.f_19804_.m_135370_(DATA_SCREECH_TICKS);
    }

    public int getSequenceMode() {
        return this.f_19804_.m_135370_(DATA_SEQUENCE_MODE);
    }

    public int getSequenceTicks() {
        return this.f_19804_.m_135370_(DATA_SEQUENCE_TICKS);
    }

    public float getJumpscareProgress(float partialTick) {
        // A zero counter gives 0 rather than a negative fraction.
        int ticks = this.getJumpscareTicks();
        if (ticks <= 0) {
            return 0.0F;
        }
        // The fraction of the jumpscare elapsed, interpolated by partialTick. For example, 20
        // ticks left with partialTick 0.5 gives 1 - 19.5/30 = 0.35.
        float raw = 1.0F - (ticks - partialTick) / (float) JUMPSCARE_DURATION_TICKS;
        return Mth.m_14036_(raw, 0.0F, 1.0F);
    }

    public float getSpecialAttackProgress(float partialTick) {
        int ticks = this.getSpecialAttackTicks();
        if (ticks <= 0) {
            return 0.0F;
        }
        float raw = 1.0F - (ticks - partialTick) / (float) SPECIAL_ATTACK_DURATION_TICKS;
        return Mth.m_14036_(raw, 0.0F, 1.0F);
    }

    public float getScreechProgress(float partialTick) {
        int ticks = this.getScreechTicks();
        if (ticks <= 0) {
            return 0.0F;
        }
        float raw = 1.0F - (ticks - partialTick) / (float) SCREECH_DURATION_TICKS;
        return Mth.m_14036_(raw, 0.0F, 1.0F);
    }

    public float getActionAnimationProgress() {
        if (this.isJumpscareActive()) {
            return this.getJumpscareProgress(0.0F);
        }
        if (this.isSpecialAttackActive()) {
            return this.getSpecialAttackProgress(0.0F);
        }
        return 0.0F;
    }

    public float getDeathAnimationProgress() {
        int mode = this.getSequenceMode();
        int ticks = this.getSequenceTicks();
        // Forward phases run from 0 to 1 as ticks fall, reverse phases from 1 to 0, and the wait
        // holds at 1. For example, final death with 12 of 30 ticks left gives 0.6, and landing
        // reverse with 11 of 22 ticks left gives 0.5.
        return switch (mode) {
            case SEQUENCE_REVIVE_FORWARD, SEQUENCE_FINAL_DEATH, SEQUENCE_LANDING_FORWARD ->
                    1.0F - ticks / (float) getSequenceDuration(mode);
            case SEQUENCE_REVIVE_WAIT -> 1.0F;
            case SEQUENCE_REVIVE_REVERSE, SEQUENCE_LANDING_REVERSE ->
                    ticks / (float) getSequenceDuration(mode);
            default -> 0.0F;
        };
    }

    public boolean isHoldingDeathPose() {
        return this.getSequenceMode() == SEQUENCE_REVIVE_WAIT;
    }

    public boolean usesReverseDeathAnimation() {
        int mode = this.getSequenceMode();
        return mode == SEQUENCE_REVIVE_REVERSE || mode == SEQUENCE_LANDING_REVERSE;
    }

    public int getActiveAnimationClip() {
        return this.resolveDesiredAnimationClip();
    }

    private int resolveDesiredAnimationClip() {
        // Priority order: sequence death clip, falling, jumpscare, dash, screech, then locomotion.
        if (this.usesDeathAnimation()) {
            return ANIMATION_DEATH;
        }
        // Clients read the synced falling flag instead of recomputing it from their own airborne
        // counters.
        boolean falling = this.m_9236_().f_46443_
                ? this.f_19804_.m_135370_(DATA_FALLING)
                : this.isFallingAnimationActive();
        if (falling) {
            return ANIMATION_FALLING;
        }
        if (this.isJumpscareActive()) {
            return ANIMATION_JUMPSCARE;
        }
        if (this.isSpecialAttackActive()) {
            return ANIMATION_ATTACK;
        }
        if (this.isScreechActive()) {
            return ANIMATION_SCREECH;
        }
        // When none of m_20096_, m_20159_ and m_20072_ hold, a spell airborne for under 5 ticks
        // keeps the walk or run clip, such as a step down. Longer spells that have not triggered
        // falling show idle.
        if (!this.m_20096_() && !this.m_20159_() && !this.m_20072_()) {
            return this.airborneTicks < FALLING_TRIGGER_TICKS
                    && this.locomotionAnimationClip != ANIMATION_IDLE
                    ? this.locomotionAnimationClip
                    : ANIMATION_IDLE;
        }
        // While anything rides, the clip stays idle instead of walking or running.
        return !this.m_20197_().isEmpty()
                ? ANIMATION_IDLE
                : this.locomotionAnimationClip;
    }

    private void setJumpscareTicks(int ticks) {
        this.f_19804_.m_135381_(DATA_JUMPSCARE_TICKS, Math.max(0, ticks));
    }

    private void setSpecialAttackTicks(int ticks) {
        this.f_19804_.m_135381_(DATA_SPECIAL_ATTACK_TICKS, Math.max(0, ticks));
    }

    private void setScreechTicks(int ticks) {
        this.f_19804_.m_135381_(DATA_SCREECH_TICKS, Math.max(0, ticks));
    }

    private void setSequenceMode(int mode) {
        this.f_19804_.m_135381_(DATA_SEQUENCE_MODE, mode);
    }

    private void setSequenceTicks(int ticks) {
        this.f_19804_.m_135381_(DATA_SEQUENCE_TICKS, Math.max(0, ticks));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller named huggy_main starts with no transition. selectGeckoAnimation then
        // sets the transition and speed on each evaluation, and the speed handler feeds the same
        // rate through animationSpeedForActiveClip.
        controllers.add(new AnimationController<>(this, "huggy_main", 0, this::selectGeckoAnimation)
                .setAnimationSpeedHandler(entity -> entity.animationSpeedForActiveClip()));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geckoCache;
    }

    private PlayState selectGeckoAnimation(AnimationState<HuggyWuggyEntity> state) {
        int activeClip = this.getActiveAnimationClip();
        // Idle, walk and run blend over 4 ticks, while action, falling and death clips switch at
        // once.
        state.getController().transitionLength(isLocomotionAnimationClip(activeClip) ? LOCOMOTION_STABILITY_TICKS : 0);
        state.getController().setAnimationSpeed(this.animationSpeedForClip(activeClip));
        state.setAnimation(this.resolveGeckoAnimation(activeClip));
        return PlayState.CONTINUE;
    }

    private RawAnimation resolveGeckoAnimation() {
        return this.resolveGeckoAnimation(this.getActiveAnimationClip());
    }

    private RawAnimation resolveGeckoAnimation(int activeClip) {
        // The death-family checks come first so that the reverse and hold variants win over
        // GEO_DEATH, which the switch would otherwise return for ANIMATION_DEATH.
        if (this.usesReverseDeathAnimation()) {
            return GEO_DEATH_REVERSE;
        }
        if (this.isHoldingDeathPose()) {
            return GEO_DEATH_HOLD;
        }
        if (this.usesDeathAnimation()) {
            return GEO_DEATH;
        }
        // The damaged clip only replaces idle, never walking, running or an action.
        if (this.shouldPlayDamagedAnimation(activeClip)) {
            return GEO_DAMAGED;
        }
        return switch (activeClip) {
            case ANIMATION_WALK -> GEO_WALK;
            case ANIMATION_RUN -> GEO_RUN;
            case ANIMATION_ATTACK -> GEO_ATTACK;
            case ANIMATION_JUMPSCARE -> GEO_JUMPSCARE;
            case ANIMATION_FALLING -> GEO_FALLING;
            case ANIMATION_DEATH -> GEO_DEATH;
            case ANIMATION_SCREECH -> GEO_SCREECH;
            default -> GEO_IDLE;
        };
    }

    private double animationSpeedForActiveClip() {
        return this.animationSpeedForClip(this.getActiveAnimationClip());
    }

    // 서버가 동기화한 이동 속도로 클립 재생 속도를 정한다.
    private double animationSpeedForClip(int activeClip) {
        return HuggyLocomotion.animationRate(activeClip, this.f_19804_.m_135370_(DATA_LOCOMOTION_SPEED));
    }

    private boolean shouldPlayDamagedAnimation(int activeClip) {
        // Requires the 4-tick window from the hurt method and a positive f_20916_. After that, no
        // action or sequence, no living target, no steering, and a velocity measure m_165924_ of
        // at most 0.0315.
        if (this.damagedAnimationTicks <= 0 || this.f_20916_ <= 0) {
            return false;
        }
        if (this.isJumpscareActive() || this.isSpecialAttackActive() || this.isScreechActive()
                || this.usesDeathAnimation()) {
            return false;
        }

        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_()) {
            return false;
        }

        if (this.m_21566_().m_24995_() || this.m_20184_().m_165924_() > 0.0315D) {
            return false;
        }

        return activeClip == ANIMATION_IDLE;
    }

    private static boolean isLocomotionAnimationClip(int clip) {
        return clip == ANIMATION_IDLE || clip == ANIMATION_WALK || clip == ANIMATION_RUN;
    }

    private void setWitheredTexture(boolean witheredTexture) {
        this.f_19804_.m_135381_(DATA_WITHERED_TEXTURE, witheredTexture);
    }

    private void setRevivedOnce(boolean revivedOnce) {
        this.f_19804_.m_135381_(DATA_REVIVED_ONCE, revivedOnce);
    }

    private boolean isSequenceActive() {
        return this.getSequenceMode() != SEQUENCE_NONE;
    }

    private boolean isFallingAnimationActive() {
        // Only enter the falling clip once the entity has actually started dropping.
        double verticalSpeed = this.m_20184_().f_82480_;
        double dropDistance = this.getAirborneDropDistance();
        boolean hasStartedDropping = verticalSpeed <= -0.02D
                || dropDistance >= 0.2D
                || this.f_19789_ > 0.0F;
        // For example, walking off a ledge: after 2 airborne ticks with a vertical speed of -0.16,
        // both the start-of-drop test and the speed trigger hold, so the clip starts before the
        // 5-tick trigger.
        return !this.isSequenceActive()
                && !this.isJumpscareActive()
                && !this.isSpecialAttackActive()
                && !this.isScreechActive()
                && !this.m_20096_()
                && hasStartedDropping
                && (this.airborneTicks >= FALLING_TRIGGER_TICKS
                || verticalSpeed <= FALLING_TRIGGER_VERTICAL_SPEED
                || dropDistance >= FALLING_TRIGGER_DROP_DISTANCE);
    }

    private boolean shouldStartScreech(LivingEntity target) {
        // No screech during another action or sequence, or while on cooldown.
        if (this.isJumpscareActive()
                || this.isSpecialAttackActive()
                || this.isScreechActive()
                || this.isSequenceActive()
                || this.screechCooldownTicks > 0) {
            return false;
        }

        // Targets closer than 7 blocks (49 squared) are chased without a screech.
        if (this.m_20280_(target) < 7.0D * 7.0D) {
            return false;
        }

        // Only a target different from the one already alerted triggers a screech, so a chased
        // target is not screeched at again until memory expires.
        return this.alertedTargetUuid == null || !this.alertedTargetUuid.equals(target.m_20148_());
    }

    private void beginScreech(LivingEntity target) {
        this.alertedTargetUuid = target.m_20148_();
        this.setScreechTicks(SCREECH_DURATION_TICKS);
        // The cooldown counts down while the screech plays, so adding the duration leaves 120
        // ticks of real cooldown after it ends.
        this.screechCooldownTicks = SCREECH_COOLDOWN_TICKS + SCREECH_DURATION_TICKS;
        this.m_21573_().m_26573_();
        this.m_6858_(false);
        this.m_20256_(Vec3.f_82478_);
        this.f_19812_ = true;
    }

    private void tickScreech(@Nullable LivingEntity target) {
        // A dead or missing target ends the screech and forgets the alert, so a new target can be
        // screeched at.
        if (target == null || !target.m_6084_()) {
            this.setScreechTicks(0);
            this.alertedTargetUuid = null;
            return;
        }

        this.m_21573_().m_26573_();
        this.m_6858_(false);
        this.m_20256_(Vec3.f_82478_);
        this.f_19812_ = true;
        this.m_21563_().m_24960_(target, 30.0F, 30.0F);

        // The freeze is reapplied on every update. The screech ends when the counter reaches zero,
        // and the next update resumes the chase.
        int remaining = this.getScreechTicks() - 1;
        this.setScreechTicks(Math.max(0, remaining));
    }

    private void tickAdaptiveChase(LivingEntity target, double moveSpeed, boolean shouldRun) {
        // Hunters repath every 5 ticks (10 / 2, with a floor of 3), normal mode every 10.
        int repathInterval = this.hunterMode
                ? Math.max(3, CHASE_REPATH_INTERVAL_TICKS / 2)
                : CHASE_REPATH_INTERVAL_TICKS;

        if (this.chaseRepathTicks > 0) {
            this.chaseRepathTicks--;
        }

        // When running, the aim point comes from HuggyPursuitMemory.intercept based on the current
        // position. When walking, it is the last remembered position.
        Vec3 predictedTarget = this.predictTargetPosition(target, shouldRun);
        if (this.chaseRepathTicks <= 0) {
            // First a path to the predicted block is tried. If none is found or m_77403_ is false,
            // the fallback paths directly toward the target entity.
            Path path = this.m_21573_().m_7864_(BlockPos.m_274446_(predictedTarget), 0);
            if (path == null || !path.m_77403_()) {
                path = this.m_21573_().m_6570_(target, 0);
            }
            // HuggyTracking.replacePath decides whether the new path may replace one in progress.
            // A refusal counts as a failure, capped at 10.
            if (path != null && !HuggyTracking.replacePath(
                    path.m_77403_(), !this.m_21573_().m_26571_())) {
                this.failedChasePaths = Math.min(10, this.failedChasePaths + 1);
            } else if (path != null && this.m_21573_().m_26536_(path, 1.0D)) {
                this.failedChasePaths = path.m_77403_() ? 0 : this.failedChasePaths + 1;
            } else {
                this.failedChasePaths++;
            }
            // The next repath comes after the interval, plus 4 per failure up to 20, plus the
            // entity id modulo 3. For example, a hunter with 3 failures and id 7 waits 5 + 12 + 1
            // = 18 ticks. The id term spreads repaths of several entities across ticks.
            this.chaseRepathTicks = repathInterval
                    + Math.min(20, this.failedChasePaths * 4) + (this.m_19879_() % 3);
        }

        this.updateChaseStability(target, moveSpeed);
    }

    private void tickCloseCombat(LivingEntity target, double moveSpeed) {
        this.m_21563_().m_24960_(target, 40.0F, 40.0F);

        // 근접 전투 중에는 최소 질주 속도를 유지한다.
        double closeSpeed = Math.max(moveSpeed, this.hunterMode ? HUNTER_CLOSE_COMBAT_SPEED : NORMAL_CLOSE_COMBAT_SPEED);
        this.m_21051_(Attributes.f_22279_).m_22100_(closeSpeed);

        // Repaths toward the entity every 5 ticks. The pre-decrement shares chaseRepathTicks with
        // the ranged chase and search, so a leftover delay from those carries over.
        if (--this.chaseRepathTicks <= 0) {
            this.m_21573_().m_5624_(target, 1.0D);
            this.chaseRepathTicks = 5;
        }

        // Melee resets stuck detection and refreshes the sample point, so the next ranged update
        // does not read shuffling in melee as being stuck.
        this.chaseStuckTicks = 0;
        this.lastChaseSamplePos = this.m_20182_();

        // 목표가 보이고 쿨다운이 끝났으면 평타를 친다.
        if (this.m_142582_(target) && this.meleeAttackCooldownTicks <= 0) {
            this.m_6674_(InteractionHand.MAIN_HAND);
            // Hits go through m_7327_, so every melee swing can roll a jumpscare. The 12-tick
            // cooldown is set either way.
            this.m_7327_(target);
            this.meleeAttackCooldownTicks = MELEE_ATTACK_COOLDOWN_TICKS;
        }
    }

    private boolean isTargetInMeleeRange(LivingEntity target) {
        // The target is in reach if the boxes overlap after this box grows 1.2 horizontally and
        // 0.5 vertically.
        AABB attackBox = this.m_20191_().m_82377_(1.2D, 0.5D, 1.2D);
        if (attackBox.m_82381_(target.m_20191_())) {
            return true;
        }

        // Otherwise the squared distance is compared with a reach built from both widths. For
        // example, a width of 1.0 and a target width of 0.6 give 1.35 + 0.6 + 1.35 = 3.3, so up to
        // 10.89 squared.
        double reach = this.m_20205_() * 1.35D + target.m_20205_() + 1.35D;
        return this.m_20280_(target) <= reach * reach;
    }

    private boolean shouldUseRunSpeed(double distanceSqr) {
        // Hunters run beyond hunterWalkRange, or beyond 9 blocks (81 squared) when the remembered
        // target velocity measure exceeds 0.015. With a range of 30, a still target at 20 blocks
        // is walked to and a moving one is run at.
        if (this.hunterMode) {
            double walkRange = Math.max(6.0D, (double) this.hunterWalkRange);
            return distanceSqr > walkRange * walkRange
                    || (distanceSqr > 81.0D
                    && this.pursuitMemory.velocity().m_165925_() > 0.015D);
        }

        return distanceSqr > RUN_DISTANCE_THRESHOLD_SQR;
    }

    private double getChaseMoveSpeed(boolean shouldRun) {
        if (this.hunterMode) {
            return shouldRun ? this.hunterRunSpeed : this.hunterWalkSpeed;
        }

        return shouldRun ? NORMAL_CHASE_RUN_SPEED : NORMAL_CHASE_WALK_SPEED;
    }

    private Vec3 predictTargetPosition(LivingEntity target, boolean shouldRun) {
        return shouldRun
                ? this.pursuitMemory.intercept(this.m_20182_(), this.hunterMode)
                : this.pursuitMemory.position();
    }

    /** 발소리가 사이의 블록을 지나서도 들리는지 검사한다. */
    private boolean canHearFootsteps(LivingEntity target) {
        // The hearing range is 12 if m_20142_ holds for the target, otherwise 6.
        // HuggyTracking.audible judges distance against range scaled by the transmission.
        double range = target.m_20142_() ? 12.0D : 6.0D;
        double distanceSqr = this.m_20280_(target);
        double muffleTransmission = 1.0D;
        if (!HuggyTracking.audible(distanceSqr, range, muffleTransmission)) {
            return false;
        }

        Vec3 start = this.m_146892_();
        Vec3 end = target.m_20182_().m_82520_(0.0D, 0.5D, 0.0D);
        // Samples the line from m_146892_ to half a block above the target's position at about two
        // samples per block, capped at 40. Consecutive samples in the same block count once.
        int steps = Math.min(40, Math.max(1, (int) Math.ceil(start.m_82554_(end) * 2.0D)));
        BlockPos previous = null;
        for (int i = 1; i < steps; i++) {
            BlockPos pos = BlockPos.m_274446_(start.m_165921_(end, (double) i / steps));
            if (pos.equals(previous)) {
                continue;
            }
            previous = pos;
            // If m_46805_ rejects a block on the line, the footsteps are treated as unheard.
            if (!this.m_9236_().m_46805_(pos)) {
                return false;
            }
            BlockState state = this.m_9236_().m_8055_(pos);
            // Each block where m_60815_ holds multiplies transmission by 0.65, and any other block
            // with a non-empty shape by 0.9. Two solid walls leave 0.4225, and audibility is
            // re-judged after every block.
            if (state.m_60815_()) {
                muffleTransmission *= 0.65D;
            } else if (!state.m_60812_(this.m_9236_(), pos).m_83281_()) {
                muffleTransmission *= 0.9D;
            }
            if (!HuggyTracking.audible(distanceSqr, range, muffleTransmission)) {
                return false;
            }
        }
        return true;
    }

    // 감각 기억이나 생존 구역 정보가 남아 있으면 그 주변을 수색하고, 둘 다 없으면 목표를 잊는다.
    private void tickSearchLastKnownPosition(@Nullable LivingEntity target) {
        // The memory window passed to remembers is 160 ticks, or 320 for hunters.
        boolean sensoryMemory = this.pursuitMemory.remembers(this.f_19797_,
                TARGET_MEMORY_TICKS + (this.hunterMode ? TARGET_MEMORY_TICKS : 0));
        // 생존 구역 정보는 갱신 후 400틱 동안 유효하다.
        long areaAge = (long) this.f_19797_ - this.survivalAreaTick;
        // The area also needs the same target UUID and a non-negative age, which rules out a
        // stored tick later than the current tick count.
        boolean areaKnown = this.hunterMode
                && this.survivalSearchArea != null
                && target != null
                && target.m_20148_().equals(this.survivalSearchTarget)
                && areaAge >= 0L
                && areaAge < 400L;
        // With neither source left, path, search and memory are reset and the target is dropped.
        // This is where an unseen target is finally forgotten.
        if (!sensoryMemory && !areaKnown) {
            this.m_21573_().m_26573_();
            this.chaseRepathTicks = 0;
            this.failedChasePaths = 0;
            this.searchStep = 0;
            this.searchDestination = null;
            this.pursuitMemory.clear();
            this.m_6710_(null);
            return;
        }

        // Sensory memory takes precedence over the survival area when both are available.
        Vec3 lastKnown = sensoryMemory ? this.pursuitMemory.position() : this.survivalSearchArea;
        this.m_21563_().m_24946_(lastKnown.f_82479_, lastKnown.f_82480_ + 1.0D, lastKnown.f_82481_);
        // 실제 수색 이동 중에도 닫힌 문이나 경로를 막는 블록을 부수며 지나간다.
        if (sensoryMemory && target != null && this.tickWallBreaking(target)) {
            // A breaking pass stops the path and ends this search update, without touching the
            // repath countdown.
            this.m_21573_().m_26573_();
            return;
        }
        // 재탐색 간격이 끝나기 전에는 새 목적지를 잡지 않는다.
        if (--this.chaseRepathTicks > 0) {
            return;
        }
        // HuggyTracking.advanceSearch gets the squared distance to the current destination and
        // whether m_26571_ holds. It decides whether to pick a new point now.
        if (this.searchDestination != null
                && !HuggyTracking.advanceSearch(this.m_20182_()
                .m_82557_(this.searchDestination), this.m_21573_().m_26571_())) {
            // 아직 현재 목적지로 가는 중이면 잠시 뒤 다시 확인한다.
            this.chaseRepathTicks = 10;
            return;
        }
        Vec3 destination = lastKnown;
        // Spiral points are used when only the area is known, when already within 3 blocks (9
        // squared) of the memory point, or after any failure. Otherwise the memory point itself is
        // walked to.
        if (!sensoryMemory
                || this.m_20182_().m_82557_(lastKnown) < 9.0D
                || this.failedChasePaths > 0) {
            // Post-increment: the angle uses the old step and the radius the new one. For example,
            // step 0 and id 13 give angle 5 rad and a memory radius of 2 + 1 = 3, so the offset is
            // about (0.85, -2.88). Memory radii cycle 3, 4, 5, 2; area radii run from 4 up to 14,
            // then 3.
            double angle = this.searchStep++ * 2.399963D + this.m_19879_() % 8;
            double radius = sensoryMemory
                    ? 2.0D + this.searchStep % 4
                    : 3.0D + this.searchStep % 12;
            destination = lastKnown.m_82520_(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
        }
        boolean found = this.m_21573_().m_26519_(destination.f_82479_, destination.f_82480_, destination.f_82481_, 1.0D);
        // A failed path leaves no destination, so the next attempt picks a fresh spiral point.
        this.failedChasePaths = found ? 0 : this.failedChasePaths + 1;
        this.searchDestination = found ? destination : null;
        // 경로 계산 실패가 이어질수록 다음 시도까지의 간격을 늘린다.
        this.chaseRepathTicks = 20 + Math.min(20, this.failedChasePaths * 4);
    }

    private void boostHunterWaterChase(LivingEntity target, double moveSpeed) {
        // Aims at a point 35% up the target's height. Below 1e-5 squared there is no usable
        // direction, so no boost is applied.
        Vec3 toTarget = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.35D, 0.0D).m_82546_(this.m_20182_());
        if (toTarget.m_82556_() <= 1.0e-5D) {
            return;
        }

        Vec3 direction = toTarget.m_82541_();
        // The current velocity is damped to 86% before the push, which keeps repeated boosts from
        // growing without bound.
        Vec3 currentVelocity = this.m_20184_().m_82490_(0.86D);
        // For example, a moveSpeed of 0.74 at level 5 gives 0.24 + 0.2516 + 0.05 = 0.5416, capped
        // to 0.52. The vertical part adds 0.045 when the target is higher and -0.012 otherwise.
        double waterSpeed = Math.min(0.52D, 0.24D + moveSpeed * 0.34D + this.hunterLevel * 0.01D);
        double verticalAssist = target.m_20186_() > this.m_20186_() ? 0.045D : -0.012D;

        Vec3 nextVelocity = currentVelocity.m_82520_(
                direction.f_82479_ * waterSpeed,
                direction.f_82480_ * 0.16D + verticalAssist,
                direction.f_82481_ * waterSpeed);
        this.m_20256_(nextVelocity);
        this.f_19812_ = true;
        this.f_19864_ = true;
    }

    private void updateChaseStability(LivingEntity target, double moveSpeed) {
        Vec3 currentPos = this.m_20182_();
        // Stalled means moving less than 0.05 blocks since the last sample, while more than 6
        // blocks (36 squared) from the target, with f_19862_ set or m_26571_ holding.
        boolean notMovingEnough = currentPos.m_82557_(this.lastChaseSamplePos) < 0.05D * 0.05D;
        boolean shouldConsiderStuck = this.m_20280_(target) > 36.0D && (this.f_19862_ || this.m_21573_().m_26571_());

        // Stalls during sequences and actions do not count. Every non-stalled update takes 2 off,
        // so brief stops decay quickly.
        if (notMovingEnough && shouldConsiderStuck && !this.isSequenceActive() && !this.isJumpscareActive() && !this.isSpecialAttackActive()) {
            this.chaseStuckTicks++;
        } else {
            this.chaseStuckTicks = Math.max(0, this.chaseStuckTicks - 2);
        }
        this.lastChaseSamplePos = currentPos;

        // 작은 턱을 넘지 못하며 제자리에서 맴돌 때 숏점프와 다른 경로 재탐색으로 빠져나온다.
        if (this.chaseStuckTicks >= CHASE_STUCK_JUMP_TICKS && this.m_20096_() && this.f_19797_ % 16 == 0) {
            Vec3 toTarget = target.m_20182_().m_82546_(this.m_20182_());
            Vec3 horizontal = new Vec3(toTarget.f_82479_, 0.0D, toTarget.f_82481_);
            if (horizontal.m_82556_() > 1.0e-5D) {
                Vec3 push = horizontal.m_82541_().m_82490_(0.18D);
                // A hop pushes 0.18 horizontally toward the target, with a lift of 0.62 when the
                // target is more than a block above and 0.40 otherwise. It fires only on every
                // 16th tick count.
                double verticalBoost = target.m_20186_() > this.m_20186_() + 1.0D ? 0.62D : 0.40D;
                this.m_20256_(this.m_20184_().m_82520_(push.f_82479_, verticalBoost, push.f_82481_));
                this.f_19812_ = true;
                this.f_19864_ = true;
            }
        }

        // Tries a detour 3 blocks to the +1 side and 2 ahead toward the remembered position, then
        // the -1 side. Only a path where m_77403_ holds is started, and that delays the next
        // repath by 25.
        if (this.chaseStuckTicks >= CHASE_STUCK_REPATH_TICKS) {
            Vec3 forward = this.pursuitMemory.position().m_82546_(this.m_20182_())
                    .m_82542_(1.0D, 0.0D, 1.0D).m_82541_();
            Vec3 lateral = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
            for (int sign : new int[]{1, -1}) {
                Vec3 detour = this.m_20182_()
                        .m_82549_(lateral.m_82490_(sign * 3.0D))
                        .m_82549_(forward.m_82490_(2.0D));
                Path path = this.m_21573_().m_7864_(BlockPos.m_274446_(detour), 0);
                if (path != null && path.m_77403_()) {
                    this.m_21573_().m_26536_(path, 1.0D);
                    this.chaseRepathTicks = 25;
                    break;
                }
            }
            // The stuck count falls whether or not a detour was found. Normal mode lands right at
            // the hop threshold, while hunters fall to 8 and must stall 8 more updates before
            // hopping.
            this.chaseStuckTicks = this.hunterMode ? 8 : CHASE_STUCK_JUMP_TICKS;
        }
    }

    private void beginJumpscare(LivingEntity target) {
        // Existing riders are removed before the jumpscare counter is set, because m_7310_ accepts
        // a rider only while none rides. Any running dash is cancelled.
        this.clearAllPassengers();
        this.setSpecialAttackTicks(0);
        this.specialAttackDirection = Vec3.f_82478_;
        this.captiveUuid = target.m_20148_();
        // The cooldown starts now and counts through the 30-tick hold.
        this.jumpscareCooldownTicks = JUMPSCARE_COOLDOWN_TICKS;
        this.setJumpscareTicks(JUMPSCARE_DURATION_TICKS);

        this.m_21573_().m_26573_();
        this.m_6674_(InteractionHand.MAIN_HAND);
        this.m_5496_(ModSounds.HUGGY_JUMPSCARE.get(), 1.0F, 1.0F);
        // Mounts and positions the victim at once, so the first hold update already finds it
        // seated.
        this.forceCaptureTarget(target);
    }

    private void tryStartSpecialAttack(LivingEntity target) {
        // A dash needs no cooldown, contact with the ground, and a living, visible target.
        if (this.specialAttackCooldownTicks > 0 || !this.m_20096_() || target == null || !target.m_6084_()) {
            return;
        }
        if (!this.m_142582_(target)) {
            return;
        }

        double distanceSqr = this.m_20280_(target);
        if (distanceSqr < SPECIAL_ATTACK_MIN_DISTANCE_SQR || distanceSqr > SPECIAL_ATTACK_TRIGGER_DISTANCE_SQR) {
            return;
        }

        // The 400-tick cooldown is committed before the dash runs, and a hit that ends the dash
        // early does not refund it.
        this.specialAttackCooldownTicks = SPECIAL_ATTACK_COOLDOWN_TICKS;
        this.setSpecialAttackTicks(SPECIAL_ATTACK_DURATION_TICKS);
        // Aims 35% up the target's height, normalised, so only the direction matters.
        this.specialAttackDirection = target.m_20182_()
                .m_82520_(0.0D, target.m_20206_() * 0.35D, 0.0D)
                .m_82546_(this.m_20182_())
                .m_82541_();
        this.m_21573_().m_26573_();
        this.m_6858_(true);
    }

    @Nullable
    private LivingEntity getCaptive() {
        // The captive is resolved by UUID only in a ServerLevel. Anything that is not a
        // LivingEntity reads as no captive.
        if (this.m_9236_() instanceof ServerLevel serverLevel && this.captiveUuid != null) {
            Entity entity = serverLevel.m_8791_(this.captiveUuid);
            return entity instanceof LivingEntity living ? living : null;
        }
        return null;
    }

    private void tickJumpscare() {
        LivingEntity captive = this.getCaptive();
        // A missing or dead captive ends the jumpscare with no damage or effects.
        if (captive == null || !captive.m_6084_()) {
            this.clearJumpscare();
            return;
        }

        // Capture is reapplied on every update, so the victim is remounted if it got off and its
        // short effects never lapse.
        this.forceCaptureTarget(captive);

        // On the last tick the victim is released and hurt instead of the counter being stored.
        int remaining = this.getJumpscareTicks() - 1;
        if (remaining <= 0) {
            this.finishJumpscare(captive);
            return;
        }
        this.setJumpscareTicks(remaining);
    }

    private void tickSpecialAttack() {
        // The dash steers toward a living target on every update.
        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_()) {
            Vec3 retarget = target.m_20182_()
                    .m_82520_(0.0D, target.m_20206_() * 0.35D, 0.0D)
                    .m_82546_(this.m_20182_());
            if (retarget.m_82556_() > 1.0e-5D) {
                this.specialAttackDirection = retarget.m_82541_();
            }
        }

        // Without a target or stored direction, the dash falls back to a vector derived from
        // m_146908_.
        if (this.specialAttackDirection.m_82556_() <= 1.0e-5D) {
            this.specialAttackDirection = Vec3.m_82498_(0.0F, this.m_146908_()).m_82541_();
        }

        Vec3 dashMotion = this.specialAttackDirection.m_82490_(SPECIAL_ATTACK_SPEED);
        // The horizontal motion is the direction times 0.92. The vertical speed is kept at no less
        // than 0.04 rather than taken from the direction.
        this.m_20334_(dashMotion.f_82479_, Math.max(this.m_20184_().f_82480_, 0.04D), dashMotion.f_82481_);
        this.f_19812_ = true;
        this.f_19864_ = true;

        // The first victim either becomes a jumpscare, which zeroes the dash counter in
        // beginJumpscare, or takes attack damage and 0.75 knockback, which ends the dash here.
        LivingEntity hitTarget = this.findSpecialAttackVictim(dashMotion);
        if (hitTarget != null) {
            if (this.canTriggerJumpscareNow()) {
                this.beginJumpscare(hitTarget);
            } else {
                this.m_6674_(InteractionHand.MAIN_HAND);
                hitTarget.m_6469_(this.m_269291_().m_269333_(this), (float) this.m_21133_(Attributes.f_22281_));
                Vec3 knockback = dashMotion.m_82541_().m_82490_(0.75D);
                hitTarget.m_5997_(knockback.f_82479_, 0.18D, knockback.f_82481_);
                hitTarget.f_19864_ = true;
                this.setSpecialAttackTicks(0);
                this.specialAttackDirection = Vec3.f_82478_;
            }
            return;
        }

        int remaining = this.getSpecialAttackTicks() - 1;
        if (remaining <= 0) {
            this.setSpecialAttackTicks(0);
            this.specialAttackDirection = Vec3.f_82478_;
            return;
        }

        this.setSpecialAttackTicks(remaining);
    }

    @Nullable
    private LivingEntity findSpecialAttackVictim(Vec3 dashMotion) {
        // Searches this box stretched along this update's dash motion and grown by 0.75. Only
        // living players and Mob instances other than Huggy entities qualify, and the closest by
        // squared distance is chosen.
        return this.m_9236_().m_6443_(
                        LivingEntity.class,
                        this.m_20191_().m_82369_(dashMotion).m_82400_(0.75D),
                        entity -> entity.m_6084_() && entity != this && !(entity instanceof HuggyWuggyEntity))
                .stream()
                .filter(entity -> entity instanceof Player || entity instanceof Mob)
                .min((left, right) -> Double.compare(this.m_20280_(left), this.m_20280_(right)))
                .orElse(null);
    }

    private boolean tickWallBreaking(LivingEntity target) {
        // Breaking needs a ServerLevel, the HUGGY_CAN_BREAK_WALLS game rule, ground contact, no
        // action or sequence, and a living target.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return false;
        }
        if (this.wallBreakCooldownTicks > 0
                || !this.m_9236_().m_46469_().m_46207_(ModGameRules.HUGGY_CAN_BREAK_WALLS)
                || this.isSequenceActive()
                || this.isJumpscareActive()
                || this.isSpecialAttackActive()
                || this.isScreechActive()
                || !this.m_20096_()
                || target == null
                || !target.m_6084_()) {
            return false;
        }

        // The direction points horizontally at the remembered position rather than at the target
        // itself, so breaking follows where the target is believed to be.
        Vec3 direction = this.pursuitMemory.position().m_82546_(this.m_20182_());
        direction = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);
        if (direction.m_82556_() <= 1.0e-5D) {
            return false;
        }

        Vec3 horizontalDirection = direction.m_82541_();
        // Breaking is first gated by path failures or being stuck, then by sight and collision.
        if (!this.shouldBreakWallsForTarget(target, horizontalDirection)) {
            return false;
        }

        // Returns false when nothing breakable lies ahead, so the caller keeps chasing. Any
        // candidate makes the pass count and starts the 3-tick cooldown.
        List<BlockPos> breakTargets = this.findBreakTargets(target, horizontalDirection);
        if (breakTargets.isEmpty()) {
            return false;
        }

        // Each pass adds 0.7 × aggression progress to each block worked. With aggression 2 on a
        // hardness-1.5 block, 15 progress is needed at 1.4 per pass, which takes 11 passes, about
        // 33 ticks with the cooldown.
        int aggression = Math.max(1, this.m_9236_().m_46469_().m_46215_(ModGameRules.HUGGY_BREAK_AGGRESSION));
        for (int i = 0; i < Math.min(WALL_BREAK_BATCH_SIZE, breakTargets.size()); i++) {
            BlockPos breakPos = breakTargets.get(i);
            BlockState state = serverLevel.m_8055_(breakPos);

            // Breakable doors handle the attack themselves; no progress is tracked here.
            if (serverLevel.m_7702_(breakPos) instanceof HuggyBreakableDoor breakableDoor) {
                BlockState debrisState = state;
                // An animated door supplies its own debris state, and a crash gate uses its debris
                // block. Any other door, or one at the entity's own block, keeps its current state
                // for particles.
                if (state.m_60734_() instanceof PoweredAnimatedDoorBlock animatedDoor) {
                    debrisState = animatedDoor.getDebrisState();
                } else if (breakPos.equals(this.m_20183_())) {
                    debrisState = state;
                } else if (state.m_60713_(ModBlocks.CRASH_GATE.get())) {
                    debrisState = ModBlocks.CRASH_GATE_DEBRIS.get().m_49966_();
                }
                this.spawnBreakDamageParticles(serverLevel, breakPos, debrisState, horizontalDirection, aggression);
                breakableDoor.registerHuggyAttack(serverLevel, horizontalDirection);
                continue;
            }

            float hardness = Math.max(0.0F, state.m_60800_(serverLevel, breakPos));
            // A block that became unbreakable clears its crack overlay (stage -1) and its stored
            // progress.
            if (!this.isBreakableForHuggy(state, breakPos)) {
                serverLevel.m_6801_(this.m_19879_(), breakPos, -1);
                this.wallBreakProgress.remove(breakPos);
                continue;
            }
            // Progress is kept per position across passes and across saves, and the cleanup task
            // prunes blocks that can no longer be broken.
            float progress = this.wallBreakProgress.getOrDefault(breakPos, 0.0F) + aggression * 0.7F;
            float required = this.getRequiredBreakProgress(serverLevel, breakPos, state);

            this.wallBreakProgress.put(breakPos, progress);
            // The crack stage is the progress fraction times 10, clamped to 0 to 9. For example,
            // 9.8 of 15 gives stage 6.
            int stage = Mth.m_14045_((int) (progress / required * 10.0F), 0, 9);
            serverLevel.m_6801_(this.m_19879_(), breakPos, stage);
            this.spawnBreakDamageParticles(serverLevel, breakPos, state, horizontalDirection, aggression);

            // On completion the overlay and progress are cleared and debris is spawned. Hardness
            // at or above 4.5 blasts softer blocks nearby before the block itself is removed
            // through m_46953_.
            if (progress >= required) {
                serverLevel.m_6801_(this.m_19879_(), breakPos, -1);
                this.wallBreakProgress.remove(breakPos);
                this.spawnBrokenBlockDebris(serverLevel, breakPos, state, horizontalDirection);
                if (hardness >= HARD_BLOCK_BLAST_THRESHOLD) {
                    this.blastNearbyWeakerBlocks(serverLevel, breakPos, hardness, horizontalDirection);
                }
                serverLevel.m_46796_(2001, breakPos, Block.m_49956_(state));
                serverLevel.m_46953_(breakPos, false, this);
            }
        }

        this.wallBreakCooldownTicks = WALL_BREAK_COOLDOWN_TICKS;
        return true;
    }

    private void spawnBreakDamageParticles(ServerLevel serverLevel, BlockPos breakPos, BlockState state,
                                           Vec3 horizontalDirection, int aggression) {
        // The particle count grows with aggression, from 4 up to 10, plus a smaller drifted burst
        // in the travel direction.
        Vec3 center = Vec3.m_82512_(breakPos);
        Vec3 particleDrift = horizontalDirection.m_82490_(0.08D);
        int count = 4 + Math.min(6, aggression);

        // The hit sound plays only when the game time is divisible by 4, so repeated passes do not
        // play it every time.
        if (serverLevel.m_46467_() % 4L == 0L) {
            serverLevel.m_5594_(null, breakPos, state.m_60827_().m_56778_(), SoundSource.HOSTILE,
                    0.75F, 0.92F + serverLevel.f_46441_.m_188501_() * 0.12F);
        }
        serverLevel.m_8767_(
                new BlockParticleOption(ParticleTypes.f_123794_, state),
                center.f_82479_, center.f_82480_, center.f_82481_,
                count, 0.22D, 0.22D, 0.22D, 0.02D);
        serverLevel.m_8767_(
                new BlockParticleOption(ParticleTypes.f_123794_, state),
                center.f_82479_ + particleDrift.f_82479_,
                center.f_82480_ + 0.10D,
                center.f_82481_ + particleDrift.f_82481_,
                Math.max(2, aggression / 2), 0.08D, 0.08D, 0.08D, 0.01D);
        serverLevel.m_8767_(
                ParticleTypes.f_123796_,
                center.f_82479_ + horizontalDirection.f_82479_ * 0.15D,
                center.f_82480_ + 0.18D,
                center.f_82481_ + horizontalDirection.f_82481_ * 0.15D,
                Math.max(1, aggression / 2), 0.10D, 0.08D, 0.10D, 0.01D);
    }

    private void spawnBrokenBlockDebris(ServerLevel serverLevel, BlockPos breakPos, BlockState state, Vec3 horizontalDirection) {
        // Spawns a BrokenBlockDebrisEntity 0.28 ahead of and 0.18 below the block centre, launched
        // at 0.58 along the direction with 0.30 upward, along with break sound and particles.
        Vec3 spawnBase = Vec3.m_82512_(breakPos)
                .m_82549_(horizontalDirection.m_82490_(0.28D))
                .m_82520_(0.0D, -0.18D, 0.0D);

        serverLevel.m_5594_(null, breakPos, state.m_60827_().m_56775_(), SoundSource.HOSTILE,
                1.0F, 0.88F + serverLevel.f_46441_.m_188501_() * 0.12F);
        serverLevel.m_8767_(ParticleTypes.f_123813_, spawnBase.f_82479_, spawnBase.f_82480_ + 0.25D,
                spawnBase.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        serverLevel.m_8767_(
                new BlockParticleOption(ParticleTypes.f_123794_, state),
                spawnBase.f_82479_, spawnBase.f_82480_ + 0.12D, spawnBase.f_82481_,
                12, 0.24D, 0.24D, 0.24D, 0.02D);

        Vec3 launchVelocity = horizontalDirection.m_82490_(0.58D).m_82520_(0.0D, 0.30D, 0.0D);
        serverLevel.m_7967_(new BrokenBlockDebrisEntity(serverLevel, spawnBase, state, launchVelocity));
    }

    private void blastNearbyWeakerBlocks(ServerLevel serverLevel, BlockPos originPos, float originHardness, Vec3 horizontalDirection) {
        List<BlockPos> candidates = new ArrayList<>();
        // Scans a 15×15×15 cube around the broken block.
        BlockPos min = originPos.m_7918_(-WALL_BREAK_BLAST_RADIUS, -WALL_BREAK_BLAST_RADIUS, -WALL_BREAK_BLAST_RADIUS);
        BlockPos max = originPos.m_7918_(WALL_BREAK_BLAST_RADIUS, WALL_BREAK_BLAST_RADIUS, WALL_BREAK_BLAST_RADIUS);

        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            BlockPos immutablePos = pos.m_7949_();
            // Skips the origin and positions within m_123333_ distance 1 of it.
            if (immutablePos.equals(originPos) || immutablePos.m_123333_(originPos) <= 1) {
                continue;
            }

            BlockState state = serverLevel.m_8055_(immutablePos);
            // A candidate must be breakable, have a non-empty shape, be strictly softer than the
            // origin, and have a clear line from it (hasBlastPath).
            if (!this.isBreakableForHuggy(state, immutablePos) || state.m_60812_(serverLevel, immutablePos).m_83281_()) {
                continue;
            }

            float hardness = Math.max(0.0F, state.m_60800_(serverLevel, immutablePos));
            if (hardness >= originHardness || !this.hasBlastPath(serverLevel, originPos, immutablePos)) {
                continue;
            }

            candidates.add(immutablePos);
        }

        // Sorted nearest first, with softer blocks first among equal distances, so the 18-block
        // cap removes the closest ones.
        candidates.sort(Comparator
                .comparingDouble((BlockPos pos) -> pos.m_123331_(originPos))
                .thenComparingDouble(pos -> serverLevel.m_8055_(pos).m_60800_(serverLevel, pos)));

        int blastedCount = 0;
        Vec3 originCenter = Vec3.m_82512_(originPos);
        for (BlockPos pos : candidates) {
            // The post-increment compares the old count, so exactly 18 blocks pass before the loop
            // breaks.
            if (blastedCount++ >= WALL_BREAK_BLAST_MAX_BLOCKS) {
                break;
            }

            BlockState state = serverLevel.m_8055_(pos);
            Vec3 direction = Vec3.m_82512_(pos).m_82546_(originCenter);
            // Debris flies away from the origin, or along the chase direction when the two centres
            // coincide.
            Vec3 launchDir = direction.m_82556_() > 1.0e-5D ? direction.m_82541_() : horizontalDirection;
            this.spawnBrokenBlockDebris(serverLevel, pos, state, launchDir);
            serverLevel.m_46796_(2001, pos, Block.m_49956_(state));
            serverLevel.m_46953_(pos, false, this);
        }
    }

    private boolean hasBlastPath(ServerLevel level, BlockPos originPos, BlockPos targetPos) {
        Vec3 from = Vec3.m_82512_(originPos);
        Vec3 to = Vec3.m_82512_(targetPos);
        Vec3 delta = to.m_82546_(from);
        double length = delta.m_82553_();
        // Coincident centres count as a clear path.
        if (length <= 1.0e-5D) {
            return true;
        }

        // Steps 0.45 blocks along the centre-to-centre line, probing steps - 1 interior points.
        // Any sampled block other than the two ends with a non-empty shape blocks the blast. Paths
        // are checked before anything is removed.
        Vec3 step = delta.m_82541_().m_82490_(0.45D);
        int steps = Math.max(1, Mth.m_14165_(length / 0.45D));
        Vec3 probe = from;
        for (int i = 1; i < steps; i++) {
            probe = probe.m_82549_(step);
            BlockPos samplePos = BlockPos.m_274446_(probe);
            if (samplePos.equals(originPos) || samplePos.equals(targetPos)) {
                continue;
            }

            BlockState sampleState = level.m_8055_(samplePos);
            if (!sampleState.m_60812_(level, samplePos).m_83281_()) {
                return false;
            }
        }

        return true;
    }

    private boolean shouldBreakWallsForTarget(LivingEntity target, Vec3 horizontalDirection) {
        // Breaking is off until at least 2 path failures or a stuck count of 36.
        if (this.failedChasePaths < 2 && this.chaseStuckTicks < CHASE_STUCK_REPATH_TICKS) {
            return false;
        }

        // A visible target with nothing directly ahead is chased, not broken toward.
        if (this.m_142582_(target) && !this.hasForwardCollision(horizontalDirection)) {
            return false;
        }

        // With f_19862_ set, breaking proceeds. Otherwise an unseen target, m_26571_ holding, or a
        // forward collision justifies it.
        if (this.f_19862_) {
            return true;
        }

        return !this.m_142582_(target)
                || this.m_21573_().m_26571_()
                || this.hasForwardCollision(horizontalDirection);
    }

    private boolean hasForwardCollision(Vec3 horizontalDirection) {
        // Tests the torso probe pushed 0.85 ahead against m_186434_. Any result counts as a
        // collision.
        AABB projectedBox = this.createForwardBreakProbeBox(horizontalDirection, 0.85D);
        return this.m_9236_().m_186434_(this, projectedBox).iterator().hasNext();
    }

    private List<BlockPos> findBreakTargets(LivingEntity target, Vec3 horizontalDirection) {
        // Reach is 0.95 blocks ahead when the target is visible and 1.40 when it is not. The box
        // grows 0.05 sideways to catch blocks at the edges.
        double reach = this.m_142582_(target) ? 0.95D : 1.40D;
        AABB projectedBox = this.createForwardBreakProbeBox(horizontalDirection, reach).m_82377_(0.05D, 0.0D, 0.05D);
        BlockPos min = BlockPos.m_274561_(projectedBox.f_82288_, projectedBox.f_82289_, projectedBox.f_82290_);
        BlockPos max = BlockPos.m_274561_(projectedBox.f_82291_, projectedBox.f_82292_, projectedBox.f_82293_);
        List<BlockPos> candidates = new ArrayList<>();

        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            BlockPos immutablePos = pos.m_7949_();
            BlockState state = this.m_9236_().m_8055_(immutablePos);
            if (!this.isBreakableForHuggy(state, immutablePos) || state.m_60812_(this.m_9236_(), immutablePos).m_83281_()) {
                continue;
            }
            candidates.add(immutablePos);
        }

        // Sorted lowest Y first, then nearest, so each 3-block batch opens a gap from the floor
        // upward.
        candidates.sort(Comparator
                .comparingInt((BlockPos pos) -> pos.m_123342_())
                .thenComparingDouble(pos -> pos.m_123331_(BlockPos.m_274446_(this.m_20182_()))));
        return candidates;
    }

    private AABB createForwardBreakProbeBox(Vec3 horizontalDirection, double reach) {
        AABB bounds = this.m_20191_();
        // The torso slice starts at 30% of the height (at most 0.95 up) and ends at most 2.40 up
        // and 0.08 below the top. For example, a 2.8-tall box at y 0 gives 0.84 to 2.40.
        double minY = bounds.f_82289_ + Math.min(0.95D, bounds.m_82376_() * 0.30D);
        double maxY = Math.min(bounds.f_82292_ - 0.08D,
                bounds.f_82289_ + Math.min(2.40D, bounds.m_82376_() - 0.02D));
        // For very short boxes the slice could invert, so it is forced to at least 0.25 tall,
        // reaching up to 0.02 below the top.
        if (maxY <= minY) {
            maxY = Math.max(minY + 0.25D, bounds.f_82292_ - 0.02D);
        }

        AABB torsoBox = new AABB(
                bounds.f_82288_ + 0.10D,
                minY,
                bounds.f_82290_ + 0.10D,
                bounds.f_82291_ - 0.10D,
                maxY,
                bounds.f_82293_ - 0.10D);
        return torsoBox.m_82383_(horizontalDirection.m_82490_(reach));
    }

    private boolean isBreakableForHuggy(BlockState state, BlockPos pos) {
        // Air is never a candidate.
        if (state.m_60795_()) {
            return false;
        }
        // Handle blocks are never broken, whether dashed at or otherwise.
        if (state.m_60734_() instanceof HandleBlock || state.m_60734_() instanceof DashHandleBlock) {
            return false;
        }
        float destroySpeed = state.m_60800_(this.m_9236_(), pos);
        return destroySpeed >= 0.0F;
    }

    private float getRequiredBreakProgress(ServerLevel level, BlockPos pos, BlockState state) {
        // Needs hardness × 10 progress, with a hardness floor of 0.5. Even instant blocks need 5,
        // which takes 8 passes at aggression 1.
        float hardness = Math.max(0.5F, state.m_60800_(level, pos));
        return hardness * 10.0F;
    }

    private void cleanupWallBreakProgress() {
        // Drop progress for blocks that can no longer be broken, clearing their crack overlay.
        if (this.wallBreakProgress.isEmpty()) {
            return;
        }
        // Stale positions are gathered first and removed afterwards, so the map is never modified
        // while it is being iterated.
        List<BlockPos> stale = new ArrayList<>();
        for (Map.Entry<BlockPos, Float> entry : this.wallBreakProgress.entrySet()) {
            BlockPos pos = entry.getKey();
            BlockState state = this.m_9236_().m_8055_(pos);
            if (!this.isBreakableForHuggy(state, pos)) {
                stale.add(pos);
            }
        }

        for (BlockPos pos : stale) {
            this.m_9236_().m_6801_(this.m_19879_(), pos, -1);
            this.wallBreakProgress.remove(pos);
        }
    }

    private void tickWallBreakProgressCleanup() {
        // An empty map resets the timer, so the first new entry is checked on the next update.
        // After that, the check runs every 20 updates.
        if (this.wallBreakProgress.isEmpty()) {
            this.wallBreakCleanupTicks = 0;
            return;
        }

        if (this.wallBreakCleanupTicks > 0) {
            this.wallBreakCleanupTicks--;
            return;
        }

        this.cleanupWallBreakProgress();
        this.wallBreakCleanupTicks = WALL_BREAK_PROGRESS_CLEANUP_INTERVAL_TICKS;
    }

    private void forceCaptureTarget(LivingEntity target) {
        // The target is remounted only if it is not already riding this entity: it first leaves
        // whatever it rides, then mounts with true passed.
        if (target.m_20202_() != this) {
            target.m_8127_();
            target.m_7998_(this, true);
        }

        target.m_20256_(Vec3.f_82478_);
        target.f_19864_ = true;
        target.f_19789_ = 0.0F;
        // These effects last 5, 5 and 20 ticks and are renewed on every hold update, so they last
        // exactly as long as the hold.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 255, false, false, false));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 5, 250, false, false, false));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 20, 1, false, false, false));

        // Position and rotation are snapped to the same seat m_19956_ computes, facing back toward
        // the entity.
        Vec3 look = Vec3.m_82498_(0.0F, this.m_146908_()).m_82541_();
        Vec3 seatPosition = this.m_20182_()
                .m_82549_(look.m_82490_(CAPTIVE_FORWARD_OFFSET))
                .m_82520_(0.0D, CAPTIVE_HEIGHT_OFFSET, 0.0D);
        target.m_19890_(
                seatPosition.f_82479_,
                seatPosition.f_82480_,
                seatPosition.f_82481_,
                this.m_146908_() + 180.0F,
                CAPTIVE_LOOK_PITCH);
        float forcedYaw = this.m_146908_() + 180.0F;
        target.m_146922_(forcedYaw);
        target.m_5618_(forcedYaw);
        target.m_5616_(forcedYaw);
        target.m_146926_(CAPTIVE_LOOK_PITCH);
    }

    private void finishJumpscare(LivingEntity captive) {
        // The captive is released before taking 28 damage from this mob.
        captive.m_8127_();
        captive.m_6469_(this.m_269291_().m_269333_(this), 28.0F);

        // The mob itself receives two 80-tick effects afterwards. A captive that survives gets a
        // 60-tick effect.
        this.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 1, false, true, true));
        this.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 80, 1, false, true, true));
        if (captive.m_6084_()) {
            captive.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 2, false, true, true));
        }

        this.clearJumpscare();
    }

    private void clearJumpscare() {
        this.captiveUuid = null;
        this.setJumpscareTicks(0);
    }

    private void tickAirborneAnimationState() {
        // Riding (m_20159_) or m_20072_ resets the airborne state with no landing check.
        if (this.m_20159_() || this.m_20072_()) {
            this.airborneTicks = 0;
            this.airborneStartY = this.m_20186_();
            return;
        }

        // Landing recovery is checked before the counters reset, because
        // shouldStartLandingRecovery reads airborneTicks and airborneStartY.
        if (this.m_20096_()) {
            if (!this.m_9236_().f_46443_ && this.shouldStartLandingRecovery()) {
                this.beginLandingRecovery();
            }
            this.airborneTicks = 0;
            this.airborneStartY = this.m_20186_();
            return;
        }

        // The counter does not grow during sequences or actions. The start Y is captured on the
        // first airborne tick.
        if (!this.isSequenceActive() && !this.isJumpscareActive() && !this.isSpecialAttackActive()) {
            if (this.airborneTicks <= 0) {
                this.airborneStartY = this.m_20186_();
            }
            this.airborneTicks++;
        }
    }

    private void tickVisualAnimationCounters() {
        if (this.locomotionClipHoldTicks > 0) {
            this.locomotionClipHoldTicks--;
        }
        if (this.damagedAnimationTicks > 0) {
            this.damagedAnimationTicks--;
        }
    }

    private void beginReviveSequence() {
        this.clearActionStates(true);
        // The lethal hit was never applied, so health is only raised to at least 1. The revive
        // then runs 30 + 200 + 30 ticks before finishRevive restores full health.
        this.m_21153_(Math.max(1.0F, this.m_21223_()));
        this.setWitheredTexture(true);
        this.setSequenceMode(SEQUENCE_REVIVE_FORWARD);
        this.setSequenceTicks(DEATH_ANIMATION_TICKS);
    }

    private void beginFinalDeathSequence(@Nullable DamageSource damageSource) {
        this.clearActionStates(true);
        // The source is kept for finishFinalDeath, and alertedTargetUuid is cleared along with the
        // actions.
        this.pendingFinalDeathSource = damageSource;
        this.setSequenceMode(SEQUENCE_FINAL_DEATH);
        this.setSequenceTicks(DEATH_ANIMATION_TICKS);
    }

    private void beginLandingRecovery() {
        // A landing keeps alertedTargetUuid and freezes for 22 + 22 ticks.
        this.clearActionStates(false);
        this.setSequenceMode(SEQUENCE_LANDING_FORWARD);
        this.setSequenceTicks(LANDING_RECOVERY_TICKS);
    }

    private void tickSequenceState() {
        // The entity is frozen on every update for the whole sequence.
        this.m_21573_().m_26573_();
        this.m_6858_(false);
        this.m_20256_(Vec3.f_82478_);
        this.f_19812_ = true;
        this.f_19864_ = true;

        int mode = this.getSequenceMode();
        // The switch runs only on the tick the counter would reach zero. Each phase sets its
        // successor's full duration.
        int remaining = this.getSequenceTicks() - 1;
        if (remaining > 0) {
            this.setSequenceTicks(remaining);
            return;
        }

        // Unknown modes loaded from NBT clear once their ticks run out.
        switch (mode) {
            case SEQUENCE_REVIVE_FORWARD -> {
                this.setSequenceMode(SEQUENCE_REVIVE_WAIT);
                this.setSequenceTicks(REVIVE_WAIT_TICKS);
            }
            case SEQUENCE_REVIVE_WAIT -> {
                this.setSequenceMode(SEQUENCE_REVIVE_REVERSE);
                this.setSequenceTicks(DEATH_ANIMATION_TICKS);
            }
            case SEQUENCE_REVIVE_REVERSE -> this.finishRevive();
            case SEQUENCE_FINAL_DEATH -> this.finishFinalDeath();
            case SEQUENCE_LANDING_FORWARD -> {
                this.setSequenceMode(SEQUENCE_LANDING_REVERSE);
                this.setSequenceTicks(LANDING_RECOVERY_TICKS);
            }
            case SEQUENCE_LANDING_REVERSE -> this.clearSequence();
            default -> this.clearSequence();
        }
    }

    private void finishRevive() {
        // The revived flag is set after clearing, so the next lethal hit starts the final death.
        this.clearSequence();
        this.setRevivedOnce(true);
        this.m_21153_(this.m_21233_());
        this.m_20256_(Vec3.f_82478_);
        // Zeroing f_19789_ and resetting airborneStartY keep the revive from counting as a fall
        // for landing recovery.
        this.f_19789_ = 0.0F;
        this.airborneStartY = this.m_20186_();
    }

    private void finishFinalDeath() {
        // Falls back to m_287172_ when no source was kept, such as after a reload, since the
        // pending source is not saved.
        DamageSource source = this.pendingFinalDeathSource != null
                ? this.pendingFinalDeathSource
                : this.m_269291_().m_287172_();
        this.pendingFinalDeathSource = null;
        this.m_21153_(0.0F);
        // Natural spawns unregister before dying.
        if (this.naturalSpawned && this.m_9236_() instanceof ServerLevel serverLevel) {
            HuggyNaturalSpawnState.get(serverLevel).clearActiveNaturalHuggy(this.m_20148_());
        }
        this.clearSequence();
        // 진행 중인 사망 시퀀스를 다시 가로채지 않도록 LivingEntity 사망 루틴으로 직접 위임한다.
        super.m_6667_(source);
        // After the parent death routine runs, m_146870_ is called on this entity.
        this.m_146870_();
    }

    private void clearSequence() {
        this.setSequenceMode(SEQUENCE_NONE);
        this.setSequenceTicks(0);
    }

    private double getAirborneDropDistance() {
        // Rising above the start Y reads as zero drop.
        return Math.max(0.0D, this.airborneStartY - this.m_20186_());
    }

    private boolean shouldStartLandingRecovery() {
        // Needs 5 or more airborne ticks and a drop of at least 2.6 blocks by either measure. A
        // 2-block step down gives 2.0 and no recovery.
        return this.airborneTicks >= FALLING_TRIGGER_TICKS
                && (this.getAirborneDropDistance() >= LANDING_RECOVERY_MIN_DROP
                || this.f_19789_ >= LANDING_RECOVERY_MIN_DROP)
                && !this.isSequenceActive()
                && !this.isJumpscareActive()
                && !this.isSpecialAttackActive();
    }

    private void clearActionStates(boolean clearAlertedTarget) {
        // Ends every timed action and releases any rider.
        this.setJumpscareTicks(0);
        this.setSpecialAttackTicks(0);
        this.setScreechTicks(0);
        this.specialAttackDirection = Vec3.f_82478_;
        this.captiveUuid = null;
        // Landing and external disruption pass false, so a screeched target is not screeched at
        // again.
        if (clearAlertedTarget) {
            this.alertedTargetUuid = null;
        }
        this.clearAllPassengers();
    }

    private void clearAllPassengers() {
        // The passenger list is copied first, since dismounting changes the list being iterated.
        List<Entity> passengers = new ArrayList<>(this.m_20197_());
        for (Entity passenger : passengers) {
            passenger.m_8127_();
        }
    }

    private static int getSequenceDuration(int mode) {
        // Durations used by getDeathAnimationProgress. Modes outside the six defined ones get 1.
        return switch (mode) {
            case SEQUENCE_REVIVE_FORWARD, SEQUENCE_REVIVE_REVERSE, SEQUENCE_FINAL_DEATH -> DEATH_ANIMATION_TICKS;
            case SEQUENCE_REVIVE_WAIT -> REVIVE_WAIT_TICKS;
            case SEQUENCE_LANDING_FORWARD, SEQUENCE_LANDING_REVERSE -> LANDING_RECOVERY_TICKS;
            default -> 1;
        };
    }

    private boolean canUseHunterJumpscare() {
        // Outside hunter mode both checks pass. Hunters need level 2 for jumpscares and level 3
        // for dashes.
        return !this.hunterMode || this.hunterLevel >= 2;
    }

    private boolean canUseHunterSpecialAttack() {
        return !this.hunterMode || this.hunterLevel >= 3;
    }

    private boolean canTriggerJumpscareNow() {
        // Used by both the melee roll and the dash hit. With the cooldown still running, a dash
        // hit does plain damage instead.
        return this.jumpscareCooldownTicks <= 0 && this.canUseHunterJumpscare();
    }
}
