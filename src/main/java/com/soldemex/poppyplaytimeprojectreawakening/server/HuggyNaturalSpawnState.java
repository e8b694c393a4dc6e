/*
 * Persists the UUID of the active naturally spawned Huggy so the spawn handler holds to one at a
 * time. get always uses the overworld's data storage, so every level shares one record. load and
 * m_7176_ move the UUID to and from a tag, writing the key only when it is set, so an unset record
 * loads back as null. mark and clear call m_77762_ only when the value actually changes.
 */
package com.soldemex.poppyplaytimeprojectreawakening.server;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

public final class HuggyNaturalSpawnState extends SavedData {
    private static final String DATA_NAME = "poppyplaytimenew_huggy_natural_spawn";

    @Nullable
    private UUID activeNaturalHuggy;

    public static HuggyNaturalSpawnState get(ServerLevel level) {
        // Stored once per server in the overworld
        ServerLevel overworld = level.m_7654_().m_129783_();
        return overworld.m_8895_().m_164861_(HuggyNaturalSpawnState::load, HuggyNaturalSpawnState::new, DATA_NAME);
    }

    public static HuggyNaturalSpawnState load(CompoundTag tag) {
        HuggyNaturalSpawnState state = new HuggyNaturalSpawnState();
        if (tag.m_128403_("ActiveNaturalHuggy")) {
            state.activeNaturalHuggy = tag.m_128342_("ActiveNaturalHuggy");
        }
        return state;
    }

    @Nullable
    public UUID getActiveNaturalHuggy() {
        return activeNaturalHuggy;
    }

    public boolean hasActiveNaturalHuggy() {
        return activeNaturalHuggy != null;
    }

    public void markActiveNaturalHuggy(UUID uuid) {
        // Marking the same UUID again does nothing.
        if (uuid.equals(activeNaturalHuggy)) {
            return;
        }

        activeNaturalHuggy = uuid;
        m_77762_();
    }

    public void clearActiveNaturalHuggy(UUID uuid) {
        // A different UUID is ignored, so clearing an older Huggy cannot wipe a newer record.
        if (activeNaturalHuggy == null || !activeNaturalHuggy.equals(uuid)) {
            return;
        }

        activeNaturalHuggy = null;
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        if (activeNaturalHuggy != null) {
            tag.m_128362_("ActiveNaturalHuggy", activeNaturalHuggy);
        }
        return tag;
    }
}
