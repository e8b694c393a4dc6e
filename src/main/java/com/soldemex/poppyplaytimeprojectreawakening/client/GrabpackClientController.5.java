package com.soldemex.poppyplaytimeprojectreawakening.client;

import com.soldemex.poppyplaytimeprojectreawakening.client.render.GrabpackCableRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.client.render.GrabpackFirstPersonRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.entity.AbstractGrabpackPlayerEntity;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackRenderSettings;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackVisualState;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Client-only subscriber on the FORGE bus. All state is static and shared across the client.
 */
@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class GrabpackClientController {
    private static boolean blacklightOn = false;
    /**
     * Keyed by player id. Only playerId and the left and right sides of each entry are read here.
     */
    private static final Map<Integer, RemoteVisualCacheEntry> REMOTE_VISUALS = new HashMap<>();

    /**
     * Lookup order is the grabbed block, then a pad within 1.15 of the cable endpoint, then a pad
     * under the player's feet. Returns null when none of them is a purple jump pad.
     */
    private static BlockPos findPurpleJumpPadForImpact(LocalPlayer player, SideState side) {
        if (
                side.grabbedBlockPos != null
                        && player.m_9236_().m_8055_(side.grabbedBlockPos).m_60713_(ModBlocks.PURPLE_JUMP_PAD.get())
        ) {
            return side.grabbedBlockPos;
        }

        BlockPos nearby = findNearbyPurpleJumpPad(player.m_9236_(), side.endpoint, 1.15D);
        if (nearby != null) {
            return nearby;
        }

        // Fall back to a jump pad directly under the player's feet.
        AABB footBounds = player.m_20191_().m_82400_(0.12D).m_82386_(0.0D, -0.32D, 0.0D);
        BlockPos min = BlockPos.m_274561_(footBounds.f_82288_, footBounds.f_82289_, footBounds.f_82290_);
        BlockPos max = BlockPos.m_274561_(footBounds.f_82291_, footBounds.f_82292_, footBounds.f_82293_);
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            if (player.m_9236_().m_8055_(pos).m_60713_(ModBlocks.PURPLE_JUMP_PAD.get())) {
                return pos.m_7949_();
            }
        }
        return null;
    }

    private static BlockPos findNearbyPurpleJumpPad(Level level, Vec3 center, double radius) {
        BlockPos min = BlockPos.m_274561_(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius);
        BlockPos max = BlockPos.m_274561_(center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
        BlockPos closest = null;
        // The search starts at radius squared, so only pads strictly inside the radius are
        // returned. For 1.15 that limit is 1.3225, and both branches below yield squared distances
        // to compare against it.
        double closestDistance = radius * radius;
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            BlockState state = level.m_8055_(pos);
            if (!state.m_60713_(ModBlocks.PURPLE_JUMP_PAD.get())) {
                continue;
            }
            VoxelShape shape = state.m_60808_(level, pos);
            // Shapes with no boxes are measured to the block centre, because distanceToShape would
            // return Double.MAX_VALUE for them.
            double distance = shape.m_83281_()
                    ? Vec3.m_82512_(pos).m_82557_(center)
                    : distanceToShape(pos, shape, center);
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = pos.m_7949_();
            }
        }
        return closest;
    }

    // Squared distance from the point to the nearest box of the shape placed at pos.
    private static double distanceToShape(BlockPos pos, VoxelShape shape, Vec3 point) {
        // Each box is clamped to the point, so a point inside a box gives 0. Example: point (0.5,
        // 1.5, 0.5) against the unit box at the origin clamps to y = 1, giving dy = 0.5 and a
        // result of 0.25.
        double best = Double.MAX_VALUE;
        for (AABB box : shape.m_83299_()) {
            AABB worldBox = box.m_82338_(pos);
            double nearestX = Mth.m_14008_(point.f_82479_, worldBox.f_82288_, worldBox.f_82291_);
            double nearestY = Mth.m_14008_(point.f_82480_, worldBox.f_82289_, worldBox.f_82292_);
            double nearestZ = Mth.m_14008_(point.f_82481_, worldBox.f_82290_, worldBox.f_82293_);
            double dx = point.f_82479_ - nearestX;
            double dy = point.f_82480_ - nearestY;
            double dz = point.f_82481_ - nearestZ;
            best = Math.min(best, dx * dx + dy * dy + dz * dz);
        }
        return best;
    }

    private static void renderSideCable(
            LocalPlayer player,
            PoseStack poseStack,
            MultiBufferSource multiBuffer,
            SideState side,
            float partialTick,
            RenderType normalCableCoreRenderType,
            RenderType normalCableGlowRenderType,
            RenderType chargedCableCoreRenderType,
            RenderType chargedCableGlowRenderType
    ) {
        if (!side.active) {
            return;
        }

        Vec3 origin = launcherOrigin(player, side.rightSide, partialTick);
        // The endpoint is interpolated by partialTick between the previous and current tick
        // positions, so the cable moves smoothly between ticks.
        Vec3 endpoint = side.prevEndpoint.m_165921_(side.endpoint, partialTick);

        List<Vec3> renderCablePoints = buildRenderCablePoints(origin, side, endpoint);
        java.util.ArrayList<Vector3f> points = new java.util.ArrayList<>(renderCablePoints.size());
        for (Vec3 point : renderCablePoints) {
            points.add(new Vector3f((float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_));
        }

        // The cable counts as charged from a charged power socket, from a shorted right side
        // (right cable only) or from a charged green socket.
        boolean charged = side.powerSocketCharged
                || (side.rightSide && isRightShorted(player))
                || isGreenSocketChargedForSide(player, side);

        renderVisibleCable(
                poseStack,
                multiBuffer,
                points,
                charged,
                normalCableCoreRenderType,
                normalCableGlowRenderType,
                chargedCableCoreRenderType,
                chargedCableGlowRenderType
        );
    }

    private static void renderRemoteGrabpackVisuals(
            Minecraft minecraft,
            LocalPlayer localPlayer,
            PoseStack poseStack,
            MultiBufferSource multiBuffer,
            float partialTick,
            RenderType normalCableCoreRenderType,
            RenderType normalCableGlowRenderType,
            RenderType chargedCableCoreRenderType,
            RenderType chargedCableGlowRenderType
    ) {
        // Entries whose id no longer resolves to a player in the client level are skipped rather
        // than removed. The local player is drawn by its own path, and spectators and invisible
        // players are not drawn.
        for (RemoteVisualCacheEntry entry : REMOTE_VISUALS.values()) {
            if (!(minecraft.f_91073_.m_6815_(entry.state().playerId()) instanceof Player remotePlayer)) {
                continue;
            }
            if (remotePlayer == localPlayer || remotePlayer.m_5833_() || remotePlayer.m_20145_()) {
                continue;
            }

            // A cached state is ignored once the player no longer wears a grabpack in the chest
            // slot.
            ItemStack chest = remotePlayer.m_6844_(EquipmentSlot.CHEST);
            if (!GrabpackData.isGrabpack(chest)) {
                continue;
            }

            renderRemoteSideCable(
                    remotePlayer,
                    poseStack,
                    multiBuffer,
                    entry.state().left(),
                    false,
                    partialTick,
                    normalCableCoreRenderType,
                    normalCableGlowRenderType,
                    chargedCableCoreRenderType,
                    chargedCableGlowRenderType
            );
            renderRemoteSideCable(
                    remotePlayer,
                    poseStack,
                    multiBuffer,
                    entry.state().right(),
                    true,
                    partialTick,
                    normalCableCoreRenderType,
                    normalCableGlowRenderType,
                    chargedCableCoreRenderType,
                    chargedCableGlowRenderType
            );
            GrabpackFirstPersonRenderer.renderRemoteActiveHandsInWorld(
                    remotePlayer,
                    poseStack,
                    multiBuffer,
                    partialTick,
                    toRemoteSideRenderState(entry.state().left(), false),
                    toRemoteSideRenderState(entry.state().right(), true)
            );
        }
    }

    private static void renderMobGrabpackVisuals(
            Minecraft minecraft,
            LocalPlayer localPlayer,
            PoseStack poseStack,
            MultiBufferSource multiBuffer,
            float partialTick,
            RenderType normalCableCoreRenderType,
            RenderType normalCableGlowRenderType,
            RenderType chargedCableCoreRenderType,
            RenderType chargedCableGlowRenderType
    ) {
        AABB renderBounds = localPlayer.m_20191_().m_82400_(128.0D);
        GrabpackVisualState.Side inactive = GrabpackVisualState.Side.inactive();
        for (AbstractGrabpackPlayerEntity mob : minecraft.f_91073_.m_45976_(AbstractGrabpackPlayerEntity.class, renderBounds)) {
            if (!mob.m_6084_() || mob.m_20145_()) {
                continue;
            }

            // Mobs draw only the right cable. The left hand is passed as an inactive side with a
            // null module.
            GrabpackVisualState.Side rightVisual = mob.getRightVisualSide();
            if (!rightVisual.active()) {
                continue;
            }

            Vec3 origin = mobLauncherOrigin(mob, true, partialTick);
            Vec3 endpoint = rightVisual.prevEndpoint().m_165921_(rightVisual.endpoint(), partialTick);

            List<Vec3> renderCablePoints = buildRemoteRenderCablePoints(origin, rightVisual, endpoint);
            java.util.ArrayList<Vector3f> points = new java.util.ArrayList<>(renderCablePoints.size());
            for (Vec3 point : renderCablePoints) {
                points.add(new Vector3f((float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_));
            }

            renderVisibleCable(
                    poseStack,
                    multiBuffer,
                    points,
                    rightVisual.charged(),
                    normalCableCoreRenderType,
                    normalCableGlowRenderType,
                    chargedCableCoreRenderType,
                    chargedCableGlowRenderType
            );

            GrabpackFirstPersonRenderer.renderEntityActiveHandsInWorld(
                    mob,
                    poseStack,
                    multiBuffer,
                    partialTick,
                    null,
                    mob.getRightVisualModule(),
                    toRemoteSideRenderState(inactive, false),
                    toRemoteSideRenderState(rightVisual, true)
            );
        }
    }

    private static void renderRemoteSideCable(
            Player player,
            PoseStack poseStack,
            MultiBufferSource multiBuffer,
            GrabpackVisualState.Side side,
            boolean rightSide,
            float partialTick,
            RenderType normalCableCoreRenderType,
            RenderType normalCableGlowRenderType,
            RenderType chargedCableCoreRenderType,
            RenderType chargedCableGlowRenderType
    ) {
        // A missing or inactive side draws nothing.
        if (side == null || !side.active()) {
            return;
        }

        Vec3 origin = launcherOrigin(player, rightSide, partialTick);
        Vec3 endpoint = side.prevEndpoint().m_165921_(side.endpoint(), partialTick);

        List<Vec3> renderCablePoints = buildRemoteRenderCablePoints(origin, side, endpoint);
        java.util.ArrayList<Vector3f> points = new java.util.ArrayList<>(renderCablePoints.size());
        for (Vec3 point : renderCablePoints) {
            points.add(new Vector3f((float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_));
        }

        renderVisibleCable(
                poseStack,
                multiBuffer,
                points,
                side.charged(),
                normalCableCoreRenderType,
                normalCableGlowRenderType,
                chargedCableCoreRenderType,
                chargedCableGlowRenderType
        );
    }

    private static void renderVisibleCable(
            PoseStack poseStack,
            MultiBufferSource multiBuffer,
            java.util.List<Vector3f> points,
            boolean charged,
            RenderType normalCableCoreRenderType,
            RenderType normalCableGlowRenderType,
            RenderType chargedCableCoreRenderType,
            RenderType chargedCableGlowRenderType
    ) {
        // A cable needs at least two points to form a segment.
        if (points.size() < 2) {
            return;
        }

        int glowColor = charged ? 0 : 0;
        int coreColor = charged ? 0 : 0;
        int glowAlpha = charged ? 0 : 0;
        int coreAlpha = charged ? 255 : 255;
        int edgeLightColor = charged ? 0x303030 : 0x262626;
        int edgeDarkColor = charged ? 0 : 0;

        RenderType cableCoreRenderType = charged ? chargedCableCoreRenderType : normalCableCoreRenderType;
        RenderType cableGlowRenderType = charged ? chargedCableGlowRenderType : normalCableGlowRenderType;

        if (glowAlpha > 0) {
            GrabpackCableRenderer.renderSquareCable(
                    poseStack,
                    multiBuffer.m_6299_(cableGlowRenderType),
                    points,
                    0.104F * GrabpackRenderSettings.getCableThickness(),
                    15728880,
                    (glowColor >> 16) & 255,
                    (glowColor >> 8) & 255,
                    glowColor & 255,
                    glowAlpha,
                    edgeLightColor,
                    edgeDarkColor
            );
        }

        // The core width is 0.078 times the thickness setting and is always drawn once there are
        // enough points.
        GrabpackCableRenderer.renderSquareCable(
                poseStack,
                multiBuffer.m_6299_(cableCoreRenderType),
                points,
                0.078F * GrabpackRenderSettings.getCableThickness(),
                15728880,
                (coreColor >> 16) & 255,
                (coreColor >> 8) & 255,
                coreColor & 255,
                coreAlpha,
                edgeLightColor,
                edgeDarkColor
        );
    }

    private static java.util.List<Vec3> buildRemoteRenderCablePoints(
            Vec3 origin,
            GrabpackVisualState.Side side,
            Vec3 endpoint
    ) {
        // The path is the launcher origin, then the bend points in order, then the endpoint, so at
        // least two points reach simplifyCablePath.
        java.util.ArrayList<Vec3> points = new java.util.ArrayList<>();
        points.add(origin);
        for (Vec3 bendPoint : side.bendPoints()) {
            points.add(bendPoint);
        }
        points.add(endpoint);
        return simplifyCablePath(points);
    }

    private static Vec3 mobLauncherOrigin(LivingEntity entity, boolean rightSide, float partialTick) {
        // Yaw is interpolated between the previous and current body yaw, and forward is (-sin, 0,
        // cos) of it. Each fallback below keeps forward and right as non-zero unit vectors in the
        // horizontal plane, ending at +Z and +X.
        float bodyYaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        float yawRadians = bodyYaw * ((float) Math.PI / 180.0F);
        Vec3 forward = new Vec3(-Mth.m_14031_(yawRadians), 0.0D, Mth.m_14089_(yawRadians));
        if (forward.m_82556_() < 1.0E-6D) {
            forward = entity.m_20252_(partialTick);
        }

        forward = new Vec3(forward.f_82479_, 0.0D, forward.f_82481_);
        if (forward.m_82556_() < 1.0E-6D) {
            forward = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            forward = forward.m_82541_();
        }

        Vec3 right = forward.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        if (right.m_82556_() < 1.0E-6D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            right = right.m_82541_();
        }

        // The origin is 70% of entity height up, 0.34 to the side, 0.06 down and 0.18 forward. For
        // a height of 1.8 it sits 1.20 above the feet.
        double sideOffset = rightSide ? 0.34D : -0.34D;
        Vec3 harness = entity.m_20318_(partialTick).m_82520_(0.0D, entity.m_20206_() * 0.7D, 0.0D);
        return harness.m_82549_(right.m_82490_(sideOffset))
                .m_82549_(new Vec3(0.0D, -0.06D, 0.0D))
                .m_82549_(forward.m_82490_(0.18D));
    }

    private static void renderRightFlashlightBeam(
            LocalPlayer player,
            Camera camera,
            PoseStack poseStack,
            VertexConsumer consumer,
            float partialTick
    ) {
        // A holstered grabpack hides the beam only while one is equipped. Without a grabpack, only
        // the light state and canUseRightLight decide.
        if ((hasEquippedGrabpack(player) && isHolstered()) || !isRightLightOn() || !canUseRightLight(player)) {
            return;
        }

        // The phase is clamped to 0..1, and an almost-zero phase draws nothing at all.
        float phase = Mth.m_14036_(getRightLightAnimationPhase(), 0.0F, 1.0F);
        if (phase <= 0.001F) {
            return;
        }

        Vec3 origin = blacklightOn
                ? GrabpackFirstPersonRenderer.getGlowbyLightOrigin(player, partialTick)
                : GrabpackFirstPersonRenderer.getLauncherLightOrigin(player, partialTick);
        Vec3 forward = player.m_20252_(partialTick).m_82541_();
        BlockHitResult flashlightHit = player.m_9236_().m_45547_(new ClipContext(
                origin,
                origin.m_82549_(forward.m_82490_(16.0D)),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        ));
        // A block hit is pushed 0.03 out along the hit face's normal, so the spot sits just off
        // the surface. With no hit, the beam runs the full 16 blocks.
        Vec3 end = flashlightHit.m_6662_() == HitResult.Type.BLOCK
                ? flashlightHit.m_82450_().m_82549_(Vec3.m_82528_(flashlightHit.m_82434_().m_122436_()).m_82490_(0.03D))
                : origin.m_82549_(forward.m_82490_(16.0D));

        Vec3 right = forward.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        // Looking straight up or down makes forward x up nearly zero, so the negated camera vector
        // is used as the right axis instead.
        if (right.m_82556_() < 0.0001D) {
            right = new Vec3(camera.m_252775_().x, camera.m_252775_().y, camera.m_252775_().z).m_82490_(-1.0D);
        }
        right = right.m_82541_();
        Vec3 up = right.m_82537_(forward).m_82541_();

        // With phase in 0..1, the near half-width grows from 0.025 to 0.04, the far half-width
        // from 1.28 to 1.94 and alpha from 0.12 to 0.28.
        float nearHalf = 0.025F + phase * 0.015F;
        float farHalf = 1.28F + phase * 0.66F;
        float coreNearHalf = nearHalf * 0.42F;
        float coreFarHalf = farHalf * 0.42F;
        float alpha = 0.12F + phase * 0.16F;
        int beamPlaneCount = 10;

        // Planes rotated around the beam axis form a cone-like volume.
        for (int i = 0; i < beamPlaneCount; i++) {
            // Angles step by pi/10 over only half a turn, because a plane through the beam axis
            // already covers both opposite directions. The first two planes are stronger and wider
            // than the rest.
            float angle = (float) (Math.PI * (double) i / (double) beamPlaneCount);
            float cos = Mth.m_14089_(angle);
            float sin = Mth.m_14031_(angle);
            Vec3 axis = right.m_82490_(cos).m_82549_(up.m_82490_(sin)).m_82541_();
            float planeAlpha = i < 2 ? alpha * 0.94F : alpha * 0.58F;
            float planeNearHalf = i < 2 ? nearHalf : nearHalf * 0.88F;
            float planeFarHalf = i < 2 ? farHalf : farHalf * 0.92F;
            renderBeamPlane(poseStack, consumer, origin, end, axis, planeNearHalf, planeFarHalf, planeAlpha);
        }

        renderBeamPlane(poseStack, consumer, origin, end, right, coreNearHalf, coreFarHalf, alpha);
        renderBeamPlane(poseStack, consumer, origin, end, up, coreNearHalf * 0.9F, coreFarHalf * 0.92F, alpha * 0.94F);
        renderFlashlightSpot(
                poseStack,
                consumer,
                end,
                flashlightHit.m_6662_() == HitResult.Type.BLOCK
                        ? Vec3.m_82528_(flashlightHit.m_82434_().m_122436_())
                        : forward.m_82490_(-1.0D),
                right,
                up,
                1.02F + phase * 0.34F,
                alpha
        );
        renderFlashlightSpot(
                poseStack,
                consumer,
                end,
                flashlightHit.m_6662_() == HitResult.Type.BLOCK
                        ? Vec3.m_82528_(flashlightHit.m_82434_().m_122436_())
                        : forward.m_82490_(-1.0D),
                right,
                up,
                0.54F + phase * 0.18F,
                alpha
        );
    }

    private static void renderFlashlightSpot(
            PoseStack poseStack,
            VertexConsumer consumer,
            Vec3 center,
            Vec3 normal,
            Vec3 fallbackRight,
            Vec3 fallbackUp,
            float radius,
            float alpha
    ) {
        Vec3 n = normal.m_82541_();
        // When the face normal is close to vertical, the world up vector would give a near-zero
        // cross product, so the beam's right vector is used as the tangent instead; the length
        // check below catches any remaining degenerate case.
        Vec3 tangent = Math.abs(n.f_82480_) > 0.85D
                ? fallbackRight
                : new Vec3(0.0D, 1.0D, 0.0D).m_82537_(n);
        if (tangent.m_82556_() < 0.00001D) {
            tangent = fallbackRight;
        }
        tangent = tangent.m_82541_();
        Vec3 bitangent = n.m_82537_(tangent).m_82541_();

        Vec3 a = center.m_82549_(tangent.m_82490_(radius)).m_82549_(bitangent.m_82490_(radius));
        Vec3 b = center.m_82546_(tangent.m_82490_(radius)).m_82549_(bitangent.m_82490_(radius));
        Vec3 c = center.m_82546_(tangent.m_82490_(radius)).m_82546_(bitangent.m_82490_(radius));
        Vec3 d = center.m_82549_(tangent.m_82490_(radius)).m_82546_(bitangent.m_82490_(radius));

        // Each quad is emitted twice with opposite winding so it shows from both sides. The near
        // edge keeps full alpha and the far edge drops to 8%, giving a soft gradient across the
        // spot.
        addBeamVertex(poseStack, consumer, a, 1.0F, 0.0F, alpha);
        addBeamVertex(poseStack, consumer, b, 0.0F, 0.0F, alpha);
        addBeamVertex(poseStack, consumer, c, 0.0F, 1.0F, alpha * 0.08F);
        addBeamVertex(poseStack, consumer, d, 1.0F, 1.0F, alpha * 0.08F);

        addBeamVertex(poseStack, consumer, a, 1.0F, 0.0F, alpha);
        addBeamVertex(poseStack, consumer, d, 1.0F, 1.0F, alpha * 0.08F);
        addBeamVertex(poseStack, consumer, c, 0.0F, 1.0F, alpha * 0.08F);
        addBeamVertex(poseStack, consumer, b, 0.0F, 0.0F, alpha);
    }

    private static void renderBeamPlane(
            PoseStack poseStack,
            VertexConsumer consumer,
            Vec3 origin,
            Vec3 end,
            Vec3 axis,
            float nearHalf,
            float farHalf,
            float alpha
    ) {
        Vec3 originA = origin.m_82549_(axis.m_82490_(nearHalf));
        Vec3 originB = origin.m_82546_(axis.m_82490_(nearHalf));
        Vec3 endA = end.m_82549_(axis.m_82490_(farHalf));
        Vec3 endB = end.m_82546_(axis.m_82490_(farHalf));

        // Same two-sided quad as the spot: alpha is full at the origin and 0 at the end, so every
        // plane fades out along the beam.
        addBeamVertex(poseStack, consumer, originA, 1.0F, 0.0F, alpha);
        addBeamVertex(poseStack, consumer, originB, 0.0F, 0.0F, alpha);
        addBeamVertex(poseStack, consumer, endB, 0.0F, 1.0F, 0.0F);
        addBeamVertex(poseStack, consumer, endA, 1.0F, 1.0F, 0.0F);

        addBeamVertex(poseStack, consumer, originA, 1.0F, 0.0F, alpha);
        addBeamVertex(poseStack, consumer, endA, 1.0F, 1.0F, 0.0F);
        addBeamVertex(poseStack, consumer, endB, 0.0F, 1.0F, 0.0F);
        addBeamVertex(poseStack, consumer, originB, 0.0F, 0.0F, alpha);
    }

    private static void addBeamVertex(
            PoseStack poseStack,
            VertexConsumer consumer,
            Vec3 position,
            float u,
            float v,
            float alpha
    ) {
        // Blacklight tints the beam blue-violet and cuts its alpha to 62%. Otherwise the beam is
        // near-white.
        float red = blacklightOn ? 0.36F : 1.0F;
        float green = blacklightOn ? 0.32F : 1.0F;
        float blue = blacklightOn ? 0.95F : 0.94F;
        float adjustedAlpha = blacklightOn ? alpha * 0.62F : alpha;

        consumer
                .m_252986_(poseStack.m_85850_().m_252922_(), (float) position.f_82479_, (float) position.f_82480_, (float) position.f_82481_)
                .m_85950_(red, green, blue, adjustedAlpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_5601_(0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    private record RemoteVisualCacheEntry(
            com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackVisualState state,
            long lastUpdatedTick
    ) {
    }
}
