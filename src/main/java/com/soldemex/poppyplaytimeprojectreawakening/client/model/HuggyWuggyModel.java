/*
 * Builds a jointed figure and poses it each frame by layering keyframe clips and hand-applied
 * offsets. The figure has a head with two eyes, two arms of four chained segments and two legs of
 * three segments plus a foot. createBodyLayer defines the part tree and texture layout, and the
 * constructor then looks up the parts it keeps by the same names, so the two must stay in step.
 * Each frame, m_6973_ resets every part and plays one base clip picked by the entity's active clip
 * number. It then adds look-direction offsets, arm damping or a damage clip on top, with every
 * keyframe call sharing one scratch vector.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.model;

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

/**
 * Generic over the entity subtype, so any HuggyWuggyEntity can be drawn with it; it keeps direct
 * handles only to the head, the eyes and the eight arm segments, because those are the parts the
 * code adjusts by hand after keyframes run.
 */
public final class HuggyWuggyModel<T extends HuggyWuggyEntity> extends HierarchicalModel<T> {
	/**
	 * Identifies this model's layer under namespace poppyplaytimenew, layer main, which is not the
	 * package name; the part tree from createBodyLayer must be baked under this same key.
	 */
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
			ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "huggy_wuggy"), "main");

	private final ModelPart root;
	private final ModelPart head;
	private final ModelPart rightEye;
	private final ModelPart leftEye;
	private final ModelPart upperRightArm;
	private final ModelPart middleRightArm;
	private final ModelPart lowerRightArm;
	private final ModelPart rightHand;
	private final ModelPart upperLeftArm;
	private final ModelPart middleLeftArm;
	private final ModelPart lowerLeftArm;
	private final ModelPart leftHand;
	/**
	 * Scratch vector handed to every keyframe call; it is zeroed at the start of each m_6973_ call
	 * so no values from the previous frame carry over.
	 */
	private final Vector3f animationVectorCache = new Vector3f();

	public HuggyWuggyModel(ModelPart root) {
		this.root = root;
		// Body is only passed through, not kept; every child name looked up here must match a name
		// given in createBodyLayer, or construction fails.
		ModelPart body = root.m_171324_("Body");
		this.head = body.m_171324_("Head");
		this.rightEye = head.m_171324_("RightEye");
		this.leftEye = head.m_171324_("LeftEye");
		ModelPart rightArm = body.m_171324_("RightArm");
		this.upperRightArm = rightArm.m_171324_("UpperRightArm");
		// Each arm segment is a child of the one before, so rotating the upper segment carries the
		// middle, lower and hand segments with it.
		this.middleRightArm = upperRightArm.m_171324_("MiddleRightArm");
		this.lowerRightArm = middleRightArm.m_171324_("LowerRightArm");
		this.rightHand = lowerRightArm.m_171324_("RightHand");
		ModelPart leftArm = body.m_171324_("LeftArm");
		this.upperLeftArm = leftArm.m_171324_("UpperLeftArm");
		this.middleLeftArm = upperLeftArm.m_171324_("MiddleLeftArm");
		this.lowerLeftArm = middleLeftArm.m_171324_("LowerLeftArm");
		this.leftHand = lowerLeftArm.m_171324_("LeftHand");
	}

	@Override
	public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
			float headPitch) {
		// Returns every part to its initial pose first; without this, the += look offsets and the
		// *= damping below would compound from frame to frame.
		this.m_142109_().m_171331_().forEach(ModelPart::m_233569_);
		this.animationVectorCache.zero();

		// Exactly one base clip runs per frame. Walk and run take their time from limb swing,
		// falling and idle from age, and the rest from a 0..1 progress reported by the entity; any
		// unlisted number, including 0, plays idle.
		int activeClip = entity.getActiveAnimationClip();
		switch (activeClip) {
			case 1 -> {
				applyWalk(HuggyWuggyAnimations.Huggy_Walk, limbSwing, limbSwingAmount, 0.42F, 1.0F);
				// Damping has to run after the walk clip because it rescales the rotations that
				// clip just wrote; run uses 0.12, flattening the arms more than walk's 0.16.
				stabilizeWalkArms(0.16F);
			}
			case 2 ->
					applyProgress(HuggyWuggyAnimations.Huggy_Jumpscare, entity.getJumpscareProgress(0.0F), 1.0F);
			case 3 -> {
				applyWalk(HuggyWuggyAnimations.Huggy_Run, limbSwing, limbSwingAmount, 0.78F, 1.0F);
				stabilizeWalkArms(0.12F);
			}
			case 4 ->
					applyLoop(HuggyWuggyAnimations.Huggy_Falling, ageInTicks, 1.0F);
			case 5 ->
					applyProgress(HuggyWuggyAnimations.Huggy_Death, entity.getDeathAnimationProgress(), 1.0F);
			case 6 ->
					applyProgress(HuggyWuggyAnimations.Huggy_Attack, entity.getSpecialAttackProgress(0.0F), 1.0F);
			case 7 ->
					applyProgress(HuggyWuggyAnimations.Huggy_Screech, entity.getScreechProgress(0.0F), 1.0F);
			default -> applyLoop(HuggyWuggyAnimations.Huggy_Idle, ageInTicks, 1.0F);
		}

		// Only the idle clip follows the look direction
		if (activeClip == 0) {
			// Runs after the idle clip, so the offsets add to the keyframed head and eye pose
			// rather than being overwritten by it.
			applyLookDirection(netHeadYaw, headPitch);
		}

		// The damage clip is layered over whichever base clip ran, except during death (clip 5).
		if (entity.f_20916_ > 0 && activeClip != 5) {
			// The counter maps to rising progress as it falls: a value of 10 gives 1 − 9/10 = 0.1,
			// and a value of 1 gives 1.0. Values above 11 give negative progress, which
			// applyProgress clamps to 0.
			float damageProgress = 1.0F - ((entity.f_20916_ - 1.0F) / 10.0F);
			applyProgress(HuggyWuggyAnimations.Huggy_Damaged, damageProgress, 1.0F);
		}
	}

	private void applyLoop(AnimationDefinition definition, float timeTicks, float scale) {
		// Ticks become milliseconds at 50 ms per tick: ageInTicks 40 gives 2000 ms.
		KeyframeAnimations.m_232319_(this, definition, (long) (timeTicks * 50.0F), scale,
				this.animationVectorCache);
	}

	private void applyWalk(AnimationDefinition definition, float limbSwing, float limbSwingAmount, float speed,
			float scale) {
		// Hands off to the inherited limb-swing helper, so clip time comes from limbSwing and
		// limbSwingAmount rather than from age; walk passes speed 0.42 and run passes 0.78.
		m_267799_(definition, limbSwing, limbSwingAmount, speed, scale);
	}

	private void applyProgress(AnimationDefinition definition, float progress, float scale) {
		// Clamping pins out-of-range progress, such as a negative damage value, to time 0 or to
		// the full clip length.
		float clamped = Mth.m_14036_(progress, 0.0F, 1.0F);
		// Progress 0.5 on a clip lasting 2 seconds gives 0.5 × 2 × 1000 = 1000 ms.
		long elapsedMillis = (long) (clamped * definition.f_232255_() * 1000.0F);
		KeyframeAnimations.m_232319_(this, definition, elapsedMillis, scale, this.animationVectorCache);
	}

	private void applyLookDirection(float netHeadYaw, float headPitch) {
		// Converts degrees to radians and keeps only 22% of the turn: a 45° yaw becomes about
		// 0.785 × 0.22 ≈ 0.173 rad.
		float yaw = netHeadYaw * ((float) Math.PI / 180F) * 0.22F;
		float pitch = headPitch * ((float) Math.PI / 180F) * 0.18F;
		head.f_104204_ += yaw;
		head.f_104203_ += pitch;
		// The eyes are children of the head and already turn with it; the 0.35 share adds a small
		// extra turn on top.
		rightEye.f_104204_ += yaw * 0.35F;
		leftEye.f_104204_ += yaw * 0.35F;
		rightEye.f_104203_ += pitch * 0.35F;
		leftEye.f_104203_ += pitch * 0.35F;
	}

	private void stabilizeWalkArms(float sidewaysFactor) {
		// Later segments get smaller factors, and each also inherits its parent's damped rotation.
		// With factor 0.16 the segments scale by 0.16, 0.12, 0.088 and 0.056.
		dampArm(upperRightArm, sidewaysFactor);
		dampArm(middleRightArm, sidewaysFactor * 0.75F);
		dampArm(lowerRightArm, sidewaysFactor * 0.55F);
		dampArm(rightHand, sidewaysFactor * 0.35F);
		dampArm(upperLeftArm, sidewaysFactor);
		dampArm(middleLeftArm, sidewaysFactor * 0.75F);
		dampArm(lowerLeftArm, sidewaysFactor * 0.55F);
		dampArm(leftHand, sidewaysFactor * 0.35F);
	}

	private void dampArm(ModelPart part, float sidewaysFactor) {
		// Shrinks two of the rotations the walk clip wrote toward zero. Pitch is kept but limited
		// to ±1.35 rad, about 77°.
		part.f_104204_ *= sidewaysFactor;
		part.f_104205_ *= sidewaysFactor;
		part.f_104203_ = Mth.m_14036_(part.f_104203_, -1.35F, 1.35F);
	}

	@Override
	public ModelPart m_142109_() {
		return root;
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.m_171576_();

		// Body's pivot at y −29 carries the whole tree; every other part hangs from it.
		PartDefinition body = partdefinition.m_171599_("Body", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, -29.0F, 0.0F));

		body.m_171599_("Torso", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-7.0F, -12.0F, -5.0F, 14.0F, 12.0F, 10.0F, new CubeDeformation(0.0F))
		.m_171514_(48, 47).m_171488_(-6.0F, -20.0F, -4.0F, 12.0F, 8.0F, 8.0F, new CubeDeformation(0.0F))
		.m_171514_(88, 21).m_171488_(-5.0F, -20.0F, -4.6F, 10.0F, 7.0F, 0.0F, new CubeDeformation(0.0F))
		.m_171514_(0, 47).m_171488_(-7.0F, 0.0F, -5.0F, 14.0F, 3.0F, 10.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 2.0F, 0.0F));

		// The Torso's top cube reaches y −20 in its own space, which is −18 in Body space after
		// its +2 offset, so Head's pivot at −18 sits on top of it.
		PartDefinition head = body.m_171599_("Head", CubeListBuilder.m_171558_().m_171514_(52, 29).m_171488_(-5.0F, -2.0F, -3.5F, 10.0F, 2.0F, 7.0F, new CubeDeformation(0.0F))
		.m_171514_(52, 38).m_171488_(-8.5F, -10.0F, -4.2F, 17.0F, 9.0F, 0.0F, new CubeDeformation(0.0F))
		.m_171514_(48, 0).m_171488_(-7.5F, -8.0F, -3.5F, 15.0F, 6.0F, 7.0F, new CubeDeformation(0.0F))
		.m_171514_(0, 22).m_171488_(-9.5F, -16.0F, -3.5F, 19.0F, 8.0F, 7.0F, new CubeDeformation(0.0F))
		.m_171514_(0, 37).m_171488_(-9.5F, -19.0F, -3.5F, 19.0F, 3.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, -18.0F, 0.0F));

		head.m_171599_("RightEye", CubeListBuilder.m_171558_().m_171514_(32, 90).m_171488_(-1.5F, -0.5F, -0.5F, 3.0F, 3.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(-2.7F, -10.7F, -4.0F));

		head.m_171599_("LeftEye", CubeListBuilder.m_171558_().m_171514_(0, 92).m_171488_(-1.5F, -2.0F, -0.5F, 3.0F, 3.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(2.7F, -9.7F, -4.0F));

		// The arms pivot at x ±8 as mirror images; each following segment's pivot is placed where
		// the previous cube ends. UpperRightArm spans x −11 to 3, so MiddleRightArm pivots at −11.
		PartDefinition RightArm = body.m_171599_("RightArm", CubeListBuilder.m_171558_(), PartPose.m_171419_(-8.0F, -15.0F, 0.0F));

		PartDefinition UpperRightArm = RightArm.m_171599_("UpperRightArm", CubeListBuilder.m_171558_().m_171514_(48, 13).m_171488_(-11.0F, -2.0F, -2.0F, 14.0F, 4.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.f_171404_);

		PartDefinition MiddleRightArm = UpperRightArm.m_171599_("MiddleRightArm", CubeListBuilder.m_171558_().m_171514_(32, 63).m_171488_(-12.0F, -2.0F, -2.0F, 12.0F, 4.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(-11.0F, 0.0F, 0.0F));

		PartDefinition LowerRightArm = MiddleRightArm.m_171599_("LowerRightArm", CubeListBuilder.m_171558_().m_171514_(16, 82).m_171488_(-11.0F, -2.0F, -2.0F, 11.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
		.m_171514_(46, 87).m_171488_(-16.0F, -2.5F, -3.5F, 5.0F, 5.0F, 7.0F, new CubeDeformation(0.0F))
		.m_171514_(92, 0).m_171488_(-18.0F, -2.5F, -3.5F, 2.0F, 5.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(-12.0F, 0.0F, 0.0F));

		LowerRightArm.m_171599_("RightHand", CubeListBuilder.m_171558_().m_171514_(84, 13).m_171488_(-9.0F, -1.0F, -3.0F, 9.0F, 2.0F, 6.0F, new CubeDeformation(0.0F))
		.m_171514_(32, 95).m_171488_(-4.0F, -1.0F, -5.0F, 3.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(-16.0F, 0.0F, 0.0F));

		PartDefinition LeftArm = body.m_171599_("LeftArm", CubeListBuilder.m_171558_(), PartPose.m_171419_(8.0F, -15.0F, 0.0F));

		// The left chain extends toward +x: UpperLeftArm spans −3 to 11, so MiddleLeftArm pivots
		// at 11, and LeftHand sits at 16 on LowerLeftArm.
		PartDefinition UpperLeftArm = LeftArm.m_171599_("UpperLeftArm", CubeListBuilder.m_171558_().m_171514_(52, 21).m_171488_(-3.0F, -2.0F, -2.0F, 14.0F, 4.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.f_171404_);

		PartDefinition MiddleLeftArm = UpperLeftArm.m_171599_("MiddleLeftArm", CubeListBuilder.m_171558_().m_171514_(0, 60).m_171488_(0.0F, -2.0F, -2.0F, 12.0F, 4.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(11.0F, 0.0F, 0.0F));

		PartDefinition LowerLeftArm = MiddleLeftArm.m_171599_("LowerLeftArm", CubeListBuilder.m_171558_().m_171514_(80, 74).m_171488_(0.0F, -2.0F, -2.0F, 11.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
		.m_171514_(86, 29).m_171488_(11.0F, -2.5F, -3.5F, 5.0F, 5.0F, 7.0F, new CubeDeformation(0.0F))
		.m_171514_(86, 90).m_171488_(16.0F, -2.5F, -3.5F, 2.0F, 5.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(12.0F, 0.0F, 0.0F));

		LowerLeftArm.m_171599_("LeftHand", CubeListBuilder.m_171558_().m_171514_(80, 82).m_171488_(0.0F, -1.0F, -3.0F, 9.0F, 2.0F, 6.0F, new CubeDeformation(0.0F))
		.m_171514_(88, 59).m_171488_(1.0F, -1.0F, -5.0F, 3.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(16.0F, 0.0F, 0.0F));

		// Leg parts are built but not kept as fields, so no code here moves them by hand. Their
		// segments stack down y: UpperRightLeg spans −3 to 17, so MiddleRightLeg pivots at 17.
		PartDefinition RightLeg = body.m_171599_("RightLeg", CubeListBuilder.m_171558_(), PartPose.m_171419_(-4.5F, 5.0F, 0.0F));

		PartDefinition UpperRightLeg = RightLeg.m_171599_("UpperRightLeg", CubeListBuilder.m_171558_().m_171514_(0, 68).m_171488_(-2.0F, -3.0F, -2.0F, 4.0F, 20.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.f_171404_);

		PartDefinition MiddleRightLeg = UpperRightLeg.m_171599_("MiddleRightLeg", CubeListBuilder.m_171558_().m_171514_(16, 90).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 14.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 17.0F, 0.0F));

		PartDefinition LowerRightLeg = MiddleRightLeg.m_171599_("LowerRightLeg", CubeListBuilder.m_171558_().m_171514_(70, 90).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 11.0F, 4.0F, new CubeDeformation(0.0F))
		.m_171514_(86, 102).m_171488_(-2.5F, 11.0F, -2.5F, 5.0F, 4.0F, 5.0F, new CubeDeformation(0.0F))
		.m_171514_(104, 47).m_171488_(-2.5F, 15.0F, -2.5F, 5.0F, 1.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 14.0F, 0.0F));

		LowerRightLeg.m_171599_("RightFoot", CubeListBuilder.m_171558_().m_171514_(80, 63).m_171488_(-2.5F, 0.0F, -8.0F, 5.0F, 2.0F, 9.0F, new CubeDeformation(0.0F))
		.m_171514_(52, 99).m_171488_(2.0F, 0.0F, -4.0F, 2.0F, 2.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 15.0F, 0.0F));

		PartDefinition LeftLeg = body.m_171599_("LeftLeg", CubeListBuilder.m_171558_(), PartPose.m_171419_(4.5F, 5.0F, 0.0F));

		PartDefinition UpperLeftLeg = LeftLeg.m_171599_("UpperLeftLeg", CubeListBuilder.m_171558_().m_171514_(64, 63).m_171488_(-2.0F, -3.0F, -2.0F, 4.0F, 20.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.f_171404_);

		PartDefinition MiddleLeftLeg = UpperLeftLeg.m_171599_("MiddleLeftLeg", CubeListBuilder.m_171558_().m_171514_(88, 41).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 14.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 17.0F, 0.0F));

		PartDefinition LowerLeftLeg = MiddleLeftLeg.m_171599_("LowerLeftLeg", CubeListBuilder.m_171558_().m_171514_(46, 71).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 11.0F, 4.0F, new CubeDeformation(0.0F))
		.m_171514_(32, 99).m_171488_(-2.5F, 11.0F, -2.5F, 5.0F, 4.0F, 5.0F, new CubeDeformation(0.0F))
		.m_171514_(104, 41).m_171488_(-2.5F, 15.0F, -2.5F, 5.0F, 1.0F, 5.0F, new CubeDeformation(0.01F)), PartPose.m_171419_(0.0F, 14.0F, 0.0F));

		LowerLeftLeg.m_171599_("LeftFoot", CubeListBuilder.m_171558_().m_171514_(16, 71).m_171488_(-2.5F, 0.0F, -8.0F, 5.0F, 2.0F, 9.0F, new CubeDeformation(0.0F))
		.m_171514_(0, 97).m_171488_(-4.0F, 0.0F, -4.0F, 2.0F, 2.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 15.0F, 0.0F));

		// The texture sheet is 128×128, and every UV offset above, up to 104, together with its
		// cube's size, has to fit inside it.
		return LayerDefinition.m_171565_(meshdefinition, 128, 128);
	}

}
