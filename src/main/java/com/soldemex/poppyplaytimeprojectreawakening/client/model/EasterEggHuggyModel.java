/*
 * Vanilla hierarchical model for the Easter egg Huggy variant, played from keyframe clips. m_6973_
 * first resets every part, then plays one clip chosen by the entity's active clip number. Walk and
 * run follow limb swing, falling and idle loop on entity age, and the other clips run from
 * progress values in 0 to 1. Head look and a damage flinch are then applied on top of that clip's
 * pose. createBodyLayer builds the part tree whose names the constructor looks up.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.model;

import com.soldemex.poppyplaytimeprojectreawakening.client.animation.EasterEggHuggyAnimations;
import com.soldemex.poppyplaytimeprojectreawakening.client.animation.HuggyWuggyAnimations;
import com.soldemex.poppyplaytimeprojectreawakening.entity.HuggyWuggyEntity;

import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

public final class EasterEggHuggyModel<T extends HuggyWuggyEntity> extends HierarchicalModel<T> {
public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "easter_egg_huggy"),
"main");

private final ModelPart root;
private final ModelPart body;

private final ModelPart head;

private final ModelPart rightEye;

private final ModelPart leftEye;

private final ModelPart rightArm;

private final ModelPart leftArm;

/**
 * One scratch vector reused by every keyframe call on this model, zeroed at the start of each pose
 * setup.
 */
private final Vector3f animationVectorCache = new Vector3f();

/**
 * These part names must match those created in createBodyLayer: Head and both arms are children of
 * Body, and both eyes are children of Head.
 */
public EasterEggHuggyModel(ModelPart root) {
this.root = root;
this.body = root.m_171324_("Body");
this.head = body.m_171324_("Head");
this.rightEye = head.m_171324_("RightEye");
this.leftEye = head.m_171324_("LeftEye");
this.rightArm = body.m_171324_("RightArm");
this.leftArm = body.m_171324_("LeftArm");
}

@Override
public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
// Resetting every descendant of the root first means each clip starts from the rest pose rather
// than adding to the previous frame's angles.
this.m_142109_().m_171331_().forEach(ModelPart::m_233569_);
this.animationVectorCache.zero();

// 0 idle, 1 walk, 2 jumpscare, 3 run, 4 falling, 5 death, 6 attack, 7 screech
int activeClip = entity.getActiveAnimationClip();
switch (activeClip) {
case 1 -> {
// Walk and run share one path and differ in speed, 0.42 against 0.78, which scales how fast limb
// swing moves through the clip.
applyWalk(EasterEggHuggyAnimations.Huggy_Walk, limbSwing, limbSwingAmount, 0.42F, 1.0F);
// Runs after the walk clip so it tempers the rotations that clip just set.
stabilizeWalkArms(0.16F);
}
case 3 -> {
applyWalk(EasterEggHuggyAnimations.Huggy_Run, limbSwing, limbSwingAmount, 0.78F, 1.0F);
stabilizeWalkArms(0.12F);
}
case 4 -> applyLoop(EasterEggHuggyAnimations.Huggy_Falling, ageInTicks, 1.0F);
case 2 -> applyProgress(EasterEggHuggyAnimations.Huggy_Jumpscare, entity.getJumpscareProgress(0.0F), 1.0F);
case 6 -> applyProgress(EasterEggHuggyAnimations.Huggy_Attack, entity.getSpecialAttackProgress(0.0F), 1.0F);
// Screech and death reuse the regular Huggy clips, while the other cases use the Easter egg clips.
case 7 -> applyProgress(HuggyWuggyAnimations.Huggy_Screech, entity.getScreechProgress(0.0F), 1.0F);
case 5 -> applyProgress(HuggyWuggyAnimations.Huggy_Death, entity.getDeathAnimationProgress(), 1.0F);
default -> applyLoop(EasterEggHuggyAnimations.Huggy_Idle, ageInTicks, 1.0F);
}

// Look direction is added after the clip, so it offsets the clip's head pose rather than replacing
// it.
if (activeClip == 0 || activeClip == 7) {
applyLookDirection(netHeadYaw, headPitch);
}

