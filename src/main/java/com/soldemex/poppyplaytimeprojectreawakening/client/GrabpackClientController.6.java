package com.soldemex.poppyplaytimeprojectreawakening.client;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

/** Client-side grabpack controller, including cable wrapping and cable rendering. */
@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class GrabpackClientController {

    /**
     * Winding is fixed when the anchor is chosen, from the legs at that time, and is passed to the
     * pruner.
     */
    private record WrapAnchor(BlockPos blockPos, Direction face, Vec3 point, Vec3 normal, Vec3 tangent, Vec3 winding) {
    }

    /**
     * A candidate has no winding, because winding depends on the segment the candidate is chosen
     * for.
     */
    private record WrapAnchorCandidate(BlockPos blockPos, Direction face, Vec3 point, Vec3 normal, Vec3 tangent) {
    }

    /**
     * Each pass either removes one redundant anchor or inserts one, then starts over on the new
     * list. Anchors stay ordered from origin to endpoint. The loop ends after a pass with no
     * change, or after at most 161 passes. A non-finite end drops every anchor, because no segment
     * can be tested.
     */
    private static void updateCableWraps(Level level, SideState side, Vec3 origin, Vec3 endpoint) {
        if (!isFinite(origin) || !isFinite(endpoint)) {
            clearWrapAnchors(side);
            return;
        }

        int guard = 0;
        boolean changed;
        do {
            changed = false;

            // Pruning runs before insertion. A removal goes straight to the loop test, so it
            // counts as a pass, and the next pass rebuilds the segment list.
            if (cleanupRedundantWrapAnchors(level, side, origin, endpoint)) {
                changed = true;
                continue;
            }

            // Segment i runs from anchor i-1 to anchor i. So the previous anchor is at index i-1,
            // the next is at index i, and inserting at i puts the new anchor between them.
            List<Vec3> segmentPoints = new ArrayList<>();
            segmentPoints.add(origin);
            for (WrapAnchor anchor : side.wrapAnchors) {
                segmentPoints.add(anchor.point());
            }
            segmentPoints.add(endpoint);

            // Insert at most one new anchor per pass, on the first obstructed segment.
            for (int segmentIndex = 0; segmentIndex < segmentPoints.size() - 1
                    && side.wrapAnchors.size() < 192; segmentIndex++) {
                Vec3 segmentStart = segmentPoints.get(segmentIndex);
                Vec3 segmentEnd = segmentPoints.get(segmentIndex + 1);
                if (segmentStart.m_82557_(segmentEnd) < 1.0e-6) {
                    continue;
                }

                BlockHitResult hit = clipCable(level, segmentStart, segmentEnd);
                // A hit within the 0.0016 tolerance of the segment end counts as reaching it,
                // because ends often sit on a block surface.
                if (hit.m_6662_() != HitResult.Type.BLOCK
                        || hit.m_82450_().m_82557_(segmentEnd) < 0.0016) {
                    continue;
                }

                WrapAnchor previousAnchor = segmentIndex > 0 ? side.wrapAnchors.get(segmentIndex - 1) : null;
                WrapAnchor anchor = selectWrapAnchor(level, segmentStart, segmentEnd, hit, previousAnchor);
                if (anchor == null) {
                    continue;
                }

                WrapAnchor nextAnchor = segmentIndex < side.wrapAnchors.size()
                        ? side.wrapAnchors.get(segmentIndex)
                        : null;
                boolean duplicatesPrevious = previousAnchor != null
                        && previousAnchor.blockPos().equals(anchor.blockPos())
                        && previousAnchor.face() == anchor.face()
                        && previousAnchor.point().m_82557_(anchor.point()) < 0.0004;
                boolean duplicatesNext = nextAnchor != null
                        && nextAnchor.blockPos().equals(anchor.blockPos())
                        && nextAnchor.face() == anchor.face()
                        && nextAnchor.point().m_82557_(anchor.point()) < 0.0004;
                if (duplicatesPrevious || duplicatesNext) {
                    continue;
                }

                if (!shouldAcceptWrapAnchor(level, side, segmentIndex, segmentStart, segmentEnd, anchor,
                        previousAnchor, nextAnchor)) {
                    continue;
                }
                addWrapAnchor(side, segmentIndex, anchor);
                changed = true;
                // Stop after one insertion, because every later segment index has shifted.
                break;
            }
        } while (changed && guard++ < 160);
    }

    /**
     * Removes at most one anchor and reports whether it did. A negative index from the pruner
     * means nothing can be removed.
     */
    private static boolean cleanupRedundantWrapAnchors(Level level, SideState side, Vec3 origin, Vec3 endpoint) {
        int index = CablePathPruner.removableBend(
                side.wrapAnchors.size(), i -> side.wrapAnchors.get(i).point(), origin, endpoint,
                i -> side.wrapAnchors.get(i).winding(),
                i -> level.m_8055_(side.wrapAnchors.get(i).blockPos()).m_60812_(
                        level, side.wrapAnchors.get(i).blockPos()).m_83281_(),
                (from, to) -> isCableSegmentReusable(level, from, to));
        if (index >= 0) {
            removeWrapAnchor(side, index);
            return true;
        }
        return false;
    }

    private static boolean shouldAcceptWrapAnchor(Level level, SideState side, int insertIndex, Vec3 segmentStart,
                                                  Vec3 segmentEnd, WrapAnchor anchor, WrapAnchor previousAnchor,
                                                  WrapAnchor nextAnchor) {
        double startDistance = segmentStart.m_82554_(anchor.point());
        double endDistance = anchor.point().m_82554_(segmentEnd);
        // Anchors this close to either segment end would leave a leg too short to matter.
        if (startDistance < 0.12 || endDistance < 0.12) {
            return false;
        }

        // At most 8 anchors may share one block.
        if (countWrapsOnBlock(side.wrapAnchors, anchor.blockPos()) >= 8) {
            return false;
        }

        // Reject bends that are almost straight.
        Vec3 incoming = anchor.point().m_82546_(segmentStart);
        Vec3 outgoing = segmentEnd.m_82546_(anchor.point());
        if (incoming.m_82556_() > 1.0e-6 && outgoing.m_82556_() > 1.0e-6) {
            double dot = incoming.m_82541_().m_82526_(outgoing.m_82541_());
            // A dot above 0.9976 means a bend of under about 4 degrees, which adds an anchor
            // without visibly changing the path.
            if (dot > 0.9976) {
                return false;
            }
        }

        // Tangents within about 10 degrees on the same block mean the same edge, so the anchor
        // would stack on it.
        if (previousAnchor != null && previousAnchor.blockPos().equals(anchor.blockPos())
                && previousAnchor.tangent().m_82526_(anchor.tangent()) > 0.985) {
            return false;
        }

        if (nextAnchor != null && nextAnchor.blockPos().equals(anchor.blockPos())
                && nextAnchor.tangent().m_82526_(anchor.tangent()) > 0.985) {
            return false;
        }

        // Unlike the duplicate check in the update loop, this one ignores block and face and
        // rejects any anchor nearly on top of a neighbour.
        if (insertIndex > 0
                && side.wrapAnchors.get(insertIndex - 1).point().m_82557_(anchor.point()) < 0.0004) {
            return false;
        }
        if (insertIndex < side.wrapAnchors.size()
                && side.wrapAnchors.get(insertIndex).point().m_82557_(anchor.point()) < 0.0004) {
            return false;
        }

        // The first leg may end on the anchor's own block, so a hit within 0.0025 of the anchor
        // point is allowed.
        BlockHitResult firstLeg = clipCable(level, segmentStart, anchor.point());
        if (firstLeg.m_6662_() == HitResult.Type.BLOCK
                && firstLeg.m_82450_().m_82557_(anchor.point()) > 0.0025) {
            return false;
        }

        // Only a block at the anchor's own position rejects the second leg, since the cable would
        // then pass through it. A hit on any other block is left for a later pass to wrap.
        BlockHitResult secondLeg = clipCable(level, anchor.point(), segmentEnd);
        if (secondLeg.m_6662_() == HitResult.Type.BLOCK
                && secondLeg.m_82450_().m_82557_(segmentEnd) > 0.0016
                && secondLeg.m_82425_().equals(anchor.blockPos())) {
            return false;
        }

        return true;
    }

    private static int countWrapsOnBlock(List<WrapAnchor> anchors, BlockPos blockPos) {
        int count = 0;
        for (WrapAnchor anchor : anchors) {
            if (anchor.blockPos().equals(blockPos)) {
                count++;
            }
        }
        return count;
    }

    private static List<Vec3> buildRenderCablePoints(Vec3 origin, SideState side, Vec3 endpoint) {
        List<Vec3> rawPoints = buildCableRenderControlPoints(origin, side, endpoint);
        // While launching or retracting with no anchors, the cable is drawn straight, with no sag
        // or sway.
        if ((side.launching || side.retracting) && side.wrapAnchors.isEmpty()) {
            return simplifyCablePath(rawPoints);
        }

        List<Vec3> renderPoints = new ArrayList<>();
        renderPoints.add(rawPoints.get(0));

        // Spread the extra visual length over the segments in proportion to their length.
        double rawLength = computePointPathLength(rawPoints);
        // Example: a raw length of 4.0 and a visual length of 4.02 give 0.02 of slack. Segments of
        // 1.0 and 3.0 then get 0.005 and 0.015.
        double availableSlack = Math.max(0.0, side.visualCableLength - rawLength);
        for (int i = 0; i < rawPoints.size() - 1; i++) {
            Vec3 from = rawPoints.get(i);
            Vec3 to = rawPoints.get(i + 1);
            double segmentDistance = from.m_82554_(to);
            double segmentSlack = rawLength > 1.0e-6 ? availableSlack * (segmentDistance / rawLength) : 0.0;
            appendPhysicalCableSegment(renderPoints, from, to, segmentSlack, side.cableSway, side.retracting);
            renderPoints.add(to);
        }

        return simplifyCablePath(renderPoints);
    }

    private static List<Vec3> buildCableRenderControlPoints(Vec3 origin, SideState side, Vec3 endpoint) {
        List<Vec3> rawPoints = new ArrayList<>();
        rawPoints.add(origin);
        for (WrapAnchor anchor : side.wrapAnchors) {
            rawPoints.add(anchor.point());
        }
        rawPoints.add(endpoint);
        return rawPoints;
    }

    private static void tickCableVisualState(LocalPlayer player, SideState side, Vec3 origin) {
        if (!side.active || !isFinite(origin) || !isFinite(side.endpoint)) {
            side.visualCableLength = 0.0;
            side.cableSway = Vec3.f_82478_;
            side.previousOrigin = origin;
            return;
        }

        double pathLength = computeCablePathLength(side, origin, side.endpoint);
        if (pathLength <= 1.0e-6) {
            side.visualCableLength = pathLength;
            side.cableSway = Vec3.f_82478_;
            side.previousOrigin = origin;
            return;
        }

        if ((side.launching || side.retracting) && side.wrapAnchors.isEmpty()) {
            side.visualCableLength = pathLength;
            side.cableSway = Vec3.f_82478_;
            side.previousOrigin = origin;
            return;
        }

        // The blend is 0 at a path length of 0.9 and 1 at 2.4. For example, 1.65 gives 0.5.
        double shortCableBlend = Mth.m_14008_((pathLength - 0.9) / 1.5, 0.0, 1.0);
        Vec3 cableVector = side.endpoint.m_82546_(origin);
        Vec3 cableDirection = cableVector.m_82556_() > 1.0e-6 ? cableVector.m_82541_() : Vec3.f_82478_;
        Vec3 endpointVelocity = side.endpoint.m_82546_(side.prevEndpoint);
        Vec3 originVelocity = side.previousOrigin.m_82556_() > 1.0e-6 ? origin.m_82546_(side.previousOrigin) : Vec3.f_82478_;
        Vec3 swayImpulse = endpointVelocity
                .m_82546_(cableDirection.m_82490_(endpointVelocity.m_82526_(cableDirection)))
                .m_82549_(originVelocity.m_82490_(0.55))
                .m_82549_(player.m_20184_().m_82490_(side.retracting ? 0.12 : 0.2));

        double swayResponseFactor = 0.0 + (1.0 * shortCableBlend);
        double swayDamping = 0.18 + 0.30 * shortCableBlend;
        side.cableSway = side.cableSway.m_82490_(swayDamping)
                .m_82549_(swayImpulse.m_82490_(0.034 * swayResponseFactor));
        if (side.holdingHandle || side.holdingSurface) {
            side.cableSway = Vec3.f_82478_;
        }
        // Anchorless cables under 2.4, where the blend reaches full strength, never sway. The same
        // test zeroes their slack below.
        if (side.wrapAnchors.isEmpty() && pathLength < 2.4) {
            side.cableSway = Vec3.f_82478_;
        } else if (pathLength < 0.9) {
            side.cableSway = side.cableSway.m_82490_(0.35);
        }

        double desiredSlack = 0.0;
        if (side.launching) {
            double launchSlack = Math.min(0.026, endpointVelocity.m_82553_() * 0.05 + 0.015);
            desiredSlack += launchSlack * (0.04 + (0.96) * shortCableBlend);
        } else if (side.retracting) {
            desiredSlack += 0.004;
        } else if (side.holdingHandle) {
            Vec3 harnessPos = player.m_20182_().m_82520_(0.0, player.m_20206_() * 0.60, 0.0);
            desiredSlack += 0.006 + Math.min(0.015, Math.max(0.0, side.handleRopeLength - harnessPos.m_82554_(side.endpoint)) * 0.04);
        } else if (side.holdingSurface) {
            desiredSlack += side.magnetSurface ? 0.004 : 0.006;
        } else if (side.holdingItem || side.holdingLever || side.scanningScanner || side.holdingPowerSocket) {
            desiredSlack += 0.012;
        } else {
            desiredSlack += Math.min(0.026, player.m_20184_().m_165924_() * 0.03 + endpointVelocity.m_82553_() * 0.05);
        }

        if (side.wrapAnchors.isEmpty() && pathLength < 2.4) {
            desiredSlack = 0.0;
        }

        double targetLength = pathLength + Math.min(desiredSlack, 0.026);
        // Raising the length first means a shortening path never draws shorter than the real path.
        if (side.visualCableLength < pathLength) {
            side.visualCableLength = pathLength;
        }

        double smooth = side.retracting ? 0.58 : 0.42;
        side.visualCableLength = Mth.m_14139_(smooth, side.visualCableLength, targetLength);
        // Slack is capped at 0.026 both in targetLength and here, so the visual length stays
        // within pathLength and pathLength + 0.026.
        side.visualCableLength = Mth.m_14008_(side.visualCableLength, pathLength, pathLength + 0.026);
        side.previousOrigin = origin;
    }

    private static double computePointPathLength(List<Vec3> points) {
        double length = 0.0;
        for (int i = 0; i < points.size() - 1; i++) {
            length += points.get(i).m_82554_(points.get(i + 1));
        }
        return length;
    }

    private static double computeCablePathLength(Vec3 origin, List<WrapAnchor> anchors, Vec3 endpoint) {
        double length = 0.0;
        Vec3 previous = origin;
        for (WrapAnchor anchor : anchors) {
            length += previous.m_82554_(anchor.point());
            previous = anchor.point();
        }
        return length + previous.m_82554_(endpoint);
    }

    /**
     * The cache is valid only while wrapRevision matches and both ends are within 1.0e-8. Every
     * change to the anchor list must bump wrapRevision or reset cachedPathRevision.
     */
    private static double computeCablePathLength(SideState side, Vec3 origin, Vec3 endpoint) {
        if (side.cachedPathRevision == side.wrapRevision
                && side.cachedPathOrigin.m_82557_(origin) <= 1.0e-8
                && side.cachedPathEndpoint.m_82557_(endpoint) <= 1.0e-8) {
            return side.cachedPathLength;
        }

        double length = computeCablePathLength(origin, side.wrapAnchors, endpoint);
        side.cachedPathOrigin = origin;
        side.cachedPathEndpoint = endpoint;
        side.cachedPathLength = length;
        side.cachedPathRevision = side.wrapRevision;
        return length;
    }

    /**
     * The cache is invalidated even when the list is already empty.
     */
    private static void clearWrapAnchors(SideState side) {
        if (side.wrapAnchors.isEmpty()) {
            side.cachedPathRevision = -1;
            return;
        }
        side.wrapAnchors.clear();
        side.wrapRevision++;
        side.cachedPathRevision = -1;
    }

    private static void addWrapAnchor(SideState side, int index, WrapAnchor anchor) {
        side.wrapAnchors.add(index, anchor);
        side.wrapRevision++;
        side.cachedPathRevision = -1;
    }

    private static void removeWrapAnchor(SideState side, int index) {
        side.wrapAnchors.remove(index);
        side.wrapRevision++;
        side.cachedPathRevision = -1;
    }

    /**
     * Adds only the interior points. The caller adds both ends, so a segment that yields one piece
     * adds nothing.
     */
    private static void appendPhysicalCableSegment(List<Vec3> out, Vec3 from, Vec3 to, double slack, Vec3 sway, boolean retracting) {
        double distance = from.m_82554_(to);
        int pieces = Math.max(1, Mth.m_14165_(distance / 0.035));
        if (pieces <= 1 || distance <= 1.0e-6) {
            return;
        }

        Vec3 direction = to.m_82546_(from).m_82541_();
        Vec3 gravity = new Vec3(0.0, -1.0, 0.0);
        Vec3 sagAxis = gravity.m_82546_(direction.m_82490_(gravity.m_82526_(direction)));
        if (sagAxis.m_82556_() <= 1.0e-6) {
            // A vertical cable has no sideways gravity part, so the x axis is used instead.
            Vec3 fallbackAxis = new Vec3(1.0, 0.0, 0.0);
            sagAxis = fallbackAxis.m_82546_(direction.m_82490_(direction.f_82479_));
        }
        sagAxis = sagAxis.m_82556_() > 1.0e-6 ? sagAxis.m_82541_() : Vec3.f_82478_;

        Vec3 swayAxis = sway.m_82546_(direction.m_82490_(sway.m_82526_(direction)));
        double swayStrength = swayAxis.m_82553_();
        swayAxis = swayStrength > 1.0e-6 ? swayAxis.m_82490_(1.0 / swayStrength) : Vec3.f_82478_;
        // Sag is capped at 1.8% of the segment length, and sway at 2%.
        double sagAmount = Math.min(distance * 0.018, slack * (retracting ? 0.12 : 0.28));
        double swayAmount = Math.min(distance * 0.020, swayStrength * (retracting ? 0.030 : 0.060) + slack * 0.040);

        for (int i = 1; i < pieces; i++) {
            double t = (double) i / pieces;
            // The arch is 0 at both ends, so the bent points meet the fixed ends. Sag uses the
            // arch squared.
            double arch = Math.sin(Math.PI * t);
            Vec3 point = from.m_165921_(to, t);
            if (sagAxis.m_82556_() > 1.0e-6 && sagAmount > 1.0e-5) {
                point = point.m_82549_(sagAxis.m_82490_(sagAmount * arch * arch));
            }
            if (swayAxis.m_82556_() > 1.0e-6 && swayAmount > 1.0e-5) {
                // cos(2πt − π/2) equals sin(2πt). Multiplied by the arch, it bends one way in the
                // first half and the other way in the second.
                double swayProfile = Math.cos(Math.PI * 2.0 * t - (Math.PI / 2.0)) * arch;
                point = point.m_82549_(swayAxis.m_82490_(swayAmount * swayProfile));
            }
            out.add(point);
        }
    }

    /**
     * This uses the same 0.0016 end tolerance as the insertion loop, so a segment that loop treats
     * as clear is also reusable here.
     */
    private static boolean isCableSegmentReusable(Level level, Vec3 from, Vec3 to) {
        if (from.m_82557_(to) < 1.0e-6) {
            return true;
        }
        BlockHitResult hit = clipCable(level, from, to);
        return hit.m_6662_() != HitResult.Type.BLOCK
                || hit.m_82450_().m_82557_(to) < 0.0016;
    }

    private static BlockHitResult clipCable(Level level, Vec3 from, Vec3 to) {
        if (from.m_82557_(to) < 1.0e-6) {
            // Near-zero segments skip the ray and return a result built at `to`.
            return BlockHitResult.m_82426_(to, Direction.UP, BlockPos.m_274446_(to));
        }
        // Start slightly along the segment so the ray does not hit the block it leaves from.
        Vec3 direction = to.m_82546_(from).m_82541_();
        // The shift is 0.01, or a quarter of the segment if that is shorter, so the shifted start
        // never passes `to`.
        Vec3 shiftedFrom = from.m_82549_(direction.m_82490_(Math.min(0.01, from.m_82554_(to) * 0.25)));
        BlockHitResult ordinary = level.m_45547_(new ClipContext(shiftedFrom, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
        return TowerCableCollision.clip(level, shiftedFrom, to, ordinary);
    }

    /**
     * The lowest score wins. The 1000 penalty for a blocked first leg and the 180 penalty for
     * turning against the previous tangent outweigh every bonus, so such candidates win only when
     * nothing better exists.
     */
    private static WrapAnchor selectWrapAnchor(Level level, Vec3 segmentStart, Vec3 endpoint, BlockHitResult hit, WrapAnchor previousAnchor) {
        List<WrapAnchorCandidate> candidates = collectFaceCornerCandidates(level, hit, endpoint);
        if (candidates.isEmpty()) {
            return null;
        }

        Vec3 hitLocation = hit.m_82450_();
        Vec3 toEnd = endpoint.m_82546_(hitLocation);
        Vec3 previousTangent = previousAnchor == null ? Vec3.f_82478_ : previousAnchor.tangent();
        double bestScore = Double.POSITIVE_INFINITY;
        WrapAnchor bestAnchor = null;

        // Lowest score wins.
        for (WrapAnchorCandidate candidate : candidates) {
            // Candidates almost on the previous anchor would give a zero-length segment.
            if (previousAnchor != null && candidate.point().m_82557_(previousAnchor.point()) < 0.0012) {
                continue;
            }

            double score = candidate.point().m_82557_(endpoint);

            BlockHitResult firstLeg = clipCable(level, segmentStart, candidate.point());
            if (firstLeg.m_6662_() == HitResult.Type.BLOCK
                    && firstLeg.m_82450_().m_82557_(candidate.point()) > 0.0025) {
                score += 1000.0;
            }

            BlockHitResult secondLeg = clipCable(level, candidate.point(), endpoint);
            if (secondLeg.m_6662_() == HitResult.Type.BLOCK) {
                score += candidate.point().m_82557_(secondLeg.m_82450_()) * 2.4;
            }

            if (toEnd.m_82556_() > 1.0e-5) {
                score -= candidate.tangent().m_82526_(toEnd.m_82541_()) * 0.28;
            }

            if (previousTangent.m_82556_() > 1.0e-5) {
                double continuity = candidate.tangent().m_82526_(previousTangent);
                score -= Math.max(0.0, continuity) * 1.10;
                if (continuity < -0.15) {
                    score += 180.0;
                }
            }

            if (previousAnchor != null) {
                if (candidate.blockPos().equals(previousAnchor.blockPos())) {
                    score -= 0.85;
                    if (candidate.face() != previousAnchor.face()) {
                        score -= 0.28;
                    }
                    score -= previousAnchor.tangent().m_82537_(candidate.tangent()).m_82553_() * 0.65;
                }
                if (candidate.face() == previousAnchor.face()) {
                    score -= 0.45;
                }
            }

            if (score < bestScore) {
                bestScore = score;
                // Winding is computed only for the current best candidate, from its incoming and
                // outgoing legs. It is kept on the anchor for the pruner.
                Vec3 winding = candidate.point().m_82546_(segmentStart)
                        .m_82537_(endpoint.m_82546_(candidate.point()))
                        .m_82541_();
                bestAnchor = new WrapAnchor(candidate.blockPos(), candidate.face(), candidate.point(), candidate.normal(), candidate.tangent(), winding);
            }
        }

        return bestAnchor;
    }
}
