/*
 * Toggles pass-through blocks with one item: using it on such a block removes that block, and
 * using it anywhere else tries to place one. Block changes and the stack shrink happen only when
 * level.f_46443_ is false. Both branches return m_19078_ of that same flag.
 */
package com.soldemex.poppyplaytimeprojectreawakening.item;

import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class PassThroughItem extends Item {
    public PassThroughItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        BlockPos clickedPos = context.m_8083_();
        BlockState clickedState = level.m_8055_(clickedPos);

        // Using the item on an existing pass-through block removes it
        if (clickedState.m_60713_(ModBlocks.PASS_THROUGH_BLOCK.get())) {
            if (!level.f_46443_) {
                level.m_46953_(clickedPos, false, player);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }

        // The clicked block's own spot is used when it passes m_247087_. Otherwise the spot is the
        // one m_121945_ gives for the clicked face.
        BlockPos placePos = clickedState.m_247087_() ? clickedPos : clickedPos.m_121945_(context.m_43719_());
        if (!level.m_8055_(placePos).m_247087_()) {
            // FAIL returns before any side check, so nothing is placed and no item is used when
            // the chosen spot fails m_247087_.
            return InteractionResult.FAIL;
        }

        if (!level.f_46443_) {
            // Places the default state of the pass-through block with flag 3.
            level.m_7731_(placePos, ModBlocks.PASS_THROUGH_BLOCK.get().m_49966_(), 3);
            // A null player is possible here, and then the stack is always shrunk by one. With a
            // player, the f_35937_ flag from m_150110_ skips the shrink.
            if (player == null || !player.m_150110_().f_35937_) {
                context.m_43722_().m_41774_(1);
            }
        }

        return InteractionResult.m_19078_(level.f_46443_);
    }
}
