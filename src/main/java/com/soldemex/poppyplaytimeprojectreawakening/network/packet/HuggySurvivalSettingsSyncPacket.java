/*
 * Server-to-client reply to the open request, carrying the nine Huggy survival settings followed
 * by three runtime values. On arrival it first refreshes HuggySurvivalClientState and then opens
 * HuggySurvivalSettingsScreen with every field. encode and decode must keep the same sequence of
 * booleans and m_130130_/m_130242_ ints, since the fields carry no tags.
 */
package com.soldemex.poppyplaytimeprojectreawakening.network.packet;

import com.soldemex.poppyplaytimeprojectreawakening.client.HuggySurvivalClientState;
import com.soldemex.poppyplaytimeprojectreawakening.client.screen.HuggySurvivalSettingsScreen;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record HuggySurvivalSettingsSyncPacket(
        boolean enabled,
        int difficultyId,
        int lives,
        int initialLevel,
        int maxLevel,
        boolean stopOnDragonDeath,
        boolean naturalSpawn,
        boolean canBreakWalls,
        int breakAggression,
        boolean runtimeActive,
        int countdownTicks,
        int currentLevel) {
    public static void encode(HuggySurvivalSettingsSyncPacket message, FriendlyByteBuf buffer) {
        buffer.writeBoolean(message.enabled);
        buffer.m_130130_(message.difficultyId);
        buffer.m_130130_(message.lives);
        buffer.m_130130_(message.initialLevel);
        buffer.m_130130_(message.maxLevel);
        buffer.writeBoolean(message.stopOnDragonDeath);
        buffer.writeBoolean(message.naturalSpawn);
        buffer.writeBoolean(message.canBreakWalls);
        buffer.m_130130_(message.breakAggression);
        buffer.writeBoolean(message.runtimeActive);
        buffer.m_130130_(message.countdownTicks);
        buffer.m_130130_(message.currentLevel);
    }

    public static HuggySurvivalSettingsSyncPacket decode(FriendlyByteBuf buffer) {
        return new HuggySurvivalSettingsSyncPacket(
                buffer.readBoolean(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.m_130242_(),
                buffer.readBoolean(),
                buffer.m_130242_(),
                buffer.m_130242_());
    }

    public static void handle(HuggySurvivalSettingsSyncPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // This packet has no respawn-delay or level-timer values, so 0 is passed for both. The
            // lives passed is the settings value carried in this packet.
            HuggySurvivalClientState.update(message.runtimeActive, message.countdownTicks, 0, 0, message.currentLevel, message.lives);
            // This runs right after update in the same queued task, so the client state refresh
            // and the screen opening happen together on the main thread.
            HuggySurvivalSettingsScreen.open(message.enabled, message.difficultyId, message.lives, message.initialLevel, message.maxLevel,
                    message.stopOnDragonDeath, message.naturalSpawn, message.canBreakWalls, message.breakAggression,
                    message.runtimeActive, message.countdownTicks, message.currentLevel);
        });
        context.setPacketHandled(true);
    }
}
