/*
 * Client-to-server request to choose the active right-hand grabpack module, carried as one int
 * index. On the main thread, handle needs a sender, a map rule allowing "switch_hands" for the
 * chest item, and a grabpack with at least one right module. It then stores the index, clamped
 * into the range of that module list.
 */
package com.soldemex.poppyplaytimeprojectreawakening.network.packet;

import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackMapRules;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public record GrabpackSetActiveRightModulePacket(int targetIndex) {

    public static void encode(GrabpackSetActiveRightModulePacket message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.targetIndex);
    }

    public static GrabpackSetActiveRightModulePacket decode(FriendlyByteBuf buffer) {
        return new GrabpackSetActiveRightModulePacket(buffer.m_130242_());
    }

    public static void handle(GrabpackSetActiveRightModulePacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }

            ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
            // The map rule is checked on the chest item before the grabpack test, so a refused
            // switch returns without further checks.
            if (!GrabpackMapRules.allowed(chest, "switch_hands")) {
                return;
            }
            if (!GrabpackData.isGrabpack(chest)) {
                return;
            }

            int size = GrabpackData.getRightModules(chest).size();
            // An empty module list returns here, which also keeps the clamp below from using a
            // negative upper bound of size - 1.
            if (size <= 0) {
                return;
            }

            // Out-of-range indices are clamped, not rejected: with 3 modules, -2 becomes 0 and 7
            // becomes 2.
            int clamped = Math.max(0, Math.min(message.targetIndex, size - 1));
            GrabpackData.setActiveRightIndex(chest, clamped);
        });
        context.setPacketHandled(true);
    }
}
