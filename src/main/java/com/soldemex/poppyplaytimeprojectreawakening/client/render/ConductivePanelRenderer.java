/*
 * Draws a conductive panel block entity from a glTF model. The texture file name is built from the
 * panel's texture() value, and everything is passed to StaticGltfBlockRenderUtil.renderPlaced
 * together with fixed scale and offset values.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render;

import com.soldemex.poppyplaytimeprojectreawakening.blockentity.ConductivePanelBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public final class ConductivePanelRenderer implements BlockEntityRenderer<ConductivePanelBlockEntity> {
    public ConductivePanelRenderer(BlockEntityRendererProvider.Context c) {}

    @Override
    public void m_6922_(ConductivePanelBlockEntity panel, float partial, PoseStack pose, MultiBufferSource buffer, int light, int overlay) {
        // Both locations are rebuilt on every frame. The texture path is conductive_panel_
        // followed by texture() and .png, so a texture() value of on would give
        // textures/block/conductive_panel_on.png.
        StaticGltfBlockRenderUtil.renderPlaced(
                pose, buffer, light, panel.m_58900_(),
                ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "models/block/conductive_panel.gltf"),
                ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/block/conductive_panel_" + panel.texture() + ".png"),
                0.75f,
                0.0f,
                0.0f,
                0.375f
        );
    }
}
