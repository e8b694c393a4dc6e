/*
 * Lets a player pick up a dropped battery item with one side of the grabpack. Inside enqueueWork
 * the handler looks up the entity by the id the client sent. It checks that the entity is a live
 * ItemEntity holding a battery within 80 blocks, and that the named grabpack side is empty. Only
 * then does it mark the side as carrying and call m_146870_ on the entity, so the world item and
 * the grabpack flag change in the same task.
 */
package com.soldemex.poppyplaytimeprojectreawakening.network.packet;

import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public record GrabpackCarryBatteryPacket(int entityId, boolean rightSide) {
    private static final double MAX_DISTANCE_SQR = 80.0D * 80.0D;

    public static void encode(GrabpackCarryBatteryPacket message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.entityId);
        buffer.writeBoolean(message.rightSide);
    }

    public static GrabpackCarryBatteryPacket decode(FriendlyByteBuf buffer) {
        return new GrabpackCarryBatteryPacket(buffer.m_130242_(), buffer.readBoolean());
    }

    public static void handle(GrabpackCarryBatteryPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null || !player.m_6084_() || player.m_5833_()) {
                return;
            }

            // The id is resolved only in the sender's own level, and the entity it yields still
            // has to pass the type, liveness and item checks below.
            Entity entity = player.m_9236_().m_6815_(message.entityId);
            if (!(entity instanceof ItemEntity itemEntity) || !itemEntity.m_6084_()) {
                return;
            }

            if (!itemEntity.m_32055_().m_150930_(ModItems.BATTERY.get())) {
                return;
            }

            // The m_20280_ result is compared with 6400, which is 80 squared.
            if (player.m_20280_(itemEntity) > MAX_DISTANCE_SQR) {
                return;
            }

            ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
            if (!GrabpackData.isGrabpack(chest) || GrabpackData.hasCarriedBattery(chest, message.rightSide)) {
                return;
            }

            // The flag is set and the entity is dealt with only after every check has passed, so a
            // rejected request leaves the item on the ground.
            GrabpackData.setCarriedBattery(chest, message.rightSide, true);
            itemEntity.m_146870_();
            player.f_36096_.m_38946_();
        });
        context.setPacketHandled(true);
    }
}
