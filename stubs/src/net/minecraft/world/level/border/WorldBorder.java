// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public class WorldBorder {
    private static final double LIMIT = 2.9999984E7;

    public boolean m_61937_(BlockPos pos) {
        return Math.abs(pos.m_123341_() + 0.5) < LIMIT && Math.abs(pos.m_123343_() + 0.5) < LIMIT;
    }

    public boolean m_61935_(AABB box) {
        return box.f_82291_ > -LIMIT && box.f_82288_ < LIMIT && box.f_82293_ > -LIMIT && box.f_82290_ < LIMIT;
    }
}
