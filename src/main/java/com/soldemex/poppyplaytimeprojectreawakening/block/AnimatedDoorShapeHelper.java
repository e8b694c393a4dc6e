package com.soldemex.poppyplaytimeprojectreawakening.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class AnimatedDoorShapeHelper {
    private AnimatedDoorShapeHelper() {
    }

    /**
     * The closed amount is clamped to 0..1, and the box is raised by the part of the distance
     * still left. For example, distance 1.0 at closed amount 0.25 raises it by 0.75 blocks, which
     * is 12 pixels. slideDistance is added in the same units as minY and is only scaled by 16
     * afterwards.
     */
    public static VoxelShape createVerticalSlidingShape(Direction facing, double minX, double minY, double minZ, double maxX, double maxY, double maxZ, double slideDistance, float closedAmount) {
        double t = 1.0D - Mth.m_14036_(closedAmount, 0.0F, 1.0F);
        double offset = slideDistance * t;
        return orientedBox(facing, minX, minY + offset, minZ, maxX, maxY + offset, maxZ);
    }

    /**
     * Covers every position the sliding shape can take, from the resting box up to the fully
     * raised one, as long as slideDistance is not negative.
     */
    public static VoxelShape createVerticalSlidingTravelShape(Direction facing, double minX, double minY, double minZ, double maxX, double maxY, double maxZ, double slideDistance) {
        return orientedBox(facing, minX, minY, minZ, maxX, maxY + slideDistance, maxZ);
    }

    /**
     * World-space bounds with X and Z measured from the block centre and Y from the block bottom.
     * They are not rotated by facing.
     */
    public static AABB createRenderBounds(BlockPos pos, double minX, double minY, double minZ, double maxX, double maxY, double maxZ, double slideDistance) {
        return new AABB(
                pos.m_123341_() + 0.5D + minX,
                pos.m_123342_() + minY,
                pos.m_123343_() + 0.5D + minZ,
                pos.m_123341_() + 0.5D + maxX,
                pos.m_123342_() + maxY + slideDistance,
                pos.m_123343_() + 0.5D + maxZ
        );
    }

    // Rotates a box given in block units around the block centre to the facing and returns it in pixel units.
    private static VoxelShape orientedBox(Direction facing, double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        // Infinite seeds make the first corner set every bound.
        double resultMinX = Double.POSITIVE_INFINITY;
        double resultMinY = Double.POSITIVE_INFINITY;
        double resultMinZ = Double.POSITIVE_INFINITY;
        double resultMaxX = Double.NEGATIVE_INFINITY;
        double resultMaxY = Double.NEGATIVE_INFINITY;
        double resultMaxZ = Double.NEGATIVE_INFINITY;

        // All eight corners are turned and then boxed again. Because the turns are quarter turns,
        // the result is the exact turned box.
        for (int xi = 0; xi < 2; xi++) {
            double px = xi == 0 ? minX : maxX;
            for (int yi = 0; yi < 2; yi++) {
                double py = yi == 0 ? minY : maxY;
                for (int zi = 0; zi < 2; zi++) {
                    double pz = zi == 0 ? minZ : maxZ;

                    double rx;
                    double rz;
                    // NORTH, and also UP and DOWN, keep the coordinates unchanged. For example,
                    // with EAST the corner (0.5, -0.5) maps to (0.5, 0.5), which is pixel (16,
                    // 16).
                    switch (facing) {
                        case SOUTH -> {
                            rx = -px;
                            rz = -pz;
                        }
                        case WEST -> {
                            rx = pz;
                            rz = -px;
                        }
                        case EAST -> {
                            rx = -pz;
                            rz = px;
                        }
                        default -> {
                            rx = px;
                            rz = pz;
                        }
                    }

                    // Adding 0.5 moves a centre-relative X or Z to the block corner. Y is not
                    // shifted, so it is already measured from the block bottom.
                    double localX = (rx + 0.5D) * 16.0D;
                    double localY = py * 16.0D;
                    double localZ = (rz + 0.5D) * 16.0D;

                    resultMinX = Math.min(resultMinX, localX);
                    resultMinY = Math.min(resultMinY, localY);
                    resultMinZ = Math.min(resultMinZ, localZ);
                    resultMaxX = Math.max(resultMaxX, localX);
                    resultMaxY = Math.max(resultMaxY, localY);
                    resultMaxZ = Math.max(resultMaxZ, localZ);
                }
            }
        }

        return Block.m_49796_(resultMinX, resultMinY, resultMinZ, resultMaxX, resultMaxY, resultMaxZ);
    }
}
