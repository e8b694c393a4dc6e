/*
 * Defines an invisible block whose two shape overrides both return the Y-scaled tower outline from
 * PuzzleTowerGeometry, with a LIT property that defaults to false. A server-side ticker drives
 * PuzzleTowerBlockEntity. Using the block sends the player a translation key that says whether
 * that entity reports itself active.
 */
package com.soldemex.poppyplaytimeprojectreawakening.block;

import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PuzzleTowerBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public final class PuzzleTowerBlock extends BaseEntityBlock {
    public static final BooleanProperty LIT = BlockStateProperties.f_61443_;
    private static final VoxelShape SHAPE = Shapes.m_83124_(Block.m_49796_(2.0, 0.0, 2.0, 14.0, 2.0, 14.0),
            Block.m_49796_(4.0, 2.0, 4.0, 12.0, 7.0, 12.0), Block.m_49796_(6.5, 7.0, 6.5, 9.5, 8.8, 9.5),
            Block.m_49796_(7.0, 8.8, 7.0, 9.0, 20.0, 9.0), Block.m_49796_(6.8, 20.0, 6.8, 9.2, 23.6, 9.2),
            Block.m_49796_(6.6, 23.6, 6.6, 9.4, 27.5, 9.4), Block.m_49796_(5.0, 27.5, 5.0, 11.0, 32.0, 11.0),
            Block.m_49796_(4.8, 32.0, 4.8, 11.2, 43.5, 11.2));

    public PuzzleTowerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // LIT starts false, and nothing in this class changes it.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(LIT, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(LIT); }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.INVISIBLE; }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Both shape overrides return the same union from PuzzleTowerGeometry, about 2.48 blocks
        // tall, so the block reaches well above its own cell.
        return PuzzleTowerGeometry.SHAPE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return PuzzleTowerGeometry.SHAPE;
    }

    @Override
    public @Nullable BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new PuzzleTowerBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // A ticker exists only where f_46443_ is false and the type matches, which keeps the
        // ServerLevel cast valid.
        if (level.f_46443_ || type != ModBlockEntities.PUZZLE_TOWER.get()) return null;
        return (lvl, pos, st, e) -> {
            if (e instanceof PuzzleTowerBlockEntity tower) PuzzleTowerBlockEntity.serverTick((ServerLevel) lvl, pos, st, tower);
        };
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                    InteractionHand hand, BlockHitResult hit) {
        // The status is sent only on the server and only when a PuzzleTowerBlockEntity is present.
        // The key is chosen by isActive(), not by the LIT property.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof PuzzleTowerBlockEntity tower) {
            player.m_213846_(Component.m_237115_(tower.isActive()
                ? "block.poppyplaytimenew.puzzle_tower.status.on"
                : "block.poppyplaytimenew.puzzle_tower.status.off"));
        }
        // The result depends only on level.f_46443_, so it is the same whether or not a message
        // was sent.
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
