/*
 * GeckoLib model for Huggy Wuggy and its Easter egg variant. It shares one geometry and one
 * animation file, and the texture is chosen per entity. handleAnimations lets GeckoLib apply the
 * current animation first. Then, while the active clip is 0, it adds head and eye rotation toward
 * where the entity is looking.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.model;

import com.soldemex.poppyplaytimeprojectreawakening.entity.HuggyWuggyEntity;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModEntities;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public final class HuggyWuggyGeoModel extends GeoModel<HuggyWuggyEntity> {
private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "geo/huggy_wuggy.geo.json");
private static final ResourceLocation ANIMATIONS = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "animations/huggy_wuggy.animation.json");
private static final ResourceLocation NORMAL_TEXTURE = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/entity/huggy_wuggy.png");
private static final ResourceLocation WITHERED_TEXTURE = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/entity/huggy_wuggy_withered.png");
private static final ResourceLocation EASTER_TEXTURE = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/entity/easter_egg_huggy.png");

@Override public ResourceLocation getModelResource(HuggyWuggyEntity animatable){ return MODEL; }
/**
 * The Easter egg type always gets its own texture, whatever the withered flag says. Other entities
 * use the withered flag to choose between the two remaining textures.
 */
@Override public ResourceLocation getTextureResource(HuggyWuggyEntity animatable){ if(animatable.getType() == ModEntities.EASTER_EGG_HUGGY.get()) return EASTER_TEXTURE; return animatable.isWitheredTexture() ? WITHERED_TEXTURE : NORMAL_TEXTURE; }
@Override public ResourceLocation getAnimationResource(HuggyWuggyEntity animatable){ return ANIMATIONS; }

@Override
public void handleAnimations(HuggyWuggyEntity animatable, long instanceId, AnimationState<HuggyWuggyEntity> animationState){
// Called first so the look offsets below are added to the bone rotations the animation has already
// set.
super.handleAnimations(animatable, instanceId, animationState);
int activeClip = animatable.getActiveAnimationClip();
// head tracking only while idle
if(activeClip != 0) return;

EntityModelData modelData = animationState.getData(DataTickets.ENTITY_MODEL_DATA);
// Without entity model data there is no yaw or pitch to apply, so the animated pose is left alone.
if(modelData == null) return;

CoreGeoBone head = getAnimationProcessor().getBone("Head");
CoreGeoBone rightEye = getAnimationProcessor().getBone("RightEye");
CoreGeoBone leftEye = getAnimationProcessor().getBone("LeftEye");
// A missing head skips all look handling, while a missing eye skips only that eye.
if(head == null) return;

float yaw = modelData.netHeadYaw() * Mth.DEG_TO_RAD * 0.22F;
float pitch = modelData.headPitch() * Mth.DEG_TO_RAD * 0.18F;
head.setRotY(head.getRotY() + yaw);
head.setRotX(head.getRotX() + pitch);

if(rightEye != null){
rightEye.setRotY(rightEye.getRotY() + yaw * 0.35F);
rightEye.setRotX(rightEye.getRotX() + pitch * 0.35F);
}
if(leftEye != null){
leftEye.setRotY(leftEye.getRotY() + yaw * 0.35F);
leftEye.setRotX(leftEye.getRotX() + pitch * 0.35F);
}
}
}
