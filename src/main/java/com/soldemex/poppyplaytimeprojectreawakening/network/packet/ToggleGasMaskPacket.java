/*
 * Toggles a gas mask in the sending player's head slot. If the head item passes
 * GasMaskItem.isGasMask, the slot is emptied and a copy of the mask goes to the inventory, or is
 * dropped through m_36176_ when m_36054_ fails. Otherwise one mask is taken from the slot found by
 * findInventorySlot and worn, and any previous head item is returned the same way. Both paths play
 * the same sound at different pitch and then call m_38946_ on f_36096_.
 */
package com.soldemex.poppyplaytimeprojectreawakening.network.packet;

import com.soldemex.poppyplaytimeprojectreawakening.item.GasMaskItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public record ToggleGasMaskPacket() {

    public static void encode(ToggleGasMaskPacket message, FriendlyByteBuf buffer) {
    }

    public static ToggleGasMaskPacket decode(FriendlyByteBuf buffer) {
        return new ToggleGasMaskPacket();
    }

    public static void handle(ToggleGasMaskPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null || !player.m_6084_()) {
                return;
            }

            ItemStack head = player.m_6844_(EquipmentSlot.HEAD);
            if (GasMaskItem.isGasMask(head)) {
                player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
                if (!player.m_150109_().m_36054_(head.m_41777_())) {
                    player.m_36176_(head.m_41777_(), false);
                }
                player.m_5496_(SoundEvents.f_11672_, 0.8F, 0.82F);
                player.f_36096_.m_38946_();
                return;
            }

            int slot = GasMaskItem.findInventorySlot(player);
            // A negative slot means no mask was found, so nothing changes and no sound plays.
            if (slot < 0) {
                return;
            }

            Inventory inventory = player.m_150109_();
            // Takes a count of 1 from the found slot's stack with m_41620_ to wear.
            ItemStack toEquip = inventory.m_8020_(slot).m_41620_(1);
            // The old head item is copied before m_8061_ overwrites the slot. An empty one is
            // skipped below, so nothing is stored or dropped for a bare head.
            ItemStack oldHead = head.m_41777_();
            player.m_8061_(EquipmentSlot.HEAD, toEquip);
            if (!oldHead.m_41619_() && !inventory.m_36054_(oldHead)) {
                player.m_36176_(oldHead, false);
            }
            player.m_5496_(SoundEvents.f_11672_, 0.85F, 1.08F);
            player.f_36096_.m_38946_();
        });
        context.setPacketHandled(true);
    }
}
