package com.soldemex.poppyplaytimeprojectreawakening.client;

import com.soldemex.poppyplaytimeprojectreawakening.client.render.GrabpackFirstPersonRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.item.GrabpackItem;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "poppyplaytimenew", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GrabpackClientController {
    /**
     * Shared per-side state for the one local player on this client.
     */
    private static final SideState LEFT = new SideState(false);
    private static final SideState RIGHT = new SideState(true);

    private record WrapAnchorCandidate(BlockPos blockPos, Direction face, Vec3 point, Vec3 normal, Vec3 tangent) {
    }
    private record ViewBasis(Vec3 look, Vec3 right, Vec3 up) {
    }

    /**
     * Builds anchor points on the hit face of the box nearest the hit: corners, center, edge
     * midpoints and four points between center and corners. Each one is pushed out from the face
     * and away from the face center.
     */
    private static List<WrapAnchorCandidate> collectFaceCornerCandidates(Level level, BlockHitResult hit, Vec3 endpoint) {
        BlockPos blockPos = hit.m_82425_();
        Direction face = hit.m_82434_();
        Vec3 normal = Vec3.m_82528_(face.m_122436_());
        BlockState state = level.m_8055_(blockPos);
        VoxelShape shape = state.m_60812_(level, blockPos);
        // An empty collision shape is treated as the full unit cube, so get(0) below has a box in
        // that case.
        List<AABB> boxes = shape.m_83281_() ? List.of(new AABB(0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D)) : shape.m_83299_();
        Vec3 localHit = hit.m_82450_().m_82492_(blockPos.m_123341_(), blockPos.m_123342_(), blockPos.m_123343_());
        AABB bestBox = boxes.get(0);
        double bestDistance = Double.POSITIVE_INFINITY;
        for (AABB box : boxes) {
            // Per-axis distance from the hit to the box, 0 when the hit is inside on that axis.
            // Squared distances are compared, so no square root is needed.
            double dx = Math.max(Math.max(box.f_82288_ - localHit.f_82479_, 0.0D), localHit.f_82479_ - box.f_82291_);
            double dy = Math.max(Math.max(box.f_82289_ - localHit.f_82480_, 0.0D), localHit.f_82480_ - box.f_82292_);
            double dz = Math.max(Math.max(box.f_82290_ - localHit.f_82481_, 0.0D), localHit.f_82481_ - box.f_82293_);
            double distance = dx * dx + dy * dy + dz * dz;
            if (distance < bestDistance) {
                bestDistance = distance;
                bestBox = box;
            }
        }
        Vec3 faceCenterLocal = switch (face) {
            case DOWN  -> new Vec3((bestBox.f_82288_ + bestBox.f_82291_) * 0.5D, bestBox.f_82289_, (bestBox.f_82290_ + bestBox.f_82293_) * 0.5D);
            case UP    -> new Vec3((bestBox.f_82288_ + bestBox.f_82291_) * 0.5D, bestBox.f_82292_, (bestBox.f_82290_ + bestBox.f_82293_) * 0.5D);
            case NORTH -> new Vec3((bestBox.f_82288_ + bestBox.f_82291_) * 0.5D, (bestBox.f_82289_ + bestBox.f_82292_) * 0.5D, bestBox.f_82290_);
            case SOUTH -> new Vec3((bestBox.f_82288_ + bestBox.f_82291_) * 0.5D, (bestBox.f_82289_ + bestBox.f_82292_) * 0.5D, bestBox.f_82293_);
            case WEST  -> new Vec3(bestBox.f_82288_, (bestBox.f_82289_ + bestBox.f_82292_) * 0.5D, (bestBox.f_82290_ + bestBox.f_82293_) * 0.5D);
            case EAST  -> new Vec3(bestBox.f_82291_, (bestBox.f_82289_ + bestBox.f_82292_) * 0.5D, (bestBox.f_82290_ + bestBox.f_82293_) * 0.5D);
        };
        List<Vec3> faceCorners = switch (face) {
            case DOWN, UP -> List.of(
                new Vec3(bestBox.f_82288_, face == Direction.DOWN ? bestBox.f_82289_ : bestBox.f_82292_, bestBox.f_82290_),
                new Vec3(bestBox.f_82288_, face == Direction.DOWN ? bestBox.f_82289_ : bestBox.f_82292_, bestBox.f_82293_),
                new Vec3(bestBox.f_82291_, face == Direction.DOWN ? bestBox.f_82289_ : bestBox.f_82292_, bestBox.f_82290_),
                new Vec3(bestBox.f_82291_, face == Direction.DOWN ? bestBox.f_82289_ : bestBox.f_82292_, bestBox.f_82293_)
            );
            case NORTH, SOUTH -> List.of(
                new Vec3(bestBox.f_82288_, bestBox.f_82289_, face == Direction.NORTH ? bestBox.f_82290_ : bestBox.f_82293_),
                new Vec3(bestBox.f_82288_, bestBox.f_82292_, face == Direction.NORTH ? bestBox.f_82290_ : bestBox.f_82293_),
                new Vec3(bestBox.f_82291_, bestBox.f_82289_, face == Direction.NORTH ? bestBox.f_82290_ : bestBox.f_82293_),
                new Vec3(bestBox.f_82291_, bestBox.f_82292_, face == Direction.NORTH ? bestBox.f_82290_ : bestBox.f_82293_)
            );
            case WEST, EAST -> List.of(
                new Vec3(face == Direction.WEST ? bestBox.f_82288_ : bestBox.f_82291_, bestBox.f_82289_, bestBox.f_82290_),
                new Vec3(face == Direction.WEST ? bestBox.f_82288_ : bestBox.f_82291_, bestBox.f_82289_, bestBox.f_82293_),
                new Vec3(face == Direction.WEST ? bestBox.f_82288_ : bestBox.f_82291_, bestBox.f_82292_, bestBox.f_82290_),
                new Vec3(face == Direction.WEST ? bestBox.f_82288_ : bestBox.f_82291_, bestBox.f_82292_, bestBox.f_82293_)
            );
        };
        List<Vec3> faceEdgeMidpoints = switch (face) {
            case DOWN, UP -> List.of(
                new Vec3(bestBox.f_82288_, face == Direction.DOWN ? bestBox.f_82289_ : bestBox.f_82292_, (bestBox.f_82290_ + bestBox.f_82293_) * 0.5D),
                new Vec3(bestBox.f_82291_, face == Direction.DOWN ? bestBox.f_82289_ : bestBox.f_82292_, (bestBox.f_82290_ + bestBox.f_82293_) * 0.5D),
                new Vec3((bestBox.f_82288_ + bestBox.f_82291_) * 0.5D, face == Direction.DOWN ? bestBox.f_82289_ : bestBox.f_82292_, bestBox.f_82290_),
                new Vec3((bestBox.f_82288_ + bestBox.f_82291_) * 0.5D, face == Direction.DOWN ? bestBox.f_82289_ : bestBox.f_82292_, bestBox.f_82293_)
            );
            case NORTH, SOUTH -> List.of(
                new Vec3(bestBox.f_82288_, (bestBox.f_82289_ + bestBox.f_82292_) * 0.5D, face == Direction.NORTH ? bestBox.f_82290_ : bestBox.f_82293_),
                new Vec3(bestBox.f_82291_, (bestBox.f_82289_ + bestBox.f_82292_) * 0.5D, face == Direction.NORTH ? bestBox.f_82290_ : bestBox.f_82293_),
                new Vec3((bestBox.f_82288_ + bestBox.f_82291_) * 0.5D, bestBox.f_82289_, face == Direction.NORTH ? bestBox.f_82290_ : bestBox.f_82293_),
                new Vec3((bestBox.f_82288_ + bestBox.f_82291_) * 0.5D, bestBox.f_82292_, face == Direction.NORTH ? bestBox.f_82290_ : bestBox.f_82293_)
            );
            case WEST, EAST -> List.of(
                new Vec3(face == Direction.WEST ? bestBox.f_82288_ : bestBox.f_82291_, (bestBox.f_82289_ + bestBox.f_82292_) * 0.5D, bestBox.f_82290_),
                new Vec3(face == Direction.WEST ? bestBox.f_82288_ : bestBox.f_82291_, (bestBox.f_82289_ + bestBox.f_82292_) * 0.5D, bestBox.f_82293_),
                new Vec3(face == Direction.WEST ? bestBox.f_82288_ : bestBox.f_82291_, bestBox.f_82289_, (bestBox.f_82290_ + bestBox.f_82293_) * 0.5D),
                new Vec3(face == Direction.WEST ? bestBox.f_82288_ : bestBox.f_82291_, bestBox.f_82292_, (bestBox.f_82290_ + bestBox.f_82293_) * 0.5D)
            );
        };
        // The endpoint direction projected onto the face plane. The center sample has no direction
        // of its own and uses this instead.
        Vec3 fallbackTangent = endpoint.m_82546_(hit.m_82450_()).m_82546_(normal.m_82490_(endpoint.m_82546_(hit.m_82450_()).m_82526_(normal)));
        List<Vec3> faceSamples = new ArrayList<>(faceCorners);
        addDistinctFaceSample(faceSamples, faceCenterLocal);
        for (Vec3 edgeMidpoint : faceEdgeMidpoints) {
            addDistinctFaceSample(faceSamples, edgeMidpoint);
        }
        for (Vec3 corner : faceCorners) {
            // Extra samples 45% of the way from the center toward each corner.
            addDistinctFaceSample(faceSamples, faceCenterLocal.m_165921_(corner, 0.45D));
        }
        List<WrapAnchorCandidate> candidates = new ArrayList<>();
        for (Vec3 cornerLocal : faceSamples) {
            Vec3 tangent = cornerLocal.m_82546_(faceCenterLocal);
            if (tangent.m_82556_() < 1.0E-6D) {
                tangent = fallbackTangent;
            }
            // Removing the normal part keeps the tangent in the face plane. If nothing is left,
            // the sample is skipped.
            tangent = tangent.m_82546_(normal.m_82490_(tangent.m_82526_(normal)));
            if (tangent.m_82556_() < 1.0E-6D) {
                continue;
            }
            tangent = tangent.m_82541_();
            Vec3 cornerWorld = cornerLocal.m_82520_(blockPos.m_123341_(), blockPos.m_123342_(), blockPos.m_123343_());
            // For a full cube's UP face, corner (0,1,0) has tangent (-0.707,0,-0.707), so the
            // point is about (-0.113,1.13,-0.113) relative to the block. That is just outside the
            // corner.
            Vec3 point = cornerWorld.m_82549_(normal.m_82490_(0.13D)).m_82549_(tangent.m_82490_(0.16D));
            candidates.add(new WrapAnchorCandidate(blockPos.m_7949_(), face, point, normal, tangent));
        }
        return candidates;
    }

    private static void addDistinctFaceSample(List<Vec3> samples, Vec3 candidate) {
        for (Vec3 existing : samples) {
            // Samples closer than 0.001 blocks count as duplicates. This happens on thin boxes
            // where corners and midpoints coincide.
            if (existing.m_82557_(candidate) < 1.0E-6D) {
                return;
            }
        }
        samples.add(candidate);
    }



    /**
     * Only interior points are produced: start, each bend and end are never added, so callers must
     * place them themselves.
     */
    private static List<Vec3> densify(Vec3 start, List<Vec3> bends, Vec3 end, double step) {
        List<Vec3> result = new ArrayList<>();
        Vec3 previous = start;
        for (Vec3 bend : bends) {
            appendInterpolated(result, previous, bend, step);
            previous = bend;
        }
        appendInterpolated(result, previous, end, step);
        return result;
    }

    private static void appendInterpolated(List<Vec3> out, Vec3 from, Vec3 to, double step) {
        double distance = from.m_82554_(to);
        // At least one piece, so a span shorter than step adds nothing. For example, distance 3
        // with step 1 gives 3 pieces and adds points at 1/3 and 2/3.
        int pieces = Math.max(1, Mth.m_14165_(distance / step));
        for (int i = 1; i < pieces; i++) {
            out.add(from.m_165921_(to, i / (double) pieces));
        }
    }

    private static double distanceToSegmentSqr(Vec3 point, Vec3 start, Vec3 end) {
        Vec3 segment = end.m_82546_(start);
        double segmentLengthSqr = segment.m_82556_();
        // A segment this short is treated as its start point, which avoids dividing by nearly
        // zero.
        if (segmentLengthSqr <= 1.0E-6D) {
            return point.m_82557_(start);
        }
        // Clamping to [0,1] measures to the nearest endpoint when the projection falls outside the
        // segment.
        double t = Mth.m_14008_((point.m_82546_(start).m_82526_(segment)) / segmentLengthSqr, 0.0D, 1.0D);
        return point.m_82557_(start.m_82549_(segment.m_82490_(t)));
    }

    private static List<Vec3> simplifyCablePath(List<Vec3> points) {
        // Paths of two or fewer points come back as the same list, not a new one.
        if (points.size() <= 2) {
            return points;
        }

        List<Vec3> simplified = new ArrayList<>();
        Vec3 previousKept = null;
        for (int i = 0; i < points.size(); i++) {
            Vec3 current = points.get(i);
            // Points within 0.01 blocks of the last kept point are dropped. This can also drop the
            // final point.
            if (previousKept != null && current.m_82557_(previousKept) < 1.0E-4D) {
                continue;
            }
            if (!simplified.isEmpty() && i < points.size() - 1) {
                Vec3 last = simplified.get(simplified.size() - 1);
                Vec3 next = points.get(i + 1);
                Vec3 incoming = current.m_82546_(last);
                Vec3 outgoing = next.m_82546_(current);
                if (incoming.m_82556_() > 1.0E-6D && outgoing.m_82556_() > 1.0E-6D) {
                    double dot = incoming.m_82541_().m_82526_(outgoing.m_82541_());
                    // A dot above 0.99995 means a turn of under about 0.57 degrees, so the point
                    // lies almost on a straight line and is skipped. The first and last points
                    // never take this test.
                    if (dot > 0.99995D) {
                        continue;
                    }
                }
            }
            simplified.add(current);
            previousKept = current;
        }
        return simplified;
    }

    private static boolean shouldRecalculateWraps(LocalPlayer player, SideState side, Vec3 origin, Vec3 endpoint) {
        // Recalculate when no check has happened yet, when the tick counter has gone backwards, or
        // when 5 or more ticks have passed since the last recalculation.
        if (side.lastWrapCheckTick < 0 || player.f_19797_ < side.lastWrapCheckTick || player.f_19797_ - side.lastWrapCheckTick >= 5) {
            return true;
        }

        double originDeltaSqr = side.lastWrapOrigin.m_82557_(origin);
        double endpointDeltaSqr = side.lastWrapEndpoint.m_82557_(endpoint);
        // Both squared limits are in blocks squared: 0.01 means within 0.1 blocks and 0.05 is
        // about 0.22 blocks.
        if (originDeltaSqr <= 0.01D && endpointDeltaSqr <= 0.01D) {
            return false;
        }
        if (originDeltaSqr >= 0.05D || endpointDeltaSqr >= 0.05D) {
            return true;
        }

        // With a modulus of 1 this is true on every tick, so movement between the two thresholds
        // always recalculates.
        return ((player.f_19797_ + (side.rightSide ? 1 : 0)) % 1) == 0;
    }

    private static void refreshWrapsIfNeeded(LocalPlayer player, SideState side, Vec3 origin, Vec3 endpoint) {
        if (!shouldRecalculateWraps(player, side, origin, endpoint)) {
            return;
        }

        updateCableWraps(player.m_9236_(), side, origin, endpoint);
        // The last-check values change only when a recalculation runs, so the 5-tick and distance
        // limits are measured from that run.
        side.lastWrapOrigin = origin;
        side.lastWrapEndpoint = endpoint;
        side.lastWrapCheckTick = player.f_19797_;
        side.cachedOrigin = origin;
        side.cachedEndpoint = endpoint;
    }

    private static int computeBlockRetractDelayTicks(Vec3 origin, Vec3 endpoint) {
        // Both points are ignored; the delay is always 16 ticks.
        return 16;
    }

    private static void tickJumpPadAutoRetract(LocalPlayer player) {
        if ((!LEFT.active && !RIGHT.active) || !canUsePurpleJumpPad(player) || !isTouchingJumpPad(player)) {
            return;
        }

        // Auto-retract only fires while moving upward faster than 0.28, meaning the pad has
        // already launched the player.
        if (player.m_20184_().f_82480_ <= 0.28D) {
            return;
        }

        if (shouldAutoRetractForJumpPad(LEFT)) {
            startRetract(player, LEFT);
        }
        if (shouldAutoRetractForJumpPad(RIGHT)) {
            startRetract(player, RIGHT);
        }
    }

    private static boolean shouldAutoRetractForJumpPad(SideState side) {
        // Only sides holding something and not already launching or retracting qualify, so
        // startRetract is not called twice.
        return side.active && !side.launching && !side.retracting
            && (side.holdingItem || side.holdingLever || side.holdingHandle || side.holdingSurface || side.holdingPowerSocket || side.holdingPuzzleTower);
    }

    private static boolean isTouchingJumpPad(LocalPlayer player) {
        // Grown by 0.04 and moved down by 0.18 so a pad just under the feet counts as touching.
        AABB bounds = player.m_20191_().m_82400_(0.04D).m_82386_(0.0D, -0.18D, 0.0D);
        BlockPos min = BlockPos.m_274561_(bounds.f_82288_, bounds.f_82289_, bounds.f_82290_);
        BlockPos max = BlockPos.m_274561_(bounds.f_82291_, bounds.f_82292_, bounds.f_82293_);

        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            BlockState state = player.m_9236_().m_8055_(pos);
            if (!state.m_60713_(ModBlocks.PURPLE_JUMP_PAD.get())) {
                continue;
            }

            VoxelShape shape = state.m_60812_(player.m_9236_(), pos);
            // A pad with an empty collision shape counts as touched whenever its position is
            // inside the scanned range.
            if (shape.m_83281_() || shape.m_83215_().m_82338_(pos).m_82381_(bounds)) {
                return true;
            }
        }

        return false;
    }

    private static boolean canUsePurpleJumpPad(LocalPlayer player) {
        return player != null
            && hasEquippedGrabpack(player)
            && GrabpackData.getRightModule(player.m_6844_(EquipmentSlot.CHEST)).orElse(null) == GrabpackModuleColor.PURPLE;
    }

    private static Vec3 launcherOrigin(Player player, boolean rightSide, float partialTick) {
        if (player instanceof LocalPlayer localPlayer && GrabpackFirstPersonRenderer.shouldUseFirstPersonCableOrigin(localPlayer)) {
            return GrabpackFirstPersonRenderer.getFirstPersonCableOrigin(localPlayer, rightSide, partialTick);
        }

        Vec3 eye = player.m_20299_(partialTick);
        ViewBasis basis = computeViewBasis(player, partialTick);
        // Fallback origin: 0.27 to the side, 0.36 down and 1.05 forward from the eye.
        double sideOffset = rightSide ? 0.27D : -0.27D;
        return eye.m_82549_(basis.right().m_82490_(sideOffset))
            .m_82549_(basis.up().m_82490_(-0.36D))
            .m_82549_(basis.look().m_82490_(1.05D));
    }

    private static Vec3 computeLaunchArcVector(LocalPlayer player, boolean rightSide, Vec3 look) {
        ViewBasis basis = computeViewBasis(player, 1.0F);
        double sideBias = rightSide ? 0.18D : -0.18D;
        Vec3 arc = basis.up()
            .m_82549_(basis.right().m_82490_(sideBias))
            .m_82549_(new Vec3(0.0D, 0.4D, 0.0D))
            .m_82549_(look.m_82541_().m_82490_(-0.08D));
        // Falls back to straight up if the sum cancels out, so the result is always a unit vector.
        return arc.m_82556_() > 1.0E-6D ? arc.m_82541_() : new Vec3(0.0D, 1.0D, 0.0D);
    }

    private static Vec3 computeLaunchTrajectoryOffset(
        Vec3 endpoint,
        Vec3 launchStartOrigin,
        Vec3 launchTargetEndpoint,
        Vec3 launchArcVector
    ) {
        if (!isFinite(endpoint) || !isFinite(launchStartOrigin) || !isFinite(launchTargetEndpoint) || !isFinite(launchArcVector)) {
            return Vec3.f_82478_;
        }
        double totalDistance = launchStartOrigin.m_82554_(launchTargetEndpoint);
        if (totalDistance <= 1.0E-5D) {
            return Vec3.f_82478_;
        }
        // Progress is the straight-line distance from the start divided by the total, clamped to
        // [0,1].
        double progress = Mth.m_14008_(launchStartOrigin.m_82554_(endpoint) / totalDistance, 0.0D, 1.0D);
        // The sine is 0 at both ends and 1 halfway, so the arc starts and ends on the straight
        // line.
        double phase = Math.sin(progress * Math.PI);
        if (phase <= 1.0E-5D) {
            return Vec3.f_82478_;
        }
        // For example, a 20-block launch peaks at 0.18 + 0.36 = 0.54. The 0.95 cap is reached at
        // about 42.8 blocks.
        double amplitude = Math.min(0.95D, 0.18D + totalDistance * 0.018D);
        return launchArcVector.m_82541_().m_82490_(amplitude * phase);
    }

    private static boolean isFinite(Vec3 value) {
        return Double.isFinite(value.f_82479_) && Double.isFinite(value.f_82480_) && Double.isFinite(value.f_82481_);
    }

    private static boolean hasEquippedGrabpack(LocalPlayer player) {
        return GrabpackData.isGrabpack(player.m_6844_(EquipmentSlot.CHEST));
    }

    private static boolean hasStandaloneGlowby(LocalPlayer player) {
        return player != null
            && (player.m_21205_().m_150930_(ModItems.GLOWBY.get())
            || player.m_21206_().m_150930_(ModItems.GLOWBY.get()));
    }

    private static boolean canUseRightLight(LocalPlayer player) {
        if (player == null) {
            return false;
        }
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        if (GrabpackData.isGrabpack(chest)) {
            // While a grabpack is worn, a held glowby does not count for this light. The
            // blacklight check below accepts it either way.
            return GrabpackItem.hasBuiltInFlashlight(chest) || GrabpackData.hasGlowbyModule(chest);
        }
        return hasStandaloneGlowby(player);
    }

    private static boolean canUseBlacklight(LocalPlayer player) {
        if (player == null) {
            return false;
        }
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        return (GrabpackData.isGrabpack(chest) && GrabpackData.hasGlowbyModule(chest)) || hasStandaloneGlowby(player);
    }

    private static float maxCableLengthFor(LocalPlayer player) {
        if (player == null) {
            // With no player, the non-legacy length of 60 is used.
            return 60.0F;
        }
        return maxCableLengthFor(player.m_6844_(EquipmentSlot.CHEST));
    }

    private static float maxCableLengthFor(ItemStack stack) {
        return GrabpackItem.usesLegacyPerformance(stack) ? 44.0F : 60.0F;
    }

    private static boolean hasCreativeGrabpack(LocalPlayer player) {
        return player != null && GrabpackItem.hasCreativePowers(player.m_6844_(EquipmentSlot.CHEST));
    }
}