// Skipped during the death clip. Otherwise it is layered over whichever clip already ran.
if (entity.f_20916_ > 0 && activeClip != 5) {
// f_20916_ of 10 gives 0.1 and 1 gives 1.0, so smaller counter values map further into the damaged
// clip.
float damageProgress = 1.0F - (entity.f_20916_ - 1.0F) / 10.0F;
applyProgress(HuggyWuggyAnimations.Huggy_Damaged, damageProgress, 1.0F);
}
}

private void applyLoop(AnimationDefinition definition, float timeTicks, float scale) {
// At 50 milliseconds per tick, 40 ticks of age become 2000 ms into the clip.
KeyframeAnimations.m_232319_(this, definition, (long)(timeTicks * 50.0F), scale, this.animationVectorCache);
}

private void applyWalk(AnimationDefinition definition, float limbSwing, float limbSwingAmount, float speed, float scale) {
this.m_267799_(definition, limbSwing, limbSwingAmount, speed, scale);
}

private void applyProgress(AnimationDefinition definition, float progress, float scale) {
float clamped = Mth.m_14036_(progress, 0.0F, 1.0F);
// Progress is clamped to 0 to 1 and scaled by the definition's f_232255_ times 1000. A progress of
// 0.5 with f_232255_ of 2.0 gives 1000 ms.
long elapsedMillis = (long)(clamped * definition.f_232255_() * 1000.0F);
KeyframeAnimations.m_232319_(this, definition, elapsedMillis, scale, this.animationVectorCache);
}

private void applyLookDirection(float netHeadYaw, float headPitch) {
// Degrees are turned into radians and then damped: a 45 degree yaw becomes about 0.17 rad on the
// head.
float yaw = netHeadYaw * Mth.DEG_TO_RAD * 0.22F;
float pitch = headPitch * Mth.DEG_TO_RAD * 0.18F;
this.head.f_104204_ += yaw;
this.head.f_104203_ += pitch;
// The eyes turn a further 35 percent of the head offset on top of the head's own rotation, so that
// 45 degree yaw adds about 0.06 rad to each eye.
this.rightEye.f_104204_ += yaw * 0.35F;
this.leftEye.f_104204_ += yaw * 0.35F;
this.rightEye.f_104203_ += pitch * 0.35F;
this.leftEye.f_104203_ += pitch * 0.35F;
}

/**
 * Both arms' f_104204_ and f_104205_ are scaled down by sidewaysFactor (0.16 walking, 0.12
 * running), and f_104203_ is held within ±1.15 rad.
 */
private void stabilizeWalkArms(float sidewaysFactor) {
this.rightArm.f_104204_ *= sidewaysFactor;
this.rightArm.f_104205_ *= sidewaysFactor;
this.rightArm.f_104203_ = Mth.m_14036_(this.rightArm.f_104203_, -1.15F, 1.15F);
this.leftArm.f_104204_ *= sidewaysFactor;
this.leftArm.f_104205_ *= sidewaysFactor;
this.leftArm.f_104203_ = Mth.m_14036_(this.leftArm.f_104203_, -1.15F, 1.15F);
}

/**
 * Returns the root part tree that the reset in m_6973_ walks.
 */
public ModelPart m_142109_() {
return root;
}

public static LayerDefinition createBodyLayer() {
MeshDefinition meshdefinition = new MeshDefinition();
PartDefinition partdefinition = meshdefinition.m_171576_();
// Body is an empty pivot 6 units down. Torso, Head, arms and legs are all placed relative to it.
PartDefinition body = partdefinition.m_171599_("Body", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 6.0F, 0.0F));
body.m_171599_("Torso", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-7.0F, -12.0F, -5.0F, 14.0F, 12.0F, 10.0F, new CubeDeformation(0.0F))
.m_171514_(48, 47).m_171488_(-6.0F, -20.0F, -4.0F, 12.0F, 8.0F, 8.0F, new CubeDeformation(0.0F))
.m_171514_(88, 21).m_171488_(-5.0F, -20.0F, -4.6F, 10.0F, 7.0F, 0.0F, new CubeDeformation(0.0F))
.m_171514_(0, 47).m_171488_(-7.0F, 0.0F, -5.0F, 14.0F, 3.0F, 10.0F, new CubeDeformation(0.0F))
, PartPose.m_171419_(0.0F, 15.0F, 0.0F));

