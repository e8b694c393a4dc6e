/*
 * Implements a socket block whose state holds FACING and LIT and whose power and link data live in
 * a PowerSocketBlockEntity. Placement, rotation and mirroring keep FACING consistent, and one
 * helper maps FACING to a two-box shape used by both shape overrides. The ticker routes each tick
 * to the entity's clientTick or serverTick by side. Using the block without the link item prints
 * the entity's status on the server. The signal override reports 15 while the entity is an input
 * variant and powered.
 */
package com.soldemex.poppyplaytimeprojectreawakening.block;

import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PowerSocketBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlockEntities;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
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
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public final class PowerSocketBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /**
     * LIT is only ever set to false in this class.
     */
    public static final BooleanProperty LIT = BlockStateProperties.f_61443_;

    /**
     * Each shape combines a 12-wide plate 2.5 deep and 14.5 high, flush with the side FACING
     * names, and a 10-wide box overlapping it from 1.8 to 4.5 deep, 5 to 14 high; SOUTH, WEST and
     * EAST repeat this pair on their own sides.
     */
    private static final VoxelShape NORTH_SHAPE = Shapes.m_83110_(
            Block.m_49796_(2.0, 0.0, 0.0, 14.0, 14.5, 2.5),
            Block.m_49796_(3.0, 5.0, 1.8, 13.0, 14.0, 4.5));
    private static final VoxelShape SOUTH_SHAPE = Shapes.m_83110_(
            Block.m_49796_(2.0, 0.0, 13.5, 14.0, 14.5, 16.0),
            Block.m_49796_(3.0, 5.0, 11.5, 13.0, 14.0, 14.2));
    private static final VoxelShape WEST_SHAPE = Shapes.m_83110_(
            Block.m_49796_(0.0, 0.0, 2.0, 2.5, 14.5, 14.0),
            Block.m_49796_(1.8, 5.0, 3.0, 4.5, 14.0, 13.0));
    private static final VoxelShape EAST_SHAPE = Shapes.m_83110_(
            Block.m_49796_(13.5, 0.0, 2.0, 16.0, 14.5, 14.0),
            Block.m_49796_(11.5, 5.0, 3.0, 14.2, 14.0, 13.0));

    /**
     * Returned by m_7899_ and isInputVariant(); the level in m_6378_ reads the entity's own
     * isInputVariant instead of this field.
     */
    private final boolean inputVariant;

    public PowerSocketBlock(BlockBehaviour.Properties properties, boolean inputVariant) {
        super(properties);
        this.inputVariant = inputVariant;
        // Starts every state at FACING north and LIT false.
        m_49959_(f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(LIT, false));
    }

    public boolean isInputVariant() {
        return inputVariant;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, LIT);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        Direction clickedFace = context.m_43719_();
        // FACING comes from the clicked face when that face's axis passes m_122479_, otherwise
        // from the context's m_8125_; m_122424_ is applied in both cases.
        Direction facing = clickedFace.m_122434_().m_122479_()
                ? clickedFace.m_122424_()
                : context.m_8125_().m_122424_();
        // LIT is reset to false on every placement.
        return m_49966_().m_61124_(FACING, facing).m_61124_(LIT, false);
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
    public InteractionResult m_6227_(BlockState state,
                                     Level level,
                                     BlockPos pos,
                                     Player player,
                                     InteractionHand hand,
                                     BlockHitResult hit) {
        // Holding the link item leaves the interaction to other handling instead of printing
        // status.
        if (player.m_21120_(hand).m_150930_(ModItems.LINK.get())) {
            return InteractionResult.PASS;
        }
        // Without a PowerSocketBlockEntity at pos there is nothing to report, so it also passes.
        if (!(level.m_7702_(pos) instanceof PowerSocketBlockEntity socket)) {
            return InteractionResult.PASS;
        }
        // Messages go out only when f_46443_ is false, and the same flag is handed to m_19078_, so
        // the result follows the side.
        if (!level.f_46443_) {
            sendStatus(player, state, socket);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Both shape overrides share shapeFor, so the two queries always return the same box set.
        return shapeFor(state);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeFor(state);
    }

    private static VoxelShape shapeFor(BlockState state) {
        return switch (state.m_61143_(FACING)) {
            case NORTH -> NORTH_SHAPE;
            case SOUTH -> SOUTH_SHAPE;
            case WEST -> WEST_SHAPE;
            case EAST -> EAST_SHAPE;
            // Any FACING outside the four listed falls back to the north shape, so the switch
            // never yields null.
            default -> NORTH_SHAPE;
        };
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new PowerSocketBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level,
                                                                  BlockState state,
                                                                  BlockEntityType<T> type) {
        // Block entities of any other type get no ticker.
        if (type != ModBlockEntities.POWER_SOCKET.get()) {
            return null;
        }
        // The lambda re-checks the entity's class because the ticker is generic; when m_5776_ is
        // false the level is cast to ServerLevel for serverTick.
        return (tickerLevel, tickerPos, tickerState, blockEntity) -> {
            if (blockEntity instanceof PowerSocketBlockEntity socket) {
                if (tickerLevel.m_5776_()) {
                    PowerSocketBlockEntity.clientTick(tickerLevel, tickerPos, tickerState, socket);
                } else {
                    PowerSocketBlockEntity.serverTick((ServerLevel) tickerLevel, tickerPos, tickerState, socket);
                }
            }
        };
    }

    @Override
    public boolean m_7899_(BlockState state) {
        return inputVariant;
    }

    @Override
    public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Gives 15 only if an entity is at pos, reports isInputVariant and isPowered; a missing
        // entity or any false check gives 0, and direction is ignored.
        return level.m_7702_(pos) instanceof PowerSocketBlockEntity socket
                && socket.isInputVariant()
                && socket.isPowered() ? 15 : 0;
    }

    @Override
    public int m_6376_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Delegates with the same arguments, so both signal overrides always report the same
        // level.
        return m_6378_(state, level, pos, direction);
    }

    private static void sendStatus(Player player, BlockState state, PowerSocketBlockEntity socket) {
        // The powered line shows getPowerTicksRemaining divided by 20 with one decimal under
        // Locale.ROOT, so 50 ticks prints as 2.5 with a dot whatever the default locale.
        player.m_213846_(Component.m_237110_("block.poppyplaytimenew.power_socket.status.header",
                state.m_60734_().m_49954_(),
                socket.isPowered()
                        ? Component.m_237110_(
                                "block.poppyplaytimenew.power_socket.status.powered",
                                String.format(Locale.ROOT, "%.1f", socket.getPowerTicksRemaining() / 20.0))
                        : Component.m_237115_("block.poppyplaytimenew.power_socket.status.idle")));
        // Each linked position is sent as three coordinate arguments of its translation key.
        if (socket.getLinkedSocketPos() != null) {
            BlockPos linkedSocket = socket.getLinkedSocketPos();
            player.m_213846_(Component.m_237110_(
                    "block.poppyplaytimenew.power_socket.status.linked_socket",
                    linkedSocket.m_123341_(),
                    linkedSocket.m_123342_(),
                    linkedSocket.m_123343_()));
        }
        // The no-links line appears only when both positions are null; with just one link set,
        // only that link's line is sent.
        if (socket.getLinkedTargetPos() != null) {
            BlockPos linkedTarget = socket.getLinkedTargetPos();
            player.m_213846_(Component.m_237110_(
                    "block.poppyplaytimenew.power_socket.status.linked_target",
                    linkedTarget.m_123341_(),
                    linkedTarget.m_123342_(),
                    linkedTarget.m_123343_()));
        } else if (socket.getLinkedSocketPos() == null) {
            player.m_213846_(Component.m_237115_("block.poppyplaytimenew.power_socket.status.no_links"));
        }
    }
}
