/*
 * Applies auto-close settings sent by a client to the hand scanner at pos. The server-thread task
 * requires the sender to pass m_7500_ and m_6084_, not pass m_5833_, and be in a ServerLevel. The
 * position must pass m_46749_, lie within 16 blocks, and hold a HandScannerBlockEntity; otherwise
 * nothing changes.
 */
package com.soldemex.poppyplaytimeprojectreawakening.network.packet;

import com.soldemex.poppyplaytimeprojectreawakening.blockentity.HandScannerBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public record ScannerSettingsPacket(BlockPos pos, boolean autoCloseEnabled, int autoCloseDelayTicks) {

    /**
     * Much tighter than the 60-block radius used for starting a scan: 16 squared gives 256.
     */
    private static final double MAX_SCANNER_DISTANCE_SQR = 16.0D * 16.0D;

    public static void encode(ScannerSettingsPacket message, FriendlyByteBuf buffer) {
        buffer.m_130064_(message.pos);
        buffer.writeBoolean(message.autoCloseEnabled);
        // The delay is written with m_130130_ and read back with m_130242_, and the field order
        // must match decode. The decoded value reaches setAutoCloseDelayTicks as received.
        buffer.m_130130_(message.autoCloseDelayTicks);
    }

    public static ScannerSettingsPacket decode(FriendlyByteBuf buffer) {
        return new ScannerSettingsPacket(buffer.m_130135_(), buffer.readBoolean(), buffer.m_130242_());
    }

    public static void handle(ScannerSettingsPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            if (context.getSender() == null) {
                return;
            }

            ServerPlayer player = context.getSender();
            if (!player.m_7500_() || !player.m_6084_() || player.m_5833_() || !(player.m_9236_() instanceof ServerLevel level)) {
                return;
            }

            if (!level.m_46749_(message.pos)) {
                return;
            }

            Vec3 scannerCenter = Vec3.m_82512_(message.pos);
            if (player.m_146892_().m_82557_(scannerCenter) > MAX_SCANNER_DISTANCE_SQR) {
                return;
            }

            BlockEntity blockEntity = level.m_7702_(message.pos);
            if (blockEntity instanceof HandScannerBlockEntity scanner) {
                scanner.setAutoCloseEnabled(message.autoCloseEnabled);
                scanner.setAutoCloseDelayTicks(message.autoCloseDelayTicks);
            }
        });
        context.setPacketHandled(true);
    }
}
