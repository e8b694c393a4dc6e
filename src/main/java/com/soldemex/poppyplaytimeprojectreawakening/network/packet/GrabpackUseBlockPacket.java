/*
 * Client-to-server request to operate a block at a position through the grabpack. Levers and crash
 * gates work from afar, while doors, trapdoors and fence gates work only up close. handle checks
 * the sender, the chest-slot grabpack and the position, and moves an upper door half to its lower
 * half. It then gets the allowed reach from maxUseDistanceSqrFor, where a negative value refuses
 * the block. A crash gate is closed through its block entity. Other blocks get a main-hand hit
 * built with resolveHitDirection and passed to the state's m_60664_ call.
 */
package com.soldemex.poppyplaytimeprojectreawakening.network.packet;

import com.soldemex.poppyplaytimeprojectreawakening.block.CrashGateBlock;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.CrashGateBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public record GrabpackUseBlockPacket(BlockPos pos) {

    /**
     * Squared reach for levers and crash gates, 60 * 60 = 3600.
     */
    private static final double MAX_REMOTE_LEVER_USE_DISTANCE_SQR = 60.0D * 60.0D;
    /**
     * Squared reach for doors, trapdoors and fence gates, 5 * 5 = 25, so a door 6 away (36) is
     * refused.
     */
    private static final double MAX_LOCAL_DOOR_USE_DISTANCE_SQR = 5.0D * 5.0D;

    public static void encode(GrabpackUseBlockPacket message, FriendlyByteBuf buffer) {
        buffer.m_130064_(message.pos);
    }

    public static GrabpackUseBlockPacket decode(FriendlyByteBuf buffer) {
        return new GrabpackUseBlockPacket(buffer.m_130135_());
    }

    public static void handle(GrabpackUseBlockPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            if (context.getSender() == null) {
                return;
            }

            ServerPlayer player = context.getSender();
            Level level = player.m_9236_();
            if (!player.m_6084_() || player.m_5833_()) {
                return;
            }

            if (!GrabpackData.isGrabpack(player.m_6844_(EquipmentSlot.CHEST))) {
                return;
            }

            if (!level.m_46749_(message.pos)) {
                return;
            }

            // Doors are used through their lower half
            BlockPos targetPos = message.pos;
            BlockState state = level.m_8055_(targetPos);
            if (state.m_60734_() instanceof DoorBlock && state.m_61138_(DoorBlock.f_52730_)
                    && state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER) {
                // The state is re-read at the new position, so the reach check and the use both
                // act on the lower half.
                targetPos = targetPos.m_7495_();
                state = level.m_8055_(targetPos);
            }

            double maxUseDistanceSqr = maxUseDistanceSqrFor(state);
            // Any block type that maxUseDistanceSqrFor does not list gets -1 and stops here.
            if (maxUseDistanceSqr <= 0.0D) {
                return;
            }

            // Distances are compared squared: a lever 50 away gives 2500, under 3600, while a
            // fence gate 5 away gives exactly 25 and still passes.
            if (player.m_146892_().m_82557_(Vec3.m_82512_(targetPos)) > maxUseDistanceSqr) {
                return;
            }

            // Crash gates always return inside this branch, even when the level or block entity
            // checks fail, so they never reach the generic use call.
            if (state.m_60734_() instanceof CrashGateBlock) {
                if (level instanceof ServerLevel serverLevel) {
                    BlockEntity blockEntity = level.m_7702_(targetPos);
                    if (blockEntity instanceof CrashGateBlockEntity crashGate) {
                        crashGate.triggerClose(serverLevel);
                    }
                }
                return;
            }

            Direction hitDirection = resolveHitDirection(player, state);
            // The hit point starts at the target position's vector and is moved 0.28 along the
            // chosen face's direction vector.
            Vec3 hitLocation = Vec3.m_82512_(targetPos).m_82549_(Vec3.m_82528_(hitDirection.m_122436_()).m_82490_(0.28D));
            BlockHitResult hit = new BlockHitResult(hitLocation, hitDirection, targetPos, false);
            // The hand passed is always MAIN_HAND, whatever the player is holding.
            state.m_60664_(level, player, InteractionHand.MAIN_HAND, hit);
        });
        context.setPacketHandled(true);
    }

    // Negative result means the block cannot be used through the grabpack
    private static double maxUseDistanceSqrFor(BlockState state) {
        if (state.m_60734_() instanceof LeverBlock) {
            return MAX_REMOTE_LEVER_USE_DISTANCE_SQR;
        }

        if (state.m_60734_() instanceof CrashGateBlock) {
            return MAX_REMOTE_LEVER_USE_DISTANCE_SQR;
        }

        if (state.m_60734_() instanceof DoorBlock
                || state.m_60734_() instanceof TrapDoorBlock
                || state.m_60734_() instanceof FenceGateBlock) {
            return MAX_LOCAL_DOOR_USE_DISTANCE_SQR;
        }

        return -1.0D;
    }

    /**
     * Levers get a face from how they are mounted; any other block uses m_122424_ of the player's
     * m_6350_ direction.
     */
    private static Direction resolveHitDirection(ServerPlayer player, BlockState state) {
        if (state.m_60734_() instanceof LeverBlock) {
            return resolveLeverHitDirection(state);
        }
        return player.m_6350_().m_122424_();
    }

    private static Direction resolveLeverHitDirection(BlockState state) {
        // A state without these properties falls back to WALL and NORTH, which gives NORTH's
        // m_122424_ result.
        AttachFace face = state.m_61138_(BlockStateProperties.f_61376_)
                ? state.m_61143_(BlockStateProperties.f_61376_)
                : AttachFace.WALL;
        Direction facing = state.m_61138_(BlockStateProperties.f_61374_)
                ? state.m_61143_(BlockStateProperties.f_61374_)
                : Direction.NORTH;

        // Floor levers are hit from UP and ceiling levers from DOWN, while wall levers use
        // m_122424_ of their facing.
        return switch (face) {
            case FLOOR -> Direction.UP;
            case CEILING -> Direction.DOWN;
            case WALL -> facing.m_122424_();
        };
    }
}
