/*
 * Client request to power a circuit between two power-socket block entities; the server acts only
 * after a chain of checks and returns at the first failure. The checks are: a sender exists,
 * passes m_6084_/m_5833_, is in a ServerLevel and wears a grabpack in the chest slot. Both
 * positions must pass m_46749_, both block centres must lie within 60 blocks of m_146892_(), both
 * block entities must be sockets forming an output/input pair, and the sockets must be linked. On
 * success it calls activateCircuit and, if the input socket then reports power, marks a
 * "power_circuit" map event at inputPos.
 */
package com.soldemex.poppyplaytimeprojectreawakening.network.packet;

import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PowerSocketBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.server.MapEvents;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public record PowerSocketActivatePacket(BlockPos outputPos, BlockPos inputPos) {
    /**
     * This is a squared distance, compared against m_82557_ so no square root is needed; 3600 is
     * 60 squared, giving a 60-block limit.
     */
    private static final double MAX_SOCKET_DISTANCE_SQR = 3600.0D;

    public static void encode(PowerSocketActivatePacket message, FriendlyByteBuf buffer) {
        buffer.m_130064_(message.outputPos);
        buffer.m_130064_(message.inputPos);
    }

    public static PowerSocketActivatePacket decode(FriendlyByteBuf buffer) {
        return new PowerSocketActivatePacket(buffer.m_130135_(), buffer.m_130135_());
    }

    public static void handle(PowerSocketActivatePacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            if (context.getSender() == null) {
                return;
            }
            ServerPlayer player = context.getSender();
            if (!player.m_6084_() || player.m_5833_()) {
                return;
            }
            Level level = player.m_9236_();
            if (!(level instanceof ServerLevel serverLevel)) {
                return;
            }
            if (!GrabpackData.isGrabpack(player.m_6844_(EquipmentSlot.CHEST))) {
                return;
            }
            if (!serverLevel.m_46749_(message.outputPos) || !serverLevel.m_46749_(message.inputPos)) {
                return;
            }
            Vec3 outputCenter = Vec3.m_82512_(message.outputPos);
            Vec3 inputCenter = Vec3.m_82512_(message.inputPos);
            if (player.m_146892_().m_82557_(outputCenter) > MAX_SOCKET_DISTANCE_SQR
                    || player.m_146892_().m_82557_(inputCenter) > MAX_SOCKET_DISTANCE_SQR) {
                return;
            }

            BlockEntity outputEntity = serverLevel.m_7702_(message.outputPos);
            if (!(outputEntity instanceof PowerSocketBlockEntity firstSocket)) {
                return;
            }
            BlockEntity inputEntity = serverLevel.m_7702_(message.inputPos);
            if (!(inputEntity instanceof PowerSocketBlockEntity secondSocket)) {
                return;
            }

            // The positions may arrive in either order, because each role goes to whichever socket
            // has the matching variant, checking the first socket before the second. For example,
            // if outputPos holds the input socket and inputPos the output socket, they are swapped
            // here. A socket that is both variants is preferred for both roles when it is the
            // first.
            PowerSocketBlockEntity outputSocket = firstSocket.isOutputVariant() ? firstSocket : secondSocket.isOutputVariant() ? secondSocket : null;
            PowerSocketBlockEntity inputSocket = firstSocket.isInputVariant() ? firstSocket : secondSocket.isInputVariant() ? secondSocket : null;
            if (outputSocket == null || inputSocket == null) {
                return;
            }
            if (!outputSocket.isLinkedWith(inputSocket)) {
                return;
            }

            outputSocket.activateCircuit(serverLevel, inputSocket);
            // Power is checked after activateCircuit, so the map event is marked only when
            // activation left the input socket powered.
            if (inputSocket.isPowered()) {
                MapEvents.mark(player, "power_circuit", message.inputPos);
            }
        });
        context.setPacketHandled(true);
    }
}
