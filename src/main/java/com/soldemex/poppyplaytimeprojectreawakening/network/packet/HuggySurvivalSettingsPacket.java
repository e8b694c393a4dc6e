/*
 * Client request that writes nine Huggy survival game rules and then starts or stops the event to
 * match the enabled flag. The handler ignores a null sender and anyone failing the
 * m_7500_()/m_20310_(2) check. Each numeric value is clamped into its range before it is stored,
 * and the booleans are stored as sent. encode and decode follow record component order, so a new
 * field must go in the same position in both.
 */
package com.soldemex.poppyplaytimeprojectreawakening.network.packet;

import com.soldemex.poppyplaytimeprojectreawakening.server.HuggySurvivalManager;
import com.soldemex.poppyplaytimeprojectreawakening.server.HuggySurvivalState;
import com.soldemex.poppyplaytimeprojectreawakening.server.ModGameRules;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record HuggySurvivalSettingsPacket(
        boolean enabled,
        int difficultyId,
        int lives,
        int initialLevel,
        int maxLevel,
        boolean stopOnDragonDeath,
        boolean naturalSpawn,
        boolean canBreakWalls,
        int breakAggression) {
    public static void encode(HuggySurvivalSettingsPacket message, FriendlyByteBuf buffer) {
        buffer.writeBoolean(message.enabled);
        buffer.m_130130_(message.difficultyId);
        buffer.m_130130_(message.lives);
        buffer.m_130130_(message.initialLevel);
        buffer.m_130130_(message.maxLevel);
        buffer.writeBoolean(message.stopOnDragonDeath);
        buffer.writeBoolean(message.naturalSpawn);
        buffer.writeBoolean(message.canBreakWalls);
        buffer.m_130130_(message.breakAggression);
    }

    public static HuggySurvivalSettingsPacket decode(FriendlyByteBuf buffer) {
        return new HuggySurvivalSettingsPacket(
                buffer.readBoolean(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.m_130242_());
    }

    public static void handle(HuggySurvivalSettingsPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // This is the same permission check as the open request; a rejected request changes
            // nothing and gets no reply.
            if (player == null || !(player.m_7500_() || player.m_20310_(2))) {
                return;
            }

            // The max level is kept in 1..20, so 0 becomes 1 and 35 becomes 20. It is computed
            // first because the initial level is bounded by it.
            int clampedMax = Math.max(1, Math.min(20, message.maxLevel));
            // The initial level is limited by the clamped max level and kept at least 1. For
            // example, initial 5 with max 3 becomes 3, and initial 0 becomes 1.
            int clampedInitial = Math.max(1, Math.min(message.initialLevel, clampedMax));

            player.m_284548_().m_46469_().m_46170_(ModGameRules.HUGGY_SURVIVAL_ENABLED)
                    .m_46246_(message.enabled, player.m_284548_().m_7654_());
            // The difficulty id is clamped to 0..2, so -1 becomes 0 and 7 becomes 2.
            player.m_284548_().m_46469_().m_46170_(ModGameRules.HUGGY_SURVIVAL_DIFFICULTY)
                    .m_151489_(Math.max(0, Math.min(2, message.difficultyId)), player.m_284548_().m_7654_());
            // Lives are kept in 1..10, so 0 becomes 1 and 15 becomes 10.
            player.m_284548_().m_46469_().m_46170_(ModGameRules.HUGGY_SURVIVAL_LIVES)
                    .m_151489_(Math.max(1, Math.min(10, message.lives)), player.m_284548_().m_7654_());
            player.m_284548_().m_46469_().m_46170_(ModGameRules.HUGGY_SURVIVAL_INITIAL_LEVEL)
                    .m_151489_(clampedInitial, player.m_284548_().m_7654_());
            player.m_284548_().m_46469_().m_46170_(ModGameRules.HUGGY_SURVIVAL_MAX_LEVEL)
                    .m_151489_(clampedMax, player.m_284548_().m_7654_());
            player.m_284548_().m_46469_().m_46170_(ModGameRules.HUGGY_SURVIVAL_STOP_ON_DRAGON)
                    .m_46246_(message.stopOnDragonDeath, player.m_284548_().m_7654_());
            player.m_284548_().m_46469_().m_46170_(ModGameRules.HUGGY_NATURAL_SPAWN)
                    .m_46246_(message.naturalSpawn, player.m_284548_().m_7654_());
            player.m_284548_().m_46469_().m_46170_(ModGameRules.HUGGY_CAN_BREAK_WALLS)
                    .m_46246_(message.canBreakWalls, player.m_284548_().m_7654_());
            // Break aggression uses the same 1..10 range as lives.
            player.m_284548_().m_46469_().m_46170_(ModGameRules.HUGGY_BREAK_AGGRESSION)
                    .m_151489_(Math.max(1, Math.min(10, message.breakAggression)), player.m_284548_().m_7654_());

            // The event is started or stopped only after all the rules are written. Only a
            // mismatch between the enabled flag and isActive() calls startEvent or stopEvent, so
            // resending the current setting leaves a running event alone.
            HuggySurvivalState state = HuggySurvivalState.get(player.m_284548_());
            if (message.enabled && !state.isActive()) {
                HuggySurvivalManager.startEvent(player.m_284548_(), state);
            } else if (!message.enabled && state.isActive()) {
                HuggySurvivalManager.stopEvent(player.m_284548_().m_7654_(), state, true);
            }
        });
        context.setPacketHandled(true);
    }
}
