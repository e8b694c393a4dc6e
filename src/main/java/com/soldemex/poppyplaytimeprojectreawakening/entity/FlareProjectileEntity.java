/*
 * Models a thrown flare that rolls, bounces off blocks, damages and ignites living entities it
 * strikes, and drags a light along with it. Each tick the base projectile movement and hit
 * handling run first, then the flare applies its own floor friction or air drag and emits
 * particles: locally on the client, broadcast every other tick on the server. Block hits reflect
 * and damp the velocity instead of ending the flight, while a living-entity hit deals damage and
 * removes the flare. lightPos is the shared state between updateLightBlock, which moves the light
 * block to the flare's cell, and clearLightBlock, which removal also calls so no light is left
 * behind.
 */
package com.soldemex.poppyplaytimeprojectreawakening.entity;

import com.soldemex.poppyplaytimeprojectreawakening.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class FlareProjectileEntity extends ThrowableItemProjectile {

    /**
     * Checked with >= after the increment, so the flare is removed on its 200th tick.
     */
    private static final int MAX_LIFETIME_TICKS = 200;
    /**
     * Bounces keep 58% of speed before the per-axis tweaks, rolling keeps 94% of horizontal speed
     * per grounded tick, and flight keeps 98.9% per tick.
     */
    private static final double BOUNCE_DAMPING = 0.58D;
    private static final double FLOOR_ROLL_FRICTION = 0.94D;
    private static final double AIR_DRAG = 0.989D;
    private static final float HIT_DAMAGE = 3.0F;
    /**
     * Minimum ticks between bounce sounds, so quick repeated bounces don't stack audio.
     */
    private static final int IMPACT_SOUND_COOLDOWN_TICKS = 4;
    private static final int LIGHT_LEVEL = 12;
    private int lifetimeTicks;
    private int impactSoundCooldownTicks;
    /**
     * Cell holding the light block this flare placed, or null when none is placed.
     */
    private BlockPos lightPos;

    public FlareProjectileEntity(EntityType<? extends FlareProjectileEntity> entityType, Level level) {
        super(entityType, level);
    }

    public FlareProjectileEntity(Level level, LivingEntity shooter) {
        super(ModEntities.FLARE_PROJECTILE.get(), shooter, level);
    }

    @Override
    protected Item m_7881_() {
        return Items.f_42613_;
    }

    @Override
    protected float m_7139_() {
        // Returned to the base projectile as its per-tick downward pull.
        return 0.042F;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // A hit may have removed the flare; it must place no new light then.
        if (this.m_213877_()) {
            return;
        }
        this.lifetimeTicks++;
        // The cooldown drops by one per tick and stops at zero.
        if (this.impactSoundCooldownTicks > 0) {
            this.impactSoundCooldownTicks--;
        }
        if (this.lifetimeTicks >= MAX_LIFETIME_TICKS) {
            this.m_146870_();
            return;
        }

        Vec3 velocity = this.m_20184_();
        if (this.m_20096_()) {
            // Measured before friction: a roll of (0.04, 0, 0.02) has length about 0.0447, under
            // 0.045, so the flare stops outright instead of creeping.
            double horizontalSpeed = new Vec3(velocity.f_82479_, 0.0D, velocity.f_82481_).m_82553_();
            this.m_20334_(
                    velocity.f_82479_ * FLOOR_ROLL_FRICTION,
                    Math.max(0.0D, velocity.f_82480_),
                    velocity.f_82481_ * FLOOR_ROLL_FRICTION);
            if (horizontalSpeed < 0.045D) {
                this.m_20256_(Vec3.f_82478_);
            }
        } else {
            this.m_20256_(velocity.m_82490_(AIR_DRAG));
        }

        // Only the server moves the light, and only on ticks where f_19797_ is even, so the light
        // trails by up to one tick.
        if (this.m_9236_().f_46443_) {
            this.spawnTrailParticles();
        } else if (this.f_19797_ % 2 == 0 && this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(
                    ParticleTypes.f_123744_,
                    this.m_20185_(),
                    this.m_20186_(),
                    this.m_20189_(),
                    2,
                    0.02D,
                    0.02D,
                    0.02D,
                    0.001D);
            serverLevel.m_8767_(
                    ParticleTypes.f_123762_,
                    this.m_20185_(),
                    this.m_20186_(),
                    this.m_20189_(),
                    1,
                    0.015D,
                    0.015D,
                    0.015D,
                    0.001D);
            this.updateLightBlock(serverLevel);
        }
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Cleared before removal goes ahead, for every removal reason, so a discarded or killed
        // flare leaves no light block.
        this.clearLightBlock();
        super.m_142687_(reason);
    }

    @Override
    protected void m_5790_(EntityHitResult hitResult) {
        super.m_5790_(hitResult);
        Entity target = hitResult.m_82443_();
        Entity owner = this.m_19749_();
        // Non-living targets and the thrower are skipped entirely: no damage, and the flare flies
        // on.
        if (!(target instanceof LivingEntity living) || target == owner) {
            return;
        }

        // The source names the owner as a living attacker when it is one, otherwise it is built
        // with the plain owner.
        DamageSource source = owner instanceof LivingEntity livingOwner
                ? this.m_269291_().m_269299_(this, livingOwner)
                : this.m_269291_().m_269390_(this, owner);
        living.m_6469_(source, HIT_DAMAGE);
        living.m_20254_(5);
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(
                    ParticleTypes.f_123744_,
                    target.m_20185_(),
                    target.m_20186_() + target.m_20206_() * 0.5D,
                    target.m_20189_(),
                    12,
                    0.2D,
                    0.35D,
                    0.2D,
                    0.01D);
            // A null player sends the sound to everyone nearby, the thrower included.
            serverLevel.m_5594_(
                    null,
                    target.m_20183_(),
                    SoundEvents.f_11874_,
                    this.m_5720_(),
                    0.55F,
                    1.2F);
        }
        this.m_146870_();
    }

    @Override
    protected void m_8060_(BlockHitResult hitResult) {
        super.m_8060_(hitResult);

        // Mirror the velocity across the hit face, then damp it
        Direction face = hitResult.m_82434_();
        Vec3 normal = Vec3.m_82528_(face.m_122436_());
        Vec3 velocity = this.m_20184_();
        double dot = velocity.m_82526_(normal);

        // Reflection is v minus 2(v·n)n: v=(0.3, -0.5, 0) on an upward face gives dot -0.5,
        // reflected (0.3, 0.5, 0), damped to (0.174, 0.29, 0).
        Vec3 reflected = velocity.m_82546_(normal.m_82490_(2.0D * dot)).m_82490_(BOUNCE_DAMPING);
        if (face.m_122434_().m_122478_()) {
            // On a vertical-axis face the example becomes about (0.16, 0.081, 0): most of the roll
            // survives but only 28% of the rebound, so the flare skips low and settles.
            reflected = new Vec3(reflected.f_82479_ * 0.92D, Math.abs(reflected.f_82480_) * 0.28D, reflected.f_82481_ * 0.92D);
        } else {
            reflected = new Vec3(reflected.f_82479_ * 0.78D, reflected.f_82480_ * 0.88D, reflected.f_82481_ * 0.78D);
        }
        // The squared length is compared, so speeds under 0.1 become a 0.05 push away from the
        // face and the flare doesn't stick.
        if (reflected.m_82556_() < 0.01D) {
            reflected = normal.m_82490_(0.05D);
        }

        // Set 0.06 off the face so the next step doesn't start inside the block.
        Vec3 impactPos = hitResult.m_82450_().m_82549_(normal.m_82490_(0.06D));
        this.m_6034_(impactPos.f_82479_, impactPos.f_82480_, impactPos.f_82481_);
        this.m_20256_(reflected);
        this.f_19812_ = true;

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(
                    ParticleTypes.f_123744_,
                    impactPos.f_82479_,
                    impactPos.f_82480_,
                    impactPos.f_82481_,
                    8,
                    0.08D,
                    0.08D,
                    0.08D,
                    0.01D);
            // Sounds only while airborne and off cooldown, with pitch spread between 0.92 and
            // 1.10.
            if (!this.m_20096_() && this.impactSoundCooldownTicks <= 0) {
                serverLevel.m_5594_(
                        null,
                        this.m_20183_(),
                        SoundEvents.f_11874_,
                        this.m_5720_(),
                        0.45F,
                        0.92F + this.f_19796_.m_188501_() * 0.18F);
                this.impactSoundCooldownTicks = IMPACT_SOUND_COOLDOWN_TICKS;
            }
        }
    }

    /**
     * Client trail: one particle of the first kind each tick and one of the second on roughly half
     * the ticks.
     */
    private void spawnTrailParticles() {
        this.m_9236_().m_7106_(
                ParticleTypes.f_123744_,
                this.m_20185_(),
                this.m_20186_(),
                this.m_20189_(),
                0.0D,
                0.0D,
                0.0D);
        if (this.f_19796_.m_188499_()) {
            this.m_9236_().m_7106_(
                    ParticleTypes.f_123762_,
                    this.m_20185_(),
                    this.m_20186_(),
                    this.m_20189_(),
                    0.0D,
                    0.0D,
                    0.0D);
        }
    }

    // Moves a temporary light block along with the flare
    private void updateLightBlock(ServerLevel level) {
        BlockPos newLightPos = BlockPos.m_274561_(this.m_20185_(), this.m_20186_(), this.m_20189_());
        // A null lightPos never equals a position, so the first call always goes on to place a
        // light.
        if (newLightPos.equals(this.lightPos)) {
            return;
        }

        this.clearLightBlock();
        // The old light goes first; a new one is placed only in a loaded, empty cell, so no block
        // is overwritten, and on failure lightPos stays null until a later cell works.
        if (!level.m_46749_(newLightPos) || !level.m_8055_(newLightPos).m_60795_()) {
            return;
        }

        level.m_7731_(newLightPos, Blocks.f_152480_.m_49966_()
                .m_61124_(BlockStateProperties.f_61422_, LIGHT_LEVEL), 3);
        this.lightPos = newLightPos;
    }

    private void clearLightBlock() {
        // On a client, with no light placed, or with an unloaded chunk, the reference is just
        // forgotten.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel) || this.lightPos == null
                || !serverLevel.m_46749_(this.lightPos)) {
            this.lightPos = null;
            return;
        }

        // Removed only if it is still a light block, in case something else took the cell
        // meanwhile.
        if (serverLevel.m_8055_(this.lightPos).m_60713_(Blocks.f_152480_)) {
            serverLevel.m_7471_(this.lightPos, false);
        }
        this.lightPos = null;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
