/*
 * At the end of each server tick, checks every break-detector entry held in the overworld's
 * BreakDetectorState and drives circuit outputs from it. An entry counts as broken when its
 * watched level is present, passes its check on the watched position, and the current block's id
 * string differs from the recorded one; otherwise the stored active flag is kept. Broken results
 * are OR-ed per output position, a static hold map keeps an output on for a while after its last
 * broken report, outputs are switched through CircuitTargetCompat, and the state is marked dirty
 * only when an entry's flag changed.
 */
package com.soldemex.poppyplaytimeprojectreawakening.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BreakDetectorManager {
    /**
     * With an interval of 1 the modulo check below is always 0, so the logic runs on every tick.
     */
    private static final int LOGIC_INTERVAL = 1;
    private static final int SIGNAL_HOLD_TICKS = 20;
    /**
     * Remaining hold ticks per output; it is static and lives only in memory, so it outlasts
     * single ticks but is not written to the saved state.
     */
    private static final Map<OutputKey, Integer> OUTPUT_SIGNAL_HOLD = new HashMap<>();

    private BreakDetectorManager() {
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        MinecraftServer server = event.getServer();
        if (server.m_129921_() % LOGIC_INTERVAL != 0) {
            return;
        }

        ServerLevel overworld = server.m_129783_();
        BreakDetectorState state = BreakDetectorState.get(overworld);
        if (state.getEntries().isEmpty()) {
            return;
        }

        Map<OutputKey, Boolean> outputActiveMap = new HashMap<>();
        boolean dirty = false;

        for (BreakDetectorState.Entry entry : state.getEntries()) {
            ServerLevel watchedLevel = server.m_129880_(entry.watchedDimension());
            // Starting from the stored flag means an entry whose watched level is missing or fails
            // the position check keeps its last state.
            boolean broken = entry.active();

            if (watchedLevel != null && watchedLevel.m_46749_(entry.watchedPos())) {
                String currentBlockId = BuiltInRegistries.f_256975_.m_7981_(watchedLevel.m_8055_(entry.watchedPos()).m_60734_()).toString();
                broken = !currentBlockId.equals(entry.watchedBlockId());
            }

            if (entry.active() != broken) {
                entry.setActive(broken);
                dirty = true;
            }

            OutputKey outputKey = new OutputKey(entry.outputDimension(), entry.outputPos());
            // OR merge: if two entries share an output and one of them is broken, that output is
            // on.
            outputActiveMap.merge(outputKey, broken, Boolean::logicalOr);

            if (broken) {
                // Each broken tick resets the hold to the full 20.
                OUTPUT_SIGNAL_HOLD.put(outputKey, SIGNAL_HOLD_TICKS);
            }
        }

        Map<OutputKey, Boolean> sustainedOutputMap = new HashMap<>();
        for (Map.Entry<OutputKey, Boolean> outputEntry : outputActiveMap.entrySet()) {
            sustainedOutputMap.put(outputEntry.getKey(), outputEntry.getValue());
        }

        // Iterates a copy because the loop puts into and removes from OUTPUT_SIGNAL_HOLD.
        for (Map.Entry<OutputKey, Integer> holdEntry : new HashMap<>(OUTPUT_SIGNAL_HOLD).entrySet()) {
            if (outputActiveMap.getOrDefault(holdEntry.getKey(), false)) {
                sustainedOutputMap.put(holdEntry.getKey(), true);
            } else {
                // Example: the last broken tick stores 20; the following ticks store 19 down to 1
                // and keep the output on, and the tick that reaches 0 removes the key, so the
                // output stays on for 19 extra ticks.
                int remainingHold = holdEntry.getValue() - 1;
                if (remainingHold > 0) {
                    OUTPUT_SIGNAL_HOLD.put(holdEntry.getKey(), remainingHold);
                    sustainedOutputMap.put(holdEntry.getKey(), true);
                } else {
                    OUTPUT_SIGNAL_HOLD.remove(holdEntry.getKey());
                    // putIfAbsent keeps a value already set from outputActiveMap and only adds
                    // false for keys missing from it.
                    sustainedOutputMap.putIfAbsent(holdEntry.getKey(), false);
                }
            }
        }

        for (Map.Entry<OutputKey, Boolean> outputEntry : sustainedOutputMap.entrySet()) {
            ServerLevel outputLevel = server.m_129880_(outputEntry.getKey().dimension());
            if (outputLevel == null || !outputLevel.m_46749_(outputEntry.getKey().pos())) {
                continue;
            }

            // Outputs not on are closed on every tick, not only when they change.
            if (outputEntry.getValue()) {
                CircuitTargetCompat.activateTarget(outputLevel, outputEntry.getKey().pos());
            } else {
                CircuitTargetCompat.closeTarget(outputLevel, outputEntry.getKey().pos());
            }
        }

        if (dirty) {
            state.m_77762_();
        }
    }

    private record OutputKey(ResourceKey<Level> dimension, BlockPos pos) {
    }
}
