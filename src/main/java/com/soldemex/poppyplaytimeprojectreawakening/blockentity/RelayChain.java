package com.soldemex.poppyplaytimeprojectreawakening.blockentity;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;

public final class RelayChain {
    public static final int MAX_TOWERS = 256;

    private RelayChain() {
    }

    // Follows the links from the first tower; powered only if every tower up to the input is active and no loop occurs.
    public static boolean isPowered(BlockPos first, BlockPos input, Function<BlockPos, BlockPos> next,
                                    Predicate<BlockPos> active) {
        if (first == null || input == null) {
            return false;
        }
        Set<BlockPos> visited = new HashSet<>();
        BlockPos current = first;
        // Walks at most 256 towers; a longer chain reports unpowered. The visited set ends any
        // loop as unpowered.
        for (int count = 0; count < MAX_TOWERS; count++) {
            if (current == null || !visited.add(current.m_7949_()) || !active.test(current)) {
                return false;
            }
            BlockPos target = next.apply(current);
            // A null link or one pointing nowhere useful ends the chain on the next pass as
            // unpowered.
            if (input.equals(target)) {
                return true;
            }
            current = target;
        }
        return false;
    }
}
