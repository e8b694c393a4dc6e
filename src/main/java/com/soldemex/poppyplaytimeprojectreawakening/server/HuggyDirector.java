/*
 * Drives a HuggyWuggyEntity from a "MapDirector" compound in its persistent data. tick returns
 * false for any Mode other than "frozen" or "route". Otherwise it passes null to m_6710_ and false
 * to m_6858_, then returns true. Frozen stops navigation and zeroes horizontal motion. Route walks
 * the Nodes list in order, pausing Wait ticks at each node and optionally looping. The compound is
 * written back each call so Index and WaitRemaining carry over.
 */
package com.soldemex.poppyplaytimeprojectreawakening.server;

import com.soldemex.poppyplaytimeprojectreawakening.entity.HuggyWuggyEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public final class HuggyDirector {
    private HuggyDirector() {
    }

    public static boolean tick(HuggyWuggyEntity huggy) {
        CompoundTag state = huggy.getPersistentData().m_128469_("MapDirector");
        String mode = state.m_128461_("Mode");
        if (!mode.equals("frozen") && !mode.equals("route")) {
            return false;
        }

        huggy.m_6710_(null);
        huggy.m_6858_(false);
        if (mode.equals("frozen")) {
            huggy.m_21573_().m_26573_();
            huggy.m_20334_(0.0, huggy.m_20184_().f_82480_, 0.0);
            return true;
        }

        // 10 is the compound tag type id
        ListTag nodes = state.m_128437_("Nodes", 10);
        // A negative Index clamps to 0. Index equals the list size after the last node; with Loop
        // and 3 nodes, 3 wraps to 0. Without Loop, navigation is stopped each tick, and an empty
        // list always stops, so m_128728_ never runs on no nodes.
        int index = Math.max(0, state.m_128451_("Index"));
        if (index >= nodes.size()) {
            if (!state.m_128471_("Loop") || nodes.isEmpty()) {
                huggy.m_21573_().m_26573_();
                return true;
            }
            index = 0;
        }

        int wait = state.m_128451_("WaitRemaining");
        if (wait > 0) {
            state.m_128405_("WaitRemaining", wait - 1);
            huggy.m_21573_().m_26573_();
        } else {
            CompoundTag node = nodes.m_128728_(index);
            Vec3 target = new Vec3(node.m_128459_("X"), node.m_128459_("Y"), node.m_128459_("Z"));
            // A missing Speed means 0.25, and values are clamped to 0.01 through 1.0, so 3.0
            // becomes 1.0.
            double speed = state.m_128441_("Speed") ? state.m_128459_("Speed") : 0.25;
            huggy.m_21051_(Attributes.f_22279_).m_22100_(Math.max(0.01, Math.min(1.0, speed)));
            // Node counts as reached within 0.8 blocks
            if (huggy.m_20182_().m_82557_(target) < 0.64) {
                index++;
                state.m_128405_("WaitRemaining", state.m_128451_("Wait"));
                huggy.m_21573_().m_26573_();
            } else if (huggy.f_19797_ % 10 == 0 || huggy.m_21573_().m_26571_()) {
                huggy.m_21573_().m_26519_(target.f_82479_, target.f_82480_, target.f_82481_, 1.0);
            }
        }

        state.m_128405_("Index", index);
        huggy.getPersistentData().m_128365_("MapDirector", state);
        return true;
    }
}
