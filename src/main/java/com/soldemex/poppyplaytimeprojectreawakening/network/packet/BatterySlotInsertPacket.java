/*
 * Puts the battery carried on one grabpack side into a battery slot block; this is the reverse of
 * the extract packet and uses the same wire format. The handler runs inside enqueueWork and
 * repeats the sender, m_46749_ and 3600 squared-distance checks. It then requires that the chosen
 * side currently carries a battery and that the block at slotPos is a BatterySlotBlockEntity. The
 * carried flag is cleared only after insertBattery returns true, so a slot that refuses the
 * battery leaves it on the grabpack.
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

public record BatterySlotInsertPacket(BlockPos slotPos, boolean rightSide) {
    /**
     * 60 squared (3600) so it can be compared directly with the squared distance from the
     * m_146892_ point to the centre of slotPos.
     */
    private static final double MAX_DISTANCE_SQR = 60.0D * 60.0D;

    public static void encode(BatterySlotInsertPacket message, FriendlyByteBuf buffer) {
        buffer.m_130064_(message.slotPos);
        buffer.writeBoolean(message.rightSide);
    }

    public static BatterySlotInsertPacket decode(FriendlyByteBuf buffer) {
        return new BatterySlotInsertPacket(buffer.m_130135_(), buffer.readBoolean());
    }

    public static void handle(BatterySlotInsertPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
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
            // Unlike extraction, this side must already carry a battery; an empty side ends the
            // handler before the slot is touched.
            if (!GrabpackData.isGrabpack(chest) || !GrabpackData.hasCarriedBattery(chest, message.rightSide)) {
                return;
            }

            BlockEntity blockEntity = level.m_7702_(message.slotPos);
            if (!(blockEntity instanceof BatterySlotBlockEntity batterySlot)) {
                return;
            }

            // insertBattery is asked first so that the grabpack only gives up its battery once the
            // slot has accepted it.
            if (!batterySlot.insertBattery(level)) {
                return;
            }

            // The sound uses a different event, volume and pitch from extraction, so the two
            // actions can be told apart.
            GrabpackData.setCarriedBattery(chest, message.rightSide, false);
            level.m_5594_(
                null,
                message.slotPos,
                SoundEvents.f_12011_,
                SoundSource.BLOCKS,
                0.80F,
                1.25F
            );
            player.f_36096_.m_38946_();
        });
        context.setPacketHandled(true);
    }
}
