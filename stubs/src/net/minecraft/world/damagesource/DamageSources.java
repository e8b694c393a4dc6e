// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Builds sources from plain type names and fixed armor flags, unlike the game's registered damage
 * types.
 */
public class DamageSources {
    public DamageSource m_269104_(Entity directEntity, Entity causingEntity) {
        return new DamageSource("indirectMagic", directEntity, causingEntity, true);
    }

    public DamageSource m_269333_(LivingEntity mob) {
        return new DamageSource("mob", mob, mob, false);
    }

    public DamageSource m_269299_(Entity projectile, LivingEntity owner) {
        return new DamageSource("mobProjectile", projectile, owner, false);
    }

    public DamageSource m_269390_(Entity projectile, Entity owner) {
        return new DamageSource("thrown", projectile, owner, false);
    }

    public DamageSource m_287172_() {
        return new DamageSource("genericKill", null, null, true);
    }
}
