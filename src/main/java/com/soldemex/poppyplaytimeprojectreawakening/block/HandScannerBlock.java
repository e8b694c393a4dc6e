/*
 * Defines a wall-mounted scanner block whose behaviour and signals come from the
 * HandScannerBlockEntity at the same position. Placement sets FACING, and FACING picks one of four
 * shapes that serve as both outline and collision. Right-clicks are routed by player state:
 * creative players who are not sneaking get the settings screen, and other players either reset
 * the scanner or receive status messages built from the entity's scan, power, link and auto-close
 * data. Redstone strength and comparator output are read from the entity on every query. A ticker
 * runs HandScannerBlockEntity.serverTick only when level.f_46443_ is false.
 */
package com.soldemex.poppyplaytimeprojectreawakening.block;

import com.soldemex.poppyplaytimeprojectreawakening.blockentity.HandScannerBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.client.screen.HandScannerSettingsScreen;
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
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

import org.jetbrains.annotations.Nullable;

public final class HandScannerBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    public static final BooleanProperty LIT = BlockStateProperties.f_61443_;

    /**
     * Each shape is a 10-pixel-wide plate (x 3 to 13) of full height and 4 pixels deep against one
     * edge, with a thin lower ledge (y 0.5 to 3.5) and an upper ledge (y 12 to 16) sticking out of
     * it; the other three shapes are the same boxes rotated.
     */
    private static final VoxelShape NORTH_SHAPE = Shapes.m_83124_(
            Block.m_49796_(3.0, 0.0, 12.0, 13.0, 16.0, 16.0),
            Block.m_49796_(3.0, 0.5, 11.0, 13.0, 3.5, 12.0),
            Block.m_49796_(3.0, 12.0, 10.5, 13.0, 16.0, 12.0));
    private static final VoxelShape SOUTH_SHAPE = Shapes.m_83124_(
            Block.m_49796_(3.0, 0.0, 0.0, 13.0, 16.0, 4.0),
            Block.m_49796_(3.0, 0.5, 4.0, 13.0, 3.5, 5.0),
            Block.m_49796_(3.0, 12.0, 4.0, 13.0, 16.0, 5.5));
    private static final VoxelShape WEST_SHAPE = Shapes.m_83124_(
            Block.m_49796_(12.0, 0.0, 3.0, 16.0, 16.0, 13.0),
            Block.m_49796_(11.0, 0.5, 3.0, 12.0, 3.5, 13.0),
            Block.m_49796_(10.5, 12.0, 3.0, 12.0, 16.0, 13.0));
    private static final VoxelShape EAST_SHAPE = Shapes.m_83124_(
            Block.m_49796_(0.0, 0.0, 3.0, 4.0, 16.0, 13.0),
            Block.m_49796_(4.0, 0.5, 3.0, 5.0, 3.5, 13.0),
            Block.m_49796_(4.0, 12.0, 3.0, 5.5, 16.0, 13.0));

    /**
     * Fixed per block instance and only exposed through isRedVariant; nothing else in this class
     * reads it.
     */
    private final boolean redVariant;

    public HandScannerBlock(BlockBehaviour.Properties properties, boolean redVariant) {
        super(properties);
        this.redVariant = redVariant;
        // The default state faces NORTH and is unlit; both properties must first be registered in
        // m_7926_ for these values to be set.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(LIT, false));
    }

    public boolean isRedVariant() {
        return redVariant;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, LIT);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        Direction face = context.m_43719_();
        // When the face from the context lies on a horizontal axis, FACING takes the direction
        // derived from that face; otherwise, for example on a floor or ceiling click, it falls
        // back to a direction derived from the context's m_8125_ value.
        Direction mountFace = face.m_122434_().m_122479_() ? face.m_122424_() : context.m_8125_().m_122424_();
        return this.m_49966_()
                .m_61124_(FACING, mountFace)
                .m_61124_(LIT, false);
    }

    @Override
    public InteractionResult m_6227_(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hitResult) {
        // Passing when the held item is LINK lets that item's own use logic handle the click
        // instead of this block.
        if (player.m_21120_(hand).m_150930_(ModItems.LINK.get())) {
            return InteractionResult.PASS;
        }

        // Without a scanner entity there is nothing to configure, reset or report, so the click is
        // passed on.
        if (!(level.m_7702_(pos) instanceof HandScannerBlockEntity scanner)) {
            return InteractionResult.PASS;
        }

        // Creative players without sneaking open the settings screen
        if (player.m_7500_() && !player.m_6144_()) {
            // The screen opens only when level.f_46443_ is set, and DistExecutor further limits
            // the call to the CLIENT dist, so the screen class is never touched elsewhere.
            if (level.f_46443_) {
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> HandScannerSettingsScreen.open(pos, scanner));
            }
            // The result depends on the same flag on both sides, so the creative branch never
            // reaches the reset or status code below.
            return InteractionResult.m_19078_(level.f_46443_);
        }

        // Reset and status messages happen only when level.f_46443_ is false, so each click yields
        // one message set, not two.
        if (!level.f_46443_) {
            if (player.m_6144_()) {
                scanner.resetScanner();
                player.m_213846_(Component.m_237115_("block.poppyplaytimenew.hand_scanner.reset"));
            } else {
                sendStatus(player, state, scanner);
            }
        }

        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // The block returns INVISIBLE, so it draws no block model of its own.
        return RenderShape.INVISIBLE;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Each facing picks the shape with the opposite name: a SOUTH-facing scanner uses
        // NORTH_SHAPE (boxes near z 12 to 16), WEST uses EAST_SHAPE, EAST uses WEST_SHAPE, and
        // NORTH or any other value falls to SOUTH_SHAPE.
        return switch (state.m_61143_(FACING)) {
            case SOUTH -> NORTH_SHAPE;
            case WEST -> EAST_SHAPE;
            case EAST -> WEST_SHAPE;
            default -> SOUTH_SHAPE;
        };
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision reuses the outline so the hit box and the solid box always match.
        return m_5940_(state, level, pos, context);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new HandScannerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker is returned when level.f_46443_ is set or the type is not HAND_SCANNER; the
        // ServerLevel cast below relies on this guard.
        if (level.f_46443_ || type != ModBlockEntities.HAND_SCANNER.get()) {
            return null;
        }
        return (tickLevel, tickPos, tickState, blockEntity) -> {
            if (blockEntity instanceof HandScannerBlockEntity scanner) {
                HandScannerBlockEntity.serverTick((ServerLevel) tickLevel, tickPos, tickState, scanner);
            }
        };
    }

    @Override
    public boolean m_7899_(BlockState state) {
        return true;
    }

    @Override
    public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // The signal is the same in every direction: 15 while isPowered is true, else 0, and also
        // 0 when the entity is absent.
        return level.m_7702_(pos) instanceof HandScannerBlockEntity scanner && scanner.isPowered() ? 15 : 0;
    }

    @Override
    public int m_6376_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Delegating makes this signal query return exactly the same value as the one above.
        return m_6378_(state, level, pos, direction);
    }

    @Override
    public boolean m_7278_(BlockState state) {
        return true;
    }

    @Override
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        // Comparator strength is whatever the entity reports, with 0 when no scanner entity is
        // present.
        return level.m_7702_(pos) instanceof HandScannerBlockEntity scanner ? scanner.getComparatorOutput() : 0;
    }

    /**
     * Sends the header line first, then link lines, then the auto-close line, in that fixed order.
     */
    private static void sendStatus(Player player, BlockState state, HandScannerBlockEntity scanner) {
        Component name = state.m_60734_().m_49954_();
        player.m_213846_(Component.m_237110_(
                "block.poppyplaytimenew.hand_scanner.status.header",
                new Object[]{name, describeStatus(scanner)}));

        // The scanner link and the target link are reported on their own lines, each only when its
        // position is non-null.
        if (scanner.getLinkedScannerPos() != null) {
            BlockPos pos = scanner.getLinkedScannerPos();
            player.m_213846_(Component.m_237110_(
                    "block.poppyplaytimenew.hand_scanner.status.linked_scanner",
                    new Object[]{pos.m_123341_(), pos.m_123342_(), pos.m_123343_()}));
        }
        if (scanner.getLinkedTargetPos() != null) {
            BlockPos pos = scanner.getLinkedTargetPos();
            player.m_213846_(Component.m_237110_(
                    "block.poppyplaytimenew.hand_scanner.status.linked_target",
                    new Object[]{pos.m_123341_(), pos.m_123342_(), pos.m_123343_()}));
        } else if (scanner.getLinkedScannerPos() == null) {
            player.m_213846_(Component.m_237115_("block.poppyplaytimenew.hand_scanner.status.no_links"));
        }

        // The delay is converted from ticks to seconds by dividing by 20 and formatted with
        // Locale.ROOT so the decimal mark is always a dot, for example 70 ticks becomes "3.5".
        player.m_213846_(Component.m_237110_(
                scanner.isAutoCloseEnabled()
                        ? "block.poppyplaytimenew.hand_scanner.status.auto_close_on"
                        : "block.poppyplaytimenew.hand_scanner.status.auto_close_off",
                new Object[]{String.format(Locale.ROOT, "%.1f", scanner.getAutoCloseDelayTicks() / 20.0D)}));
    }

    private static Component describeStatus(HandScannerBlockEntity scanner) {
        if (scanner.isScanning()) {
            // Progress is the elapsed fraction of SCAN_DURATION_TICKS as a percent, clamped to 0
            // to 100; with a quarter of the duration remaining, (1 - 0.25) * 100 rounds to 75.
            int progress = Math.min(100, Math.max(0, Math.round((1.0F - scanner.getScanTicksRemaining() / (float) HandScannerBlockEntity.SCAN_DURATION_TICKS) * 100.0F)));
            return Component.m_237110_("block.poppyplaytimenew.hand_scanner.status.scanning", new Object[]{progress});
        }
        // States are checked in priority order (scanning, powered, spent, idle), so a scanner that
        // is both scanning and powered reports scanning.
        if (scanner.isPowered()) {
            return Component.m_237110_(
                    "block.poppyplaytimenew.hand_scanner.status.powered",
                    new Object[]{String.format(Locale.ROOT, "%.1f", scanner.getPowerTicksRemaining() / 20.0D)});
        }
        if (scanner.isSpent()) {
            return Component.m_237115_("block.poppyplaytimenew.hand_scanner.status.spent");
        }
        return Component.m_237115_("block.poppyplaytimenew.hand_scanner.status.idle");
    }
}
