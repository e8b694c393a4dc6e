package com.soldemex.poppyplaytimeprojectreawakening.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * An invisible block that entities walk through. Its full-cube outline still takes clicks, so
 * PassThroughItem can remove it, and PassThroughClientEvents outlines it while the tool is held.
 * GrabpackClientController holsters the pack and slows the player while they stand inside one.
 */
public final class PassThroughBlock extends Block {
    private static final VoxelShape OUTLINE = Block.m_49796_(0.0, 0.0, 0.0, 16.0, 16.0, 16.0);

    public PassThroughBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60913_(1.5F, 6.0F)
                .m_60955_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // Nothing is drawn; the outline comes from PassThroughClientEvents only.
        return RenderShape.INVISIBLE;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return OUTLINE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // No collision at all, so players, mobs and projectiles pass straight through.
        return Shapes.m_83040_();
    }
}
