/*
 * Keeps a GeckoLib-animated mob facing one stored yaw. The captured yaw and a flag saying it was
 * captured live in two synced data entries registered in m_8097_; m_6518_ captures the yaw at
 * spawn, and m_8119_ captures it on any tick where the flag is still false. applyStatueState then
 * copies that one yaw into several fields and passes Vec3.f_82478_ to m_20256_. It runs after each
 * capture, on every tick and right after m_7378_ reads the saved tag. Four overrides have empty
 * bodies, and m_7023_ never passes its travelVector on.
 */
package com.soldemex.poppyplaytimeprojectreawakening.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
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
 * A motionless statue that keeps facing the yaw at which it was spawned.
 */
public final class StatueHuggyEntity extends Mob implements GeoEntity {
    /**
     * Yaw stored by lockFacing; it is synced entity data, so the server's value reaches clients,
     * and it is saved under LockedYaw.
     */
    private static final EntityDataAccessor<Float> DATA_LOCKED_YAW = SynchedEntityData.m_135353_(StatueHuggyEntity.class,
            EntityDataSerializers.f_135029_);
    /**
     * False until the first capture; while it stays false, every tick recaptures the yaw from
     * m_146908_.
     */
    private static final EntityDataAccessor<Boolean> DATA_YAW_LOCKED = SynchedEntityData.m_135353_(StatueHuggyEntity.class,
            EntityDataSerializers.f_135035_);
    /**
     * Plays once and holds the final pose; selectAnimation sets it on every call.
     */
    private static final RawAnimation GEO_STATUE_POSE = RawAnimation.begin()
            .thenPlayAndHold("animation.huggy_wuggy.wave_pose");
    private final AnimatableInstanceCache geckoCache = GeckoLibUtil.createInstanceCache(this);

