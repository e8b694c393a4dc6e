/*
 * Tells GeckoLib where to load the statue entity's geometry, animations and texture from. Each
 * getter ignores the entity passed in and returns the same constant, so every statue shares one
 * set of resources.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.model;

import com.soldemex.poppyplaytimeprojectreawakening.entity.StatueHuggyEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class StatueHuggyGeoModel extends GeoModel<StatueHuggyEntity> {
	/**
	 * Only the texture path names the statue; the geometry and animation paths point at the
	 * huggy_wuggy files in the same poppyplaytimenew namespace.
	 */
	private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew",
			"geo/huggy_wuggy.geo.json");
	private static final ResourceLocation ANIMATIONS = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew",
			"animations/huggy_wuggy.animation.json");
	private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew",
			"textures/entity/statue_huggy.png");

	@Override
	public ResourceLocation getModelResource(StatueHuggyEntity animatable) {
		return MODEL;
	}

	@Override
	public ResourceLocation getTextureResource(StatueHuggyEntity animatable) {
		return TEXTURE;
	}

	@Override
	public ResourceLocation getAnimationResource(StatueHuggyEntity animatable) {
		return ANIMATIONS;
	}
}