PartDefinition head = body.m_171599_("Head", CubeListBuilder.m_171558_().m_171514_(52, 29).m_171488_(-5.0F, -2.0F, -3.5F, 10.0F, 2.0F, 7.0F, new CubeDeformation(0.0F))
.m_171514_(52, 38).m_171488_(-8.5F, -10.0F, -4.2F, 17.0F, 9.0F, 0.0F, new CubeDeformation(0.0F))
.m_171514_(48, 0).m_171488_(-7.5F, -8.0F, -3.5F, 15.0F, 6.0F, 7.0F, new CubeDeformation(0.0F))
.m_171514_(0, 22).m_171488_(-9.5F, -16.0F, -3.5F, 19.0F, 8.0F, 7.0F, new CubeDeformation(0.0F))
.m_171514_(0, 37).m_171488_(-9.5F, -19.0F, -3.5F, 19.0F, 3.0F, 7.0F, new CubeDeformation(0.0F))
, PartPose.m_171419_(0.0F, -5.0F, 0.0F));

head.m_171599_("RightEye", CubeListBuilder.m_171558_().m_171514_(32, 90).m_171488_(-1.5F, -0.5F, -0.5F, 3.0F, 3.0F, 2.0F, new CubeDeformation(0.2F))
, PartPose.m_171419_(-2.7F, -10.7F, -4.0F));

head.m_171599_("LeftEye", CubeListBuilder.m_171558_().m_171514_(0, 92).m_171488_(-1.5F, -2.0F, -0.5F, 3.0F, 3.0F, 2.0F, new CubeDeformation(0.2F))
, PartPose.m_171419_(2.7F, -9.7F, -4.0F));

PartDefinition rightarm = body.m_171599_("RightArm", CubeListBuilder.m_171558_(), PartPose.m_171419_(-6.0F, -3.0F, 0.0F));

rightarm.m_171599_("RightHand", CubeListBuilder.m_171558_().m_171514_(84, 13).m_171488_(-9.0F, -1.0F, -3.0F, 9.0F, 2.0F, 6.0F, new CubeDeformation(0.0F))
.m_171514_(32, 95).m_171488_(-4.0F, -1.0F, -5.0F, 3.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
, PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.3491F));

PartDefinition leftarm = body.m_171599_("LeftArm", CubeListBuilder.m_171558_(), PartPose.m_171419_(6.0F, -3.0F, 0.0F));

leftarm.m_171599_("LeftHand", CubeListBuilder.m_171558_().m_171514_(80, 82).m_171488_(0.0F, -1.0F, -3.0F, 9.0F, 2.0F, 6.0F, new CubeDeformation(0.0F))
.m_171514_(88, 59).m_171488_(1.0F, -1.0F, -5.0F, 3.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
, PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.3491F));

PartDefinition rightleg = body.m_171599_("RightLeg", CubeListBuilder.m_171558_(), PartPose.m_171419_(-4.5F, 15.0F, 0.0F));

rightleg.m_171599_("RightFoot", CubeListBuilder.m_171558_().m_171514_(80, 63).m_171488_(-3.0F, 0.0F, -8.0F, 5.0F, 2.0F, 9.0F, new CubeDeformation(0.0F))
.m_171514_(52, 99).m_171488_(0.0F, 0.0F, -4.0F, 2.0F, 2.0F, 3.0F, new CubeDeformation(0.0F))
, PartPose.m_171419_(1.0F, 1.0F, 0.0F));

PartDefinition leftleg = body.m_171599_("LeftLeg", CubeListBuilder.m_171558_(), PartPose.m_171419_(4.5F, 15.0F, 0.0F));

leftleg.m_171599_("LeftFoot", CubeListBuilder.m_171558_().m_171514_(16, 71).m_171488_(-2.0F, 0.0F, -8.0F, 5.0F, 2.0F, 9.0F, new CubeDeformation(0.0F))
.m_171514_(0, 97).m_171488_(1.0F, 0.0F, -4.0F, 2.0F, 2.0F, 3.0F, new CubeDeformation(0.0F))
, PartPose.m_171419_(-1.0F, 1.0F, 0.0F));
// The UV offsets used above assume this 128 by 128 texture size.
return LayerDefinition.m_171565_(meshdefinition, 128, 128);
}
}
