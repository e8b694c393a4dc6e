/*
 * Fixed pose corrections for a launcher model, in a first-person form and an item form. Both forms
 * go through applyCorrection: translate, uniform scale, a 180° turn and a 2.5° roll mirrored by
 * side. firstPersonOriginOffset returns the first-person offset already scaled, so callers can
 * place the model origin without a pose stack.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import org.joml.Vector3f;

public final class GrabpackSimpleLauncherProfile {
    private static final Vector3f MODEL_OFFSET = new Vector3f(-0.018F, -0.300F, 0.316F);
    private static final float FIRST_PERSON_INWARD_OFFSET = 0.568F;
    private static final float FIRST_PERSON_TOWARD_CAMERA_OFFSET = 1.720F;
    private static final float EXTRA_YAW_DEGREES = 180.0F;
    private static final float EXTRA_ROLL_DEGREES = 2.5F;
    private static final float FIRST_PERSON_SCALE_MULTIPLIER = 2.380F;
    private static final float ITEM_SCALE_MULTIPLIER = 1.080F;

    private GrabpackSimpleLauncherProfile() {
    }

    /**
     * Right maps to side +1 and left to −1. The side sets both the sign of the inward shift and
     * the roll direction.
     */
    public static void applyFirstPersonCorrection(PoseStack poseStack, boolean rightSide) {
        float side = rightSide ? 1.0F : -1.0F;
        applyCorrection(poseStack, side, FIRST_PERSON_SCALE_MULTIPLIER, firstPersonModelOffset(side));
    }

    /**
     * The item form uses the unmirrored MODEL_OFFSET, so only side's sign matters here, and only
     * for the roll.
     */
    public static void applyItemCorrection(PoseStack poseStack, float side) {
        applyCorrection(poseStack, side, ITEM_SCALE_MULTIPLIER, MODEL_OFFSET);
    }

    /**
     * Example for base 1 on the right: (−0.018+0.568, −0.3, 0.316+1.72)·2.38 = (1.309, −0.714,
     * 4.846).
     */
    public static Vector3f firstPersonOriginOffset(float baseLauncherScale, boolean rightSide) {
        Vector3f offset = firstPersonModelOffset(rightSide ? 1.0F : -1.0F);
        float scale = baseLauncherScale * FIRST_PERSON_SCALE_MULTIPLIER;
        return new Vector3f(offset.x * scale, offset.y * scale, offset.z * scale);
    }

    /**
     * The result negates x and z and scales every axis by 2.38, so (1,1,1) becomes (−2.38, 2.38,
     * −2.38).
     */
    public static Vector3f adjustFirstPersonAnimationTranslation(Vector3f translation) {
        return new Vector3f(
                -translation.x * FIRST_PERSON_SCALE_MULTIPLIER,
                translation.y * FIRST_PERSON_SCALE_MULTIPLIER,
                -translation.z * FIRST_PERSON_SCALE_MULTIPLIER
        );
    }

    private static Vector3f firstPersonModelOffset(float side) {
        // X moves inward and Z moves toward the camera.
        return new Vector3f(
                MODEL_OFFSET.x + side * FIRST_PERSON_INWARD_OFFSET,
                MODEL_OFFSET.y,
                MODEL_OFFSET.z + FIRST_PERSON_TOWARD_CAMERA_OFFSET
        );
    }

    private static void applyCorrection(PoseStack poseStack, float side, float scaleMultiplier, Vector3f offset) {
        // The translation comes before the scale, so the offset is in parent units and is not
        // multiplied by scaleMultiplier.
        poseStack.m_252880_(offset.x, offset.y, offset.z);
        poseStack.m_85841_(scaleMultiplier, scaleMultiplier, scaleMultiplier);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(EXTRA_YAW_DEGREES));
        // Roll direction is mirrored between the right and left side.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(side > 0.0F ? -EXTRA_ROLL_DEGREES : EXTRA_ROLL_DEGREES));
    }
}
