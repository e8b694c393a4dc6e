/*
 * Draws the grabpack family on the client: the backpack, its launchers, the colored hand modules,
 * the magnet module and Glowby. Each is drawn either as a flat textured sprite or as a glTF mesh
 * held in static fields. Every public entry point first calls ensureLoaded with the client's
 * current resource manager, so the meshes are read lazily and read again when that manager changes
 * or a field is still null. Item rendering picks a sprite or a mesh by display context. The
 * mounted and placed entry points build the rig from GrabpackData on the stack: back model, two
 * mirrored launcher halves, one hand per side and optional badges. The drawing methods wrap their
 * transforms in a pose stack level that they close before returning, so the caller's pose comes
 * back unchanged.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render.item;

import com.soldemex.poppyplaytimeprojectreawakening.PoppyPlaytimeProjectReawakeningMod;
import com.soldemex.poppyplaytimeprojectreawakening.client.render.GltfMeshModel;
import com.soldemex.poppyplaytimeprojectreawakening.client.render.GrabpackSimpleLauncherProfile;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackRenderSettings;
import com.soldemex.poppyplaytimeprojectreawakening.item.GrabpackItem;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/**
 * The constructor is private, so INSTANCE is the only object of this class. All mesh state and
 * every helper are static and shared between the item path and the static mounted, placed and HUD
 * entry points.
 */
public final class GrabpackItemRenderer extends BlockEntityWithoutLevelRenderer {
	/**
	 * Extra scale for the omni hand only. In item form it gives 0.92 × 1.2 = 1.104, on a mounted
	 * rig 0.80 × 1.2 = 0.96 and on a detached rig 0.82 × 1.2 = 0.984, so the omni hand draws
	 * larger than the other hands.
	 */
	private static final float OMNI_HAND_VISUAL_SCALE = 1.2F;
	/**
	 * Omni hand offsets are applied after scaling, so they are in scaled model units. renderHand
	 * and alignHandModel both use them, so the item and the attached omni hand shift the same way.
	 */
	private static final float OMNI_HAND_MODEL_OFFSET_X = 0.01167F;
	private static final float OMNI_HAND_MODEL_OFFSET_Y = -0.04667F;
	/**
	 * Built during class initialization from the client singleton's block entity dispatcher and
	 * entity model set, so the first use of this class calls into the client instance.
	 */
	public static final GrabpackItemRenderer INSTANCE = new GrabpackItemRenderer(
			Minecraft.m_91087_().m_167982_(),
			Minecraft.m_91087_().m_167973_()
	);

