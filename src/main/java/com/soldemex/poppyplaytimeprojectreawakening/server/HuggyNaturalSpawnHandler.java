/*
 * Each server level's end tick runs cheap checks first: the dimension flag, difficulty, two game
 * rules, the survival manager, m_46462_, a 200-tick interval, the shared active-Huggy record and a
 * 1-in-3 roll. It then makes up to 12 tries, each picking a random non-m_5833_ player and asking
 * findSpawnPosNearPlayer for ground 28 to 47 blocks out on each axis. The first entity added to
 * the level is recorded in HuggyNaturalSpawnState, and that record blocks further spawns until it
 * is cleared.
 */
package com.soldemex.poppyplaytimeprojectreawakening.server;

import com.soldemex.poppyplaytimeprojectreawakening.entity.HuggyWuggyEntity;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HuggyNaturalSpawnHandler {
    private static final int SPAWN_CHECK_INTERVAL = 200;

    private HuggyNaturalSpawnHandler() {
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }

        if (!level.m_6042_().f_223549_() || level.m_46791_() == Difficulty.PEACEFUL) {
            return;
        }

        if (!level.m_46469_().m_46207_(ModGameRules.HUGGY_NATURAL_SPAWN)) {
            return;
        }

        if (level.m_46469_().m_46207_(ModGameRules.HUGGY_SURVIVAL_ENABLED) || HuggySurvivalManager.isActive(level)) {
            return;
        }

        if (!level.m_46462_()) {
            return;
        }

        // At 20 ticks per second this is every 10 seconds; with the 1-in-3 roll, that averages one
        // spawn try per 30 seconds.
        if (level.m_46467_() % SPAWN_CHECK_INTERVAL != 0L) {
            return;
        }

        HuggyNaturalSpawnState spawnState = HuggyNaturalSpawnState.get(level);
        if (spawnState.hasActiveNaturalHuggy()) {
            return;
        }

        // m_188503_(3) yields 0 to 2, and only 0 goes on.
        if (level.f_46441_.m_188503_(3) != 0) {
            return;
        }

        List<ServerPlayer> candidates = level.m_6907_().stream()
                .filter(player -> !player.m_5833_())
                .toList();
        if (candidates.isEmpty()) {
            return;
        }

        for (int attempt = 0; attempt < 12; attempt++) {
            // A failed position or a failed m_45786_ check moves on to another random player, who
            // may be the same one.
            ServerPlayer player = candidates.get(level.f_46441_.m_188503_(candidates.size()));
            BlockPos spawnPos = findSpawnPosNearPlayer(level, player);
            if (spawnPos == null) {
                continue;
            }

            HuggyWuggyEntity huggy = ModEntities.HUGGY_WUGGY.get().m_20615_(level);
            if (huggy == null) {
                // A null entity ends this tick without retrying.
                return;
            }

            // Adding 0.5 centres the entity on the block, and the yaw is random from 0 to 360.
            huggy.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5, level.f_46441_.m_188501_() * 360.0F, 0.0F);
            if (!level.m_45786_(huggy)) {
                continue;
            }

            huggy.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.NATURAL, null, null);
            huggy.setNaturalSpawned(true);
            // The record is set only after m_7967_ succeeds, so a failed add leaves it empty and
            // the loop goes on.
            if (level.m_7967_(huggy)) {
                spawnState.markActiveNaturalHuggy(huggy.m_20148_());
                return;
            }
        }
    }

    private static BlockPos findSpawnPosNearPlayer(ServerLevel level, ServerPlayer player) {
        for (int attempt = 0; attempt < 8; attempt++) {
            // m_188503_(20) yields 0 to 19, so each offset is 28 to 47, and each sign flips
            // independently; for example, a player at x 100 with 35 flipped gives 65.
            int offsetX = 28 + level.f_46441_.m_188503_(20);
            int offsetZ = 28 + level.f_46441_.m_188503_(20);
            if (level.f_46441_.m_188499_()) {
                offsetX = -offsetX;
            }
            if (level.f_46441_.m_188499_()) {
                offsetZ = -offsetZ;
            }

            BlockPos probe = player.m_20183_().m_7918_(offsetX, 0, offsetZ);
            // The heightmap position is the first free block above the column, so the surface block is one below it.
            BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, probe).m_7495_();
            BlockPos spawnPos = surface.m_7494_();
            // Squared distance is compared against 24 squared, 576.
            if (spawnPos.m_123331_(player.m_20183_()) < 24.0 * 24.0) {
                continue;
            }

            // The spawn block and the block above it must both pass m_76178_ for their fluid
            // state.
            if (!level.m_6425_(spawnPos).m_76178_() || !level.m_6425_(spawnPos.m_7494_()).m_76178_()) {
                continue;
            }

            if (!level.m_8055_(surface).m_60804_(level, surface)) {
                continue;
            }

            return spawnPos;
        }

        // After 8 failed probes the caller tries another player.
        return null;
    }
}
