/*
 * Moves a battery out of a battery slot block into one side of the player's grabpack, as requested
 * by a client. encode and decode write and read the slot position and the side flag in the same
 * order. handle queues its work with Forge's enqueueWork, then checks the sender, the position,
 * the reach, the grabpack side and the block entity before anything changes. The grabpack side is
 * marked only after the slot's extractBattery reports success, so a failed extraction leaves the
 * grabpack as it was.
 */
package com.soldemex.poppyplaytimeprojectreawakening.network.packet;

import com.soldemex.poppyplaytimeprojectreawakening.blockentity.BatterySlotBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public record BatterySlotExtractPacket(BlockPos slotPos, boolean rightSide) {
    /**
     * 60 squared (3600), so the reach test compares squared distances and needs no square root: a
     * slot 61 blocks away gives 3721 and is rejected.
     */
    private static final double MAX_DISTANCE_SQR = 60.0D * 60.0D;

    public static void encode(BatterySlotExtractPacket message, FriendlyByteBuf buffer) {
        buffer.m_130064_(message.slotPos);
        buffer.writeBoolean(message.rightSide);
    }

    public static BatterySlotExtractPacket decode(FriendlyByteBuf buffer) {
        return new BatterySlotExtractPacket(buffer.m_130135_(), buffer.readBoolean());
    }

    public static void handle(BatterySlotExtractPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null || !player.m_6084_() || player.m_5833_()) {
                return;
            }

            if (!(player.m_9236_() instanceof ServerLevel level) || !level.m_46749_(message.slotPos)) {
                return;
            }

            if (player.m_146892_().m_82557_(Vec3.m_82512_(message.slotPos)) > MAX_DISTANCE_SQR) {
                return;
            }

            ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
            // Rejects the request when the chosen side already holds a battery, so the slot is
            // never emptied toward a side that cannot take it.
            if (!GrabpackData.isGrabpack(chest) || GrabpackData.hasCarriedBattery(chest, message.rightSide)) {
                return;
            }

            BlockEntity blockEntity = level.m_7702_(message.slotPos);
            if (!(blockEntity instanceof BatterySlotBlockEntity batterySlot)) {
                return;
            }

            // extractBattery decides whether the slot had a battery to give; only a true result
            // lets the grabpack side be marked as carrying.
            if (!batterySlot.extractBattery(level)) {
                return;
            }

            GrabpackData.setCarriedBattery(chest, message.rightSide, true);
            level.m_5594_(
                null,
                message.slotPos,
                SoundEvents.f_12012_,
                SoundSource.BLOCKS,
                0.84F,
                1.10F
            );
            player.f_36096_.m_38946_();
        });
        // Marked handled at once, even when the queued checks later reject the request.
        context.setPacketHandled(true);
    }
}
