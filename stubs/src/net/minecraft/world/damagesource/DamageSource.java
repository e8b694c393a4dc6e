// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String type;
    private final Entity directEntity;
    private final Entity causingEntity;
    private final boolean bypassesArmor;

    /** Host side: a damage of the given type, dealt directly by one entity on behalf of another (either may be null). */
    public DamageSource(String type, Entity directEntity, Entity causingEntity, boolean bypassesArmor) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.bypassesArmor = bypassesArmor;
    }

    /** The entity responsible (the shooter of a projectile). */
    public Entity m_7639_() {
        return causingEntity;
    }

    /** The entity that hit (the projectile itself). */
    public Entity m_7640_() {
        return directEntity;
    }

    public String type() {
        return type;
    }

    public boolean bypassesArmor() {
        return bypassesArmor;
    }

    @Override
    public String toString() {
        return "DamageSource[" + type + "]";
    }
}
