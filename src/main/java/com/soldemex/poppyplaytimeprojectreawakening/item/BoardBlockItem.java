package com.soldemex.poppyplaytimeprojectreawakening.item;

import com.soldemex.poppyplaytimeprojectreawakening.client.render.item.HuggyBoardItemRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * The item of the Huggy Wuggy board. It places the board like any BlockItem and is drawn by
 * HuggyBoardItemRenderer.
 */
public final class BoardBlockItem extends BlockItem {
    public BoardBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    /**
     * Rendering goes through HuggyBoardItemRenderer, and the annotation keeps this override off
     * dedicated servers.
     */
    @OnlyIn(Dist.CLIENT)
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return HuggyBoardItemRenderer.INSTANCE;
            }
        });
    }
}
