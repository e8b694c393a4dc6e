// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final String id;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, String id) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.id = id;
    }

    public T m_20615_(Level level) {
        return factory.m_20721_(this, level);
    }

    /** Spawn-egg spawn: creates the entity at the bottom centre of the block with a random yaw, finishes a mob's spawn and
     *  adds it to the level; null if it could not be made or added. */
    public T m_20592_(ServerLevel level, ItemStack stack, Player player, BlockPos pos, MobSpawnType reason,
                      boolean offsetY, boolean offsetYMore) {
        T entity = m_20615_(level);
        if (entity == null) {
            return null;
        }
        float yaw = net.minecraft.util.Mth.m_14177_(level.f_46441_.m_188501_() * 360.0F);
        entity.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yaw, 0.0F);
        if (entity instanceof Mob mob) {
            mob.f_20885_ = mob.m_146908_();
            mob.f_20883_ = mob.m_146908_();
            mob.m_6518_(level, level.m_6436_(pos), reason, null, null);
        }
        return level.m_7967_(entity) ? entity : null;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    /** Host side: the id given to build(), e.g. "poppyplaytimenew:huggy_wuggy". */
    public String id() {
        return id;
    }

    @Override
    public String toString() {
        return "EntityType[" + id + "]";
    }

    /** Makes an entity of the type. The type parameter is raw here (and build() infers its result) so that the mod's
     *  constructor references to entities with several constructors resolve without a type witness. */
    @SuppressWarnings("rawtypes")
    public interface EntityFactory<T extends Entity> { T m_20721_(EntityType type, Level level); }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> m_20702_(int range) {
            return this;
        }

        public Builder<T> m_20717_(int interval) {
            return this;
        }

        @SuppressWarnings("unchecked")
        public <U extends T> EntityType<U> m_20712_(String id) {
            return (EntityType<U>) new EntityType<>(factory, category, width, height, id);
        }
    }
}
