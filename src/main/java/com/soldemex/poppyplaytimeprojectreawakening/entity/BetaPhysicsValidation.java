package com.soldemex.poppyplaytimeprojectreawakening.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.HashSet;
import java.util.List;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Checks the arrays of a physics step reply before BetaHuggyEntity uses them. Every check throws
 * IllegalArgumentException, which the entity's tick catches and treats like a failed step.
 */
public final class BetaPhysicsValidation {
    /**
     * The pose holds one angle per joint, 16 in all (see BetaHuggyGeoModel's pose layout).
     */
    private static final int POSE_SIZE = 16;

    /**
     * Exactly 16 finite numbers, returned in order.
     */
    public static float[] pose(JsonArray array) {
        double[] values = numbers(array, POSE_SIZE, "pose");
        float[] pose = new float[POSE_SIZE];
        for (int i = 0; i < POSE_SIZE; i++) {
            pose[i] = (float) values[i];
            // A double beyond float range would become infinite here.
            if (!Float.isFinite(pose[i])) throw new IllegalArgumentException("Pose angle out of range");
        }
        return pose;
    }

    /**
     * Given as w, x, y, z, like the part rotations. It must be within 1% of unit length and is
     * then normalised; JOML takes x, y, z, w, hence the reordering.
     */
    public static Quaternionf rotation(JsonArray array) {
        double[] q = numbers(array, 4, "quaternion");
        double norm = Math.sqrt(q[0] * q[0] + q[1] * q[1] + q[2] * q[2] + q[3] * q[3]);
        if (Math.abs(norm - 1) > .01) throw new IllegalArgumentException("Non-unit quaternion");
        return new Quaternionf(q[1] / norm, q[2] / norm, q[3] / norm, q[0] / norm);
    }

    /**
     * Exactly three finite numbers, x, y and z.
     */
    public static Vec3 position(JsonArray array) {
        double[] v = numbers(array, 3, "position");
        return new Vec3(v[0], v[1], v[2]);
    }

    /**
     * The reply must describe exactly the entity's parts: as many names as it has parts, each one
     * of them. parse has already rejected duplicates, so this means the same set.
     */
    public static void partNames(List<String> reported, List<String> expected) {
        if (reported == null || expected == null || reported.size() != expected.size()
                || !new HashSet<>(expected).containsAll(reported)) {
            throw new IllegalArgumentException("Parts do not match the articulated body");
        }
    }

    private static double[] numbers(JsonArray array, int count, String key) {
        if (array == null || array.size() != count) throw new IllegalArgumentException("Invalid " + key);
        double[] values = new double[count];
        for (int i = 0; i < count; i++) {
            JsonElement e = array.get(i);
            if (e == null || !e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) throw new IllegalArgumentException("Expected JSON number in " + key);
            values[i] = e.getAsDouble();
            if (!Double.isFinite(values[i])) throw new IllegalArgumentException("Nonfinite number in " + key);
        }
        return values;
    }

    private BetaPhysicsValidation() {}
}
