// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public abstract class MobEffectEvent extends LivingEvent {
    private final MobEffectInstance effectInstance;

    protected MobEffectEvent(LivingEntity living, MobEffectInstance effectInstance) {
        super(living);
        this.effectInstance = effectInstance;
    }

    public MobEffectInstance getEffectInstance() {
        return effectInstance;
    }

    /** Fired when an effect is applied; the effect source is the entity that caused it (a thrown potion, a cloud...) or null. */
    public static class Added extends MobEffectEvent {
        private final Entity source;

        public Added(LivingEntity living, MobEffectInstance newEffect, Entity source) {
            super(living, newEffect);
            this.source = source;
        }

        public Entity getEffectSource() {
            return source;
        }
    }
}
