/*
 * Defines a small wall-mounted handle with a static model and a shape made of a back plate plus a
 * protruding grip, chosen per FACING. The supporting block sits one step from pos on the side
 * given by m_122424_ of FACING; placement and the survival test both check it, and the block is
 * replaced by the default state of Blocks.f_50016_ once that check fails after a change from that
 * side.
 */
package com.soldemex.poppyplaytimeprojectreawakening.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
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

import org.jetbrains.annotations.Nullable;

public final class DashHandleBlock extends HorizontalDirectionalBlock {
    // 支持面側の台座 + 正面へ突き出たハンドル
    private static final VoxelShape NORTH_SHAPE = Shapes.m_83110_(
            Block.m_49796_(1.0D, 0.0D, 7.0D, 15.0D, 16.0D, 16.0D),
            Block.m_49796_(5.5D, 3.0D, 0.5D, 10.5D, 13.5D, 8.0D)
    );
    /**
     * The other three shapes repeat NORTH_SHAPE turned about the block center, in 1/16 units: the
     * plate sits against the support side and the grip stops 0.5 short of the FACING edge.
     */
    private static final VoxelShape SOUTH_SHAPE = Shapes.m_83110_(
            Block.m_49796_(1.0D, 0.0D, 0.0D, 15.0D, 16.0D, 9.0D),
            Block.m_49796_(5.5D, 3.0D, 8.0D, 10.5D, 13.5D, 15.5D)
    );
    private static final VoxelShape WEST_SHAPE = Shapes.m_83110_(
            Block.m_49796_(7.0D, 0.0D, 1.0D, 16.0D, 16.0D, 15.0D),
            Block.m_49796_(0.5D, 3.0D, 5.5D, 8.0D, 13.5D, 10.5D)
    );
    private static final VoxelShape EAST_SHAPE = Shapes.m_83110_(
            Block.m_49796_(0.0D, 0.0D, 1.0D, 9.0D, 16.0D, 15.0D),
            Block.m_49796_(8.0D, 3.0D, 5.5D, 15.5D, 13.5D, 10.5D)
    );

    public DashHandleBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283906_)
                .m_60913_(1.4F, 4.0F)
                .m_60955_());
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_);
    }

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        Direction clickedFace = context.m_43719_();
        // A clicked face whose axis passes m_122479_ becomes FACING as is, so the grip points out
        // of the face clicked; unlike the gate, no m_122424_ is applied, and other faces fall back
        // to context.m_8125_().
        Direction facing = clickedFace.m_122434_().m_122479_()
                ? clickedFace
                : context.m_8125_();
        BlockState state = m_49966_().m_61124_(f_54117_, facing);
        // Returning null when the support test fails refuses the placement.
        return state.m_60710_(context.m_43725_(), context.m_8083_()) ? state : null;
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // The support block's face toward FACING is the one tested, which is the face the plate
        // rests against.
        Direction supportSide = state.m_61143_(f_54117_).m_122424_();
        BlockPos supportPos = pos.m_121945_(supportSide);
        return level.m_8055_(supportPos).m_60783_(level, supportPos, state.m_61143_(f_54117_));
    }

    @Override
    public BlockState m_7417_(
            BlockState state,
            Direction direction,
            BlockState neighborState,
            LevelAccessor level,
            BlockPos pos,
            BlockPos neighborPos
    ) {
        // Only a change from the support side can remove the handle, matching the survival test;
        // changes from other sides go to super.
        if (direction == state.m_61143_(f_54117_).m_122424_() && !state.m_60710_(level, pos)) {
            return Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(f_54117_, rotation.m_55954_(state.m_61143_(f_54117_)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(f_54117_)));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape m_5940_(
            BlockState state,
            BlockGetter level,
            BlockPos pos,
            CollisionContext context
    ) {
        // Collision below returns the same shape, so the grip blocks movement as well as being the
        // outline.
        return shapeFor(state);
    }

    @Override
    public VoxelShape m_5939_(
            BlockState state,
            BlockGetter level,
            BlockPos pos,
            CollisionContext context
    ) {
        return shapeFor(state);
    }

    private static VoxelShape shapeFor(BlockState state) {
        // Values not listed, NORTH included, fall back to NORTH_SHAPE.
        return switch (state.m_61143_(f_54117_)) {
            case SOUTH -> SOUTH_SHAPE;
            case WEST -> WEST_SHAPE;
            case EAST -> EAST_SHAPE;
            default -> NORTH_SHAPE;
        };
    }
}
