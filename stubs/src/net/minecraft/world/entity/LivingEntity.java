// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;

/** Health with attributes, hurt and death (with the Forge events), effects, equipment and walking physics. */
public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private boolean dead;
    private int deathTime;
    private int invulnerableTime;
    private float lastHurt;
    private LivingEntity lastHurtByMob;
    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    public float f_20902_;
    public int f_20916_;
    /** Host side: ground speed set by the mob's move control for the walk in travel. */
    public float aiSpeed;
    /** Host side: jump on the next aiStep while on the ground. */
    public boolean jumping;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.get(type);
        if (supplier != null) {
            supplier.values().forEach((attribute, value) -> attributes.put(attribute, new AttributeInstance(attribute, value)));
        }
        this.health = m_21233_();
        this.f_19850_ = true;
    }

    @Override
    protected void m_8097_() {
    }

    // ---- attributes and health ----

    public AttributeInstance m_21051_(Attribute attribute) {
        // Unlike Minecraft, where an attribute missing from the type's supplier gives a null
        // instance, this stub adds one at the attribute's default value.
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a, a.defaultValue()));
    }

    public double m_21133_(Attribute attribute) {
        return m_21051_(attribute).value();
    }

    public float m_21223_() {
        return health;
    }

    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(m_21233_(), health));
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && health > 0.0F;
    }

    @Override
    public boolean m_6087_() {
        return !m_213877_();
    }

    @Override
    public boolean m_6094_() {
        return m_6084_() && !m_5833_();
    }

    // ---- damage ----

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || m_213877_() || health <= 0.0F) {
            return false;
        }
        float dealt = amount;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            dealt = amount - lastHurt;
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            f_20916_ = 10;
        }
        if (source.m_7639_() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            lastHurtByMobTimestamp = f_19797_;
        }
        Entity attacker = source.m_7639_();
        if (attacker != null && attacker != this) {
            double dx = attacker.m_20185_() - m_20185_();
            double dz = attacker.m_20189_() - m_20189_();
            if (dx * dx + dz * dz < 1.0E-4) {
                dx = (f_19796_.m_188500_() - f_19796_.m_188500_()) * 0.01;
                dz = (f_19796_.m_188500_() - f_19796_.m_188500_()) * 0.01;
            }
            m_147240_(0.4, dx, dz);
            f_19864_ = true;
        }
        // Only LivingHurtEvent is posted here; Forge's LivingAttackEvent and LivingDamageEvent are
        // not. Absorption hearts and enchantment protection, which Minecraft also applies, are
        // skipped.
        LivingHurtEvent event = new LivingHurtEvent(this, source, dealt);
        dealt = MinecraftForge.EVENT_BUS.post(event) ? 0.0F : event.getAmount();
        if (dealt > 0.0F && !source.bypassesArmor()) {
            hurtArmor(source, dealt);
            double armor = m_21133_(Attributes.f_22284_);
            double toughness = m_21133_(Attributes.f_22285_);
            double effective = Math.max(armor * 0.2, Math.min(20.0, armor - dealt / (2.0 + toughness / 4.0)));
            dealt *= (float) (1.0 - effective / 25.0);
            MobEffectInstance resistance = m_21124_(MobEffects.f_19606_);
            if (resistance != null) {
                dealt *= Math.max(0.0F, 1.0F - (resistance.m_19564_() + 1) * 0.2F);
            }
        }
        if (dealt > 0.0F) {
            m_21153_(health - dealt);
        }
        if (health <= 0.0F) {
            m_6667_(source);
        }
        return true;
    }

    /** Host side: the worn armor's wear from a hit it absorbs; only players' armor wears. */
    protected void hurtArmor(DamageSource source, float damage) {
    }

    /** Death: Forge's LivingDeathEvent first (cancelling it keeps the entity from dying); the body is removed 20 ticks later. */
    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        // Only the flag is set: unlike Minecraft, no loot is dropped, no kill is credited and no
        // death message is sent.
        if (!m_213877_() && !dead) {
            dead = true;
        }
    }

    /** Host side: tickCount when lastHurtByMob last hit. */
    public int lastHurtByMobTimestamp;

    /** Host side: the last living entity that hurt this one. */
    public LivingEntity lastHurtByMob() {
        return lastHurtByMob;
    }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        LivingFallEvent event = new LivingFallEvent(this, fallDistance, multiplier);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return false;
        }
        MobEffectInstance jump = m_21124_(MobEffects.f_19603_);
        float reduction = jump == null ? 0.0F : (byte) jump.m_19564_() + 1;
        int damage = (int) Math.ceil((event.getDistance() - 3.0F - reduction) * event.getDamageMultiplier());
        if (damage > 0) {
            m_6469_(source, damage);
            return true;
        }
        return false;
    }

    /**
     * Forge's LivingKnockBackEvent, which the real class posts here, is not posted in this stub.
     */
    public void m_147240_(double strength, double x, double z) {
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        if (strength <= 0.0) {
            return;
        }
        f_19812_ = true;
        Vec3 motion = m_20184_();
        Vec3 push = new Vec3(x, 0.0, z).m_82541_().m_82490_(strength);
        m_20334_(motion.f_82479_ / 2.0 - push.f_82479_, m_20096_() ? Math.min(0.4, motion.f_82480_ / 2.0 + strength) : motion.f_82480_,
                motion.f_82481_ / 2.0 - push.f_82481_);
    }

    protected void m_7324_(Entity other) {
        other.m_7334_(this);
    }

    /**
     * This gives null in the stub, where Minecraft gives the generic hurt sound; the death sound
     * below is likewise null.
     */
    protected SoundEvent m_7975_(DamageSource source) {
        return null;
    }

    protected SoundEvent m_5592_() {
        return null;
    }

    public boolean m_5803_() {
        return false;
    }

    // ---- effects ----

    public boolean m_7292_(MobEffectInstance effect) {
        return m_147207_(effect, null);
    }

    /** Adds the effect from the source (a thrown potion, a cloud... or null): posts Added, then stores it. */
    public boolean m_147207_(MobEffectInstance effect, Entity source) {
        if (!m_7301_(effect)) {
            return false;
        }
        MobEffectInstance existing = activeEffects.get(effect.m_19544_());
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, effect, source));
        if (existing == null) {
            activeEffects.put(effect.m_19544_(), effect);
            return true;
        }
        return existing.mergeFrom(effect);
    }

    /**
     * This is always true here. Minecraft refuses poison and regeneration on undead mobs, and
     * Forge posts MobEffectEvent.Applicable; this stub does neither.
     */
    public boolean m_7301_(MobEffectInstance effect) {
        return true;
    }

    /**
     * No MobEffectEvent.Remove is posted, unlike Forge, so a listener can't keep the effect.
     */
    public boolean m_21195_(MobEffect effect) {
        return activeEffects.remove(effect) != null;
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return activeEffects.get(effect);
    }

    /** Host side: the effects now active. */
    public Map<MobEffect, MobEffectInstance> activeEffects() {
        return activeEffects;
    }

    // ---- equipment ----

    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    /**
     * The body is empty here; in Minecraft this starts the arm-swing animation.
     */
    public void m_6674_(InteractionHand hand) {
    }

    // ---- rotation and sight ----

    @Override
    public void m_5618_(float yBodyRot) {
        f_20883_ = yBodyRot;
    }

    @Override
    public void m_5616_(float yHeadRot) {
        f_20885_ = yHeadRot;
    }

    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) {
            return false;
        }
        Vec3 from = m_146892_();
        Vec3 to = other.m_146892_();
        if (from.m_82557_(to) > 128.0 * 128.0) {
            return false;
        }
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_()
                == HitResult.Type.MISS;
    }

    // ---- ticking and movement ----

    @Override
    public void m_8119_() {
        // Forge's tick returns early when LivingTickEvent is cancelled; this stub ignores the
        // result and ticks anyway.
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this));
        super.m_8119_();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        if (f_20916_ > 0) {
            f_20916_--;
        }
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (!m_9236_().f_46443_) {
            List<MobEffect> expired = new ArrayList<>();
            for (MobEffectInstance effect : new ArrayList<>(activeEffects.values())) {
                if (!effect.tickDown()) {
                    expired.add(effect.m_19544_());
                }
            }
            expired.forEach(activeEffects::remove);
        }
        if (health <= 0.0F) {
            deathTime++;
            if (deathTime >= 20 && !m_9236_().f_46443_ && !m_213877_() && !(this instanceof net.minecraft.world.entity.player.Player)) {
                m_142687_(RemovalReason.KILLED);
            }
        }
        m_8107_();
        tickBodyRotation();
        positionPassengers();
    }

    void tickBodyRotation() {
        f_20883_ = f_20885_ = m_146908_();
    }

    void serverAiStep() {
    }

    boolean effectiveAi() {
        return true;
    }

    public void m_8107_() {
        Vec3 motion = m_20184_();
        m_20334_(Math.abs(motion.f_82479_) < 0.003 ? 0.0 : motion.f_82479_, Math.abs(motion.f_82480_) < 0.003 ? 0.0 : motion.f_82480_,
                Math.abs(motion.f_82481_) < 0.003 ? 0.0 : motion.f_82481_);
        if (health <= 0.0F) {
            f_20902_ = 0.0F;
            jumping = false;
        } else if (!m_9236_().f_46443_) {
            serverAiStep();
        }
        if (m_20159_() || !effectiveAi()) {
            if (m_20159_()) {
                m_20256_(Vec3.f_82478_);
            }
            return;
        }
        if ((jumping || (f_19862_ && f_20902_ > 0.0F)) && m_20096_()) {
            MobEffectInstance jump = m_21124_(MobEffects.f_19603_);
            double boost = jump == null ? 0.0 : ((byte) jump.m_19564_() + 1) * 0.1;
            m_20334_(m_20184_().f_82479_, 0.42 + boost, m_20184_().f_82481_);
            f_19812_ = true;
        }
        jumping = false;
        m_7023_(new Vec3(0.0, 0.0, f_20902_));
        for (Entity other : m_9236_().m_6443_(Entity.class, m_20191_(), e -> e != this && e.m_6094_())) {
            m_7324_(other);
        }
    }

    /** Walks by the input (forward in z) at the current speed, then falls and slows down by friction. */
    public void m_7023_(Vec3 input) {
        // Ground friction is fixed at 0.6, where Minecraft takes the friction of the block
        // underneath, so ice doesn't slide here. Water and lava movement is also absent.
        float slip = m_20096_() ? 0.6F * 0.91F : 0.91F;
        float speed = m_20096_() ? walkSpeed() * (0.21600002F / (slip * slip * slip)) : 0.02F;
        double length = input.m_82556_();
        if (length > 1.0E-7) {
            Vec3 scaled = (length > 1.0 ? input.m_82541_() : input).m_82490_(speed);
            double sin = Math.sin(Math.toRadians(m_146908_()));
            double cos = Math.cos(Math.toRadians(m_146908_()));
            m_20256_(m_20184_().m_82520_(scaled.f_82479_ * cos - scaled.f_82481_ * sin, scaled.f_82480_,
                    scaled.f_82481_ * cos + scaled.f_82479_ * sin));
        }
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 motion = m_20184_();
        double vy = m_20068_() ? motion.f_82480_ : motion.f_82480_ - 0.08;
        m_20334_(motion.f_82479_ * slip, vy * 0.98, motion.f_82481_ * slip);
    }

    private float walkSpeed() {
        float speed = aiSpeed;
        MobEffectInstance fast = m_21124_(MobEffects.f_19596_);
        MobEffectInstance slow = m_21124_(MobEffects.f_19597_);
        if (fast != null) {
            speed *= 1.0F + 0.2F * (fast.m_19564_() + 1);
        }
        if (slow != null) {
            speed *= Math.max(0.0F, 1.0F - 0.15F * (slow.m_19564_() + 1));
        }
        return speed;
    }

    // ---- save / load ----

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", health);
        tag.m_128405_("HurtTime", f_20916_);
        tag.m_128405_("DeathTime", deathTime);
        // Minecraft writes Attributes as a list of entries holding the registry name and base
        // value, and it also saves ActiveEffects. This stub writes a compound keyed by description
        // id, with clamped values and no effects.
        CompoundTag bases = new CompoundTag();
        attributes.forEach((attribute, instance) -> bases.m_128347_(attribute.toString(), instance.value()));
        tag.m_128365_("Attributes", bases);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        CompoundTag bases = tag.m_128469_("Attributes");
        for (Attribute attribute : new Attribute[]{Attributes.f_22276_, Attributes.f_22277_, Attributes.f_22278_, Attributes.f_22279_,
                Attributes.f_22281_, Attributes.f_22282_, Attributes.f_22284_, Attributes.f_22285_}) {
            if (bases.m_128441_(attribute.toString())) {
                m_21051_(attribute).m_22100_(bases.m_128459_(attribute.toString()));
            }
        }
        if (tag.m_128441_("Health")) {
            m_21153_(tag.m_128457_("Health"));
        }
        f_20916_ = tag.m_128451_("HurtTime");
        deathTime = tag.m_128451_("DeathTime");
    }
}
