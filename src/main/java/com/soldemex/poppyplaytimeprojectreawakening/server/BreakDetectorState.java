/*
 * Stores the list of break-detector mappings as one SavedData instance on the overworld under a
 * fixed name, whichever level is passed to get. Each entry links a watched block position and
 * expected block id in one dimension to an output position in a possibly different dimension, plus
 * an active flag that the manager updates. Entries are written to and read from an Entries list of
 * compound tags, and the add and remove methods mark the data dirty so it gets saved.
 */
package com.soldemex.poppyplaytimeprojectreawakening.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public final class BreakDetectorState extends SavedData {

    private static final String DATA_NAME = "poppyplaytimenew_break_detector";

    public static final class Entry {
        private final ResourceKey<Level> watchedDimension;
        private final BlockPos watchedPos;
        private final String watchedBlockId;
        private final ResourceKey<Level> outputDimension;
        private final BlockPos outputPos;
        /**
         * The only mutable field; the manager flips it each tick through setActive and marks the
         * state dirty itself.
         */
        private boolean active;

        private Entry(ResourceKey<Level> watchedDimension, BlockPos watchedPos, String watchedBlockId, ResourceKey<Level> outputDimension, BlockPos outputPos, boolean active) {
            this.watchedDimension = watchedDimension;
            this.watchedPos = watchedPos.m_7949_();
            this.watchedBlockId = watchedBlockId;
            this.outputDimension = outputDimension;
            this.outputPos = outputPos.m_7949_();
            this.active = active;
        }

        public ResourceKey<Level> watchedDimension() { return watchedDimension; }
        public BlockPos watchedPos() { return watchedPos; }
        public String watchedBlockId() { return watchedBlockId; }
        public ResourceKey<Level> outputDimension() { return outputDimension; }
        public BlockPos outputPos() { return outputPos; }
        public boolean active() { return active; }
        public void setActive(boolean active) { this.active = active; }
    }

    /**
     * getEntries returns this list itself, so callers see and change the live entries.
     */
    private final List<Entry> entries = new ArrayList<>();

    public static BreakDetectorState get(ServerLevel level) {
        ServerLevel overworld = level.m_7654_().m_129783_();
        // load and new are passed as reader and factory for DATA_NAME on the overworld's data
        // storage, so every level shares one instance.
        return overworld.m_8895_().m_164861_(BreakDetectorState::load, BreakDetectorState::new, DATA_NAME);
    }

    public static BreakDetectorState load(CompoundTag tag) {
        BreakDetectorState state = new BreakDetectorState();
        // 9 = list tag, 10 = compound tag
        if (tag.m_128425_("Entries", 9)) {
            ListTag entries = tag.m_128437_("Entries", 10);
            for (int i = 0; i < entries.size(); i++) {
                CompoundTag entryTag = entries.m_128728_(i);
                ResourceLocation watchedDimId = ResourceLocation.m_135820_(entryTag.m_128461_("WatchedDimension"));
                ResourceLocation outputDimId = ResourceLocation.m_135820_(entryTag.m_128461_("OutputDimension"));
                // An entry with either dimension id missing or unparsable is skipped, and the
                // remaining entries still load.
                if (watchedDimId == null || outputDimId == null) {
                    continue;
                }

                state.entries.add(new Entry(
                        ResourceKey.m_135785_(Registries.f_256858_, watchedDimId),
                        new BlockPos(entryTag.m_128451_("WatchedX"), entryTag.m_128451_("WatchedY"), entryTag.m_128451_("WatchedZ")),
                        entryTag.m_128461_("WatchedBlockId"),
                        ResourceKey.m_135785_(Registries.f_256858_, outputDimId),
                        new BlockPos(entryTag.m_128451_("OutputX"), entryTag.m_128451_("OutputY"), entryTag.m_128451_("OutputZ")),
                        entryTag.m_128471_("Active")
                ));
            }
        }
        return state;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    /**
     * Matches on dimension and watched position only; block id and output are not compared.
     */
    public boolean hasWatchedBlock(ResourceKey<Level> dimension, BlockPos watchedPos) {
        return entries.stream().anyMatch(entry -> entry.watchedDimension.equals(dimension) && entry.watchedPos.equals(watchedPos));
    }

    /**
     * Removes every entry for that watched spot, duplicates included, marks dirty only if
     * something was removed, and returns how many went.
     */
    public int removeWatchedBlock(ResourceKey<Level> dimension, BlockPos watchedPos) {
        int removed = 0;
        Iterator<Entry> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Entry entry = iterator.next();
            if (entry.watchedDimension.equals(dimension) && entry.watchedPos.equals(watchedPos)) {
                iterator.remove();
                removed++;
            }
        }
        if (removed > 0) {
            m_77762_();
        }
        return removed;
    }

    /**
     * The two lists are index-aligned: watchedBlockIds needs at least as many items as
     * watchedPositions, and extra ids are ignored. Each position first drops any existing mapping,
     * so a watched block keeps only its newest output; a position listed twice ends with its later
     * id. New entries start inactive, and the data is marked dirty even for an empty list.
     */
    public void addMappings(ResourceKey<Level> watchedDimension, List<BlockPos> watchedPositions, List<String> watchedBlockIds,
                            ResourceKey<Level> outputDimension, BlockPos outputPos) {
        for (int i = 0; i < watchedPositions.size(); i++) {
            BlockPos watchedPos = watchedPositions.get(i);
            String blockId = watchedBlockIds.get(i);

            removeWatchedBlock(watchedDimension, watchedPos);
            entries.add(new Entry(watchedDimension, watchedPos, blockId, outputDimension, outputPos, false));
        }
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag entriesTag = new ListTag();
        for (Entry entry : entries) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128359_("WatchedDimension", entry.watchedDimension.m_135782_().toString());
            entryTag.m_128405_("WatchedX", entry.watchedPos.m_123341_());
            entryTag.m_128405_("WatchedY", entry.watchedPos.m_123342_());
            entryTag.m_128405_("WatchedZ", entry.watchedPos.m_123343_());
            entryTag.m_128359_("WatchedBlockId", entry.watchedBlockId);
            entryTag.m_128359_("OutputDimension", entry.outputDimension.m_135782_().toString());
            entryTag.m_128405_("OutputX", entry.outputPos.m_123341_());
            entryTag.m_128405_("OutputY", entry.outputPos.m_123342_());
            entryTag.m_128405_("OutputZ", entry.outputPos.m_123343_());
            entryTag.m_128379_("Active", entry.active);
            entriesTag.add(entryTag);
        }
        tag.m_128365_("Entries", entriesTag);
        return tag;
    }
}
