/*
 * Wall-mounted battery slot that keeps a horizontal FACING and a FILLED flag in its block state,
 * and stores its battery and link data in a BatterySlotBlockEntity. Its outline and collision use
 * one of four fixed shapes picked by FACING, and the normal block model is not drawn. While FILLED
 * it outputs power 15 on every side, both weak and direct. Using it with anything but a LINK item
 * makes the server tell the player whether the block entity holds a battery and which target it is
 * linked to. Power reads the FILLED state, while the message reads the block entity.
 */
package com.soldemex.poppyplaytimeprojectreawakening.block;

import com.soldemex.poppyplaytimeprojectreawakening.blockentity.BatterySlotBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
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

public final class BatterySlotBlock extends BaseEntityBlock {
    /**
     * Restricted to the four horizontal directions, so shapeFor only ever needs four cases.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    public static final BooleanProperty FILLED = BooleanProperty.m_61465_("filled");

  /**
   * Pixel boxes for a slot whose wall lies to the south: a 16-wide back plate 2.5 deep at z 13.5
   * to 16, a 10 by 12 body reaching out to z 11, and a top part that rises to 21.5. That top part
   * pokes 5.5 pixels above the block.
   */
  private static final VoxelShape SOUTH_SHAPE = Shapes.m_83124_(
    Block.m_49796_(0.0D, 0.0D, 13.5D, 16.0D, 14.5D, 16.0D),
    Block.m_49796_(3.0D, 1.5D, 11.0D, 13.0D, 13.5D, 15.0D),
      Block.m_49796_(4.0D, 14.5D, 12.0D, 12.0D, 21.5D, 16.0D)
    );
  /**
   * The remaining three shapes are the same three boxes turned to the other walls, so any change
   * to one shape has to be made to all four.
   */
  private static final VoxelShape NORTH_SHAPE = Shapes.m_83124_(
    Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 14.5D, 2.5D),
    Block.m_49796_(3.0D, 1.5D, 1.0D, 13.0D, 13.5D, 5.0D),
      Block.m_49796_(4.0D, 14.5D, 0.0D, 12.0D, 21.5D, 4.0D)
    );
  private static final VoxelShape EAST_SHAPE = Shapes.m_83124_(
      Block.m_49796_(13.5D, 0.0D, 0.0D, 16.0D, 14.5D, 16.0D),
      Block.m_49796_(11.0D, 1.5D, 3.0D, 15.0D, 13.5D, 13.0D),
      Block.m_49796_(12.0D, 14.5D, 4.0D, 16.0D, 21.5D, 12.0D)
    );
  private static final VoxelShape WEST_SHAPE = Shapes.m_83124_(
      Block.m_49796_(0.0D, 0.0D, 0.0D, 2.5D, 14.5D, 16.0D),
      Block.m_49796_(1.0D, 1.5D, 3.0D, 5.0D, 13.5D, 13.0D),
      Block.m_49796_(0.0D, 14.5D, 4.0D, 4.0D, 21.5D, 12.0D)
    );

    public BatterySlotBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state faces NORTH and is unfilled, so a slot placed without placement logic
        // starts unpowered.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(FILLED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, FILLED);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Clicking a wall mounts the slot on that wall; otherwise it faces the player.
        Direction clicked = context.m_43719_();
        // FACING names the side the wall is on. Clicking the north face of a wall block gives
        // SOUTH, and the plate in SOUTH_SHAPE then sits against that wall. Clicking a top or
        // bottom face while looking north also gives SOUTH, which puts the plate on the side away
        // from the player.
        Direction facing = clicked.m_122434_().m_122479_() ? clicked.m_122424_() : context.m_8125_().m_122424_();
        // A new slot is always placed unfilled, whatever the player is holding.
        return this.m_49966_()
                .m_61124_(FACING, facing)
                .m_61124_(FILLED, false);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Only FACING turns, so structure rotation moves the shape with the block and leaves
        // FILLED as it was.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Mirroring is done through the rotation the mirror maps FACING to, so a mirrored slot
        // gets one of the same four shapes.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // The block model renderer draws nothing for this block, so whatever the slot looks like
        // comes from outside the model.
        return RenderShape.INVISIBLE;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Outline and collision share the same shape, so the part above 16 pixels also blocks
        // movement.
        return shapeFor(state);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeFor(state);
    }

    @Override
    public boolean m_7899_(BlockState state) {
        return true;
    }

    @Override
    public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // The strength ignores direction: a filled slot gives 15 to every neighbour, and an empty
        // one gives 0.
        return state.m_61143_(FILLED) ? 15 : 0;
    }

    @Override
    public int m_6376_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Direct power equals weak power, so a filled slot also strongly powers neighbouring
        // blocks, which can then pass the signal on.
        return this.m_6378_(state, level, pos, direction);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Returns PASS so the click falls through to the held LINK item's own use instead of
        // printing the status.
        if (player.m_21120_(hand).m_150930_(ModItems.LINK.get())) {
            return InteractionResult.PASS;
        }

        // Messages go out only on the server, so the player gets each line once. If the block
        // entity is missing, no message is sent.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof BatterySlotBlockEntity slot) {
            player.m_213846_(Component.m_237115_(slot.hasBattery()
                    ? "block.poppyplaytimenew.battery_slot.status.filled"
                    : "block.poppyplaytimenew.battery_slot.status.empty"));

            if (slot.getLinkedTargetPos() != null) {
                BlockPos targetPos = slot.getLinkedTargetPos();
                player.m_213846_(Component.m_237110_(
                        "block.poppyplaytimenew.battery_slot.status.linked_target",
                        targetPos.m_123341_(),
                        targetPos.m_123342_(),
                        targetPos.m_123343_()
                ));
            } else {
                player.m_213846_(Component.m_237115_("block.poppyplaytimenew.battery_slot.status.no_links"));
            }
        }

        // The client answers with success so the hand swings, and the server consumes the click.
        // This result applies even when no status was sent.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new BatterySlotBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The slot never ticks on either side; it only changes when other code acts on its block
        // entity.
        return null;
    }

    /**
     * FACING never holds UP or DOWN, so the default branch is only reached for NORTH.
     */
    private static VoxelShape shapeFor(BlockState state) {
        return switch (state.m_61143_(FACING)) {
      case SOUTH -> SOUTH_SHAPE;
      case WEST -> WEST_SHAPE;
      case EAST -> EAST_SHAPE;
      default -> NORTH_SHAPE;
        };
    }
}
