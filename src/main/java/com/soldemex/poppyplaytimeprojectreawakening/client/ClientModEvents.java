/*
 * Sets up client rendering on the mod event bus. It binds each custom entity and block entity type
 * to its renderer, registers the gas mask model's layer definition, and attaches a backpack layer
 * to every player skin renderer. These are one-time setup events fired on the mod bus, which is
 * why the subscriber targets Bus.MOD and only the client dist. On the Forge bus they would never
 * arrive.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client;

import com.soldemex.poppyplaytimeprojectreawakening.client.model.GasMaskModel;
import com.soldemex.poppyplaytimeprojectreawakening.client.render.BatterySlotBlockEntityRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.client.render.BetaHuggyRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.client.render.BrokenBlockDebrisRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.client.render.ConductivePanelRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.client.render.CrashGateBlockEntityRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.client.render.EasterEggHuggyRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.client.render.FlareProjectileRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.client.render.GrabpackBackpackLayer;
import com.soldemex.poppyplaytimeprojectreawakening.client.render.GrabpackPlayerRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.client.render.HandScannerBlockEntityRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.client.render.HuggyBoardBlockEntityRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.client.render.HuggyWuggyRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.client.render.PlacedGrabpackBlockEntityRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.client.render.PowerSocketBlockEntityRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.client.render.PoweredAnimatedDoorBlockEntityRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.client.render.PuzzleTowerBlockEntityRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.client.render.StatueHuggyRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlockEntities;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModEntities;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModEvents {
    private ClientModEvents() {
    }

    @SubscribeEvent
    public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Both player entity types share GrabpackPlayerRenderer, so a change to that renderer
        // affects both.
        event.registerEntityRenderer(ModEntities.PLAYER.get(), GrabpackPlayerRenderer::new);
        event.registerEntityRenderer(ModEntities.CREATIVE_PLAYER.get(), GrabpackPlayerRenderer::new);
        event.registerEntityRenderer(ModEntities.HUGGY_WUGGY.get(), HuggyWuggyRenderer::new);
        event.registerEntityRenderer(ModEntities.BETA_HUGGY.get(), BetaHuggyRenderer::new);
        event.registerEntityRenderer(ModEntities.EASTER_EGG_HUGGY.get(), EasterEggHuggyRenderer::new);
        event.registerEntityRenderer(ModEntities.STATUE_HUGGY.get(), StatueHuggyRenderer::new);
        // Entities that are not creatures, such as debris and flare projectiles, also need a
        // renderer here; an entity type with none registered cannot be drawn.
        event.registerEntityRenderer(ModEntities.BROKEN_BLOCK_DEBRIS.get(), BrokenBlockDebrisRenderer::new);
        event.registerEntityRenderer(ModEntities.FLARE_PROJECTILE.get(), FlareProjectileRenderer::new);
        // Each block entity renderer is a constructor reference that takes the renderer context
        // supplied by the event.
        event.registerBlockEntityRenderer(ModBlockEntities.HAND_SCANNER.get(), HandScannerBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.POWER_SOCKET.get(), PowerSocketBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.PUZZLE_TOWER.get(), PuzzleTowerBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.CONDUCTIVE_PANEL.get(), ConductivePanelRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.BATTERY_SLOT.get(), BatterySlotBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.BOARD.get(), HuggyBoardBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.CRASH_GATE.get(), CrashGateBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.POWERED_ANIMATED_DOOR.get(), PoweredAnimatedDoorBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.PLACED_GRABPACK.get(), PlacedGrabpackBlockEntityRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Stores GasMaskModel.createBodyLayer under LAYER_LOCATION so the model can be built from
        // that location later; without it, a lookup of that location would fail.
        event.registerLayerDefinition(GasMaskModel.LAYER_LOCATION, GasMaskModel::createBodyLayer);
    }

    @SubscribeEvent
    public static void addPlayerLayers(EntityRenderersEvent.AddLayers event) {
        // Each player model variant listed by getSkins gets its own layer instance bound to that
        // variant's renderer. A null renderer is skipped.
        for (String skin : event.getSkins()) {
            PlayerRenderer renderer = event.getSkin(skin);
            if (renderer != null) {
                renderer.m_115326_(new GrabpackBackpackLayer(renderer));
            }
        }
    }
}
