/*
 * Client-to-server message that stores the sender's sneak-guard choice on the grabpack in the
 * chest slot, as one boolean that encode and decode write and read. The handler runs on the main
 * thread. It does nothing when there is no sender or the chest item is not a grabpack.
 */
package com.soldemex.poppyplaytimeprojectreawakening.network.packet;

import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public record GrabpackSettingsPacket(boolean sneakGuardEnabled) {

    public static void encode(GrabpackSettingsPacket message, FriendlyByteBuf buffer) {
        buffer.writeBoolean(message.sneakGuardEnabled);
    }

    public static GrabpackSettingsPacket decode(FriendlyByteBuf buffer) {
        return new GrabpackSettingsPacket(buffer.readBoolean());
    }

    public static void handle(GrabpackSettingsPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            if (context.getSender() == null) {
                return;
            }

            ItemStack chest = context.getSender().m_6844_(EquipmentSlot.CHEST);
            if (GrabpackData.isGrabpack(chest)) {
                GrabpackData.setSneakGuardEnabled(chest, message.sneakGuardEnabled);
                // m_38946_ on the sender's f_36096_ runs only after the item data has changed, as
                // in the pickup handler after an insert.
                context.getSender().f_36096_.m_38946_();
            }
        });
        context.setPacketHandled(true);
    }
}
