/*
 * Carries one float, written and read with writeFloat and readFloat. The handler passes it to
 * GrabpackClientController.setDamageOverlayFill inside enqueueWork.
 */
package com.soldemex.poppyplaytimeprojectreawakening.network.packet;

import com.soldemex.poppyplaytimeprojectreawakening.client.GrabpackClientController;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record GrabpackDamageMeterPacket(float normalizedFill) {
    public static void encode(GrabpackDamageMeterPacket message, FriendlyByteBuf buffer) {
        buffer.writeFloat(message.normalizedFill);
    }

    public static GrabpackDamageMeterPacket decode(FriendlyByteBuf buffer) {
        return new GrabpackDamageMeterPacket(buffer.readFloat());
    }

    public static void handle(GrabpackDamageMeterPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> GrabpackClientController.setDamageOverlayFill(message.normalizedFill));
        // Marked handled right after queuing; the float is passed on without any range check here.
        context.setPacketHandled(true);
    }
}
