package com.soldemex.poppyplaytimeprojectreawakening.block;

import com.soldemex.poppyplaytimeprojectreawakening.blockentity.BoardBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

import org.jetbrains.annotations.Nullable;

/**
 * The Huggy Wuggy board. It has no block model of its own: HuggyBoardBlockEntityRenderer draws the
 * glTF board for its BoardBlockEntity, turned by FACING.
 */
public final class BoardBlock extends BaseEntityBlock {
    /**
     * Horizontal only. HuggyBoardBlockEntityRenderer reads it to turn the board.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public BoardBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60913_(1.5F, 6.0F)
                .m_60955_());
        // Default state faces NORTH until placement sets the facing from the context.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The board faces the player who placed it.
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // INVISIBLE: only the block entity renderer draws the board.
        return RenderShape.INVISIBLE;
    }

    @Override
    public @Nullable BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new BoardBlockEntity(pos, state);
    }
}
