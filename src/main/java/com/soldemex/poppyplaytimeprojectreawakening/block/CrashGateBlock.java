/*
 * Defines a wide gate block whose collision follows an animated closed amount and which offers
 * grab anchors along its top. Placement picks FACING from the clicked face or the placer, and the
 * block is replaced by the default state of Blocks.f_50016_ once its support test fails. Shapes
 * and grab anchors share one local frame, centered at the bottom middle of the block with the
 * FACING side along -Z, and are then rotated by FACING. closedAmountFor links the shapes to the
 * CrashGateBlockEntity by reading the animated amount when the block entity implements
 * AnimatedDoorCollisionAccess and otherwise falling back to the CLOSED property, while a ticker
 * built only when level.f_46443_ is false drives CrashGateBlockEntity.serverTick.
 */
package com.soldemex.poppyplaytimeprojectreawakening.block;

import com.soldemex.poppyplaytimeprojectreawakening.blockentity.AnimatedDoorCollisionAccess;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.CrashGateBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public final class CrashGateBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    public static final BooleanProperty CLOSED = BooleanProperty.m_61465_("closed");

    /**
     * Gate bounds in the local frame, in block units: 3.125 wide across X, from just below the
     * floor to 4.25 up, and from -0.28125 on the FACING side to 0.65625 behind; nearestGrabPoint
     * clamps X to these and picks the nearer Z face.
     */
    private static final double LOCAL_MIN_X = -1.5625D;
    private static final double LOCAL_MIN_Y = -0.00625D;
    private static final double LOCAL_MIN_Z = -0.28125D;
    private static final double LOCAL_MAX_X = 1.5625D;
    private static final double LOCAL_MAX_Y = 4.25D;
    private static final double LOCAL_MAX_Z = 0.65625D;
    /**
     * Vertical travel between closed and open; nearestGrabPoint scales it by (1 - closed amount),
     * so a fully closed gate adds 0 to anchor heights and a fully open one adds 3.1875 before
     * clamping.
     */
    private static final double SLIDE_DISTANCE = 3.1875D;
    /**
     * Heights tried for every handle column; with a closed gate 3.10 to 3.98 are used as given
     * while 4.18 and 4.34 both clamp to 4.07, so several samples can land on the same anchor.
     */
    private static final double[] GRAB_HEIGHT_SAMPLES = new double[] {3.10D, 3.40D, 3.72D, 3.98D, 4.18D, 4.34D};
    /**
     * Three columns 0.40 out on the FACING side, each paired with FRONT_NORMAL_LOCAL; the sampling
     * loop reads only their X and Z and replaces Y with each sampled height.
     */
    private static final Vec3[] FRONT_HANDLE_LOCALS = new Vec3[] {
            new Vec3(-0.78D, 4.02D, -0.40D),
            new Vec3(0.00D, 4.02D, -0.40D),
            new Vec3(0.78D, 4.02D, -0.40D)
    };
    /**
     * The same three columns on the back side, paired with BACK_NORMAL_LOCAL.
     */
    private static final Vec3[] BACK_HANDLE_LOCALS = new Vec3[] {
            new Vec3(-0.78D, 4.02D, 0.40D),
            new Vec3(0.00D, 4.02D, 0.40D),
            new Vec3(0.78D, 4.02D, 0.40D)
    };
    /**
     * -Z points out of the FACING side, so after rotateLocal a NORTH gate's front normal stays (0,
     * 0, -1) and a WEST gate's becomes (-1, 0, 0).
     */
    private static final Vec3 FRONT_NORMAL_LOCAL = new Vec3(0.0D, 0.0D, -1.0D);
    private static final Vec3 BACK_NORMAL_LOCAL = new Vec3(0.0D, 0.0D, 1.0D);

    public CrashGateBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283906_)
                .m_60913_(4.5F, 12.0F)
                .m_60955_());
        m_49959_(f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(CLOSED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, CLOSED);
    }

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        Direction clickedFace = context.m_43719_();
        // A clicked face whose axis passes m_122479_ sets FACING to its m_122424_; any other face
        // falls back to m_122424_ of context.m_8125_().
        Direction facing = clickedFace.m_122434_().m_122479_()
                ? clickedFace.m_122424_()
                : context.m_8125_().m_122424_();
        BlockState state = m_49966_()
                .m_61124_(FACING, facing)
                .m_61124_(CLOSED, false);
        // Returning null when the new state fails m_60710_ at the target position refuses the
        // placement.
        return state.m_60710_(context.m_43725_(), context.m_8083_()) ? state : null;
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // Only the block at pos.m_7495_() matters, tested on its Direction.UP face; FACING and
        // CLOSED play no part.
        BlockPos supportPos = pos.m_7495_();
        return level.m_8055_(supportPos).m_60783_(level, supportPos, Direction.UP);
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
        // Only a change reported from Direction.DOWN can remove the gate, and only when the same
        // m_60710_ test used at placement now fails.
        if (direction == Direction.DOWN && !state.m_60710_(level, pos)) {
            return Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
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
        // ENTITYBLOCK_ANIMATED leaves drawing to the block entity side, which is why renderBounds
        // is exposed.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public VoxelShape m_5940_(
            BlockState state,
            BlockGetter level,
            BlockPos pos,
            CollisionContext context
    ) {
        // The outline, like the interaction shape in m_6079_, covers the full travel range from
        // FACING and the fixed bounds alone, so it stays the same while the gate moves.
        return interactionShapeFor(state);
    }

    @Override
    public VoxelShape m_5939_(
            BlockState state,
            BlockGetter level,
            BlockPos pos,
            CollisionContext context
    ) {
        float closedAmount = closedAmountFor(state, level, pos);
        // A closed amount of 0.02 or less counts as open and yields Shapes.m_83040_(); e.g. 0.01
        // gives that shape, while 0.5 goes through shapeFor with 0.5.
        return closedAmount <= 0.02F ? Shapes.m_83040_() : shapeFor(state, level, pos);
    }

    @Override
    public VoxelShape m_6079_(BlockState state, BlockGetter level, BlockPos pos) {
        return interactionShapeFor(state);
    }

    @Override
    public @Nullable BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new CrashGateBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
            Level level,
            BlockState state,
            BlockEntityType<T> blockEntityType
    ) {
        // The ServerLevel cast below relies on the ticker being built only when level.f_46443_ is
        // false and the type is the registered CRASH_GATE type; null means no ticking.
        return !level.f_46443_ && blockEntityType == ModBlockEntities.CRASH_GATE.get()
                ? (tickerLevel, tickerPos, tickerState, blockEntity) -> {
            // Skips block entities of another class registered under the same type.
            if (blockEntity instanceof CrashGateBlockEntity crashGate) {
                CrashGateBlockEntity.serverTick((ServerLevel) tickerLevel, tickerPos, tickerState, crashGate);
            }
        }
                : null;
    }

    /**
     * Starts from a rail point on the upper edge, then tries six heights times three columns on
     * each side, 36 candidates, replacing the best only on a strictly smaller squared distance, so
     * ties keep the earlier point.
     */
    public static GrabPoint nearestGrabPoint(BlockGetter level, BlockPos pos, BlockState state, Vec3 reference) {
        // States without FACING are measured as NORTH rather than failing on the lookup.
        Direction facing = state.m_61138_(FACING) ? state.m_61143_(FACING) : Direction.NORTH;
        // Closed amount is clamped to 0..1 first, so the offset stays within 0..3.1875 even if the
        // block entity reports an amount out of range.
        double verticalOffset = SLIDE_DISTANCE * (1.0D - Mth.m_14036_(closedAmountFor(state, level, pos), 0.0F, 1.0F));
        GrabPoint best = null;
        double bestDistanceSqr = Double.MAX_VALUE;
        // The reference is moved into the local frame by subtracting the block's bottom center and
        // undoing the FACING rotation.
        Vec3 localReference = inverseRotateLocal(reference.m_82492_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D), facing);
        // A closed gate gives 4.16; any closed amount below about 0.9969 pushes 4.16 + offset past
        // 4.17, so the rail then sits at 4.17.
        double upperRailY = Mth.m_14008_(4.16D + verticalOffset, 0.17375D, 4.17D);
        // Z goes to -0.36125 when the reference is nearer LOCAL_MIN_Z and to 0.73625 otherwise; a
        // local Z of 0 compares 0.28125 with 0.65625 and picks the front, the split falls at
        // 0.1875, and exact ties pick the back.
        Vec3 broadLocal = new Vec3(
                Mth.m_14008_(localReference.f_82479_, LOCAL_MIN_X, LOCAL_MAX_X),
                upperRailY,
                Math.abs(localReference.f_82481_ - LOCAL_MIN_Z) < Math.abs(localReference.f_82481_ - LOCAL_MAX_Z)
                        ? -0.36125D
                        : 0.73625D
        );
        // The normal points out of whichever side the rail point was put on.
        Vec3 broadNormal = new Vec3(0.0D, 0.0D, broadLocal.f_82481_ < 0.0D ? -1.0D : 1.0D);
        best = toWorldGrabPoint(pos, facing, broadLocal, broadNormal);
        bestDistanceSqr = best.anchor.m_82557_(reference);

        for (double sampleHeight : GRAB_HEIGHT_SAMPLES) {
            // Handle samples stop at 4.07, below the rail's 4.17 ceiling.
            double sampledY = Mth.m_14008_(sampleHeight + verticalOffset, 0.17375D, 4.07D);
            for (Vec3 localAnchor : FRONT_HANDLE_LOCALS) {
                Vec3 sampledAnchor = new Vec3(localAnchor.f_82479_, sampledY, localAnchor.f_82481_);
                GrabPoint point = toWorldGrabPoint(pos, facing, sampledAnchor, FRONT_NORMAL_LOCAL);
                double distanceSqr = point.anchor.m_82557_(reference);
                if (distanceSqr < bestDistanceSqr) {
                    best = point;
                    bestDistanceSqr = distanceSqr;
                }
            }
            for (Vec3 localAnchor : BACK_HANDLE_LOCALS) {
                Vec3 sampledAnchor = new Vec3(localAnchor.f_82479_, sampledY, localAnchor.f_82481_);
                GrabPoint point = toWorldGrabPoint(pos, facing, sampledAnchor, BACK_NORMAL_LOCAL);
                double distanceSqr = point.anchor.m_82557_(reference);
                if (distanceSqr < bestDistanceSqr) {
                    best = point;
                    bestDistanceSqr = distanceSqr;
                }
            }
        }

        return best != null ? best : toWorldGrabPoint(pos, facing, new Vec3(0.0D, Mth.m_14008_(4.02D + verticalOffset, 0.17375D, 4.07D), -0.40D), FRONT_NORMAL_LOCAL);
    }

    public static AABB renderBounds(BlockPos pos) {
        return AnimatedDoorShapeHelper.createRenderBounds(
                pos,
                LOCAL_MIN_X,
                LOCAL_MIN_Y,
                LOCAL_MIN_Z,
                LOCAL_MAX_X,
                LOCAL_MAX_Y,
                LOCAL_MAX_Z,
                SLIDE_DISTANCE
        );
    }

    /**
     * Rotates anchor and normal by FACING, then shifts the anchor by the block's bottom center (x
     * + 0.5, y, z + 0.5); the normal is passed through m_82541_ after rotation.
     */
    private static GrabPoint toWorldGrabPoint(BlockPos pos, Direction facing, Vec3 localAnchor, Vec3 localNormal) {
        Vec3 rotatedAnchor = rotateLocal(localAnchor, facing);
        Vec3 rotatedNormal = rotateLocal(localNormal, facing).m_82541_();
        Vec3 base = new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D);
        return new GrabPoint(base.m_82549_(rotatedAnchor), rotatedNormal);
    }

    /**
     * Quarter turns about Y from the NORTH-facing frame: SOUTH negates X and Z, WEST maps (x, z)
     * to (z, -x), EAST to (-z, x), and NORTH or any other value leaves the vector as is.
     */
    private static Vec3 rotateLocal(Vec3 local, Direction facing) {
        return switch (facing) {
            case SOUTH -> new Vec3(-local.f_82479_, local.f_82480_, -local.f_82481_);
            case WEST -> new Vec3(local.f_82481_, local.f_82480_, -local.f_82479_);
            case EAST -> new Vec3(-local.f_82481_, local.f_82480_, local.f_82479_);
            default -> local;
        };
    }

    /**
     * Undoes rotateLocal case by case, e.g. WEST takes (z, -x) back to (x, z), so world offsets
     * can be compared with the local bounds.
     */
    private static Vec3 inverseRotateLocal(Vec3 worldLocal, Direction facing) {
        return switch (facing) {
            case SOUTH -> new Vec3(-worldLocal.f_82479_, worldLocal.f_82480_, -worldLocal.f_82481_);
            case WEST -> new Vec3(-worldLocal.f_82481_, worldLocal.f_82480_, worldLocal.f_82479_);
            case EAST -> new Vec3(worldLocal.f_82481_, worldLocal.f_82480_, -worldLocal.f_82479_);
            default -> worldLocal;
        };
    }

    private static VoxelShape shapeFor(BlockState state, BlockGetter level, BlockPos pos) {
        return AnimatedDoorShapeHelper.createVerticalSlidingShape(
                state.m_61143_(FACING),
                LOCAL_MIN_X,
                LOCAL_MIN_Y,
                LOCAL_MIN_Z,
                LOCAL_MAX_X,
                LOCAL_MAX_Y,
                LOCAL_MAX_Z,
                SLIDE_DISTANCE,
                closedAmountFor(state, level, pos)
        );
    }

    private static VoxelShape interactionShapeFor(BlockState state) {
        return AnimatedDoorShapeHelper.createVerticalSlidingTravelShape(
                state.m_61143_(FACING),
                LOCAL_MIN_X,
                LOCAL_MIN_Y,
                LOCAL_MIN_Z,
                LOCAL_MAX_X,
                LOCAL_MAX_Y,
                LOCAL_MAX_Z,
                SLIDE_DISTANCE
        );
    }

    private static float closedAmountFor(BlockState state, BlockGetter level, BlockPos pos) {
        // Without a block entity implementing AnimatedDoorCollisionAccess the amount jumps between
        // 0 and 1 with CLOSED; with one, getClosedAmount is read with 0.0F.
        return level.m_7702_(pos) instanceof AnimatedDoorCollisionAccess animatedDoor
                ? animatedDoor.getClosedAmount(0.0F)
                : state.m_61143_(CLOSED) ? 1.0F : 0.0F;
    }

    /**
     * The anchor is a world position; the normal is the rotated side normal, pointing away from
     * the gate on the side the anchor belongs to.
     */
    public record GrabPoint(Vec3 anchor, Vec3 normal) {
    }
}
