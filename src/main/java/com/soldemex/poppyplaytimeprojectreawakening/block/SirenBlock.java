/*
 * Defines a block with a LIT property, defaulting to false, that renders its ordinary model. It
 * creates a SirenBlockEntity, whose static serverTick is driven by a ticker returned only on the
 * server side.
 */
package com.soldemex.poppyplaytimeprojectreawakening.block;

import com.soldemex.poppyplaytimeprojectreawakening.blockentity.SirenBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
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

import org.jetbrains.annotations.Nullable;

public final class SirenBlock extends BaseEntityBlock {
    public static final BooleanProperty LIT = BlockStateProperties.f_61443_;

    public SirenBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // LIT starts false, and nothing in this class changes it.
        m_49959_(f_49792_.m_61090_().m_61124_(LIT, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(LIT);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // Unlike the door and tower blocks, this block draws its ordinary model.
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new SirenBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
            Level level, BlockState state, BlockEntityType<T> type) {
        // The ServerLevel cast in the lambda relies on this guard, which rejects levels with
        // f_46443_ set and other block entity types.
        if (level.f_46443_ || type != ModBlockEntities.SIREN_BLOCK.get()) {
            return null;
        }
        return (tickerLevel, pos, tickerState, blockEntity) -> {
            // If the entity is not a SirenBlockEntity, the tick does nothing.
            if (blockEntity instanceof SirenBlockEntity siren) {
                SirenBlockEntity.serverTick((ServerLevel) tickerLevel, pos, tickerState, siren);
            }
        };
    }
}
