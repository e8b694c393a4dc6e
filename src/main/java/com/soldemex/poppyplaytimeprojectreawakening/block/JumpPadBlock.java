/*
 * Defines a directional jump pad that launches qualifying entities upward and a little toward its
 * facing. Three entity-contact hooks all go through tryLaunchEntity; two of them run the default
 * behaviour only when no launch happened. A launch needs an entity that passes canUseJumpPad,
 * namely a non-player living entity wearing a grabpack with a purple right module, that is close
 * enough to the pad's surface and has not already been boosted this game tick. Each pad shape is a
 * thin base slab plus a raised strip on the side named by the facing.
 */
package com.soldemex.poppyplaytimeprojectreawakening.block;

import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.item.GrabpackItem;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModSounds;
import com.soldemex.poppyplaytimeprojectreawakening.server.PurpleJumpPadNoFallHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class JumpPadBlock extends HorizontalDirectionalBlock {
    private static final String BOOST_TICK_TAG = "PoppyJumpPadLastBoostTick";
    /**
     * The base is 2.5 pixels tall; each directional shape adds a 1.5-pixel strip, 6 pixels deep,
     * along the side matching its facing name.
     */
    private static final VoxelShape BASE_SHAPE = Block.m_49796_(0.0, 0.0, 0.0, 16.0, 2.5, 16.0);
    private static final VoxelShape NORTH_SHAPE = Shapes.m_83110_(
            BASE_SHAPE,
            Block.m_49796_(1.0, 2.5, 0.0, 15.0, 4.0, 6.0));
    private static final VoxelShape SOUTH_SHAPE = Shapes.m_83110_(
            BASE_SHAPE,
            Block.m_49796_(1.0, 2.5, 10.0, 15.0, 4.0, 16.0));
    private static final VoxelShape WEST_SHAPE = Shapes.m_83110_(
            BASE_SHAPE,
            Block.m_49796_(0.0, 2.5, 1.0, 6.0, 4.0, 15.0));
    private static final VoxelShape EAST_SHAPE = Shapes.m_83110_(
            BASE_SHAPE,
            Block.m_49796_(10.0, 2.5, 1.0, 16.0, 4.0, 15.0));

    public JumpPadBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283889_)
                .m_60913_(1.4F, 4.0F)
                .m_60918_(SoundType.f_56743_)
                .m_60955_());
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The placed facing is derived from the context's m_8125_ direction, so a pad placed by
        // one person always points the same way relative to them.
        return this.m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(f_54117_, rotation.m_55954_(state.m_61143_(f_54117_)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(f_54117_)));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeFor(state);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeFor(state);
    }

    @Override
    public void m_141947_(Level level, BlockPos pos, BlockState state, Entity entity) {
        // When a launch happens, the default handling is skipped so it cannot act on the new
        // motion.
        if (!tryLaunchEntity(level, pos, state, entity)) {
            super.m_141947_(level, pos, state, entity);
        }
    }

    @Override
    public void m_142072_(Level level, BlockState state, BlockPos pos, Entity entity, float fallDistance) {
        if (!tryLaunchEntity(level, pos, state, entity)) {
            // The default fall handling runs only when no launch happened, so a launching landing
            // does not also take the default landing path.
            super.m_142072_(level, state, pos, entity, fallDistance);
        }
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // The result is ignored because there is no default behaviour to fall back to in this
        // hook.
        tryLaunchEntity(level, pos, state, entity);
    }

    private static VoxelShape shapeFor(BlockState state) {
        // Unlike the scanner block, shapes map straight to their own facing names, with NORTH and
        // any other value falling to NORTH_SHAPE.
        return switch (state.m_61143_(f_54117_)) {
            case SOUTH -> SOUTH_SHAPE;
            case WEST -> WEST_SHAPE;
            case EAST -> EAST_SHAPE;
            default -> NORTH_SHAPE;
        };
    }

    /**
     * Returns true when this tick's boost already happened or a new one is applied, and false when
     * the entity does not qualify or is not low enough; callers use true to skip default handling.
     */
    public static boolean tryLaunchEntity(Level level, BlockPos pos, BlockState state, Entity entity) {
        if (entity.m_20162_()) {
            return false;
        }
        if (!canUseJumpPad(entity)) {
            return false;
        }

        // Only one boost per entity per game tick
        long gameTime = level.m_46467_();
        // The last boost tick lives in the entity's persistent data, so several hooks firing in
        // the same tick launch the entity once while still reporting true.
        if (entity.getPersistentData().m_128454_(BOOST_TICK_TAG) == gameTime) {
            return true;
        }

        // Accepts an entity for which m_20096_ is true, or one that is not rising and whose box
        // bottom is within 0.42 of the pad's base y; at pad y 64, a falling box bottom of 64.3
        // qualifies and 64.5 does not.
        boolean standingOnJumpPad = entity.m_20096_()
                || entity.m_20184_().f_82480_ <= 0.0 && entity.m_20191_().f_82289_ <= pos.m_123342_() + 0.42D;
        if (!standingOnJumpPad) {
            return false;
        }

        Direction direction = state.m_61143_(f_54117_);
        // Living entities get the larger horizontal push; in the shown code only living entities
        // can pass canUseJumpPad.
        double horizontalBoost = entity instanceof LivingEntity ? 0.18D : 0.10D;
        // The tick is recorded before motion changes so that any later hook in this tick sees it.
        entity.getPersistentData().m_128356_(BOOST_TICK_TAG, gameTime);
        // Volume is fixed at 0.72; pitch is 0.96 plus up to 0.1 times a random float from the
        // level's source.
        level.m_5594_(null, pos, ModSounds.GRABPACK_JUMP.get(), SoundSource.PLAYERS, 0.72F, 0.96F + level.f_46441_.m_188501_() * 0.1F);
        // Horizontal speed keeps 96 percent and gains the facing's x and z components times the
        // boost, while vertical speed is replaced outright by 1.05; moving at x 0.2 on an EAST pad
        // gives 0.2 * 0.96 + 0.18 = 0.372.
        entity.m_20334_(
                entity.m_20184_().f_82479_ * 0.96D + direction.m_122429_() * horizontalBoost,
                1.05D,
                entity.m_20184_().f_82481_ * 0.96D + direction.m_122431_() * horizontalBoost);
        // Zeroing f_19789_ clears the distance the entity had built up before the launch.
        entity.f_19789_ = 0.0F;
        if (entity instanceof LivingEntity livingEntity) {
            livingEntity.f_19864_ = true;
        }
        if (entity instanceof ServerPlayer serverPlayer) {
            PurpleJumpPadNoFallHandler.activate(serverPlayer);
            serverPlayer.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(serverPlayer));
        }
        return true;
    }

    private static boolean canUseJumpPad(Entity entity) {
        // Every player is refused here, whatever they wear.
        if (entity instanceof Player) {
            return false;
        }
        if (entity instanceof LivingEntity livingEntity) {
            ItemStack chestItem = livingEntity.m_6844_(EquipmentSlot.CHEST);
            // A living entity qualifies only if its chest slot holds a grabpack that is not in
            // legacy performance mode and whose right module is PURPLE; an empty right module maps
            // to null and fails.
            return GrabpackData.isGrabpack(chestItem)
                    && !GrabpackItem.usesLegacyPerformance(chestItem)
                    && GrabpackData.getRightModule(chestItem).orElse(null) == GrabpackModuleColor.PURPLE;
        }
        return false;
    }
}
