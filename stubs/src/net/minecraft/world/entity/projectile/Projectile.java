// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

/** Something thrown or shot: keeps its owner and dispatches hits (after Forge's ProjectileImpactEvent). */
public abstract class Projectile extends net.minecraft.world.entity.Entity {
    private Entity owner;
    private UUID ownerUuid;
    /** Until the projectile has left its owner's box, the owner can't be hit. */
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void m_5602_(Entity owner) {
        this.owner = owner;
        this.ownerUuid = owner == null ? null : owner.m_20148_();
    }

    public Entity m_19749_() {
        if (owner == null && ownerUuid != null && m_9236_() instanceof ServerLevel serverLevel) {
            owner = serverLevel.m_8791_(ownerUuid);
        }
        return owner;
    }

    /**
     * Host side: one tick of flight by the motion, hitting the first block or entity on the way (the owner only once
     * the projectile has left it), then slowing and falling by gravity.
     */
    protected void fly(float gravity) {
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(m_20184_());
        HitResult hit = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() != HitResult.Type.MISS) {
            to = hit.m_82450_();
        }
        Entity owner = m_19749_();
        AABB swept = m_20191_().m_82369_(m_20184_()).m_82400_(1.0);
        leftOwner |= owner == null || !owner.m_20191_().m_82381_(swept);
        EntityHitResult entityHit = ProjectileUtil.m_150175_(m_9236_(), this, from, to, swept,
                e -> (leftOwner || e != owner) && e.m_6087_() && !e.m_5833_(), (float) from.m_82557_(to));
        if (entityHit != null) {
            hit = entityHit;
        }
        impact(hit);
        if (m_213877_()) {
            return;
        }
        Vec3 motion = m_20184_();
        Vec3 next = m_20182_().m_82549_(motion);
        m_20256_(motion.m_82490_(0.99).m_82520_(0.0, -gravity, 0.0));
        m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
    }

    /** Host side: posts the impact event and, unless a listener skipped the hit, lets the projectile react to it. */
    protected void impact(HitResult hit) {
        if (hit.m_6662_() == HitResult.Type.MISS) {
            return;
        }
        ProjectileImpactEvent event = new ProjectileImpactEvent(this, hit);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getImpactResult() == ProjectileImpactEvent.ImpactResult.SKIP_ENTITY && hit instanceof EntityHitResult) {
            return;
        }
        if (hit instanceof EntityHitResult entityHit) {
            m_5790_(entityHit);
        } else if (hit instanceof BlockHitResult blockHit) {
            m_8060_(blockHit);
        }
    }

    protected void m_5790_(EntityHitResult hit) {
    }

    protected void m_8060_(BlockHitResult hit) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerUuid != null) {
            tag.m_128362_("Owner", ownerUuid);
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) {
            ownerUuid = tag.m_128342_("Owner");
            owner = null;
        }
    }
}
