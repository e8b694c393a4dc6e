package com.soldemex.poppyplaytimeprojectreawakening.server;

import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Prevents the player bounced by the purple jump pad from taking fall damage.
 *
 * A player stays active until they land on a block other than the purple jump pad,
 * or until they log out, respawn or change dimension.
 */
@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PurpleJumpPadNoFallHandler {
    /**
     * Entries are player UUIDs, so an entry outlives the player object and goes only when one of
     * the handlers below removes it.
     */
    private static final Set<UUID> ACTIVE_PLAYERS = ConcurrentHashMap.newKeySet();

    private PurpleJumpPadNoFallHandler() {
    }

    /**
     * Zeroing f_19789_ here discards whatever had built up before the bounce.
     */
    public static void activate(ServerPlayer player) {
        ACTIVE_PLAYERS.add(player.m_20148_());
        player.f_19789_ = 0.0F;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // END phase only, so the work runs once per tick, not twice.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) {
            return;
        }
        if (!ACTIVE_PLAYERS.contains(event.player.m_20148_())) {
            return;
        }

        // Keep the fall distance pinned to zero while the player remains active.
        event.player.f_19789_ = 0.0F;

        // Leaves the set only when m_20096_ is true, the y part of m_20184_ is 0.08 or less and
        // the block under the player is not the purple pad; landing back on a pad keeps the player
        // active.
        if (event.player.m_20096_()
                && event.player.m_20184_().f_82480_ <= 0.08D
                && !event.player.m_9236_().m_8055_(event.player.m_20183_().m_7495_()).m_60713_(ModBlocks.PURPLE_JUMP_PAD.get())) {
            ACTIVE_PLAYERS.remove(event.player.m_20148_());
        }
    }

    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        if (ACTIVE_PLAYERS.contains(event.getEntity().m_20148_())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        ACTIVE_PLAYERS.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // Clears both the original and the new entity, whichever UUID was recorded.
        ACTIVE_PLAYERS.remove(event.getOriginal().m_20148_());
        ACTIVE_PLAYERS.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        ACTIVE_PLAYERS.remove(event.getEntity().m_20148_());
    }
}
