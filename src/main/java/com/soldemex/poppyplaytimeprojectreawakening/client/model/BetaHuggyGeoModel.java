/*
 * Poses the beta Huggy GeckoLib model by hand from a float array supplied by the entity, instead
 * of through animation keyframes. handleAnimations first zeroes the rotation of every bone in
 * BONES, then reads entity.interpolatedPose at the frame's partial tick. leg and arm then write
 * that array's values into the bones of each side.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.model;

import com.soldemex.poppyplaytimeprojectreawakening.entity.BetaHuggyEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public final class BetaHuggyGeoModel extends GeoModel<BetaHuggyEntity> {
private static final ResourceLocation MODEL = resource("geo/huggy_wuggy.geo.json");
private static final ResourceLocation TEXTURE = resource("textures/entity/huggy_wuggy.png");
private static final ResourceLocation ANIMATIONS = resource("animations/beta_huggy.animation.json");
/**
 * These bones are reset to zero rotation on every frame, so a bone not given an angle afterwards
 * stays in its rest pose.
 */
private static final String[] BONES = {
"Body","Torso","Head","LeftEye","RightEye","LeftLeg","UpperLeftLeg","MiddleLeftLeg","LowerLeftLeg","LeftFoot",
"RightLeg","UpperRightLeg","MiddleRightLeg","LowerRightLeg","RightFoot","LeftArm","UpperLeftArm","MiddleLeftArm",
"LowerLeftArm","LeftHand","RightArm","UpperRightArm","MiddleRightArm","LowerRightArm","RightHand"};

private static ResourceLocation resource(String path){ return ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", path); }
@Override public ResourceLocation getModelResource(BetaHuggyEntity entity){ return MODEL; }
@Override public ResourceLocation getTextureResource(BetaHuggyEntity entity){ return TEXTURE; }
@Override public ResourceLocation getAnimationResource(BetaHuggyEntity entity){ return ANIMATIONS; }

@Override
public void handleAnimations(BetaHuggyEntity entity, long instanceId, AnimationState<BetaHuggyEntity> state){
for(String name : BONES) rotate(name, 0f, 0f, 0f);
float[] pose = entity.interpolatedPose(state.getPartialTick());
rotate("Body", 0f, 0f, 0f);
// Pose layout: left leg 2 to 5, right leg 6 to 9, left arm 10 to 12, right arm 13 to 15. Indices 0
// and 1 are not read here.
leg("Left", pose, 2, -1f);
leg("Right", pose, 6, 1f);
arm("Left", pose, 10, 1f);
arm("Right", pose, 13, -1f);
}

/**
 * outwardSign flips the upper leg's Z rotation so equal values spread both legs to mirrored sides.
 */
private void leg(String side, float[] pose, int start, float outwardSign){
rotate(side + "Leg", angle(pose,start), 0f, 0f);
rotate("Upper" + side + "Leg", 0f, 0f, outwardSign * angle(pose,start+1));
rotate("Middle" + side + "Leg", -angle(pose,start+2), 0f, 0f);
rotate(side + "Foot", angle(pose,start+3), 0f, 0f);
}

private void arm(String side, float[] pose, int start, float bindSign){
rotate(side + "Arm", angle(pose,start), 0f, 0f);
// A value of 0 gives the upper arm a quarter turn, and π/2 gives none. With bindSign 1, a value of
// 0.5 gives π/2 minus 0.5, about 1.07 rad.
rotate("Upper" + side + "Arm", 0f, 0f, bindSign * ((float) (Math.PI / 2.0) - angle(pose,start+1)));
rotate("Middle" + side + "Arm", 0f, -bindSign * angle(pose,start+2), 0f);
}

/**
 * A null pose, an index past its end, or a NaN or infinite value all read as 0, so a short or bad
 * pose leaves those bones at rest.
 */
private static float angle(float[] pose, int index){ return pose != null && index < pose.length && Float.isFinite(pose[index]) ? pose[index] : 0f; }
private void rotate(String name, float x, float y, float z){
CoreGeoBone bone = getAnimationProcessor().getBone(name);
// A bone that is missing from the loaded model is skipped.
if(bone != null){ bone.setRotX(x); bone.setRotY(y); bone.setRotZ(z); }
}
}
