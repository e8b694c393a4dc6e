package com.soldemex.poppyplaytimeprojectreawakening.network.packet;

import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent every tick while the player hangs on a handle, holds a surface with a creative pack, or is
 * reeled to a magnet surface. It carries no fields; the server clears the sender's fall distance,
 * so the landing after letting go does no fall damage.
 */
public record GrabpackNoFallPacket() {
    public static void encode(GrabpackNoFallPacket message, FriendlyByteBuf buffer) {
    }

    public static GrabpackNoFallPacket decode(FriendlyByteBuf buffer) {
        return new GrabpackNoFallPacket();
    }

    public static void handle(GrabpackNoFallPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null || !player.m_6084_() || player.m_5833_()) {
                return;
            }
            // Only a player wearing a grabpack can be hanging from one.
            if (!GrabpackData.isGrabpack(player.m_6844_(EquipmentSlot.CHEST))) {
                return;
            }
            player.f_19789_ = 0.0F;
        });
        context.setPacketHandled(true);
    }
}
