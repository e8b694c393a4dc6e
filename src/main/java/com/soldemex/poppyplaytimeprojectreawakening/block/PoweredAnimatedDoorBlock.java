/*
 * Defines a block for a panel that slides vertically. Its geometry, timing, model data and debris
 * block are fixed per instance at construction and exposed through getters. Placement, the
 * on-place hook and neighbor changes all lead to updatePowerState, which copies the redstone
 * signal into the POWERED property and then hands it to PoweredAnimatedDoorBlockEntity, whose
 * serverTick is driven by the ticker. Shapes come from AnimatedDoorShapeHelper. One shape covers
 * the panel's whole travel range. The other follows the closed amount reported by the block
 * entity, or the OPEN property when no such entity is present.
 */
package com.soldemex.poppyplaytimeprojectreawakening.block;

import com.soldemex.poppyplaytimeprojectreawakening.blockentity.AnimatedDoorCollisionAccess;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PoweredAnimatedDoorBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Redstone-openable vertical sliding panels.
 * 設置方向、縦移動距離、開閉tick、破壊耐性を登録時パラメータとして持ちます。
 */
public final class PoweredAnimatedDoorBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    public static final BooleanProperty OPEN = BlockStateProperties.f_61446_;
    public static final BooleanProperty POWERED = BlockStateProperties.f_61448_;

    /**
     * Panel bounds in block-local units. They are passed with FACING and slideDistance to
     * AnimatedDoorShapeHelper for both the travel shape and the animated shape.
     */
    private final double localMinX;
    private final double localMinY;
    private final double localMinZ;
    private final double localMaxX;
    private final double localMaxY;
    private final double localMaxZ;
    /**
     * A separate set of bounds read only by getRenderBounds, so the drawn area can differ from the
     * collision bounds.
     */
    private final double renderMinX;
    private final double renderMinY;
    private final double renderMinZ;
    private final double renderMaxX;
    private final double renderMaxY;
    private final double renderMaxZ;
    /**
     * Vertical travel of the panel, shared by both shapes and the render bounds.
     */
    private final double slideDistance;
    private final int openAnimationTicks;
    private final int closeAnimationTicks;
    /**
     * Hold time passed to the block entity whenever triggerExternalOpen finds a door entity.
     */
    private final int triggerHoldTicks;
    private final int huggyHitsToBreak;
    private final Block debrisBlock;
    private final ResourceLocation modelLocation;
    private final ResourceLocation textureLocation;
    private final float modelHeightBlocks;
    private final String openClipName;
    private final String closeClipName;

    public PoweredAnimatedDoorBlock(BlockBehaviour.Properties properties,
                                    double localMinX, double localMinY, double localMinZ,
                                    double localMaxX, double localMaxY, double localMaxZ,
                                    double renderMinX, double renderMinY, double renderMinZ,
                                    double renderMaxX, double renderMaxY, double renderMaxZ,
                                    double slideDistance,
                                    int openAnimationTicks, int closeAnimationTicks,
                                    int triggerHoldTicks, int huggyHitsToBreak, Block debrisBlock,
                                    ResourceLocation modelLocation, ResourceLocation textureLocation,
                                    float modelHeightBlocks, String openClipName,
                                    String closeClipName) {
        // All parameters are stored as given with no range or ordering checks, so min/max pairs
        // and tick counts must already be consistent when the block is registered.
        super(properties.m_60955_());
        this.localMinX = localMinX;
        this.localMinY = localMinY;
        this.localMinZ = localMinZ;
        this.localMaxX = localMaxX;
        this.localMaxY = localMaxY;
        this.localMaxZ = localMaxZ;
        this.renderMinX = renderMinX;
        this.renderMinY = renderMinY;
        this.renderMinZ = renderMinZ;
        this.renderMaxX = renderMaxX;
        this.renderMaxY = renderMaxY;
        this.renderMaxZ = renderMaxZ;
        this.slideDistance = slideDistance;
        this.openAnimationTicks = openAnimationTicks;
        this.closeAnimationTicks = closeAnimationTicks;
        this.triggerHoldTicks = triggerHoldTicks;
        this.huggyHitsToBreak = huggyHitsToBreak;
        this.debrisBlock = debrisBlock;
        this.modelLocation = modelLocation;
        this.textureLocation = textureLocation;
        this.modelHeightBlocks = modelHeightBlocks;
        this.openClipName = openClipName;
        this.closeClipName = closeClipName;
        // The default state faces NORTH, closed and unpowered. Placement then overrides FACING and
        // POWERED.
        this.m_49959_(this.f_49792_.m_61090_()
            .m_61124_(FACING, Direction.NORTH)
            .m_61124_(OPEN, false)
            .m_61124_(POWERED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // All three properties have to be declared here, or the default state and later state
        // updates could not set them.
        builder.m_61104_(FACING, OPEN, POWERED);
    }

    @Override
    public @Nullable BlockState m_5573_(BlockPlaceContext context) {
        // Facing is the opposite of the clicked face when that face's axis passes m_122479_, and
        // otherwise the opposite of context.m_8125_(). For example, clicking a passing face whose
        // direction is SOUTH gives FACING NORTH.
        Direction clickedFace = context.m_43719_();
        Direction facing = clickedFace.m_122434_().m_122479_()
            ? clickedFace.m_122424_()
            : context.m_8125_().m_122424_();
        // POWERED is read from the signal at placement time, while OPEN always starts false.
        BlockState placed = this.m_49966_()
            .m_61124_(FACING, facing)
            .m_61124_(OPEN, false)
            .m_61124_(POWERED, context.m_43725_().m_276867_(context.m_8083_()));
        // Returning null refuses the placement when placed.m_60710_ rejects the position.
        return placed.m_60710_(context.m_43725_(), context.m_8083_()) ? placed : null;
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // Support is judged only by the block directly below, tested on its upward face. Neighbors
        // on the sides never hold the panel up.
        BlockPos supportPos = pos.m_7495_();
        return level.m_8055_(supportPos).m_60783_(level, supportPos, Direction.UP);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState,
                              LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only a change from below re-checks support. If the check fails, the panel becomes the
        // default state of Blocks.f_50016_; changes from other directions go to the inherited
        // handling.
        if (direction == Direction.DOWN && !state.m_60710_(level, pos)) {
            return Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        // Syncing on this hook, as well as on neighbor changes, gives the block entity the signal
        // present at placement without waiting for a neighbor to change.
        this.updatePowerState(level, pos, state);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block,
                        BlockPos fromPos, boolean isMoving) {
        super.m_6861_(state, level, pos, block, fromPos, isMoving);
        // Every neighbor change re-reads power, whichever neighbor caused it.
        this.updatePowerState(level, pos, state);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Rotation maps only FACING; OPEN and POWERED carry over unchanged.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // The mirror is turned into the rotation it implies for the current facing, and that
        // rotation is applied to the state.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // The static model path is not used; the panel is drawn as an animated block-entity block.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
                              CollisionContext context) {
        // This shape, and the one from m_6079_, depends only on FACING and the fixed bounds, so it
        // stays the same while the panel moves.
        return this.createInteractionShape(state);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos,
                              CollisionContext context) {
        // Example: a block entity reporting 0.01 gives no shape, while 0.5 gives the partly closed
        // shape from createAnimatedShape. With no animated block entity, OPEN true gives 0 and so
        // no shape.
        float closedAmount = closedAmountFor(state, level, pos);
        if (closedAmount <= 0.02F) {
            // ほぼ開き切った状態では当たり判定を持たない。
            return Shapes.m_83040_();
        }
        return this.createAnimatedShape(state, level, pos);
    }

    @Override
    public VoxelShape m_6079_(BlockState state, BlockGetter level, BlockPos pos) {
        return this.createInteractionShape(state);
    }

    @Override
    public @Nullable BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new PoweredAnimatedDoorBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
            Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker is returned when level.f_46443_ is set or the type is a different block entity
        // type. This guard is what keeps the ServerLevel cast in the lambda valid.
        if (level.f_46443_ || type != ModBlockEntities.POWERED_ANIMATED_DOOR.get()) {
            return null;
        }
        return (tickerLevel, pos, tickerState, blockEntity) -> {
            if (blockEntity instanceof PoweredAnimatedDoorBlockEntity door) {
                PoweredAnimatedDoorBlockEntity.serverTick(
                    (ServerLevel) tickerLevel, pos, tickerState, door);
            }
        };
    }

    public int getOpenAnimationTicks() {
        return this.openAnimationTicks;
    }

    public int getCloseAnimationTicks() {
        return this.closeAnimationTicks;
    }

    public int getTriggerHoldTicks() {
        return this.triggerHoldTicks;
    }

    public int getHuggyHitsToBreak() {
        return this.huggyHitsToBreak;
    }

    public double getSlideDistance() {
        return this.slideDistance;
    }

    /**
     * Always the default state of debrisBlock; no properties are set on it.
     */
    public BlockState getDebrisState() {
        return this.debrisBlock.m_49966_();
    }

    public ResourceLocation getModelLocation() {
        return this.modelLocation;
    }

    public ResourceLocation getTextureLocation() {
        return this.textureLocation;
    }

    public float getModelHeightBlocks() {
        return this.modelHeightBlocks;
    }

    public String getOpenClipName() {
        return this.openClipName;
    }

    public String getCloseClipName() {
        return this.closeClipName;
    }

    /**
     * 固定寸法とslideDistanceから描画境界を返します。
     *
     * @param origin ブロック位置
     * @return 描画用のAABB
     */
    public AABB getRenderBounds(BlockPos origin) {
        // Only the render fields and slideDistance are passed. FACING is not passed, so the bounds
        // are the same for every facing.
        return AnimatedDoorShapeHelper.createRenderBounds(
            origin, this.renderMinX, this.renderMinY, this.renderMinZ,
            this.renderMaxX, this.renderMaxY, this.renderMaxZ, this.slideDistance);
    }

    /**
     * 外部からの開放要求を、登録時の保持時間で扉の開放へ接続します。
     *
     * @param level サーバーlevel
     * @param pos 対象扉ブロック
     * @return 要求が受理された場合は<code>true</code>
     */
    public boolean triggerExternalOpen(ServerLevel level, BlockPos pos) {
        // Returns false with no side effects when the position holds no
        // PoweredAnimatedDoorBlockEntity, for example after the block is gone. Otherwise the block
        // entity decides whether to accept.
        if (level.m_7702_(pos) instanceof PoweredAnimatedDoorBlockEntity door) {
            return door.triggerExternalOpen(level, this.triggerHoldTicks);
        }
        return false;
    }

    private void updatePowerState(Level level, BlockPos pos, BlockState state) {
        // Power is tracked only where level.f_46443_ is false.
        if (level.f_46443_) {
            return;
        }
        boolean powered = level.m_276867_(pos);
        BlockState current = state;
        // The state is written only when POWERED actually changes. Without this check, every
        // neighbor change would cause a write with flag 3 and the neighbor updates that follow it.
        if (current.m_61143_(POWERED) != powered) {
            current = current.m_61124_(POWERED, powered);
            level.m_7731_(pos, current, 3);
        }
        // The block entity is told on every call, whether or not POWERED changed.
        if (level.m_7702_(pos) instanceof PoweredAnimatedDoorBlockEntity door) {
            door.setRedstonePowered(powered);
        }
    }

    /**
     * Uses the same local bounds as the travel shape, plus the closed amount from closedAmountFor.
     */
    private VoxelShape createAnimatedShape(BlockState state, BlockGetter level, BlockPos pos) {
        return AnimatedDoorShapeHelper.createVerticalSlidingShape(
            state.m_61143_(FACING), this.localMinX, this.localMinY, this.localMinZ,
            this.localMaxX, this.localMaxY, this.localMaxZ,
            this.slideDistance, closedAmountFor(state, level, pos));
    }

    private VoxelShape createInteractionShape(BlockState state) {
        return AnimatedDoorShapeHelper.createVerticalSlidingTravelShape(
            state.m_61143_(FACING), this.localMinX, this.localMinY, this.localMinZ,
            this.localMaxX, this.localMaxY, this.localMaxZ, this.slideDistance);
    }

    private static float closedAmountFor(BlockState state, BlockGetter level, BlockPos pos) {
        // The block entity's value is used when present, read with argument 0.0F. Otherwise the
        // fallback is 0 for OPEN and 1 for closed.
        if (level.m_7702_(pos) instanceof AnimatedDoorCollisionAccess animatedDoor) {
            return animatedDoor.getClosedAmount(0.0F);
        }
        return state.m_61143_(OPEN) ? 0.0F : 1.0F;
    }
}
