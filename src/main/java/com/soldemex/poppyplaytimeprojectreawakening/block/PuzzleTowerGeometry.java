/*
 * Holds the tower outline as eight boxes given in sixteenths, converted to block units with Y
 * scaled. It offers a segment hit test and a nearest-surface lookup against those boxes at a block
 * position.
 */
package com.soldemex.poppyplaytimeprojectreawakening.block;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class PuzzleTowerGeometry {
    public static final float HEIGHT = 2.48F;
    /**
     * The top of the tallest box is 43.5/16 = 2.71875, and 2.71875 × SCALE_Y ≈ 2.48, which matches
     * HEIGHT.
     */
    private static final double SCALE_Y = 0.9121839150615122;
    private static final double[][] BOUNDS = {{2,0,2,14,2,14},{4,2,4,12,7,12},{6.5,7,6.5,9.5,8.8,9.5},{7,8.8,7,9,20,9},{6.8,20,6.8,9.2,23.6,9.2},{6.6,23.6,6.6,9.4,27.5,9.4},{5,27.5,5,11,32,11},{4.8,32,4.8,11.2,43.5,11.2}};
    public static final List<AABB> BOXES = Arrays.stream(BOUNDS).map(b -> new AABB(b[0]/16.0,(b[1]/16.0)*SCALE_Y,b[2]/16.0,b[3]/16.0,(b[4]/16.0)*SCALE_Y,b[5]/16.0)).toList();
    /**
     * The union of all boxes, built up starting from Shapes.m_83040_().
     */
    public static final VoxelShape SHAPE = BOXES.stream().map(Shapes::m_83064_).reduce(Shapes.m_83040_(), Shapes::m_83110_);
    private PuzzleTowerGeometry() {}
    /**
     * Returns true as soon as any box, moved to pos and grown by radius, contains either endpoint
     * or gives a result for the segment between them.
     */
    public static boolean touches(BlockPos pos, Vec3 start, Vec3 end, double radius) {
        for (AABB box : BOXES) {
            AABB world = box.m_82338_(pos).m_82400_(radius);
            if (world.m_82390_(start) || world.m_82390_(end) || world.m_82371_(start, end).isPresent()) return true;
        }
        return false;
    }
    public record Contact(Vec3 point, Vec3 normal) {}
    /**
     * Clamps reference into each box to get that box's nearest point and keeps the closest one; on
     * a tie the earlier box wins. A reference inside a box, such as one at the center of the tower
     * base, gives a zero-length difference, so +Z is used as the normal.
     */
    public static Contact contact(BlockPos pos, Vec3 reference) {
        Vec3 best = null;
        double distance = Double.MAX_VALUE;
        for (AABB local : BOXES) {
            AABB box = local.m_82338_(pos);
            Vec3 p = new Vec3(clamp(reference.f_82479_, box.f_82288_, box.f_82291_),
                clamp(reference.f_82480_, box.f_82289_, box.f_82292_),
                clamp(reference.f_82481_, box.f_82290_, box.f_82293_));
            double d = p.m_82557_(reference);
            if (d < distance) { distance = d; best = p; }
        }
        Vec3 normal = reference.m_82546_(best);
        if (normal.m_82556_() < 1.0E-10) normal = new Vec3(0, 0, 1);
        return new Contact(best, normal.m_82541_());
    }
    private static double clamp(double n, double a, double b) { return Math.max(a, Math.min(b, n)); }
}
