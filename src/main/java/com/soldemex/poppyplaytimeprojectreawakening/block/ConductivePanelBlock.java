/*
 * Decorative panel block whose fixed energy string, given per instance, decides its power and
 * starting light. The constructor builds its own properties: light level 9 while LIT, and LIT at
 * the start unless energy is "blank". A ConductivePanelBlockEntity ticks on the server only, and
 * using the panel calls its transfer(player) there. Only a "blank" panel that is LIT outputs
 * power.
 */
package com.soldemex.poppyplaytimeprojectreawakening.block;

import com.soldemex.poppyplaytimeprojectreawakening.blockentity.ConductivePanelBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class ConductivePanelBlock extends BaseEntityBlock {
    /**
     * 0.75 of a block is 12 pixels, matching the 12.0 top of every outline box below.
     */
    public static final float MODEL_HEIGHT = 0.75F;
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    public static final BooleanProperty LIT = BlockStateProperties.f_61443_;

    /**
     * Set once per block instance; "blank" is the only value this class treats specially.
     */
    private final String energy;

    public ConductivePanelBlock(String energy) {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60913_(1.5F, 4.0F)
                .m_60955_()
                .m_60953_(state -> state.m_61143_(LIT) ? 9 : 0));
        this.energy = energy;
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(LIT, !energy.equals("blank")));
    }

    public String energy() {
        return this.energy;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, LIT);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Unlike the battery slot, FACING is the player's own facing. A player looking north
        // places a NORTH panel whose boxes sit at z 0.85 to 3.15, on the side away from the
        // player.
        return this.m_49966_().m_61124_(FACING, context.m_8125_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Each box is 15.44 pixels wide, 2.3 deep and 12 high, inset 0.28 from the sides and 0.85
        // from the block face. The default branch covers EAST.
        return switch (state.m_61143_(FACING)) {
            case NORTH -> Block.m_49796_(0.28D, 0.0D, 0.85D, 15.72D, 12.0D, 3.15D);
            case SOUTH -> Block.m_49796_(0.28D, 0.0D, 12.85D, 15.72D, 12.0D, 15.15D);
            case WEST -> Block.m_49796_(0.85D, 0.0D, 0.28D, 3.15D, 12.0D, 15.72D);
            default -> Block.m_49796_(12.85D, 0.0D, 0.28D, 15.15D, 12.0D, 15.72D);
        };
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ConductivePanelBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker, so ConductivePanelBlockEntity.tick runs only on the server.
        return level.f_46443_
                ? null
                : m_152132_(type, ModBlockEntities.CONDUCTIVE_PANEL.get(), ConductivePanelBlockEntity::tick);
    }

    @Override
    public boolean m_7899_(BlockState state) {
        return true;
    }

    @Override
    public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Non-blank panels never emit power, whatever their LIT value. A blank panel emits 15 to
        // every side while lit.
        return this.energy.equals("blank") && state.m_61143_(LIT) ? 15 : 0;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // transfer runs only on the server. The client still returns success so the hand swings.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof ConductivePanelBlockEntity panel) {
            panel.transfer(player);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
