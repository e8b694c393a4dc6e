/*
 * Defines a block that keeps a fixed generation number, has a FACING state and is not drawn
 * through the normal block render path, since its render shape is INVISIBLE. Each placement
 * creates a PlacedGrabpackBlockEntity. FACING comes from the placement context, the Rotation and
 * Mirror overrides transform it, and the shape override picks one of two fixed boxes by FACING's
 * axis.
 */
package com.soldemex.poppyplaytimeprojectreawakening.block;

import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PlacedGrabpackBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public final class PlacedGrabpackBlock extends BaseEntityBlock {
    /**
     * Public so other code reads and sets the same property on this block's states.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    /**
     * The two boxes differ only by swapping the x and z ranges (2 to 14 against 2.5 to 13.5, both
     * 0 to 9 high), so the 12-by-11 footprint always has its longer side across the facing
     * direction.
     */
    private static final VoxelShape NORTH_SOUTH_SHAPE = Block.m_49796_(2.0, 0.0, 2.5, 14.0, 9.0, 13.5);
    private static final VoxelShape EAST_WEST_SHAPE = Block.m_49796_(2.5, 0.0, 2.0, 13.5, 9.0, 14.0);

    /**
     * Set once at construction and only read through generation(); nothing in this class branches
     * on it.
     */
    private final int generation;

    public PlacedGrabpackBlock(int generation) {
        // Unlike PowerSocketBlock, the properties are fixed here rather than passed in, so
        // instances differ only in generation.
        super(BlockBehaviour.Properties.m_284310_()
                .m_60913_(1.1F, 3.0F)
                .m_60918_(SoundType.f_56745_)
                .m_60955_());
        this.generation = generation;
        // Makes north the FACING value of the state this block starts from.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    public int generation() {
        return generation;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Declares FACING as the only property of this block's states.
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction facing = state.m_61143_(FACING);
        // A FACING on the X axis (east or west) gets the east–west box; any other value falls to
        // the north–south box.
        return facing.m_122434_() == Direction.Axis.X ? EAST_WEST_SHAPE : NORTH_SOUTH_SHAPE;
    }

    @Override
    public @Nullable BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new PlacedGrabpackBlockEntity(pos, state);
    }
}
