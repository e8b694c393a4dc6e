package com.soldemex.poppyplaytimeprojectreawakening.client.model;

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
import net.minecraft.world.entity.LivingEntity;

/**
 * The worn gas mask. Its cubes sit in the head's frame (the head cube spans -4..4 across, -8..0 up
 * and -4..4 deep), because GasMaskEquippedRenderer applies the head's transform before drawing,
 * so the mask follows the head without any pose of its own.
 */
public final class GasMaskModel<T extends LivingEntity> extends HierarchicalModel<T> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
			ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "gas_mask"), "main");

	private final ModelPart root;

	public GasMaskModel(ModelPart root) {
		this.root = root;
	}

	/**
	 * The head transform does all the posing, so nothing moves here.
	 */
	@Override
	public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
			float headPitch) {
	}

	@Override
	public ModelPart m_142109_() {
		return root;
	}

	/**
	 * A shell inflated 0.5 around the head like a helmet, a visor band over the eyes and a filter
	 * canister that sticks out in front of the mouth. Every part hangs off the root "Mask".
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.m_171576_();

		PartDefinition mask = partdefinition.m_171599_("Mask", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.5F)), PartPose.f_171404_);

		mask.m_171599_("Visor", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171488_(-3.5F, -6.5F, -5.0F, 7.0F, 3.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.f_171404_);

		mask.m_171599_("Filter", CubeListBuilder.m_171558_().m_171514_(16, 16).m_171488_(-1.5F, -3.5F, -6.5F, 3.0F, 3.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.f_171404_);

		return LayerDefinition.m_171565_(meshdefinition, 64, 32);
	}
}
