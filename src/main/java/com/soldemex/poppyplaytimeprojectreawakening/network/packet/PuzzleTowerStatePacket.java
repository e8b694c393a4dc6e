/*
 * Receives a client's report that it is, or is no longer, touching the puzzle tower at towerPos,
 * and records that on the PuzzleTowerBlockEntity under the player's m_20148_ value. The
 * server-thread task drops the message unless several checks pass. The sender must exist, be in a
 * ServerLevel, pass m_6084_ and not m_5833_. The position must pass m_46749_, the tower centre
 * must lie within 60 blocks of m_146892_, and the block entity there must be a
 * PuzzleTowerBlockEntity.
 */
package com.soldemex.poppyplaytimeprojectreawakening.network.packet;

import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PuzzleTowerBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public record PuzzleTowerStatePacket(BlockPos towerPos, boolean active) {

    /**
     * Kept squared to match the m_82557_ comparison below; 60 blocks gives 3600.
     */
    private static final double MAX_DISTANCE_SQR = 60.0D * 60.0D;

    public static void encode(PuzzleTowerStatePacket message, FriendlyByteBuf buffer) {
        buffer.m_130064_(message.towerPos);
        buffer.writeBoolean(message.active);
    }

    public static PuzzleTowerStatePacket decode(FriendlyByteBuf buffer) {
        return new PuzzleTowerStatePacket(buffer.m_130135_(), buffer.readBoolean());
    }

    public static void handle(PuzzleTowerStatePacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            if (context.getSender() == null || !(context.getSender().m_9236_() instanceof ServerLevel level)) {
                return;
            }

            ServerPlayer player = context.getSender();
            if (!player.m_6084_() || player.m_5833_() || !level.m_46749_(message.towerPos)) {
                return;
            }

            Vec3 center = Vec3.m_82512_(message.towerPos);
            if (player.m_146892_().m_82557_(center) > MAX_DISTANCE_SQR) {
                return;
            }

            BlockEntity blockEntity = level.m_7702_(message.towerPos);
            if (!(blockEntity instanceof PuzzleTowerBlockEntity tower)) {
                return;
            }

            // Setting the flag is guarded more than clearing it. Activation also needs a grabpack
            // in the chest slot and both linked source and target positions on the tower.
            // Deactivation is accepted once the checks above pass, so a player can withdraw their
            // touch even after losing the grabpack.
            if (message.active) {
                if (!GrabpackData.isGrabpack(player.m_6844_(EquipmentSlot.CHEST))
                        || tower.getLinkedSourcePos() == null
                        || tower.getLinkedTargetPos() == null) {
                    return;
                }
                tower.setPlayerTouched(player.m_20148_(), true);
            } else {
                tower.setPlayerTouched(player.m_20148_(), false);
            }
        });
        context.setPacketHandled(true);
    }
}
