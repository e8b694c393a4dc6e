/*
 * Defines a horizontally facing handle block that has no behaviour beyond its orientation and
 * shape. Placement, rotation and mirroring all act only on the facing property, which defaults to
 * NORTH. Outline and collision share one shape chosen by axis, so NORTH and SOUTH behave the same
 * in hit tests, and so do EAST and WEST.
 */
package com.soldemex.poppyplaytimeprojectreawakening.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class HandleBlock extends HorizontalDirectionalBlock {
    /**
     * Built from a low base bar, two posts at x 1 to 3 and 13 to 15, a crossbar and a top grip;
     * the grip runs from x -3 to 19, so the shape reaches 3 pixels past the block on both sides.
     */
    private static final VoxelShape NORTH_SOUTH_SHAPE = Shapes.m_83124_(
            Block.m_49796_(0.0, 0.0, 6.0, 16.0, 3.0, 9.0),
            Block.m_49796_(1.0, 0.0, 6.0, 3.0, 10.0, 9.0),
            Block.m_49796_(13.0, 0.0, 6.0, 15.0, 10.0, 9.0),
            Block.m_49796_(-1.0, 7.0, 5.0, 17.0, 10.0, 10.0),
            Block.m_49796_(-3.0, 9.0, 4.0, 19.0, 15.0, 12.0));

    /**
     * The same five boxes with x and z swapped, so the overhang runs along z from -3 to 19.
     */
    private static final VoxelShape EAST_WEST_SHAPE = Shapes.m_83124_(
            Block.m_49796_(6.0, 0.0, 0.0, 9.0, 3.0, 16.0),
            Block.m_49796_(6.0, 0.0, 1.0, 9.0, 10.0, 3.0),
            Block.m_49796_(6.0, 0.0, 13.0, 9.0, 10.0, 15.0),
            Block.m_49796_(5.0, 7.0, -1.0, 10.0, 10.0, 17.0),
            Block.m_49796_(4.0, 9.0, -3.0, 12.0, 15.0, 19.0));

    public HandleBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283906_)
                .m_60913_(1.4F, 4.0F)
                .m_60955_());
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The placed facing is derived from the context's m_8125_ direction; vertical placement
        // context plays no part.
        return this.m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Rotation only remaps the facing, so a rotated structure keeps its handles aligned with
        // it.
        return state.m_61124_(f_54117_, rotation.m_55954_(state.m_61143_(f_54117_)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Mirroring is expressed as the matching rotation of the current facing, so it stays
        // within the four horizontal values.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(f_54117_)));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeFor(state);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeFor(state);
    }

    private static VoxelShape shapeFor(BlockState state) {
        // Opposite facings give the same shape because the boxes are symmetric about the block's
        // middle on the other axis.
        return switch (state.m_61143_(f_54117_)) {
            case EAST, WEST -> EAST_WEST_SHAPE;
            default -> NORTH_SOUTH_SHAPE;
        };
    }
}
