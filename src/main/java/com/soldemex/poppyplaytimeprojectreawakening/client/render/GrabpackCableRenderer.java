/*
 * Draws a cable as a chain of square-section tubes through a list of points, writing vertices
 * straight into a VertexConsumer. renderSquareCable walks each pair of neighbouring points and
 * calls renderSegment. renderSegment builds four side faces around that segment. beveledQuad
 * splits each face into a light edge strip, a base-coloured middle strip and a dark edge strip,
 * and quadUv and vertex emit them. Each segment returns a SegmentFrame, and its right vector and
 * end V coordinate feed the next segment. This keeps the cross-section from twisting at bends and
 * lets the texture run on without a seam.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Vector3f;

public final class GrabpackCableRenderer {
    /**
     * Share of each face's width given to each edge strip. At 0.27 the two edge strips take 54%
     * and the middle keeps 46%.
     */
    private static final float EDGE_STRIP_RATIO = 0.27F;

    private GrabpackCableRenderer() {
    }

    /**
     * Colour channels are 0–255 ints. edgeLightColor and edgeDarkColor are packed 0xRRGGBB ints
     * that beveledQuad unpacks, and halfSize is half the width of the square section.
     */
    public static void renderSquareCable(
            PoseStack poseStack,
            VertexConsumer consumer,
            List<Vector3f> points,
            float halfSize,
            int packedLight,
            int red,
            int green,
            int blue,
            int alpha,
            int edgeLightColor,
            int edgeDarkColor) {
        // A single point or an empty list has no segment, so nothing is drawn.
        if (points.size() < 2) {
            return;
        }

        PoseStack.Pose pose = poseStack.m_85850_();
        // Null makes stableRightVector pick a world-aligned axis for the first segment. V starts
        // at 0 and is carried along the whole cable.
        Vector3f previousRight = null;
        float textureV = 0.0F;
        for (int i = 0; i < points.size() - 1; i++) {
            SegmentFrame frame = renderSegment(
                    pose,
                    consumer,
                    points.get(i),
                    points.get(i + 1),
                    halfSize,
                    packedLight,
                    previousRight,
                    textureV,
                    red,
                    green,
                    blue,
                    alpha,
                    edgeLightColor,
                    edgeDarkColor
            );
            // A zero-length segment hands back the frame it was given, so duplicate points leave
            // the orientation and V unchanged.
            previousRight = frame.right;
            textureV = frame.vEnd;
        }
    }

    private static SegmentFrame renderSegment(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            Vector3f start,
            Vector3f end,
            float halfSize,
            int packedLight,
            Vector3f previousRight,
            float vStart,
            int red,
            int green,
            int blue,
            int alpha,
            int edgeLightColor,
            int edgeDarkColor) {
        Vector3f forward = new Vector3f(end).sub(start);
        // Duplicate or nearly equal points emit no geometry. On the first segment the returned
        // right vector may still be null.
        if (forward.lengthSquared() < 1.0E-6F) {
            return new SegmentFrame(previousRight, vStart);
        }
        float segmentLength = forward.length();
        forward.normalize();

        // Rotation-minimized frame: carry the right vector across segments instead of
        // choosing a new world-aligned axis every time the cable changes direction.
        Vector3f right = stableRightVector(forward, previousRight, halfSize);
        // right × forward is perpendicular to both and scaled to halfSize, so the corners form a
        // square of side 2·halfSize around the axis.
        Vector3f up = new Vector3f(right).cross(forward).normalize(halfSize);
        // V grows by one unit per 4·halfSize of length, so the texture repeats every two cable
        // widths. For example, halfSize 0.05 over length 1 adds 5 to V. The max() keeps halfSize 0
        // from dividing by zero.
        float vEnd = vStart + segmentLength / Math.max(halfSize * 4.0F, 0.0001F);

        // Corners run around the section in one order: s0 is +right+up, s1 is −right+up, s2 is
        // −right−up and s3 is +right−up. e0–e3 repeat the same order at the segment end.
        Vector3f s0 = new Vector3f(start).add(right).add(up);
        Vector3f s1 = new Vector3f(start).sub(right).add(up);
        Vector3f s2 = new Vector3f(start).sub(right).sub(up);
        Vector3f s3 = new Vector3f(start).add(right).sub(up);

        Vector3f e0 = new Vector3f(end).add(right).add(up);
        Vector3f e1 = new Vector3f(end).sub(right).add(up);
        Vector3f e2 = new Vector3f(end).sub(right).sub(up);
        Vector3f e3 = new Vector3f(end).add(right).sub(up);

        // The last two arguments choose the edge strips. The +up face is light at its +right edge
        // and dark at its −right edge. The −right face is dark at its top edge and light at its
        // bottom edge. The −up face is dark on both edges and the +right face is light on both.
        beveledQuad(pose, consumer, s0, s1, e1, e0, packedLight, vStart, vEnd, red, green, blue, alpha, edgeLightColor, edgeDarkColor);
        beveledQuad(pose, consumer, s1, s2, e2, e1, packedLight, vStart, vEnd, red, green, blue, alpha, edgeDarkColor, edgeLightColor);
        beveledQuad(pose, consumer, s2, s3, e3, e2, packedLight, vStart, vEnd, red, green, blue, alpha, edgeDarkColor, edgeDarkColor);
        beveledQuad(pose, consumer, s3, s0, e0, e3, packedLight, vStart, vEnd, red, green, blue, alpha, edgeLightColor, edgeLightColor);
        // right is halfSize long here. It is returned at unit length and rescaled by
        // stableRightVector for the next segment.
        return new SegmentFrame(new Vector3f(right).normalize(), vEnd);
    }

    /**
     * Projects the previous right vector onto the plane perpendicular to the new forward and
     * scales it to halfSize. This turns the frame only as much as the bend requires.
     */
    private static Vector3f stableRightVector(Vector3f forward, Vector3f previousRight, float halfSize) {
        Vector3f right = null;
        if (previousRight != null && previousRight.lengthSquared() > 1.0E-6F) {
            right = new Vector3f(previousRight);
            float parallelAmount = right.dot(forward);
            right.sub(new Vector3f(forward).mul(parallelAmount));
            // If the previous right was nearly parallel to the new forward, nothing remains after
            // the projection, so the world-axis fallback is used.
            if (right.lengthSquared() > 1.0E-6F) {
                right.normalize(halfSize);
                return right;
            }
        }

        // Crossing with world Y fails when forward is almost vertical. For forward (0,1,0) the
        // product is zero, so world X is used once |y| exceeds 0.92.
        Vector3f upSeed = Math.abs(forward.y()) > 0.92F
                ? new Vector3f(1.0F, 0.0F, 0.0F)
                : new Vector3f(0.0F, 1.0F, 0.0F);
        return new Vector3f(forward).cross(upSeed).normalize(halfSize);
    }

    private static void quad(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            Vector3f a,
            Vector3f b,
            Vector3f c,
            Vector3f d,
            int packedLight,
            float vStart,
            float vEnd,
            int red,
            int green,
            int blue,
            int alpha) {
        Vector3f normal = faceNormal(a, b, c);
        vertex(pose, consumer, a, 1.0F, vStart, packedLight, red, green, blue, alpha, normal);
        vertex(pose, consumer, b, 0.0F, vStart, packedLight, red, green, blue, alpha, normal);
        vertex(pose, consumer, c, 0.0F, vEnd, packedLight, red, green, blue, alpha, normal);
        vertex(pose, consumer, d, 1.0F, vEnd, packedLight, red, green, blue, alpha, normal);
    }

    /**
     * a and b span the face's width at the segment start, and d and c span it at the end. The face
     * becomes three strips from a to b: the edgeLight strip, the base-coloured middle strip and
     * the edgeDark strip.
     */
    private static void beveledQuad(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            Vector3f a,
            Vector3f b,
            Vector3f c,
            Vector3f d,
            int packedLight,
            float vStart,
            float vEnd,
            int red,
            int green,
            int blue,
            int alpha,
            int edgeLightColor,
            int edgeDarkColor) {
        // abInner sits 27% of the way from a to b and baInner 73%. dcInner and cdInner are the
        // same points on the end edge.
        Vector3f abInner = lerp(a, b, EDGE_STRIP_RATIO);
        Vector3f dcInner = lerp(d, c, EDGE_STRIP_RATIO);
        Vector3f baInner = lerp(a, b, 1.0F - EDGE_STRIP_RATIO);
        Vector3f cdInner = lerp(d, c, 1.0F - EDGE_STRIP_RATIO);
        // U at the strip borders is 0.73 and 0.27, so U still falls linearly from 1 at a to 0 at b
        // across the whole face.
        float uEdge = 1.0F - EDGE_STRIP_RATIO;
        float uInner = EDGE_STRIP_RATIO;
        // Only the low 24 bits are read and the top byte is ignored, so the edge strips use the
        // shared alpha. For example, 0xCC8844 gives 204, 136, 68.
        int edgeLightRed = (edgeLightColor >> 16) & 0xFF;
        int edgeLightGreen = (edgeLightColor >> 8) & 0xFF;
        int edgeLightBlue = edgeLightColor & 0xFF;
        int edgeDarkRed = (edgeDarkColor >> 16) & 0xFF;
        int edgeDarkGreen = (edgeDarkColor >> 8) & 0xFF;
        int edgeDarkBlue = edgeDarkColor & 0xFF;

        quadUv(pose, consumer, a, abInner, dcInner, d, packedLight, 1.0F, uEdge, vStart, vEnd, edgeLightRed, edgeLightGreen, edgeLightBlue, alpha);
        quadUv(pose, consumer, abInner, baInner, cdInner, dcInner, packedLight, uEdge, uInner, vStart, vEnd, red, green, blue, alpha);
        quadUv(pose, consumer, baInner, b, c, cdInner, packedLight, uInner, 0.0F, vStart, vEnd, edgeDarkRed, edgeDarkGreen, edgeDarkBlue, alpha);
    }

    /**
     * Emits one flat quad. U is uStart at a and d and uEnd at b and c, V is vStart at a and b and
     * vEnd at c and d, and all four vertices share one normal.
     */
    private static void quadUv(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            Vector3f a,
            Vector3f b,
            Vector3f c,
            Vector3f d,
            int packedLight,
            float uStart,
            float uEnd,
            float vStart,
            float vEnd,
            int red,
            int green,
            int blue,
            int alpha) {
        Vector3f normal = faceNormal(a, b, c);
        vertex(pose, consumer, a, uStart, vStart, packedLight, red, green, blue, alpha, normal);
        vertex(pose, consumer, b, uEnd, vStart, packedLight, red, green, blue, alpha, normal);
        vertex(pose, consumer, c, uEnd, vEnd, packedLight, red, green, blue, alpha, normal);
        vertex(pose, consumer, d, uStart, vEnd, packedLight, red, green, blue, alpha, normal);
    }

    private static Vector3f lerp(Vector3f start, Vector3f end, float t) {
        return new Vector3f(start).lerp(end, t);
    }

    /**
     * The normal is (b−a)×(c−a). Collinear corners give a zero vector, which normalize() would
     * turn into NaN, so +Y is returned instead.
     */
    private static Vector3f faceNormal(Vector3f a, Vector3f b, Vector3f c) {
        Vector3f normal = new Vector3f(b).sub(a).cross(new Vector3f(c).sub(a));
        if (normal.lengthSquared() == 0.0F) {
            return new Vector3f(0.0F, 1.0F, 0.0F);
        }
        return normal.normalize();
    }

    /**
     * The position goes through the pose matrix and the normal through the pose's normal matrix,
     * so the cable follows whatever transform the caller pushed.
     */
    private static void vertex(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            Vector3f point,
            float u,
            float v,
            int packedLight,
            int red,
            int green,
            int blue,
            int alpha,
            Vector3f normal) {
        consumer.m_252986_(pose.m_252922_(), point.x(), point.y(), point.z())
                .m_6122_(red, green, blue, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_252939_(pose.m_252943_(), normal.x(), normal.y(), normal.z())
                .m_5752_();
    }

    /**
     * State passed from one segment to the next: a unit right vector, which stays null until a
     * segment has length, and the V where that segment ended.
     */
    private record SegmentFrame(Vector3f right, float vEnd) {
    }
}
