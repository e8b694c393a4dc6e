// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.entity.PartEntity;

/** Position, motion, box, rotation, riding, removal, persistent data and save/load of every entity. */
public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    /**
     * Every entity shares this one static DamageSources, whereas the game takes it from the
     * entity's level.
     */
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData f_19804_;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private float yRot;
    private float xRot;
    public float f_19859_;
    public float f_19860_;
    public double f_19790_;
    public double f_19791_;
    public double f_19792_;
    public float f_19867_;
    public float f_19787_;
    public boolean f_19794_;
    public boolean f_19850_;
    public boolean f_19862_;
    public boolean f_19864_;
    public boolean f_19812_;
    public float f_19789_;
    public int f_19797_;
    private boolean onGround;
    private boolean noGravity;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private int remainingFireTicks;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private Component customName;
    private boolean customNameVisible;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
        m_6034_(0.0, 0.0, 0.0);
    }

    protected abstract void m_8097_();

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    public EntityType<?> getType() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    public int m_19879_() {
        return id;
    }

    public void m_20234_(int id) {
        this.id = id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    public RandomSource m_217043_() {
        return f_19796_;
    }

    public Component m_7755_() {
        return m_5446_();
    }

    public DamageSources m_269291_() {
        return DAMAGE_SOURCES;
    }

    // ---- position, box, rotation ----

    public Vec3 m_20182_() {
        return position;
    }

    public double m_20185_() {
        return position.f_82479_;
    }

    public double m_20186_() {
        return position.f_82480_;
    }

    public double m_20189_() {
        return position.f_82481_;
    }

    public double m_20227_(double scale) {
        return position.f_82480_ + m_20206_() * scale;
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(position.f_82479_, position.f_82480_, position.f_82481_);
    }

    public Vec3 m_20318_(float partialTick) {
        return new Vec3(Mth.m_14139_(partialTick, f_19790_, m_20185_()), Mth.m_14139_(partialTick, f_19791_, m_20186_()),
                Mth.m_14139_(partialTick, f_19792_, m_20189_()));
    }

    public void m_6034_(double x, double y, double z) {
        position = new Vec3(x, y, z);
        float halfWidth = m_20205_() / 2.0F;
        bb = new AABB(x - halfWidth, y, z - halfWidth, x + halfWidth, y + m_20206_(), z + halfWidth);
    }

    public void m_146884_(Vec3 pos) {
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    /** Places the entity and its previous position (no interpolation from the old spot). */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        f_19790_ = x;
        f_19791_ = y;
        f_19792_ = z;
        m_146922_(yRot);
        m_146926_(xRot);
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    public void m_19890_(double x, double y, double z, float yRot, float xRot) {
        m_7678_(x, y, z, yRot, xRot);
    }

    public void m_6021_(double x, double y, double z) {
        m_7678_(x, y, z, yRot, xRot);
    }

    public AABB m_20191_() {
        return bb;
    }

    public void m_20011_(AABB box) {
        bb = box;
    }

    public AABB m_6921_() {
        return bb;
    }

    public float m_20205_() {
        return type == null ? 0.0F : type.width();
    }

    public float m_20206_() {
        return type == null ? 0.0F : type.height();
    }

    public float m_20192_() {
        return m_20206_() * 0.85F;
    }

    public Vec3 m_146892_() {
        return position.m_82520_(0.0, m_20192_(), 0.0);
    }

    public Vec3 m_20299_(float partialTick) {
        return m_20318_(partialTick).m_82520_(0.0, m_20192_(), 0.0);
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yRot) {
        if (Float.isFinite(yRot)) {
            this.yRot = yRot;
        }
    }

    public void m_146926_(float xRot) {
        if (Float.isFinite(xRot)) {
            this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot));
        }
    }

    public void m_5618_(float yBodyRot) {
    }

    public void m_5616_(float yHeadRot) {
    }

    public Vec3 m_20252_(float partialTick) {
        // The partial tick is ignored and the current rotation is used, unlike the game, which
        // interpolates pitch and yaw from the previous tick for values below 1.
        return Vec3.m_82498_(xRot, yRot);
    }

    public Vec3 m_20154_() {
        return m_20252_(1.0F);
    }

    public Vec2 m_20155_() {
        return new Vec2(xRot, yRot);
    }

    /** The up direction of the view: the look vector of a pitch 90 degrees higher. */
    public Vec3 m_20289_(float partialTick) {
        // The partial tick is ignored here too, where the game interpolates the rotation first.
        return Vec3.m_82498_(xRot - 90.0F, yRot);
    }

    public Direction m_6350_() {
        Direction[] byYaw = {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST};
        return byYaw[Mth.m_14107_(yRot / 90.0F + 0.5) & 3];
    }

    public double m_20280_(Entity other) {
        return position.m_82557_(other.position);
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    public double m_20238_(Vec3 point) {
        return position.m_82557_(point);
    }

    // ---- motion ----

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    public void m_5997_(double x, double y, double z) {
        deltaMovement = deltaMovement.m_82520_(x, y, z);
        f_19812_ = true;
    }

    public void m_7334_(Entity other) {
        // Unlike the game, nothing checks for both entities riding the same vehicle, for noPhysics
        // on either side, or for an entity carrying passengers.
        double dx = other.m_20185_() - m_20185_();
        double dz = other.m_20189_() - m_20189_();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max >= 0.01) {
            double d = Math.sqrt(max);
            dx = dx / d * Math.min(1.0, 1.0 / d) * 0.05;
            dz = dz / d * Math.min(1.0, 1.0 / d) * 0.05;
            if (m_6094_()) {
                m_5997_(-dx, 0.0, -dz);
            }
            if (other.m_6094_()) {
                other.m_5997_(dx, 0.0, dz);
            }
        }
    }

    public boolean m_6094_() {
        return false;
    }

    public boolean m_6087_() {
        return false;
    }

    public boolean m_20096_() {
        return onGround;
    }

    public void m_6853_(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean m_20068_() {
        return noGravity;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean m_20072_() {
        // Any non-empty fluid in the block at the feet counts, lava included, while the game
        // reports only water.
        return !level.m_6425_(m_20183_()).m_76178_();
    }

    public boolean m_20071_() {
        // Only the water check, where the game also counts rain and bubble columns.
        return m_20072_();
    }

    /** Moves by the given offset, stopped by the collision boxes of blocks; updates ground, collisions and fall distance. */
    public void m_6478_(MoverType type, Vec3 movement) {
        if (f_19794_) {
            m_6034_(m_20185_() + movement.f_82479_, m_20186_() + movement.f_82480_, m_20189_() + movement.f_82481_);
            return;
        }
        // Unlike the game, the mover type is ignored, there is no step-up onto blocks, and X is
        // always resolved before Z instead of the larger horizontal component first.
        AABB box = bb;
        List<AABB> obstacles = new ArrayList<>();
        for (VoxelShape shape : level.m_186434_(this, box.m_82369_(movement))) {
            obstacles.addAll(shape.m_83299_());
        }
        double dy = movement.f_82480_;
        for (AABB o : obstacles) {
            dy = clip(dy, o.f_82289_, o.f_82292_, box.f_82289_, box.f_82292_, overlaps(o.f_82288_, o.f_82291_, box.f_82288_, box.f_82291_)
                    && overlaps(o.f_82290_, o.f_82293_, box.f_82290_, box.f_82293_));
        }
        box = box.m_82386_(0.0, dy, 0.0);
        double dx = movement.f_82479_;
        for (AABB o : obstacles) {
            dx = clip(dx, o.f_82288_, o.f_82291_, box.f_82288_, box.f_82291_, overlaps(o.f_82289_, o.f_82292_, box.f_82289_, box.f_82292_)
                    && overlaps(o.f_82290_, o.f_82293_, box.f_82290_, box.f_82293_));
        }
        box = box.m_82386_(dx, 0.0, 0.0);
        double dz = movement.f_82481_;
        for (AABB o : obstacles) {
            dz = clip(dz, o.f_82290_, o.f_82293_, box.f_82290_, box.f_82293_, overlaps(o.f_82288_, o.f_82291_, box.f_82288_, box.f_82291_)
                    && overlaps(o.f_82289_, o.f_82292_, box.f_82289_, box.f_82292_));
        }
        boolean hitX = dx != movement.f_82479_;
        boolean hitY = dy != movement.f_82480_;
        boolean hitZ = dz != movement.f_82481_;
        m_6034_(m_20185_() + dx, m_20186_() + dy, m_20189_() + dz);
        f_19862_ = hitX || hitZ;
        onGround = hitY && movement.f_82480_ < 0.0;
        deltaMovement = new Vec3(hitX ? 0.0 : deltaMovement.f_82479_, hitY ? 0.0 : deltaMovement.f_82480_, hitZ ? 0.0 : deltaMovement.f_82481_);
        f_19787_ += (float) Math.sqrt(dx * dx + dz * dz) * 0.6F;
        BlockPos below = BlockPos.m_274561_(m_20185_(), m_20186_() - 0.2, m_20189_());
        BlockState belowState = level.m_8055_(below);
        if (onGround) {
            if (f_19789_ > 0.0F) {
                belowState.m_60734_().m_142072_(level, belowState, below, this, f_19789_);
            }
            f_19789_ = 0.0F;
            belowState.m_60734_().m_141947_(level, below, belowState, this);
        } else if (dy < 0.0) {
            f_19789_ -= (float) dy;
        }
        checkInsideBlocks();
    }

    private static boolean overlaps(double oMin, double oMax, double min, double max) {
        return oMax > min + 1.0E-7 && oMin < max - 1.0E-7;
    }

    /** Shortens a move along one axis so the box stops at an obstacle that lies ahead of it on that axis. */
    private static double clip(double delta, double oMin, double oMax, double min, double max, boolean inLane) {
        if (!inLane) {
            return delta;
        }
        if (delta > 0.0 && oMin >= max - 1.0E-7) {
            return Math.min(delta, oMin - max);
        }
        if (delta < 0.0 && oMax <= min + 1.0E-7) {
            return Math.max(delta, oMax - min);
        }
        return delta;
    }

    private void checkInsideBlocks() {
        AABB box = bb.m_82400_(-1.0E-7);
        BlockPos from = BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_);
        BlockPos to = BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_);
        for (BlockPos pos : BlockPos.m_121940_(from, to)) {
            BlockState state = level.m_8055_(pos);
            if (!state.m_60795_()) {
                state.m_60734_().m_7892_(state, level, pos.m_7949_(), this);
            }
        }
    }

    // ---- state flags ----

    public boolean m_5833_() {
        return false;
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    /** Sneak key state, as the client reports it. */
    public void m_20260_(boolean down) {
        shiftKeyDown = down;
    }

    public boolean m_20162_() {
        return m_6144_();
    }

    public boolean m_6047_() {
        return m_6144_();
    }

    public boolean m_20142_() {
        return sprinting;
    }

    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean m_20145_() {
        // Always false, whereas the game reads the invisible flag from the synced data.
        return false;
    }

    public void m_20254_(int seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, seconds * 20);
    }

    /** Host side: ticks left burning. */
    public int fireTicks() {
        return remainingFireTicks;
    }

    public void m_6593_(Component name) {
        customName = name;
    }

    public void m_20340_(boolean visible) {
        customNameVisible = visible;
    }

    public Component m_5446_() {
        // Unlike the game, the name comes back without team formatting or hover text, and m_7755_
        // calls this method rather than the other way round.
        if (customName != null) {
            return customName;
        }
        String id = type == null ? "unknown" : type.id();
        return Component.m_237115_("entity." + id.replace(':', '.'));
    }

    public boolean m_7307_(Entity other) {
        // Always false, where the game compares the two entities' teams.
        return false;
    }

    public void m_213846_(Component message) {
    }

    public SoundSource m_5720_() {
        return SoundSource.NEUTRAL;
    }

    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, m_5720_(), volume, pitch);
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    public Packet<ClientGamePacketListener> m_5654_() {
        // Null here, while in the game this method is abstract and each entity class supplies its
        // spawn packet.
        return null;
    }

    // ---- Forge extras ----

    public boolean isMultipartEntity() {
        return false;
    }

    public PartEntity<?>[] getParts() {
        return null;
    }

    public boolean shouldRiderSit() {
        return true;
    }

    // ---- riding ----

    public List<Entity> m_20197_() {
        return List.copyOf(passengers);
    }

    public Entity m_20202_() {
        return vehicle;
    }

    public boolean m_20159_() {
        return vehicle != null;
    }

    protected boolean m_7310_(Entity passenger) {
        return passengers.isEmpty();
    }

    public boolean m_7998_(Entity vehicle, boolean force) {
        // The force flag is ignored: in the game force skips the canRide and m_7310_ checks, but
        // here m_7310_ always applies.
        if (vehicle == this.vehicle || vehicle == this || !vehicle.m_7310_(this)) {
            return false;
        }
        for (Entity e = vehicle; e != null; e = e.vehicle) {
            if (e.vehicle == this) {
                return false;
            }
        }
        if (m_20159_()) {
            m_8127_();
        }
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.m_19956_(this, Entity::m_6034_);
        return true;
    }

    public void m_8127_() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public void m_19956_(Entity passenger, MoveFunction moveFunction) {
        // A fixed offset of three quarters of the vehicle height, where the game adds the
        // overridable riding offsets of vehicle and passenger.
        moveFunction.m_20372_(passenger, m_20185_(), m_20186_() + m_20206_() * 0.75, m_20189_());
    }

    void positionPassengers() {
        for (Entity passenger : List.copyOf(passengers)) {
            m_19956_(passenger, Entity::m_6034_);
        }
    }

    // ---- removal ----

    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
        m_8127_();
        for (Entity passenger : List.copyOf(passengers)) {
            passenger.m_8127_();
        }
    }

    public boolean m_213877_() {
        return removalReason != null;
    }

    public boolean m_6084_() {
        return !m_213877_();
    }

    // ---- ticking ----

    public void m_8119_() {
        f_19790_ = m_20185_();
        f_19791_ = m_20186_();
        f_19792_ = m_20189_();
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19867_ = f_19787_;
        f_19797_++;
        // Burning only counts down here, where the game also deals fire damage each second and
        // puts the fire out in water.
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
        if (vehicle != null && vehicle.m_213877_()) {
            m_8127_();
        }
        if (!(this instanceof LivingEntity)) {
            positionPassengers();
        }
    }

    // ---- save / load ----

    public CompoundTag m_20240_(CompoundTag tag) {
        // Unlike the game, the custom name text is not saved, only its visibility, and neither are
        // Air, Silent, Glowing, Invulnerable or Tags.
        tag.m_128365_("Pos", doubles(m_20185_(), m_20186_(), m_20189_()));
        tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.m_128566_(yRot));
        rotation.add(FloatTag.m_128566_(xRot));
        tag.m_128365_("Rotation", rotation);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128362_("UUID", uuid);
        tag.m_128379_("CustomNameVisible", customNameVisible);
        if (persistentData != null) {
            tag.m_128365_("ForgeData", persistentData.m_6426_());
        }
        m_7380_(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", 6);
        ListTag motion = tag.m_128437_("Motion", 6);
        ListTag rotation = tag.m_128437_("Rotation", 5);
        // Unlike the game, a missing or short list keeps the current value instead of reading
        // zeros, and motion above 10 per axis and positions past the world limit are not reset or
        // clamped.
        if (motion.size() == 3) {
            m_20334_(motion.m_128772_(0), motion.m_128772_(1), motion.m_128772_(2));
        }
        if (pos.size() == 3) {
            m_7678_(pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2), rotation.size() == 2 ? rotation.m_128775_(0) : yRot,
                    rotation.size() == 2 ? rotation.m_128775_(1) : xRot);
        }
        f_19789_ = tag.m_128457_("FallDistance");
        onGround = tag.m_128471_("OnGround");
        noGravity = tag.m_128471_("NoGravity");
        remainingFireTicks = tag.m_128451_("Fire");
        if (tag.m_128403_("UUID")) {
            uuid = tag.m_128342_("UUID");
        }
        customNameVisible = tag.m_128471_("CustomNameVisible");
        if (tag.m_128441_("ForgeData")) {
            persistentData = tag.m_128469_("ForgeData");
        }
        m_7378_(tag);
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) {
            list.add(DoubleTag.m_128500_(v));
        }
        return list;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + " at " + position + "]";
    }

    public enum RemovalReason { KILLED, DISCARDED }

    @FunctionalInterface public interface MoveFunction { void m_20372_(Entity entity, double x, double y, double z); }
}
