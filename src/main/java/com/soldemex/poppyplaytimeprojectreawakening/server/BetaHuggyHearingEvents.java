/*
 * Turns server-side sounds and some vanilla game events into hearing cues for nearby
 * BetaHuggyEntity instances. Both handlers run at lowest priority, drop client worlds, cancelled
 * events and noise coming from a BetaHuggyEntity, pick a source position and a volume, and pass
 * them to dispatch. dispatch keeps a budget per level in a weak map, so a level handles at most 16
 * cues per game tick, and each cue reaches at most 8 entities inside a box reaching 64 blocks each
 * way from the source.
 */
package com.soldemex.poppyplaytimeprojectreawakening.server;

import com.soldemex.poppyplaytimeprojectreawakening.entity.BetaHuggyEntity;

import java.util.WeakHashMap;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.PlayLevelSoundEvent;
import net.minecraftforge.event.VanillaGameEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "poppyplaytimenew")
public final class BetaHuggyHearingEvents {
    private static final int MAX_SOUNDS_PER_TICK = 16;
    private static final int MAX_LISTENERS = 8;
    private static final double MAX_EVENT_RANGE = 64.0;
    /**
     * Squared 0.5 blocks (0.25), compared against a squared distance so a listener whose eye is at
     * the source is skipped without taking a square root.
     */
    private static final double MIN_LISTENER_DISTANCE_SQR = 0.5 * 0.5;
    /**
     * Weak keys let a level that is no longer referenced elsewhere drop out of the map without
     * explicit cleanup.
     */
    private static final WeakHashMap<Level, Budget> BUDGETS = new WeakHashMap<>();

    /**
     * tick holds the game time the counter was last reset for; starting at Long.MIN_VALUE makes
     * the first call for a level always reset it.
     */
    private static final class Budget {
        long tick = Long.MIN_VALUE;
        int sounds;
    }

    private BetaHuggyHearingEvents() {
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void sound(PlayLevelSoundEvent event) {
        Level world = event.getLevel();
        // A volume of zero or less counts as inaudible, so nothing is dispatched.
        if (world.f_46443_ || event.isCanceled() || event.getSound() == null
                || event.getNewVolume() <= 0.0F) {
            return;
        }

        SoundSource type = event.getSource();
        // Only these four sound categories are heard; all other categories are ignored.
        if (type != SoundSource.PLAYERS && type != SoundSource.BLOCKS &&
                type != SoundSource.HOSTILE && type != SoundSource.NEUTRAL) {
            return;
        }

        Vec3 source;
        if (event instanceof PlayLevelSoundEvent.AtPosition atPosition) {
            source = atPosition.getPosition();
        } else if (event instanceof PlayLevelSoundEvent.AtEntity atEntity) {
            // Sounds attached to a BetaHuggyEntity are skipped so it does not react to its own
            // noise.
            if (atEntity.getEntity() instanceof BetaHuggyEntity) {
                return;
            }
            source = atEntity.getEntity().m_20182_();
        } else {
            return;
        }

        dispatch(world, source, event.getNewVolume());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void cue(VanillaGameEvent event) {
        if (event.isCanceled() || event.getLevel().f_46443_ ||
                event.getCause() instanceof BetaHuggyEntity) {
            return;
        }

        GameEvent type = event.getVanillaEvent();
        double volume;
        if (type == GameEvent.f_157785_) {
            // Steps give 0.9 when the cause is sprinting and 0.35 otherwise, including when the
            // cause is null.
            volume = event.getCause() != null && event.getCause().m_20142_() ? 0.9 : 0.35;
        } else if (type == GameEvent.f_157770_ || type == GameEvent.f_223706_) {
            volume = 0.8;
        } else if (type == GameEvent.f_157794_ || type == GameEvent.f_157797_ ||
                type == GameEvent.f_157777_) {
            volume = 1.0;
        } else {
            return;
        }

        dispatch(event.getLevel(), event.getEventPosition(), volume);
    }

    private static void dispatch(Level world, Vec3 source, double volume) {
        // One check on the sum covers all three coordinates: a NaN or infinite coordinate makes
        // the sum non-finite.
        if (!Double.isFinite(source.f_82479_ + source.f_82480_ + source.f_82481_) ||
                !Double.isFinite(volume)) {
            return;
        }
        Budget budget = BUDGETS.computeIfAbsent(world, unused -> new Budget());
        // On a new game tick the counter restarts; for example, 16 cues at time 100 exhaust that
        // tick, and the first cue at time 101 resets the count to 0.
        if (budget.tick != world.m_46467_()) {
            budget.tick = world.m_46467_();
            budget.sounds = 0;
        }
        // Post-increment lets counts 0 to 15 through, so the 17th cue in a tick returns here; a
        // cue uses budget even when no listener is found.
        if (budget.sounds++ >= MAX_SOUNDS_PER_TICK) {
            return;
        }

        int listeners = 0;
        for (BetaHuggyEntity beta : world.m_45976_(BetaHuggyEntity.class,
                new AABB(source, source).m_82400_(MAX_EVENT_RANGE))) {
            // The slot is counted before the distance check, so an entity too close to the source
            // still uses one of the 8 slots.
            if (listeners++ >= MAX_LISTENERS) {
                break;
            }
            if (beta.physicsEyePosition().m_82557_(source) > MIN_LISTENER_DISTANCE_SQR) {
                // Volume is capped at 4.0 before it reaches the entity.
                beta.hearPhysicsSound(source, Math.min(4.0, volume));
            }
        }
    }
}
