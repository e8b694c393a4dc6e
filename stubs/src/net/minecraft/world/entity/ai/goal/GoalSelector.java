// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Goals by priority; each tick running goals continue or stop, idle goals start when usable. */
public class GoalSelector {
    private final List<Entry> entries = new ArrayList<>();

    public void m_25352_(int priority, Goal goal) {
        entries.add(new Entry(priority, goal));
        entries.sort(Comparator.comparingInt(e -> e.priority));
    }

    /** Host side, once per AI tick. */
    public void tick() {
        for (Entry e : entries) {
            if (e.running) {
                if (e.goal.canContinueToUse()) {
                    e.goal.tick();
                } else {
                    e.running = false;
                    e.goal.stop();
                }
            } else if (e.goal.canUse()) {
                e.running = true;
                e.goal.start();
            }
        }
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
