/*
 * Handles an empty client-to-server message that launches the sending player. The handler runs on
 * the server thread through enqueueWork and builds an impulse from the player's m_20154_ vector.
 * It applies that impulse, sets f_19864_, clears f_19789_ and then arms PurpleJumpPadNoFallHandler
 * for that player.
 */
package com.soldemex.poppyplaytimeprojectreawakening.network.packet;

import com.soldemex.poppyplaytimeprojectreawakening.server.PurpleJumpPadNoFallHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public record PurpleJumpPadBoostPacket() {
    public static void encode(PurpleJumpPadBoostPacket message, FriendlyByteBuf buffer) {
    }

    public static PurpleJumpPadBoostPacket decode(FriendlyByteBuf buffer) {
        return new PurpleJumpPadBoostPacket();
    }

    public static void handle(PurpleJumpPadBoostPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }

            Vec3 impulse = purpleJumpPadImpulse(player.m_20154_());
            player.m_20256_(impulse);
            player.f_19864_ = true;
            player.f_19789_ = 0.0F;
            PurpleJumpPadNoFallHandler.activate(player);
        });
        context.setPacketHandled(true);
    }

    private static Vec3 purpleJumpPadImpulse(Vec3 look) {
        // Only the x and z parts of look are kept. When their m_82556_ value is 1.0E-4 or less,
        // the horizontal part falls back to Vec3.f_82478_, so the result is then just the fixed
        // 1.25 added on y.
        Vec3 horizontalLook = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        Vec3 horizontalImpulse = horizontalLook.m_82556_() > 1.0E-4
                ? horizontalLook.m_82541_().m_82490_(0.75)
                : Vec3.f_82478_;

        return horizontalImpulse.m_82520_(0.0, 1.25, 0.0);
    }
}
