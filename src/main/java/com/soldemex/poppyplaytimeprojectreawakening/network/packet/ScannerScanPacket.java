/*
 * Starts or cancels the scan of the hand scanner at pos on a client's request. On the server
 * thread the request is discarded unless every check passes. The sender must be present, pass
 * m_6084_ and not m_5833_, be in a ServerLevel and wear a grabpack in the chest slot. The position
 * must pass m_46749_, lie within 60 blocks, and hold a HandScannerBlockEntity. A cancel goes
 * straight to cancelScan, while a start also needs an unspent scanner and a module of its required
 * colour.
 */
package com.soldemex.poppyplaytimeprojectreawakening.network.packet;

import com.soldemex.poppyplaytimeprojectreawakening.blockentity.HandScannerBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.server.MapEvents;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public record ScannerScanPacket(BlockPos pos, boolean cancel) {
    /**
     * Squared for the m_82557_ comparison; 60 blocks gives 3600.
     */
    private static final double MAX_SCANNER_DISTANCE_SQR = 60.0D * 60.0D;

    public static void encode(ScannerScanPacket message, FriendlyByteBuf buffer) {
        buffer.m_130064_(message.pos);
        buffer.writeBoolean(message.cancel);
    }

    public static ScannerScanPacket decode(FriendlyByteBuf buffer) {
        return new ScannerScanPacket(buffer.m_130135_(), buffer.readBoolean());
    }

    public static void handle(ScannerScanPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            if (context.getSender() == null) {
                return;
            }

            ServerPlayer player = context.getSender();
            if (!player.m_6084_() || player.m_5833_() || !(player.m_9236_() instanceof ServerLevel level)) {
                return;
            }

            ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
            if (!GrabpackData.isGrabpack(chest) || !level.m_46749_(message.pos)) {
                return;
            }

            Vec3 scannerCenter = Vec3.m_82512_(message.pos);
            if (player.m_146892_().m_82557_(scannerCenter) > MAX_SCANNER_DISTANCE_SQR) {
                return;
            }

            BlockEntity blockEntity = level.m_7702_(message.pos);
            if (!(blockEntity instanceof HandScannerBlockEntity scanner)) {
                return;
            }

            // Cancelling skips the spent and colour checks, so any player who passed the checks
            // above can stop a scan.
            if (message.cancel) {
                scanner.cancelScan();
            } else {
                if (scanner.isSpent() || !GrabpackData.hasAnyModuleColor(chest, scanner.requiredColor())) {
                    return;
                }
                // MapEvents records scanner_start only when startScan returns true, so a refused
                // start leaves no mark.
                if (scanner.startScan(level)) {
                    MapEvents.mark(player, "scanner_start", message.pos);
                }
            }
        });
        context.setPacketHandled(true);
    }
}