	/**
	 * All locations use the "poppyplaytimenew" namespace. The .gltf paths are meshes read by
	 * ensureLoaded; the .png paths are passed to RenderType.m_110458_ at draw time and are never
	 * loaded here.
	 */
	private static final ResourceLocation MAIN_MODEL = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "models/grabpack/main.gltf");
	private static final ResourceLocation MAIN_TEXTURE = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "models/grabpack/main_0.png");
	private static final ResourceLocation LAUNCHER_MODEL = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "models/grabpack/launcher.gltf");
	private static final ResourceLocation LAUNCHER_TEXTURE = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/grabpack/launcher.png");
	private static final ResourceLocation SIMPLE_LAUNCHER_MODEL = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "models/grabpack/simple/simple_launcher.gltf");
	private static final ResourceLocation SIMPLE_LAUNCHER_TEXTURE = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/grabpack/simple/simple_launcher.png");
	private static final ResourceLocation SIMPLE_BACK_MODEL = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "models/grabpack/simple/grabpack_back.gltf");
	private static final ResourceLocation SIMPLE_BACK_TEXTURE = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/grabpack/simple/simple_backpack.png");
	private static final ResourceLocation FULL_BACK_MODEL = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "models/grabpack/full_back.gltf");
	private static final ResourceLocation FULL_BACK_TEXTURE = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/grabpack/full_back.png");
	/**
	 * Grabpack-1 and old-grabpack full models stand in for the whole backpack, both as items in
	 * renderGrabpack and on a mounted rig in renderMountedBackpackModel.
	 */
	private static final ResourceLocation GRABPACK_1_FULL_MODEL = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "models/grabpack/grabpack_1_full.gltf");
	private static final ResourceLocation GRABPACK_1_FULL_TEXTURE = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/grabpack/grabpack_1_full.png");
	private static final ResourceLocation GRABPACK_1_LAUNCHER_MODEL = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "models/grabpack/grabpack_1_launcher.gltf");
	private static final ResourceLocation GRABPACK_1_LAUNCHER_TEXTURE = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/grabpack/grabpack_1_launcher.png");
	private static final ResourceLocation OLD_GRABPACK_FULL_MODEL = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "models/grabpack/old_grabpack_full.gltf");
	private static final ResourceLocation OLD_GRABPACK_FULL_TEXTURE = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/grabpack/old_grabpack_full.png");
	private static final ResourceLocation GLOWBY_MODEL = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "models/grabpack/glowby.gltf");
	private static final ResourceLocation GLOWBY_TEXTURE = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/grabpack/glowby.png");
	private static final ResourceLocation HAND_LEFT_MODEL = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "models/grabpack/hand_left.gltf");
	private static final ResourceLocation HAND_LEFT_TEXTURE = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/grabpack/hand_blue.png");
	private static final ResourceLocation SIMPLE_HAND_LEFT_MODEL = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "models/grabpack/simple/simple_hand_left.gltf");
	private static final ResourceLocation SIMPLE_HAND_LEFT_TEXTURE = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/grabpack/simple/simple_hand_blue_latest.png");
	private static final ResourceLocation HAND_RIGHT_RED_MODEL = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "models/grabpack/hand_right_red.gltf");
	private static final ResourceLocation HAND_RIGHT_RED_TEXTURE = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/grabpack/hand_red.png");
	private static final ResourceLocation SIMPLE_HAND_RIGHT_RED_MODEL = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "models/grabpack/simple/simple_hand_right_red.gltf");
	/**
	 * Flare has a separate mesh only in simple mode; the non-simple flare reuses the red hand mesh
	 * and texture in modelFor and textureFor.
	 */
	private static final ResourceLocation SIMPLE_HAND_FLARE_MODEL = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "models/grabpack/simple/simple_hand_flare.gltf");
	private static final ResourceLocation SIMPLE_HAND_RIGHT_RED_TEXTURE = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/grabpack/simple/simple_hand_red_latest.png");
	private static final ResourceLocation SIMPLE_HAND_FLARE_TEXTURE = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/grabpack/simple/simple_hand_flare_latest.png");
	private static final ResourceLocation HAND_PURPLE_MODEL = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "models/grabpack/hand_purple.gltf");
	private static final ResourceLocation HAND_PURPLE_TEXTURE = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/grabpack/hand_purple.png");
	private static final ResourceLocation SIMPLE_HAND_PURPLE_MODEL = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "models/grabpack/simple/simple_hand_purple.gltf");
	private static final ResourceLocation SIMPLE_HAND_PURPLE_TEXTURE = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/grabpack/simple/simple_hand_purple_latest.png");
	private static final ResourceLocation HAND_GREEN_MODEL = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "models/grabpack/hand_right_green.gltf");
	private static final ResourceLocation HAND_GREEN_TEXTURE = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/grabpack/hand_green.png");
	private static final ResourceLocation SIMPLE_HAND_GREEN_MODEL = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "models/grabpack/simple/simple_hand_right_green.gltf");
	private static final ResourceLocation SIMPLE_HAND_GREEN_TEXTURE = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/grabpack/simple/simple_hand_green.png");
	private static final ResourceLocation HAND_PRESSURE_MODEL = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "models/grabpack/hand_pressure.gltf");
	private static final ResourceLocation HAND_CONDUCTIVE_MODEL = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "models/grabpack/hand_conductive.gltf");
	private static final ResourceLocation HAND_OMNI_MODEL = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "models/grabpack/hand_omni.gltf");
	private static final ResourceLocation HAND_PRESSURE_TEXTURE = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/grabpack/chapter5/pressure_hand.png");
	private static final ResourceLocation HAND_CONDUCTIVE_TEXTURE = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/grabpack/chapter5/conductive_hand.png");
	private static final ResourceLocation HAND_OMNI_TEXTURE = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/grabpack/chapter5/omni_hand_4.png");
	/**
	 * Serves as the magnet's flat icon, its item quad, the mounted badge and the HUD preview
	 * texture.
	 */
	private static final ResourceLocation MAGNET_MODULE_TEXTURE = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/item/magnet_module.png");
	/**
	 * Flat sprites returned by guiIconFor. The pressure, conductive and omni hands have no entry
	 * here, so they always draw as meshes, even in GUI and hand contexts.
	 */
	private static final ResourceLocation ITEM_GRABPACK_ICON = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/item/grabpack_2.png");
	private static final ResourceLocation ITEM_GRABPACK_1_ICON = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/item/grabpack_1.png");
	private static final ResourceLocation ITEM_OLD_GRABPACK_ICON = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/item/old_grabpack.png");
	private static final ResourceLocation ITEM_GLOWBY_ICON = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/item/glowby.png");
	private static final ResourceLocation ITEM_BLUE_HAND_ICON = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/item/blue_hand.png");
	private static final ResourceLocation ITEM_RED_HAND_ICON = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/item/red_hand.png");
	private static final ResourceLocation ITEM_PURPLE_HAND_ICON = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/item/purple_hand.png");
	private static final ResourceLocation ITEM_GREEN_HAND_ICON = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/item/green_hand.png");
	private static final ResourceLocation ITEM_FLARE_HAND_ICON = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/item/flare_hand.png");

	/**
	 * Mesh cache shared by every call. A null field means the mesh has not loaded or its load
	 * failed; the drawing methods check for null and skip that part.
	 */
	private static GltfMeshModel mainModel;
	private static GltfMeshModel launcherModel;
	private static GltfMeshModel simpleLauncherModel;
	private static GltfMeshModel grabpack1LauncherModel;
	private static GltfMeshModel simpleBackModel;
	private static GltfMeshModel fullBackModel;
	private static GltfMeshModel grabpack1FullModel;
	private static GltfMeshModel oldGrabpackFullModel;
	private static GltfMeshModel glowbyModel;
	private static GltfMeshModel leftBlueHandModel;
	private static GltfMeshModel simpleLeftBlueHandModel;
	private static GltfMeshModel rightRedHandModel;
	private static GltfMeshModel simpleRightRedHandModel;
	private static GltfMeshModel simpleFlareHandModel;
	private static GltfMeshModel purpleHandModel;
	private static GltfMeshModel simplePurpleHandModel;
	private static GltfMeshModel greenHandModel;
	private static GltfMeshModel simpleGreenHandModel;
	private static GltfMeshModel pressureHandModel;
	private static GltfMeshModel conductiveHandModel;
	private static GltfMeshModel omniHandModel;
	/**
	 * Resource manager the cache was last filled from. ensureLoaded compares it by identity to
	 * decide whether the cached meshes still apply.
	 */
	private static ResourceManager loadedFrom;

	private GrabpackItemRenderer(BlockEntityRenderDispatcher blockEntityRenderDispatcher, EntityModelSet entityModelSet) {
		super(blockEntityRenderDispatcher, entityModelSet);
	}

	/**
	 * Draws one module around the caller's current origin. It applies the yaw, pitch and roll
	 * rotations in that order, then a uniform scale, so a scale of 0.5 halves the fixed offsets
	 * used inside the preview helpers. Magnet goes to a flat double-sided quad and every other
	 * color to its hand mesh. No foil is used, and the overlay is a fixed constant.
	 */
	public static void renderHudModulePreview(
			GrabpackModuleColor color,
			PoseStack poseStack,
			MultiBufferSource buffer,
			int packedLight,
			float yawDegrees,
			float pitchDegrees,
			float rollDegrees,
			float scale
	) {
		// Without this call, a preview drawn before any item render would find every mesh field
		// null and draw nothing.
		ensureLoaded(Minecraft.m_91087_().m_91098_());
		boolean simpleMode = GrabpackRenderSettings.isSimpleMode();
		poseStack.m_85836_();
		poseStack.m_252781_(Axis.f_252436_.m_252977_(yawDegrees));
		poseStack.m_252781_(Axis.f_252529_.m_252977_(pitchDegrees));
		poseStack.m_252781_(Axis.f_252403_.m_252977_(rollDegrees));
		poseStack.m_85841_(scale, scale, scale);
		// In modelFor, MAGNET maps to the red hand mesh, so it is routed here to its own quad
		// instead.
		if (color == GrabpackModuleColor.MAGNET) {
			renderHudMagnetPreview(poseStack, buffer, packedLight);
		} else {
			renderHudHandPreview(color, poseStack, buffer, packedLight, simpleMode);
		}
		poseStack.m_85849_();
	}

	/**
	 * Same as the seven-argument form with renderAttachments set to true.
	 */
	public static void renderMountedGrabpack(
			ItemStack stack,
			PoseStack poseStack,
			MultiBufferSource buffer,
			int packedLight,
			int packedOverlay,
			boolean foil
	) {
		renderMountedGrabpack(stack, poseStack, buffer, packedLight, packedOverlay, foil, true);
	}

	/**
	 * Passes mounted = true, which selects a mounted back model and the mounted launcher and hand
	 * offsets. With renderAttachments false, only the backpack body is drawn and Glowby is
	 * skipped.
	 */
	public static void renderMountedGrabpack(
			ItemStack stack,
			PoseStack poseStack,
			MultiBufferSource buffer,
			int packedLight,
			int packedOverlay,
			boolean foil,
			boolean renderAttachments
	) {
		ensureLoaded(Minecraft.m_91087_().m_91098_());
		renderGrabpackRig(stack, poseStack, buffer, packedLight, packedOverlay, foil, true, renderAttachments);
	}

	/**
	 * Draws only launchers, hands and the magnet badge with mounted offsets and no back model, for
	 * callers that draw the body some other way.
	 */
	public static void renderPlacedGrabpackAttachments(
			ItemStack stack,
			PoseStack poseStack,
			MultiBufferSource buffer,
			int packedLight,
			int packedOverlay,
			boolean foil
	) {
		ensureLoaded(Minecraft.m_91087_().m_91098_());
		renderGrabpackAttachments(stack, poseStack, buffer, packedLight, packedOverlay, foil, true);
	}

	/**
	 * Item entry point. In GUI and the four hand contexts, a stack that has a flat icon becomes a
	 * sprite. Every other case gets applyDisplayContextTransform and then the mesh chosen by item
	 * type. Hand meshes here always pass foil false; the grabpack, magnet and Glowby pass the
	 * stack's own m_41790_ flag.
	 */
	@Override
	public void m_108829_(
			ItemStack stack,
			ItemDisplayContext displayContext,
			PoseStack poseStack,
			MultiBufferSource buffer,
			int packedLight,
			int packedOverlay
	) {
		ensureLoaded(Minecraft.m_91087_().m_91098_());
		if (useFlatItemSprite(displayContext)) {
			ResourceLocation guiIcon = guiIconFor(stack);
			if (guiIcon != null) {
				// Hand sprites keep a positive Y scale in renderGuiSprite; other icons get a
				// negative one, which flips them vertically.
				boolean handSprite = shouldKeepFlatHandUpright(stack);
				renderGuiSprite(guiIcon, displayContext, poseStack, buffer, packedLight, packedOverlay, stack.m_41790_(), false, handSprite);
				return;
			}
		}
		// Read once so that the model and the texture chosen for a hand come from the same mode.
		boolean simpleMode = GrabpackRenderSettings.isSimpleMode();
		poseStack.m_85836_();
		// Applied before any branch, so each item mesh below also picks up this context's offset,
		// rotation and scale.
		applyDisplayContextTransform(displayContext, poseStack);
		// The first match wins. A stack that matches none of these draws nothing, but the pose
		// stack level is still closed below.
		if (stack.m_41720_() instanceof GrabpackItem) {
			renderGrabpack(stack, poseStack, buffer, packedLight, packedOverlay);
		} else if (stack.m_150930_(ModItems.BLUE_HAND.get())) {
			renderHand(modelFor(GrabpackModuleColor.BLUE, simpleMode), textureFor(GrabpackModuleColor.BLUE, simpleMode), poseStack, buffer, packedLight, packedOverlay, false);
		} else if (stack.m_150930_(ModItems.RED_HAND.get())) {
			renderHand(modelFor(GrabpackModuleColor.RED, simpleMode), textureFor(GrabpackModuleColor.RED, simpleMode), poseStack, buffer, packedLight, packedOverlay, false);
		} else if (stack.m_150930_(ModItems.PURPLE_HAND.get())) {
			renderHand(modelFor(GrabpackModuleColor.PURPLE, simpleMode), textureFor(GrabpackModuleColor.PURPLE, simpleMode), poseStack, buffer, packedLight, packedOverlay, false);
		} else if (stack.m_150930_(ModItems.GREEN_HAND.get())) {
			renderHand(modelFor(GrabpackModuleColor.GREEN, simpleMode), textureFor(GrabpackModuleColor.GREEN, simpleMode), poseStack, buffer, packedLight, packedOverlay, false);
		} else if (stack.m_150930_(ModItems.FLARE_HAND.get())) {
			renderHand(modelFor(GrabpackModuleColor.FLARE, simpleMode), textureFor(GrabpackModuleColor.FLARE, simpleMode), poseStack, buffer, packedLight, packedOverlay, false);
		} else if (stack.m_150930_(ModItems.PRESSURE_HAND.get())) {
			renderHand(modelFor(GrabpackModuleColor.PRESSURE, simpleMode), textureFor(GrabpackModuleColor.PRESSURE, simpleMode), poseStack, buffer, packedLight, packedOverlay, false);
		} else if (stack.m_150930_(ModItems.CONDUCTIVE_HAND.get())) {
			renderHand(modelFor(GrabpackModuleColor.CONDUCTIVE, simpleMode), textureFor(GrabpackModuleColor.CONDUCTIVE, simpleMode), poseStack, buffer, packedLight, packedOverlay, false);
		} else if (stack.m_150930_(ModItems.OMNI_HAND.get())) {
			renderHand(modelFor(GrabpackModuleColor.OMNI, simpleMode), textureFor(GrabpackModuleColor.OMNI, simpleMode), poseStack, buffer, packedLight, packedOverlay, false);
		} else if (stack.m_150930_(ModItems.MAGNET_MODULE.get())) {
			renderMagnetModuleItem(poseStack, buffer, packedLight, packedOverlay, stack.m_41790_());
		} else if (stack.m_150930_(ModItems.GLOWBY.get())) {
			renderGlowbyItem(poseStack, buffer, packedLight, packedOverlay, stack.m_41790_());
		}
		poseStack.m_85849_();
	}

	/**
	 * GROUND, FIXED, HEAD and any other context always take the 3D path.
	 */
	private static boolean useFlatItemSprite(ItemDisplayContext displayContext) {
		return displayContext == ItemDisplayContext.GUI
				|| displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
				|| displayContext == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
				|| displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
				|| displayContext == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
	}

	/**
	 * Returns null for stacks without a flat icon, and the caller then falls back to the mesh
	 * path. The old-grabpack check comes first, so a stack flagged as both old and grabpack-1 gets
	 * the old icon.
	 */
	private static ResourceLocation guiIconFor(ItemStack stack) {
		if (stack.m_41720_() instanceof GrabpackItem) {
			if (GrabpackItem.isOldGrabpack(stack)) {
				return ITEM_OLD_GRABPACK_ICON;
			}
			return GrabpackItem.isGrabpack1(stack) ? ITEM_GRABPACK_1_ICON : ITEM_GRABPACK_ICON;
		}
		if (stack.m_150930_(ModItems.BLUE_HAND.get())) {
			return ITEM_BLUE_HAND_ICON;
		}
		if (stack.m_150930_(ModItems.RED_HAND.get())) {
			return ITEM_RED_HAND_ICON;
		}
		if (stack.m_150930_(ModItems.PURPLE_HAND.get())) {
			return ITEM_PURPLE_HAND_ICON;
		}
		if (stack.m_150930_(ModItems.GREEN_HAND.get())) {
			return ITEM_GREEN_HAND_ICON;
		}
		if (stack.m_150930_(ModItems.FLARE_HAND.get())) {
			return ITEM_FLARE_HAND_ICON;
		}
		if (stack.m_150930_(ModItems.MAGNET_MODULE.get())) {
			return MAGNET_MODULE_TEXTURE;
		}
		if (stack.m_150930_(ModItems.GLOWBY.get())) {
			return ITEM_GLOWBY_ICON;
		}
		return null;
	}

	/**
	 * True only for the five basic hands. The magnet, Glowby and grabpack icons return false.
	 */
	private static boolean shouldKeepFlatHandUpright(ItemStack stack) {
		return stack.m_150930_(ModItems.BLUE_HAND.get())
				|| stack.m_150930_(ModItems.RED_HAND.get())
				|| stack.m_150930_(ModItems.PURPLE_HAND.get())
				|| stack.m_150930_(ModItems.GREEN_HAND.get())
				|| stack.m_150930_(ModItems.FLARE_HAND.get());
	}

	/**
	 * Applies the context transform first, so its rotations pivot at the item origin rather than
	 * at the sprite center. It then moves to (0.5, 0.5, 0.5) and scales by 0.9, with the X sign
	 * set by mirrorX and the Y sign by uprightY. The unit quad of ±0.5 and half-depth 0.03125 ends
	 * up 0.9 wide and 2 × 0.03125 × 0.9 = 0.05625 thick.
	 */
	private static void renderGuiSprite(
			ResourceLocation texture,
			ItemDisplayContext displayContext,
			PoseStack poseStack,
			MultiBufferSource buffer,
			int packedLight,
			int packedOverlay,
			boolean foil,
			boolean mirrorX,
			boolean uprightY
	) {
		VertexConsumer consumer = ItemRenderer.m_115222_(buffer, RenderType.m_110458_(texture), false, foil);
		poseStack.m_85836_();
		applyFlatSpriteTransform(displayContext, poseStack);
		poseStack.m_252880_(0.5F, 0.5F, 0.5F);
		poseStack.m_85841_(mirrorX ? -0.9F : 0.9F, uprightY ? 0.9F : -0.9F, 0.9F);
		addGuiSpriteQuad(poseStack, consumer, packedLight, packedOverlay, -0.5F, -0.5F, 0.5F, 0.5F, 0.03125F);
		poseStack.m_85849_();
	}

	/**
	 * side is −1 for left-hand contexts and mirrors the X offset, yaw and roll. For example,
	 * third-person left gets offset −0.08, yaw +70 and roll −8, while third-person right gets
	 * +0.08, −70 and +8. Tilt and scale do not depend on side, and GUI gets no change here.
	 */
	private static void applyFlatSpriteTransform(ItemDisplayContext displayContext, PoseStack poseStack) {
		boolean leftHand = displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND || displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
		float side = leftHand ? -1.0F : 1.0F;
		switch (displayContext) {
			case THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND -> {
				poseStack.m_252880_(side * 0.08F, 0.06F, -0.02F);
				poseStack.m_252781_(Axis.f_252436_.m_252977_(-side * 70.0F));
				poseStack.m_252781_(Axis.f_252529_.m_252977_(12.0F));
				poseStack.m_252781_(Axis.f_252403_.m_252977_(side * 8.0F));
				poseStack.m_85841_(0.78F, 0.78F, 0.78F);
			}
			case FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND -> {
				poseStack.m_252880_(side * 0.03F, 0.04F, 0.02F);
				poseStack.m_252781_(Axis.f_252436_.m_252977_(-side * 20.0F));
				poseStack.m_252781_(Axis.f_252529_.m_252977_(4.0F));
				poseStack.m_252781_(Axis.f_252403_.m_252977_(side * 3.0F));
				poseStack.m_85841_(0.92F, 0.92F, 0.92F);
			}
			default -> {
			}
		}
	}

	/**
	 * The front face sits at +halfDepth with vertices in counterclockwise order seen from +Z. The
	 * back face sits at −halfDepth with the order reversed, so it faces the other way and the
	 * sprite shows from both sides. v is 1 at minY and 0 at maxY, so the top of the texture lands
	 * at maxY before any Y flip.
	 */
	private static void addGuiSpriteQuad(
			PoseStack poseStack,
			VertexConsumer consumer,
			int packedLight,
			int packedOverlay,
			float minX,
			float minY,
			float maxX,
			float maxY,
			float halfDepth
	) {
		Matrix4f pose = poseStack.m_85850_().m_252922_();
		addGuiSpriteVertex(consumer, pose, minX, minY, halfDepth, 0.0F, 1.0F, packedLight, packedOverlay);
		addGuiSpriteVertex(consumer, pose, maxX, minY, halfDepth, 1.0F, 1.0F, packedLight, packedOverlay);
		addGuiSpriteVertex(consumer, pose, maxX, maxY, halfDepth, 1.0F, 0.0F, packedLight, packedOverlay);
		addGuiSpriteVertex(consumer, pose, minX, maxY, halfDepth, 0.0F, 0.0F, packedLight, packedOverlay);

		addGuiSpriteVertex(consumer, pose, minX, maxY, -halfDepth, 0.0F, 0.0F, packedLight, packedOverlay);
		addGuiSpriteVertex(consumer, pose, maxX, maxY, -halfDepth, 1.0F, 0.0F, packedLight, packedOverlay);
		addGuiSpriteVertex(consumer, pose, maxX, minY, -halfDepth, 1.0F, 1.0F, packedLight, packedOverlay);
		addGuiSpriteVertex(consumer, pose, minX, minY, -halfDepth, 0.0F, 1.0F, packedLight, packedOverlay);
	}

	/**
	 * Writes the position through the pose matrix, opaque white color, UV, overlay, light and the
	 * constant normal (0, 0, 1), then closes the vertex. The normal is not rotated with the pose.
	 */
	private static void addGuiSpriteVertex(
			VertexConsumer consumer,
			Matrix4f pose,
			float x,
			float y,
			float z,
			float u,
			float v,
			int packedLight,
			int packedOverlay
	) {
		consumer.m_252986_(pose, x, y, z)
				.m_6122_(255, 255, 255, 255)
				.m_7421_(u, v)
				.m_86008_(packedOverlay)
				.m_85969_(packedLight)
				.m_5601_(0.0F, 0.0F, 1.0F)
				.m_5752_();
	}

	/**
	 * side mirrors the hand cases the same way as applyFlatSpriteTransform. On the item path these
	 * hand cases and the GUI case only reach stacks without a flat icon, such as the pressure,
	 * conductive and omni hands. FIXED and HEAD turn the mesh 180 degrees about one axis; NONE and
	 * other contexts leave the pose unchanged.
	 */
	private static void applyDisplayContextTransform(ItemDisplayContext displayContext, PoseStack poseStack) {
		boolean leftHand = displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND || displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
		float side = leftHand ? -1.0F : 1.0F;
		switch (displayContext) {
			case THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND -> {
				poseStack.m_252880_(side * 0.10F, 0.06F, -0.02F);
				poseStack.m_252781_(Axis.f_252436_.m_252977_(-side * 64.0F));
				poseStack.m_252781_(Axis.f_252529_.m_252977_(16.0F));
				poseStack.m_252781_(Axis.f_252403_.m_252977_(side * 13.0F));
				poseStack.m_85841_(0.80F, 0.80F, 0.80F);
			}
			case FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND -> {
				poseStack.m_252880_(side * 0.04F, 0.04F, 0.0F);
				poseStack.m_252781_(Axis.f_252436_.m_252977_(-side * 28.0F));
				poseStack.m_252781_(Axis.f_252529_.m_252977_(12.0F));
				poseStack.m_252781_(Axis.f_252403_.m_252977_(side * 6.0F));
				poseStack.m_85841_(0.90F, 0.90F, 0.90F);
			}
			case GROUND -> {
				poseStack.m_252880_(0.0F, 0.03F, 0.0F);
				poseStack.m_252781_(Axis.f_252436_.m_252977_(24.0F));
				poseStack.m_252781_(Axis.f_252529_.m_252977_(-2.0F));
				poseStack.m_85841_(0.76F, 0.76F, 0.76F);
			}
			case FIXED -> {
				poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
				poseStack.m_85841_(0.84F, 0.84F, 0.84F);
			}
			case HEAD -> {
				poseStack.m_252880_(0.0F, 0.10F, 0.0F);
				poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
				poseStack.m_85841_(0.88F, 0.88F, 0.88F);
			}
			case GUI -> {
				poseStack.m_252880_(0.0F, -0.02F, 0.0F);
				poseStack.m_252781_(Axis.f_252436_.m_252977_(26.0F));
				poseStack.m_252781_(Axis.f_252529_.m_252977_(12.0F));
				poseStack.m_85841_(0.52F, 0.52F, 0.52F);
			}
			default -> {
			}
		}
	}

	/**
	 * The old grabpack wins over grabpack-1, which wins over the main model, and each comes with
	 * its matching texture. If that mesh failed to load, the method returns before touching the
	 * pose stack.
	 */
	private static void renderGrabpack(
			ItemStack stack,
			PoseStack poseStack,
			MultiBufferSource buffer,
			int packedLight,
			int packedOverlay
	) {
		boolean grabpack1 = GrabpackItem.isGrabpack1(stack);
		boolean oldGrabpack = GrabpackItem.isOldGrabpack(stack);
		GltfMeshModel activeModel = oldGrabpack ? oldGrabpackFullModel : (grabpack1 ? grabpack1FullModel : mainModel);
		ResourceLocation activeTexture = oldGrabpack
				? OLD_GRABPACK_FULL_TEXTURE
				: (grabpack1 ? GRABPACK_1_FULL_TEXTURE : MAIN_TEXTURE);
		if (activeModel == null) {
			return;
		}
		poseStack.m_85836_();
		// Centers the mesh in the item's unit space at a height of 0.34 and shrinks it to 0.58.
		// The rotations of 180, 168 and −4 degrees then turn it to face the viewer with a slight
		// angle.
		poseStack.m_252880_(0.5F, 0.34F, 0.5F);
		float scale = 0.58F;
		poseStack.m_85841_(scale, scale, scale);
		poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0F));
		poseStack.m_252781_(Axis.f_252436_.m_252977_(168.0F));
		poseStack.m_252781_(Axis.f_252403_.m_252977_(-4.0F));
		VertexConsumer mainConsumer = ItemRenderer.m_115222_(buffer, RenderType.m_110458_(activeTexture), false, stack.m_41790_());
		activeModel.render(poseStack, mainConsumer, packedLight, packedOverlay);

		poseStack.m_85849_();
	}

	/**
	 * Returns at once when mainModel is null, even if other back models loaded. When mounted, the
	 * first loaded match in this order becomes the back: old grabpack, grabpack-1, then the simple
	 * or full back. If none is drawn, mainModel with MAIN_TEXTURE stands in as the body.
	 */
	private static void renderGrabpackRig(
			ItemStack stack,
			PoseStack poseStack,
			MultiBufferSource buffer,
			int packedLight,
			int packedOverlay,
			boolean foil,
			boolean mounted,
			boolean renderAttachments
	) {
		if (mainModel == null) {
			return;
		}
		boolean simpleMode = GrabpackRenderSettings.isSimpleMode();
		boolean renderedMountedBackpack = false;
		if (mounted && GrabpackItem.isOldGrabpack(stack) && oldGrabpackFullModel != null) {
			renderMountedBackpackModel(oldGrabpackFullModel, poseStack, buffer, packedLight, packedOverlay, foil);
			renderedMountedBackpack = true;
		} else if (mounted && GrabpackItem.isGrabpack1(stack) && grabpack1FullModel != null) {
			renderMountedBackpackModel(grabpack1FullModel, poseStack, buffer, packedLight, packedOverlay, foil);
			renderedMountedBackpack = true;
		} else if (mounted && simpleMode && simpleBackModel != null) {
			renderMountedBackpackModel(fullBackModel != null ? fullBackModel : simpleBackModel, poseStack, buffer, packedLight, packedOverlay, foil);
			renderedMountedBackpack = true;
		} else if (mounted && fullBackModel != null) {
			renderMountedBackpackModel(fullBackModel, poseStack, buffer, packedLight, packedOverlay, foil);
			renderedMountedBackpack = true;
		}
		// Fallback body. A mounted rig offsets it by (0, −0.01, −0.15); an unmounted one offsets
		// it by (0, −0.08, −0.06).
		if (!renderedMountedBackpack) {
			VertexConsumer mainConsumer = ItemRenderer.m_115222_(buffer, RenderType.m_110458_(MAIN_TEXTURE), false, foil);
			poseStack.m_85836_();
			if (mounted) {
				poseStack.m_252880_(0.0F, -0.01F, -0.15F);
			}
			else {
				poseStack.m_252880_(0.0F, -0.08F, -0.06F);
			}
			mainModel.render(poseStack, mainConsumer, packedLight, packedOverlay);
			poseStack.m_85849_();
		}
		if (renderAttachments) {
			renderGrabpackAttachments(stack, poseStack, buffer, packedLight, packedOverlay, foil, mounted);
		}
		// Glowby is drawn only on an unmounted rig that also draws attachments.
		if (!mounted && renderAttachments) {
			renderMountedGlowbyIfAttached(stack, poseStack, buffer, packedLight, packedOverlay, foil);
		}
	}

	/**
	 * Both launcher halves share one consumer because they use the same texture. side is −1 for
	 * the left half and hand and +1 for the right. A missing left or right module yields an empty
	 * Optional and draws nothing on that side.
	 */
	private static void renderGrabpackAttachments(
			ItemStack stack,
			PoseStack poseStack,
			MultiBufferSource buffer,
			int packedLight,
			int packedOverlay,
			boolean foil,
			boolean mounted
	) {
		boolean simpleMode = GrabpackRenderSettings.isSimpleMode();
		VertexConsumer launcherConsumer = ItemRenderer.m_115222_(buffer, RenderType.m_110458_(launcherTextureFor(simpleMode)), false, foil);
		renderLauncherHalf(poseStack, launcherConsumer, packedLight, packedOverlay, -1.0F, mounted, simpleMode);
		renderLauncherHalf(poseStack, launcherConsumer, packedLight, packedOverlay, 1.0F, mounted, simpleMode);

		GrabpackData.getLeftModule(stack).ifPresent(color ->
				renderAttachedHand(stack, poseStack, buffer, packedLight, packedOverlay, color, -1.0F, foil, mounted, simpleMode));
		GrabpackData.getRightModule(stack).ifPresent(color ->
				renderAttachedHand(stack, poseStack, buffer, packedLight, packedOverlay, color, 1.0F, foil, mounted, simpleMode));
		if (GrabpackData.hasMagnetModule(stack)) {
			renderMountedMagnetBadge(poseStack, buffer, packedLight, packedOverlay, foil);
		}
	}

	/**
	 * Chooses the texture by comparing identity against the cached fields, so any mesh other than
	 * the old, grabpack-1 or full back gets SIMPLE_BACK_TEXTURE. This only works when the caller
	 * passes the cached instances. The three full-size backs share one offset, tilt and a 0.96
	 * scale; the simple back uses its own values. The two final 180-degree turns apply to both.
	 */
	private static void renderMountedBackpackModel(
			GltfMeshModel backpackModel,
			PoseStack poseStack,
			MultiBufferSource buffer,
			int packedLight,
			int packedOverlay,
			boolean foil
	) {
		if (backpackModel == null) {
			return;
		}
		ResourceLocation texture = backpackModel == oldGrabpackFullModel ? OLD_GRABPACK_FULL_TEXTURE
				: backpackModel == grabpack1FullModel ? GRABPACK_1_FULL_TEXTURE
				: backpackModel == fullBackModel ? FULL_BACK_TEXTURE : SIMPLE_BACK_TEXTURE;
		VertexConsumer consumer = ItemRenderer.m_115222_(buffer, RenderType.m_110458_(texture), false, foil);
		poseStack.m_85836_();
		if (backpackModel == oldGrabpackFullModel || backpackModel == grabpack1FullModel || backpackModel == fullBackModel) {
			poseStack.m_252880_(0.0F, 0.02F, -0.11F);
			poseStack.m_252781_(Axis.f_252529_.m_252977_(-4.0F));
			poseStack.m_85841_(0.96F, 0.96F, 0.96F);
		} else {
			poseStack.m_252880_(0.0F, 0.03F, -0.10F);
			poseStack.m_252781_(Axis.f_252529_.m_252977_(-2.0F));
			poseStack.m_85841_(0.92F, 0.92F, 0.92F);
		}
		poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
		poseStack.m_252781_(Axis.f_252403_.m_252977_(180.0F));
		backpackModel.render(poseStack, consumer, packedLight, packedOverlay);
		poseStack.m_85849_();
	}

	/**
	 * side mirrors the offset, yaw and roll. For a mounted rig the left half sits at x = −0.30
	 * with yaw 181.6, and the right half at x = 0.30 with yaw 178.4. Simple mode adds a correction
	 * from GrabpackSimpleLauncherProfile after these steps, in the already-scaled frame, just
	 * before drawing.
	 */
	private static void renderLauncherHalf(
			PoseStack poseStack,
			VertexConsumer consumer,
			int packedLight,
			int packedOverlay,
			float side,
			boolean mounted,
			boolean simpleMode
	) {
		GltfMeshModel activeLauncherModel = launcherModelFor(simpleMode);
		if (activeLauncherModel == null) {
			return;
		}
		poseStack.m_85836_();
		if (mounted) {
			poseStack.m_252880_(side * 0.30F, -0.01F, 0.04F);
			poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - side * 1.6F));
			poseStack.m_252781_(Axis.f_252529_.m_252977_(-1.0F));
			poseStack.m_252781_(Axis.f_252403_.m_252977_(side * 2.0F));
			poseStack.m_85841_(0.78F, 0.78F, 0.78F);
		} else {
			poseStack.m_252880_(side * 0.27F, -0.05F, 0.02F);
			poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - side * 3.0F));
			poseStack.m_252781_(Axis.f_252529_.m_252977_(-6.0F));
			poseStack.m_252781_(Axis.f_252403_.m_252977_(side * 8.0F));
			poseStack.m_85841_(0.80F, 0.80F, 0.80F);
		}
		if (simpleMode) {
			applySimpleLauncherVisualCorrection(poseStack, side);
		}
		activeLauncherModel.render(poseStack, consumer, packedLight, packedOverlay);
		poseStack.m_85849_();
	}

	/**
	 * Creative-power stacks always show four omni charges; other stacks use the stored count,
	 * which textureFor clamps to 0–4. Both the mounted and detached paths scale by handVisualScale
	 * and then apply alignHandModel, so the omni offset lands in scaled units.
	 */
	private static void renderAttachedHand(
			ItemStack stack,
			PoseStack poseStack,
			MultiBufferSource buffer,
			int packedLight,
			int packedOverlay,
			GrabpackModuleColor color,
			float side,
			boolean foil,
			boolean mounted,
			boolean simpleMode
	) {
		GltfMeshModel model = modelFor(color, simpleMode);
		int omniCharges = GrabpackItem.hasCreativePowers(stack) ? 4 : GrabpackData.getOmniCharges(stack);
		ResourceLocation texture = textureFor(color, simpleMode, omniCharges);
		if (model == null || texture == null) {
			return;
		}
		VertexConsumer consumer = ItemRenderer.m_115222_(buffer, RenderType.m_110458_(texture), false, foil);
		poseStack.m_85836_();
		if (mounted) {
			float handSideOffset = side;
			float handForwardOffset = -0.09F;
			// A right-hand flare shifts outward and back. The side factor becomes 1.05, giving x =
			// 1.05 × 0.34 = 0.357 instead of 0.34, and the forward offset becomes −0.14 instead of
			// −0.09.
			if (color == GrabpackModuleColor.FLARE && side > 0.0F) {
				handSideOffset += 0.05F;
				handForwardOffset -= 0.05F;
			}
			poseStack.m_252880_(handSideOffset * 0.34F, 0.05F, handForwardOffset);
			poseStack.m_252781_(Axis.f_252529_.m_252977_(1.0F));
			poseStack.m_252781_(Axis.f_252436_.m_252977_(-side * 2.5F));
			poseStack.m_252781_(Axis.f_252403_.m_252977_(side * 5.5F));
			float mountedScale = 0.80F * handVisualScale(color);
			poseStack.m_85841_(mountedScale, mountedScale, mountedScale);
			alignHandModel(poseStack, color);
		} else {
			poseStack.m_252880_(side * 0.31F, 0.01F, -0.10F);
			poseStack.m_252781_(Axis.f_252529_.m_252977_(4.0F));
			poseStack.m_252781_(Axis.f_252436_.m_252977_(-side * 5.0F));
			poseStack.m_252781_(Axis.f_252403_.m_252977_(side * 12.0F));
			float detachedScale = 0.82F * handVisualScale(color);
			poseStack.m_85841_(detachedScale, detachedScale, detachedScale);
			alignHandModel(poseStack, color);
		}
		// The right-hand mirror comes last, so translations already applied stay unmirrored and
		// only the mesh itself is flipped about the aligned origin.
		if (side > 0.0F) {
			poseStack.m_85841_(-1.0F, 1.0F, 1.0F);
		}
		model.render(poseStack, consumer, packedLight, packedOverlay);
		poseStack.m_85849_();
	}

	/**
	 * Draws a single front-facing quad 0.36 units square at z = 0.010, after a small lift and a −4
	 * degree tilt. Unlike the item and HUD magnet quads, it has no back face.
	 */
	private static void renderMountedMagnetBadge(
			PoseStack poseStack,
			MultiBufferSource buffer,
			int packedLight,
			int packedOverlay,
			boolean foil
	) {
		VertexConsumer consumer = ItemRenderer.m_115222_(buffer, RenderType.m_110458_(MAGNET_MODULE_TEXTURE), false, foil);
		poseStack.m_85836_();
		poseStack.m_252880_(0.0F, 0.06F, -0.02F);
		poseStack.m_252781_(Axis.f_252529_.m_252977_(-4.0F));
		addMountedMagnetQuad(poseStack, consumer, packedLight, packedOverlay, -0.18F, -0.18F, 0.18F, 0.18F, 0.010F);
		poseStack.m_85849_();
	}

	/**
	 * Needs both the Glowby module on the stack and a loaded Glowby mesh. It is placed off-center
	 * at (0.18, 0.06, −0.26) and scaled to 0.46.
	 */
	private static void renderMountedGlowbyIfAttached(
			ItemStack stack,
			PoseStack poseStack,
			MultiBufferSource buffer,
			int packedLight,
			int packedOverlay,
			boolean foil
	) {
		if (!GrabpackData.hasGlowbyModule(stack) || glowbyModel == null) {
			return;
		}
		VertexConsumer consumer = ItemRenderer.m_115222_(buffer, RenderType.m_110458_(GLOWBY_TEXTURE), false, foil);
		poseStack.m_85836_();
		poseStack.m_252880_(0.18F, 0.06F, -0.26F);
		poseStack.m_252781_(Axis.f_252436_.m_252977_(8.0F));
		poseStack.m_252781_(Axis.f_252529_.m_252977_(-10.0F));
		poseStack.m_252781_(Axis.f_252403_.m_252977_(5.0F));
		poseStack.m_85841_(0.46F, 0.46F, 0.46F);
		glowbyModel.render(poseStack, consumer, packedLight, packedOverlay);
		poseStack.m_85849_();
	}

	/**
	 * Writes one face only, with the same UV layout as addGuiSpriteQuad: v = 1 at minY and v = 0
	 * at maxY.
	 */
	private static void addMountedMagnetQuad(
			PoseStack poseStack,
			VertexConsumer consumer,
			int packedLight,
			int packedOverlay,
			float minX,
			float minY,
			float maxX,
			float maxY,
			float z
	) {
		Matrix4f pose = poseStack.m_85850_().m_252922_();
		addMountedMagnetVertex(consumer, pose, minX, minY, z, 0.0F, 1.0F, packedLight, packedOverlay);
		addMountedMagnetVertex(consumer, pose, maxX, minY, z, 1.0F, 1.0F, packedLight, packedOverlay);
		addMountedMagnetVertex(consumer, pose, maxX, maxY, z, 1.0F, 0.0F, packedLight, packedOverlay);
		addMountedMagnetVertex(consumer, pose, minX, maxY, z, 0.0F, 0.0F, packedLight, packedOverlay);
	}

	/**
	 * Same vertex layout as addGuiSpriteVertex, kept as a separate method for the badge.
	 */
	private static void addMountedMagnetVertex(
			VertexConsumer consumer,
			Matrix4f pose,
			float x,
			float y,
			float z,
			float u,
			float v,
			int packedLight,
			int packedOverlay
	) {
		consumer.m_252986_(pose, x, y, z)
				.m_6122_(255, 255, 255, 255)
				.m_7421_(u, v)
				.m_86008_(packedOverlay)
				.m_85969_(packedLight)
				.m_5601_(0.0F, 0.0F, 1.0F)
				.m_5752_();
	}

	/**
	 * Places a hand mesh at a height of 0.47 in the item's unit space. It scales it, applies the
	 * omni offset if needed, turns it 180 degrees about two axes and then nudges it in the rotated
	 * frame. The mirror flag flips X last, and every caller here passes false.
	 */
	private static void renderHand(
			GltfMeshModel model,
			ResourceLocation texture,
			PoseStack poseStack,
			MultiBufferSource buffer,
			int packedLight,
			int packedOverlay,
			boolean mirror
	) {
		if (model == null) {
			return;
		}
		VertexConsumer consumer = ItemRenderer.m_115222_(buffer, RenderType.m_110458_(texture), false, false);
		poseStack.m_85836_();
		poseStack.m_252880_(0.5F, 0.47F, 0.5F);
		// Omni hands compare by identity with the cached omni mesh: 0.92 × 1.2 = 1.104. Every
		// other hand uses 0.92.
		float itemScale = 0.92F * (model == omniHandModel ? OMNI_HAND_VISUAL_SCALE : 1.0F);
		poseStack.m_85841_(itemScale, itemScale, itemScale);
		if (model == omniHandModel) {
			poseStack.m_252880_(OMNI_HAND_MODEL_OFFSET_X, OMNI_HAND_MODEL_OFFSET_Y, 0.0F);
		}
		poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0F));
		poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
		// Applied after the rotations, so this offset is measured in the turned frame and not in
		// item space.
		poseStack.m_252880_(0.0F, 0.02F, -0.05F);
		if (mirror) {
			poseStack.m_85841_(-1.0F, 1.0F, 1.0F);
		}
		model.render(poseStack, consumer, packedLight, packedOverlay);
		poseStack.m_85849_();
	}

	/**
	 * The quad of ±0.46 is scaled by 0.72 to about 0.66 units wide, with each face 0.046 × 0.72 ≈
	 * 0.033 from the center. It reuses the double-sided GUI quad, so the magnet shows from both
	 * sides.
	 */
	private static void renderMagnetModuleItem(PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay, boolean foil) {
		VertexConsumer consumer = ItemRenderer.m_115222_(buffer, RenderType.m_110458_(MAGNET_MODULE_TEXTURE), false, foil);
		poseStack.m_85836_();
		poseStack.m_252880_(0.5F, 0.5F, 0.5F);
		poseStack.m_252781_(Axis.f_252436_.m_252977_(0.0F));
		poseStack.m_252781_(Axis.f_252529_.m_252977_(0.0F));
		poseStack.m_85841_(0.72F, 0.72F, 0.72F);
		addGuiSpriteQuad(poseStack, consumer, packedLight, packedOverlay, -0.46F, -0.46F, 0.46F, 0.46F, 0.046F);
		poseStack.m_85849_();
	}

	/**
	 * Turned 180 degrees about two axes around a point at a height of 0.48 and scaled to 0.78.
	 * Nothing is drawn if the Glowby mesh failed to load.
	 */
	private static void renderGlowbyItem(PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay, boolean foil) {
		if (glowbyModel == null) {
			return;
		}
		VertexConsumer consumer = ItemRenderer.m_115222_(buffer, RenderType.m_110458_(GLOWBY_TEXTURE), false, foil);
		poseStack.m_85836_();
		poseStack.m_252880_(0.5F, 0.48F, 0.5F);
		poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
		poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0F));
		poseStack.m_85841_(0.78F, 0.78F, 0.78F);
		glowbyModel.render(poseStack, consumer, packedLight, packedOverlay);
		poseStack.m_85849_();
	}

	/**
	 * The two-argument textureFor always gives the full four-charge omni texture here. The
	 * consumer comes straight from the buffer without foil, and the overlay is a fixed constant
	 * rather than a caller value.
	 */
	private static void renderHudHandPreview(
			GrabpackModuleColor color,
			PoseStack poseStack,
			MultiBufferSource buffer,
			int packedLight,
			boolean simpleMode
	) {
		GltfMeshModel model = modelFor(color, simpleMode);
		ResourceLocation texture = textureFor(color, simpleMode);
		if (model == null || texture == null) {
			return;
		}
		VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(texture));
		poseStack.m_85836_();
		poseStack.m_252880_(0.0F, -0.08F, -0.10F);
		poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
		model.render(poseStack, consumer, packedLight, OverlayTexture.f_118083_);
		poseStack.m_85849_();
	}

	private static void applySimpleLauncherVisualCorrection(PoseStack poseStack, float side) {
		GrabpackSimpleLauncherProfile.applyItemCorrection(poseStack, side);
	}

	/**
	 * Draws a double-sided quad of ±0.56 with faces 0.060 from the center, turned 180 degrees and
	 * tilted −8 degrees, so it reads from either side in the rotating HUD view.
	 */
	private static void renderHudMagnetPreview(PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(MAGNET_MODULE_TEXTURE));
		poseStack.m_85836_();
		poseStack.m_252880_(0.0F, -0.02F, 0.0F);
		poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
		poseStack.m_252781_(Axis.f_252529_.m_252977_(-8.0F));
		addHudMagnetQuad(poseStack, consumer, packedLight, -0.56F, -0.56F, 0.56F, 0.56F, 0.060F);
		poseStack.m_85849_();
	}

	/**
	 * Same layout as addGuiSpriteQuad without an overlay parameter. Each vertex uses a fixed
	 * overlay constant instead.
	 */
	private static void addHudMagnetQuad(
			PoseStack poseStack,
			VertexConsumer consumer,
			int packedLight,
			float minX,
			float minY,
			float maxX,
			float maxY,
			float z
	) {
		Matrix4f pose = poseStack.m_85850_().m_252922_();
		addHudMagnetVertex(consumer, pose, minX, minY, z, 0.0F, 1.0F, packedLight);
		addHudMagnetVertex(consumer, pose, maxX, minY, z, 1.0F, 1.0F, packedLight);
		addHudMagnetVertex(consumer, pose, maxX, maxY, z, 1.0F, 0.0F, packedLight);
		addHudMagnetVertex(consumer, pose, minX, maxY, z, 0.0F, 0.0F, packedLight);

		addHudMagnetVertex(consumer, pose, minX, maxY, -z, 0.0F, 0.0F, packedLight);
		addHudMagnetVertex(consumer, pose, maxX, maxY, -z, 1.0F, 0.0F, packedLight);
		addHudMagnetVertex(consumer, pose, maxX, minY, -z, 1.0F, 1.0F, packedLight);
		addHudMagnetVertex(consumer, pose, minX, minY, -z, 0.0F, 1.0F, packedLight);
	}

	private static void addHudMagnetVertex(VertexConsumer consumer, Matrix4f pose, float x, float y, float z, float u, float v, int packedLight) {
		consumer.m_252986_(pose, x, y, z)
				.m_6122_(255, 255, 255, 255)
				.m_7421_(u, v)
				.m_86008_(OverlayTexture.f_118083_)
				.m_85969_(packedLight)
				.m_5601_(0.0F, 0.0F, 1.0F)
				.m_5752_();
	}

	/**
	 * The switch covers every enum constant with no default, so adding a color is a compile error
	 * until it is mapped here. Pressure, conductive and omni ignore simple mode, and non-simple
	 * flare and magnet reuse the red mesh. The result is null when that mesh failed to load.
	 */
	private static GltfMeshModel modelFor(GrabpackModuleColor color, boolean simpleMode) {
		return switch (color) {
			case BLUE -> simpleMode ? simpleLeftBlueHandModel : leftBlueHandModel;
			case RED -> simpleMode ? simpleRightRedHandModel : rightRedHandModel;
			case PURPLE -> simpleMode ? simplePurpleHandModel : purpleHandModel;
			case GREEN -> simpleMode ? simpleGreenHandModel : greenHandModel;
			case FLARE -> simpleMode ? simpleFlareHandModel : rightRedHandModel;
			case PRESSURE -> pressureHandModel;
			case CONDUCTIVE -> conductiveHandModel;
			case OMNI -> omniHandModel;
			case MAGNET -> simpleMode ? simpleRightRedHandModel : rightRedHandModel;
		};
	}

	/**
	 * Returns 1.2 for omni and 1.0 for every other color; the attached-hand base scales are
	 * multiplied by this.
	 */
	private static float handVisualScale(GrabpackModuleColor color) {
		return color == GrabpackModuleColor.OMNI ? OMNI_HAND_VISUAL_SCALE : 1.0F;
	}

	/**
	 * Shifts only the omni hand, in the current scaled frame, to match its item-form placement.
	 */
	private static void alignHandModel(PoseStack poseStack, GrabpackModuleColor color) {
		if (color == GrabpackModuleColor.OMNI) {
			poseStack.m_252880_(OMNI_HAND_MODEL_OFFSET_X, OMNI_HAND_MODEL_OFFSET_Y, 0.0F);
		}
	}

	/**
	 * Assumes a full charge of 4, so the item, HUD and non-rig paths always show the complete omni
	 * texture.
	 */
	private static ResourceLocation textureFor(GrabpackModuleColor color, boolean simpleMode) {
		return textureFor(color, simpleMode, 4);
	}

	/**
	 * Like modelFor, the switch covers every color with no default. omniCharges matters only for
	 * OMNI.
	 */
	private static ResourceLocation textureFor(GrabpackModuleColor color, boolean simpleMode, int omniCharges) {
		return switch (color) {
			case BLUE -> simpleMode ? SIMPLE_HAND_LEFT_TEXTURE : HAND_LEFT_TEXTURE;
			case RED -> simpleMode ? SIMPLE_HAND_RIGHT_RED_TEXTURE : HAND_RIGHT_RED_TEXTURE;
			case PURPLE -> simpleMode ? SIMPLE_HAND_PURPLE_TEXTURE : HAND_PURPLE_TEXTURE;
			case GREEN -> simpleMode ? SIMPLE_HAND_GREEN_TEXTURE : HAND_GREEN_TEXTURE;
			case FLARE -> simpleMode ? SIMPLE_HAND_FLARE_TEXTURE : HAND_RIGHT_RED_TEXTURE;
			case PRESSURE -> HAND_PRESSURE_TEXTURE;
			case CONDUCTIVE -> HAND_CONDUCTIVE_TEXTURE;
			// Built on each call from the clamped charge count. For example, 7 clamps to 4 and
			// gives omni_hand_4.png, while −2 clamps to 0 and gives omni_hand_0.png.
			case OMNI -> ResourceLocation.fromNamespaceAndPath(
					"poppyplaytimenew",
					"textures/grabpack/chapter5/omni_hand_" + Mth.m_14045_(omniCharges, 0, 4) + ".png"
			);
			case MAGNET -> simpleMode ? SIMPLE_HAND_RIGHT_RED_TEXTURE : HAND_RIGHT_RED_TEXTURE;
		};
	}

	/**
	 * Grabpack-1 has its own launcher mesh loaded, but only these two launchers are ever chosen.
	 */
	private static GltfMeshModel launcherModelFor(boolean simpleMode) {
		return simpleMode ? simpleLauncherModel : launcherModel;
	}

	private static ResourceLocation launcherTextureFor(boolean simpleMode) {
		return simpleMode ? SIMPLE_LAUNCHER_TEXTURE : LAUNCHER_TEXTURE;
	}

	/**
	 * Skips work only when the same manager instance was used last time and every checked field is
	 * non-null. Otherwise it reloads every mesh. A mesh that keeps failing to load leaves its
	 * field null, so each render call repeats the whole load.
	 */
	private static void ensureLoaded(ResourceManager resourceManager) {
		if (resourceManager == loadedFrom && mainModel != null && launcherModel != null && simpleLauncherModel != null && grabpack1LauncherModel != null && simpleBackModel != null && fullBackModel != null && grabpack1FullModel != null && oldGrabpackFullModel != null && glowbyModel != null && leftBlueHandModel != null && simpleLeftBlueHandModel != null && rightRedHandModel != null && simpleRightRedHandModel != null && purpleHandModel != null && simplePurpleHandModel != null && greenHandModel != null && simpleGreenHandModel != null && pressureHandModel != null && conductiveHandModel != null && omniHandModel != null) {
			return;
		}
		// Set before loading, so even a partly failed load records this manager as the source.
		loadedFrom = resourceManager;
		// Launchers and hands share one option set per group, while each larger back model and
		// Glowby gets its own values.
		GltfMeshModel.LoadOptions mainOptions = new GltfMeshModel.LoadOptions(0.90F, 50000, GltfMeshModel.AnimationProfile.NONE, false);
		GltfMeshModel.LoadOptions launcherOptions = new GltfMeshModel.LoadOptions(0.32F, 50000, GltfMeshModel.AnimationProfile.NONE, false);
		GltfMeshModel.LoadOptions handOptions = new GltfMeshModel.LoadOptions(0.28F, 50000, GltfMeshModel.AnimationProfile.NONE, false);
		mainModel = loadModel(resourceManager, MAIN_MODEL, mainOptions);
		launcherModel = loadModel(resourceManager, LAUNCHER_MODEL, launcherOptions);
		simpleLauncherModel = loadModel(resourceManager, SIMPLE_LAUNCHER_MODEL, launcherOptions);
		grabpack1LauncherModel = loadModel(resourceManager, GRABPACK_1_LAUNCHER_MODEL, launcherOptions);
		simpleBackModel = loadModel(resourceManager, SIMPLE_BACK_MODEL, mainOptions);
		fullBackModel = loadModel(resourceManager, FULL_BACK_MODEL, new GltfMeshModel.LoadOptions(1.34F, 70000, GltfMeshModel.AnimationProfile.NONE, false));
		grabpack1FullModel = loadModel(resourceManager, GRABPACK_1_FULL_MODEL, new GltfMeshModel.LoadOptions(1.15F, 70000, GltfMeshModel.AnimationProfile.NONE, false));
		oldGrabpackFullModel = loadModel(resourceManager, OLD_GRABPACK_FULL_MODEL, new GltfMeshModel.LoadOptions(1.15F, 70000, GltfMeshModel.AnimationProfile.NONE, false));
		glowbyModel = loadModel(resourceManager, GLOWBY_MODEL, new GltfMeshModel.LoadOptions(1.20F, 16000, GltfMeshModel.AnimationProfile.NONE, false));
		leftBlueHandModel = loadModel(resourceManager, HAND_LEFT_MODEL, handOptions);
		simpleLeftBlueHandModel = loadModel(resourceManager, SIMPLE_HAND_LEFT_MODEL, handOptions);
		rightRedHandModel = loadModel(resourceManager, HAND_RIGHT_RED_MODEL, handOptions);
		simpleRightRedHandModel = loadModel(resourceManager, SIMPLE_HAND_RIGHT_RED_MODEL, handOptions);
		simpleFlareHandModel = loadModel(resourceManager, SIMPLE_HAND_FLARE_MODEL, handOptions);
		purpleHandModel = loadModel(resourceManager, HAND_PURPLE_MODEL, handOptions);
		simplePurpleHandModel = loadModel(resourceManager, SIMPLE_HAND_PURPLE_MODEL, handOptions);
		greenHandModel = loadModel(resourceManager, HAND_GREEN_MODEL, handOptions);
		simpleGreenHandModel = loadModel(resourceManager, SIMPLE_HAND_GREEN_MODEL, handOptions);
		pressureHandModel = loadModel(resourceManager, HAND_PRESSURE_MODEL, handOptions);
		conductiveHandModel = loadModel(resourceManager, HAND_CONDUCTIVE_MODEL, handOptions);
		omniHandModel = loadModel(resourceManager, HAND_OMNI_MODEL, handOptions);
	}

	/**
	 * Only IOException is caught; it is logged with the location and turned into null, which the
	 * drawing methods skip. Any other exception from GltfMeshModel.load reaches the render call
	 * that triggered the load.
	 */
	private static GltfMeshModel loadModel(ResourceManager resourceManager, ResourceLocation location, GltfMeshModel.LoadOptions options) {
		try {
			return GltfMeshModel.load(resourceManager, location, options);
		} catch (IOException exception) {
			PoppyPlaytimeProjectReawakeningMod.LOGGER.error("Failed to load item model {}", location, exception);
			return null;
		}
	}
}
