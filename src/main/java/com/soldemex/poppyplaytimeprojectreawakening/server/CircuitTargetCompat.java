/*
 * Activates circuit targets on the server: given a position, it works out what kind of block is
 * there, acts on it, and returns the position it resolved to or null. The private activateTarget
 * checks in a fixed order: the mod's own block entities, blocks with an open property, levers and
 * usable blocks (through a fake player), named boolean state properties, and finally a scan of the
 * cube around the position. A shared visited set and a depth counter capped by MAX_DEPTH stop
 * revisits and loops between linked sockets and nearby scans. closeTarget reuses the open-property
 * path with open set to false.
 */
package com.soldemex.poppyplaytimeprojectreawakening.server;

import com.soldemex.poppyplaytimeprojectreawakening.block.PoweredAnimatedDoorBlock;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.BatterySlotBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PowerSocketBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PoweredAnimatedDoorBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PuzzleTowerBlockEntity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;

import org.jetbrains.annotations.Nullable;

public final class CircuitTargetCompat {
    /**
     * Depth starts at 0 and a call is refused once depth exceeds 12, so at most 13 levels of
     * linked-socket or scan recursion run.
     */
    private static final int MAX_DEPTH = 12;

    private CircuitTargetCompat() {
    }

    @Nullable
    public static BlockPos activateTarget(ServerLevel level, BlockPos targetPos) {
        // A fresh visited set means nothing from an earlier call can block positions in this one.
        return activateTarget(level, targetPos, 0, new HashSet<>(), true);
    }

    @Nullable
    public static BlockPos activateTarget(ServerLevel level, BlockPos targetPos, Set<BlockPos> visited) {
        // The caller's set is both read and added to, so reusing one set across calls keeps any
        // position from being activated twice in the chain.
        return activateTarget(level, targetPos, 0, visited, true);
    }

    @Nullable
    public static BlockPos activateNearbyTarget(ServerLevel level, BlockPos originPos) {
        // Only the surroundings are scanned; the origin offset is skipped, so the origin itself is
        // never activated here.
        return activateNearbyCompatibleTarget(level, originPos, 0, new HashSet<>());
    }

    public static void closeTarget(ServerLevel level, BlockPos targetPos) {
        BlockState state = level.m_8055_(targetPos);
        // Closing succeeds here only for a block whose open property is currently true. A block
        // that is already closed or has no such property gives null and falls through to the
        // nearby scan.
        if (tryOpenTarget(level, targetPos, state, false) != null) {
            return;
        }

        closeNearbyOpenTarget(level, targetPos);
    }

