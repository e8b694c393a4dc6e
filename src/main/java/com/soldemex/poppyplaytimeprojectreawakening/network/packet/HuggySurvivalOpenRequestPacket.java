/*
 * An empty client request, answered only when the sender passes the permission check, with the
 * current Huggy survival game-rule values and runtime state through
 * ModNetwork.sendHuggySurvivalSettingsSync. It has no payload, so encode writes nothing and decode
 * just builds a new instance.
 */
package com.soldemex.poppyplaytimeprojectreawakening.network.packet;

import com.soldemex.poppyplaytimeprojectreawakening.network.ModNetwork;
import com.soldemex.poppyplaytimeprojectreawakening.server.HuggySurvivalState;
import com.soldemex.poppyplaytimeprojectreawakening.server.ModGameRules;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record HuggySurvivalOpenRequestPacket() {
    public static void encode(HuggySurvivalOpenRequestPacket message, FriendlyByteBuf buffer) {
    }

    public static HuggySurvivalOpenRequestPacket decode(FriendlyByteBuf buffer) {
        return new HuggySurvivalOpenRequestPacket();
    }

    public static void handle(HuggySurvivalOpenRequestPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Only senders for which m_7500_() or m_20310_(2) is true get a reply; a null sender
            // or anyone else is ignored, with no response sent.
            if (player == null || !(player.m_7500_() || player.m_20310_(2))) {
                return;
            }
            // The active flag, countdown and current level come from the level's
            // HuggySurvivalState, while the settings are read fresh from the game rules. The
            // argument order must match sendHuggySurvivalSettingsSync's parameters, since many
            // share a type and a swap would not be caught at compile time.
            HuggySurvivalState state = HuggySurvivalState.get(player.m_284548_());
            ModNetwork.sendHuggySurvivalSettingsSync(
                    player,
                    player.m_284548_().m_46469_().m_46207_(ModGameRules.HUGGY_SURVIVAL_ENABLED),
                    player.m_284548_().m_46469_().m_46215_(ModGameRules.HUGGY_SURVIVAL_DIFFICULTY),
                    player.m_284548_().m_46469_().m_46215_(ModGameRules.HUGGY_SURVIVAL_LIVES),
                    player.m_284548_().m_46469_().m_46215_(ModGameRules.HUGGY_SURVIVAL_INITIAL_LEVEL),
                    player.m_284548_().m_46469_().m_46215_(ModGameRules.HUGGY_SURVIVAL_MAX_LEVEL),
                    player.m_284548_().m_46469_().m_46207_(ModGameRules.HUGGY_SURVIVAL_STOP_ON_DRAGON),
                    player.m_284548_().m_46469_().m_46207_(ModGameRules.HUGGY_NATURAL_SPAWN),
                    player.m_284548_().m_46469_().m_46207_(ModGameRules.HUGGY_CAN_BREAK_WALLS),
                    player.m_284548_().m_46469_().m_46215_(ModGameRules.HUGGY_BREAK_AGGRESSION),
                    state.isActive(),
                    state.getCountdownTicks(),
                    state.getCurrentLevel());
        });
        context.setPacketHandled(true);
    }
}
