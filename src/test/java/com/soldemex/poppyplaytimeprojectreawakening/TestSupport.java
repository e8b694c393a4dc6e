package com.soldemex.poppyplaytimeprojectreawakening;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;

import standin.Launcher;

/**
 * Starts the mod once for the test run through the stand-in launcher, as the host does (on the client
 * side, which also runs the server), and hands out areas of its world that no other test uses.
 */
public final class TestSupport {
    private static int areas;

    private TestSupport() {
    }

    public static Launcher game() {
        return Launcher.boot(Dist.CLIENT);
    }

    /** A fresh 16 x 16 stone floor at y 63, far from every other area; returns the block above its middle. */
    public static synchronized BlockPos area() {
        Launcher game = game();
        int originX = 1000 * ++areas;
        for (int x = -8; x < 8; x++) {
            for (int z = -8; z < 8; z++) {
                game.level.m_7731_(new BlockPos(originX + x, 63, z), Blocks.f_50069_.m_49966_(), 2);
            }
        }
        return new BlockPos(originX, 64, 0);
    }
}
