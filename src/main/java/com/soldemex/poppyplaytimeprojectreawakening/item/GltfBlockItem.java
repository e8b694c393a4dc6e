package com.soldemex.poppyplaytimeprojectreawakening.item;

import com.soldemex.poppyplaytimeprojectreawakening.client.render.item.StaticBlockItemRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * A block item for the blocks drawn from a glTF mesh (scanners, sockets, tower, battery slot,
 * panels, placed grabpacks). It places its block like any BlockItem; only its look differs.
 */
public final class GltfBlockItem extends BlockItem {
    public GltfBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    /**
     * Rendering goes through StaticBlockItemRenderer, and the annotation keeps this override off
     * dedicated servers.
     */
    @OnlyIn(Dist.CLIENT)
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return StaticBlockItemRenderer.INSTANCE;
            }
        });
    }
}
