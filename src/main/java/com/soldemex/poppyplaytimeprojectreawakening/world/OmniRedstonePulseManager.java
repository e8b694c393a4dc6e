/*
 * Temporarily powers redstone-capable blocks in a sphere and restores them later. pulse writes
 * each powered state into the level and records the original state, the powered state and an
 * expiry tick in per-level SavedData. The server tick then puts back each expired block whose
 * state still equals the recorded powered state. Because the map is SavedData, entries survive a
 * save and reload.
 */
package com.soldemex.poppyplaytimeprojectreawakening.world;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "poppyplaytimenew")
public final class OmniRedstonePulseManager {
    private OmniRedstonePulseManager() {
    }

    public static void pulse(ServerLevel level, BlockPos center, int radius, int durationTicks) {
        PulseData data = PulseData.get(level);
        Map<BlockPos, PulseState> pulses = data.pulses;
        // A duration of zero or less still gives an expiry one tick ahead.
        long expiresAt = level.m_46467_() + Math.max(1, durationTicks);
        // Positions in the cube are kept only if their squared distance is within this value;
        // radius 3 gives 9.
        int radiusSqr = radius * radius;

        for (BlockPos mutable : BlockPos.m_121940_(
                center.m_7918_(-radius, -radius, -radius),
                center.m_7918_(radius, radius, radius))) {
            if (mutable.m_123331_(center) > radiusSqr || !level.m_46805_(mutable)) {
                continue;
            }

            // The map key is taken from m_7949_ rather than from the iterated position itself.
            BlockPos pos = mutable.m_7949_();
            BlockState original = level.m_8055_(pos);
            PulseState existing = pulses.get(pos);
            // A block still in the state an earlier pulse gave it only has its expiry extended,
            // keeping the first original so restoring returns to the pre-pulse state; expiries 120
            // and 100 keep 120.
            if (existing != null && original.equals(existing.powered())) {
                pulses.put(pos, new PulseState(existing.original(), existing.powered(), Math.max(expiresAt, existing.expiresAt())));
                data.m_77762_();
                continue;
            }

            BlockState powered = poweredState(original);
            // Blocks that poweredState leaves unchanged get no entry and no write.
            if (powered == original || powered.equals(original)) {
                continue;
            }

            // If an older entry exists but the block has changed since, the new original replaces
            // it, though the later of the two expiries is kept.
            pulses.put(pos, new PulseState(original, powered, Math.max(expiresAt, existing == null ? 0L : existing.expiresAt())));
            data.m_77762_();
            level.m_7731_(pos, powered, 3);
            level.m_46672_(pos, powered.m_60734_());
        }
    }

    private static BlockState poweredState(BlockState state) {
        // The boolean property is switched to true only when present and false; otherwise redstone
        // wire below full power is raised to 15, so power 7 becomes 15. Anything else comes back
        // unchanged, which pulse treats as nothing to do.
        if (state.m_61138_(BlockStateProperties.f_61448_) && !state.m_61143_(BlockStateProperties.f_61448_)) {
            return state.m_61124_(BlockStateProperties.f_61448_, true);
        }
        if (state.m_60734_() instanceof RedStoneWireBlock && state.m_61138_(RedStoneWireBlock.f_55500_)) {
            int power = state.m_61143_(RedStoneWireBlock.f_55500_);
            if (power < 15) {
                return state.m_61124_(RedStoneWireBlock.f_55500_, 15);
            }
        }
        return state;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        for (ServerLevel level : event.getServer().m_129785_()) {
            PulseData data = PulseData.get(level);
            Map<BlockPos, PulseState> pulses = data.pulses;
            // Levels with no pending pulses are skipped.
            if (pulses == null || pulses.isEmpty()) {
                continue;
            }

            long gameTime = level.m_46467_();
            Iterator<Map.Entry<BlockPos, PulseState>> iterator = pulses.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<BlockPos, PulseState> entry = iterator.next();
                PulseState pulse = entry.getValue();
                // Entries whose expiry tick has not been reached stay for a later tick.
                if (gameTime < pulse.expiresAt()) {
                    continue;
                }

                BlockPos pos = entry.getKey();
                // When this check fails the entry is kept and retried on a later tick.
                if (!level.m_46749_(pos)) {
                    continue;
                }

                // Only restore if nothing else has changed the block since it was powered.
                if (level.m_46749_(pos) && level.m_8055_(pos).equals(pulse.powered())) {
                    level.m_7731_(pos, pulse.original(), 3);
                    level.m_46672_(pos, pulse.original().m_60734_());
                }
                // Once checked, the entry is dropped whether or not the block was restored.
                iterator.remove();
                data.m_77762_();
            }
        }
    }

    /**
     * Holds every pending pulse for one level, saved under a fixed name; each change to the map is
     * followed by m_77762_ so the data gets written.
     */
    private static final class PulseData extends SavedData {
        final Map<BlockPos, PulseState> pulses = new HashMap<>();

        static PulseData get(ServerLevel level) {
            return level.m_8895_().m_164861_(PulseData::load, PulseData::new,
                    "poppyplaytimenew_omni_pulses");
        }

        static PulseData load(CompoundTag root) {
            PulseData data = new PulseData();
            // Reads the "Pulses" list of compound tags (type 10) back into the map, one entry per
            // tag.
            ListTag list = root.m_128437_("Pulses", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag t = list.m_128728_(i);
                BlockState original = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), t.m_128469_("Original"));
                BlockState powered = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), t.m_128469_("Powered"));
                data.pulses.put(NbtUtils.m_129239_(t.m_128469_("Pos")), new PulseState(original, powered, t.m_128454_("Expires")));
            }
            return data;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag root) {
            ListTag list = new ListTag();
            pulses.forEach((pos, pulse) -> {
                CompoundTag t = new CompoundTag();
                t.m_128365_("Pos", NbtUtils.m_129224_(pos));
                t.m_128365_("Original", NbtUtils.m_129202_(pulse.original()));
                t.m_128365_("Powered", NbtUtils.m_129202_(pulse.powered()));
                t.m_128356_("Expires", pulse.expiresAt());
                list.add(t);
            });
            root.m_128365_("Pulses", list);
            return root;
        }
    }

    /**
     * original is the state restored on expiry, powered is the state the pulse wrote, and
     * expiresAt is the game tick from which restoring may happen.
     */
    private record PulseState(BlockState original, BlockState powered, long expiresAt) {
    }
}
