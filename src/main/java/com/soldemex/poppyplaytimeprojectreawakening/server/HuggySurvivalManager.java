/*
 * Runs a server-side survival event in which one hunter entity pursues a single tracked player,
 * driven by static Forge event handlers that share a HuggySurvivalState loaded per level. At the
 * end of each server tick, onServerTick matches the state to the enabled game rule and runs a
 * start countdown. After the countdown, on every second tick it advances the respawn,
 * relocation-cooldown and level timers, picks a target, then spawns, steers, unsticks, relocates
 * or moves the hunter to another dimension. Death events use up player lives, raise the level when
 * the hunter dies, or end the event on a dragon kill. syncRuntime pushes each change to every
 * connected player.
 */
package com.soldemex.poppyplaytimeprojectreawakening.server;

import com.soldemex.poppyplaytimeprojectreawakening.entity.HuggyWuggyEntity;
import com.soldemex.poppyplaytimeprojectreawakening.network.ModNetwork;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModEntities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HuggySurvivalManager {
    /**
     * The heavy logic runs only on ticks where m_129921_ is even, so every timer handled there
     * drops by 2 per run; notices test exact values, so they rely on timers landing on even
     * numbers.
     */
    private static final int HEAVY_LOGIC_INTERVAL = 2;
    private static final int HUD_SYNC_INTERVAL = 20;
    /**
     * Spawn ring in blocks: findSpawnPositionNearPlayer draws a radius in [8, maxRadius], and
     * tryFindOpenSpawn rechecks the squared distance against 8² = 64 and maxRadius².
     */
    private static final int HUNTER_SPAWN_MIN_RADIUS = 8;
    private static final int HUNTER_SPAWN_MAX_RADIUS = 22;
    /**
     * Outer radius used only when the hunter is recreated in the target player's dimension.
     */
    private static final int CROSS_DIMENSION_SPAWN_MAX_RADIUS = 30;
    /**
     * 3 × 60 × 20 = 3600 ticks, counted down by 2 per heavy run, so about 1800 runs before a
     * cross-dimension transfer.
     */
    private static final int CROSS_DIMENSION_TRANSFER_TICKS = 3 * 60 * 20;
    /**
     * 55 × 20 = 1100 stuck ticks before path recovery is first requested.
     */
    private static final int STUCK_REPOSITION_TICKS = 55 * 20;
    /**
     * 90 × 20 = 1800 stuck ticks before a forced relocation, which is still gated by the
     * relocation cooldown.
     */
    private static final int EMERGENCY_REPOSITION_TICKS = 90 * 20;
    private static final int TARGET_WALK_RANGE = 30;
    /**
     * Squared distance, so the hunter counts as motionless when it moved less than 0.06 blocks
     * since the previous heavy run.
     */
    private static final double STUCK_MOVEMENT_THRESHOLD_SQR = 0.0036D;
    /**
     * Squared distances: beyond 420 blocks relocation is always wanted; beyond 196 blocks only
     * when hunterChunkMissing is true.
     */
    private static final double DISTANT_RELOCATE_DISTANCE_SQR = 420.0D * 420.0D;
    private static final double MISSING_CHUNK_RELOCATE_DISTANCE_SQR = 196.0D * 196.0D;

    /**
     * Private constructor, since every member is static.
     */
    private HuggySurvivalManager() {
    }

    /**
     * Order per call: rule check, lives entries, countdown, the heavy-tick gate, timers, target
     * choice, then hunter handling. Each early return skips the steps after it.
     */
    @SubscribeEvent
    public static void onServerTick(final TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so the body runs once per server tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        final MinecraftServer server = event.getServer();
        final ServerLevel overworld = server.m_129783_();
        if (overworld == null) {
            return;
        }

        // The state and every game rule here are read from the overworld, so this handler drives
        // one shared event for all dimensions.
        final HuggySurvivalState state = HuggySurvivalState.get(overworld);
        final boolean enabled = overworld.m_46469_().m_46207_(ModGameRules.HUGGY_SURVIVAL_ENABLED);
        // Enabling the rule starts the event and falls through on the same tick. Disabling it
        // stops the event and discards the hunter.
        if (enabled && !state.isActive()) {
            startEvent(overworld, state);
        } else if (!enabled && state.isActive()) {
            stopEvent(server, state, true);
            return;
        }

        if (!state.isActive()) {
            return;
        }

        // Runs each tick so players who join mid-event get a lives entry before any lookup reads
        // them.
        ensurePlayerLives(server, state);

        // While the countdown runs, only it advances, one tick per call, and everything below is
        // skipped.
        if (state.isCountdownActive()) {
            final int countdown = state.getCountdownTicks() - 1;
            state.setCountdownTicks(countdown);
            // Announces every 5 seconds, then each of the last 5. For example, 300 announces 15,
            // 120 is skipped because it is neither a multiple of 100 nor ≤ 100, and 100, 80, 60,
            // 40 and 20 announce 5 to 1. Zero is excluded.
            if (countdown > 0 && countdown % 20 == 0 && (countdown % (5 * 20) == 0 || countdown <= 5 * 20)) {
                final int seconds = countdown / 20;
                broadcast(server, Component.m_237110_("event.poppyplaytimenew.huggy_survival.countdown", seconds)
                        .m_130940_(ChatFormatting.RED));
            }

            if (countdown <= 0) {
                spawnHunterNearTrackedPlayer(server, state, true);
            }

            // Syncs once a second during the countdown, plus on the final tick.
            if (countdown % 20 == 0 || countdown <= 0) {
                syncRuntime(server, state);
            }
            return;
        }

        // Ticks where the counter is odd skip all hunter logic below.
        if (server.m_129921_() % HEAVY_LOGIC_INTERVAL != 0) {
            if (server.m_129921_() % HUD_SYNC_INTERVAL == 0) {
                syncRuntime(server, state);
            }
            return;
        }

        if (state.getRespawnDelayTicks() > 0) {
            // Math.max keeps the delay at zero or above, so a delay of 1 ends at 0 instead of -1.
            final int updatedRespawn = Math.max(0, state.getRespawnDelayTicks() - HEAVY_LOGIC_INTERVAL);
            state.setRespawnDelayTicks(updatedRespawn);
            broadcastRespawnNotice(server, updatedRespawn);
        }
        if (state.getTeleportCooldownTicks() > 0) {
            state.setTeleportCooldownTicks(Math.max(0, state.getTeleportCooldownTicks() - HEAVY_LOGIC_INTERVAL));
        }
        // When the level timer reaches exactly zero, the level rises, bounded by the max-level
        // rule, and the level-up message replaces the countdown notice. The timer is not restarted
        // here.
        if (state.getLevelTimerTicks() > 0) {
            final int updated = Math.max(0, state.getLevelTimerTicks() - HEAVY_LOGIC_INTERVAL);
            state.setLevelTimerTicks(updated);
            if (updated == 0) {
                state.incrementLevel(getMaxLevel(overworld));
                broadcast(server, Component.m_237110_("event.poppyplaytimenew.huggy_survival.level_up", state.getCurrentLevel())
                        .m_130940_(ChatFormatting.DARK_RED));
            } else {
                broadcastLevelTimerNotice(server, updated);
            }
        }

        // No eligible target. This stream repeats findTrackedPlayer's filters but drops its
        // m_6084_ test, so a player excluded only by that test keeps the event waiting rather than
        // ending it.
        final ServerPlayer targetPlayer = findTrackedPlayer(server, state);
        if (targetPlayer == null) {
            final boolean awaitingRespawn = server.m_6846_().m_11314_().stream()
                    .anyMatch(player -> !player.m_5833_() && !player.m_7500_() && state.getLives(player.m_20148_(), getLivesRule(overworld)) > 0);
            if (awaitingRespawn) {
                if (server.m_129921_() % HUD_SYNC_INTERVAL == 0) {
                    syncRuntime(server, state);
                }
                return;
            }
            // The rule is cleared before stopping so the next tick does not see it enabled and
            // start the event again.
            overworld.m_46469_().m_46170_(ModGameRules.HUGGY_SURVIVAL_ENABLED).m_46246_(false, server);
            stopEvent(server, state, true);
            return;
        }

        // When findHunter returns null, a replacement spawns next to the target without an
        // announcement, but only once the respawn delay has run out.
        HuggyWuggyEntity hunter = findHunter(server, state.getHunterUuid());
        if (hunter == null) {
            if (state.getRespawnDelayTicks() <= 0) {
                spawnHunterNearPlayer(targetPlayer, state, false);
            }
            if (server.m_129921_() % HUD_SYNC_INTERVAL == 0) {
                syncRuntime(server, state);
            }
            return;
        }

        // Reapplied every heavy run so changes to level or difficulty reach the live hunter.
        configureHunter(hunter, state, getDifficulty(overworld));
        // Pinning the target makes findTrackedPlayer keep choosing this player while they stay
        // eligible.
        state.setTrackedPlayerUuid(targetPlayer.m_20148_());

        // The hunter is in a different level, so it is frozen and counted down toward a transfer
        // instead of chasing.
        if (hunter.m_9236_() != targetPlayer.m_9236_()) {
            handleCrossDimensionHunter(server, hunter, targetPlayer, state);
            return;
        }

        hunter.m_6710_(targetPlayer);
        hunter.updateSurvivalSearchArea(targetPlayer.m_20148_(), targetPlayer.m_20182_());
        // Sharing a level again cancels any pending transfer countdown.
        if (state.getCrossDimensionTransferTicks() > 0) {
            state.setCrossDimensionTransferTicks(0);
        }

        // Example: at 300 blocks the squared distance is 90000. That is below 176400, so
        // relocation happens only if hunterChunkMissing is true, because 90000 exceeds 38416.
        final double distanceToTargetSqr = hunter.m_20280_(targetPlayer);
        final boolean hunterChunkMissing = !targetPlayer.m_9236_().m_46749_(hunter.m_20183_());
        final boolean extremelyFar = distanceToTargetSqr > DISTANT_RELOCATE_DISTANCE_SQR
                || hunterChunkMissing && distanceToTargetSqr > MISSING_CHUNK_RELOCATE_DISTANCE_SQR;
        // The cooldown is reset from the difficulty even when relocateHunterNearPlayer returns
        // without moving the hunter.
        if (extremelyFar && canUseHunterRelocation(state)) {
            relocateHunterNearPlayer(hunter, targetPlayer, state, true);
            applyRelocationCooldown(state, getDifficulty(overworld));
            syncRuntime(server, state);
            return;
        }

        final net.minecraft.world.phys.Vec3 currentPos = hunter.m_20182_();
        // Counts as stuck only when no special animation is playing, the hunter moved under 0.06
        // blocks, it is more than 14 blocks away, and f_19862_ or the navigation's m_26571_ holds.
        // Any other outcome resets the count, so stuck time must be continuous.
        if (!hunter.isJumpscareActive()
                && !hunter.isSpecialAttackActive()
                && !hunter.isScreechActive()
                && !hunter.usesDeathAnimation()
                && currentPos.m_82531_(state.getLastHunterX(), state.getLastHunterY(), state.getLastHunterZ()) < STUCK_MOVEMENT_THRESHOLD_SQR
                && distanceToTargetSqr > 14.0D * 14.0D
                && (hunter.f_19862_ || hunter.m_21573_().m_26571_())) {
            state.setStuckTicks(state.getStuckTicks() + HEAVY_LOGIC_INTERVAL);
        } else {
            state.setStuckTicks(0);
        }
        // Stored every heavy run, so the movement test compares positions 2 ticks apart.
        state.setLastHunterPos(currentPos.f_82479_, currentPos.f_82480_, currentPos.f_82481_);

        // The count grows by 2, so it passes every multiple of 100. Recovery is requested at 1100,
        // 1200, 1300 and so on until the count resets.
        if (state.getStuckTicks() >= STUCK_REPOSITION_TICKS && state.getStuckTicks() % (5 * 20) == 0) {
            hunter.requestPathRecovery();
        }

        // If the cooldown is still running, the count keeps climbing and recovery requests
        // continue until relocation becomes possible.
        if (state.getStuckTicks() >= EMERGENCY_REPOSITION_TICKS && canUseHunterRelocation(state)) {
            relocateHunterNearPlayer(hunter, targetPlayer, state, true);
            applyRelocationCooldown(state, getDifficulty(overworld));
            state.setStuckTicks(0);
            syncRuntime(server, state);
            return;
        }

        if (server.m_129921_() % HUD_SYNC_INTERVAL == 0) {
            syncRuntime(server, state);
        }
    }

    /**
     * Sends the joining player a full snapshot. With no active event it sends inactive, zero
     * timers, level 1 and zero lives.
     */
    @SubscribeEvent
    public static void onPlayerLogin(final PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        final HuggySurvivalState state = HuggySurvivalState.get(player.m_284548_());
        if (!state.isActive()) {
            ModNetwork.sendHuggySurvivalRuntimeSync(player, false, 0, 0, 0, 1, 0);
            return;
        }

        // Creates the player's lives entry if needed before the snapshot reads it.
        state.ensurePlayerLives(player, getLivesRule(player.m_284548_()));
        ModNetwork.sendHuggySurvivalRuntimeSync(player, true, state.getCountdownTicks(), state.getRespawnDelayTicks(), state.getLevelTimerTicks(), state.getCurrentLevel(),
                state.getLives(player.m_20148_(), getLivesRule(player.m_284548_())));
    }

    /**
     * Same snapshot as on login, so a respawned player sees their remaining lives and current
     * timers.
     */
    @SubscribeEvent
    public static void onPlayerRespawn(final PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        final HuggySurvivalState state = HuggySurvivalState.get(player.m_284548_());
        if (!state.isActive()) {
            ModNetwork.sendHuggySurvivalRuntimeSync(player, false, 0, 0, 0, 1, 0);
            return;
        }

        state.ensurePlayerLives(player, getLivesRule(player.m_284548_()));
        ModNetwork.sendHuggySurvivalRuntimeSync(player, true, state.getCountdownTicks(), state.getRespawnDelayTicks(), state.getLevelTimerTicks(), state.getCurrentLevel(),
                state.getLives(player.m_20148_(), getLivesRule(player.m_284548_())));
    }

    /**
     * Checks three cases in order: the dragon ends the event, the hunter killing a player uses up
     * a life, and the hunter's own death levels the event up.
     */
    @SubscribeEvent
    public static void onLivingDeath(final LivingDeathEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        final HuggySurvivalState state = HuggySurvivalState.get(serverLevel);
        if (!state.isActive()) {
            return;
        }

        // Stopping clears the hunter. The rule is then turned off so the next tick does not
        // restart the event.
        if (event.getEntity() instanceof EnderDragon && serverLevel.m_46469_().m_46207_(ModGameRules.HUGGY_SURVIVAL_STOP_ON_DRAGON)) {
            stopEvent(serverLevel.m_7654_(), state, true);
            serverLevel.m_46469_().m_46170_(ModGameRules.HUGGY_SURVIVAL_ENABLED).m_46246_(false, serverLevel.m_7654_());
            return;
        }

        // Only deaths whose m_7639_ source is a hunter-mode HuggyWuggyEntity cost a life; all
        // other player deaths cost none.
        final Entity sourceEntity = event.getSource().m_7639_();
        if (event.getEntity() instanceof ServerPlayer player
                && sourceEntity instanceof HuggyWuggyEntity hunter
                && hunter.isHunterMode()) {
            // consumeLife returns the lives left, which the message shows to the dying player.
            final int livesLeft = state.consumeLife(player.m_20148_(), getLivesRule(serverLevel));
            player.m_213846_(Component.m_237110_("event.poppyplaytimenew.huggy_survival.lives_left", livesLeft)
                    .m_130940_(ChatFormatting.RED));
            syncRuntime(serverLevel.m_7654_(), state);
            return;
        }

        if (event.getEntity() instanceof HuggyWuggyEntity hunter && hunter.isHunterMode()) {
            // Clearing the UUID makes findHunter return null, so the tick loop spawns a new hunter
            // once the respawn delay reaches zero.
            state.setHunterUuid(null);
            state.incrementLevel(getMaxLevel(serverLevel));
            state.setRespawnDelayTicks(HuggySurvivalState.RESPAWN_DELAY_TICKS);
            broadcast(serverLevel.m_7654_(), Component.m_237110_("event.poppyplaytimenew.huggy_survival.hunter_down", formatTicks(HuggySurvivalState.RESPAWN_DELAY_TICKS))
                    .m_130940_(ChatFormatting.RED));
            syncRuntime(serverLevel.m_7654_(), state);
        }
    }

    /**
     * Starts the state first so the lives entries and the sync that follow see the new level and
     * the active flag.
     */
    public static void startEvent(final ServerLevel level, final HuggySurvivalState state) {
        state.start(getInitialLevel(level));
        ensurePlayerLives(level.m_7654_(), state);
        broadcast(level.m_7654_(), Component.m_237115_("event.poppyplaytimenew.huggy_survival.started").m_130940_(ChatFormatting.GOLD));
        syncRuntime(level.m_7654_(), state);
    }

    /**
     * Looks up and discards the hunter before state.stop(), reading its UUID first. Syncing
     * afterwards sends the stopped state to every player.
     */
    public static void stopEvent(final MinecraftServer server, final HuggySurvivalState state, final boolean announce) {
        final HuggyWuggyEntity hunter = findHunter(server, state.getHunterUuid());
        if (hunter != null) {
            hunter.m_146870_();
        }
        state.stop();
        syncRuntime(server, state);
        if (announce) {
            broadcast(server, Component.m_237115_("event.poppyplaytimenew.huggy_survival.stopped").m_130940_(ChatFormatting.GRAY));
        }
    }

    public static boolean isActive(final ServerLevel level) {
        return HuggySurvivalState.get(level).isActive();
    }

    /**
     * Returns null when the event is inactive or no level holds a live hunter with the stored
     * UUID.
     */
    @Nullable
    public static HuggyWuggyEntity getActiveHunter(final ServerLevel level) {
        final HuggySurvivalState state = HuggySurvivalState.get(level);
        if (!state.isActive()) {
            return null;
        }
        return findHunter(level.m_7654_(), state.getHunterUuid());
    }

    public static int getRespawnDelayTicks(final ServerLevel level) {
        return HuggySurvivalState.get(level).getRespawnDelayTicks();
    }

    /**
     * Called when the countdown ends. With no eligible player, it turns the rule off and stops the
     * event instead of spawning.
     */
    private static void spawnHunterNearTrackedPlayer(final MinecraftServer server, final HuggySurvivalState state, final boolean announce) {
        final ServerPlayer player = findTrackedPlayer(server, state);
        if (player == null) {
            final ServerLevel overworld = server.m_129783_();
            if (overworld != null) {
                overworld.m_46469_().m_46170_(ModGameRules.HUGGY_SURVIVAL_ENABLED).m_46246_(false, server);
            }
            stopEvent(server, state, true);
            return;
        }
        spawnHunterNearPlayer(player, state, announce);
    }

    /**
     * Creates a hunter, finds a hidden spot 8–22 blocks from the player, configures it and adds it
     * to the player's level. State is recorded only after the add succeeds.
     */
    private static void spawnHunterNearPlayer(final ServerPlayer player, final HuggySurvivalState state, final boolean announce) {
        final ServerLevel level = player.m_284548_();
        final HuggyWuggyEntity hunter = ModEntities.HUGGY_WUGGY.get().m_20615_(level);
        if (hunter == null) {
            return;
        }

        final BlockPos spawnPos = findSpawnPositionNearPlayer(level, player, hunter, HUNTER_SPAWN_MAX_RADIUS);
        if (spawnPos == null) {
            // No spot found, so the tick loop retries after a 40-tick delay. That delay also
            // triggers the one-second respawn notice as it passes 20.
            state.setRespawnDelayTicks(40);
            return;
        }

        // Centres the hunter in the block with a random yaw between 0 and 360 degrees.
        hunter.m_7678_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        hunter.m_21530_();
        hunter.m_6593_(Component.m_237115_("entity.poppyplaytimenew.hunter"));
        hunter.m_20340_(true);
        hunter.setNaturalSpawned(false);
        configureHunter(hunter, state, getDifficulty(level));
        hunter.m_6710_(player);

        // If the level rejects the entity, nothing is recorded, so a later heavy run tries again
        // while the respawn delay is zero.
        if (level.m_7967_(hunter)) {
            state.setHunterUuid(hunter.m_20148_());
            state.setTrackedPlayerUuid(player.m_20148_());
            state.setLastHunterPos(hunter.m_20185_(), hunter.m_20186_(), hunter.m_20189_());
            state.setRespawnDelayTicks(0);
            // The relocation cooldown starts full, so a fresh hunter cannot be relocated at once.
            state.setTeleportCooldownTicks(getDifficulty(level).getTeleportIntervalTicks());
            if (announce) {
                broadcast(level.m_7654_(), Component.m_237115_("event.poppyplaytimenew.huggy_survival.hunter_released").m_130940_(ChatFormatting.DARK_RED));
            }
            syncRuntime(level.m_7654_(), state);
        }
    }

    /**
     * Does nothing when the hunter is within 48 blocks and m_142582_ holds for the player, or when
     * no spawn spot is found.
     */
    private static void relocateHunterNearPlayer(final HuggyWuggyEntity hunter, final ServerPlayer player, final HuggySurvivalState state, final boolean forceBehind) {
        if (hunter.m_20280_(player) < 48.0D * 48.0D && hunter.m_142582_(player)) {
            return;
        }

        final BlockPos spawnPos = findSpawnPositionNearPlayer(player.m_284548_(), player, hunter, HUNTER_SPAWN_MAX_RADIUS);
        if (spawnPos == null) {
            return;
        }

        hunter.m_6021_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D);
        // Zeroes momentum after the jump.
        hunter.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        hunter.m_21573_().m_26573_();
        hunter.f_19864_ = true;
        hunter.m_6710_(player);
        // The next stuck check then measures from the new spot.
        state.setLastHunterPos(hunter.m_20185_(), hunter.m_20186_(), hunter.m_20189_());
    }

    /**
     * Relocation is allowed only once the cooldown counted down in onServerTick reaches zero.
     */
    private static boolean canUseHunterRelocation(final HuggySurvivalState state) {
        return state.getTeleportCooldownTicks() <= 0;
    }

    private static void applyRelocationCooldown(final HuggySurvivalState state, final HuggySurvivalDifficulty difficulty) {
        state.setTeleportCooldownTicks(difficulty.getTeleportIntervalTicks());
    }

    /**
     * Applied at spawn, on every heavy run and at transfer, so each change to level or difficulty
     * reaches the hunter within two ticks.
     */
    private static void configureHunter(final HuggyWuggyEntity hunter, final HuggySurvivalState state, final HuggySurvivalDifficulty difficulty) {
        hunter.setHunterMode(true);
        hunter.setHunterLevel(state.getCurrentLevel());
        hunter.m_21530_();
        hunter.m_6593_(Component.m_237115_("entity.poppyplaytimenew.hunter"));
        hunter.m_20340_(true);
        hunter.applyHunterScaling(state.getCurrentLevel(), difficulty, TARGET_WALK_RANGE);
    }

    /**
     * Filters players by m_5833_, m_7500_, m_6084_ and having at least one life. It then prefers
     * the pinned player, then the candidate nearest the hunter in the hunter's level, then the
     * first in list order.
     */
    @Nullable
    private static ServerPlayer findTrackedPlayer(final MinecraftServer server, final HuggySurvivalState state) {
        final List<ServerPlayer> candidates = new ArrayList<>();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player.m_5833_() || player.m_7500_() || !player.m_6084_()) {
                continue;
            }
            final int lives = state.getLives(player.m_20148_(), getLivesRule(server.m_129783_()));
            if (lives <= 0) {
                continue;
            }
            candidates.add(player);
        }

        if (candidates.isEmpty()) {
            return null;
        }

        final UUID tracked = state.getTrackedPlayerUuid();
        if (tracked != null) {
            for (ServerPlayer candidate : candidates) {
                if (candidate.m_20148_().equals(tracked)) {
                    return candidate;
                }
            }
        }

        final HuggyWuggyEntity hunter = findHunter(server, state.getHunterUuid());
        if (hunter != null) {
            // If no candidate shares the hunter's level, the first candidate is returned.
            return candidates.stream()
                    .filter(player -> player.m_9236_() == hunter.m_9236_())
                    .min(Comparator.comparingDouble(player -> player.m_20280_(hunter)))
                    .orElse(candidates.get(0));
        }

        return candidates.get(0);
    }

    /**
     * Gives every player whose m_5833_ is false a lives entry using the lives rule as the default.
     */
    private static void ensurePlayerLives(final MinecraftServer server, final HuggySurvivalState state) {
        final int defaultLives = getLivesRule(server.m_129783_());
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (!player.m_5833_()) {
                state.ensurePlayerLives(player, defaultLives);
            }
        }
    }

    /**
     * Makes up to 32 random tries at the player's Y. The radius comes from nextInt(maxRadius − 8 +
     * 1) + 8: for 22 that is nextInt(15), giving 8 to 22. The angle is uniform over the full
     * circle. Returns null if every try fails.
     */
    @Nullable
    private static BlockPos findSpawnPositionNearPlayer(final ServerLevel level, final ServerPlayer player, final HuggyWuggyEntity probe, final int maxRadius) {
        final BlockPos playerPos = player.m_20183_();
        for (int attempt = 0; attempt < 32; ++attempt) {
            // Math.max keeps the bound at least 1, so a maxRadius below 8 still yields radius 8.
            final int radius = HUNTER_SPAWN_MIN_RADIUS + level.f_46441_.m_188503_(Math.max(1, maxRadius - HUNTER_SPAWN_MIN_RADIUS + 1));
            final double angle = level.f_46441_.m_188500_() * (Math.PI * 2.0D);
            final int x = playerPos.m_123341_() + Mth.m_14107_(Math.cos(angle) * radius);
            final int z = playerPos.m_123343_() + Mth.m_14107_(Math.sin(angle) * radius);
            final BlockPos base = new BlockPos(x, playerPos.m_123342_(), z);
            final BlockPos found = tryFindOpenSpawn(level, base, player, probe, maxRadius);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Nullable
    private static BlockPos tryFindOpenSpawn(final ServerLevel level, final BlockPos base, final ServerPlayer player, final HuggyWuggyEntity probe, final int maxRadius) {
        // Columns are tried nearest first. Each also scans −2 to +6 around itself, so heights from
        // 8 below to 12 above the base are covered, some more than once.
        final int[] yOffsets = {0, 1, -1, 2, -2, 4, -4, 6, -6};
        for (final int yOffset : yOffsets) {
            final BlockPos candidate = base.m_7918_(0, yOffset, 0);
            // A candidate column is skipped unless m_46805_ holds for it.
            if (!level.m_46805_(candidate)) {
                continue;
            }
            for (int vertical = -2; vertical <= 6; ++vertical) {
                final BlockPos test = candidate.m_7918_(0, vertical, 0);
                // Nine checks cover the floor block below, the spot itself and the block above.
                // Failing any one moves on to the next height.
                if (test.m_123342_() <= level.m_141937_()
                        || test.m_123342_() + probe.m_20206_() >= level.m_151558_()
                        || !level.m_8055_(test.m_7495_()).m_60783_(level, test.m_7495_(), Direction.UP)
                        || !level.m_6425_(test.m_7495_()).m_76178_()
                        || !level.m_6425_(test).m_76178_()
                        || level.m_8055_(test).m_204336_(BlockTags.f_13076_)
                        || level.m_8055_(test.m_7495_()).m_60713_(Blocks.f_50450_)
                        || !level.m_8055_(test).m_60812_(level, test).m_83281_()
                        || !level.m_8055_(test.m_7494_()).m_60812_(level, test.m_7494_()).m_83281_()) {
                    continue;
                }

                final net.minecraft.world.phys.Vec3 spawn = net.minecraft.world.phys.Vec3.m_82539_(test);
                // Shifts the probe's current bounding box to the candidate, then requires it to
                // pass the world border test and m_45756_.
                final net.minecraft.world.phys.AABB bounds = probe.m_20191_().m_82383_(spawn.m_82546_(probe.m_20182_()));
                if (!level.m_6857_().m_61935_(bounds) || !level.m_45756_(probe, bounds)) {
                    continue;
                }

                // Only accept spots outside the player's view cone and within the ring around them.
                final net.minecraft.world.phys.Vec3 toSpawn = spawn.m_82520_(0.0D, probe.m_20192_(), 0.0D).m_82546_(player.m_146892_());
                // For unit vectors, a spot straight ahead scores 1 and is rejected, one at right
                // angles scores 0 and passes, and one directly behind scores −1 and passes.
                final boolean inView = player.m_20154_().m_82526_(toSpawn.m_82541_()) > 0.1D;
                // With maxRadius 22 the squared block distance must lie between 64 and 484. The
                // vertical offsets can push a spot outside the ring, and such a spot is rejected
                // here.
                if (!inView && test.m_123331_(player.m_20183_()) >= HUNTER_SPAWN_MIN_RADIUS * HUNTER_SPAWN_MIN_RADIUS && test.m_123331_(player.m_20183_()) <= maxRadius * maxRadius) {
                    return test.m_7949_();
                }
            }
        }
        return null;
    }

    /**
     * Searches each level from m_129785_ and returns the first HuggyWuggyEntity with this UUID
     * that passes m_6084_. Returns null for a null UUID.
     */
    @Nullable
    private static HuggyWuggyEntity findHunter(final MinecraftServer server, @Nullable final UUID hunterUuid) {
        if (hunterUuid == null) {
            return null;
        }
        for (ServerLevel level : server.m_129785_()) {
            Entity entity = level.m_8791_(hunterUuid);
            if (entity instanceof HuggyWuggyEntity huggy && huggy.m_6084_()) {
                return huggy;
            }
        }
        return null;
    }

    private static HuggySurvivalDifficulty getDifficulty(final ServerLevel level) {
        return HuggySurvivalDifficulty.fromId(level.m_46469_().m_46215_(ModGameRules.HUGGY_SURVIVAL_DIFFICULTY));
    }

    /**
     * Rule values of zero or less still give one life.
     */
    private static int getLivesRule(final ServerLevel level) {
        return Math.max(1, level.m_46469_().m_46215_(ModGameRules.HUGGY_SURVIVAL_LIVES));
    }

    /**
     * Clamped to [1, max level]. For example, an initial 10 with a max of 5 gives 5, and an
     * initial 0 gives 1.
     */
    private static int getInitialLevel(final ServerLevel level) {
        final int initial = Math.max(1, level.m_46469_().m_46215_(ModGameRules.HUGGY_SURVIVAL_INITIAL_LEVEL));
        return Math.min(initial, getMaxLevel(level));
    }

    /**
     * Never below 1, so the level bound passed to incrementLevel is always at least 1.
     */
    private static int getMaxLevel(final ServerLevel level) {
        return Math.max(1, level.m_46469_().m_46215_(ModGameRules.HUGGY_SURVIVAL_MAX_LEVEL));
    }

    private static void broadcast(final MinecraftServer server, final Component message) {
        server.m_6846_().m_240416_(message, false);
    }

    /**
     * Every player gets the same timers but their own lives count. Nothing is sent when there is
     * no overworld.
     */
    private static void syncRuntime(final MinecraftServer server, final HuggySurvivalState state) {
        final ServerLevel overworld = server.m_129783_();
        if (overworld == null) {
            return;
        }

        final int defaultLives = getLivesRule(overworld);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            ModNetwork.sendHuggySurvivalRuntimeSync(player, state.isActive(), state.getCountdownTicks(), state.getRespawnDelayTicks(), state.getLevelTimerTicks(),
                    state.getCurrentLevel(), state.getLives(player.m_20148_(), defaultLives));
        }
    }

    /**
     * Announces at 2 min, 1 min, 30 s, 10 s and each of the last 5 seconds. Exact equality works
     * because the timer falls by 2 from an even value.
     */
    private static void broadcastLevelTimerNotice(final MinecraftServer server, final int remainingTicks) {
        if (remainingTicks == 120 * 20
                || remainingTicks == 60 * 20
                || remainingTicks == 30 * 20
                || remainingTicks == 10 * 20
                || remainingTicks == 5 * 20
                || remainingTicks == 4 * 20
                || remainingTicks == 3 * 20
                || remainingTicks == 2 * 20
                || remainingTicks == 20) {
            broadcast(server, Component.m_237110_("event.poppyplaytimenew.huggy_survival.level_up_in", formatTicks(remainingTicks))
                    .m_130940_(ChatFormatting.GOLD));
        }
    }

    /**
     * Same idea for the respawn delay, from 30 s down. Zero is excluded because the hunter
     * respawns instead.
     */
    private static void broadcastRespawnNotice(final MinecraftServer server, final int remainingTicks) {
        if (remainingTicks <= 0) {
            return;
        }
        if (remainingTicks == 30 * 20
                || remainingTicks == 10 * 20
                || remainingTicks == 5 * 20
                || remainingTicks == 4 * 20
                || remainingTicks == 3 * 20
                || remainingTicks == 2 * 20
                || remainingTicks == 20) {
            broadcast(server, Component.m_237110_("event.poppyplaytimenew.huggy_survival.respawn_in", formatTicks(remainingTicks))
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    /**
     * Formats ticks as minutes and seconds, rounding down. For example, 2400 ticks is 120 s,
     * giving "2:00", and 39 ticks is 1 s, giving "0:01". Negative input gives "0:00".
     */
    private static String formatTicks(final int ticks) {
        final int seconds = Math.max(0, ticks) / 20;
        final int minutes = seconds / 60;
        final int remainingSeconds = seconds % 60;
        return "%d:%02d".formatted(minutes, remainingSeconds);
    }

    /**
     * The hunter is untargeted, stopped and zeroed on every call. The first call only arms the
     * 3600-tick countdown; later calls subtract 2 and transfer when it reaches zero.
     */
    private static void handleCrossDimensionHunter(final MinecraftServer server, final HuggyWuggyEntity hunter, final ServerPlayer targetPlayer, final HuggySurvivalState state) {
        hunter.m_6710_(null);
        hunter.m_21573_().m_26573_();
        hunter.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);

        if (state.getCrossDimensionTransferTicks() <= 0) {
            state.setCrossDimensionTransferTicks(CROSS_DIMENSION_TRANSFER_TICKS);
            syncRuntime(server, state);
            return;
        }

        final int updatedTicks = Math.max(0, state.getCrossDimensionTransferTicks() - HEAVY_LOGIC_INTERVAL);
        state.setCrossDimensionTransferTicks(updatedTicks);
        if (updatedTicks > 0) {
            if (server.m_129921_() % HUD_SYNC_INTERVAL == 0) {
                syncRuntime(server, state);
            }
            return;
        }

        // The countdown reached zero on this call, so the transfer runs now.
        transferHunterToPlayerDimension(server, hunter, targetPlayer, state);
        syncRuntime(server, state);
    }

    /**
     * Copies the hunter's saved data into a new entity in the player's level and places it up to
     * 30 blocks away. The old hunter is discarded only after the copy is added, so a failure
     * leaves the original in place and retries in 40 ticks.
     */
    private static void transferHunterToPlayerDimension(final MinecraftServer server, final HuggyWuggyEntity hunter, final ServerPlayer targetPlayer, final HuggySurvivalState state) {
        final ServerLevel targetLevel = targetPlayer.m_284548_();
        final CompoundTag hunterTag = new CompoundTag();
        hunter.m_20240_(hunterTag);
        // The copy must not reuse the original's UUID.
        hunterTag.m_128473_("UUID");

        final HuggyWuggyEntity replacement = ModEntities.HUGGY_WUGGY.get().m_20615_(targetLevel);
        if (replacement == null) {
            state.setCrossDimensionTransferTicks(40);
            return;
        }

        // Loading first and positioning afterwards means the saved position is replaced, while the
        // rest of the saved data carries over.
        replacement.m_20258_(hunterTag);
        final BlockPos spawnPos = findSpawnPositionNearPlayer(targetLevel, targetPlayer, replacement, CROSS_DIMENSION_SPAWN_MAX_RADIUS);
        if (spawnPos == null) {
            state.setCrossDimensionTransferTicks(40);
            return;
        }

        replacement.m_7678_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D, targetLevel.f_46441_.m_188501_() * 360.0F, 0.0F);
        replacement.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        replacement.f_19864_ = true;
        replacement.m_6710_(targetPlayer);
        configureHunter(replacement, state, getDifficulty(targetLevel));

        // Only a successful add swaps the stored UUID to the replacement and clears the transfer
        // countdown.
        if (targetLevel.m_7967_(replacement)) {
            hunter.m_146870_();
            state.setHunterUuid(replacement.m_20148_());
            state.setTrackedPlayerUuid(targetPlayer.m_20148_());
            state.setLastHunterPos(replacement.m_20185_(), replacement.m_20186_(), replacement.m_20189_());
            state.setCrossDimensionTransferTicks(0);
            return;
        }

        state.setCrossDimensionTransferTicks(40);
    }
}
