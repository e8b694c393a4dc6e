/*
 * Drops the battery carried on one grabpack side as a new item entity at a point the client
 * supplies. Inside enqueueWork, handle checks that the sender can act and that the point is
 * finite. It also requires the point to lie within 10 blocks of the player's m_20182_ position and
 * the chosen side to actually hold a battery. Only then is the side cleared and a one-battery
 * stack spawned, so the carried flag and the world item change together.
 */
package com.soldemex.poppyplaytimeprojectreawakening.network.packet;

import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public record GrabpackDropBatteryPacket(boolean rightSide, Vec3 dropPos) {
    /**
     * 10 squared (100). This is a far shorter reach than the pickup packet allows, and it is
     * measured from the m_20182_ point rather than from m_146892_.
     */
    private static final double MAX_DISTANCE_SQR = 10.0D * 10.0D;

    public static void encode(GrabpackDropBatteryPacket message, FriendlyByteBuf buffer) {
        buffer.writeBoolean(message.rightSide);
        buffer.writeDouble(message.dropPos.f_82479_);
        buffer.writeDouble(message.dropPos.f_82480_);
        buffer.writeDouble(message.dropPos.f_82481_);
    }

    public static GrabpackDropBatteryPacket decode(FriendlyByteBuf buffer) {
        return new GrabpackDropBatteryPacket(
            buffer.readBoolean(),
            new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble())
        );
    }

    public static void handle(GrabpackDropBatteryPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null || !player.m_6084_() || player.m_5833_()) {
                return;
            }
            // This check must come before the distance test. A NaN coordinate makes the squared
            // distance NaN, and NaN > 100 is false, so the point would otherwise pass; infinite
            // coordinates are refused here too.
            if (!Double.isFinite(message.dropPos.f_82479_)
                || !Double.isFinite(message.dropPos.f_82480_)
                || !Double.isFinite(message.dropPos.f_82481_)) {
                return;
            }
            if (player.m_20182_().m_82557_(message.dropPos) > MAX_DISTANCE_SQR) {
                return;
            }

            ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
            if (!GrabpackData.isGrabpack(chest) || !GrabpackData.hasCarriedBattery(chest, message.rightSide)) {
                return;
            }

            GrabpackData.setCarriedBattery(chest, message.rightSide, false);
            // A fresh stack of one battery is built here, because the grabpack side records only a
            // true/false flag and not an item stack.
            ItemEntity batteryEntity = new ItemEntity(
                player.m_9236_(),
                message.dropPos.f_82479_,
                message.dropPos.f_82480_,
                message.dropPos.f_82481_,
                new ItemStack(ModItems.BATTERY.get())
            );
            batteryEntity.m_20256_(Vec3.f_82478_);
            player.m_9236_().m_7967_(batteryEntity);
            player.f_36096_.m_38946_();
        });
        context.setPacketHandled(true);
    }
}
