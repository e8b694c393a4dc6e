/*
 * Carries one player's grabpack cable visuals, a player id plus a left and a right side, between
 * client and server. On the server, handle drops the packet unless the sender passes the
 * m_6084_/m_5833_ checks. It then rebuilds the state through sanitizeForBroadcast and relays it to
 * the clients tracking the sender. On a client, the decoded state goes straight to
 * GrabpackClientController.applyRemoteVisualState. encode and decode must walk the fields in the
 * same order, with each side written by encodeSide and read by decodeSide.
 */
package com.soldemex.poppyplaytimeprojectreawakening.network.packet;

import com.soldemex.poppyplaytimeprojectreawakening.client.GrabpackClientController;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackVisualState;
import com.soldemex.poppyplaytimeprojectreawakening.network.ModNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record GrabpackVisualStatePacket(GrabpackVisualState state) {
    public static void encode(GrabpackVisualStatePacket message, FriendlyByteBuf buffer) {
        buffer.writeInt(message.state().playerId());
        encodeSide(message.state().left(), buffer);
        encodeSide(message.state().right(), buffer);
    }

    public static GrabpackVisualStatePacket decode(FriendlyByteBuf buffer) {
        // Java evaluates constructor arguments left to right, so the int is read first, then the
        // first decodeSide call reads the left side and the second reads the right, matching
        // encode.
        return new GrabpackVisualStatePacket(new GrabpackVisualState(
                buffer.readInt(),
                decodeSide(buffer),
                decodeSide(buffer)));
    }

    public static void handle(GrabpackVisualStatePacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // A non-null sender means the packet arrived at the server from a client; a null
            // sender is handled as the server-to-client relay.
            if (context.getSender() != null) {
                ServerPlayer sender = context.getSender();
                if (!sender.m_6084_() || sender.m_5833_()) {
                    return;
                }
                // The client-supplied player id is not forwarded, because sanitizeForBroadcast
                // replaces it with the sender's m_19879_(), so the relayed state is always tagged
                // with the sender's own id.
                GrabpackVisualState sanitizedState = sanitizeForBroadcast(sender, message.state());
                // TRACKING_ENTITY delivers to players tracking the sender and does not include the
                // sender itself.
                ModNetwork.CHANNEL.send(
                        PacketDistributor.TRACKING_ENTITY.with(() -> sender),
                        new GrabpackVisualStatePacket(sanitizedState));
                return;
            }
            // DistExecutor keeps the client-only controller from being touched when this code runs
            // on a dedicated server.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> GrabpackClientController.applyRemoteVisualState(message.state()));
        });
        // Marked handled at once; the queued work runs later on the main thread.
        context.setPacketHandled(true);
    }

    private static GrabpackVisualState sanitizeForBroadcast(ServerPlayer sender, GrabpackVisualState state) {
        // Without a grabpack in the chest slot, both sides are forced inactive, whatever the
        // client sent.
        boolean hasGrabpack = GrabpackData.isGrabpack(sender.m_6844_(EquipmentSlot.CHEST));
        GrabpackVisualState.Side left = hasGrabpack ? sanitizeSide(state.left()) : GrabpackVisualState.Side.inactive();
        GrabpackVisualState.Side right = hasGrabpack ? sanitizeSide(state.right()) : GrabpackVisualState.Side.inactive();
        return new GrabpackVisualState(sender.m_19879_(), left, right);
    }

    private static GrabpackVisualState.Side sanitizeSide(GrabpackVisualState.Side side) {
        // A missing or inactive side collapses to Side.inactive(), discarding any geometry it
        // carried.
        if (side == null || !side.active()) {
            return GrabpackVisualState.Side.inactive();
        }
        // The flags are copied as sent. grabPhase becomes 0 if it is NaN or infinite, and
        // otherwise is passed through Mth.m_14036_ with bounds 0 and 1. Every vector goes through
        // safeVec.
        return new GrabpackVisualState.Side(
                true,
                side.launching(),
                side.retracting(),
                side.charged(),
                Float.isFinite(side.grabPhase()) ? Mth.m_14036_(side.grabPhase(), 0.0f, 1.0f) : 0.0f,
                safeVec(side.prevEndpoint()),
                safeVec(side.endpoint()),
                safeVec(side.launchStartOrigin()),
                safeVec(side.launchTargetEndpoint()),
                safeVec(side.launchArcVector()),
                safeVec(side.hitNormal()),
                sanitizeBendPoints(side.bendPoints()));
    }

    private static Vec3[] sanitizeBendPoints(Vec3[] bendPoints) {
        if (bendPoints == null || bendPoints.length == 0) {
            return new Vec3[0];
        }
        // Caps the points at 192, the same limit decodeSide enforces, so a relayed packet never
        // exceeds what receivers accept; for example, 250 points are cut to the first 192.
        int count = Math.min(192, bendPoints.length);
        Vec3[] sanitized = new Vec3[count];
        for (int index = 0; index < count; index++) {
            sanitized[index] = safeVec(bendPoints[index]);
        }
        return sanitized;
    }

    private static Vec3 safeVec(Vec3 value) {
        // A null vector, or one with any NaN or infinite component, is replaced whole by
        // Vec3.f_82478_ rather than having single components fixed.
        if (value == null || !Double.isFinite(value.f_82479_) || !Double.isFinite(value.f_82480_) || !Double.isFinite(value.f_82481_)) {
            return Vec3.f_82478_;
        }
        return value;
    }

    private static void encodeSide(GrabpackVisualState.Side side, FriendlyByteBuf buffer) {
        buffer.writeBoolean(side.active());
        buffer.writeBoolean(side.launching());
        buffer.writeBoolean(side.retracting());
        buffer.writeBoolean(side.charged());
        buffer.writeFloat(side.grabPhase());
        writeVec3(buffer, side.prevEndpoint());
        writeVec3(buffer, side.endpoint());
        writeVec3(buffer, side.launchStartOrigin());
        writeVec3(buffer, side.launchTargetEndpoint());
        writeVec3(buffer, side.launchArcVector());
        writeVec3(buffer, side.hitNormal());
        // The length is written before the points so decodeSide knows how many to read. The array
        // and every vector must be non-null here, since writeVec3 reads their fields directly.
        buffer.m_130130_(side.bendPoints().length);
        for (Vec3 bendPoint : side.bendPoints()) {
            writeVec3(buffer, bendPoint);
        }
    }

    private static GrabpackVisualState.Side decodeSide(FriendlyByteBuf buffer) {
        boolean active = buffer.readBoolean();
        boolean launching = buffer.readBoolean();
        boolean retracting = buffer.readBoolean();
        boolean charged = buffer.readBoolean();
        float grabPhase = buffer.readFloat();
        Vec3 prevEndpoint = readVec3(buffer);
        Vec3 endpoint = readVec3(buffer);
        Vec3 launchStartOrigin = readVec3(buffer);
        Vec3 launchTargetEndpoint = readVec3(buffer);
        Vec3 launchArcVector = readVec3(buffer);
        Vec3 hitNormal = readVec3(buffer);
        int bendPointCount = buffer.m_130242_();
        // Rejects counts outside 0..192 before the array is allocated, so a malformed count cannot
        // force a huge allocation; the exception fails decoding of the whole packet.
        if (bendPointCount < 0 || bendPointCount > 192) {
            throw new IllegalArgumentException("Invalid cable bend count");
        }
        Vec3[] bendPoints = new Vec3[bendPointCount];
        for (int index = 0; index < bendPointCount; index++) {
            bendPoints[index] = readVec3(buffer);
        }
        return new GrabpackVisualState.Side(
                active,
                launching,
                retracting,
                charged,
                grabPhase,
                prevEndpoint,
                endpoint,
                launchStartOrigin,
                launchTargetEndpoint,
                launchArcVector,
                hitNormal,
                bendPoints);
    }

    /**
     * Each vector takes 24 bytes as three doubles, f_82479_, f_82480_, f_82481_; readVec3 feeds
     * them back into the Vec3 constructor in the same order.
     */
    private static void writeVec3(FriendlyByteBuf buffer, Vec3 value) {
        buffer.writeDouble(value.f_82479_);
        buffer.writeDouble(value.f_82480_);
        buffer.writeDouble(value.f_82481_);
    }

    private static Vec3 readVec3(FriendlyByteBuf buffer) {
        return new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
    }
}
