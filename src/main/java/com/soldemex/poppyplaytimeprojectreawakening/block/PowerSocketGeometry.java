/*
 * Computes an anchor point for a socket from its position and facing: y is shifted by 0.04, and a
 * vector from facing's normal is scaled by mountOffset minus 0.2, giving 0.27 for green outputs
 * and 0.22 otherwise.
 */
package com.soldemex.poppyplaytimeprojectreawakening.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public final class PowerSocketGeometry {
    private PowerSocketGeometry() {
    }

    public static float mountOffset(boolean greenOutput) {
        return greenOutput ? 0.47F : 0.42F;
    }

    public static Vec3 anchor(BlockPos pos, Direction facing, boolean greenOutput) {
        return Vec3.m_82512_(pos)
                .m_82520_(0.0, 0.04, 0.0)
                .m_82549_(Vec3.m_82528_(facing.m_122436_()).m_82490_(mountOffset(greenOutput) - 0.2D));
    }
}