    public StatueHuggyEntity(final EntityType<? extends StatueHuggyEntity> entityType, final Level level) {

        super(entityType, level);
        m_21557_(true);
        m_21530_();
        this.f_21364_ = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {

        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 1.0D)
                .m_22268_(Attributes.f_22279_, 0.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    /**
     * The defaults are 0.0F and false; the false flag is what makes the first tick capture a yaw
     * when neither m_6518_ nor a saved tag has set one.
     */
    @Override
    protected void m_8097_() {

        super.m_8097_();
        this.f_19804_.m_135372_(DATA_LOCKED_YAW, 0.0F);
        this.f_19804_.m_135372_(DATA_YAW_LOCKED, false);
    }

    /**
     * The parent spawn logic runs first, so the value it leaves in m_146908_ is the one that gets
     * locked.
     */
    @Override
    public SpawnGroupData m_6518_(final ServerLevelAccessor level, final DifficultyInstance difficulty,
                                  final MobSpawnType spawnReason, @Nullable final SpawnGroupData spawnGroupData,
                                  @Nullable final CompoundTag dataTag) {

        final SpawnGroupData data = super.m_6518_(level, difficulty, spawnReason, spawnGroupData, dataTag);
        lockFacing(this.m_146908_());
        return data;
    }

    /**
     * The parent tick runs before the reapply, so any change that step made to the fields
     * applyStatueState writes is overwritten within the same tick.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        // Once the flag is true, later changes to m_146908_ no longer move the lock.
        if (!this.isYawLocked()) {
            this.lockFacing(this.m_146908_());
        }
        this.applyStatueState();
    }

    @Override
    public void m_7380_(final CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128350_("LockedYaw", this.getLockedYaw());
        tag.m_128379_("YawLocked", this.isYawLocked());
    }

    @Override
    public void m_7378_(final CompoundTag tag) {
        super.m_7378_(tag);
        // Without a LockedYaw key, the current synced value is kept, which is 0.0F unless
        // something set it earlier.
        if (tag.m_128441_("LockedYaw")) {
            this.f_19804_.m_135381_(DATA_LOCKED_YAW, tag.m_128457_("LockedYaw"));
        }
        // YawLocked has no presence check; if the read gives false, the next tick recaptures the
        // yaw from the current m_146908_.
        this.f_19804_.m_135381_(DATA_YAW_LOCKED, tag.m_128471_("YawLocked"));
        // Applies the loaded yaw at once instead of waiting for the next tick.
        this.applyStatueState();
    }

    @Override
    public boolean m_6785_(final double distanceToClosestPlayer) {

        return false;
    }

    /**
     * Only a source whose m_7639_ is a Player with m_150110_().f_35937_ set has any effect; every
     * other hit returns false, and no path here calls the parent method.
     */
    @Override
    public boolean m_6469_(final DamageSource source, final float amount) {

        final Entity attacker = source.m_7639_();
        if (attacker instanceof final Player player && player.m_150110_().f_35937_) {
            // Clients also get true, but the sound and m_146870_ run only where f_46443_ is false.
            if (!this.m_9236_().f_46443_) {
                // Pitch is 0.9 plus 0.2 times m_188501_; a draw of 0.5 gives 0.9 + 0.1 = 1.0.
                this.m_5496_(SoundEvents.f_12014_, 1.0F, 0.9F + this.f_19796_.m_188501_() * 0.2F);
                this.m_146870_();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6094_() {

        return false;
    }

    /**
     * This override and the next three have empty bodies, so calls to them leave the entity
     * unchanged.
     */
    @Override
    public void m_7334_(final Entity entity) {}

    @Override
    public void m_5997_(final double x, final double y, final double z) {}

    @Override
    public void m_147240_(final double strength, final double x, final double z) {}

    @Override
    protected void m_7324_(final Entity entity) {}

    /**
     * travelVector is never used: on the ground the parent runs with Vec3.f_82478_, and otherwise
     * the parent is skipped and m_20256_ receives Vec3.f_82478_.
     */
    @Override
    public void m_7023_(final Vec3 travelVector) {
        if (this.m_20096_()) {
            super.m_7023_(Vec3.f_82478_);
        } else {
            this.m_20256_(Vec3.f_82478_);
        }
    }

    @Override
    public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) {

        // A transition length of 0 applies the pose without blending from a previous animation.
        controllers.add(new AnimationController<>(this, "statue_pose", 0, this::selectAnimation));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {

        return this.geckoCache;
    }

    private PlayState selectAnimation(final AnimationState<StatueHuggyEntity> state) {

        // Always sets the same held pose, and CONTINUE keeps the controller running it.
        state.setAnimation(GEO_STATUE_POSE);
        return PlayState.CONTINUE;
    }

    /**
     * Stores the yaw after passing it through Mth.m_14177_, sets the flag, then applies the yaw at
     * once so the fields match before the next tick.
     */
    private void lockFacing(final float yaw) {

        final float wrappedYaw = Mth.m_14177_(yaw);
        this.f_19804_.m_135381_(DATA_LOCKED_YAW, wrappedYaw);
        this.f_19804_.m_135381_(DATA_YAW_LOCKED, true);
        this.applyStatueState();
    }

    /**
     * Writes the single stored yaw through m_146922_, m_5616_ and m_5618_ and into f_19859_,
     * f_20886_ and f_20884_, so none of them can disagree; m_146926_ and f_19860_ get 0.0F. Called
     * from lockFacing, m_8119_ and m_7378_.
     */
    private void applyStatueState() {

        final float yaw = this.getLockedYaw();
        this.m_20256_(Vec3.f_82478_);
        this.f_19812_ = false;
        this.f_19864_ = true;
        this.f_19789_ = 0.0F;
        this.m_146922_(yaw);
        this.m_5616_(yaw);
        this.m_5618_(yaw);
        this.f_19859_ = yaw;
        this.f_20886_ = yaw;
        this.f_20884_ = yaw;
        this.m_146926_(0.0F);
        this.f_19860_ = 0.0F;
    }

    private float getLockedYaw() {

        return this.f_19804_.m_135370_(DATA_LOCKED_YAW);
    }

    private boolean isYawLocked() {

        return this.f_19804_.m_135370_(DATA_YAW_LOCKED);
    }
}
