// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraftforge.event;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public abstract class PlayLevelSoundEvent extends Event {
    private final Level level;
    private final SoundEvent sound;
    private final SoundSource source;
    /**
     * This field is final with no setter here, so the volume cannot change; Forge's event has
     * setNewVolume, pitch accessors and getOriginalVolume.
     */
    private final float newVolume;

    protected PlayLevelSoundEvent(Level level, SoundEvent sound, SoundSource source, float volume) {
        this.level = level;
        this.sound = sound;
        this.source = source;
        this.newVolume = volume;
    }

    public Level getLevel() {
        return level;
    }

    public SoundEvent getSound() {
        return sound;
    }

    public SoundSource getSource() {
        return source;
    }

    public float getNewVolume() {
        return newVolume;
    }

    public static class AtPosition extends PlayLevelSoundEvent {
        private final Vec3 position;

        public AtPosition(Level level, Vec3 position, SoundEvent sound, SoundSource source, float volume) {
            super(level, sound, source, volume);
            this.position = position;
        }

        public Vec3 getPosition() {
            return position;
        }
    }

    public static class AtEntity extends PlayLevelSoundEvent {
        private final Entity entity;

        public AtEntity(Entity entity, SoundEvent sound, SoundSource source, float volume) {
            super(entity.m_9236_(), sound, source, volume);
            this.entity = entity;
        }

        public Entity getEntity() {
            return entity;
        }
    }
}