    @Nullable
    private static BlockPos activateTarget(
        ServerLevel level,
        BlockPos targetPos,
        int depth,
        Set<BlockPos> visited,
        boolean allowNearbySearch
    ) {
        BlockPos immutablePos = targetPos.m_7949_();
        // Visited stores this copy of the position; a position already present makes add return
        // false and the call gives null, which also ends cycles.
        if (depth > MAX_DEPTH || !level.m_46749_(immutablePos) || !visited.add(immutablePos)) {
            return null;
        }

        BlockState state = level.m_8055_(immutablePos);
        BlockEntity blockEntity = level.m_7702_(immutablePos);

        // A tower is marked touched and reported as the resolved position with no further search.
        if (blockEntity instanceof PuzzleTowerBlockEntity tower) {
            tower.setTouched(true);
            notifyTargetArea(level, immutablePos);
            return immutablePos;
        }

        // The slot is activated first, but the call returns only what the nearby scan resolves, so
        // a slot with nothing compatible around it returns null even though it ran.
        if (blockEntity instanceof BatterySlotBlockEntity batterySlot) {
            batterySlot.activate(level);
            BlockPos nearbyResolved = allowNearbySearch
                ? activateNearbyCompatibleTarget(level, immutablePos, depth, visited)
                : null;
            notifyTargetArea(level, immutablePos);
            return nearbyResolved;
        }

        // Both the block entity and the block must be the powered door types before the external
        // open is triggered.
        if (blockEntity instanceof PoweredAnimatedDoorBlockEntity
            && state.m_60734_() instanceof PoweredAnimatedDoorBlock poweredDoor) {
            poweredDoor.triggerExternalOpen(level, immutablePos);
            notifyTargetArea(level, immutablePos);
            return immutablePos;
        }

        // If the socket has a paired socket that confirms the link, the circuit runs through the
        // pair with the shared visited set and null is returned. Otherwise the linked target is
        // followed one level deeper, and the scan runs only if that gave nothing.
        if (blockEntity instanceof PowerSocketBlockEntity socket) {
            socket.triggerExternalPower(200);
            BlockPos linkedSocketPos = socket.getLinkedSocketPos();
            if (linkedSocketPos != null
                && level.m_7702_(linkedSocketPos) instanceof PowerSocketBlockEntity pairedSocket
                && socket.isLinkedWith(pairedSocket)) {
                socket.activateCircuit(level, pairedSocket, visited);
                notifyTargetArea(level, immutablePos);
                return null;
            }

            BlockPos linkedTarget = socket.getLinkedTargetPos();
            BlockPos nearbyResolved = null;
            // A link back to the socket itself would only hit the visited check and return null,
            // so it is skipped.
            if (linkedTarget != null && !linkedTarget.equals(immutablePos)) {
                nearbyResolved = activateTarget(level, linkedTarget, depth + 1, visited, true);
            }
            if (nearbyResolved == null && allowNearbySearch) {
                nearbyResolved = activateNearbyCompatibleTarget(level, immutablePos, depth, visited);
            }
            notifyTargetArea(level, immutablePos);
            return nearbyResolved;
        }

        // Open-capable blocks are handled before use, so doors, trapdoors and gates are set open
        // directly; one that is already open still returns its base position.
        BlockPos openedTarget = tryOpenTarget(level, immutablePos, state, true);
        if (openedTarget != null) {
            notifyTargetArea(level, openedTarget);
            return openedTarget;
        }

        // Use and pulse are treated as handled but give no position. A lever that is already on
        // counts as handled without a use, so it is not switched off.
        if ((state.m_60734_() instanceof LeverBlock && state.m_61143_(BlockStateProperties.f_61448_))
            || tryUseTarget(level, immutablePos, state)) {
            notifyTargetArea(level, immutablePos);
            return null;
        }

        // Reached only when no use succeeded.
        if (tryPulseState(level, immutablePos, state)) {
            notifyTargetArea(level, immutablePos);
            return null;
        }

        // Fallback when nothing at the position could be handled.
        BlockPos nearbyResolved = allowNearbySearch
            ? activateNearbyCompatibleTarget(level, immutablePos, depth, visited)
            : null;
        notifyTargetArea(level, immutablePos);
        return nearbyResolved;
    }

