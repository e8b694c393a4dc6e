/*
 * Server-to-client snapshot of the Huggy survival runtime: an active flag, three tick counters,
 * the current level and lives. handle passes the six values to HuggySurvivalClientState.update on
 * the main thread, in record component order.
 */
package com.soldemex.poppyplaytimeprojectreawakening.network.packet;

import com.soldemex.poppyplaytimeprojectreawakening.client.HuggySurvivalClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record HuggySurvivalRuntimeSyncPacket(boolean active, int countdownTicks, int respawnDelayTicks, int levelTimerTicks, int currentLevel, int lives) {
    /**
     * The boolean goes first and the five ints follow via m_130130_; decode reads m_130242_ five
     * times in the same order, since the ints carry no tags and a reorder would shift every value.
     */
    public static void encode(HuggySurvivalRuntimeSyncPacket message, FriendlyByteBuf buffer) {
        buffer.writeBoolean(message.active);
        buffer.m_130130_(message.countdownTicks);
        buffer.m_130130_(message.respawnDelayTicks);
        buffer.m_130130_(message.levelTimerTicks);
        buffer.m_130130_(message.currentLevel);
        buffer.m_130130_(message.lives);
    }

    public static HuggySurvivalRuntimeSyncPacket decode(FriendlyByteBuf buffer) {
        return new HuggySurvivalRuntimeSyncPacket(
                buffer.readBoolean(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_());
    }

    public static void handle(HuggySurvivalRuntimeSyncPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> HuggySurvivalClientState.update(
                message.active,
                message.countdownTicks,
                message.respawnDelayTicks,
                message.levelTimerTicks,
                message.currentLevel,
                message.lives));
        context.setPacketHandled(true);
    }
}
