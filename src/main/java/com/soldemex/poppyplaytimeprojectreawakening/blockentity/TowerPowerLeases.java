/*
 * Holds one tick countdown per player; the tower counts as powered while any entry is left, and
 * remainingTicks gives the longest. touch replaces a player's count, and a count of zero or less
 * removes the player.
 */
package com.soldemex.poppyplaytimeprojectreawakening.blockentity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class TowerPowerLeases {
    private final Map<UUID, Integer> remaining = new HashMap<>();

    void touch(UUID player, int ticks) {
        if (ticks > 0) {
            remaining.put(player, ticks);
        } else {
            remaining.remove(player);
        }
    }

    void release(UUID player) {
        remaining.remove(player);
    }

    void tick() {
        // Decrements every entry and then drops those at or below zero, so an entry at 1 is gone
        // after the next tick.
        remaining.replaceAll((player, ticks) -> ticks - 1);
        remaining.values().removeIf(ticks -> ticks <= 0);
    }

    int remainingTicks() {
        return remaining.values().stream().mapToInt(Integer::intValue).max().orElse(0);
    }

    void clear() {
        remaining.clear();
    }
}