    @Nullable
    private static BlockPos activateNearbyCompatibleTarget(ServerLevel level, BlockPos originPos, int depth, Set<BlockPos> visited) {
        // Scans offsets -4 to 4 on each axis, which gives 728 candidates without the origin. The
        // order is x outermost, then y, then z, and the scan stops at the first candidate that
        // resolves or visibly changes.
        for (int dx = -4; dx <= 4; dx++) {
            for (int dy = -4; dy <= 4; dy++) {
                for (int dz = -4; dz <= 4; dz++) {
                    if (dx == 0 && dy == 0 && dz == 0) {
                        continue;
                    }

                    BlockPos candidatePos = originPos.m_7918_(dx, dy, dz);
                    if (!level.m_46749_(candidatePos)) {
                        continue;
                    }

                    BlockState candidateState = level.m_8055_(candidatePos);
                    if (!isCompatibleNearbyCandidate(candidateState, level.m_7702_(candidatePos))) {
                        continue;
                    }

                    // Candidates run with nearby search off, so a scan never starts another scan;
                    // depth still grows for a linked socket found inside it.
                    BlockPos resolved = activateTarget(level, candidatePos, depth + 1, visited, false);
                    // A candidate that gave no position still counts if its state changed. For
                    // example, a lever switched by use returns null from activateTarget, but its
                    // new state makes the scan return the lever's position.
                    if (resolved != null || isStateActivated(level, candidatePos, candidateState)) {
                        return resolved != null ? resolved : candidatePos.m_7949_();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Limits the scan to blocks activateTarget can act on: the mod's block entities, open-capable
     * or switch blocks, or a boolean property with one of the names tryPulseState writes.
     */
    private static boolean isCompatibleNearbyCandidate(BlockState state, @Nullable BlockEntity blockEntity) {
        return blockEntity instanceof PuzzleTowerBlockEntity
            || blockEntity instanceof BatterySlotBlockEntity
            || blockEntity instanceof PoweredAnimatedDoorBlockEntity
            || blockEntity instanceof PowerSocketBlockEntity
            || state.m_61138_(BlockStateProperties.f_61446_)
            || state.m_60734_() instanceof DoorBlock
            || state.m_60734_() instanceof TrapDoorBlock
            || state.m_60734_() instanceof FenceGateBlock
            || state.m_60734_() instanceof LeverBlock
            || state.m_60734_() instanceof ButtonBlock
            || hasBooleanProperty(state, "powered")
            || hasBooleanProperty(state, "triggered")
            || hasBooleanProperty(state, "enabled")
            || hasBooleanProperty(state, "active")
            || hasBooleanProperty(state, "activated")
            || hasBooleanProperty(state, "lit");
    }

    private static boolean isStateActivated(ServerLevel level, BlockPos pos, BlockState previousState) {
        BlockState updatedState = level.m_8055_(pos);
        // Compared by reference, so any different state instance at the position counts as a
        // change.
        if (updatedState != previousState) {
            return true;
        }
        return updatedState.m_61138_(BlockStateProperties.f_61446_)
            && updatedState.m_61143_(BlockStateProperties.f_61446_);
    }

    @Nullable
    private static BlockPos tryOpenTarget(ServerLevel level, BlockPos targetPos, BlockState state, boolean open) {
        // An upper half is moved one block down and its state re-read, so a two-block target hit
        // on either half is handled at its lower half.
        BlockPos basePos = normalizeTargetPos(targetPos, state);
        state = level.m_8055_(basePos);

        if (!state.m_61138_(BlockStateProperties.f_61446_)) {
            return null;
        }

        // Already in the requested state: opening reports success with the base position, while
        // closing reports null so closeTarget keeps looking.
        if (state.m_61143_(BlockStateProperties.f_61446_) == open) {
            return open ? basePos : null;
        }

        // Doors go through their own block method, with no entity, instead of a bare property
        // write.
        if (state.m_60734_() instanceof DoorBlock doorBlock) {
            doorBlock.m_153165_(null, level, state, basePos, open);
            return basePos;
        }

        level.m_7731_(basePos, state.m_61124_(BlockStateProperties.f_61446_, open), 10);
        return basePos;
    }

    private static void closeNearbyOpenTarget(ServerLevel level, BlockPos originPos) {
        // Same cube as the activation scan, with no loaded check; it stops after the first block
        // it actually closes.
        for (int dx = -4; dx <= 4; dx++) {
            for (int dy = -4; dy <= 4; dy++) {
                for (int dz = -4; dz <= 4; dz++) {
                    if (dx == 0 && dy == 0 && dz == 0) {
                        continue;
                    }

                    BlockPos candidatePos = originPos.m_7918_(dx, dy, dz);
                    BlockState candidateState = level.m_8055_(candidatePos);
                    if (tryOpenTarget(level, candidatePos, candidateState, false) != null) {
                        return;
                    }
                }
            }
        }
    }

    private static boolean tryUseTarget(ServerLevel level, BlockPos targetPos, BlockState state) {
        // One fake player per level is placed at the block centre with zero rotation before the
        // attempts.
        FakePlayer fakePlayer = FakePlayerFactory.getMinecraft(level);
        Vec3 center = Vec3.m_82512_(targetPos);
        fakePlayer.m_19890_(center.f_82479_, center.f_82480_, center.f_82481_, 0.0F, 0.0F);

        // Up to eight directions are tried; the preferred one and its opposite come first, and
        // both may appear again later in the list.
        for (Direction hitDirection : orderedHitDirections(state)) {
            // The hit point sits 0.28 blocks from the centre toward the hit face; for UP with a
            // centre y of 64.5, the hit is at y 64.78.
            Vec3 hitLocation = center.m_82549_(Vec3.m_82528_(hitDirection.m_122436_()).m_82490_(0.28D));
            InteractionResult result = state.m_60664_(
                level,
                fakePlayer,
                InteractionHand.MAIN_HAND,
                new BlockHitResult(hitLocation, hitDirection, targetPos, false)
            );
            // The first direction whose interaction result passes this check ends the search as
            // handled.
            if (result.m_19077_()) {
                return true;
            }
        }

        return false;
    }

    private static Direction[] orderedHitDirections(BlockState state) {
        Direction preferred = resolvePreferredHitDirection(state);
        return new Direction[] {
            preferred,
            preferred.m_122424_(),
            Direction.UP,
            Direction.DOWN,
            Direction.NORTH,
            Direction.SOUTH,
            Direction.WEST,
            Direction.EAST
        };
    }

    /**
     * For a lever, floor gives UP, ceiling gives DOWN and wall gives the opposite of its facing,
     * so a wall lever facing north is hit on SOUTH. Other blocks use the opposite of whichever
     * facing property they have, else UP.
     */
    private static Direction resolvePreferredHitDirection(BlockState state) {
        if (state.m_60734_() instanceof LeverBlock) {
            AttachFace face = state.m_61138_(BlockStateProperties.f_61376_)
                ? state.m_61143_(BlockStateProperties.f_61376_)
                : AttachFace.WALL;
            Direction facing = state.m_61138_(BlockStateProperties.f_61374_)
                ? state.m_61143_(BlockStateProperties.f_61374_)
                : Direction.NORTH;
            return switch (face) {
                case FLOOR -> Direction.UP;
                case CEILING -> Direction.DOWN;
                case WALL -> facing.m_122424_();
            };
        }

        if (state.m_61138_(BlockStateProperties.f_61374_)) {
            return state.m_61143_(BlockStateProperties.f_61374_).m_122424_();
        }
        if (state.m_61138_(BlockStateProperties.f_61372_)) {
            return state.m_61143_(BlockStateProperties.f_61372_).m_122424_();
        }
        return Direction.UP;
    }

    private static boolean tryPulseState(ServerLevel level, BlockPos targetPos, BlockState state) {
        // Names are tried in a fixed order and the first write wins, so a block with false powered
        // and false lit only gets powered set. A name whose value is already true is passed over
        // for the next one.
        return trySetNamedBoolean(level, targetPos, state, "powered")
            || trySetNamedBoolean(level, targetPos, level.m_8055_(targetPos), "triggered")
            || trySetNamedBoolean(level, targetPos, level.m_8055_(targetPos), "enabled")
            || trySetNamedBoolean(level, targetPos, level.m_8055_(targetPos), "active")
            || trySetNamedBoolean(level, targetPos, level.m_8055_(targetPos), "activated")
            || trySetNamedBoolean(level, targetPos, level.m_8055_(targetPos), "lit");
    }

    /**
     * Only a boolean property with exactly this name that is false is set to true. A true value,
     * or a state without the name, gives false, and nothing here ever sets it back to false.
     */
    private static boolean trySetNamedBoolean(ServerLevel level, BlockPos targetPos, BlockState state, String propertyName) {
        for (Property<?> property : state.m_61147_()) {
            if (!(property instanceof BooleanProperty booleanProperty) || !property.m_61708_().equals(propertyName)) {
                continue;
            }

            if (state.m_61143_(booleanProperty)) {
                return false;
            }

            level.m_7731_(targetPos, state.m_61124_(booleanProperty, true), 10);
            return true;
        }
        return false;
    }

    private static boolean hasBooleanProperty(BlockState state, String propertyName) {
        for (Property<?> property : state.m_61147_()) {
            if (property instanceof BooleanProperty && property.m_61708_().equals(propertyName)) {
                return true;
            }
        }
        return false;
    }

    private static BlockPos normalizeTargetPos(BlockPos targetPos, BlockState state) {
        // Only a double-block half property equal to UPPER moves the position down one block.
        if (state.m_61138_(BlockStateProperties.f_61401_)
            && state.m_61143_(BlockStateProperties.f_61401_) == DoubleBlockHalf.UPPER) {
            return targetPos.m_7495_();
        }
        return targetPos;
    }

    /**
     * Runs after every handled case. It touches the target and each of its six neighbours, each
     * with the block currently at that spot, so surrounding blocks can react to the change.
     */
    private static void notifyTargetArea(ServerLevel level, BlockPos targetPos) {
        BlockState state = level.m_8055_(targetPos);
        level.m_46672_(targetPos, state.m_60734_());
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = targetPos.m_121945_(direction);
            BlockState neighborState = level.m_8055_(neighborPos);
            level.m_46672_(neighborPos, neighborState.m_60734_());
        }
    }

}
