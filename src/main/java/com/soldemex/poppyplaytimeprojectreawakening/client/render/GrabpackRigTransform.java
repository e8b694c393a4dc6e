/*
 * Static matrix helpers. matchProjection rescales a point's x and y by the ratio of two projection
 * matrices' scale terms. create builds a rotation about a pivot and adds an offset.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render;

import org.joml.Matrix4f;
import org.joml.Vector3f;

final class GrabpackRigTransform {
    private GrabpackRigTransform() {
    }

    static Vector3f matchProjection(Vector3f point, Matrix4f weapon, Matrix4f world) {
        float x = weapon.m00() / world.m00();
        float y = weapon.m11() / world.m11();
        // A ratio that is non-finite, not positive or above 4 leaves the point unchanged. A zero
        // scale term in world, for example, gives infinity.
        if (!Float.isFinite(x) || !Float.isFinite(y) || x <= 0.0F || y <= 0.0F || x > 4.0F || y > 4.0F) {
            return new Vector3f(point);
        }
        return new Vector3f(point.x * x, point.y * y, point.z);
    }

    /**
     * The point is moved so the pivot is at the origin, then rotated about Z, X and Y in that
     * order. It is then moved back by the pivot plus (x, y, z). Yaw and pitch are negated and roll
     * is not.
     */
    static Matrix4f create(Vector3f pivot, float x, float y, float z, float pitch, float yaw, float roll) {
        float degreesToRadians = 0.017453292F;
        return new Matrix4f()
                .translation(pivot.x + x, pivot.y + y, pivot.z + z)
                .rotateY(-yaw * degreesToRadians)
                .rotateX(-pitch * degreesToRadians)
                .rotateZ(roll * degreesToRadians)
                .translate(-pivot.x, -pivot.y, -pivot.z);
    }
}
